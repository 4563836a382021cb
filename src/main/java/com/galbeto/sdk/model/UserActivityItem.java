/*
 * Base for activity items: holds an id fixed at construction and a read flag that can change.
 * Equality needs the same concrete class and the same id. The read flag plays no part, so marking
 * an item read never changes its hash.
 */
package com.galbeto.sdk.model;

/**
 * Something another member did to the current member, such as a visit or a wink. Identified by
 * its id within its own kind: items of different kinds are never equal.
 */
public abstract class UserActivityItem {

    private String id;
    private boolean unread;

    protected UserActivityItem(String id, boolean unread) {
        this.id = id;
        this.unread = unread;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so items of two different subclasses are never
        // equal, even with the same id.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        UserActivityItem other = (UserActivityItem) o;
        // Two items of one class that both lack an id are equal; hashCode returns 0 for both to
        // match.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
