package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;

/**
 * Built by DatingApplication; no caller uses any of its members yet.
 */
public class FlirtCastManager {

    protected DatingApplication application;

    public FlirtCastManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
    }
}
