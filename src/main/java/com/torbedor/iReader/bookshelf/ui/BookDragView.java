package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;

/**
 * 拖动中的书：跟着手指走的封面图，记着被拖的书
 */
public class BookDragView extends ImageView {

    /**
     * 已经从原来的位置（文件夹或书格）拖出来了
     */
    public boolean dragged;
    private BookItemHolder mHolder;

    public BookDragView(Context context) {
        super(context);
    }

    public BookDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHolder(BookItemHolder holder) {
        mHolder = holder;
    }

    public BookItemHolder getHolder() {
        return mHolder;
    }
}
