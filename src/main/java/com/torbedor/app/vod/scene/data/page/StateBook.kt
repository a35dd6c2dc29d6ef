/*
 * Tracks how many pages of a list have loaded and publishes refresh and load-more states on two
 * separate event flows. Callers bracket each request with a start call, then an end or error call.
 * The end calls set the loaded page count and hasMore, and return the page's items. nextPageIndex
 * gives the index to request next, counted from firstPageIndex.
 */
package com.torbedor.app.vod.scene.data.page

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import loadstate.LoadState

class StateBook<Item>(val pageSize: Int, private val firstPageIndex: Int = 1) {

    private var loadedPages = 0

    /**
     * Replay of one lets a late collector see the latest state. The extra buffer lets tryEmit
     * succeed while collectors lag behind.
     */
    private val refreshEvents = MutableSharedFlow<LoadState>(replay = 1, extraBufferCapacity = 8)

    private val loadMoreEvents = MutableSharedFlow<LoadState>(replay = 1, extraBufferCapacity = 8)

    val refreshEventFlow: SharedFlow<LoadState> get() = refreshEvents

    val loadMoreEventFlow: SharedFlow<LoadState> get() = loadMoreEvents

    var hasMore = true
        private set

    /**
     * Example: with firstPageIndex 1, after a refresh (loadedPages 1) this returns 2.
     */
    fun nextPageIndex(): Int = firstPageIndex + loadedPages

    fun refreshStart() {
        refreshEvents.tryEmit(LoadState.LoadReset("refresh"))
    }

    fun refreshEnd(page: Page<Item>?): List<Item> {
        // A refresh resets the count to one page even when page is null.
        loadedPages = 1
        hasMore = page?.hasNext ?: false
        refreshEvents.tryEmit(LoadState.LoadLoaded(true, hasMore))
        return page?.list ?: emptyList()
    }

    fun refreshError(e: Exception) {
        refreshEvents.tryEmit(LoadState.ErrorState(false, -1, e.message ?: "", e))
    }

    fun loadMoreStart() {
        loadMoreEvents.tryEmit(LoadState.LoadReset("load_more"))
    }

    fun loadMoreEnd(page: Page<Item>?): List<Item> {
        // A null page does not advance the index, so the same page is requested next time, but
        // hasMore still turns false.
        if (page != null) {
            loadedPages++
        }
        hasMore = page?.hasNext ?: false
        loadMoreEvents.tryEmit(LoadState.LoadLoaded(false, hasMore))
        return page?.list ?: emptyList()
    }

    fun loadMoreError(e: Exception) {
        loadMoreEvents.tryEmit(LoadState.ErrorState(true, -1, e.message ?: "", e))
    }
}
