/*
 * Draws a semi-transparent dark band 160dp high along the bottom edge of a RelativeLayout parent.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.torbedor.app.view.block.Block
import com.torbedor.iReader.tools.Util

class MaskBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return View(context).apply {
            setBackgroundColor(Color.parseColor("#66000000"))
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(160)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }
    }
}
