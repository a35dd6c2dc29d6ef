/*
 * A vertical LinearLayout that keeps one child per adapter item at its front. Those children are
 * rebuilt when the adapter is set or its data changes, while children added after them stay in
 * place.
 */
package com.torbedor.iReader.ui.general;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class ListLayoutView extends LinearLayout {

    private BaseAdapter mAdapter;
    private int mAdapterViews;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public ListLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    private void fill() {
        // Removes only the views it added last time, counted by mAdapterViews, then inserts new
        // ones from index 0, so other children keep their positions after the adapter views.
        removeViews(0, mAdapterViews);
        mAdapterViews = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < mAdapterViews; i++) {
            addView(mAdapter.getView(i, null, this), i);
        }
    }
}
