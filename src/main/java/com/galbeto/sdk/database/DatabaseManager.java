/*
 * Opens a writable database in the constructor and builds the messages DAO and the messenger-list
 * DAO on that single handle. First creation runs both create statements. A version change drops
 * both tables and recreates them, which loses their rows.
 */
package com.galbeto.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the application's database and owns its DAOs.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "galbeto.db";
    private static final int DATABASE_VERSION = 1;

    private final MessagesDAO messagesDAO;
    private final MessengerListDAO activityUsersDAO;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here runs onCreate or onUpgrade before the DAOs exist, so they start on tables
        // that are already in place.
        SQLiteDatabase db = getWritableDatabase();
        messagesDAO = new MessagesDAO(db, context);
        activityUsersDAO = new MessengerListDAO(db, context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MessagesDAO.CREATE_STATEMENT);
        // The messenger-list statement uses CREATE TABLE IF NOT EXISTS, so a table of that name
        // that already exists is kept as it is.
        db.execSQL(MessengerListDAO.CREATE_STATEMENT);
    }

    /**
     * The tables are a cache of server data: an upgrade drops them and creates them anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MessagesDAO.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MessengerListDAO.TABLE_NAME);
        // Runs after both drops, so afterwards the schema is exactly what the create statements
        // define.
        onCreate(db);
    }

    public MessagesDAO getMessagesDAO() {
        return messagesDAO;
    }

    public MessengerListDAO getActivityUsersDAO() {
        return activityUsersDAO;
    }
}
