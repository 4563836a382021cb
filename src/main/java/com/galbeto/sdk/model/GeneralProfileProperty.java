/*
 * Adapts one property slot of a VCard to a list of choices. Reads split the card's stored string
 * on the separator, writes join the list back, and subclasses supply the allowed values. The
 * object keeps no value of its own, so every read reflects the card's current state.
 */
package com.galbeto.sdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One property of a profile card, read from and written to that card. A multiple-choice value
 * is kept as its items joined with {@link #SEPARATOR}.
 */
public abstract class GeneralProfileProperty {

    public static final String SEPARATOR = ", ";

    protected final ProfileProperty.PropertyType type;
    /**
     * The shared card, not a copy: setSelectedValues changes this card directly.
     */
    protected final VCard vCard;

    protected GeneralProfileProperty(ProfileProperty.PropertyType type, VCard vCard) {
        this.type = type;
        this.vCard = vCard;
    }

    public ProfileProperty.PropertyType getType() {
        return type;
    }

    /**
     * @return the values the member may choose from
     */
    public abstract List<String> getValues();

    /**
     * @return the chosen values, empty when none is given
     */
    public List<String> getSelectedValues() {
        String value = vCard.getProperty(type);
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<String>();
        }
        // The separator holds no regex characters, so "Slim, Athletic" splits into ["Slim",
        // "Athletic"], while one item that itself contains ", " comes back as two. The result is
        // copied into an ArrayList so callers may add or remove entries.
        return new ArrayList<String>(Arrays.asList(value.split(SEPARATOR)));
    }

    public void setSelectedValues(List<String> values) {
        // An empty list stores null, so the card reads as not given and getSelectedValues maps
        // that back to an empty list; ["Slim", "Athletic"] is stored as "Slim, Athletic".
        vCard.setProperty(type, values.isEmpty() ? null : TextUtils.join(SEPARATOR, values));
    }
}
