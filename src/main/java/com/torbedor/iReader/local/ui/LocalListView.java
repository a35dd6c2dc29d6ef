/*
 * Plain ListView subclass with a setSortType method, inflatable from layout XML.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LocalListView extends ListView {

    public LocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSortType(int sortType) {
    }
}
