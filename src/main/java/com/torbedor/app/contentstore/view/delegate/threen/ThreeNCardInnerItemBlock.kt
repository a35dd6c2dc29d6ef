/*
 * Shows one ranked short play inside the card and reports clicks on it. onCreateView inflates the
 * layout and keeps its views, and onViewCreated subscribes to "VIEW_HOLDER_BIND_EVENT". On each
 * event, initView reads the stored ShortPlay and BlockPosition and fills in the rank, cover,
 * collect text and title, then resets the click listener. The binder must store both values before
 * sending the event.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.contentstore.R
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.view.block.Block

import model.BlockPosition
import model.ShortPlay

open class ThreeNCardInnerItemBlock (
    private val layoutId: Int = R.layout.content_item_threencard_item
): Block() {

    var itemView: View? = null
    var coverImage: ImageView? = null
    var rankView: TextView? = null
    var collectView: TextView? = null
    var titleView: TextView? = null

    companion object {
        /**
         * The clicked play is published under "ON_ITEM_CLICK" for whatever observes that key, then
         * the click is passed to the analytics helper.
         */
        @SensorsDataInstrumented
        private fun onItemClick(block: ThreeNCardInnerItemBlock, shortPlay: ShortPlay, view: View) {
            block.putData("ON_ITEM_CLICK", shortPlay)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onBindEvent(block: ThreeNCardInnerItemBlock, bindEvent: Boolean) {
            // 绑定事件完成，里面的数据就已经是最新的了
            block.initView()
        }
    }

    @SuppressLint("SetTextI18n")
    open fun initView() {
        // If either the play or the position is missing, nothing is updated and the views keep
        // their previous content.
        val data = getData(ShortPlay::class.java) ?: return
        val position = getData("VIEW_HOLDER_POSITION", BlockPosition::class.java) ?: return
        val pos = position.position

        // Position is zero-based and the rank is one-based, so position 0 shows "1".
        rankView?.text = (pos + 1).toString()
        rankView?.setBackgroundResource(getRankBackground(pos))

        coverImage?.loadImage(data.coverUrl)

        collectView?.text = data.collectText()
        collectView?.visibility = if (data.hideCollect()) View.GONE else View.VISIBLE

        titleView?.text = data.title

        // The listener is replaced on every bind, so a click reports the play most recently bound
        // to this view.
        itemView?.setOnClickListener { onItemClick(this@ThreeNCardInnerItemBlock, data,it) }
    }

    /**
     * For example, rank 2 gives the third-place background, and 3 or higher gives the common one.
     */
    open fun getRankBackground(rank: Int): Int {
        return when (rank) {
            0 -> R.drawable.content_shape_bg_threen_rank_1
            1 -> R.drawable.content_shape_bg_threen_rank_2
            2 -> R.drawable.content_shape_bg_threen_rank_3
            else -> R.drawable.content_shape_bg_rank_common
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // When inflater is null, itemView and every cached view stay null, and the null-safe calls
        // in initView then do nothing.
        itemView = inflater?.inflate(layoutId, parent, false)
        coverImage = itemView?.findViewById(R.id.iv_cover)
        rankView = itemView?.findViewById(R.id.tv_rank)
        collectView = itemView?.findViewById(R.id.tv_collect)
        titleView = itemView?.findViewById(R.id.tv_title)
        return itemView
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // 监听 bind event 事件，当 bind事件结束后就表示上层完成了数据绑定
        getObservable("VIEW_HOLDER_BIND_EVENT", Boolean::class.java).subscribe {
            onBindEvent(this@ThreeNCardInnerItemBlock, it)
        }
    }
}
