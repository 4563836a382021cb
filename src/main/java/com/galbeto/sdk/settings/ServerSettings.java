/*
 * Process-wide server settings singleton, created lazily on first getInstance and bound to the
 * application context.
 */
package com.galbeto.sdk.settings;

import android.content.Context;

/**
 * Settings of the server the application talks to.
 */
public class ServerSettings {

    private static ServerSettings instance;

    private final Context context;

    private ServerSettings(Context context) {
        // The application context is kept so no Activity stays alive for the whole process
        // lifetime.
        this.context = context.getApplicationContext();
    }

    public static synchronized ServerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ServerSettings(context);
        }
        return instance;
    }
}
