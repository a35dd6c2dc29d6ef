/*
 * A ViewPager whose swiping can be turned off: after setCanScroll(false), both touch handling and
 * interception return false without reaching the superclass, so the pager neither scrolls nor
 * takes touches from its children.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ZYViewPager extends ViewPager {

    public ZYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean mCanScroll = true;

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setScrollIndex(int index) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }
}
