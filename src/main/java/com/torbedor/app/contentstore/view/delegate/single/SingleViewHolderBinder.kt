/*
 * Base for MultiType item delegates whose holder needs no fields of its own: a subclass supplies
 * only the item view, which is wrapped in an anonymous ViewHolder, and binding stays in the
 * subclass.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate

abstract class SingleViewHolderBinder<T> : ItemViewDelegate<T, RecyclerView.ViewHolder>() {

    abstract fun getItemView(inflater: LayoutInflater, parent: ViewGroup): View

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        // The inflater is built from the adapter's context and passed with the parent, so a
        // subclass can inflate against the right parent.
        return object : RecyclerView.ViewHolder(getItemView(LayoutInflater.from(context), parent)) {}
    }
}
