/*
 * Maps one SQLite table to items of type T. Subclasses give the table name and convert between an
 * item and ContentValues in createValues and parseValues. The shared query, update-or-insert and
 * delete helpers run directly against the database handle passed in. readItems turns each cursor
 * row into ContentValues through readRow before parseValues sees it, so subclasses never handle a
 * Cursor. The handle is not opened or closed here; its owner must keep it open while the DAO is
 * used.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one table, mapping items to and from ContentValues through
 * createValues and parseValues.
 */
public abstract class BasicDAO<T> {

    /**
     * Shared with the caller; every helper issues its statement on this handle directly.
     */
    protected SQLiteDatabase db;
    protected String tableName;

    protected BasicDAO(SQLiteDatabase db, String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    /**
     * Keys are column names; subclasses pass this result to updateItem, which may insert exactly
     * these values as a new row.
     */
    protected abstract ContentValues createValues(T item);

    protected abstract T parseValues(ContentValues values);

    public abstract void deleteItem(T item);

    /**
     * Arguments as for SQLiteDatabase.query; every column of each matching row is parsed.
     */
    public List<T> readItems(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<T> result = new ArrayList<T>();
        // A null column list selects every column, so parseValues receives all of them.
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, groupBy, having, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(parseValues(readRow(cursor)));
            }
        } finally {
            // Closed in finally, so a throwing parseValues does not leave the cursor open.
            cursor.close();
        }
        return result;
    }

    /**
     * Updates the rows matching whereClause; when none matches, the values are inserted as a new
     * row.
     */
    public void updateItem(ContentValues values, String whereClause, String[] whereArgs) {
        // Number of rows changed; zero means nothing matched whereClause with whereArgs.
        int updated = db.update(tableName, values, whereClause, whereArgs);
        if (updated == 0) {
            // The new row holds only the columns in values, so a later call finds it only if
            // values also carry the columns the where clause tests.
            db.insert(tableName, null, values);
        }
    }

    public void deleteItems(String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Keeps each column's stored type: integers as Long, reals as Double, text as String.
     */
    private ContentValues readRow(Cursor cursor) {
        ContentValues values = new ContentValues();
        String[] columns = cursor.getColumnNames();
        for (int i = 0; i < columns.length; i++) {
            // Branches on the storage type of this row's value, so one column can yield a Long in
            // one row and a String in another.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(columns[i], cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(columns[i], cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(columns[i], cursor.getBlob(i));
                    break;
                // putNull keeps the key present with a null value, instead of leaving the key out.
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(columns[i]);
                    break;
                default:
                    // Text and any type not listed above are read as String.
                    values.put(columns[i], cursor.getString(i));
                    break;
            }
        }
        return values;
    }
}
