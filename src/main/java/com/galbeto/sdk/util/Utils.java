/*
 * Static helpers for a startup check of string resources, locale-aware date formatting and the
 * display size in pixels.
 */
package com.galbeto.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.util.Date;

public final class Utils {

    private Utils() {
    }

    /**
     * Throws when the string resource is empty, so a missing configuration is found at once.
     * A resource that does not exist throws Resources.NotFoundException.
     */
    public static void checkResources(Context context, int resId) {
        if (TextUtils.isEmpty(context.getString(resId))) {
            // getResourceName puts the resource's full name in the message, so the empty entry is
            // easy to identify.
            throw new IllegalStateException("Resource " + context.getResources().getResourceName(resId) + " is empty");
        }
    }

    /**
     * @return the date in the device's medium date format
     */
    public static String formatBirthdayTime(long timeMillis, Context context) {
        // The format follows the user's locale settings and contains only the date, no time of
        // day.
        DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
        return format.format(new Date(timeMillis));
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Read from the display metrics on each call, so it reflects the current configuration.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
