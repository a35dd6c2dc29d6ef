/*
 * A RecyclerView that calls a load-more listener when the user scrolls down to the end of the
 * content. It can also show header views above an adapter by wrapping that adapter. A load runs
 * only while setLoadMoreEnabled is on and mLoadingMore is false. mLoadingMore is set when a load
 * starts, so the caller must clear it with setLoadingMore(false) before another can run.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SuperRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled;
    private boolean mLoadingMore;
    private final List<View> mHeaders = new ArrayList<>();

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on a downward scroll that can go no further, so upward scrolling does
                // not trigger it.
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

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    private void loadMore() {
        if (!mLoadMoreEnabled || mLoadingMore || mLoadMoreListener == null) {
            return;
        }
        // The flag is set before the callback, so scroll events that arrive during onLoadMore do
        // not start a second load.
        mLoadingMore = true;
        mLoadMoreListener.onLoadMore();
    }

    // Shows the view above the items of the adapter set after it.
    public void addHeaderView(View header) {
        mHeaders.add(header);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter, or an empty header list, passes through unwrapped.
        super.setAdapter(adapter == null || mHeaders.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private class HeaderAdapter extends Adapter<ViewHolder> {
        /**
         * Header view types are Integer.MIN_VALUE plus the header's index, so the inner adapter
         * must not use that range.
         */
        private static final int HEADER_TYPE = Integer.MIN_VALUE;
        private final Adapter<ViewHolder> mInner;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter inner) {
            mInner = inner;
            // Forwards inner change events with positions shifted by the header count. With 2
            // headers, an insert of 3 items at 0 is reported at positions 2 to 4.
            mInner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + mHeaders.size(), toPosition + mHeaders.size());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + mInner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 headers, positions 0 and 1 get MIN_VALUE and MIN_VALUE + 1, and position 5
            // takes the inner type of item 3.
            return position < mHeaders.size() ? HEADER_TYPE + position : mInner.getItemViewType(position - mHeaders.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + mHeaders.size()) {
                // Wraps the header's existing View instance rather than creating a new one.
                return new ViewHolder(mHeaders.get(viewType - HEADER_TYPE)) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header holders are not bound. Inner items are bound at their position minus the
            // header count.
            if (position >= mHeaders.size()) {
                mInner.onBindViewHolder(holder, position - mHeaders.size());
            }
        }
    }
}
