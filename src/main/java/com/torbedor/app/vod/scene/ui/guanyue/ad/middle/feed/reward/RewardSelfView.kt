/*
 * A view that catches touches and reports vertical swipes to its listener: a swipe up reports true
 * and a swipe down reports false.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.reward

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

class RewardSelfView(context: Context) : View(context) {

    interface Listener {
        fun onGotoNextChanged(isGotoNext: Boolean)
    }

    private var listener: Listener? = null

    private var downY = 0f

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setTouchEventListener(listener: Listener) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_UP -> {
                val dy = event.y - downY
                // Moves within the touch slop count as taps and report nothing. For example, with
                // a slop of 16 px, a 10 px move is ignored and a -40 px move reports true.
                if (abs(dy) > touchSlop) {
                    listener?.onGotoNextChanged(dy < 0)
                }
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view; without it the
        // ACTION_UP would never arrive.
        return true
    }
}
