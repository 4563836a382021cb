/*
 * Validates a phone number in two steps: the trimmed text may contain only the allowed characters,
 * then the number of digits alone must be in range.
 */
package com.galbeto.sdk.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class TelephonyHelper {

    /** An optional leading plus, then digits with optional spaces, dashes, dots or brackets. */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9 ().\\-]+$");
    private static final int MIN_DIGITS = 5;
    private static final int MAX_DIGITS = 15;

    private TelephonyHelper() {
    }

    /**
     * @return true when text is a phone number: digits (5 to 15 of them) with the usual separators
     */
    public static boolean isPhoneNumber(String text) {
        if (TextUtils.isEmpty(text) || !PHONE_PATTERN.matcher(text.trim()).matches()) {
            return false;
        }
        // Example: "+1 (555) 123-4567" matches the pattern and has 11 digits, so it is accepted;
        // "12-34" has only 4 digits and is rejected.
        int digits = text.replaceAll("[^0-9]", "").length();
        return digits >= MIN_DIGITS && digits <= MAX_DIGITS;
    }
}
