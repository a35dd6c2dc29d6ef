package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

public class ShelfBookQuery {

    public Cursor queryBooks() {
        return DBAdapter.getInstance().execRawQuery("select * from booklist");
    }
}
