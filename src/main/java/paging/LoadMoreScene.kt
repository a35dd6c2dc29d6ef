/*
 * Contract for loading further pages: startLoading and finishLoad bracket a load, and finishLoad
 * says whether more items remain.
 */
package paging

interface LoadMoreScene {

    interface LoadMoreListener {
        fun onLoadMore()
    }

    fun setLoadMoreListener(listener: LoadMoreListener)

    fun setLoadMoreEnabled(canLoadMore: Boolean)

    fun canLoadMore(): Boolean

    fun startLoading()

    fun isLoading(): Boolean

    fun finishLoad(isRefresh: Boolean, hasData: Boolean, hasMore: Boolean)
}
