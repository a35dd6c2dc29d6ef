/*
 * A FrameLayout that adds no behaviour of its own and only keeps the BookBrowserFragment passed to
 * setFragment, in the public field mFragment.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InsertPageAdContainerFrameLayout extends FrameLayout {

    public BookBrowserFragment mFragment;

    public InsertPageAdContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(BookBrowserFragment fragment) {
        mFragment = fragment;
    }
}
