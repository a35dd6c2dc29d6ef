package paging

/** A view that asks its listener for the next page when the end of its list is near. */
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
