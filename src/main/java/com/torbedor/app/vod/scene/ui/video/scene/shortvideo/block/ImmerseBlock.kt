/*
 * Adds a top-right toggle that hides or restores every sibling view in the overlay it sits in, and
 * publishes the immerse click event on each tap.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.torbedor.app.view.block.Block
import com.torbedor.iReader.tools.Util

class ImmerseBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return overlayText(context, 13f).apply {
            text = "清屏"
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(40)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                topMargin = Util.dipToPixel2(4)
                marginEnd = Util.dipToPixel2(12)
            }
            setOnClickListener { v ->
                putData("click_event", "immerse")
                // The flag lives in the companion object, so one tap flips the state for every
                // instance and for isImmersive().
                immersive = !immersive
                // If the parent is not a ViewGroup, the flag still flips but no sibling changes.
                val overlay = v.parent as? ViewGroup ?: return@setOnClickListener
                for (i in 0 until overlay.childCount) {
                    val child = overlay.getChildAt(i)
                    if (child != v) {
                        // INVISIBLE rather than GONE keeps the siblings' layout space, so nothing
                        // shifts. The toggle itself is skipped so it stays tappable.
                        child.visibility = if (immersive) View.INVISIBLE else View.VISIBLE
                    }
                }
            }
        }
    }

    companion object {
        private var immersive = false

        fun isImmersive(): Boolean = immersive
    }
}
