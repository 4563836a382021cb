package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;

/**
 * Reached only through DatingApplication; no caller uses any of its members yet.
 */
public class FeatureManager {

    private static FeatureManager instance;

    protected DatingApplication application;

    private FeatureManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
    }

    public static synchronized FeatureManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureManager(context);
        }
        return instance;
    }
}
