/*
 * Builds each list row for a ShortPlaySeries as a block tree and passes RecyclerView lifecycle
 * events to that tree as keyed data. getItemView gives each row its own BlockManager. The caller's
 * event blocks go in first, then a fresh item block, and the tree is inflated into a full-width
 * FrameLayout. On attach and on bind, the root block is found again from the item view, and a
 * flag, plus the item on bind, is pushed to it.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.view.block.BlockUtils
import model.ShortPlaySeries

open class SingleImplBinder(
    private val eventBlock: (BlockManager) -> Unit = {},
    private val itemBlock: () -> SingleItemBlock
) :
    SingleViewHolderBinder<ShortPlaySeries>() {

    override fun getItemView(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): View {
        // A new manager and item block are made for every created view, so rows never share block
        // state.
        val mBlockManager = BlockManager(parent.context)
        //添加事件block
        eventBlock(mBlockManager)
        //添加元素block
        mBlockManager.addBlock(itemBlock())
        val layout = FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }
        // Throws if the manager returns no view, rather than handing RecyclerView a null row.
        return mBlockManager.createViewInGroup(layout)!!
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        BlockUtils.getBlock(holder.itemView)?.putData("VIEW_HOLDER_ATTACH_EVENT", true)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ShortPlaySeries) { //绑定数据
        // The item is stored before the bind flag is sent, so subscribers to the flag can already
        // read the series.
        BlockUtils.getBlock(holder.itemView)?.putData(item)
        BlockUtils.getBlock(holder.itemView)?.putData("VIEW_HOLDER_BIND_EVENT", true)
    }
}
