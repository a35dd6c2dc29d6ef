/*
 * Shows a centered white error message when a play-error string is published, and hides it again
 * on the next view-holder bind.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block

class PlayErrorBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return TextView(context).apply {
            visibility = View.GONE
            setTextColor(Color.WHITE)
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Each error replaces the previous text and is shown exactly as received.
        getObservable("play_error", String::class.java).subscribe {
            (view as? TextView)?.text = it
            view?.visibility = View.VISIBLE
        }
        // Hiding on bind keeps an error from an earlier item from showing on the next item bound
        // to this holder.
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            view?.visibility = View.GONE
        }
    }
}
