/*
 * Keeps one flat, sorted list of short-play episodes and inserted ad items, fetched one page at a
 * time for the list UI. onRefresh loads the page holding initOrder for playId. onLoadMore,
 * onLoadBefore and the paging callback add later or earlier pages of a play, or the next play once
 * the current one is used up. pageRecord marks which pages of which play are loaded, and playIds
 * keeps the order in which plays were added, which the comparator uses to sort the merged list.
 * Progress and errors go out through loadMoreEvent, and the list itself through dataSource.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import paging.LoadMoreScene
import paging.PagingListeners
import loadstate.LoadState

import com.torbedor.app.net.api.GenericResult
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.app.vod.scene.api.VodDataSource
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.EpisodeItem
import com.torbedor.app.vod.scene.data.page.Page
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdShowState
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeInfo
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodePaging
import com.torbedor.iReader.plugin.PluginRely

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShortPlayDetailViewModel : ViewModel(), VodDataSource<VodItem>, EpisodeDataSource<VodItem>,
    PagingListeners.RefreshListener, LoadMoreScene.LoadMoreListener {
    /**
     * Number of episodes asked for per request, as an inclusive id range of start to start + 29.
     */
    private val pageSize = 30
    var playId = 0
    var isUseHistoryOrder: Boolean = false
    /**
     * First episode order to show on refresh; onRefresh overwrites it with the saved history
     * chapter when isUseHistoryOrder is set, falling back to 1.
     */
    var initOrder = 1
    /**
     * Maps a play id to the page indexes already loaded for it; used to skip duplicate merges and
     * repeated earlier-page loads.
     */
    private val pageRecord = ConcurrentHashMap<Int, HashMap<Int, Boolean>>()
    /**
     * Plays in the order they were loaded; a play's index here is its primary sort key, so
     * episodes of an earlier play sort ahead of a later one.
     */
    private val playIds = ArrayList<Int>()
    /**
     * Per previous play id: 1 while the next-play request runs, 2 once it finished or was already
     * present, -1 after a failure, which lets a later call try again.
     */
    val loadNextPlayRecord: ConcurrentHashMap<Int, Int> = ConcurrentHashMap()
    /**
     * Sorts by play index in playIds, then by order within a play. An ad placed before episode 5
     * has chapterIndex 4.5, so it lands between episodes 4 and 5. Items of any other type compare
     * as play 0, order 0.
     */
    val comparator = Comparator<VodItem> { item1, item2 ->
        var play1 = 0
        var order1 = 0f
        if (item1 is EpisodeItem) {
            play1 = playIds.indexOf(item1.playId)
            order1 = item1.order.toFloat()
        }
        if (item1 is AdShowState) {
            play1 = playIds.indexOf(item1.playId)
            order1 = item1.chapterIndex
        }
        var play2 = 0
        var order2 = 0f
        if (item2 is EpisodeItem) {
            play2 = playIds.indexOf(item2.playId)
            order2 = item2.order.toFloat()
        }
        if (item2 is AdShowState) {
            play2 = playIds.indexOf(item2.playId)
            order2 = item2.chapterIndex
        }
        if (play1 == play2) {
            order1.compareTo(order2)
        } else {
            play1.compareTo(play2)
        }
    }
    var loadMoreEvent = MutableLiveData<LoadState>()
    override val dataSource = MutableLiveData<List<VodItem>>(emptyList())

    var host = http().getHostPath(IHttp.Host.PHP)
    var currentEpisodeInfo: EpisodeInfo? = null

    fun getTouFangReporter(provider: PlaybackEventHost.PlaybackEventListener): PlaybackEventHost {
        return object : PlaybackEventHost {}
    }

    override val vodDataSource: LiveData<out List<VodItem>>
        get() = dataSource

    /**
     * Adds an ad after the item at position. The ad takes the play and order of the episode it
     * will precede, minus 0.5, so a later sort keeps it there. Returns false for a negative
     * position or an empty or null list.
     */
    fun insert(item: VodItem, position: Int): Boolean {
        if (position >= 0 && dataSource.value != null && dataSource.value!!.isNotEmpty()) {
            val list: MutableList<VodItem> = dataSource.value!!.toMutableList()
            if (position < list.size - 1) {
                val playItem = list[position + 1] as? EpisodeItem
                val ad = item as? AdShowState
                ad?.apply {
                    this.playId = playItem?.playId ?: 0
                    this.chapterIndex = (playItem?.order?.toFloat() ?: 0f) - 0.5f
                }
                list.add(position + 1, item)
            } else {
                // 补充最后一个播完的情况
                val lastPlayItem = list[list.size - 1] as? EpisodeItem
                val ad = item as? AdShowState
                ad?.apply {
                    this.playId = lastPlayItem?.playId ?: 0
                    this.chapterIndex = (lastPlayItem?.order?.toFloat() ?: 0f) - 0.5f
                }
                list.add(list.size - 1, item)
            }
            // Assigns through setValue, so this must be called on the main thread.
            dataSource.value = list
            return true
        }
        return false
    }

    /**
     * Loads the page before the current episode, but only when the order is at a page edge: order
     * % 30 is 0 or 1, as with orders 30, 31 or 1. Otherwise it returns early.
     */
    fun onLoadBefore(position: Int) {
        val currentEpisodeInfo = currentEpisodeInfo ?: return
        if (currentEpisodeInfo.order % pageSize > 1) {
            return
        }
        val page = EpisodePaging.pageIndexOf(currentEpisodeInfo.order) - 1
        if (page < 0) {
            return
        }
        // With page 1 this gives start 31, the first order of that page.
        val start = page * 30 + 1
        val recordPage = pageRecord[currentEpisodeInfo.playId]
        if (recordPage != null && recordPage[page] == true) {
            // 已经插入过
        } else {
            loadMore(currentEpisodeInfo.playId, start)
        }
    }

    /**
     * Continues from the last episode in the list. If the list holds no episode at all, it falls
     * back to a full refresh.
     */
    override fun onLoadMore() {
        val record =
            dataSource.value?.findLast { it is EpisodeItem } as? EpisodeItem ?: run {
                onRefresh()
                return
            }
        // When the last loaded episode equals currentCount the play is exhausted, so the next
        // play is fetched from episode 1 instead of the next page.
        if (record.order == record.currentCount) {
            loadNextPlay(record.playId, 1)
        } else {
            loadMore(record.playId, record.order + 1)
        }
    }

    override fun onLoadMore(playId: Int, start: Int, end: Int) {
        loadMore(playId, start)
    }

    /**
     * Fetches one page of playId from start and merges it into the list. The page index comes from
     * start, which lets the shared pageRecord recognise a page that is already loaded.
     */
    private fun loadMore(playId: Int, start: Int) {
        viewModelScope.launch (Dispatchers.IO){
            loadMoreEvent.postValue(LoadState.LoadReset("loading"))
            try {
                val page = EpisodePaging.pageIndexOf(start)
                val result = requestPage(
                    playId = playId,
                    startId = start,
                    endId = start + pageSize - 1
                )
                // The list is read and merged on the main thread, so overlapping loads apply one
                // after another; a page already recorded is not appended again.
                withContext(Dispatchers.Main) {
                    val source = dataSource.value ?: emptyList()
                    if (pageRecord[playId]?.get(page) != true) {
                        val list = source + result.list
                        dataSource.value = list.sortedWith(comparator)
                    }
                    // The page is marked as loaded even when the merge was skipped, so later
                    // checks see it as present.
                    recordPageLoad(playId, page)
                }
                loadMoreEvent.postValue(LoadState.LoadLoaded(false, result.hasNext))
            } catch (e: Exception) {
                // Non-HTTP failures are reported with code -1. The false flag marks this as a
                // load-more error, not a refresh error.
                val exception = (e as? HttpException)?.code ?: -1
                loadMoreEvent.postValue(
                    LoadState.ErrorState(
                        false,
                        exception,
                        e.message ?: "",
                        e
                    )
                )
            }
        }
    }

    /**
     * Replaces the whole list with the page holding initOrder. playId must be set first, since it
     * picks the play and becomes the first entry in playIds.
     */
    override fun onRefresh() {
        viewModelScope.launch (Dispatchers.IO) {
            try {
                if (isUseHistoryOrder) {
                    initOrder =
                        PluginRely.getBookReadHistory(playId.toString())?.chapIndex ?: 1
                }
                loadMoreEvent.postValue(LoadState.LoadReset("loading"))
                val page = EpisodePaging.pageIndexOf(initOrder)
                // With a page index of 0 this gives start id 1, and with 2 it gives start id 61.
                val startId = page * 30 + 1
                val result = requestPage(
                    playId = playId,
                    startId = startId,
                    endId = startId + pageSize - 1
                )
                playIds.add(playId)
                // The page is marked as loaded before the empty check, so it stays marked even
                // when the empty-result error below is posted.
                recordPageLoad(playId, page)
                if (result.list.isEmpty()) {
                    loadMoreEvent.postValue(
                        LoadState.ErrorState(
                            true,
                            -1,
                            "核心字段缺失"
                        )
                    )
                    return@launch
                }
                // The result is posted unsorted and replaces the list, dropping any items that
                // were there before.
                dataSource.postValue(result.list)
                loadMoreEvent.postValue(LoadState.LoadLoaded(true, result.hasNext))
            } catch (e: Exception) {
                val exception = (e as? HttpException)?.code ?: -1
                loadMoreEvent.postValue(
                    LoadState.ErrorState(
                        true,
                        exception,
                        e.message ?: "",
                        e
                    )
                )
            }
        }
    }

    /**
     * Loads the first page of the play that follows lastPlayId. loadNextPlayRecord guards against
     * a repeated request: state 1 ignores the call, and state 2 reports that nothing more is left.
     */
    private fun loadNextPlay(lastPlayId: Int, start: Int) {
        val nextPlay = loadNextPlayRecord[lastPlayId]
        if (nextPlay == 1) {
            return
        } else if (nextPlay == 2) {
            // Uses setValue, so this early exit expects the main thread, which onLoadMore
            // provides.
            loadMoreEvent.value = LoadState.LoadLoaded(false, hasMore = false)
            return;
        }

        loadNextPlayRecord[lastPlayId] = 1
        viewModelScope.launch(Dispatchers.IO) {
            loadMoreEvent.postValue(LoadState.LoadReset("loading"))
            try {
                val result = requestNextPlay(
                    lastPlayId = lastPlayId,
                    startId = start,
                    endId = start + pageSize - 1
                )
                // The next play id is read from the first returned episode, and is 0 when the list
                // is empty.
                val nextPlayId = if (result.list.isNotEmpty()) {
                    (result.list[0] as EpisodeItem).playId
                } else {
                    0
                }
                // If page 0 of that play is already loaded, the chain of plays has looped back.
                // Loading stops and reports no more items.
                if (pageRecord[nextPlayId]?.get(0) == true) {
                    loadNextPlayRecord[lastPlayId] = 2
                    loadMoreEvent.postValue(
                        LoadState.LoadLoaded(
                            false,
                            false
                        )
                    )
                    return@launch
                }
                // Adding the new play to playIds before sorting gives its episodes a sort key
                // after the plays loaded before it.
                playIds.add(nextPlayId)
                recordPageLoad(nextPlayId, 0)
                withContext(Dispatchers.Main) {
                    val source: List<VodItem> = dataSource.value ?: emptyList()
                    val list = source + result.list
                    // 排序
                    dataSource.value = list.sortedWith(comparator)
                }
                loadNextPlayRecord[lastPlayId] = 2
                loadMoreEvent.postValue(
                    LoadState.LoadLoaded(
                        false,
                        result.hasNext
                    )
                )
            } catch (e: Exception) {
                // Marks the failure so that the next onLoadMore can try this next-play request
                // again.
                loadNextPlayRecord[lastPlayId] = -1
                val exception = (e as? HttpException)?.code ?: -1
                loadMoreEvent.postValue(
                    LoadState.ErrorState(
                        false,
                        exception,
                        e.message ?: "",
                        e
                    )
                )
            }
        }
    }

    /**
     * Marks pageIndex of playId as loaded, creating that play's page map on first use.
     */
    private fun recordPageLoad(playId: Int, pageIndex: Int) {
        val orNull = pageRecord[playId]
        if (orNull == null) {
            pageRecord[playId] = hashMapOf(pageIndex to true)
        } else {
            orNull[pageIndex] = true
        }
    }

    /**
     * Drops every item that is not an EpisodeItem. It posts, so it can be called from any thread.
     */
    fun removeAllAd() {
        dataSource.postValue(dataSource.value?.filterIsInstance<EpisodeItem>())
    }

    /**
     * Removes the first item equal to adItem, and must run on the main thread; a null argument
     * changes nothing.
     */
    fun removeItem(adItem: VodItem?) {
        if (adItem == null) {
            return
        }
        val list: MutableList<VodItem> = (dataSource.value ?: emptyList()).toMutableList()
        list.remove(adItem)
        dataSource.value = list
    }

    /**
     * Removes every list item equal to any item in adItems. A null or empty collection leaves the
     * list untouched.
     */
    fun removeItems(adItems: Collection<VodItem>?) {
        if (adItems == null || adItems.isEmpty()) {
            return
        }
        val list: MutableList<VodItem> = (dataSource.value ?: emptyList()).toMutableList()
        list.removeAll(adItems)
        dataSource.value = list
    }

    /**
     * Asks the recommendation endpoint for the episodes after lastPlayId in the start to end id
     * range. A failed result throws through getOrThrow, and the caller's catch handles it.
     */
    private suspend fun requestNextPlay(
        lastPlayId: Int,
        startId: Int,
        endId: Int
    ): Page<out VodItem> {

        val url = "$host/bookstore/recommend/short_play/episode_list/for_dj"
        val response = httpGeneric<String>(url) {
            querys(mapOf("play_id" to lastPlayId, "start_id" to startId, "end_id" to endId))
        }
        return GenericResult(
            response,
            ShortPlayDetailResponsePage::class.java
        ).getOrThrow().copy()
    }

    /**
     * Fetches episodes startId to endId, inclusive, of playId and parses them as a
     * ShortPlayDetailResponsePage. Failures are thrown to the calling coroutine.
     */
    private suspend fun requestPage(
        playId: Int,
        startId: Int,
        endId: Int
    ): Page<out VodItem> {
        val url = "$host/bookstore/short_play/v1/episode_list/for_dj"
        val response = httpGeneric<String>(url) {
            querys(mapOf("play_id" to playId, "start_id" to startId, "end_id" to endId))
        }
        return GenericResult(
            response,
            ShortPlayDetailResponsePage::class.java
        ).getOrThrow().copy()
    }
}
