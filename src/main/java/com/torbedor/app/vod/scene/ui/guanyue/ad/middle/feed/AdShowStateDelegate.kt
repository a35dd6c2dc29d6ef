/*
 * Renders AdShowState items in a RecyclerView by moving each item's ad view into a black,
 * full-size FrameLayout holder.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate

class AdShowStateDelegate : ItemViewDelegate<AdShowState, AdShowStateDelegate.ViewHolder>() {

    class ViewHolder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val frame = FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        }
        return ViewHolder(frame)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AdShowState) {
        // A recycled holder may still contain an earlier ad view, so it is emptied first.
        holder.frame.removeAllViews()
        (item.view.parent as? ViewGroup)?.removeView(item.view)
        holder.frame.addView(item.view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }
}
