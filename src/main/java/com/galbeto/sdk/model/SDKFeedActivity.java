/*
 * Immutable feed item whose equality and hash depend only on the id; user, text and time are
 * ignored, so two items with the same id count as one in sets.
 */
package com.galbeto.sdk.model;

/**
 * One item of the news feed. Identified by its id.
 */
public class SDKFeedActivity {

    private String id;
    private User user;
    private String text;
    private long time;

    public SDKFeedActivity(String id, User user, String text, long time) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SDKFeedActivity)) {
            return false;
        }
        SDKFeedActivity other = (SDKFeedActivity) o;
        // Two items with null ids are equal. Because the check uses instanceof, a subclass
        // instance can also equal a base instance with the same id.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, so items that are equal always get equal hashes.
        return id != null ? id.hashCode() : 0;
    }
}
