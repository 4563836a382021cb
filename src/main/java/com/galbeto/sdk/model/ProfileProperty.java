/*
 * Binds the generic property behaviour to a fixed set of property types and a class-wide table of
 * allowed values. setValues fills the table, and getValues reads the entry for this instance's
 * type. All access locks on the ProfileProperty class, so the table can be filled on one thread
 * while it is read on another.
 */
package com.galbeto.sdk.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A property of the profile card (height, build, ...). The values to choose from are kept per
 * type for the whole application, filled once the server's dictionaries arrive.
 */
public class ProfileProperty extends GeneralProfileProperty {

    public enum PropertyType {
        ABOUT_HEIGHT,
        ABOUT_BUILD,
        ABOUT_ORIENTATION,
        ABOUT_FAMILY_STATUS,
        ABOUT_SMOKER,
        ABOUT_DRINK,
        ABOUT_CHILDREN,
        ABOUT_LOOKING_FOR
    }

    /**
     * Shared by every instance; the EnumMap holds at most one list per type, eight in all.
     */
    private static final Map<PropertyType, List<String>> VALUES =
            new EnumMap<PropertyType, List<String>>(PropertyType.class);

    public ProfileProperty(PropertyType type, VCard vCard) {
        super(type, vCard);
    }

    /**
     * Stores the values that can be chosen for a type, replacing earlier ones.
     */
    public static synchronized void setValues(PropertyType type, List<String> values) {
        // Copies the list, so later changes to the caller's list do not reach the table.
        VALUES.put(type, new ArrayList<String>(values));
    }

    /**
     * @return number of property types whose values are known
     */
    public static synchronized int getValuesSize() {
        // Goes from 0, before any setValues call, to 8 once every type has values; filling height
        // and build, for example, gives 2.
        return VALUES.size();
    }

    @Override
    public List<String> getValues() {
        // Locks the same class monitor as the static synchronized methods and returns a copy, so
        // callers cannot change the shared list; a type not yet filled gives an empty list.
        synchronized (ProfileProperty.class) {
            List<String> values = VALUES.get(type);
            return values != null ? new ArrayList<String>(values) : new ArrayList<String>();
        }
    }
}
