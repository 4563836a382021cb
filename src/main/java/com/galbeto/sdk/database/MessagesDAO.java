/*
 * Caches mail messages in an SQLite table, turning each message into a row and back, and filters
 * rows by the conversation between the current user and one other user. Every write stamps the row
 * with the mail session id held in preferences at that moment. The highest session id in a
 * conversation marks its newest session: getLastSessionMails reads that session, and
 * removeOldSessionMails deletes all earlier ones. Reading reuses the instance the mail manager
 * already holds for an id and overwrites its fields from the row.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;

import java.util.List;

public class MessagesDAO extends BasicDAO<MailMessage> {

    static final String TABLE_NAME = "messages_cache";

    /**
     * The folder and type columns hold enum ordinals, and booleans are stored as INTEGER 0 or 1.
     * Rows inserted without can_be_read get 1.
     */
    static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( id TEXT PRIMARY KEY,"
            + "from_id TEXT,"
            + "to_id TEXT,"
            + "folder_name TEXT,"
            + "type TEXT,"
            + "subject TEXT,"
            + "body TEXT,"
            + "time INTEGER,"
            + "unread INTEGER,"
            + "from_admin INTEGER, "
            + "session_id INTEGER, "
            + "can_be_read INTEGER DEFAULT 1"
            + " )";

    private DatingApplication application;

    public MessagesDAO(SQLiteDatabase db, Context context) {
        super(db, TABLE_NAME);
        // Keeps the application object to reach the current user id, the mail session id and the
        // mail manager's items.
        application = (DatingApplication) context.getApplicationContext();
    }

    @Override
    protected ContentValues createValues(MailMessage mailMessage) {
        ContentValues result = new ContentValues();
        result.put("id", mailMessage.getId());
        result.put("from_id", mailMessage.getSender().getId());
        result.put("to_id", mailMessage.getRecipient().getId());
        // Storing ordinals ties existing rows to enum order: reordering the MailFolder or MailType
        // constants would make stored rows decode to other values.
        result.put("folder_name", mailMessage.getFolder().ordinal());
        result.put("type", mailMessage.getType().ordinal());
        result.put("subject", mailMessage.getSubject());
        result.put("body", mailMessage.getBody());
        result.put("time", mailMessage.getTime());
        result.put("unread", mailMessage.isUnread());
        result.put("from_admin", mailMessage.isFromAdmin());
        // Taken from preferences at write time, not from the message, so an update also moves the
        // row into the current session.
        result.put("session_id", application.getPreferenceManager().getMailSessionId());
        result.put("can_be_read", mailMessage.isCanBeRead());
        return result;
    }

    @Override
    protected MailMessage parseValues(ContentValues values) {
        String id = values.getAsString("id");
        // If the mail manager already has a message with this id, that same object is overwritten
        // and returned, so callers share one instance.
        MailMessage mailboxMessage = application.getMailManager().getItemById(id);
        if (mailboxMessage == null) {
            mailboxMessage = new MailMessage();
        }
        mailboxMessage.setId(id);
        mailboxMessage.setSender(new User(values.getAsString("from_id")));
        mailboxMessage.setRecipient(new User(values.getAsString("to_id")));
        // values()[n] throws ArrayIndexOutOfBoundsException for an ordinal outside the enum, and a
        // null column fails when unboxed.
        mailboxMessage.setFolder(MailMessage.MailFolder.values()[values.getAsInteger("folder_name")]);
        mailboxMessage.setType(MailMessage.MailType.values()[values.getAsInteger("type")]);
        mailboxMessage.setSubject(values.getAsString("subject"));
        mailboxMessage.setBody(values.getAsString("body"));
        mailboxMessage.setTime(values.getAsLong("time"));
        // Any positive stored value counts as true.
        mailboxMessage.setUnread(values.getAsInteger("unread") > 0);
        mailboxMessage.setFromAdmin(values.getAsInteger("from_admin") > 0);
        mailboxMessage.setSessionId(values.getAsInteger("session_id"));
        mailboxMessage.setCanBeRead(values.getAsInteger("can_be_read") > 0);
        return mailboxMessage;
    }

    public List<MailMessage> readItems() {
        // Every cached row where the current user is sender or recipient, with no ordering
        // requested.
        String user_id = application.getUserManager().getCurrentUserId();
        String selection = "from_id=? or to_id=?";
        String[] selectionArgs = new String[]{user_id, user_id};
        return readItems(selection, selectionArgs, null, null, null);
    }

    public void updateItem(MailMessage mailMessage) {
        String whereClause = "id=?";
        String[] whereArgs = new String[]{String.valueOf(mailMessage.getId())};
        // createValues restamps session_id, so updating a row moves it into the current session.
        ContentValues values = createValues(mailMessage);
        updateItem(values, whereClause, whereArgs);
    }

    @Override
    public void deleteItem(MailMessage mailMessage) {
        String selection = "id=?";
        String[] selectionArgs = new String[]{mailMessage.getId()};
        deleteItems(selection, selectionArgs);
    }

    public List<MailMessage> getLastSessionMails(String userId) {
        // For example, if this conversation has rows in sessions 2 and 5, the maximum is 5 and
        // only the session 5 rows are returned.
        int session_id = this.getMaxMailSessionByUser(userId);
        return this.getMailsBySession(userId, session_id);
    }

    public List<MailMessage> getMailsBySession(String userId, int sessionId) {
        // The two bracketed pairs match both directions of the conversation, the other user to the
        // current user and back.
        String where = "( ( from_id=? and to_id=? ) or ( from_id=? and to_id=? )) AND session_id=?";
        String user_id = application.getUserManager().getCurrentUserId();
        String[] selectionArgs = new String[]{userId, user_id, user_id, userId, String.valueOf(sessionId)};
        return readItems(where, selectionArgs, null, null, null);
    }

    public int getMaxMailSessionByUser(String userId) {
        String where = "( ( from_id=? and to_id=? ) or ( from_id=? and to_id=? ))";
        String user_id = application.getUserManager().getCurrentUserId();
        String[] selectionArgs = new String[]{userId, user_id, user_id, userId};
        String select = "SELECT MAX(session_id) FROM " + TABLE_NAME + " WHERE "+where;
        Cursor cursor = db.rawQuery(select, selectionArgs);
        // Stays 0 unless the cursor is non-null. Otherwise it takes the first column of the single
        // row that MAX returns.
        int result = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public void removeOldSessionMails(String userId) {
        // For example, with sessions 1, 2 and 3 stored, the maximum is 3, so rows from sessions 1
        // and 2 are deleted and the newest session is kept.
        int session = this.getMaxMailSessionByUser(userId);
        String user_id = application.getUserManager().getCurrentUserId();
        String where = "( ( from_id=? and to_id=? ) or ( from_id=? and to_id=? ))and session_id<?";
        String[] whereArgs = new String[]{userId, user_id, user_id, userId, String.valueOf(session)};
        deleteItems(where, whereArgs);
    }

    public void removeMailsByUserId(String userId) {
        String user_id = application.getUserManager().getCurrentUserId();
        // Deletes the whole conversation with this user, in both directions and across all
        // sessions.
        String where = " ( from_id=? and to_id=? ) or ( from_id=? and to_id=? )";
        String[] selectionArgs = new String[]{userId, user_id, user_id, userId};
        deleteItems(where, selectionArgs);
    }
}
