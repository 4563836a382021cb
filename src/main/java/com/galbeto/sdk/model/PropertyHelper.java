/*
 * Static helpers for reading card properties with a fallback text; the private constructor keeps
 * the class from being instantiated.
 */
package com.galbeto.sdk.model;

import android.text.TextUtils;

public final class PropertyHelper {

    private PropertyHelper() {
    }

    public static ProfileProperty getProperty(ProfileProperty.PropertyType type, VCard vCard) {
        // Builds a new wrapper on each call; it holds the card itself, so later reads see later
        // changes to the card.
        return new ProfileProperty(type, vCard);
    }

    /**
     * @return the value given in the card, or notGivenText when there is none
     */
    public static String getOwnPropertyValue(ProfileProperty.PropertyType type, VCard vCard, String notGivenText) {
        return checkForEmpty(vCard.getProperty(type), notGivenText);
    }

    /**
     * @return defaultValue when value is null or empty, value otherwise
     */
    public static String checkForEmpty(String value, String defaultValue) {
        // Only null and "" count as empty, so " " is returned unchanged, while checkForEmpty(null,
        // "n/a") gives "n/a".
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
