/*
 * Contract for pull-to-refresh: a listener is told to refresh, and autoRefresh and finishRefresh
 * start and end it.
 */
package paging

interface PagingListeners {

    interface RefreshListener {
        fun onRefresh()
    }

    fun setRefreshListener(listener: RefreshListener)

    fun setRefreshEnabled(canRefresh: Boolean)

    fun isRefreshLayoutEnabled(): Boolean

    fun autoRefresh()

    fun finishRefresh()

    fun isRefreshing(): Boolean
}
