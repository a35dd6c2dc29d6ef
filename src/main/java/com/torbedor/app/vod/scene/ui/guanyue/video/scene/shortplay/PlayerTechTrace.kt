/*
 * Turns playback events from the scene view's controller into trace reports and keeps running
 * watch totals for the session. The init block registers one listener that dispatches on event
 * codes. A change to a new media id resets per-video timing and counts a start. First render
 * reports the time since that switch. Buffering start and end are paired by buffer id. Play and
 * pause bracket a watch interval that pause adds to playerRecord. When the lifecycle owner pauses,
 * the totals are saved to PlayerRecordStore, and a record left from another day is reported and
 * cleared first.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay

import android.os.SystemClock
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoCacheUpdate
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager
import com.torbedor.app.tech.trace.api.AbsTechTrace
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.iReader.tools.DATE

import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * 短视频技术打点
 */
class PlayerTechTrace(shortVideoSceneView: ShortVideoSceneView, lifecycleOwner: LifecycleOwner) : LifecycleEventObserver{

    private var mLifecycleOwner: LifecycleOwner? = null
    /**
     * Held weakly, so every getter below that goes through the view yields null once the view is
     * collected.
     */
    var mViewPagerRef: WeakReference<ShortVideoSceneView>? = null
    /**
     * Zero means no watch interval is open: start sets it and pause closes it.
     */
    var mBeginTime: Long = 0 //开始观看时间
    var startPlayBackTime: Long = 0 // 开始播放时间节点
    /**
     * Keyed by buffer id, so each buffering end is matched with its own start.
     */
    var bufferBeginTime: HashMap<Int?, Long?> = hashMapOf() //开始缓冲时间
    var currentMediaId : String = "" //当前视频ID
    var renderingStartTime : Long = 0 //首帧，视频帧在屏幕表面渲染的起始时间
    /**
     * Episode orders of the previous and current video, compared by firstFrameType.
     */
    var lastOrder: Int = 0
    var currentOrder: Int = 0
    var isCache : Boolean = false //是否有缓存
    val playerRecord = PlayerRecordData() // 用于记录播放时长数据
    private var savedRecord = PlayerRecordData() // in-memory totals at the last save

    init {
        //ViewPager引用
        mViewPagerRef = WeakReference<ShortVideoSceneView>(shortVideoSceneView)
        //添加播放监听事件
        mViewPagerRef?.get()?.pageView?.controller()?.addPlaybackListener { event ->
            when (event.code()) {
                //开始播放
                2004 -> start()
                //暂停播放
                2005 -> pause()
                //释放资源
                2006, 2007 -> {
                    // Only a release of the tracked video clears its timing, and releases of other
                    // sources leave it as it is.
                    if (mediaSource?.mediaId == currentMediaId) {
                        reset()
                    }
                }
                //播放完成
                2008 -> PlayEndTrace().report()
                //播放出错
                2009 -> {
                    // Events that are not StateError fall back to code -1 and an empty message.
                    val errorCode = (event as? StateError)?.e?.code ?: -1
                    val errorMsg = (event as? StateError)?.e?.message ?: ""
                    PlayErrorTrace(errorCode, errorMsg).report()
                }
                //切换视频
                10002 -> {
                    // Repeated switch events for the same media id only log, so startCount grows
                    // once per change of id.
                    if (currentMediaId != mediaSource?.mediaId) {
                        lastOrder = currentOrder
                        currentOrder = item?.order ?: 0
                        reset()
                        // The id and start time are set after reset, because reset clears both.
                        currentMediaId = mediaSource?.mediaId ?: ""
                        startPlayBackTime = currentTime
                        playerRecord.startCount ++
                        PlaySwitchTrace().report()
                    }
                    Log.e("trace_dev", "开始播放0" + mediaSource?.mediaId)
                }
                // 首帧播放时长
                3004 -> {
                    renderingStartTime = currentTime
                    Log.e("trace_dev", "首帧播放111" + mediaSource?.mediaId + ",reRend==" + MyStrategyManager.instance().renderSuccess[mediaSource?.mediaId])
                    // First-frame time is measured from the switch event's time, and the type and
                    // status are read at this moment.
                    FirstFrameTrace(firstFrameType = firstFrameType, firstFrameTime = renderingStartTime - startPlayBackTime, firstFrameStatus = firstFrameStatus).report()
                    Log.e("trace_dev", "首帧播放" + mediaSource?.mediaId + ",time==" + (renderingStartTime - startPlayBackTime))
                }
                //缓冲结束
                3008 -> {
                    val bufferEvent = event as? InfoBufferingEnd
                    // A buffer id with no recorded start gives 0, which the check below uses to
                    // skip the report.
                    val beginTime = bufferBeginTime[bufferEvent?.bufferId ?: 0] ?: 0L
                    val stalledDuration = currentTime - beginTime
                    if (beginTime != 0L) {
                        BufferingEndTrace(stalledDuration).report()
                    }
                }
                //缓冲
                3007 -> {
                    val bufferEvent = event as? InfoBufferingStart
                    val info = InfoBufferingStart.mapBufferingType(bufferEvent?.bufferingType ?: -1)
                    // A missing event or id is stored under key 0.
                    bufferBeginTime[bufferEvent?.bufferId ?: 0] = currentTime
                    BufferingStartTrace(info).report()
                }
                //下载缓存
                3016 -> {
                    val downloadEvent = event as? InfoCacheUpdate
                    // Any cached byte count above zero marks the current video as cached until
                    // reset clears it.
                    isCache = (downloadEvent?.cachedBytes ?: 0L) > 0
                }
            }
        }

        //生命周期状态监听
        if (mLifecycleOwner != lifecycleOwner) {
            mLifecycleOwner?.lifecycle?.removeObserver(this)
            mLifecycleOwner = lifecycleOwner
            mLifecycleOwner?.lifecycle?.addObserver(this)
        }
    }

    /**
     * Uptime milliseconds come from a monotonic clock that ignores wall-clock changes and stops
     * during deep sleep.
     */
    private val currentTime : Long
        get() {
            return SystemClock.uptimeMillis()
        }

    val controller : PlaybackController?
        get() {
            return mViewPagerRef?.get()?.pageView?.controller()
        }

    val mediaSource : MediaSource?
        get() {
            return controller?.videoView()?.getDataSource()
        }

    fun start(){
        // A second start while an interval is open keeps the first begin time.
        if (mBeginTime != 0L) {
            return
        }
        mBeginTime = currentTime
    }

    fun pause(){
        if (mBeginTime == 0L) {
            return
        }
        val currentTime = currentTime
        val duration = currentTime - mBeginTime
        // For example, a start at 10000 and a pause at 16500 add 6500 ms to the total and report
        // 6500 twice.
        playerRecord.duration += duration
        PlayDurationTrace(duration).report()
        WatchDurationTrace(duration).report()
        // Closing the interval makes a repeated pause do nothing.
        mBeginTime = 0
    }

    private fun reportPlayDuration() {
        // Closes any open interval first, so its time is in playerRecord before the save.
        pause()
        val cached = PlayerRecordStore.load()
        // A stored record from another day is reported once and removed before today's record is
        // written.
        if (cached != null && cached.timestamp != DATE.getFixedDateYMD()) {
            report(cached)
            PlayerRecordStore.clear()
        }
        // The stored record for today gains only what accumulated since the last save, while the
        // in-memory totals keep accumulating across pauses.
        val base = cached?.takeIf { it.timestamp == DATE.getFixedDateYMD() } ?: PlayerRecordData()
        // Example: stored today at 5000 ms and 2 starts, 8000 and 3 in memory, 3000 and 1 at the
        // last save gives 10000 ms and 4 starts.
        PlayerRecordStore.save(PlayerRecordData(DATE.getFixedDateYMD(), base.duration + playerRecord.duration - savedRecord.duration, base.startCount + playerRecord.startCount - savedRecord.startCount))
        savedRecord = PlayerRecordData(DATE.getFixedDateYMD(), playerRecord.duration, playerRecord.startCount)
        PlayerRecordUploader.upload(playerRecord)
    }

    private fun report(recordData: PlayerRecordData){
        // Records with no watched time are not reported.
        if (recordData.duration > 0) PlayRecordTrace(recordData.startCount, recordData.duration).report()
    }

    /**
     * lastOrder, currentOrder and the watch totals survive this; only per-video first-frame and
     * cache state is cleared.
     */
    fun reset(){
        isCache = false
        currentMediaId = ""
        startPlayBackTime = 0L
        renderingStartTime = 0L
    }

    val item : ShortPlayDetailResponsePage.EpisodeItem?
        get() {
            return try {
                // Reads the adapter item at the pager's current position, and any exception, such
                // as an index outside the list, gives null.
                mViewPagerRef?.get()?.pageView?.let { sceneView ->
                    sceneView.mAdapter.items[sceneView.mViewPager.currentItem] as? ShortPlayDetailResponsePage.EpisodeItem
                }
            }catch (e : Exception){
                null
            }

        }

    val firstFrameType: String
        get() {
            // Example: moving from order 3 to 4 gives slide, while a first video (lastOrder 0) or
            // a jump from 3 to 7 gives click.
            return if (lastOrder != 0 && abs(currentOrder - lastOrder) <= 1) {
                "slide_first_frame"
            } else {
                "click_first_frame"
            }
        }

    val firstFrameStatus: String
        get() {
            // Without cache the status is the no-cache one whatever the pre-render flag says.
            val reRend = MyStrategyManager.instance().renderSuccess[mediaSource?.mediaId] ?: false
            return when {
                isCache && !reRend -> "cache_no_preRender"
                isCache && reRend -> "cache_and_preRender"
                else -> "no_cache_no_preRender"
            }
        }


    /**
     * LifecycleEventObserver
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Only ON_PAUSE triggers saving, and other lifecycle events are ignored.
            Lifecycle.Event.ON_PAUSE -> reportPlayDuration()
            else -> {}
        }
    }
}
