package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 书架的列表样式：一行一本书（或一个文件夹）
 */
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

    /**
     * 从书格切到列表时回到顶部重新排版
     */
    public void resetLayout() {
        scrollToPosition(0);
        requestLayout();
    }
}
