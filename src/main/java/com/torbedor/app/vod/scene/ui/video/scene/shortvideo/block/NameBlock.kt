/*
 * Shows the play name and episode order as two lines at the bottom left, refreshed on each
 * view-holder bind.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.iReader.tools.Util

class NameBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return overlayText(context, 15f).apply {
            // START gravity replaces the CENTER gravity set by overlayText, so both lines align to
            // the start edge.
            gravity = Gravity.START
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                marginStart = Util.dipToPixel2(12)
                // If it shares a parent with the episode bar (40dp tall, 24dp from the bottom, so
                // its top sits at 64dp), this 72dp margin leaves an 8dp gap above that bar.
                bottomMargin = Util.dipToPixel2(72)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            // With no episode the text is cleared; otherwise the name comes first and the order
            // follows on a second line, e.g. order 3 yields 第3集.
            val episode = getData(ShortPlayDetailResponsePage.EpisodeItem::class.java)
            (view as? TextView)?.text = if (episode == null) "" else "${episode.playName}\n第${episode.order}集"
        }
    }
}
