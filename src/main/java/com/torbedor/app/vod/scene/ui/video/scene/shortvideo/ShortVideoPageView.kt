/*
 * Hosts a vertical ViewPager2, wrapped by a BlockManager view, whose items come from an observed
 * VodItem list and are diffed into the adapter. A single PlaybackController is shared by all
 * pages. togglePlayback decides, for each selected page, whether to stop it or to bind and start
 * its VideoView. Page selection, list updates, lifecycle events and audio focus changes all lead
 * into togglePlayback, onPause or onResume. Controller events pass through processPlayerEvent,
 * which forwards them to listeners on the main-thread Dispatcher and updates preload strategy
 * keyed by pageName. bindLifecycleOwnerAndDataSource must be called before anything plays, because
 * togglePlayback needs a RESUMED lifecycle.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsStrategyManager
import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager
import com.bytedance.playerkit.utils.Asserts
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.api.VodDataSource
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.MediaSourceFactory
import com.torbedor.app.vod.scene.ui.video.scene.ListDiffCallbackFactory
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ViewPagerBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.util.AudioFocusChangeListener
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.util.AudioFocusManager
import com.torbedor.utils.LOG
import v6.AdItem
import event.PlaybackStartEvent
import playerevent.PlayerErrorEvent

class ShortVideoPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver,
    Observer<List<VodItem>> {
    val TAG_PLAYER = "TAG_PLAYER"
    /**
     * Set only by bindLifecycleOwnerAndDataSource; it gates playback on lifecycle state and scopes
     * the LiveData observation.
     */
    private var mLifecycleOwner: LifecycleOwner? = null
    private var mDataSource: VodDataSource<*>? = null
    /**
     * One controller for every page, bound to at most one VideoView at a time and rebound as the
     * selection changes.
     */
    private val mPlaybackController = PlaybackController()

    var mAdapter = ShortVideoAdapter()
    /**
     * Key for all DsStrategyManager calls; the enable call in init always sees "play", because
     * init runs before a caller can change it.
     */
    var pageName: String = "play"

    /**
     * ViewPager2's first child is its internal RecyclerView; the hard cast throws if it isn't. The
     * result is the view stored under the R.id.video_view tag of the page's item view, or null
     * when that page has no laid-out view.
     */
    private fun findItemViewByPosition(pager: ViewPager2, position: Int): View? {
        val recyclerView = pager.getChildAt(0) as RecyclerView
        val manager = recyclerView.layoutManager as LinearLayoutManager?
        return manager?.findViewByPosition(position)?.getTag(R.id.video_view) as View?
    }

    /**
     * Null until a lifecycle owner is bound, which makes togglePlayback return early.
     */
    private val mLifecycle: Lifecycle?
        get() = mLifecycleOwner?.lifecycle

    /**
     * Turns hardware decode off through MediaSourceFactory and drops this page's preload state. It
     * then notifies every item with the payload "updateUrl", so item bindings receive a partial
     * update instead of a full rebind.
     */
    private fun onChangedDecode() {
        MediaSourceFactory.setHardwareDecode(false)
        DsStrategyManager.instance().clearAll(pageName)
        mAdapter.run {
            notifyItemRangeChanged(0, items.size, "updateUrl")
        }
    }

    /**
     * Does nothing with no player or when already paused; a completed, non-looping player is left
     * as it is.
     */
    private fun onPause() {
        val player = mPlaybackController.player() ?: return
        if (player.isPaused) return
        if (player.isLooping || !player.isCompleted) {
            mPlaybackController.pausePlayback()
        }
    }

    /**
     * Returns early when the current page holds a non-AdItem. Otherwise it restarts only if a
     * VideoView is already bound.
     */
    private fun onResume() {
        if (mAdapter.items.isNotEmpty()
            && viewPager().currentItem < mAdapter.items.size
            && mAdapter.items[viewPager().currentItem] !is AdItem
        ) {
            return
        }

        if (mPlaybackController.videoView() != null) {
            startPlaybackInner()
        }
    }

    /**
     * Posts to the main looper. Listeners added here receive every controller event plus the start
     * and error events this view raises.
     */
    private val mDispatcher: Dispatcher = Dispatcher(Looper.getMainLooper())
    /**
     * Dispatches first, so listeners see every event before any page or strategy changes below.
     */
    private fun processPlayerEvent(event: Event) {
        // 分发事件
        mDispatcher.dispatchEvent(event)

        when (event.code()) {
            1003 -> {
                DsStrategyManager.instance().updatePage(pageName)
            }

            3004 -> {
                // Reports the bound data source's mediaId, or an empty string when no view is
                // bound.
                DsStrategyManager.instance()
                    .changePlay(mPlaybackController.videoView()?.dataSource?.mediaId ?: "", pageName)
            }

            20001 -> {
                DsStrategyManager.instance().updatePage(pageName)
            }

            // playback completed: move on to the next video unless looping
            2008 -> {
                val player = event.owner(Player::class.java)
                if (player != null && !player.isLooping()) {
                    // Sets the flag before swiping so blocks can read it; on the last page the
                    // swipe is ignored by the range check.
                    blockManager?.putData("completed_event", true)
                    swipeToNextVideo()
                }
            }

            // player error: a decode failure switches the decode mode and reloads the urls
            2009 -> {
                val errorEvent = event as? StateError
                // A non-StateError event or a missing error gives -1, which never matches.
                val code = errorEvent?.e?.code ?: -1
                if (code == -499981) {
                    onChangedDecode()
                }
            }
        }
    }

    /**
     * Without a bound view it only raises PlayerErrorEvent. PlaybackStartEvent goes out before
     * startPlayback, so listeners see it even if starting fails.
     */
    private fun startPlaybackInner() {
        if (mPlaybackController.videoView() == null) {
            mDispatcher.obtain(PlayerErrorEvent::class.java, this).apply { setMessage("未绑定 videoView") }.dispatch()
            return
        }
        mDispatcher.obtain(PlaybackStartEvent::class.java, this).dispatch()


        mPlaybackController.startPlayback()
    }

    /**
     * Runs posted from onPageSelected and from onChanged. For a non-AdItem page it stops playback
     * and publishes only the position. Otherwise it needs a RESUMED lifecycle and a VideoView on
     * the page. It then binds the view if none is bound, or stops and rebinds if the view differs,
     * and starts playback.
     */
    internal fun togglePlayback(position: Int) {
        if (mAdapter.items.isNotEmpty()
            && viewPager().currentItem < mAdapter.items.size
            && mAdapter.items[viewPager().currentItem] !is AdItem
        ) {
            blockManager?.putData("onPage_selected", position)
            mPlaybackController.stopPlayback()
            return
        }
        val lifecycle = mLifecycle ?: return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        val view = findItemViewByPosition(mViewPager, position)
        // Also true when the page isn't laid out yet, since findItemViewByPosition then returns
        // null.
        if (view !is VideoView) {
            mDispatcher.obtain(PlayerErrorEvent::class.java, this).apply { setMessage("当前页面未找到 VideoView") }
                .dispatch()
            return
        }
        // Focus is requested before starting, so the focus listener registered at ON_CREATE can
        // pause on loss.
        AudioFocusManager.requestAudioFocus()

        if (mPlaybackController.videoView() == null) {
            LOG.E(
                TAG_PLAYER,
                "ShortVideoPageView#togglePlayback()  bind() & startPlayback()  mController 中无videoView，开始播放"
            )
            mPlaybackController.bind(view)
            startPlaybackInner()
        } else {
            // This data check is made only when a view was already bound; a first bind starts
            // without it.
            if (position >= mAdapter.items.size || mAdapter.items[position] == null) {
                // 不可播放的item
                LOG.E(TAG_PLAYER, "ShortVideoPageView#togglePlayback()  当前没有item 或 item 不可播放")
                mDispatcher.obtain(PlayerErrorEvent::class.java, this).apply { setMessage("当前页面未找到 数据") }
                    .dispatch()
                return
            }
            if (view != mPlaybackController.videoView()) {
                LOG.E(
                    TAG_PLAYER,
                    "ShortVideoPageView#togglePlayback() stopPlayback() &  bind()  mController 有不同的中不同的videoView "
                )
                mPlaybackController.stopPlayback()
                mPlaybackController.bind(view)
            }

            LOG.E(TAG_PLAYER, "ShortVideoPageView#togglePlayback() startPlayback()   开始播放")
            startPlaybackInner()
        }
        // page_item is published only for an in-range position, while onPage_selected is always
        // published.
        if (position < mAdapter.items.size)
            blockManager?.putData("page_item", mAdapter.items[position])
        blockManager?.putData("onPage_selected", position)
    }

    /**
     * Runs the block against the same adapter the pager uses, for example to register further item
     * types.
     */
    fun adapterApply(block: ShortVideoAdapter.() -> Unit) {
        mAdapter.block()
    }

    /**
     * Must be called on the main thread, checked by Asserts.
     */
    fun addPlaybackListener(listener: Dispatcher.EventListener) {
        Asserts.checkMainThread()
        mDispatcher.addEventListener(listener)
    }

    fun removeAllPlaybackListeners() {
        Asserts.checkMainThread()
        mDispatcher.removeAllEventListener()
    }

    /**
     * With a new owner and the same source, the source is re-observed under the new owner. With a
     * new source, the first block only detaches and the second block observes the new source. With
     * the same owner and source, nothing changes.
     */
    fun bindLifecycleOwnerAndDataSource(lifecycleOwner: LifecycleOwner, dataSource: VodDataSource<*>) {
        if (lifecycleOwner != mLifecycleOwner) {
            mLifecycleOwner?.lifecycle?.removeObserver(this)
            mDataSource?.dataSource?.removeObserver(this)
            mLifecycleOwner = lifecycleOwner
            mLifecycleOwner?.lifecycle?.addObserver(this)
            if(mDataSource == dataSource)
                dataSource.dataSource.observe(lifecycleOwner, this)
        }

        if (mDataSource != dataSource) {
            mDataSource?.dataSource?.removeObserver(this)
            mDataSource = dataSource
            mDataSource?.dataSource?.observe(lifecycleOwner, this)
        }

    }

    fun controller(): PlaybackController = mPlaybackController

    fun dataSource(): VodDataSource<*>? = mDataSource

    fun getAdapter() = mAdapter

    /**
     * An out-of-range current index throws inside items and is turned into null; a type mismatch
     * also gives null.
     */
    inline fun <reified T> getCurrentItem(): T? =
        try {
            mAdapter.items[mViewPager.currentItem] as? T?
        } catch (e: Exception) {
            null
        }

    /**
     * The index counts only VodItem entries, so it equals the pager position only when every
     * earlier entry is a VodItem; it is -1 when nothing matches.
     */
    fun getIndexForKey(block: (VodItem) -> Boolean): Int {
        mAdapter.items.filterIsInstance<VodItem>().forEachIndexed { index, t ->
            if (block.invoke(t))
                return index
        }

        return -1
    }

    /**
     * Created in init; blocks exchange data through it using string keys such as
     * "onPage_selected".
     */
    var blockManager: BlockManager? = null

    /**
     * mAdapter is initialised above, so the pager gets a non-null adapter. togglePlayback is
     * posted, so the page lookup runs after this callback returns.
     */
    val mViewPager: ViewPager2 = ViewPager2(context).apply {
        orientation = ViewPager2.ORIENTATION_VERTICAL
        adapter = mAdapter
        registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                this@apply.post { togglePlayback(position) }
            }
        })
    }

    /**
     * Runs after the property initialisers, so the adapter, the pager and pageName already exist.
     * The adapter and this view are put into the BlockManager before ViewPagerBlock is added. The
     * created view fills the layout, and the controller listener is registered last.
     */
    init {
        DsStrategyManager.instance().enable(1, 0, context.applicationContext, pageName)
        blockManager = BlockManager(context)
        blockManager?.putData(mAdapter)
        blockManager?.putData(this)
        blockManager?.addBlock(ViewPagerBlock(mViewPager))
        addView(blockManager?.createViewInGroup(FrameLayout(context)), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        mPlaybackController.addPlaybackListener(::processPlayerEvent)
    }

    /**
     * A LifecycleRegistry replays missed events to a new observer, so ON_CREATE arrives even if
     * binding happens late, and that is where the focus listener is stored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                AudioFocusManager.registerObserver(object : AudioFocusChangeListener {
                    override fun onAudioFocusChange(focusChange: Int) {

                        // Every kind of focus loss pauses; only AUDIOFOCUS_GAIN resumes.
                        when (focusChange) {
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                                onPause()
                            }
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                                onPause()
                            }
                            AudioManager.AUDIOFOCUS_LOSS -> {
                                onPause()
                            }
                            AudioManager.AUDIOFOCUS_GAIN -> {
                                onResume()
                            }
                            else -> {}
                        }
                    }
                }.also { mAudioFocusChangeListener = it })
                MyStrategyManager.setRenderCount(1)
                MyStrategyManager.setRenderPrevious(false)
                DsStrategyManager.instance().enable(1, 0, context.applicationContext, pageName)

            }
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_DESTROY -> {
                blockManager?.onDestroy()
                // Unregisters the same listener instance stored at ON_CREATE.
                AudioFocusManager.unregisterObserver(mAudioFocusChangeListener!!)
                AudioFocusManager.abandonAudioFocus()
                mPlaybackController.stopPlayback()
                DsStrategyManager.instance().clearAll(pageName)

            }
            else -> {}
        }
    }

    /**
     * Kept so that ON_DESTROY can unregister exactly the listener registered at ON_CREATE.
     */
    private var mAudioFocusChangeListener: AudioFocusChangeListener? = null

    fun removePlaybackListener(listener: Dispatcher.EventListener) {
        Asserts.checkMainThread()
        mDispatcher.removeEventListener(listener)
    }

    fun swipeToKeyVideo(block: (VodItem) -> Boolean) {
        // A miss gives -1, which swipeToSpecifiedVideo ignores.
        swipeToSpecifiedVideo(getIndexForKey(block))
    }

    fun swipeToNextVideo() {
        swipeToSpecifiedVideo(viewPager().currentItem + 1, true)
    }

    fun swipeToPreVideo() {
        swipeToSpecifiedVideo(viewPager().currentItem - 1, true)
    }

    /**
     * Out-of-range targets are dropped: with 5 items, a position of -1 or 5 leaves the current
     * page in place.
     */
    fun swipeToSpecifiedVideo(position: Int, isSmooth: Boolean = false) {
        if (position in 0 until mAdapter.itemCount) {
            viewPager().setCurrentItem(position, isSmooth)
        }
    }

    fun viewPager() = mViewPager

    override fun onChanged(list: List<VodItem>) {
        // The diff compares the old items with the new list, so the items must be replaced after
        // calculation but before dispatchUpdatesTo.
        DiffUtil.calculateDiff(
            ListDiffCallbackFactory.Companion.instance()
                .createCallback(mAdapter.items, list ?: listOf())
        ).run {
            mAdapter.items = list ?: listOf<VodItem>()
            dispatchUpdatesTo(mAdapter)
        }
        // Both preload managers get sources built from the same new list.
        DsStrategyManager.instance().setStrategySources(strategySources(list ?: listOf()), "", pageName)
        MyStrategyManager.instance().setStrategySources(strategySources(list ?: listOf()))
        // Only when the pager's RecyclerView already has page views; with none laid out, nothing
        // is toggled here.
        if ((viewPager().getChildAt(0) as? ViewGroup)?.childCount ?: 0 > 0) {
            togglePlayback(viewPager().currentItem)
        }
    }
}
