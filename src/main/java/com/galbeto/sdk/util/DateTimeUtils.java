/*
 * Lazily created, process-wide instance that keeps the application context and describes past
 * moments relative to now.
 */
package com.galbeto.sdk.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Human-readable times.
 */
public class DateTimeUtils {

    private static DateTimeUtils instance;

    private final Context context;

    private DateTimeUtils(Context context) {
        // The application context is kept so the shared instance holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DateTimeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DateTimeUtils(context);
        }
        return instance;
    }

    /**
     * @param time moment in millis
     * @return how long ago that was, such as "5 minutes ago", in the device's language
     */
    public String getTimeDiffString(long time) {
        // The smallest unit shown is minutes, so differences below a minute are not given in
        // seconds.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
