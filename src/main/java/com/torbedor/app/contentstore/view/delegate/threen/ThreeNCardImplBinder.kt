/*
 * Builds and binds a card whose views come from blocks: the outer card view is produced by a
 * BlockManager holding the block from itemBlock, and each inner item view by a separate
 * BlockManager holding the block from innerBlock. The inner RecyclerView is found inside the card
 * by the id billboard_rv. Binding pushes data into a block in a fixed order: first the model, then
 * for inner items the position, and last a true "VIEW_HOLDER_BIND_EVENT". The blocks redraw on
 * that event, so it must always come after the data.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.torbedor.app.contentstore.R
import com.torbedor.app.contentstore.view.decoration.BillBoardItemDecoration
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.view.block.BlockUtils
import com.torbedor.utils.extension.getDp

import model.BlockPosition
import model.ShortPlay
import model.ShortPlaySeries

/**
 * ThreeNCard 业务数据绑定
 */
open class ThreeNCardImplBinder(
    private val eventBlock: (blockManager: BlockManager) -> Unit = {},
    private val itemBlock: () -> ThreeNCardItemBlock,
    private val innerBlock: () -> ThreeNCardInnerItemBlock

) : ThreadNBaseDelegate<ShortPlaySeries, ShortPlay>() {

    override fun applyRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(
            BillBoardItemDecoration(
                3,
                24.getDp(),
                13.getDp()
            )
        )
    }

    override fun getInnerItemView(parent: ViewGroup, viewType: Int): View {
        // Every inner item view gets its own BlockManager and block instance. eventBlock runs on
        // the manager before the inner block is added.
        val blockManager = BlockManager(parent.context).apply {
            eventBlock(this)
            addBlock(innerBlock())
        }

        // The !! throws if the manager returns no view for this type.
        return blockManager.createViewByType(-3)!!
    }

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup): View {
        return BlockManager(parent.context).run {
            addBlock(itemBlock())
            // The card block's view is created inside a FrameLayout that is full width (-1,
            // MATCH_PARENT) and wraps its content in height (-2, WRAP_CONTENT).
            createViewInGroup(FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(-1, -2)
            })
        }!!
    }

    /**
     * 根据 id 拿到对应的 RecyclerView 。
     * 这一步强依赖 [getItemView] 的实现。
     */
    override fun getRecyclerView(holder: ViewHolder): RecyclerView {
        return holder.itemView.findViewById<RecyclerView>(R.id.billboard_rv)!!
    }

    override fun onBindInnerViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: ShortPlay?) {
        // 绑定 data 到子 block 上去
        if (data != null) {
            // Even when data is null, the position and bind event are still sent below.
            BlockUtils.getBlock(holder.itemView)?.putData(data)
        }
        // view holder 绑定上 position 到子 block 上去
        BlockUtils.getBlock(holder.itemView)?.putData(
            "VIEW_HOLDER_POSITION",
            BlockPosition(holder.layoutPosition)
        )
        // 通知子 block 数据已绑定完成
        BlockUtils.getBlock(holder.itemView)?.putData("VIEW_HOLDER_BIND_EVENT", true)
    }

    override fun setInnerAdapter(adapter: ThreeNInnerAdapter<ShortPlay>?, item: ShortPlaySeries) {
        super.setInnerAdapter(adapter, item)
        // The series' shortPlays list becomes the inner adapter's items after the base class has
        // set up the adapter.
        adapter?.setItems(item.shortPlays)
    }
    override fun onBindViewHolder(holder: ViewHolder, item: ShortPlaySeries) {
        super.onBindViewHolder(holder, item)
        // 当外部绑定 CardItem 时候拿到的 ViewHolder 进行数据通知，走自己的 Block 分发逻辑
        BlockUtils.getBlock(holder.itemView)?.putData(item)
        // The event goes after putData(item) so that ThreeNCardItemBlock.initView reads the series
        // just stored.
        BlockUtils.getBlock(holder.itemView)?.putData("VIEW_HOLDER_BIND_EVENT", true)
    }
}
