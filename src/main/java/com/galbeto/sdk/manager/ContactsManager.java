package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;

/**
 * Reached only through DatingApplication; no caller uses any of its members yet.
 */
public class ContactsManager {

    private static ContactsManager instance;

    protected DatingApplication application;

    private ContactsManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
    }

    public static synchronized ContactsManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsManager(context);
        }
        return instance;
    }
}
