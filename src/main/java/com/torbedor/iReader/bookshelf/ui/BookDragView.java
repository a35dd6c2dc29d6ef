package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.ImageView;

public class BookDragView extends ImageView {

    public boolean dragged;

    public BookDragView(Context context) {
        super(context);
    }
}
