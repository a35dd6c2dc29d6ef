/*
 * Forwards each query, insert, update, delete and raw SQL statement to the SQLiteDatabase a
 * subclass supplies, fetching it through getDatabase on every call.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbsDBAdapter {

    /**
     * Called once per operation, so a subclass may return either a cached database or a freshly
     * opened one.
     */
    protected abstract SQLiteDatabase getDatabase();

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, ContentValues values) {
        // With null as the null-column hack, an empty ContentValues makes the insert fail, and
        // SQLiteDatabase then returns -1.
        return getDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }
}
