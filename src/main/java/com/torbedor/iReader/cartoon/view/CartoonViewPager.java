/*
 * A view pager for page-by-page reading that reports when a swipe tries to go past the first or
 * last page. It also offers turns that move one page without animation.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import j5.OverScrollListener;

public class CartoonViewPager extends ViewPager {

    public interface PageListener extends ViewPager.OnPageChangeListener {
    }

    private OverScrollListener mOverScrollListener;
    /**
     * X position of the last finger-down, kept so that the lift can measure how far the swipe
     * went.
     */
    private float mDownX;

    public CartoonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollListener(OverScrollListener listener) {
        mOverScrollListener = listener;
    }

    public void setOnPageChangeListener(PageListener listener) {
        super.setOnPageChangeListener(listener);
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }

    // A tap's turn moves the pager at once: a smooth turn only ends as the pager is drawn, and
    // until then it stays on the page it left, with no page under the finger.
    public void nextPage() {
        setCurrentItem(getCurrentItem() + 1, false);
    }

    public void prevPage() {
        // At the first page this asks for item -1, which the pager clamps to 0, so nothing moves.
        setCurrentItem(getCurrentItem() - 1, false);
    }

    /**
     * A swipe counts only beyond 24dp, which is 48 pixels at density 2. On the last page, a move
     * left by more than that reports the bottom; on the first page, a move right reports the top.
     * For example, dx -60 at density 2 on the last page fires bottom. With no pages, getCount() -
     * 1 is -1, so a left swipe then also reports the bottom. Every event still goes on to the
     * pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mOverScrollListener != null && getAdapter() != null) {
            float dx = event.getX() - mDownX;
            int slop = (int) (24 * getResources().getDisplayMetrics().density);
            if (dx < -slop && getCurrentItem() >= getAdapter().getCount() - 1) {
                mOverScrollListener.onOverScrollBottom();
            } else if (dx > slop && getCurrentItem() == 0) {
                mOverScrollListener.onOverScrollTop();
            }
        }
        return super.onTouchEvent(event);
    }
}
