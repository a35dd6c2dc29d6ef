package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the local-file page; it keeps the order the page sorted it by (1 name, 2 date,
 * 3 size).
 */
public class LocalListView extends ListView {

    private int mSortType = ActivityLocalBase.SORT_DATE;

    public LocalListView(Context context) {
        super(context);
    }

    public LocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }
}
