/*
 * An empty full-width container pinned to the bottom. Other blocks find it through getData and
 * fill it, as BottomBannerAdBlock does with its banner.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.view.block.Block

class BottomPlaceBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        }
    }
}
