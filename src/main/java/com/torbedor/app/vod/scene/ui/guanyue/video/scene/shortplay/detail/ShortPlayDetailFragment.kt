/*
 * Hosts a vertically paged short-play player. onCreate loads launch arguments into a placement
 * reporter. onViewCreated builds the scene view, binds it to ShortPlayDetailViewModel, attaches
 * the blocks and the mid-feed ad view model, then starts loading with viewModel.onRefresh.
 * Playback events from the page view drive read-task timing, playReadDuration and reporter
 * tracking, while playChange and addWatchHistory write episodes into short-play history. Every
 * "current item" lookup indexes the adapter at the ViewPager's current position, so it needs
 * mSceneView, which is set only in onViewCreated.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import com.bytedance.playerkit.player.event.StateError
import com.vellelor.iReaderFree.R
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.EpisodeItem
import com.torbedor.app.vod.scene.ui.guanyue.ShortPlayActivity
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdMiddleFeedViewModel
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.PlayerTechTrace
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block.BottomBannerAdBlock
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block.EpisodeDialogBlock
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block.PlayBackBlock
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block.SceneBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.EpisodeInfoConverter
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSessionHelper
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeInfo
import com.torbedor.iReader.account.IAccountChangeCallback
import com.torbedor.iReader.adThird.ThirdPartyTracker
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.bookshelf.coldread.ColdReadHistoryConverter
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.task.TaskMgr
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.presenter.FragmentPresenter
import com.torbedor.iReader.user.NewUserDialogHelper
import com.torbedor.utils.LOG
import loadstate.LoadState
import org.json.JSONObject
import playerevent.PlayerErrorEvent
import readtask.ReadTaskProgressManager2
import readtask.SensorsInfoBuilder

class ShortPlayDetailFragment : BaseFragment<FragmentPresenter<*>>(), ShortPlayDetailContract.PlayerEventListener,
    IAccountChangeCallback {
    /**
     * Each argument is read once, on first access; a missing bundle or key falls back to 0, null,
     * "" or false, while start() itself passes -1 for an unset order.
     */
    val playId by lazy { arguments?.getInt(ARG_PLAY_ID) ?: 0 }
    val playData by lazy { arguments?.getString(ARG_PLAY_DATA) }
    val from by lazy { arguments?.getString(ARG_FROM) ?: "" }
    val isUseHistory by lazy { arguments?.getBoolean(IS_USE_HISTORY) ?: false }
    val order by lazy { arguments?.getInt(ARG_EPISODE_ORDER) ?: 0 }

    private var playTaskProgressManager: ReadTaskProgressManager2? = null
    private val PLAY_TYPE = "short_play"
    /**
     * Built by playReadDurationInit on first use, then started, paused and stopped by playback
     * events and onPause, and handed to the read-task manager in onViewCreated.
     */
    val playReadDuration by lazy { playReadDurationInit() }
    /**
     * The first access, in onCreate, also forces creation of viewModel, because the wrapped
     * reporter comes from it.
     */
    val touFangReporter by lazy { ShortPlayTouFangReporter(viewModel.getTouFangReporter(this)) }

    var mSceneView: ShortVideoSceneView? = null
    /**
     * Scoped to this fragment; playId and isUseHistoryOrder are copied in only when the lazy value
     * is first created.
     */
    internal val viewModel by lazy { ViewModelProvider(this).get(ShortPlayDetailViewModel::class.java).apply {
        this.playId = this@ShortPlayDetailFragment.playId
        this.isUseHistoryOrder = isUseHistory
    } }
    internal val adMiddleFeedViewModel by lazy { ViewModelProvider(this).get(AdMiddleFeedViewModel::class.java) }
    private var bottomBannerAdBlock: BottomBannerAdBlock? = null

    /**
     * Gates the one-time work in playerEntry, so the entry trace and network toast happen at most
     * once per fragment.
     */
    var firstPlay = true
    /**
     * Last item passed to playChange; comparing its playId with the next item detects a switch to
     * a different play.
     */
    var currentItem: EpisodeItem? = null
    /**
     * Every playId passed to playChange, appended on each call, so it holds repeats; it is used
     * only to tell whether a play was already visited.
     */
    private val playIds = mutableListOf<Int>()
    var firstNewDialog = false // 首次入口题小弹窗是否完成

    override fun enableScrollRight() = false
    override fun enableGesture() = false

    /**
     * A lookup that throws, for example on an index out of range, or an item that is not an
     * EpisodeItem gives null, and then nothing is saved.
     */
    private fun addWatchHistory() {
        val pageView = mSceneView?.pageView ?: return
        val item = try {
            pageView.mAdapter.items[pageView.mViewPager.currentItem]
        } catch (e: Exception) {
            null
        } as? EpisodeItem
        if (item != null) {
            val readHistoryModel = ColdReadHistoryConverter.convert(item)
            ShortPlayUtil.updateShortPlayHistory(readHistoryModel)
            ShortPlayUtil.saveColdBookInfo(readHistoryModel)
            // Moves this play's bookshelf entry to the front, with the episode order and count it
            // was left at.
            ShortPlayUtil.updateDramaOrder2First(
                item.playId.toString(),
                item.order,
                item.currentCount
            )
        }
    }

    private val isTouFang: Boolean get() = TextUtils.equals(from, FROM_TOU_FANG)

    /**
     * True for any value from Device.getNetworkType other than -1 and 3.
     */
    private val isTraffic: Boolean get() {
        val type = Device.getNetworkType()
        return type != -1 && type != 3
    }

    /**
     * Runs only when the play changes. Example: from play 5 to an item of play 7, play 5's history
     * is updated and, if it is on the shelf, moved to the front, and the toast shows unless 7 is
     * already in playIds. On the very first call currentItem is null, so nothing is saved and no
     * toast shows.
     */
    private fun playChange(playInfo: EpisodeItem) {
        if (playInfo.playId != currentItem?.playId) {
            currentItem?.also {
                val model = ColdReadHistoryConverter.convert(it)
                ShortPlayUtil.updateShortPlayHistory(model)
            }
            if (ShortPlayUtil.isExistInShortPlayShelf(currentItem?.playId?.toString())) {
                currentItem?.also {
                    ShortPlayUtil.updateDramaOrder2First(
                        it.playId.toString(),
                        it.order,
                        it.currentCount
                    )
                }
            }
            if (currentItem != null && !playIds.contains(playInfo.playId)) {
                PluginRely.showToast("当前短剧已播完，为您推荐下一个短剧")
            }
        }
        playIds.add(playInfo.playId)
        currentItem = playInfo
    }

    /**
     * Sends enter_play_page with the play name, play id and episode id as strings; a null item is
     * ignored.
     */
    private fun trace(item: EpisodeItem?) {
        item ?: return
        val jsonObject = JSONObject().apply {
            put("duanju_name", item.playName)
            put("duanju_id", item.playId.toString())
            put("juji_id", item.id.toString())
        }
        ThirdPartyTracker.track("enter_play_page", jsonObject)
    }

    /**
     * Same adapter lookup as addWatchHistory, converted to EpisodeInfo; returns null before
     * onViewCreated or when the current page holds no EpisodeItem.
     */
    fun getCurPlayInfo(): EpisodeInfo? {
        val pageView = mSceneView?.pageView ?: return null
        val item = try {
            pageView.mAdapter.items[pageView.mViewPager.currentItem]
        } catch (e: Exception) {
            null
        } as? EpisodeItem
        return item?.let { EpisodeInfoConverter.convert(it) }
    }

    /**
     * Called from the 3004 playback event; only the first call traces entry and warns about
     * non-wifi data use.
     */
    fun playerEntry(item: EpisodeItem) {
        if (firstPlay) {
            firstPlay = false
            trace(item)
            if (isTraffic) {
                PluginRely.showToast("当前为非wifi网络，请注意流量消耗")
            }
        }
    }

    /**
     * The dialog helper and the exit report run before finish, while the activity is still alive.
     */
    fun onBackPressed() {
        NewUserDialogHelper.getInstance().onBookDropped(TextUtils.equals(from, FROM_TOU_FANG))
        touFangReporter.reportExit()
        activity?.finish()
    }

    /**
     * Fetches the task for this playId again with the same arguments as onViewCreated; returning
     * false from both callbacks leaves account handling unchanged.
     */
    override fun onAfterAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        playTaskProgressManager?.fetcherTask(playId, 4000)
        return false
    }

    override fun onBeforeAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        return false
    }

    /**
     * Episode order and id default to 0 and are overwritten from the first entry of playData's
     * episode_list. Example: {"name":"X","episode_list":[{"id":12}]} sets the name to X and both
     * order and id to 12.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        touFangReporter.setFrom(from)
        touFangReporter.setDramaId(playId)
        touFangReporter.setPlayId(playId)
        touFangReporter.setEpisodeOrder(0)
        touFangReporter.setEpisodeId(0)

        if (!TextUtils.isEmpty(playData)) {
            val jsonObject = JSON.parseObject(playData)
            if (jsonObject.containsKey("name")) {
                val name = jsonObject.getString("name")
                touFangReporter.setPlayName(name)
            }
            if (jsonObject.containsKey("episode_list")) {
                // episode_list is read as a string and parsed again, so it is handled the same way
                // whether it was stored as text or as an array.
                val array = JSON.parseArray(jsonObject.getString("episode_list"))
                if (array.size > 0) {
                    val episodeObject = array.getJSONObject(0)
                    if (episodeObject.containsKey("id")) {
                        touFangReporter.setEpisodeOrder(episodeObject.getInteger("id"))
                        touFangReporter.setEpisodeId(episodeObject.getInteger("id"))
                    }
                }
            }
        }

        // A non-positive id reports init failure and returns before ColdReadManager is enabled and
        // the session helper is reset; onViewCreated still runs afterwards.
        if (playId <= 0) {
            touFangReporter.trackInit(false, "未获取正确第短剧 id")
            return
        } else {
            touFangReporter.trackInit(true, "")
        }
        ColdReadManager.setEnabled(true)
        ShortVideoSessionHelper.instance.reset()
    }

    /**
     * onViewCreated casts the returned view to ShortVideoSceneView, so this must keep returning
     * that type.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ShortVideoSceneView(inflater.context).apply {
            setBackgroundColor(resources.getColor(R.color.zyvod_color_000000))
        }
    }

    /**
     * The task manager is detached before it is released; the banner block is null if the view was
     * never created.
     */
    override fun onDestroy() {
        super.onDestroy()
        adMiddleFeedViewModel.onDestroy()
        bottomBannerAdBlock?.onDestroy()
        playTaskProgressManager?.onDetachFromFragment()
        playTaskProgressManager?.release()
    }

    /**
     * History is saved on every pause; the task upload is posted 1500 ms later on the scene view
     * and is skipped if mSceneView is null.
     */
    override fun onPause() {
        super.onPause()
        addWatchHistory()
        playReadDuration.stop()
        mSceneView?.postDelayed({ TaskMgr.getInstance().uploadTasks() }, 1500)
        ShortPlayUtil.setPlaying(false)
        AdUtil.onShortVideoFragmentLifeCircle("on_pause")
    }

    override fun onResume() {
        // Set before super.onResume so the values are in place when the base class resume runs.
        mPage = "播放页"
        mPageType = "play"
        super.onResume()
        playTaskProgressManager?.onResumeFromFragment(this)
        adMiddleFeedViewModel.onResume()
        ShortPlayUtil.setPlaying(true)
        AdUtil.onShortVideoFragmentLifeCircle("on_resume")
        // Re-sends the entry trace on each resume; it is a no-op until a 3004 event has set
        // currentItem.
        trace(currentItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe only because onCreateView always returns a ShortVideoSceneView.
        val sceneView = view as ShortVideoSceneView
        mSceneView = sceneView
        PlayerTechTrace(sceneView, viewLifecycleOwner)
        val videoPageView = sceneView.pageView
        videoPageView.bindLifecycleOwnerAndDataSource(viewLifecycleOwner, viewModel)
        videoPageView.adapterApply(adapterApplyCallback(videoPageView, this))
        // Kept in a field so onDestroy can release it.
        bottomBannerAdBlock = BottomBannerAdBlock(viewModel, PLAY_TYPE)
        mSceneView?.blockManager?.addBlock(bottomBannerAdBlock!!)
        mSceneView?.blockManager?.addBlock(PlayBackBlock(this, viewModel))
        videoPageView.blockManager?.addBlock(SceneBlock(this, viewModel))
        videoPageView.blockManager?.addBlock(EpisodeDialogBlock(this, viewModel))

        // Dispatches on the event code: 2004 starts timing, 2005 and 2009 pause it, 3004 marks the
        // current episode, and 100001 and 100002 report the load result; other codes are ignored.
        videoPageView.addPlaybackListener { event ->
            when (event.code()) {
                // Sensor info for the current item is attached before the read task starts, so the
                // task carries this episode's data.
                2004 -> {
                    val pageView = sceneView.pageView
                    val item = try {
                        pageView.mAdapter.items[pageView.mViewPager.currentItem]
                    } catch (e: Exception) {
                        null
                    } as? EpisodeItem
                    if (item != null) {
                        playTaskProgressManager?.setSensorsInfo(SensorsInfoBuilder.build(item))
                    }
                    playTaskProgressManager?.startReadTask()
                    playReadDuration.start()
                }
                2005 -> {
                    playTaskProgressManager?.pauseReadTask()
                    playReadDuration.pause()
                }
                // Reports a failed play state with the StateError message, or "" when the event is
                // not a StateError.
                2009 -> {
                    touFangReporter.trackPlayState(false, (event as? StateError)?.e?.message ?: "")
                    playTaskProgressManager?.pauseReadTask()
                    playReadDuration.pause()
                }
                // Updates viewModel.currentEpisodeInfo, runs the one-time entry work and
                // play-change bookkeeping, then reports success; the dialog helper is shown only
                // on the first such event.
                3004 -> {
                    val pageView = sceneView.pageView
                    val item = try {
                        pageView.mAdapter.items[pageView.mViewPager.currentItem]
                    } catch (e: Exception) {
                        null
                    } as? EpisodeItem
                    if (item != null) {
                        viewModel.currentEpisodeInfo = EpisodeInfoConverter.convert(item)
                        playerEntry(item)
                        playChange(item)
                    }
                    touFangReporter.trackPlayState(true, "")
                    if (!firstNewDialog) {
                        NewUserDialogHelper.getInstance().onBookDropShown(activity, TextUtils.equals(from, FROM_TOU_FANG))
                        firstNewDialog = true
                    }
                }
                // Refreshes the reporter's play and episode ids from the current item before
                // reporting a successful load.
                100001 -> {
                    val pageView = sceneView.pageView
                    val item = try {
                        pageView.mAdapter.items[pageView.mViewPager.currentItem]
                    } catch (e: Exception) {
                        null
                    } as? EpisodeItem
                    if (item != null) {
                        touFangReporter.setPlayId(item.playId)
                        touFangReporter.setPlayName(item.playName)
                        touFangReporter.setEpisodeId(item.id)
                    }
                    touFangReporter.trackLoadResult(true, "")
                }
                // An empty or missing message is replaced with a fixed text so the failure report
                // always has a reason.
                100002 -> {
                    val msg = (event as? PlayerErrorEvent)?.message() ?: ""
                    touFangReporter.trackLoadResult(false, msg.ifEmpty { "播放器内部解析错误" })
                }
            }
        }

        val viewPager = videoPageView.viewPager()
        // The ad view model is initialised before its state is observed; a pair whose second value
        // is null shows nothing.
        adMiddleFeedViewModel.init(videoPageView, viewPager, viewModel, PLAY_TYPE)
        adMiddleFeedViewModel.adShowState.observe(viewLifecycleOwner) {
            LOG.I("中插信息流广告_", "ON_PAGE_SELECTED  adShowState: $it")
            it.second?.let { ad -> adMiddleFeedViewModel.setShowing(videoPageView.context as Activity, it.first, ad) }
        }
        viewPager.registerOnPageChangeCallback(pageChangeCallback(viewPager, this))
        sceneView.bindViewModel(viewModel)
        sceneView.bindDataSource(viewModel)
        sceneView.setRefreshEnabled(false)
        // The load state is reset before onRefresh so the first page starts clean.
        sceneView.resetState()
        viewModel.onRefresh()
        viewModel.loadMoreEvent.observe(viewLifecycleOwner, Observer {
            when (it) {
                is LoadState.LoadReset -> {
                    sceneView.resetState()
                }
                is LoadState.LoadLoaded -> {
                    sceneView.updateLoadState(true, it.hasMore, it.isFirstPage)
                    // When a loaded page has more data and initOrder is at least 1, the swipe to
                    // the key video is posted so it runs after the new page is laid out.
                    if (it.hasMore && viewModel.initOrder >= 1) {
                        mSceneView?.post {
                            mSceneView?.pageView?.swipeToKeyVideo(keyVideoSwipeCallback(this))
                        }
                    }
                }
                is LoadState.ErrorState -> {
                    // Load errors pass isLoadMore through; an empty message is reported as a
                    // network error.
                    sceneView.updateLoadState(false, it.isLoadMore, false)
                    if (TextUtils.isEmpty(it.errorMessage)) {
                        touFangReporter.trackLoadResult(false, "网络错误")
                    } else {
                        touFangReporter.trackLoadResult(false, it.errorMessage)
                    }
                }
            }
        })
        // Created only here, after the listeners are wired; if there is no activity it stays null
        // and every later call on it does nothing.
        playTaskProgressManager = activity?.let { ReadTaskProgressManager2(it) }
        playTaskProgressManager?.setDefaultStyleType(4)
        playTaskProgressManager?.fetcherTask(playId, 4000)
        playTaskProgressManager?.setReadTaskReadDuration(playReadDuration)
        // Marks that a short play was opened from the toufang source, as decided by the from
        // argument.
        if (isTouFang) {
            ShortPlayUtil.setHasOpenShortPlayByTouFang()
        }
    }

    companion object {
        const val ARG_PLAY_ID = "short_play_id"
        const val ARG_PLAY_DATA = "short_play_data"
        const val ARG_FROM = "from"
        const val IS_USE_HISTORY = "play_location_use_history"
        const val ARG_EPISODE_ORDER = "episode_order"

        const val FROM_TOU_FANG = "toufang"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context?, playId: Int, from: String? = null, playData: String = "", isUseHistory: Boolean = false, order: Int = -1) {
            val intent = Intent(context, ShortPlayActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(ARG_PLAY_ID, playId)
            bundle.putString(ARG_PLAY_DATA, playData)
            bundle.putString(ARG_FROM, from)
            bundle.putBoolean(IS_USE_HISTORY, isUseHistory)
            bundle.putInt(ARG_EPISODE_ORDER, order)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }
    }
}
