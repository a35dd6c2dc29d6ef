/*
 * A 44 dp back button in the top-start corner, drawn as a white text arrow. A tap publishes
 * back_click on the on_click channel for another block to handle. The class is open, so it can be
 * subclassed.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.iReader.tools.Util

open class BackBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return TextView(context).apply {
            text = "<"
            textSize = 20f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            layoutParams = FrameLayout.LayoutParams(Util.dipToPixel2(44), Util.dipToPixel2(44), Gravity.TOP or Gravity.START)
            setOnClickListener { putData("on_click", "back_click") }
        }
    }
}
