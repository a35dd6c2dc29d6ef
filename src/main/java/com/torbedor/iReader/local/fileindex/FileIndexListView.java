package com.torbedor.iReader.local.fileindex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.torbedor.iReader.ui.view.OverScrollListView;

import filelist.LabelCallListener;

/**
 * 本地书页的列表：记着排序方式（1 时间，2 名称，3 大小）与最后一次按下的位置（弹出菜单的位置），
 * 点分组标签时交给 labelCallListener
 */
public class FileIndexListView extends OverScrollListView {

    public LabelCallListener labelCallListener;
    private int mSortType = 2;
    private int mTouchX;
    private int mTouchY;

    public FileIndexListView(Context context) {
        this(context, null);
    }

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

    /**
     * 列表拉过头时露出的背景
     */
    public void setOverScrollBackground(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * 加了页脚时列表的 adapter 是包了一层的，这里取里面真正的 adapter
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
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchX = (int) ev.getRawX();
            mTouchY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }
}
