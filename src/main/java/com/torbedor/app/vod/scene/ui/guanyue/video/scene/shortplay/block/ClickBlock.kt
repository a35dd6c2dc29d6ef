/*
 * Turns the short-play page's taps, button clicks and long presses into tracking events and
 * collect/like state changes. Each bind signal looks up the episode's shelf status once per play
 * id. It caches the result as a YES/NO string in the parent block manager and copies it into the
 * item's collect flag. collectClick later rewrites that cached value, so other episodes of the
 * same play read the new status when they bind. Collect, like and menu actions also push state to
 * PlayerItemViewModel, CollectBlock or the parent manager, while the other overrides only send
 * events through track.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block

import android.annotation.SuppressLint
import android.text.TextUtils
import com.bytedance.playerkit.player.playback.VideoView
import com.vellelor.iReaderFree.R
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.EpisodeItem
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.PlayerItemViewModel
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CollectBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DemoClickBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ImmerseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.SeekBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.EpisodeInfoConverter
import com.torbedor.iReader.adThird.ThirdPartyTracker
import com.torbedor.iReader.bookshelf.coldread.ColdReadHistoryConverter
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import com.torbedor.iReader.plugin.PluginRely
import dialog.BaseConfirmDialog.ConfirmDialogListener
import org.json.JSONObject

/**
 * 短剧播放页点击事件埋点 Block
 */
class ClickBlock(val feedFragment: ShortPlayDetailFragment, val viewModel: ShortPlayDetailViewModel) : DemoClickBlock(){
    /**
     * Shared block manager, picked up on bind. It stays null until the first true
     * "video_view_bind", and every cache write below is skipped while it is null.
     */
    private var parentManager: BlockManager? = null
    val isExistInShelf="YES"
    val noExistInShelf="NO";

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Runs only when the bind flag is true; a false value does nothing.
        getObservable("video_view_bind", Boolean::class.java).subscribe{
            if(it){
                val item = getData(EpisodeItem::class.java)?:return@subscribe
                parentManager = getData("parent_block_manager", BlockManager::class.java)
                // Queries the shelf only when no value is cached for this play id, so the lookup
                // happens once per play. Later collect toggles overwrite the cached value instead.
                if (TextUtils.isEmpty(parentManager?.getData(item.playId.toString(),"") as String?)) {
                    val exist = ShortPlayUtil.isExistInShortPlayShelf(item.playId.toString())
                    parentManager?.putData(item.playId.toString(), if(exist)isExistInShelf else noExistInShelf)
                }
                item.playCollect?.let {
                    val json = (parentManager?.getData(item.playId.toString(),""))
                    // Collected only when the cached value equals "YES". A missing manager gives
                    // null, which counts as not collected.
                    it.status= json==isExistInShelf
                }
            }
        }

        getObservable("long_press_event", Boolean::class.java).subscribe { show ->
            if (show) {
                // Seeking is switched off for the whole long press and turned back on when the
                // press ends with false.
                getData(SeekBlock::class.java)?.seekBar()?.setSeekEnabled(false)
                track(
                    position = "长按屏幕快进",
                )
            } else {
                getData(SeekBlock::class.java)?.seekBar()?.setSeekEnabled(true)

            }
        }
    }


    /**
     * Builds the event payload from the current EpisodeItem. Position, status, window and button
     * are added only when non-empty, while name and ids are always put, and org.json drops a key
     * whose value is null. Any exception is swallowed, so tracking never breaks a click.
     */
    private fun track(event: String = "click_play_content", position: String = "", status: String = "", window: String = "", button: String = "") {
        try {
            val json = JSONObject()
            val data = getData(EpisodeItem::class.java)
            if (!TextUtils.isEmpty(position)) {
                json.put("position", position)
            }
            json.put("duanju_name",data?.playName)
            json.put("duanju_id", data?.playId?.toString())
            json.put("juji_id", data?.id?.toString())
            if (!TextUtils.isEmpty(status)) {
                json.put("status", status)
            }
            if (!TextUtils.isEmpty(window)) {
                json.put("window_name", window)
            }
            if (!TextUtils.isEmpty(button)) {
                json.put("button", button)
            }
            ThirdPartyTracker.trackEvent(event, json)
        } catch (e: Exception) {
        }
    }


    override fun backClick() {
    }

    override fun collectClick() {
        val item = getData(EpisodeItem::class.java)?:return
        // A collected item goes through a confirm dialog before anything changes; an uncollected
        // item is collected at once.
        if (EpisodeInfoConverter.isCollected(item)) {
            track(position = "追剧", status = "取消追剧")
            getData(CollectBlock::class.java)?.showCancelCollectDialog(object : ConfirmDialogListener{
                // Confirm clears the collect flag, the cached "NO" for this play, the CollectBlock
                // view, the view model and the shelf entry together, so all of them stay in step.
                override fun onSureClick() {
                    getData(EpisodeItem::class.java)?.let {
                        EpisodeInfoConverter.setCollected(it, false)
                    }
                    parentManager?.putData(item.playId.toString(),noExistInShelf)
                    getData(CollectBlock::class.java)?.onCollectCanceled()
                    PlayerItemViewModel.of(feedFragment).updateCollect(false, item.playId)
                    ShortPlayUtil.deleteDrama(item.playId.toString())
                    track("click_window", window = "取消追剧", button = "确认")
                }

                override fun onCancelClick() {
                    track("click_window", window = "取消追剧", button = "再想想")
                }
            })
            // Sent after the dialog is requested, so the popup event follows the click event.
            track("pop_window", window = "取消追剧")
        } else {
            track(position = "追剧", status = "追剧")
            getData(EpisodeItem::class.java)?.let {
                EpisodeInfoConverter.setCollected(it, true)
            }
            // Runs the cancel steps in reverse, plus a toast. The shelf entry is built from the
            // episode through ColdReadHistoryConverter.
            parentManager?.putData(item.playId.toString(),isExistInShelf)
            getData(CollectBlock::class.java)?.onCollected()
            PlayerItemViewModel.of(feedFragment).updateCollect(true, item.playId)
            PluginRely.showToast(R.string.play_collect_success)
            ShortPlayUtil.addShortPlayToShelf(getData(EpisodeItem::class.java)?.let{ColdReadHistoryConverter.toShelfItem(it)})
        }
    }

    override fun dialogCancelCollectClick() {
    }

    override fun collectDialogDismissClick() {
    }

    override fun likeClick() {
        val item = getData(EpisodeItem::class.java)?:return
        if (EpisodeInfoConverter.isLiked(item)) {
            track(position = "点赞", status = "取消点赞")
            // Passes the episode order along with the play id, so the like update targets a single
            // episode.
            PlayerItemViewModel.of(feedFragment).updateLike(false, item.playId,item.order)
        } else {
            track(position = "点赞", status = "点赞")
            PlayerItemViewModel.of(feedFragment).updateLike(true, item.playId, item.order)
        }
    }

    override fun menuClick() {
        // Publishes "menu_click" under the parent's "on_click" key for whichever block observes
        // it.
        getData("parent_block_manager", BlockManager::class.java)?.putData("on_click","menu_click")
        track(position = "剧集入口")
        track("pop_window", window = "选集")
    }

    override fun singleTap() {
        // Returns silently when no VideoView or player is attached.
        val json = getData(VideoView::class.java)?.player()?:return
        if (json.isInPlaybackState) {
            // The status reflects the state before the tap: a playing video is logged as a pause
            // and a paused one as a resume.
            track(position = "暂停", status = if (json.isPlaying) "暂停" else "恢复播放")
        }
    }



    override fun seekClick() {
        track(position = "进度条")
    }

    override fun immerseClick() {
        // Logged only while ImmerseBlock reports the page is not immersive.
        if (!ImmerseBlock.isImmersive()) {
            track(position = "清屏")
        }
    }


    override fun trackPlayTime(json: JSONObject?) {
        // A null payload is ignored.
        json ?: return
        ThirdPartyTracker.trackEvent("play_time", json)
    }
    override fun itemDataInvalid() {
        // A missing core field is reported to the fragment's reporter as a failure.
        feedFragment.touFangReporter.reportResult(false, "核心字段缺失")
    }
}
