/*
 * Builds a vertical short-video screen by wrapping a ShortVideoPageView in a SmartRefreshLayout
 * and mounting it, a bottom block and an inflated loading/error overlay through a BlockManager.
 * Pull-to-refresh goes straight to a bound refresh listener. Footer pulls and paging position (via
 * LoadMoreHelper) both reach the load-more listener through one busy-flag guard. Callers start a
 * request with startLoading or resetState and report the outcome with finishLoad or
 * updateLoadState. That outcome decides whether the overlay shows loading, the network-error page
 * or nothing, and only while the adapter holds no items.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import paging.LoadMoreScene
import paging.PagingListeners
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.api.VodDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.BottomPlaceBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RefreshBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.StateBlock
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.header.MaterialHeader
import com.torbedor.utils.ToastUtil
import com.torbedor.iReader.tools.Util
import loadmore.LoadMoreHelper

/**
 * 短视频场景页面。
 */
class ShortVideoSceneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PagingListeners, LoadMoreScene {

    /** 短视频 Block 容器。 */
    var blockManager: BlockManager? = null
        set(value) {
            field = value
        }

    /** 下拉刷新和竖向内容区容器。 */
    private val refreshLayout: SmartRefreshLayout

    /** 加载、错误和返回态页面。 */
    private val stateView: View

    /** 加载中视图。 */
    private var loadingView: View? = null

    /** 失败态视图。 */
    private var errorView: View? = null

    /** 网络错误文案。 */
    private var networkFailedDesc: TextView? = null

    /** 网络错误重试按钮。 */
    private var networkFailedIcon: TextView? = null

    /** 竖向短视频分页视图。 */
    val pageView: ShortVideoPageView

    /** 刷新请求回调。 */
    private var refreshListener: PagingListeners.RefreshListener? = null

    /** 根据翻页位置触发加载更多的辅助器。 */
    private val loadMoreHelper: LoadMoreHelper

    /** 加载更多请求回调。 */
    private var loadMoreListener: LoadMoreScene.LoadMoreListener? = null

    /**
     * The order matters: pageView must exist before its adapter is handed to the manager and
     * before refreshLayout wraps it, and the blocks are added before createViewInGroup builds the
     * view tree.
     */
    init {
        blockManager = BlockManager(context)
        blockManager?.putData(this)
        pageView = ShortVideoPageView(context)
        blockManager?.putData(pageView.getAdapter())
        blockManager?.putData(pageView)
        refreshLayout = SmartRefreshLayout(context)
        refreshLayout.addView(pageView, SmartRefreshLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT
        ))
        // Inflated without attaching; it reaches the screen only through StateBlock.
        stateView = LayoutInflater.from(context).inflate(R.layout.short_video_state, this, false)
        blockManager?.apply {
            addBlock(RefreshBlock(refreshLayout))
            addBlock(BottomPlaceBlock())
            addBlock(StateBlock(stateView))
        }
        // The manager lays its blocks out inside a fresh FrameLayout, which is added to fill this
        // view.
        addView(
            blockManager?.createViewInGroup(FrameLayout(context)),
            android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        // Finishes the host only when the context is an Activity; otherwise the click does
        // nothing.
        val backBtn = stateView?.findViewById<View>(R.id.error_back)
        backBtn?.setOnClickListener {
            val act = context as? Activity
            act?.finish()
        }
        loadingView = stateView?.findViewById(R.id.loadingView)
        errorView = stateView?.findViewById(R.id.errorView)
        networkFailedDesc = stateView?.findViewById(R.id.network_failed_desc)
        networkFailedIcon = stateView?.findViewById(R.id.network_failed_icon)
        refreshLayout.setRefreshHeader(MaterialHeader(context))
        refreshLayout.setRefreshFooter(LoadMoreFooter(context))
        refreshLayout.setOnRefreshListener { layout: RefreshLayout ->
            requestRefresh()
        }
        // Footer pulls and helper-triggered loads both pass through requestLoadMore, so they share
        // one busy check.
        refreshLayout.setOnLoadMoreListener { layout: RefreshLayout ->
            requestLoadMore(force = false)
        }
        // The helper is bound to the page view's ViewPager, so paging near the end can fire
        // onLoadMore below.
        loadMoreHelper = LoadMoreHelper(pageView.viewPager())
        loadMoreHelper.setLoadMoreListener(object : LoadMoreScene.LoadMoreListener {
            override fun onLoadMore() {
                requestLoadMore(force = true)
            }
        })
    }

    /**
     * The bounds require one object implementing both listener interfaces, registered for refresh
     * and load-more alike.
     */
    fun <T> bindViewModel(viewModel: T) where T : PagingListeners.RefreshListener, T : LoadMoreScene.LoadMoreListener {
        setRefreshListener(viewModel)
        setLoadMoreListener(viewModel)
    }

    fun bindDataSource(dataSource: VodDataSource<*>) {
        blockManager?.putData(dataSource)
    }

    fun resetState() {
        startLoading()
    }

    /**
     * Traced: (true, false) gives finishLoad(true, true, false), which stops refresh and hides the
     * overlay; (false, true) gives finishLoad(false, true, true), which also shows the error page
     * when the list is empty; (false, false) gives finishLoad(false, false, false), which only
     * fails the footer. isFirstPage is not read.
     */
    fun updateLoadState(success: Boolean, hasMore: Boolean, isFirstPage: Boolean) {
        finishLoad(success, success || hasMore, hasMore)
    }

    /** 当前不处理传入的 Block。 */
    fun attachBlock(block: Block) {
    }

    /**
     * Marking the helper busy before calling the listener drops repeat calls until finishLoad
     * clears it, including a call made from inside onLoadMore.
     */
    private fun requestLoadMore(force: Boolean) {
        if (loadMoreHelper.isLoading()) return
        loadMoreHelper.startLoading()
        loadMoreListener?.onLoadMore()
    }

    private fun requestRefresh() {
        refreshListener?.onRefresh()
    }

    override fun setRefreshEnabled(canRefresh: Boolean) {
        refreshLayout.setEnableRefresh(canRefresh)
    }

    /**
     * A true first argument routes to finishPageLoadMore, and false routes to finishPageLoad;
     * either way the helper gets the same three values afterwards.
     */
    override fun finishLoad(isRefresh: Boolean, hasData: Boolean, hasMore: Boolean) {
        if (isRefresh) {
            finishPageLoadMore(hasData, hasMore)
        } else {
            finishPageLoad(hasData, hasMore)
        }
        loadMoreHelper.finishLoad(isRefresh, hasData, hasMore)
    }

    override fun isLoading(): Boolean = loadMoreHelper.isLoading()

    override fun setLoadMoreEnabled(canLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(canLoadMore)
        loadMoreHelper.setLoadMoreEnabled(canLoadMore)
    }

    /**
     * Shows the loading overlay only when the list is empty. It also marks the helper busy, so
     * load-more requests are ignored until finishLoad.
     */
    override fun startLoading() {
        updateStateVisibility(true)
        loadMoreHelper.startLoading()
    }

    override fun finishRefresh() {
        refreshLayout.finishRefresh()
    }

    override fun setRefreshListener(listener: PagingListeners.RefreshListener) {
        refreshListener = listener
    }

    override fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    override fun canLoadMore(): Boolean = loadMoreHelper.canLoadMore()

    override fun isRefreshing(): Boolean = refreshLayout.isRefreshing

    override fun setLoadMoreListener(listener: LoadMoreScene.LoadMoreListener) {
        loadMoreListener = listener
    }

    override fun isRefreshLayoutEnabled(): Boolean = refreshLayout.isEnabled

    /**
     * With data, this stops the refresh header and hides the loading overlay, then shows the
     * network-error page if the adapter is still empty. Without data, it only ends the footer load
     * as failed.
     */
    private fun finishPageLoad(hasData: Boolean, hasMore: Boolean) {
        if (hasData) {
            finishRefresh()
            updateStateVisibility(false)
            showNetworkError(true)
        } else {
            refreshLayout.finishLoadMore(false)
        }
    }

    /**
     * There are three outcomes: data stops refresh and hides the overlay, more pages end the
     * footer load as successful, and otherwise the footer is switched to its no-more-data state.
     */
    private fun finishPageLoadMore(hasData: Boolean, hasMore: Boolean) {
        if (hasData) {
            finishRefresh()
            updateStateVisibility(false)
        } else if (hasMore) {
            refreshLayout.finishLoadMore(true)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Once the adapter has items, the overlay is hidden whatever show is. While it is empty,
     * showing hides the error view so only the loading view appears.
     */
    private fun updateStateVisibility(show: Boolean) {
        if (!hasItems()) {
            if (show) {
                errorView?.visibility = View.GONE
            }
            stateView.visibility = if (show) View.VISIBLE else View.GONE
            loadingView?.visibility = if (show) View.VISIBLE else View.GONE
        } else {
            stateView.visibility = View.GONE
        }
    }

    /**
     * When the list is empty, this fills in the error texts, toggles overlay and error view
     * together and rebinds the retry click each time it runs. With items, the overlay is just
     * hidden.
     */
    private fun showNetworkError(show: Boolean) {
        if (!hasItems()) {
            networkFailedDesc?.text = "网络未连接，请检查网络设置"
            networkFailedIcon?.text = "  点击重试  "
            stateView.visibility = if (show) View.VISIBLE else View.GONE
            errorView?.visibility = if (show) View.VISIBLE else View.GONE
            // Retry checks connectivity first. If the network is up, it swaps the error view for
            // loading and calls the refresh listener directly without animating refreshLayout.
            // Otherwise it only shows a toast.
            networkFailedIcon?.setOnClickListener {
                if (Util.isNetWorkAvailable(context)) {
                    errorView?.visibility = View.GONE
                    loadingView?.visibility = View.VISIBLE
                    requestRefresh()
                } else {
                    ToastUtil.centerShow("网络异常，请检查网络")
                }
            }
        } else {
            stateView.visibility = View.GONE
        }
    }

    /**
     * Every overlay decision above depends on this check of the page adapter's current items.
     */
    private fun hasItems(): Boolean = pageView.getAdapter().items.isNotEmpty()
}
