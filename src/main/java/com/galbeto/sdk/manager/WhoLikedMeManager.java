/*
 * Keeps the members who liked the signed-in member, refreshed in a chain: each MatchesAction
 * result triggers a WhoLikedMeAction request, and that request's result replaces both lists. Users
 * are resolved through UserManager, so they are the shared cached objects. knownIds lasts across
 * refreshes until logout, which is what tells new likers from ones seen before.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventWhoLikedMeRefreshed;
import com.galbeto.sdk.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tn.phoenix.api.actions.MatchesAction;
import tn.phoenix.api.actions.WhoLikedMeAction;

/**
 * Members who liked the signed-in member, filled by WhoLikedMeAction results. The list is read
 * again each time the matches are refreshed. A member is unread when it was not in any earlier
 * result.
 */
public class WhoLikedMeManager {

    protected DatingApplication application;


    private final List<User> whoLikedMe = new ArrayList<User>();

    private final List<User> unreadWhoLikedMe = new ArrayList<User>();

    private final Set<String> knownIds = new HashSet<String>();

    public WhoLikedMeManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        application.getNetworkManager().registerServerAction(this, MatchesAction.class, WhoLikedMeAction.class);
        application.getEventBus().register(this, BusEventLogout.class);
    }

    public void onEvent(BusEventLogout event) {
        whoLikedMe.clear();
        unreadWhoLikedMe.clear();
        knownIds.clear();
    }

    public void onServerAction(MatchesAction action) {
        // Runs on every MatchesAction result, whether it succeeded or not.
        application.getNetworkManager().executePhoenixAction(new WhoLikedMeAction());
    }

    public void onServerAction(WhoLikedMeAction action) {
        if (action.isSuccess()) {
            whoLikedMe.clear();
            unreadWhoLikedMe.clear();
            for (User user : application.getUserManager().convertPhoenixUsers(action.getResponse().getData())) {
                whoLikedMe.add(user);
                // Set.add returns false for an id seen in an earlier result, so only first
                // appearances count as unread: results [a, b] and then [a, b, c] leave c as the
                // only unread member.
                if (knownIds.add(user.getId())) {
                    unreadWhoLikedMe.add(user);
                }
            }
        }
        // Posted even on failure, when both lists keep their previous contents.
        application.getEventBus().post(new BusEventWhoLikedMeRefreshed());
    }

    public List<User> getWhoLikedMe() {
        // Returns the live list, which is cleared and refilled in place on each successful result.
        return whoLikedMe;
    }

    public List<User> getUnreadWhoLikedMe() {
        return unreadWhoLikedMe;
    }
}
