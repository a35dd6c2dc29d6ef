/*
 * Renders one short play row from the first ShortPlay of the bound series and reports user actions
 * back through keyed data. When the binder sends its bind flag, initView fills the cover, texts,
 * tags and follow button. The block then publishes that play to ask for its follow status. A
 * ShortPlay arriving under the result key restyles only the follow button and hot tag. Row and
 * follow clicks publish the play under their own keys and are tracked for analytics.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.annotation.SuppressLint
import android.graphics.Color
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
import model.ShortPlay
import model.ShortPlaySeries

open class SingleItemBlock constructor(
    private val layoutId: Int = R.layout.content_item_single
) : Block() {
    /**
     * These stay null until onCreateView inflates the layout; every later use is a safe call, so
     * an absent id or a null inflater just skips that view.
     */
    var rootView: View? = null
    var coverView: ImageView? = null
    var episodesView: TextView? = null
    var titleView: TextView? = null
    var hotTagView: TextView? = null
    var likeTagView: TextView? = null
    var tagsView: TextView? = null
    var introView: TextView? = null
    var collectView: TextView? = null

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Each bind rebuilds the whole row. A null series or an empty shortPlays list leaves the
        // views as they were and sends no status request.
        getObservable("VIEW_HOLDER_BIND_EVENT", Boolean::class.java).subscribe {
            initView()
            getData(ShortPlaySeries::class.java)?.shortPlays?.firstOrNull()?.apply {
                putData("ON_GET_ITEM_COLLECT_STATUS", this)
            }
        }
        // Status results only touch the follow button and hot tag; the rest of the row keeps what
        // initView set.
        getObservable("ON_GET_ITEM_COLLECT_STATUS_RESULT", ShortPlay::class.java).subscribe {
            updateFollowState(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // attachToRoot is false because the block manager, not this method, adds the returned view
        // to its parent.
        rootView = inflater?.inflate(layoutId, parent, false)
        coverView = rootView?.findViewById(R.id.iv_cover)
        episodesView = rootView?.findViewById(R.id.tv_episodes)
        titleView = rootView?.findViewById(R.id.tv_title)
        hotTagView = rootView?.findViewById(R.id.tv_tag_hot)
        likeTagView = rootView?.findViewById(R.id.tv_tag_like)
        tagsView = rootView?.findViewById(R.id.tv_tags)
        introView = rootView?.findViewById(R.id.tv_introduce)
        collectView = rootView?.findViewById(R.id.tv_collect)
        return rootView
    }

    @SuppressLint("SetTextI18n")
    open fun updateFollowState(data: ShortPlay) {
        // Followed plays show "已追剧" in a faded colour on the selected background; all others show
        // "追剧" on the normal background.
        if (data.isFollowed) {
            collectView?.text = "已追剧"
            collectView?.setTextColor(Color.parseColor("#4D333333"))
            collectView?.setBackgroundResource(R.drawable.content_shape_bg_select_btn)
        } else {
            collectView?.text = "追剧"
            collectView?.setTextColor(Color.parseColor("#222222"))
            collectView?.setBackgroundResource(R.drawable.content_shape_bg_btn)
        }
        // The hot tag is also refreshed from the result play, so it matches whichever ShortPlay
        // the status answer carried.
        hotTagView?.text = data.hotTag
        hotTagView?.visibility = if (data.isHotTagHidden) View.GONE else View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    open fun initView() {
        // Only the first play of the series is shown, and later plays are ignored.
        getData(ShortPlaySeries::class.java)?.shortPlays?.firstOrNull()?.let { data ->

            coverView?.loadImage(data.coverUrl)
            episodesView?.text = data.episodes
            titleView?.text = data.title
            hotTagView?.text = data.hotTag
            hotTagView?.visibility = if (data.isHotTagHidden) View.GONE else View.VISIBLE

            likeTagView?.text = data.likeTag
            likeTagView?.visibility = if (data.isLikeTagHidden) {
                View.GONE
            } else {
                View.VISIBLE
            }
            introView?.text = data.intro
            tagsView?.text = data.tags
            updateFollowState(data)

            // Listeners are set again on every bind, so a recycled row reports its current play,
            // not the one it showed before.
            rootView?.setOnClickListener {
                onItemClick(this, data, it)
            }
            collectView?.setOnClickListener {
                onCollectClick(this, data, it)
            }
        }
    }

    @SensorsDataInstrumented
    private fun onItemClick(malled: SingleItemBlock, item: ShortPlay, view: View) {
        malled.putData("ON_ITEM_CLICK", item)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onCollectClick(malled: SingleItemBlock, item: ShortPlay, view: View) {
        // The follow button reports the same play under its own key, so listeners can tell a
        // follow tap from a row tap.
        malled.putData("ON_ITEM_COLLECT_CLICK", item)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
