/*
 * Holds only a read flag, which starts as unread and changes only through setUnread.
 */
package com.galbeto.sdk.model;

/**
 * A request of another member for a photo of the current member.
 */
public class AskForActivity {

    private boolean unread = true;

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
