/*
 * Profile-visit activity item; its id and unread state are kept by UserActivityItem.
 */
package com.galbeto.sdk.model;

/**
 * A visit of the current member's profile. Identified by its id.
 */
public class Visitor extends UserActivityItem {

    public Visitor(String id, boolean unread) {
        super(id, unread);
    }
}
