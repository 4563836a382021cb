package com.galbeto.sdk.model;

/**
 * A wink the current member received. Identified by its id.
 */
public class Wink {

    private String id;
    private User user;
    private long time;
    private boolean unread;

    public Wink(String id, User user, long time, boolean unread) {
        this.id = id;
        this.user = user;
        this.time = time;
        this.unread = unread;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the other member
     */
    public User getUser() {
        return user;
    }

    public long getTime() {
        return time;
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
        if (!(o instanceof Wink)) {
            return false;
        }
        Wink other = (Wink) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
