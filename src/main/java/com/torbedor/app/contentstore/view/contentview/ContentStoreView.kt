/*
 * Puts a vertical RecyclerView with a multi-type adapter inside a pull-to-refresh layout with a
 * Material header and a load-more footer, and fills this frame with it. The two setter callbacks
 * run at the end of init, after the default layout manager, adapter, header and footer are set, so
 * they can override them. Callers attach refresh and load-more listeners and push each result
 * through setData. setData replaces all items and ends any running refresh or load-more, and
 * updateLoadState switches the footer's no-more-data state.
 */
package com.torbedor.app.contentstore.view.contentview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.LoadMoreFooter
import model.ShortPlaySeries

class ContentStoreView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    customerRecyclerSetter: (RecyclerView) -> Unit,
    customerRefreshSetter: (SmartRefreshLayout) -> Unit
) : FrameLayout(context, attrs, defStyleAttr) {

    val refreshLayout = SmartRefreshLayout(context)

    val recyclerView = RecyclerView(context)

    val adapter = MultiTypeAdapter()

    /**
     * Read-only view of the adapter's current items, that is, whatever list setData last passed.
     */
    val dataList: List<Any> get() = adapter.items

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshLayout.setRefreshHeader(MaterialHeader(context))
        refreshLayout.setRefreshFooter(LoadMoreFooter(context))
        refreshLayout.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        customerRecyclerSetter(recyclerView)
        customerRefreshSetter(refreshLayout)
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshLayout.setOnRefreshListener(listener)
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        refreshLayout.setOnLoadMoreListener(listener)
    }

    fun setData(list: List<ShortPlaySeries>) {
        // The whole list is replaced, not appended, so after a load-more the caller has to pass
        // earlier items together with the new page to keep them.
        adapter.items = list
        adapter.notifyDataSetChanged()
        // Both finish calls run on every update, since nothing here records which gesture started
        // the load.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    fun updateLoadState(hasMore: Boolean) {
        // Inverted because the layout's flag means no more data: hasMore false turns further
        // load-more off.
        refreshLayout.setNoMoreData(!hasMore)
    }
}
