package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到底时加载下一页的 RecyclerView
 */
public class SuperRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled;
    private boolean mLoadingMore;

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /**
     * 一页取回（或取失败）后由调用方置回 false，才会再取下一页
     */
    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    private void loadMore() {
        if (!mLoadMoreEnabled || mLoadingMore || mLoadMoreListener == null) {
            return;
        }
        mLoadingMore = true;
        mLoadMoreListener.onLoadMore();
    }
}
