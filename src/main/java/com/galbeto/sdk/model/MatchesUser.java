/*
 * Wraps one User for the matches list; the user can be swapped later through setUser.
 */
package com.galbeto.sdk.model;

/**
 * Entry of the matches list.
 */
public class MatchesUser {

    private User user;

    public MatchesUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
