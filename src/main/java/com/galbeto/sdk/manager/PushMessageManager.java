/*
 * Records the opening of a push notification. trackAction logs the intent's type extra at debug
 * level and sends one analytics event through the application's Google Analytics manager. The
 * event's category, action and label are fixed, so every open is reported alike whatever its type.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.content.Intent;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.util.Debug;

/**
 * Push messages: records that the member opened the application from a push notification.
 */
public class PushMessageManager {

    private static final String TAG = "PushMessageManager";

    private static PushMessageManager instance;

    protected DatingApplication application;

    private PushMessageManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
    }

    public static synchronized PushMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageManager(context);
        }
        return instance;
    }

    /**
     * Tracks the opening of a push notification; the intent carries its "type".
     */
    public void trackAction(Intent intent) {
        // The type reaches only the debug log, and shows as null when the extra is missing.
        Debug.logD(TAG, "push opened: " + intent.getStringExtra("type"));
        application.getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.NOTIFICATION,
                TrackingGTMManager.Action.OPEN, TrackingGTMManager.Label.NOTIFICATION_BAR);
    }
}
