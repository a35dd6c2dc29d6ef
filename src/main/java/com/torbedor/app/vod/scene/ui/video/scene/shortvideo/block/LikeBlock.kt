/*
 * Shows a like button with its count and colors it by liked state. It redraws after each bind and
 * after each like click event, and a tap publishes that event.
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
import com.torbedor.iReader.tools.Util

class LikeBlock : Block() {

    private var textView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return overlayText(context, 13f).apply {
            textView = this
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = Util.dipToPixel2(16)
            }
            setOnClickListener { putData("click_event", "like") }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe { show() }
        // This only re-reads the shared data, so the text and color change only if that data has
        // changed by the time the event arrives.
        getObservable("click_event", String::class.java).subscribe { if (it == "like") show() }
    }

    private fun show() {
        val episode = getData(ShortPlayDetailResponsePage.EpisodeItem::class.java)
        val feed = getData(ShortPlayFeedResponsePage.ShortPlay::class.java)
        // Episode favor data takes priority over feed data; for example, with no episode favor and
        // a feed marked favored, the heart turns red.
        val liked = episode?.favor?.status ?: feed?.favored ?: false
        val count = episode?.favor?.count ?: feed?.favorCount ?: 0
        // A count of 0 or less shows the fixed label instead of a number, while a count of 12
        // shows the heart above 12.
        textView?.text = "♥\n" + if (count > 0) count.toString() else "赞"
        textView?.setTextColor(if (liked) Color.parseColor("#FFFF4D4F") else Color.WHITE)
    }
}
