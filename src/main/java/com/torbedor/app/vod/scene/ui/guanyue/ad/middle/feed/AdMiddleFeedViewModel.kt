/*
 * Manages mid-feed ads placed between short-video episodes in a ViewPager2. It keeps the pager's
 * adapter list, the detail view model's item list and two ad position managers in step. init must
 * run first: it captures the page view, adapter and detail view model, then builds a feed-ad
 * manager and, when supported, a reward-video manager through AdProxy. Each page selection asks
 * the feed manager, via transact, whether to load an ad. The managers answer later through their
 * callbacks with insert, close or ad-free commands, which put AdShowState items at the current
 * pager index or take them out. Every ad is identified to the managers by its view's hashCode.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

import adconfig.AdParams
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.viewpager2.widget.ViewPager2
import com.drakeet.multitype.MultiTypeAdapter
import com.torbedor.ad.api.AdProxy
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.ad.api.IAdPosManager
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.reward.InsertRewardVideoManager
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.utils.LOG

/**
 * Not usable until init runs: adapter, pageView and viewModel are lateinit, and most methods read
 * them.
 */
class AdMiddleFeedViewModel : ViewModel() {
    /**
     * Taken from the pager in init; its items list is read by index to find whether a page holds
     * an AdShowState.
     */
    internal lateinit var adapter: MultiTypeAdapter
    @SuppressLint("StaticFieldLeak")
    private lateinit var pageView: ShortVideoPageView
    /**
     * Feed-ad position manager; null until initMiddleAdPosManager runs, and every call through it
     * is skipped while null. Dismiss reports for both feed and reward items are sent through this
     * manager.
     */
    private var middleAdManager: IAdPosManager? =null
    /**
     * Reward-video position manager; stays null when isSupportMiddleRewardVideoAd returns false.
     */
    private var middleRewardAdManager: IAdPosManager? =null
    private lateinit var viewModel: ShortPlayDetailViewModel
    // true 仅支持短剧模式
    private var isSupportStartChapterAdBan: Boolean = false
    private val insertRewardVideoManager: InsertRewardVideoManager =
        InsertRewardVideoManager()
    val adShowState: MutableLiveData<Pair<Boolean, AdShowState?>> =
        MutableLiveData<Pair<Boolean, AdShowState?>>()

    /**
     * Ads this class has inserted and not yet dropped, in insertion order. Reward-video items are
     * added here as well as feed ones, and removeMiddleAd and adFreeOn read it.
     */
    private val middleAdItems: ArrayList<AdShowState> = ArrayList()
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Clears every tracked ad at once when the feed manager sends the ad-free command. When none
     * are tracked nothing happens, not even the swipe.
     */
    private fun adFreeOn() {
        Log.e(
            "中插信息流广告_",
            "[主工程] 收到免广告命令开始进行免广告操作 "
        )
        if (middleAdItems.isNotEmpty()) {

            pageView.swipeToNextVideo()
            // The user is moved off the page first; removal and dismissal wait for the posted
            // block, so they run after the swipe call has been made.
            pageView.post {
                // A copy is taken before clearing, since the loop below still needs the items
                // after middleAdItems is emptied.
                val removedAds: MutableList<AdShowState> =
                    middleAdItems.toMutableList()
                middleAdItems.clear()
                viewModel.removeItems(removedAds)
                for (ad in removedAds) {
                    middleAdManager?.let { manager ->
                        val activity = pageView.context as Activity
                        val bundle1: Bundle = Bundle()
                        bundle1.putInt(
                            "COMMAND_MIDDLE_AD_HASH_CODE",
                            ad.view.hashCode()
                        )
                        manager.onAdDismiss(activity, bundle1)
                    }
                }
            }
        }
    }

    /**
     * Handles a close command. It acts only if the page at the pager's current index is an ad, so
     * index 6 holding an EpisodeItem returns at once. It removes the item from the detail view
     * model and does not touch middleAdItems.
     */
    private fun closeMiddleEpisodeAd() {
        val item = pageView.viewPager().currentItem
        val nextItem = adapter.items.getOrNull(item)
        if (nextItem !is AdShowState) {
            return
        }

        pageView.swipeToNextVideo()
        // The 200 ms delay lets the swipe move the pager off the ad before the item leaves the
        // list and the manager is told it can recycle the view.
        pageView.postDelayed({
            viewModel.removeItem(nextItem)
            // 通知广告管理器：我已经彻底移除了这个View，你可以回收了。
            middleAdManager?.let { manager ->
                val activity = pageView.context as Activity
                val bundle = Bundle()
                bundle.putInt("COMMAND_MIDDLE_AD_HASH_CODE", nextItem.view.hashCode())
                manager.onAdDismiss(activity, bundle)
            }
        }, 200)
    }



    private val checkRunnable = Runnable {
        val currentItem = adapter.items.getOrNull(pageView.viewPager().currentItem)

        if (currentItem is AdShowState) { // 当前正在播放的位置就是广告
            if (!(currentItem).exposed) { // 尚未曝光时上报曝光
                middleAdManager?.let { manager ->
                    val activity = pageView.context as Activity
                    val bundle1: Bundle = Bundle()
                    bundle1.putInt("COMMAND_MIDDLE_AD_HASH_CODE", currentItem.view.hashCode())
                    manager.onAdShow(activity, bundle1) }

            }
            (currentItem).exposed = true
        }
    }
    /**
     * Packs the page facts the feed manager needs to decide on an ad. ad_start_in_position is the
     * episode order, or the chapterIndex when the page is an ad.
     */
    private fun createTryToInsertBundle(
        itemId: String,
        ad_start_in_position: Float,
        position: Int,
        getItemCount: Int,
        type: Int,
        playId: String
    ): Bundle {
        val extBundle = Bundle()
        extBundle.putString(AdParams.commandKey(), AdParams.resultKey())
        extBundle.putString("item_id", itemId)
        extBundle.putFloat("ad_start_in_position", ad_start_in_position)
        extBundle.putInt("item_position", position)
        extBundle.putInt("item_count", getItemCount)
        extBundle.putInt("item_type", type)
        extBundle.putString("playId", playId)
        return extBundle
    }
    /**
     * Builds the feed-ad manager for the middle ad position and routes its replies. An insert
     * command adds a feed ad at the current index, param_close_ad closes the ad on screen, and
     * command_free_on_ad clears all tracked ads. A null reply or any other command is ignored.
     */
    private fun initMiddleAdPosManager() {
        val adBundle1 = Bundle().apply {
            putString("adPos", AdParams.middleAdPosId())
        }
        middleAdManager = AdProxy.getAdPosManager(pageView.context as Activity,null, adBundle1, object :
            Callback {
            override fun onReply(reply: Bundle?, vararg obj: Any?) {
                if (reply != null) {
                    val command = reply.get(AdParams.commandKey())
                    if (AdParams.insertCommand() == command) { // 插入广告指令
                        val isSelect = reply.getBoolean("isSelect", false)
                        val order = reply.getInt("order", -1)
                        // pos is read when the reply arrives, so the ad goes at whatever page is
                        // current then, not at the page that triggered the request.
                        val pos: Int = pageView.viewPager().currentItem

                        val insertResult = insertMiddleAdView(order, pos, false)
                        // The pager jumps to pos + 1 without animation, for example from 4 to 5.
                        // This happens only when isSelect is set and insertion succeeded;
                        // otherwise the user stays put.
                        if (isSelect && insertResult) {
                            pageView.post {

                                pageView.swipeToSpecifiedVideo(pos + 1, false)

                            }
                        }
                    }else if("param_close_ad" == command){ // 关闭广告命令
                        closeMiddleEpisodeAd()
                    } else if ("command_free_on_ad" == command) { // 开启免广告
                        LOG.E(
                            "中插信息流广告_",
                            "[中插广告][主工程] 中插信息流manager 收到免广告指令"
                        )
                        adFreeOn()
                    }
                }

            }

        })


    }

    /**
     * Uses the same reply routing as the feed manager, but for the reward-video position. Insert
     * reads COMMAND_MIDDLE_AD_TYPE_REWARD from the reply and goes through insertMiddleVideoAdView,
     * and there is no ad-free branch.
     */
    private fun initMiddleRewardAdPosManager() {
        if (!isSupportMiddleRewardVideoAd()) {
            return
        }
        val adBundle1 = Bundle().apply {
            putString("adPos", AdParams.rewardAdPosId())
        }
        middleRewardAdManager = AdProxy.getAdPosManager(pageView.context as Activity,null, adBundle1, object : Callback{
            override fun onReply(reply: Bundle?, vararg obj: Any?) {
                if (reply != null) {
                    val command = reply.get(AdParams.commandKey())
                    if (AdParams.insertCommand() == command) {
                        val isRewardVideo = reply.getBoolean("COMMAND_MIDDLE_AD_TYPE_REWARD", false)
                        val isSelect = reply.getBoolean("isSelect", false)
                        val order = reply.getInt("order", -1)
                        val pos: Int = pageView.viewPager().currentItem

                        val insertResult = insertMiddleVideoAdView(order, pos, isRewardVideo)
                        if (isSelect && insertResult) {
                            pageView.post {
                                LOG.E(
                                    "中插信息流广告_",
                                    "[中插广告][主工程] 插入广告成功 ！"
                                )

                                pageView.swipeToSpecifiedVideo(pos + 1, false)

                            }
                        }
                    } else if("param_close_ad" == command) {
                        LOG.E(
                            "中插信息流广告_",
                            "[中插广告][主工程] 开始关闭广告成功"
                        )
                        closeMiddleEpisodeAd()
                    }
                }
            }

        })
    }

    /**
     * Fetches a feed-ad view and inserts it as an AdShowState at position. Returns true only when
     * the view is non-null and viewModel.insert succeeds. Only then is the item tracked and the
     * manager sent the transact command with the view's hashCode.
     */
    private fun insertMiddleAdView(preOrderId: Int, position: Int, insertRewardAd: Boolean = false): Boolean {
        if (position < 0) return false

        // 当前位置或下一个位置已是广告则不插入
        if (adapter.items.getOrNull(position) is AdShowState) {
            return false
        }
        // Together with the check above, this keeps two ads from sitting next to each other. With
        // an ad at index 4, a request at 3 fails on this check and a request at 4 fails on the one
        // above.
        if (adapter.items.getOrNull(position + 1) is AdShowState) {
            return false
        }



        // A null view, whether from getAdView or because the manager is null, makes the method
        // return false.
        val view: View? = middleAdManager?.let { manager ->
            val activity = pageView.context as Activity
            val bundle1: Bundle = Bundle()
            bundle1.putBoolean("COMMAND_MIDDLE_AD_TYPE_REWARD", insertRewardAd)
            manager.getAdView(activity, bundle1)
        }

        if (view != null) {
            val adItem = AdShowState(view)

            // 插入广告视图到当前位置
            val insertSuccess = viewModel.insert(adItem, position)

            if (insertSuccess) {
                middleAdItems.add(adItem)

                // 通知广告管理器该广告已插入
                middleAdManager?.let { manager ->
                    val bundle = Bundle()
                    bundle.putString(AdParams.commandKey(), AdParams.transactCommand())
                    bundle.putInt("COMMAND_MIDDLE_AD_HASH_CODE", view.hashCode())
                    manager.transact(bundle, null)
                }

                return true
            }
        }

        return false
    }
    /**
     * Works like insertMiddleAdView, with the same guards. The view comes from
     * middleRewardAdManager, the item is built with the extra constructor flags, and no transact
     * notice is sent after insertion.
     */
    private fun insertMiddleVideoAdView(preOrderId: Int, position: Int, insertRewardAd: Boolean = false): Boolean {
        if (position < 0) return false

        // 当前位置或下一个位置已是广告则不插入
        if (adapter.items.getOrNull(position) is AdShowState) {
            return false
        }
        if (adapter.items.getOrNull(position + 1) is AdShowState) {
            return false
        }

        val view: View? = middleRewardAdManager?.let { manager ->
            val activity = pageView.context as Activity
            val bundle1: Bundle = Bundle()
            bundle1.putBoolean("COMMAND_MIDDLE_AD_TYPE_REWARD", insertRewardAd)
            manager.getAdView(activity, bundle1)
        }

        if (view != null) {
            val adItem = AdShowState(view, false, true)

            // 插入广告视图到当前位置
            val insertSuccess = viewModel.insert(adItem, position)

            if (insertSuccess) {
                middleAdItems.add(adItem)
                return true
            }
        }

        return false
    }

    /**
     * Runs after each page selection to drop tracked ads the user has moved past. The work is
     * posted after the selection's own posted insert request, so it runs after that request.
     */
    private fun removeMiddleAd(position: Int) {
        pageView.post {

            // An ad is dropped when the current position is more than one past it, or its view is
            // detached from the window. It is kept when
            // the current position is its own index or exactly one past it. chapterIndex is a
            // Float, so position 5 with an ad at 4.0 keeps it, and an ad at 3.0 drops it.
            val removedAds = PlayerRecordStore.removeMatching(  middleAdItems,
                removedFilter@ {
                // 条件1：广告位置比当前序号小1以上 (已在当前位置之前播放)
                if (it.chapterIndex < position - 1) return@removedFilter true

                // 条件2：广告视图不在Window上 (比如下拉列表被回收，或者viewpager中被回收)
                if (!it.view.isAttachedToWindow) return@removedFilter true

                // 条件3：当前序号和广告位置相差1，则不移除
                if (position - it.chapterIndex == 1F) return@removedFilter false

                // 当前视频位置等于广告位置也不移除
                if (it.chapterIndex == position.toFloat()) return@removedFilter false

                // 当前视频位置超出广告位置之后一个以上
                val removed = position > it.chapterIndex + 1

                // Fractional indexes fall through to here. At position 5, an ad at 4.5 is kept
                // because 5 > 5.5 is false, while one at 3.5 was already dropped by the first
                // check.
                if (removed) return@removedFilter true

                false
            }
            )

            // Matched ads leave the detail view model's list, and each is reported dismissed by
            // its view's hashCode. Nothing is sent when none match.
            if (removedAds.isNotEmpty()) {
                // 从视图列表中移除广告项
                viewModel.removeItems(removedAds)

                // 通知广告管理器
                removedAds.forEach { ad ->
                    middleAdManager?.let { manager ->
                        val activity = pageView.context as Activity
                        val bundle = Bundle()
                        bundle.putInt("COMMAND_MIDDLE_AD_HASH_CODE", ad.view.hashCode())
                        manager.onAdDismiss(activity, bundle)
                    }
                }
            }
        }
    }

    private fun showRewardMiddleAd() {
        insertRewardVideoManager.insertRewardVideo()
    }

    /**
     * Asks the feed manager, via transact, which ad kind to prepare for this page. Result 1 loads
     * a feed ad and result 2 caches a reward video on the reward manager. The view itself arrives
     * later through a manager's insert callback. Any other value, or null when the feed manager or
     * its reply is missing, returns false.
     */
    private fun tryToInsertMiddleAd(
        itemId: String,
        position: Int,
        chapterIndex: Float,
        itemCount: Int,
        type: Int,
        playId: String
    ): Boolean {
        LOG.E("中插信息流广告_","[主工程] 尝试插入中插广告广告 position " + position +
                "  ，剧集id " + itemId+" 剧集总数 "+itemCount + " 当前视频类型itemType: "+type)
        val bundle = createTryToInsertBundle( itemId, chapterIndex, position, itemCount, type, playId)
        val result =  middleAdManager?.transact(bundle, null)?.getInt(AdParams.resultKey(),0)
        when (result) {
            1 -> { // 信息流
                Log.e(
                    "中插信息流广告_",
                    "[主工程] 开始加信息流视频广告 "
                )
                middleAdManager?.loadAd(pageView.context as Activity, Bundle())
                return true
            }

            2 -> { // 激励视频广告
                Log.e(
                    "中插信息流广告_",
                    "[主工程] 开始缓存广告激励视频广告 "
                )
                middleRewardAdManager?.let { manager ->
                    val  activity = pageView.context as Activity
                    val bundle1: Bundle = Bundle()
                    bundle1.putBoolean("isRewardVideo", true)
                    manager.loadAd(activity, bundle1)
                }
                Log.e("devtrace", "middleRewardAdManager?.loadA2222222")

                return true
            }
        }

        return false
    }

    /**
     * Gate for reward-video ads. When it returns false, no reward manager is built and
     * reward-flagged items take the feed-ad branch in onPageSelected.
     */
    open fun isSupportMiddleRewardVideoAd():Boolean{
        return true;
    }

    /**
     * Must be called before any other method. adapter is cast from the pager, so the pager must
     * already hold a MultiTypeAdapter or the cast throws. The feed manager is built before the
     * reward manager.
     */
    fun init(
        pageView: ShortVideoPageView,
        viewPager: ViewPager2,
        viewModel: ShortPlayDetailViewModel,
        playType: String
    ) {
        this.pageView = pageView
        adapter = viewPager.adapter as MultiTypeAdapter
        this.viewModel = viewModel
        insertRewardVideoManager.setVideoPageView(pageView)
        isSupportStartChapterAdBan = playType == "short_play"

        // 中插信息流广告
        initMiddleAdPosManager()

        // 中插激励视频广告
        initMiddleRewardAdPosManager();

    }

    /**
     * Releases both managers; the call is skipped for a manager that was never built.
     */
    fun onDestroy() {
        middleAdManager?.onDestroy()
        middleRewardAdManager?.onDestroy()
    }

    /**
     * Entry point for each pager selection; it does nothing if neither manager exists. For a
     * VodItem that is an ad it first reports exposure. It then posts an insert request typed 0 for
     * an episode, 1 for a feed ad or 2 for a reward ad, and finally prunes passed ads. Any other
     * item only triggers removeMiddleAd.
     */
    fun onPageSelected(position: Int, item: Any?) {
        if (middleAdManager ==null && middleRewardAdManager ==null){
            return;
        }

        insertRewardVideoManager.setCurrentPosition(position)
        var itemId = ""
        var ad_start_in_position: Float = 0f
        if (item is VodItem) {
            itemId = item.uid
            LOG.E(
                "中插信息流广告_",
                "[主工程]  ！当前位置 item uid " + itemId
            )
            // Ad pages reach this branch only as VodItems, and their chapterIndex becomes the
            // position sent in the next request.
            if (item is AdShowState) { // 广告选集曝光回调

                ad_start_in_position = (item as AdShowState).chapterIndex

                LOG.E(
                    "中插信息流广告_",
                    "[主工程]  当前广告类型 是否时激励视频 " + (item as AdShowState).rewardVideo + "  item uid " + itemId
                )
                // A reward video starts only on its first selection. The exposed flag set just
                // after makes a return visit skip showRewardMiddleAd.
                if (isSupportMiddleRewardVideoAd() && (item as AdShowState).rewardVideo) {
                    if (!(item as AdShowState).exposed) {
                        LOG.E(
                            "中插信息流广告_",
                            "[主工程] 本次为激励式频广告 开始播放 ！当前位置 " + position + " item uid " + itemId
                        )
                        showRewardMiddleAd()
                    }
                         (item as AdShowState).exposed = true
                        LOG.E(
                            "中插信息流广告_",
                            "[主工程] 当前时激励视频 设置广告曝光  item uid " + itemId
                        )

                    // adapter.itemCount is read inside the posted block, so it counts the list as
                    // it stands when the block runs.
                    pageView.post {
                        tryToInsertMiddleAd(
                            itemId,
                            position,
                            ad_start_in_position,
                            adapter.itemCount,
                            2,
                            "-1")
                    }
                    // The early return keeps removeMiddleAd from being called twice for this
                    // selection.
                    removeMiddleAd(position)
                    return


                } else {
                    LOG.E(
                        "中插信息流广告_",
                        "[主工程] 本次为信息广告 开始曝光 ！当前位置 " + position
                    )
                    // Unlike the reward branch, onAdShow is sent on every selection of a feed ad,
                    // not just the first; exposed is set but not checked here.
                    middleAdManager?.let { manager ->
                        val activity = pageView.context as Activity
                        val bundle1: Bundle = Bundle()
                        bundle1.putInt(
                            "COMMAND_MIDDLE_AD_HASH_CODE",
                            (item as AdShowState).view.hashCode()
                        )
                        manager.onAdShow(activity, bundle1) }
                 }

                (item as AdShowState).exposed = true

                LOG.E(
                    "中插信息流广告_",
                    "[主工程] 自渲染信息流 设置广告曝光  item uid " + itemId
                )
                pageView.post {
                    tryToInsertMiddleAd(
                        itemId,
                        position,
                     ad_start_in_position,
                        adapter.itemCount,
                        1,
                        "-1")
                }

            } else if (item is ShortPlayDetailResponsePage.EpisodeItem) {


                // Episodes send their order as the position and pass their playId, while ad pages
                // send "-1" as the playId.
                ad_start_in_position = item.order.toFloat()

                val playId = item.playId.toString() + ""
                pageView.post {
                    tryToInsertMiddleAd(
                        itemId,
                        position,
                        ad_start_in_position,
                        adapter.itemCount,
                        0,
                        playId)
                }
            }
        }

        removeMiddleAd(position)

    }

    /**
     * Resumes the feed manager without naming an ad, unlike setShowing, which passes one view's
     * hashCode.
     */
    fun onResume() {
        middleAdManager?.onAdResume(pageView.context as Activity,null)
        insertRewardVideoManager.processRewardVideoFinishIfNeed()
    }

    /**
     * Reports one ad page becoming visible or hidden to the feed manager, keyed by its view's
     * hashCode. Nothing is sent before the feed manager exists.
     */
    fun setShowing(activity: Activity, showing: Boolean, item: AdShowState) {
        if (showing) {
            middleAdManager?.let { manager ->
                val bundle1: Bundle = Bundle()
                bundle1.putInt("COMMAND_MIDDLE_AD_HASH_CODE", item.view.hashCode())
                manager.onAdResume(activity, bundle1) }
        } else {
            middleAdManager?.let { manager ->
                val bundle1: Bundle = Bundle()
                bundle1.putInt("COMMAND_MIDDLE_AD_HASH_CODE", item.view.hashCode())
                manager.onAdHide(activity, bundle1) }
        }
    }


}
