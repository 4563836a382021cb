/*
 * Holds one lazily built shared instance; getInstance is synchronized, so racing first calls get
 * the same one.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

public class FeatureManager {

    private static FeatureManager instance;

    private FeatureManager() {
    }

    public static synchronized FeatureManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }
}
