package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewBookSelf extends RecyclerView {

    private int mScrollOffset;

    public RecyclerViewBookSelf(Context context) {
        this(context, null);
    }

    public RecyclerViewBookSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    public void setScrollOffset(int offset) {
        mScrollOffset = offset;
    }

    public int getScrollOffset() {
        return mScrollOffset;
    }

    public void resetLayout() {
        scrollToPosition(0);
        requestLayout();
    }
}
