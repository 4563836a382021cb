/*
 * Lazily made, process-wide instance; getInstance is synchronized, so concurrent first calls still
 * build just one.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

public class ContactsManager {

    private static ContactsManager instance;

    private ContactsManager() {
    }

    public static synchronized ContactsManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsManager();
        }
        return instance;
    }
}
