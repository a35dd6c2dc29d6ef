/*
 * Binds one ContentStoreView to the paged data of a single channel in ContentDataSource. The page
 * and load-state LiveData are fetched once by channel id. They are observed only between the
 * resume and pause events. The first resume with an empty view triggers a load of the first page.
 * Refresh and load-more ask the data source for a page, and the loadingMore flag tells the data
 * observer whether a new list should advance currentPage or reset it. Items that become visible in
 * the list are posted under "ON_EXPOSURE_ITEM", the key EventBlock subscribes to.
 */
package com.torbedor.app.contentstore.view.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.torbedor.app.contentstore.utils.ReportAssist
import com.torbedor.app.contentstore.view.contentview.ContentStoreView
import com.torbedor.app.view.block.Block
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import datasource.ContentDataSource
import model.ChannelItemModel
import model.ShortPlay
import model.ShortPlaySeries

class ContentStoreBlock(
    private val owner: LifecycleOwner,
    private val contentStoreView: ContentStoreView,
    private val contentDataSource: ContentDataSource,
    private val channelItemModel: ChannelItemModel
) : Block() {

    private val pageData: LiveData<List<ShortPlaySeries>>

    private val stateLiveData: LiveData<Boolean>?

    private val initialPage: Int = contentDataSource.firstPage()

    /**
     * The page last delivered. Load-more requests currentPage + 1 but only increments this field
     * once the new list arrives.
     */
    private var currentPage: Int = initialPage

    /**
     * Set by load-more and cleared by refresh and by the initial load; dataObserver reads it to
     * decide how currentPage moves.
     */
    private var loadingMore = false

    /**
     * Compared by reference in dataObserver, so only a different list instance counts as new data.
     */
    private var lastPageData: List<ShortPlaySeries>? = null

    private var reportAssist: ReportAssist? = null

    init {
        pageData = contentDataSource.pageData(channelItemModel.channelId)
        stateLiveData = contentDataSource.loadState(channelItemModel.channelId)
    }

    private val dataObserver = Observer<List<ShortPlaySeries>> { t ->
        // The same list again (re-delivered on resume, or re-posted to end loading) only reaches
        // the view; it does not move currentPage.
        if (t === lastPageData) {
            contentStoreView.setData(t)
            return@Observer
        }
        lastPageData = t
        // Example: initialPage is 1 and load-more requests page 2; a new list arriving while
        // loadingMore is true sets currentPage to 2.
        if (loadingMore) {
            currentPage = currentPage.inc()
            contentStoreView.setData(t)
        } else {
            // A new list arriving outside load-more (a refresh or the first load) puts the counter
            // back at initialPage.
            currentPage = initialPage
            contentStoreView.setData(t)
        }
    }

    private val stateObserver = Observer<Boolean> { t -> contentStoreView.updateLoadState(t) }

    /**
     * Resetting the page and the flag before the request makes the response go through the reset
     * branch of dataObserver.
     */
    private val refreshListener: OnRefreshListener =
        OnRefreshListener { currentPage = initialPage;loadingMore = false;contentDataSource.loadPage(channelItemModel.channelId, currentPage) }

    /**
     * Requests the next page without touching currentPage; the increment waits for the data.
     */
    private val loadMoreListener: OnLoadMoreListener =
        OnLoadMoreListener { loadingMore = true;contentDataSource.loadPage(channelItemModel.channelId, currentPage.inc()) }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        contentStoreView.setOnRefreshListener(refreshListener)
        contentStoreView.setOnLoadMoreListener(loadMoreListener)
        return contentStoreView
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Observers are attached on every resume. LiveData ignores re-adding the same observer for
        // the same owner, and they were removed on pause anyway.
        getObservable("ON_VIEW_RESUME_EVENT", Boolean::class.java).subscribe({
            reportAssist?.onResume()
            pageData.observe(owner, dataObserver)
            stateLiveData?.observe(owner, stateObserver)
            // Loads only when the view holds no data, so returning to a page that already has
            // content does not refetch it.
            if (contentStoreView.dataList.isEmpty()) {
                loadingMore = false
                contentDataSource.loadPage(channelItemModel.channelId, initialPage)
            }
        })
        getObservable("ON_VIEW_PAUSE_EVENT", Boolean::class.java).subscribe({
            reportAssist?.onPause()
            pageData.removeObserver(dataObserver)
            stateLiveData?.removeObserver(stateObserver)
        })
        //配置列表曝光上报
        reportAssist = ReportAssist(
            contentStoreView.recyclerView,
            object : ReportAssist.ExposureListener {
                override fun onExposure(
                    view: View,
                    position: Int,
                    childPosition: Int,
                    isViewInWindow: Boolean
                ) {
                    if (isViewInWindow) {
                        // A childPosition of -1 maps to the first play. For example, position 2
                        // with childPosition -1 reads dataList[2].shortPlays[0].
                        val finalPosition = if (childPosition == -1) {
                            0
                        } else {
                            childPosition
                        }
                        // A position past the list, or an entry that is not a ShortPlaySeries,
                        // gives null, and that null is still posted.
                        val shortPlay: ShortPlay? =
                            (contentStoreView.dataList.getOrNull(position) as? ShortPlaySeries)?.shortPlays?.getOrNull(finalPosition)
                        putData("ON_EXPOSURE_ITEM", shortPlay)
                    }
                }
            }
        )
    }
}
