/*
 * Gives every RecyclerView item the same fixed insets, in pixels, set once in the constructor.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets ignore position, so neighbours are separated by one item's bottom plus the next
        // item's top.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
