/*
 * Extends the list used for downward reading with two hooks. An overscroll listener is told when
 * the user's finger drags past the top or bottom. A scroll listener type receives the list's own
 * scroll events unchanged. scrollPage moves the list by a pixel distance over a set duration.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import j5.OverScrollListener;

public class CartoonListView extends ListView {

    public interface ScrollListener {
        void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AdapterView view, int scrollState);
    }

    private OverScrollListener mOverScrollListener;

    public CartoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollListener(OverScrollListener listener) {
        mOverScrollListener = listener;
    }

    /**
     * Wraps the listener in the list's own scroll callback and passes each event through as it
     * comes; null removes any scroll callback.
     */
    public void setOnScrollListener(final ScrollListener listener) {
        super.setOnScrollListener(listener == null ? null : new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void scrollPage(int dy, int duration) {
        smoothScrollBy(dy, duration);
    }

    /**
     * Only drags by the finger report, not flings or scrolls made by code. A positive deltaY is a
     * pull past the bottom and a negative one a pull past the top; zero reports nothing. The call
     * is still handed to the list so its normal overscroll behaviour runs.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && mOverScrollListener != null) {
            if (deltaY > 0) {
                mOverScrollListener.onOverScrollBottom();
            } else if (deltaY < 0) {
                mOverScrollListener.onOverScrollTop();
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
