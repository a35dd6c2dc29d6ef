package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The reader's ad area (the bottom ad): it knows the reader it belongs to.
 */
public class AdFrameLayout extends FrameLayout {

    public BookBrowserFragment mFragment;

    public AdFrameLayout(Context context) {
        super(context);
    }

    public AdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(BookBrowserFragment fragment) {
        mFragment = fragment;
    }
}
