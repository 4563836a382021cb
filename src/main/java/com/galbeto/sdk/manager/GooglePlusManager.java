/*
 * Google+ helper, kept as one lazily made instance per process, with constant answers.
 * isAuthInProgress and isLoggedInByGPlus always return false, so callers never wait on or follow a
 * Google+ session.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

/**
 * Stand-in for the Google+ sign-in service, which is not rebuilt. It lets the code run and never
 * signs anybody in: no sign-in is ever in progress and nobody is logged in by Google+.
 */
public class GooglePlusManager {

    private static GooglePlusManager instance;

    private GooglePlusManager(Context context) {
    }

    public static synchronized GooglePlusManager getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePlusManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isAuthInProgress() {
        return false;
    }

    public boolean isLoggedInByGPlus() {
        return false;
    }
}
