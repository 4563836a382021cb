/*
 * Checks a birthday against the current moment in the device's default calendar and time zone.
 */
package com.galbeto.sdk.util;

import java.util.Calendar;

public final class CommonUtils {

    /** Members must be at least this old. */
    public static final int MIN_AGE = 18;

    private CommonUtils() {
    }

    /**
     * @return true when a member born at timeInMillis is at least {@link #MIN_AGE} years old today
     */
    public static boolean isBirthdayAllowed(long timeInMillis) {
        Calendar latestAllowed = Calendar.getInstance();
        latestAllowed.add(Calendar.YEAR, -MIN_AGE);
        // A birthday exactly 18 years before now passes, and one a millisecond later does not.
        return timeInMillis <= latestAllowed.getTimeInMillis();
    }
}
