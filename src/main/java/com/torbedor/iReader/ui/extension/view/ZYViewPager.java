package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's pager of tab pages.
 */
public class ZYViewPager extends ViewPager {

    public ZYViewPager(Context context) {
        super(context);
    }

    public ZYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
