package com.galbeto.sdk.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * One kind of push notification: its icons, title and content text, and what a tap on it does.
 * Travels in the push intent as the serializable "data" extra.
 */
public abstract class BasePushMessage implements Serializable {

    protected int smallIconResId;
    protected int largeIconResId;
    protected String title;
    protected int contentId;

    public BasePushMessage(int smallIconResId, int largeIconResId, String title, int contentId) {
        this.smallIconResId = smallIconResId;
        this.largeIconResId = largeIconResId;
        this.title = title;
        this.contentId = contentId;
    }

    /**
     * Handles a tap on the notification; pushIntent is the intent that opened the application.
     */
    public abstract void handle(Context context, Intent pushIntent);
}
