/*
 * Inserts a mid-feed reward video ad into the short-video page and restores the feed when it
 * finishes. insertRewardVideo sends a command to AdProxy and registers a lifecycle callback. When
 * an activity accepted by ActivityHook.isHookPath next resumes, the callback overlays a
 * transparent RewardSelfView and a PlayInfoLayout view on its content area, sets isShowRewardVideo
 * and unregisters itself. Later, processRewardVideoFinishIfNeed swipes the page to the next or
 * previous video and sends a close command. It picks the direction from the gesture the overlay
 * reported, or else from the positions recorded through setCurrentPosition.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.reward

import adbundle.AdBundleKeys

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.torbedor.ad.api.AdProxy
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.app.hook.ActivityHook
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.view.PlayInfoLayout
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.tools.LOG
import com.torbedor.utils.HandlerUtil
import com.torbedor.iReader.tools.Util

import org.json.JSONException

class InsertRewardVideoManager {

    //上一个播放条目下标
    private var lastSelectPosition = -1

    //当前播放条目下标
    private var currentSelectPosition = 0

    //手势方向
    private var isGotoNext: Boolean? = null

    //是否激励视频
    private var isShowRewardVideo = false

    //外部容器
    private var videoPageView: ShortVideoPageView? = null

    /**
     * Stores the swipe direction reported by the overlay, which processRewardVideoFinishIfNeed
     * prefers over comparing positions; null means no gesture was reported.
     */
    private val touchEventListener = object : RewardSelfView.Listener {

        override fun onGotoNextChanged(isGotoNext: Boolean) {
            this@InsertRewardVideoManager.isGotoNext = isGotoNext
        }
    }

    /**
     * Key and value that setTag writes onto each view in the play-info subtree.
     */
    private val filterViewTagKey: Int = 0x165C21A0

    private val filterViewTagValue: String = "RewardSelfView"

    fun getCurrentSelectPosition() = currentSelectPosition

    /**
     * 插入激励广告
     */
    fun insertRewardVideo() {
        // The reply callback ignores its result, so the overlay step depends on the lifecycle
        // callback registered next, not on the ad reply.
        HandlerUtil.runOnUiThread {
            AdProxy.transact(createBundle(), object : Callback {
                override fun onReply(bundle: Bundle?, vararg args: Any?) {
                }
            })
            registerAppLifecycle()
        }
    }

    private fun createBundle(): Bundle {
        val bundle = Bundle()
        try {
            bundle.putString(AdBundleKeys.commandKey(), "command_middle_reward_video")
        } catch (e: JSONException) {
        }
        return bundle
    }

    /**
     * 激励流程处理
     */
    fun processRewardVideoFinishIfNeed() {
        // This is a no-op unless an overlay was added since the last finish; clearing the flag
        // first keeps a repeated call from swiping twice.
        if (isShowRewardVideo) {
            isShowRewardVideo = false
            // A reported gesture wins; otherwise positions decide, e.g. last 3 and current 4 go to
            // the next video, while last 4 and current 3, or equal positions, go to the previous
            // one.
            val isGoToNext = isGotoNext ?: (lastSelectPosition < currentSelectPosition)
            if (isGoToNext) {
                videoPageView?.swipeToNextVideo()
            } else {
                videoPageView?.swipeToPreVideo()
            }
            // Cleared so the next reward flow does not reuse a stale gesture.
            isGotoNext = null

            // The close command is posted to the UI thread only after the swipe has been
            // requested, and no reply is handled.
            HandlerUtil.runOnUiThread {
                AdProxy.transact(createCloseBundle(), null)
            }
        }
    }

    private fun createCloseBundle(): Bundle {
        val bundle = Bundle()
        try {
            bundle.putString(AdBundleKeys.commandKey(), "command_middle_reward_video_close")
        } catch (e: JSONException) {
        }
        return bundle
    }

    fun setVideoPageView(videoSceneView: ShortVideoPageView?) {
        this.videoPageView = videoSceneView
    }

    /**
     * Shifts the current value into last before storing, so calls with 5 and then 6 leave last 5
     * and current 6 for the direction fallback.
     */
    fun setCurrentPosition(position: Int) {
        this.lastSelectPosition = this.currentSelectPosition
        this.currentSelectPosition = position
    }


    /**
     * Overwrites only current and leaves last unchanged, so the fallback compares against whatever
     * last already held.
     */
    fun setCurrentSelectPosition(currentSelectPosition: Int) {
        this.currentSelectPosition = currentSelectPosition
    }

    /**
     * Collects the root and then its descendants depth-first in child order; a root that is not a
     * ViewGroup gives a one-element list.
     */
    private fun findAllViews(rootView: View): MutableList<View> {
        val array = mutableListOf<View>()
        array.add(rootView)
        if (rootView is ViewGroup) {
            findAllViews(rootView, array)
        }

        return array
    }

    private fun findAllViews(rootView: ViewGroup, array: MutableList<View>) {
        val count = rootView.childCount
        for (i in 0 until count) {
            val v = rootView.getChildAt(i)
            array.add(v)
            if (v is ViewGroup) {
                findAllViews(v, array)
            }
        }
    }

    /**
     * Tags only the views that exist at call time; children added later stay untagged.
     */
    fun setTag(view: View) {
        val viewArray = findAllViews(view)
        for (v in viewArray) {
            v.setTag(filterViewTagKey, filterViewTagValue)
        }
    }

    private fun registerAppLifecycle() {
        IreaderApplication.getInstance()
            .registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                override fun onActivityStarted(activity: Activity) {}

                // For activities not accepted by the hook check, the method returns early and the
                // callback stays registered for the next resume.
                override fun onActivityResumed(activity: Activity) {
                    //在白名单中
                    if (ActivityHook.isHookPath(activity.javaClass.canonicalName).not()) {
                        return
                    }

                    // A full-size transparent overlay whose touch listener records the swipe
                    // direction.
                    val rewardView = RewardSelfView(activity)
                    rewardView.setTouchEventListener(touchEventListener)
                    rewardView.layoutParams =
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    rewardView.setBackgroundColor(Color.parseColor("#00000000"))

                    val decorView = activity.window.decorView
                    val rootView = decorView.findViewById<View>(android.R.id.content)
                    // If the content root is not a FrameLayout, nothing is added, yet
                    // isShowRewardVideo is still set below.
                    val frameLayout = rootView as? FrameLayout
                    frameLayout?.addView(rewardView)
                    isShowRewardVideo = true

                    // 在内容区右下角显示播放信息
                    try {
                        // The play info is pinned bottom-right, 10dp from the right and 44dp from
                        // the bottom, converted by Util.dipToPixel2. Any failure here is logged,
                        // so the unregister below still runs.
                        if (null != frameLayout) {
                            val playInfoView = PlayInfoLayout()
                            val view = playInfoView.createView(frameLayout, "")
                            if (null != view) {
                                val layoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                                )
                                layoutParams.gravity = Gravity.RIGHT or Gravity.BOTTOM
                                layoutParams.rightMargin = Util.dipToPixel2(10)
                                layoutParams.bottomMargin = Util.dipToPixel2(44)
                                frameLayout.addView(view, layoutParams)
                                setTag(view)
                            }
                        }
                    } catch (e: Throwable) {
                        LOG.e(e)
                    }

                    // Unregisters after the first accepted activity so later resumes add no
                    // further overlays.
                    IreaderApplication.getInstance()
                        .unregisterActivityLifecycleCallbacks(this)
                }

                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                // Any destroyed activity also ends the wait, even if no accepted activity ever
                // resumed.
                override fun onActivityDestroyed(activity: Activity) {
                    IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(this)
                }
            })
    }

}
