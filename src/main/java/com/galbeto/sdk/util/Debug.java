/*
 * Thin wrappers over android.util.Log that pass String.valueOf(message), so a null message is
 * logged as the text null.
 */
package com.galbeto.sdk.util;

import android.util.Log;

public final class Debug {

    private Debug() {
    }

    public static void logD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logW(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logE(String tag, String message, Throwable throwable) {
        // The throwable's stack trace is logged along with the message.
        Log.e(tag, String.valueOf(message), throwable);
    }
}
