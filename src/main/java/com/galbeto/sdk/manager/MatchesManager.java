/*
 * Keeps the signed-in member's match list, rebuilt from each MatchesAction result that
 * NetworkManager delivers on the main thread, and the part of it not seen in any earlier result.
 * The constructor registers for those results and for logout, which empties all state. After every
 * result, successful or not, BusEventMatchesRefreshed is posted so that screens re-read getMatches
 * and getUnreadMatches.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventMatchesRefreshed;
import com.galbeto.sdk.model.MatchesUser;
import com.galbeto.sdk.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tn.phoenix.api.actions.MatchesAction;

/**
 * Mutual likes of the signed-in member, filled by MatchesAction results (NetworkManager
 * requestMatchesList). A match is unread when it was not in any earlier result.
 */
public class MatchesManager {

    protected DatingApplication application;


    private final List<MatchesUser> matches = new ArrayList<MatchesUser>();

    private final List<MatchesUser> unreadMatches = new ArrayList<MatchesUser>();

    /**
     * Ids of every match seen since the last logout. A refresh never trims it, so a match that
     * disappears and later returns is not unread again.
     */
    private final Set<String> knownIds = new HashSet<String>();

    public MatchesManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        application.getNetworkManager().registerServerAction(this, MatchesAction.class);
        application.getEventBus().register(this, BusEventLogout.class);
    }

    public void onEvent(BusEventLogout event) {
        matches.clear();
        unreadMatches.clear();
        knownIds.clear();
    }

    public void onServerAction(MatchesAction action) {
        if (action.isSuccess()) {
            // Only a successful result replaces the lists; after a failure they keep the previous
            // result.
            matches.clear();
            unreadMatches.clear();
            for (User user : application.getUserManager().convertPhoenixUsers(action.getResponse().getData())) {
                MatchesUser match = new MatchesUser(user);
                matches.add(match);
                // Set.add returns false for an id already known. Example: a first result A,B makes
                // both unread; a second result B,C leaves matches B,C and unread only C.
                if (knownIds.add(user.getId())) {
                    unreadMatches.add(match);
                }
            }
        }
        application.getEventBus().post(new BusEventMatchesRefreshed());
    }

    /**
     * The live list, refilled in place on each refresh, so holders of it see later results without
     * asking again.
     */
    public List<MatchesUser> getMatches() {
        return matches;
    }

    public List<MatchesUser> getUnreadMatches() {
        return unreadMatches;
    }
}
