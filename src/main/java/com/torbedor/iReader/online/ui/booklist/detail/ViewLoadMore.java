/*
 * ListView that reports from its own scroll listener: each time scrolling settles the scroll-idle
 * listener fires, and until loadComplete is called the load-more listener also fires when the last
 * item is visible. The listener is installed in the constructor, so a later setOnScrollListener
 * call would replace this logic.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

public class ViewLoadMore extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface ScrollIdleListener {
        void onScrollIdle();
    }

    private OnLoadMoreListener mLoadMoreListener;
    private ScrollIdleListener mScrollIdleListener;
    /**
     * Set by loadComplete and never cleared in this class, so load-more stays off after that.
     */
    private boolean mComplete;

    public ViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }
                if (mScrollIdleListener != null) {
                    mScrollIdleListener.onScrollIdle();
                }
                // getCount() - 1 is the last position, headers and footers included. With an empty
                // list both sides are -1, so any idle state asks for more.
                if (!mComplete && mLoadMoreListener != null && getLastVisiblePosition() >= getCount() - 1) {
                    mLoadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setILoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setIOnScrollIdleListener(ScrollIdleListener listener) {
        mScrollIdleListener = listener;
    }

    public void loadComplete() {
        mComplete = true;
    }

    public void setHasAddBooksFootView(boolean has) {
    }

    /**
     * Only shows the net-error toast; the list itself is left as it is.
     */
    public void setNoNet() {
        APP.showToast(R.string.tip_net_error);
    }
}
