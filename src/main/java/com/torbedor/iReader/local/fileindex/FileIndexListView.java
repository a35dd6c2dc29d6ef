/*
 * List view for the file index that records where the last touch went down, in raw screen pixels,
 * and holds a sort code with a display label. The point is stored in dispatchTouchEvent before
 * normal handling, so it is already set when click or long-press handlers read it.
 */
package com.torbedor.iReader.local.fileindex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.torbedor.iReader.ui.view.OverScrollListView;

import filelist.LabelCallListener;

public class FileIndexListView extends OverScrollListView {

    public LabelCallListener labelCallListener;
    /**
     * Sort codes: 1 and 3 have their own labels; the default 2, and any other value, get the name
     * label.
     */
    private int mSortType = 2;
    private int mTouchX;
    private int mTouchY;

    public FileIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListenerLabelCall(LabelCallListener listener) {
        labelCallListener = listener;
    }

    public int getSortType() {
        return mSortType;
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    public String getSortName() {
        switch (mSortType) {
            case 1:
                return "按时间";
            case 3:
                return "按大小";
            default:
                return "按名称";
        }
    }

    public int getTouchX() {
        return mTouchX;
    }

    public int getTouchY() {
        return mTouchY;
    }

    public void setOverScrollBackground(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * When ListView has wrapped the adapter for headers or footers, returns the inner adapter;
     * otherwise returns getAdapter as is, which may be null.
     */
    public ListAdapter getRealAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN updates the point, so moves and ups keep the press location.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchX = (int) ev.getRawX();
            mTouchY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }
}
