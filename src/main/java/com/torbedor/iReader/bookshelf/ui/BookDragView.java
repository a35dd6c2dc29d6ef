package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;

public class BookDragView extends ImageView {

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
