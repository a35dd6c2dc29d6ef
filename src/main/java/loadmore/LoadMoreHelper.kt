package loadmore

import androidx.viewpager2.widget.ViewPager2
import paging.LoadMoreScene

/**
 * Asks for the next page of a vertical video pager before its end is reached: when a page among
 * the last three is selected and no load is running (or it was turned off).
 */
class LoadMoreHelper(private val viewPager: ViewPager2) {

    private var listener: LoadMoreScene.LoadMoreListener? = null

    private var loading = false

    private var enabled = true

    init {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val count = viewPager.adapter?.itemCount ?: 0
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
