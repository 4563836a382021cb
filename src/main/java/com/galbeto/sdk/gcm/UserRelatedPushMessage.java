/*
 * Handles a push intent that names a user in its "userID" extra, resolves that user and hands it
 * to a subclass hook. If the extra is absent, the subclass decides what happens through
 * processEmptyUserId. If the user is already known locally, the user goes straight to
 * processPushMessage. Otherwise the object registers itself for ProfileAction results, remembers
 * the id in pendingUserId, asks the network layer for the profile and finishes in onServerAction.
 * The application reference set in handle is used by every later call, so handle must run before
 * onServerAction or showUserProfile.
 */
package com.galbeto.sdk.gcm;

import android.content.Context;
import android.content.Intent;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.Debug;

import java.util.Collections;

import tn.phoenix.api.actions.ProfileAction;

public abstract class UserRelatedPushMessage extends BasePushMessage {
    protected DatingApplication application;

    protected String pendingUserId;

    public UserRelatedPushMessage(int smallIconResId, int largeIconResId, String title, int contentId) {
        super(smallIconResId, largeIconResId, title, contentId);
    }

    @Override
    public void handle(Context context, Intent pushIntent) {
        application = (DatingApplication) context.getApplicationContext();

        String lookingForUserId = pushIntent.getStringExtra("userID");
        if (lookingForUserId == null) {
            processEmptyUserId();
        } else {
            User userForShow = application.getUserManager().findUserById(lookingForUserId);
            if (userForShow == null) {
                // load user info
                application.getNetworkManager().registerServerAction(this, ProfileAction.class);
                // Set so that onServerAction can match a response to this push; a second handle
                // call before the reply replaces the id being waited for.
                pendingUserId = lookingForUserId;
                application.getNetworkManager().requestUserInfo(Collections.singletonList(new User(lookingForUserId)));
            } else {
                // show user profile
                processPushMessage(userForShow);
            }

            Debug.logD(getLogTag(), "ShowUserProfilePushMessage: handle " + lookingForUserId);
        }
    }

    protected abstract void processEmptyUserId();

    protected void showUserProfile(User user) {
        Debug.logD(getLogTag(), "=== Process user profile notification ===");
        application.getFragmentMediator().showUserProfile(user);
    }

    protected abstract void processPushMessage(User user);

    /**
     * Only a successful response for the pending id is handled. The listener stays registered
     * until such a response, or a failed request for that id, arrives.
     */
    public void onServerAction(ProfileAction action) {
        // Responses for other users fall through, so profile loads started elsewhere don't trigger
        // this push; the user is read back from the user manager, not from the response.
        if (action.isSuccess() && action.getResponse().getData().getId().equals(pendingUserId)) {
            User user = application.getUserManager().findUserById(pendingUserId);
            processPushMessage(user);

            // Unregistering only after a match keeps the listener alive across unrelated
            // ProfileAction results.
            application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        } else if (!action.isSuccess() && pendingUserId.equals(action.getUserId())) {
            // A failed request for the pending id ends the wait without calling
            // processPushMessage, so the push then shows nothing.
            application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        }
    }

    protected abstract String getLogTag();
}
