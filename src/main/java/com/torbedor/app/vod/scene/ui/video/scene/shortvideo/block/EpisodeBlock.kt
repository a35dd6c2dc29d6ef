/*
 * Builds a 40dp bar near the bottom that holds the episode-selection label and shows the episode
 * count after each bind. Taps on the bar are reported as the menu click event.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.iReader.tools.Util

class EpisodeBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return overlayText(context, 13f).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Color.parseColor("#33FFFFFF"))
            setPadding(Util.dipToPixel2(12), 0, Util.dipToPixel2(12), 0)
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(40)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = Util.dipToPixel2(24)
            }
            // A menuClick override in a click-routing block is what acts on this event.
            setOnClickListener { putData("click_event", "menu") }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            // With no episode bound, the label shows only the fixed text. Otherwise currentCount
            // is appended, e.g. a count of 80 adds 80 after the separator.
            val episode = getData(ShortPlayDetailResponsePage.EpisodeItem::class.java)
            (view as? TextView)?.text = if (episode == null) "选集" else "选集 · 共${episode.currentCount}集"
        }
    }
}
