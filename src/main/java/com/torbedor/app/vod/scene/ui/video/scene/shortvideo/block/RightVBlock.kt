/*
 * Groups child blocks in a vertical column at the bottom right, 12dp from the end and 120dp from
 * the bottom, with each child centered horizontally.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.iReader.tools.Util

class RightVBlock : BlockGroup() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return LinearLayout(context).apply {
            // Children stack in the order they are added, so the order of adding sets their order
            // on screen.
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                marginEnd = Util.dipToPixel2(12)
                bottomMargin = Util.dipToPixel2(120)
            }
        }
    }
}
