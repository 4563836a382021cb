/*
 * Process-wide settings singleton, created lazily and bound to the application context, plus the
 * one-minute activity check interval.
 */
package com.galbeto.sdk.settings;

import android.content.Context;

/**
 * Settings of the client application.
 */
public class ApplicationSettings {

    /** How often, in millis, the activity service checks for new activity while the app is shown. */
    public static final long ACTIVITY_CHECK_INTERVAL = 60000L;

    private static ApplicationSettings instance;

    private final Context context;

    private ApplicationSettings(Context context) {
        // Keeping the application context rather than the caller's stops the singleton from
        // holding on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ApplicationSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationSettings(context);
        }
        return instance;
    }
}
