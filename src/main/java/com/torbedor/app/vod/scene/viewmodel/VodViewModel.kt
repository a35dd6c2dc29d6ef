/*
 * Serves a paged list of items to the UI through the dataSource LiveData, with paging state kept
 * in book. A refresh loads the first page and replaces the list. A load-more asks book for the
 * next page index and appends that page. Both run in viewModelScope and report their start, end or
 * error to book, whose event flows the UI collects. Subclasses supply requestPage and may change
 * the page size and first index.
 */
package com.torbedor.app.vod.scene.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import paging.LoadMoreScene
import paging.PagingListeners
import com.torbedor.app.vod.scene.api.VodDataSource
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.page.Page
import com.torbedor.app.vod.scene.data.page.StateBook
import com.torbedor.utils.LOG
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import loadstate.LoadState

/**
 * 分页加载数据的ViewModel, 分页状态由StateBook管理
 */
abstract class VodViewModel<Item : VodItem> : ViewModel(), VodDataSource<Item>,
    PagingListeners.RefreshListener, LoadMoreScene.LoadMoreListener {

    /**
     * 每页多少条数据
     */
    open fun getPageSize() = 10

    /**
     * 第一页的页码
     */
    open fun getFirstPageIndex() = 1

    /**
     * 读取一页数据
     */
    abstract suspend fun requestPage(pageIndex: Int): Page<Item>?

    // -----------------------------实现RefreshListener-----------------------------//
    override fun onRefresh() {
        viewModelScope.launch {
            // book learns the refresh has started before the request, and any exception from
            // requestPage or refreshEnd goes to refreshError instead of updating the list.
            book.refreshStart()
            LOG.E("sssss","onRefresh")

            try {
                val directory = requestPage(getFirstPageIndex())
                val items = book.refreshEnd(directory)
                // The refreshed page replaces the whole list rather than being appended.
                this@VodViewModel.dataSource.value = items.toMutableList()
                LOG.E("sssss","onRefresh2")
            } catch (e: Exception) {
                LOG.E("sssss","onRefresh",e)
                e.printStackTrace()
                book.refreshError(e)
            }
        }
    }

    // -----------------------------实现LoadMoreListener-----------------------------//
    override fun onLoadMore() {
        viewModelScope.launch {
            book.loadMoreStart()

            try {
                val startList = dataSource.value ?: emptyList()
                val directory = requestPage(book.nextPageIndex())
                val more = book.loadMoreEnd(directory)

                // The new page goes after the existing items, so 10 shown plus a page of 10
                // publishes 20.
                this@VodViewModel.dataSource.value = (startList + more).toMutableList()
            } catch (e: Exception) {
                book.loadMoreError(e)
            }
        }
    }

    /**
     * 整本书
     */
    val book by lazy {
        // Being lazy, book reads the possibly overridden getPageSize on first use, not during
        // base-class construction.
        StateBook<Item>(getPageSize())
    }

    /**
     * 书籍当前展示的数据
     */
    override val dataSource = MutableLiveData<List<Item>>(mutableListOf())

    /**
     * 删除一条数据
     */
    fun removeItem(adItem: Item?) {
        if (adItem == null) {
            return
        }
        // A changed copy is published as a new value so observers are notified; only the first
        // equal element is removed.
        val allItems = dataSource.value ?: emptyList()
        val mutableList = allItems.toMutableList()
        mutableList.remove(adItem)
        this.dataSource.value = mutableList
    }

    suspend fun collectLoadMoreEvent(action: suspend (value: LoadState) -> Unit) {
        // collectLatest cancels a still-running action when a newer state arrives.
        book.loadMoreEventFlow.collectLatest(action)
    }

    suspend fun collectRefreshEvent(action: suspend (value: LoadState) -> Unit) {
        book.refreshEventFlow.collectLatest(action)
    }

    /**
     * 在position的下一个位置插入一条数据
     */
    fun insert(item: Item, position: Int): Boolean {
        // 异常
        if (position < 0) {
            return false
        }
        val allItems = dataSource.value
        // An empty list rejects every insert, even at position 0.
        if (allItems.isNullOrEmpty()) {
            return false
        }
        // 在这个位置的下一个
        val mutableList = dataSource.value!!.toMutableList()
        // With 5 items, position 2 inserts at index 3, while position 4 or higher appends at the
        // end.
        if (position < mutableList.size - 1) {
            mutableList.add(position + 1, item)
        } else {
            mutableList.add(item)
        }
        this.dataSource.value = mutableList
        return true
    }
}
