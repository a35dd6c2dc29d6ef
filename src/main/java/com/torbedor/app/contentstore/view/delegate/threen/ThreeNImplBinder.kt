/*
 * Puts a series' short plays into the inner adapter and builds each inner item view from a new
 * BlockManager that holds one item block. On bind, the play and then a bind flag are pushed into
 * that block through BlockUtils. ThreeNInnerItemBlock listens for the flag and redraws.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.contentstore.view.decoration.BillBoardItemDecoration
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.view.block.BlockUtils
import com.torbedor.utils.extension.getDp
import model.ShortPlay
import model.ShortPlaySeries

open class ThreeNImplBinder(
    private val eventBlock: (BlockManager) -> Unit = {},
    private val itemBlock: () -> ThreeNInnerItemBlock,
) : ThreeNBinder<ShortPlaySeries, ShortPlay>() {

    override fun setInnerAdapter(
        adapter: ThreeNInnerAdapter<ShortPlay>?,
        item: ShortPlaySeries
    ) {
        super.setInnerAdapter(adapter, item)

        // A null adapter is skipped after the base call, so no items are set.
        adapter?.setItems(item.shortPlays)
    }


    override fun applyRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(
            BillBoardItemDecoration(
                3,
                16.getDp(),
                8.getDp()
            )
        )
    }


    override fun getInnerItemView(parent: ViewGroup, viewType: Int): View {
        val context = parent.context
        val blockManager = BlockManager(context)
        // The caller's eventBlock runs on the manager before the item block is added.
        eventBlock(blockManager)
        blockManager.addBlock(itemBlock())
        // The `!!` throws NullPointerException if createViewByType returns null for this type.
        return blockManager.createViewByType(-3)!!
    }

    override fun onBindInnerViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: ShortPlay?
    ) {
        if (item != null) {
            // A null item skips the data push but still gets the bind flag below, so the block
            // redraws with whatever play it already holds.
            BlockUtils.getBlock(holder.itemView)?.putData(item)
        }
        // Sent after the play is put, because ThreeNInnerItemBlock runs initView on this key and
        // reads the play then. This happens on every bind, recycled holders included.
        BlockUtils.getBlock(holder.itemView)?.putData("VIEW_HOLDER_BIND_EVENT", true)
    }
}
