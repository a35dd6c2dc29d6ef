package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewBookSelf extends RecyclerView {

    public RecyclerViewBookSelf(Context context) {
        super(context);
        setClipToPadding(false);
    }

    public void setScrollOffset(int offset) {
    }

    public void resetLayout() {
        scrollToPosition(0);
        requestLayout();
    }
}
