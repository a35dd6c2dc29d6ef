/*
 * Builds a small centered white caption on a translucent black background for ad play info, using
 * a fixed fallback text when info is empty.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torbedor.iReader.tools.Util

class PlayInfoLayout {

    fun createView(parent: ViewGroup, info: String): View? {
        return TextView(parent.context).apply {
            text = info.ifEmpty { "看完视频，继续追剧" }
            textSize = 12f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#80000000"))
            val padding = Util.dipToPixel2(8)
            // Vertical padding is half of the 8 dp horizontal padding, both in pixels.
            setPadding(padding, padding / 2, padding, padding / 2)
        }
    }
}
