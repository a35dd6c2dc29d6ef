/*
 * Base delegate for outer list items that each hold a nested three-column grid. onCreateViewHolder
 * builds the item view, takes its nested RecyclerView from the subclass, gives it a three-span
 * grid, lets applyRecyclerView adjust it, and attaches a ThreeNInnerAdapter. That adapter calls
 * back into this delegate to create and bind each cell. On every bind the stored adapter and the
 * outer item go to setInnerAdapter, whose default does nothing, so cells appear only if a subclass
 * pushes them there.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate

abstract class ThreadNBaseDelegate<T, I> : ItemViewDelegate<T, ThreadNBaseDelegate.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set once in onCreateViewHolder and reused on every bind, so one inner adapter lasts as
         * long as its holder.
         */
        var innerAdapter: ThreeNInnerAdapter<*>? = null
    }

    abstract fun getItemView(inflater: LayoutInflater, parent: ViewGroup): View

    abstract fun getRecyclerView(holder: ViewHolder): RecyclerView

    abstract fun getInnerItemView(parent: ViewGroup, viewType: Int): View

    abstract fun onBindInnerViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: I?)

    open fun applyRecyclerView(recyclerView: RecyclerView) {
    }

    open fun setInnerAdapter(adapter: ThreeNInnerAdapter<I>?, item: T) {
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val holder = ViewHolder(getItemView(LayoutInflater.from(context), parent))
        val recyclerView = getRecyclerView(holder)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        // Runs after the grid layout manager is set, so an override can replace or tune it.
        applyRecyclerView(recyclerView)
        val adapter = ThreeNInnerAdapter(this)
        recyclerView.adapter = adapter
        holder.innerAdapter = adapter
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: T) {
        // The holder stores the adapter with a star type; the cast holds because
        // onCreateViewHolder built the adapter from this delegate, whose inner type is I.
        @Suppress("UNCHECKED_CAST")
        setInnerAdapter(holder.innerAdapter as ThreeNInnerAdapter<I>?, item)
    }
}
