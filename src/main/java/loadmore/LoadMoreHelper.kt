/*
 * Asks its listener to load more when a ViewPager2 page near the end is selected. The request is
 * gated by an enabled flag and by a loading flag that callers set through startLoading and clear
 * through finishLoad.
 */
package loadmore

import androidx.viewpager2.widget.ViewPager2
import paging.LoadMoreScene

class LoadMoreHelper(private val viewPager: ViewPager2) {

    private var listener: LoadMoreScene.LoadMoreListener? = null

    private var loading = false

    private var enabled = true

    init {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val count = viewPager.adapter?.itemCount ?: 0
                // Fires within the last three pages: with 10 items, positions 7 to 9 give
                // distances 2 to 0. The callback does not set loading itself, so callers call
                // startLoading to stop repeat requests. With no adapter the count is 0, the
                // distance goes negative, and the check passes.
                if (canLoadMore() && !loading && count - 1 - position <= 2) {
                    listener?.onLoadMore()
                }
            }
        })
    }

    fun setLoadMoreListener(listener: LoadMoreScene.LoadMoreListener) {
        this.listener = listener
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun canLoadMore(): Boolean = enabled

    fun isLoading(): Boolean = loading

    fun startLoading() {
        loading = true
    }

    fun finishLoad(isRefresh: Boolean, hasData: Boolean, hasMore: Boolean) {
        loading = false
    }
}
