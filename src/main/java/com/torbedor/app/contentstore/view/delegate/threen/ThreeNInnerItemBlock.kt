/*
 * Inflates a short-play card, keeps its cover, collect, title and tag views, and fills them from
 * the block's ShortPlay. onCreateView must run first to set the view fields. onViewCreated
 * subscribes to the bind key, so initView runs on each bind event. A click publishes the shown
 * play under the item-click key.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import com.torbedor.app.contentstore.R
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.view.block.Block
import model.ShortPlay

open class ThreeNInnerItemBlock(
    private val layoutId: Int =
        R.layout.content_item_threen_item,
) : Block() {
    var rootView: View? = null
    var coverImage: ImageView? = null
    var collectText: TextView? = null
    var titleText: TextView? = null
    var tagText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // A null inflater leaves rootView and every view null, so the safe calls in initView do
        // nothing.
        rootView = inflater?.inflate(layoutId, parent, false)
        coverImage = rootView?.findViewById(R.id.iv_cover)
        collectText = rootView?.findViewById(R.id.tv_collect)
        titleText = rootView?.findViewById(R.id.tv_title)
        tagText = rootView?.findViewById(R.id.tv_tag)

        return rootView
    }

    @SuppressLint("SetTextI18n")
    open fun initView() {
        val data =
            getData(
                ShortPlay::class.java
            ) ?: return

        coverImage?.loadImage(data.coverUrl)
        collectText?.text = data.collectText()
        // When hideCollect is true the collect text is set to GONE; when false it is shown.
        collectText?.isGone = data.hideCollect()
        titleText?.text = data.title
        tagText?.text = data.tag

        // The listener captures this bind's play. Each bind replaces it, so a recycled card
        // reports its current play.
        rootView?.setOnClickListener {
            putData("ON_ITEM_CLICK", data)
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Every value on this key triggers initView, false as well as true.
        getObservable("VIEW_HOLDER_BIND_EVENT", Boolean::class.java).subscribe {
            initView()
        }
    }
}
