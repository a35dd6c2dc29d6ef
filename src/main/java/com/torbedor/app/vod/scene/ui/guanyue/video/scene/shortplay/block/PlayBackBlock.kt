/*
 * Handles leaving the short-play page, triggered by the system back button or by an "on_click"
 * value of "back_click", and may first offer to add the play to the shelf. backClick exits
 * straight away when no current episode is found or the play is already collected. Otherwise it
 * sums the recorded progress over the play's loaded episodes and shows a once-a-day dialog when
 * the sum reaches 30*1000. Every exit goes through feedFragment.onBackPressed, and each step logs
 * through track.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.activity.OnBackPressedCallback
import com.bytedance.playerkit.player.utils.ProgressRecorder
import com.vellelor.iReaderFree.R
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.EpisodeItem
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.BackBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.EpisodeInfoConverter
import com.torbedor.iReader.adThird.ThirdPartyTracker
import com.torbedor.iReader.bookshelf.coldread.ColdReadHistoryConverter
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely
import dialog.BaseConfirmDialog.ConfirmDialogListener
import dialog.ConfirmDialog
import org.json.JSONObject

class PlayBackBlock(val feedFragment: ShortPlayDetailFragment, val viewModel: ShortPlayDetailViewModel) : BackBlock() {

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Registered with the fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        feedFragment.activity?.onBackPressedDispatcher?.addCallback(feedFragment, onBackPressedCallback)

        getObservable("on_click", String::class.java).subscribe {
            if(it=="back_click"){
                backClick()
            }
        }
    }

    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    private fun onBackPressed() {
        // Disabled while backClick runs, so any back dispatch it triggers skips this callback
        // instead of re-entering it. It is re-enabled afterward so the next back press is caught
        // again.
        onBackPressedCallback.isEnabled = false
        backClick()
        onBackPressedCallback.isEnabled = true
    }

    /** 取当前 ViewPager 位置上的剧集条目，取不到时返回 null */
    private fun ShortVideoPageView.getCurrEpisodeItem(): EpisodeItem? = try {
        // An out-of-range index or a non-EpisodeItem entry ends up as null.
        mAdapter.items[mViewPager.currentItem] as? EpisodeItem
    } catch (e: Exception) {
        null
    }

    private fun backClick() {
        track(position = "返回")

        val episodeItem = feedFragment.mSceneView?.pageView?.getCurrEpisodeItem()
            ?: run {
                feedFragment.onBackPressed()
                return
            }

        if (EpisodeInfoConverter.isCollected(episodeItem)) {
            feedFragment.onBackPressed()
            return
        }

        // 累计当前剧下各剧集的播放进度
        var maxTime = 0L
        (viewModel.dataSource.value)?.filterIsInstance<EpisodeItem>()?.forEach { episodeItem ->
            if (episodeItem.playId ==viewModel.currentEpisodeInfo?.playId()) {
                val progress = ProgressRecorder.getProgress(episodeItem.id.toString())
                maxTime += progress
            }
        }
        // 今日未弹过且累计进度达到 30 秒时弹出引导追剧弹窗
        if (AdUtil.getTodayCount("sp_key_shortplay_add_shelf_count")<1 && maxTime >= 30*1000) {
            // Throws if the block has no context at this point.
            backDialogShow(getContext()!!)
        } else {
            feedFragment.onBackPressed()
        }

    }
    fun backDialogShow(context: Context) {
        val guideDialog: ConfirmDialog = ConfirmDialog(context)
        guideDialog.setListener(object : ConfirmDialogListener {
            // The sure button is the decline choice: it only leaves the page and logs the click.
            override fun onSureClick() {
                feedFragment.onBackPressed()
                track("click_window", window="引导追剧", button="下次再说")
            }
            override fun onCancelClick() {
                // Adds the current episode's play to the shelf before leaving. A missing item
                // passes null to addShortPlayToShelf.
                ShortPlayUtil.addShortPlayToShelf(feedFragment.mSceneView?.pageView?.getCurrEpisodeItem()?.let{ColdReadHistoryConverter.toShelfItem(it)})
                feedFragment.onBackPressed()
                PluginRely.showToast(R.string.play_collect_success)
                track("click_window", window="引导追剧", button="追剧")
            }
        })
        guideDialog.show()
        AdUtil.setTodayCount("sp_key_shortplay_add_shelf_count")
        track("pop_window", window="引导追剧")
    }

    private fun track(event: String = "click_play_content",  position: String = "", window: String = "", button: String = "", action: String = "") {
        try {
            val json = JSONObject()
            // Reads the episode from the page view's current position rather than from block data,
            // so the payload matches what is on screen.
            val episodeItem = getData(ShortVideoPageView::class.java)?.getCurrEpisodeItem()
            if (!TextUtils.isEmpty(position)) {
                json.put("position", position)
            }
            json.put("duanju_name",episodeItem?.playName)
            json.put("duanju_id", episodeItem?.playId?.toString())
            json.put("juji_id", episodeItem?.id?.toString())
            if (!TextUtils.isEmpty(window)) {
                json.put("window_name", window)
            }
            if (!TextUtils.isEmpty(button)) {
                json.put("button", button)
            }
            if (!TextUtils.isEmpty(action)) {
                json.put("action", action)
            }
            ThirdPartyTracker.trackEvent(event, json)
        } catch (e: Exception) {
        }
    }
}
