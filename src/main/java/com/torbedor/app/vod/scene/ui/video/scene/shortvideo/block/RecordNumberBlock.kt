/*
 * Shows the episode's record number as small text near the top center, and removes it from layout
 * when the number is missing or empty.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.iReader.tools.Util

class RecordNumberBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return overlayText(context, 10f).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                topMargin = Util.dipToPixel2(48)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            // A null or empty number gives blank text and GONE, so the 48dp top margin leaves no
            // visible gap.
            val number = getData(ShortPlayDetailResponsePage.EpisodeItem::class.java)?.recordNumber
            (view as? TextView)?.text = number ?: ""
            view?.visibility = if (number.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
