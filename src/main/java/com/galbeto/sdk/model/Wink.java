/*
 * Received-wink activity item; UserActivityItem holds its id and unread state.
 */
package com.galbeto.sdk.model;

/**
 * A wink the current member received. Identified by its id.
 */
public class Wink extends UserActivityItem {

    public Wink(String id, boolean unread) {
        super(id, unread);
    }
}
