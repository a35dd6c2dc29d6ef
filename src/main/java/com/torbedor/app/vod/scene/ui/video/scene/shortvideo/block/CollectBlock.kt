/*
 * Shows the collect button and its count over the player. Text and color come from the block's
 * EpisodeItem data, or from a ShortPlay feed item when there is no episode. They refresh on each
 * view_holder_bind event and after a collect or cancel. A tap publishes collect on the click_event
 * channel.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.data.ShortPlayFeedResponsePage
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.EpisodeInfoConverter
import com.torbedor.iReader.tools.Util
import dialog.BaseConfirmDialog
import dialog.ConfirmDialog

class CollectBlock : Block() {

    /**
     * Kept from onCreateView so that show can update the text later.
     */
    private var textView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return overlayText(context, 13f).apply {
            textView = this
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = Util.dipToPixel2(16)
            }
            setOnClickListener { putData("click_event", "collect") }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe { show() }
    }

    /**
     * Only shows the confirmation; the listener decides what a confirm does.
     */
    fun showCancelCollectDialog(listener: BaseConfirmDialog.ConfirmDialogListener) {
        val dialog = ConfirmDialog(context)
        dialog.setListener(listener)
        dialog.show()
    }

    fun onCollected() {
        show()
    }

    fun onCollectCanceled() {
        show()
    }

    private fun show() {
        val episode = getData(ShortPlayDetailResponsePage.EpisodeItem::class.java)
        val feed = getData(ShortPlayFeedResponsePage.ShortPlay::class.java)
        // Episode data wins over feed data; with neither, the button shows not collected.
        val collected = episode?.let { EpisodeInfoConverter.isCollected(it) } ?: feed?.collected ?: false
        val count = episode?.playCollect?.count ?: feed?.collectCount ?: 0
        // Example: collected with count 12 shows the collected label with 12 on a second line; a
        // count of zero drops that line.
        textView?.text = (if (collected) "已追剧" else "追剧") + if (count > 0) "\n$count" else ""
        textView?.setTextColor(if (collected) Color.parseColor("#FFFFD43B") else Color.WHITE)
    }
}
