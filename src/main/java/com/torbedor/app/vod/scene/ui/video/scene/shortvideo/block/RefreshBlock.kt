/*
 * Wraps a refresh layout passed in from outside as a block, sizing it to fill a FrameLayout
 * parent.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torbedor.app.view.block.Block

class RefreshBlock(private val refreshLayout: SmartRefreshLayout) : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // The passed view is returned as it is, so it must not already be attached to another
        // parent when the block adds it.
        refreshLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return refreshLayout
    }
}
