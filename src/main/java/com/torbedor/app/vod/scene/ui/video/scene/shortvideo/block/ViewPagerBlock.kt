/*
 * Wraps a given ViewPager2 as a full-size block and stores this block's manager in the pager's
 * tag, so code holding only the pager can reach it.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.view.block.Block

class ViewPagerBlock(private val viewPager: ViewPager2) : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        viewPager.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return viewPager
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // This replaces any earlier tag, and readers must cast the tag back to the manager type.
        viewPager.tag = blockManager
    }
}
