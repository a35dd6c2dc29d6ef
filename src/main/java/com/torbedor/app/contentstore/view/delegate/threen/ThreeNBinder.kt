/*
 * Three-column delegate whose whole item view is the nested RecyclerView, full width and as tall
 * as its content.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ThreeNBinder<T, I> : ThreadNBaseDelegate<T, I>() {

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup): View {
        return RecyclerView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Works only with the getItemView above; an override that returns a different view makes this
     * cast fail.
     */
    override fun getRecyclerView(holder: ViewHolder): RecyclerView = holder.itemView as RecyclerView
}
