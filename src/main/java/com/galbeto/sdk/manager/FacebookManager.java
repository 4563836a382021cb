/*
 * Facebook sign-in helper, kept as one lazily made instance per process. isLoggedInByFb always
 * returns false, onActivityResult ignores every result, and requestUserPhotos only writes a debug
 * log. Callers therefore always see a member with no Facebook session and no photos.
 */
package com.galbeto.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galbeto.sdk.util.Debug;

/**
 * Stand-in for the Facebook sign-in service, which is not rebuilt. It lets the code run and never
 * signs anybody in: nobody is ever logged in by Facebook and there are no Facebook photos to
 * download.
 */
public class FacebookManager {

    private static final String TAG = "FacebookManager";

    private static FacebookManager instance;

    private FacebookManager(Context context) {
    }

    /**
     * Synchronized, so two threads racing on the first call still get one shared instance.
     */
    public static synchronized FacebookManager getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLoggedInByFb() {
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // no Facebook sign-in was started, so there is no result to process
    }

    /**
     * Without a Facebook session there are no photos, so no download is finished and
     * BusEventFacebookPhotosDownloaded is not posted.
     */
    public void requestUserPhotos() {
        Debug.logD(TAG, "requestUserPhotos: not signed in by Facebook");
    }
}
