package com.galbeto.sdk.model;

/**
 * An "ask for photo" activity: a member asked for a photo, or uploaded the one asked for. Identified by its id.
 */
public class AskForActivity {

    private String id;
    private User user;
    private long time;
    private boolean unread;

    public AskForActivity(String id, User user, long time, boolean unread) {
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
        if (!(o instanceof AskForActivity)) {
            return false;
        }
        AskForActivity other = (AskForActivity) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
