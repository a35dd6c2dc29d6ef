/*
 * Shows the card's own header part. It inflates the card layout and keeps its description view. On
 * each "VIEW_HOLDER_BIND_EVENT" it writes the stored ShortPlaySeries subtitle into that view.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.torbedor.app.contentstore.R
import com.torbedor.app.view.block.Block

import model.ShortPlaySeries

open class ThreeNCardItemBlock(
    private val layoutId: Int = R.layout.content_item_threencard
): Block() {

    var itemView: View? = null
    var descView: TextView? = null

    companion object {
        @Suppress("UNUSED_PARAMETER")
        private fun onBindEvent(t: ThreeNCardItemBlock, bindEvent: Boolean) {
            t.initView()
        }
    }

    open fun initView() {
        // If no series has been stored, it returns and the old text stays.
        val data = getData(ShortPlaySeries::class.java) ?: return
        descView?.text = data.subtitle
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        itemView = inflater?.inflate(layoutId, parent, false)
        descView = itemView?.findViewById(R.id.billboard_desc)
        return itemView
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Each bind event pushed by ThreeNCardImplBinder.onBindViewHolder redraws the subtitle.
        getObservable("VIEW_HOLDER_BIND_EVENT", Boolean::class.java).subscribe {
            onBindEvent(this@ThreeNCardItemBlock, it)
        }
    }
}
