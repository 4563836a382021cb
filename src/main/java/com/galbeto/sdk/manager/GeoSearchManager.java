package com.galbeto.sdk.manager;

import android.content.Context;

/**
 * Class with only a constructor that takes a Context; it holds no state.
 */
public class GeoSearchManager {

    public GeoSearchManager(Context context) {
    }
}
