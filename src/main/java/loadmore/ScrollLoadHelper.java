/*
 * Decides when a list scrolled to its end should request more data. The request is suppressed
 * while a load is running or after no more data is flagged.
 */
package loadmore;

public class ScrollLoadHelper {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final OnLoadMoreListener mListener;
    private boolean mLoading;
    private boolean mNoMoreData;

    public ScrollLoadHelper(OnLoadMoreListener listener) {
        mListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    void onScrolled(int lastVisible, int itemCount) {
        // Example: with 20 items, a last visible position of 19 triggers the listener. This
        // repeats on each later qualifying scroll unless setLoading(true) or setNoMoreData(true)
        // is set.
        if (!mLoading && !mNoMoreData && itemCount > 0 && lastVisible >= itemCount - 1) {
            mListener.onLoadMore();
        }
    }
}
