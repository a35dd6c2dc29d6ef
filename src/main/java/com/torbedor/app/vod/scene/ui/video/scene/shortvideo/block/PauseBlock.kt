/*
 * Installs a gesture detector on the shared video view. A single tap toggles playback and shows a
 * play icon while paused made here, while double taps and long presses are published for other
 * blocks. A long-press flag pairs each true long-press event with a false one when the finger
 * lifts, and each bind hides the icon.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.view.block.Block

class PauseBlock : Block() {

    /**
     * Stays true from a long press until the touch ends with UP or CANCEL.
     */
    private var longPressing = false

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return overlayText(context, 48f).apply {
            text = "▶"
            visibility = View.GONE
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true on down lets the touch listener claim the gesture, so the detector
            // keeps receiving the events it needs to report taps.
            override fun onDown(e: MotionEvent): Boolean = true

            // This fires only once the double-tap window has passed without a second tap, so a
            // double tap never also toggles playback.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                putData("click_event", "single_tap")
                togglePlayback()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                putData("double_tap", true)
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                longPressing = true
                putData("long_press_event", true)
            }
        })
        // If no VideoView is shared when the view is created, no touch handling is installed.
        getData(VideoView::class.java)?.setOnTouchListener { _, event ->
            val handled = detector.onTouchEvent(event)
            // Checked after the detector has seen the event, so the lift that ends a long press
            // still resets the flag and publishes false.
            if (longPressing && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
                longPressing = false
                putData("long_press_event", false)
            }
            handled
        }
        getObservable("view_holder_bind", Boolean::class.java).subscribe { view?.visibility = View.GONE }
    }

    private fun togglePlayback() {
        val videoView = getData(VideoView::class.java) ?: return
        val controller = videoView.controller() ?: return
        // A tap on a view the controller is not currently attached to does nothing.
        if (controller.videoView() != videoView) {
            return
        }
        if (controller.player()?.isPlaying == true) {
            controller.pausePlayback()
            // The play icon appears only for a pause made by this tap handler.
            view?.visibility = View.VISIBLE
        } else {
            controller.startPlayback()
            view?.visibility = View.GONE
        }
    }
}
