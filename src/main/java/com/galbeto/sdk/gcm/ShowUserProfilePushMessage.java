/*
 * Fills the hooks of UserRelatedPushMessage. With no member id it asks the application's fragment
 * mediator to show the activities. Otherwise it shows the given user's profile through the
 * inherited showUserProfile. It logs under its own class name.
 */
package com.galbeto.sdk.gcm;

import com.galbeto.sdk.model.User;

/**
 * Push message about another member (a wink, a visit): a tap opens that member's profile, or the
 * activities when the push names no member.
 */
public class ShowUserProfilePushMessage extends UserRelatedPushMessage {

    public ShowUserProfilePushMessage(int smallIconResId, int largeIconResId, String title, int contentId) {
        super(smallIconResId, largeIconResId, title, contentId);
    }

    @Override
    protected void processEmptyUserId() {
        application.getFragmentMediator().showActivity();
    }

    @Override
    protected void processPushMessage(User user) {
        showUserProfile(user);
    }

    @Override
    protected String getLogTag() {
        return "ShowUserProfilePushMessage";
    }
}
