/*
 * Provides the shared base for notification-message list screens: it builds a pull-to-refresh list
 * with an empty view, a loading animation and a load-more footer, and routes user actions to a
 * NotifyMessagePresenter. The presenter reports back through onRefreshSuccess, onRefreshFailed,
 * onLoadMoreSuccess and onLoadMoreFailed, which switch the footer state, the loader's flags and
 * which view is visible. Loading more starts from three places: scrolling through
 * ScrollLoadHelper, tapping a footer in state 3, and the footer laying itself out while in state
 * 0. When the list is not empty, its data and scroll position are saved to the Bundle in
 * onSaveInstanceState and replayed in onViewStateRestored. A refresh requested before the view is
 * attached is held until onViewCreated.
 */
package com.torbedor.iReader.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vellelor.iReaderFree.R
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.exception.JSONCodeException
import com.torbedor.iReader.message.data.BaseHolderData
import com.torbedor.iReader.message.data.NotifyMsgData
import com.torbedor.iReader.message.data.NotifyMsgItemData
import com.torbedor.iReader.theme.loader.ThemeManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.extension.view.BallProgressBar
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.message.FooterView

import dialog.ErrorDialogHelper

import com.torbedor.utils.ToastUtil

import presenter.NotifyMessagePresenter

import loadmore.ScrollLoadBinder
import loadmore.ScrollLoadHelper

import msgadapter.HeaderFooterAdapter
import msgadapter.MsgRecyclerAdapter

import msgdata.MsgPageResult

/**
 * 消息列表 Fragment 的共用基类。
 */
abstract class NotifyMessageBaseFragment : BaseFragment<NotifyMessagePresenter>, View.OnClickListener {
    // 加载更多的footer
    private var footerView: FooterView? = null
    /**
     * Back link inside the empty state; onClick closes the parent fragment when it is tapped.
     */
    private var tvNoMsgBack: TextView? = null
    /**
     * Holds at most one deferred refresh, set by requestRefreshWhenReady and run once, then
     * cleared, in onViewCreated.
     */
    private var pendingRefresh: Runnable? = null

    abstract fun getLayoutId(): Int

    abstract fun getPageTitle(): String?

    abstract fun isLoadOnStart(): Boolean

    // 是否正在加载
    private var loading = false
    /**
     * Wraps the MsgRecyclerAdapter so the footer can be appended; the item list is always reached
     * through getInnerAdapter.
     */
    private var adapter: HeaderFooterAdapter? = null
    // fragment 根View
    private var rootView: View? = null
    /**
     * Its loading and no-more-data flags are set by loadMore and by the result callbacks.
     */
    private var loadMoreHelper: ScrollLoadHelper? = null

    // 消息展示的列表
    private var recyclerView: RecyclerView? = null

    // recyclerView上层嵌套的刷新view 用于下拉刷新数据
    private var swipeRefreshLayout: MultiSwipeRefreshLayout? = null

    // 无数据时的空view
    private var emptyView: LinearLayout? = null

    // 加载动画
    private var loadingView: BallProgressBar? = null

    interface ScrollCallback {
        fun onScrolled(lastItemPosition: Int, newPointInOldListSince: Int, newPointsInList: Int)
    }

    interface FooterStateListener {
        fun onStateChanged(state: Int)
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onViewStateRestored; TAG is only used for
     * logging.
     */
    companion object {
        private const val TAG = "MessageBaseFragment"
        private const val KEY_DATA = "data"
        private const val KEY_LAST_ITEM_POSITION = "LastItemPosition"
        private const val KEY_LAST_ITEM_OFFSET = "LastItemOffset"
    }

    /**
     * The presenter is bound at construction, so mPresenter is already set when onCreateView calls
     * createAdapter and setupListeners.
     */
    constructor() : super() {
        setPresenter(NotifyMessagePresenter(this))
    }

    /**
     * When this returns a RelativeLayout, the common list layout is placed inside it under the
     * toolbar. For any other non-null view, that view itself must contain the list, refresh, empty
     * and loading ids looked up in onCreateView. When it returns null, the common layout is used
     * alone.
     */
    abstract fun createContentView(): ViewGroup?

    private fun createAdapter(): MsgRecyclerAdapter<*> {
        return MsgRecyclerAdapter<NotifyMessagePresenter?>(activity, mPresenter)
    }

    /**
     * 注册相关监听
     */
    private fun setupListeners() {
        // 点击加载更多
        footerView!!.setOnFooterClickListener { state -> if (state == 3) loadMore() }
        // A footer still in state 0 starts a load whenever it is laid out. loadMore moves it to
        // state 1 at once, so further layouts do not repeat the request until a result puts it
        // back to 0.
        footerView!!.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> if (footerView!!.getFooterState() == 0) loadMore() }
        // The scroll helper calls loadMore. ScrollLoadBinder ties it to the list so scrolling can
        // trigger loading too.
        loadMoreHelper = ScrollLoadHelper { loadMore() }
        ScrollLoadBinder.bind(recyclerView, loadMoreHelper)

        // 下拉刷新
        swipeRefreshLayout?.setOnRefreshListener {
            // Pull-to-refresh calls requestMessages on the presenter directly with fixed
            // arguments, rather than going through refresh().
            mPresenter!!.requestMessages("20", "0", true)
        }
    }

    /**
     * 重新加载数据
     */
    fun reloadPresenter() {
        mPresenter!!.reload()
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }


    /**
     * Counts only the presenter's message list, so the footer row is not included; it is 0 when
     * that list is null.
     */
    val itemCount: Int
        get() {
            var size = 0
            val list: List<NotifyMsgItemData>? = (mPresenter as NotifyMessagePresenter?)!!.getMsgList()
            if (list != null) {
                size = (list).size
            }
            return size
        }
    val isLoading: Boolean
        get() = this.loading

    /**
     * Returns early when the loader is already hidden. Otherwise it hides the loader and stops its
     * animation.
     */
    fun hideLoading() {
        if (loadingView != null && loadingView!!.getVisibility() == View.GONE) {
            return
        }
        if (loadingView != null) {
            loadingView!!.setVisibility(View.GONE)
            loadingView!!.stopBallAnimation()
        }
    }

    /**
     * 加载更多数据
     */
    fun loadMore() {
        // Marks the scroll helper as loading and sets the footer to state 1 before asking the
        // presenter for the next page.
        if (loadMoreHelper != null) {
            loadMoreHelper!!.setLoading(true)
        }
        footerView!!.setFooterState(1)
        mPresenter!!.loadMore()
    }

    /**
     * If the presenter has no view yet, the refresh is stored and replayed in onViewCreated. A
     * second call before that replaces the first stored runnable, so only one refresh runs.
     */
    fun requestRefreshWhenReady() {
        if (mPresenter!!.isViewAttached()) {
            mPresenter!!.refresh()
        } else {
            pendingRefresh = Runnable { mPresenter!!.refresh() }
        }
    }


    /**
     * 加载更多成功后拉取到了 list 调用此回调更新 UI
     */
    fun onLoadMoreSuccess(list: MutableList<NotifyMsgItemData?>?, pageResult: MsgPageResult?) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setRefreshing(false)
        }

        if (loadMoreHelper != null) {
            loadMoreHelper!!.setLoading(false)
        }
        // A missing page result, or a next page index of -1, means the last page: the footer shows
        // state 2 with the end text and the helper stops loading. Any other index returns the
        // footer to state 0, which the layout listener can turn into the next load.
        if (pageResult == null || pageResult.getNextPageIndex() == -1) {
            if (footerView != null) {
                footerView!!.setFooterState(2, "没有更多了~")
            }
            if (loadMoreHelper != null) {
                loadMoreHelper!!.setNoMoreData(true)
            }
        } else {
            if (loadMoreHelper != null) {
                loadMoreHelper!!.setNoMoreData(false)
            }
            footerView!!.setFooterState(0)
        }
        (adapter?.getInnerAdapter() as MsgRecyclerAdapter<*>).setDataList(list as List<*>)
        adapter?.notifyDataSetChanged()
    }


    /**
     * 加载更多失败后的UI回调
     */
    fun onLoadMoreFailed() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setRefreshing(false)
        }
        LOG.D(TAG, this.javaClass.simpleName + "onLoadMoreFailed")
        // Footer state 3 is the one the click listener in setupListeners treats as "tap to retry".
        // The helper is also cleared so scrolling can try again.
        val localizedMessage = APP.getString(R.string.message_load_fail)
        ToastUtil.show(localizedMessage)
        LOG.E(TAG, "加载失败")
        if (loadMoreHelper != null) {
            loadMoreHelper!!.setLoading(false)
            loadMoreHelper!!.setNoMoreData(false)
        }
        if (footerView != null) {
            footerView!!.setFooterState(3)
        }
    }


    /**
     *  获取刷新数据成功后，从服务器得到了数据之后调用此方法更新UI
     */
    fun onRefreshSuccess(list: MutableList<NotifyMsgItemData?>?, pageResult: MsgPageResult?) {
        // Same end-of-pages check as onLoadMoreSuccess, but here the footer's end state gets no
        // text.
        if (pageResult == null || pageResult.getNextPageIndex() == -1) {
            if (footerView != null) {
                footerView!!.setFooterState(2)
            }
            if (loadMoreHelper != null) {
                loadMoreHelper!!.setNoMoreData(true)
            }
        } else {
            if (footerView != null) {
                footerView!!.setFooterState(0)
            }
        }
        // With no items, only the empty view is shown and the spinner stopped. The adapter keeps
        // its old data, and the list's visibility is left unchanged.
        if (list == null || (list).isEmpty()) {
            if (emptyView != null) {
                emptyView!!.setVisibility(View.VISIBLE)
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout!!.setRefreshing(false)
            }
            return
        }
        if (emptyView != null) {
            emptyView!!.setVisibility(View.GONE)
        }
        if (recyclerView != null) {
            recyclerView!!.setVisibility(View.VISIBLE)
        }
        (adapter?.getInnerAdapter() as MsgRecyclerAdapter<*>).setDataList(list as List<*>)
        adapter?.notifyDataSetChanged()
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setRefreshing(false)
        }
    }


    /**
     * 刷新数据失败后的UI回调
     */
    fun onRefreshFailed(e: Exception?) {
        LOG.D(TAG, this.javaClass.simpleName + "onRefreshFailed")
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setRefreshing(false)
        }
        // A JSONCodeException carrying code 50000 opens an error dialog whose action calls
        // refresh() again. Every other failure only shows a toast. The footer is left as it was in
        // both cases.
        if (e is JSONCodeException && (e).mCode == 50000) {
            ErrorDialogHelper.showErrorDialog(
                activity
            ) { this@NotifyMessageBaseFragment.mPresenter!!.refresh() }
            return
        } else {
            val localizedMessage = APP.getString(R.string.message_refresh_fail)
            ToastUtil.show(localizedMessage)
        }
    }

    /**
     * 展示加载动画并加载数据
     */
    fun refreshData() {
        // showLoading only takes effect while both the list and the empty view are hidden, as they
        // are before the first result.
        showLoading()
        mPresenter!!.loadData()
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    /**
     * 设置下拉刷新状态，刷新控件存在时返回 true
     */
    fun setRefreshing(refreshing: Boolean): Boolean {
        // Callers can use the return value to tell whether a refresh layout exists in this view.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setRefreshing(refreshing)
            return true
        }
        return false
    }

    /**
     * Hides the loader first, then shows the empty view in place of the list.
     */
    fun showEmptyView() {
        hideLoading()
        recyclerView?.setVisibility(View.GONE)
        emptyView?.setVisibility(View.VISIBLE)
    }

    /**
     * toast 提示、清空列表并更新UI
     */
    fun showMessageAndClear(tip: String) {
        ToastUtil.show(tip)
        // Swaps to the empty view only when the list is showing and the empty view is not, so
        // repeated calls do not flip the views.
        if (recyclerView!!.visibility == View.VISIBLE && emptyView!!.visibility == View.GONE) {
            recyclerView!!.setVisibility(View.GONE)
            emptyView?.setVisibility(View.VISIBLE)
        }
        // The cast requires the inner adapter to keep its items in an ArrayList. Clearing it
        // empties the adapter's own data before the redraw.
        val list: ArrayList<BaseHolderData?> = (adapter?.getInnerAdapter() as MsgRecyclerAdapter<*>).getDataList() as ArrayList<BaseHolderData?>
        list.clear()
        adapter?.notifyDataSetChanged()
    }


    /**
     * 删除列表中对应位置数据成功的ui操作
     */
    fun removeItem(position: Int, tip: String) {
        ToastUtil.show(tip)
        if (mPresenter == null) return
        if (recyclerView == null || adapter == null) return
        try {
            val list: ArrayList<*> = (adapter?.getInnerAdapter() as MsgRecyclerAdapter<*>).getDataList() as ArrayList<*>
            // Positions at or past the end are ignored, so a stale index removes nothing.
            if (list.size > position) {
                list.removeAt(position) //移除对应的值
                adapter?.notifyItemRemoved(position)
                if (list.isEmpty()) {
                    showEmptyView()
                } else {
                    // Rebinds every row that moved up. For example, with 5 items and position 2,
                    // one is removed and 4 remain, so diffNum = 4 - 2 = 2 and rows 2 and 3 are
                    // refreshed.
                    val diffNum: Int = list.size - position
                    recyclerView?.adapter?.notifyItemRangeChanged(position, diffNum)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 展示加载
     */
    fun showLoading() {
        // The animation appears only before any content or empty state is shown. Later reloads
        // rely on the pull-to-refresh spinner instead.
        if (recyclerView?.visibility == View.GONE && emptyView?.visibility == View.GONE) {
            loadingView?.setVisibility(View.VISIBLE)
            loadingView?.startBallAnimation()
        }
    }

    /**
     * 告知列表数据有更新
     */
    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * 通知列表数据变化
     */
    fun notifyAdapterChangedAt(i: Int) {
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_no_msg_back) {
            // The parent fragment is cast to BaseFragment and closed. This assumes the fragment is
            // always nested in one.
            val parentFragment = getParentFragment() as BaseFragment<*>
            parentFragment.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is built once and cached. Later calls return the same view and skip all of
        // the setup below, including the restore check.
        if (rootView == null) {
            rootView = createContentView()
            val contentView: View = inflater.inflate(R.layout.frag_msg_list_common, container, false)
            if (rootView == null) {
                rootView = contentView
            } else if (rootView is RelativeLayout) {
                val relativeLayout = rootView as ViewGroup
                val contentLayoutParams = contentView.layoutParams
                val contentParenLayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // Both the content and the shadow strip are placed below toolbar_layout_id, so the
                // strip overlays the top edge of the list.
                contentParenLayoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id)
                relativeLayout.addView(contentView, contentParenLayoutParams)

                // 阴影遮罩
                val imageView = View(context)

                imageView.setBackgroundResource(R.drawable.cloud_slid_bar_layer)
                val shadowParentLayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    imageView.context.resources.getDimensionPixelSize(R.dimen.theme_shadow_up_height)
                )
                shadowParentLayoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id)

                (rootView as ViewGroup).addView(imageView, shadowParentLayoutParams)
            }
            // These casts require each id to resolve to a view of the stated type in rootView.
            recyclerView = rootView!!.findViewById<View>(R.id.list_view) as RecyclerView
            swipeRefreshLayout = rootView!!.findViewById<View>(R.id.pull_to_refresh) as MultiSwipeRefreshLayout
            emptyView = rootView!!.findViewById<View>(R.id.empty_view) as LinearLayout
            loadingView = rootView!!.findViewById<View>(R.id.loading_view) as BallProgressBar
            tvNoMsgBack = rootView!!.findViewById(R.id.tv_no_msg_back)
            tvNoMsgBack?.setOnClickListener(this)
            // The loader's animation stays stopped until showLoading starts it.
            loadingView?.stopBallAnimation()
            swipeRefreshLayout?.setColorSchemeResources(R.color.color_common_text_accent)
            swipeRefreshLayout?.setSwipeableChildren(getRecyclerView())
            swipeRefreshLayout?.setSwipeableChildren(emptyView)
            // This themed colour overrides the scheme set just above. onThemeChanged applies it
            // again.
            swipeRefreshLayout?.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font))

            // The footer starts in state 0. Once it is attached and laid out, the listener in
            // setupListeners requests the next page.
            footerView =
                FooterView(getActivity())
            footerView?.setFooterState(0)
            footerView?.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
            // Both views start hidden, which is the condition showLoading checks before showing
            // the loader.
            recyclerView?.setVisibility(View.GONE)
            emptyView?.setVisibility(View.GONE)
            recyclerView?.setLayoutManager(
                LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false
                )
            )
            adapter = HeaderFooterAdapter(
                createAdapter()
            )
            adapter?.addFooterView(footerView)
            recyclerView?.setAdapter(adapter)
            // 注册相关监听
            setupListeners()
            // 存在已保存的数据时通知 presenter
            if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_DATA) != null) {
                (mPresenter as NotifyMessagePresenter?)!!.setRestoreState(true)
            }
        }
        return rootView
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onFragmentResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mPresenter != null) {
            // 消息列表有数据时保存数据
            if (!(mPresenter as NotifyMessagePresenter?)!!.getMsgList().isNullOrEmpty()) {
                val data: NotifyMsgData = NotifyMsgData()
                // The cast requires the presenter to hold its messages in an ArrayList.
                val list: ArrayList<NotifyMsgItemData> = (mPresenter as NotifyMessagePresenter?)!!.getMsgList() as ArrayList<NotifyMsgItemData>
                data.mMsgList = list
                if ((mPresenter as NotifyMessagePresenter?)!!.getPageInfo() != null) {
                    data.mNewMsgPageInfo = (mPresenter as NotifyMessagePresenter?)!!.getPageInfo()
                }
                outState.putSerializable(KEY_DATA, data)
                val layoutManager: LinearLayoutManager = recyclerView?.getLayoutManager() as LinearLayoutManager
                val lastVisibilePosition: Int = layoutManager.findLastVisibleItemPosition()
                outState.putInt(KEY_LAST_ITEM_POSITION, lastVisibilePosition)
                val recyclerView = recyclerView ?: return
                val childCount: Int = recyclerView.getChildCount()
                if (childCount > 0) {
                    val rvBottom: Int = recyclerView.getBottom()
                    val itemOffset = recyclerView.getChildAt(childCount - 1).getBottom()
                    // Stores the gap between the list's bottom and its last child's bottom. For
                    // example, 1800 - 1750 = 50 is saved and later passed to scrollBy.
                    val offset = rvBottom - itemOffset
                    //记录最后一个条目 距离底部的距离
                    outState.putInt(KEY_LAST_ITEM_OFFSET, offset)
                }
            }
        }
    }

    override fun onThemeChanged(continueRefreshAll: Boolean) {
        super.onThemeChanged(continueRefreshAll)
        swipeRefreshLayout?.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the refresh deferred by requestRefreshWhenReady, now that the view exists, and
        // clears it so it runs only once.
        pendingRefresh?.run()
        pendingRefresh = null
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (mPresenter != null) {
            if (savedInstanceState != null) {
                // The saved data key is present only when the list was non-empty at save time;
                // otherwise restoring stops here.
                val obtainDate = savedInstanceState.getSerializable(KEY_DATA) ?: return
                val data = obtainDate as NotifyMsgData
                // Feeds the saved list through the normal refresh path, which sets the footer, the
                // empty view and the adapter data.
                onRefreshSuccess(data.mMsgList, data.mNewMsgPageInfo)
                val LastItemPosition: Int = savedInstanceState.getInt(KEY_LAST_ITEM_POSITION)
                val lastItemOffset: Int = savedInstanceState.getInt(KEY_LAST_ITEM_OFFSET)
                // The jump to the saved position runs at 100 ms and the offset scroll at 200 ms.
                // This order lets the offset be applied after the list has moved to that position.
                getHandler().postDelayed({
                    if (recyclerView != null) {
                        recyclerView?.scrollToPosition(LastItemPosition)
                    }
                }, 100)
                getHandler().postDelayed({
                    if (recyclerView != null) {
                        recyclerView?.scrollBy(0, lastItemOffset)
                    }
                }, 200)
            }
        }
    }
}
