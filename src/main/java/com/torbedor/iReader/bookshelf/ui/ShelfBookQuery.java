package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * 书架库里的全部书（清理失效的书时逐本检查）
 */
public class ShelfBookQuery {

    public Cursor queryBooks() {
        return DBAdapter.getInstance().execRawQuery("select * from booklist");
    }
}
