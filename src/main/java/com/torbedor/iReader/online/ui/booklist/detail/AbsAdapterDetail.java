/*
 * Base adapter for book-list detail screens that passes the activity and item list to DataAdapter
 * and keeps the book list id, plus a public ListDialogHelper field that the constructor leaves
 * null.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;

import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;

import java.util.ArrayList;

import b8.DataAdapter;

public abstract class AbsAdapterDetail extends DataAdapter {

    public String mBookListId;
    public ListDialogHelper mListDialogHelper;

    public AbsAdapterDetail(Activity activity, ArrayList list, String bookListId) {
        super(activity, list);
        mBookListId = bookListId;
    }
}
