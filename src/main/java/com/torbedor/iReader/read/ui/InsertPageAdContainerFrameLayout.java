package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area over the book in which ads between pages are shown: it knows the reader it belongs to.
 */
public class InsertPageAdContainerFrameLayout extends FrameLayout {

    public BookBrowserFragment mFragment;

    public InsertPageAdContainerFrameLayout(Context context) {
        super(context);
    }

    public InsertPageAdContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(BookBrowserFragment fragment) {
        mFragment = fragment;
    }
}
