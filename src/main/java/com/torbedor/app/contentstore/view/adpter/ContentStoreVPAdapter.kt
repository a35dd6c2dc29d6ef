/*
 * A ViewPager2 adapter that builds one fragment per ChannelItemModel in list. Each page gets its
 * own BlockManager and a fresh ContentStoreView, wrapped in a ContentStoreBlock bound to that
 * position's channel and to the shared contentDataSource. The lateinit properties must be assigned
 * before the pager asks for a count or a fragment; otherwise reading them throws
 * UninitializedPropertyAccessException.
 */
package com.torbedor.app.contentstore.view.adpter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torbedor.app.contentstore.view.block.ContentStoreBlock
import com.torbedor.app.contentstore.view.contentview.ContentStoreView
import com.torbedor.app.contentstore.view.fragment.ContentStoreFragment
import com.torbedor.app.view.block.BlockManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import datasource.ContentDataSource
import datasource.NavDataSource
import model.ChannelItemModel

open class ContentStoreVPAdapter(
    context: Context,
    owner: LifecycleOwner,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val eventBlock: (BlockManager) -> Unit = {},
    private val registerBlock: (ContentStoreView) -> Unit,
    private val customerRecyclerSetter: (RecyclerView) -> Unit,
    private val customerRefreshSetter: (SmartRefreshLayout) -> Unit
) : FragmentStateAdapter(
    fragmentManager, lifecycle
) {
    private val context: Context = context
    private val owner: LifecycleOwner = owner

    lateinit var contentDataSource: ContentDataSource

    lateinit var navDataSource: NavDataSource

    lateinit var list: List<ChannelItemModel>

    // Steps run in a fixed order. The view is passed to registerView before the block exists. Then
    // ContentStoreBlock is added first, and only afterwards do eventBlock and configureBlocks run,
    // so any blocks they add come after it. The !! throws if createViewByType returns null.
    override fun createFragment(position: Int): Fragment {
        val blockManager = BlockManager(context)
        val contentStoreView = ContentStoreView(context, null, 0, customerRecyclerSetter, customerRefreshSetter)
        registerView(contentStoreView)
        val contentStoreBlock = ContentStoreBlock(
            owner,
            contentStoreView,
            contentDataSource,
            list[position]
        )
        blockManager.addBlock(contentStoreBlock)
        eventBlock.invoke(blockManager)
        configureBlocks(blockManager)
        val view = blockManager.createViewByType(-3)
        return ContentStoreFragment.newInstance(view!!, blockManager)
    }

    // Open hook; by default it forwards the new view to the registerBlock callback given in the
    // constructor.
    open fun registerView(contentStoreView: ContentStoreView) {
        registerBlock.invoke(contentStoreView)
    }

    // Open hook for subclasses to add or adjust blocks per page; the default does nothing.
    open fun configureBlocks(blockManager: BlockManager) {}

    // The page count must match list, since createFragment reads list[position] for each position
    // the pager asks for.
    override fun getItemCount(): Int {
        return list.size
    }
}
