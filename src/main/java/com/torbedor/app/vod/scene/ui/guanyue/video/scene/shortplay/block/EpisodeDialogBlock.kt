/*
 * Shows an episode picker when a menu_click arrives on the on_click channel. The dialog lists
 * episode numbers in a five-column grid and marks the current one. On a tap it swipes the pager to
 * that episode if it is already loaded. Otherwise it sets the episode as the view model's
 * initOrder and loads the page range that contains it.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.EpisodeItem
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodePaging
import com.torbedor.iReader.tools.Util

class EpisodeDialogBlock(val feedFragment: ShortPlayDetailFragment, val viewModel: ShortPlayDetailViewModel) : Block() {

    /**
     * The last dialog shown, kept so an item tap can dismiss it.
     */
    var dialog: Dialog? = null
        private set

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("on_click", String::class.java).subscribe {
            if (it == "menu_click") {
                show()
            }
        }
    }

    private fun show() {
        val pageView = getData(ShortVideoPageView::class.java) ?: return
        val current = pageView.getCurrentItem<EpisodeItem>() ?: return
        // Numbers run from 1 to the larger of currentCount and the current order, so the current
        // number is listed even when it exceeds currentCount. Example: currentCount 30 and order
        // 32 give 1..32.
        val orders = (1..current.currentCount.coerceAtLeast(current.order)).toList()
        val grid = GridView(context).apply {
            numColumns = 5
            val padding = Util.dipToPixel2(12)
            setPadding(padding, padding, padding, padding)
            adapter = object : ArrayAdapter<Int>(context, android.R.layout.simple_list_item_1, orders) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent) as TextView
                    view.text = orders[position].toString()
                    view.gravity = Gravity.CENTER
                    // The selected state marks the episode now playing.
                    view.isSelected = orders[position] == current.order
                    return view
                }
            }
            setOnItemClickListener { _, _, position, _ ->
                dialog?.dismiss()
                select(pageView, current.playId, orders[position])
            }
        }
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(grid)
            show()
        }
    }

    private fun select(pageView: ShortVideoPageView, playId: Int, order: Int) {
        // Loaded items are searched by play id and order; ads and other item types are skipped.
        val index = pageView.mAdapter.items.indexOfFirst { it is EpisodeItem && it.playId == playId && it.order == order }
        if (index >= 0) {
            pageView.swipeToSpecifiedVideo(index)
            return
        }
        // Start is the first order of the page that contains the episode. Example: if PAGE_SIZE
        // were 20 and pageIndexOf(45) returned 2, start would be 41 and the request would cover 41
        // to 60.
        val start = EpisodePaging.pageIndexOf(order) * EpisodePaging.PAGE_SIZE + 1
        // Set before loading so that keyVideoSwipeCallback can pick this episode out once it
        // arrives.
        viewModel.initOrder = order
        viewModel.onLoadMore(playId, start, start + EpisodePaging.PAGE_SIZE - 1)
    }
}
