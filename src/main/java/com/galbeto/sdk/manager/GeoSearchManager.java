package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;

/**
 * Built by DatingApplication; no caller uses any of its members yet.
 */
public class GeoSearchManager {

    protected DatingApplication application;

    public GeoSearchManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
    }
}
