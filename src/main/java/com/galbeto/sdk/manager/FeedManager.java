/*
 * Turns the server's activity list into feed items for the signed-in member. requestFeed sends an
 * ActivitiesAction through the network manager. When its result comes back, getFeed maps each
 * activity to an SDKFeedActivity holding the activity id, the acting member, a localized text
 * chosen by activity type, and the time.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.data.ActivityData;

/**
 * The news feed of the pin board: what other members did to the signed-in member (winks, visits,
 * likes, mails), read from the server's activities without marking them read.
 */
public class FeedManager {

    protected DatingApplication application;

    public FeedManager(Context context) {
        // The context's application object must be a DatingApplication, or this cast throws.
        application = (DatingApplication) context.getApplicationContext();
    }

    /**
     * Asks for the feed; the result comes as an ActivitiesAction to its listeners.
     */
    public void requestFeed() {
        application.getNetworkManager().executePhoenixAction(new ActivitiesAction(false));
    }

    /**
     * The feed items of an activities result, newest first. Members not met yet are asked for.
     */
    public List<SDKFeedActivity> getFeed(ActivitiesAction action) {
        List<SDKFeedActivity> feed = new ArrayList<SDKFeedActivity>();
        // A failed action gives an empty list, never null, so callers can iterate without a check.
        if (!action.isSuccess()) {
            return feed;
        }
        UserManager userManager = application.getUserManager();
        // Items keep the order of the response data.
        for (ActivityData activity : action.getResponse().getData()) {
            User user = userManager.findUserById(activity.getUserId());
            // An unknown member becomes a User holding only the id, and that member's info is
            // requested; the feed item keeps this same User object.
            if (user == null) {
                user = new User(activity.getUserId());
                application.getNetworkManager().requestUserInfo(user);
            }
            feed.add(new SDKFeedActivity(activity.getId(), user, application.getString(getTextId(activity.getType())),
                    activity.getTime()));
        }
        return feed;
    }

    private int getTextId(ActivityData.Type type) {
        switch (type) {
            case WINK:
                return R.string.notification_list_body_wink;
            case VIEW:
                return R.string.notification_list_body_visitor;
            case LIKE:
                return R.string.feed_body_like;
            default:
                // MAIL and any type not listed above share the mail text, so an unexpected type
                // reads as a mail.
                return R.string.notification_list_body_mail;
        }
    }
}
