/*
 * Base type that each kind of push message extends; a subclass implements handle to act on a tap.
 * Because the class is Serializable, any field a subclass adds must also be serializable.
 */
package com.galbeto.sdk.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * One kind of push notification: what a tap on it does.
 * Travels in the push intent as the serializable "data" extra.
 */
public abstract class BasePushMessage implements Serializable {

    public BasePushMessage(int smallIconResId, int largeIconResId, String title, int contentId) {
    }

    /**
     * Handles a tap on the notification; pushIntent is the intent that opened the application.
     */
    public abstract void handle(Context context, Intent pushIntent);
}
