package com.galbeto.sdk.manager;

import android.content.Context;

/**
 * Class with only a constructor that takes a Context; it keeps no state.
 */
public class FlirtCastManager {

    public FlirtCastManager(Context context) {
    }
}
