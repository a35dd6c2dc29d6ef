/*
 * Helper functions that wire up the detail page's pager. They register item delegates for episodes
 * and ads, report ad pages as they come into and out of view, pick the episode to swipe to, and
 * set up read-duration tracking for the play.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.EpisodeItem
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdShowState
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdShowStateDelegate
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block.ClickBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoAdapter
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate.ShortPlayDetailDelegate
import com.torbedor.iReader.task.ReadDuration

/**
 * Episodes get a ClickBlock bound to the fragment's view model; ad items are drawn by
 * AdShowStateDelegate.
 */
internal fun adapterApplyCallback(pageView: ShortVideoPageView, fragment: ShortPlayDetailFragment): ShortVideoAdapter.() -> Unit = {
    register(EpisodeItem::class.java, ShortPlayDetailDelegate { it.addBlock(ClickBlock(fragment, fragment.viewModel)) })
    register(AdShowState::class.java, AdShowStateDelegate())
}

internal fun pageChangeCallback(viewPager: ViewPager2, fragment: ShortPlayDetailFragment): ViewPager2.OnPageChangeCallback {
    return object : ViewPager2.OnPageChangeCallback() {
        /**
         * The ad page shown last, kept so that leaving it can be reported as hidden.
         */
        private var shownAd: AdShowState? = null

        override fun onPageSelected(position: Int) {
            val items = fragment.adMiddleFeedViewModel.adapter.items
            val item = items.getOrNull(position)
            // Leaving an ad page posts (false, ad) before the new page's (true, ad). Reselecting
            // the same ad skips the hide.
            shownAd?.let { if (it != item) fragment.adMiddleFeedViewModel.adShowState.value = Pair(false, it) }
            shownAd = item as? AdShowState
            shownAd?.let { fragment.adMiddleFeedViewModel.adShowState.value = Pair(true, it) }
            // Every selection, ad or not, is passed on together with the item at that position,
            // which may be null.
            fragment.adMiddleFeedViewModel.onPageSelected(position, item)
        }
    }
}

/**
 * Matches the episode of this play whose order equals initOrder, such as one set by the episode
 * picker.
 */
internal fun keyVideoSwipeCallback(fragment: ShortPlayDetailFragment): (VodItem) -> Boolean = {
    it is EpisodeItem && it.playId == fragment.playId && it.order == fragment.viewModel.initOrder
}

internal fun ShortPlayDetailFragment.playReadDurationInit(): ReadDuration {
    return ReadDuration.create().setReadType("short_play").setBookId(playId)
}
