/*
 * Base for table-backed DAOs: subclasses give the table name, its columns, the database and the
 * mapping between bean and row, and this class creates the table and handles insert and lookup.
 * The table is built lazily with create table if not exists, once per DAO instance, guarded by
 * mTableReady. insert and query call ensureTable first and log and swallow any failure, returning
 * -1 or null.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

public abstract class AbsDAO<T> {

    /**
     * volatile so the unlocked first check sees a true written by another thread.
     */
    private volatile boolean mTableReady;

    protected AbsDAO() {
        // A failure here is only logged; mTableReady stays false, so the next insert or query
        // tries again.
        try {
            ensureTable();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public abstract T getBean(Cursor cursor);

    public abstract ContentValues getContentValue(T bean);

    public abstract AbsDBAdapter getDataBase();

    public abstract String getTableName();

    public abstract ArrayList<DBAdapter.Field> getTableColumn();

    public abstract long delete(T bean);

    public abstract long update(T bean);

    protected void ensureTable() {
        if (mTableReady) {
            return;
        }
        // Second check under the lock keeps two threads that both passed the first check from
        // running the create twice.
        synchronized (this) {
            if (mTableReady) {
                return;
            }
            // Builds e.g. create table if not exists notes (id integer, name text) from the column
            // list; names and types are inserted unquoted, so the list must not be empty.
            StringBuilder sql = new StringBuilder("create table if not exists ").append(getTableName()).append(" (");
            ArrayList<DBAdapter.Field> columns = getTableColumn();
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(columns.get(i).name).append(' ').append(columns.get(i).type);
            }
            sql.append(")");
            getDataBase().execSQL(sql.toString());
            // Set only after execSQL returns, so a create that throws is retried on a later call.
            mTableReady = true;
        }
    }

    /**
     * Returns -1 for a null bean or any exception, otherwise whatever the adapter's insert
     * returns.
     */
    public long insert(T bean) {
        if (bean == null) {
            return -1;
        }
        try {
            ensureTable();
            return getDataBase().insert(getTableName(), getContentValue(bean));
        } catch (Exception e) {
            LOG.e(e);
        }
        return -1;
    }

    public T query(Object key) {
        Cursor cursor = null;
        try {
            ensureTable();
            // The first declared column is the lookup key, and key is compared as its
            // String.valueOf text.
            String column = getTableColumn().get(0).name;
            cursor = getDataBase().query(getTableName(), null, column + "=?", new String[]{String.valueOf(key)}, null, null, null);
            // Only the first matching row is mapped; the finally block closes the cursor on every
            // path.
            if (cursor.moveToFirst()) {
                return getBean(cursor);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
