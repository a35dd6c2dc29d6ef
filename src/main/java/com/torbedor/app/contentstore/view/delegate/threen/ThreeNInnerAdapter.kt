/*
 * Adapter for a nested grid: it keeps a plain list of cells and hands view creation and binding to
 * its owning delegate.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ThreeNInnerAdapter<I>(private val binder: ThreadNBaseDelegate<*, I>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<I> = emptyList()

    /**
     * Replaces the list and redraws every cell, with no diffing.
     */
    fun setItems(items: List<I>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(binder.getInnerItemView(parent, viewType)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull passes null instead of throwing for a position past the end of the list, so
        // the binder has to handle a null item.
        binder.onBindInnerViewHolder(holder, position, items.getOrNull(position))
    }

    override fun getItemCount(): Int = items.size
}
