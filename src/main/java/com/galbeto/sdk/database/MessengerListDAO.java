/*
 * Stores which member ids each signed-in owner has written to, one row per owner and member pair.
 * Every read, write and delete fills the owner column from the user manager's current user id at
 * the moment of the call. Results therefore change when another user signs in.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galbeto.sdk.DatingApplication;

/**
 * Ids of the members the current user has written to, kept per current user.
 */
public class MessengerListDAO extends BasicDAO<String> {

    static final String TABLE_NAME = "messenger_list";

    /**
     * The composite key allows one row per owner and member; the same member under two owners
     * gives two rows.
     */
    static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
            + "owner_id TEXT, "
            + "user_id TEXT, "
            + "PRIMARY KEY (owner_id, user_id)"
            + " )";

    private DatingApplication application;

    public MessengerListDAO(SQLiteDatabase db, Context context) {
        super(db, TABLE_NAME);
        // The context's application object must be a DatingApplication, otherwise this cast throws
        // ClassCastException.
        application = (DatingApplication) context.getApplicationContext();
    }

    @Override
    protected ContentValues createValues(String userId) {
        ContentValues values = new ContentValues();
        values.put("owner_id", application.getUserManager().getCurrentUserId());
        values.put("user_id", userId);
        return values;
    }

    @Override
    protected String parseValues(ContentValues values) {
        // Only the member id is returned; the owner column is read but dropped.
        return values.getAsString("user_id");
    }

    @Override
    public void deleteItem(String userId) {
        deleteItems("owner_id=? and user_id=?", new String[]{application.getUserManager().getCurrentUserId(), userId});
    }

    /**
     * @return true when the current user has written to this member
     */
    public boolean containsUser(String userId) {
        // Fetches the full rows for the pair and answers whether any came back; the key allows at
        // most one.
        return !readItems("owner_id=? and user_id=?",
                new String[]{application.getUserManager().getCurrentUserId(), userId}, null, null, null).isEmpty();
    }

    /**
     * Records that the current user has written to this member.
     */
    public void storeOutgoingMessengerItem(String userId) {
        // The values carry both key columns, so an existing pair is rewritten with the same data
        // and a new pair is inserted once. Calling twice for the same member leaves one row.
        updateItem(createValues(userId), "owner_id=? and user_id=?",
                new String[]{application.getUserManager().getCurrentUserId(), userId});
    }
}
