/*
 * Provides a full-width seek bar at the bottom whose touch input can be switched off, and
 * publishes the seek click event when the user lets go of the thumb. The bar is exposed through
 * seekBar() so other code can read or set its progress.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.torbedor.app.view.block.Block
import com.torbedor.iReader.tools.Util

class SeekBlock : Block() {

    class PlaySeekBar(context: Context) : SeekBar(context) {

        private var seekEnabled = true

        fun setSeekEnabled(enabled: Boolean) {
            seekEnabled = enabled
        }

        @Suppress("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean = seekEnabled && super.onTouchEvent(event)
    }

    private var seekBar: PlaySeekBar? = null

    fun seekBar(): PlaySeekBar? = seekBar

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return PlaySeekBar(context).apply {
            seekBar = this
            // Progress runs from 0 to 100, so positions must be scaled to a percentage; for
            // example, 30s of a 120s video is 25.
            max = 100
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(20)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                // Only the release publishes an event, and it carries no progress value, so
                // handlers must read the position from the bar.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    putData("click_event", "seek")
                }
            })
        }
    }
}
