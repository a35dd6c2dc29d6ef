/*
 * Shows a centered 36dp spinner that starts hidden and follows the loading flag: true shows it,
 * and false removes it from layout.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.torbedor.app.view.block.Block
import com.torbedor.iReader.tools.Util

class LoadingBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return ProgressBar(context).apply {
            visibility = View.GONE
            layoutParams = FrameLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(36), Gravity.CENTER)
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // It reacts only to loading and is not reset on bind, so after a true it stays visible
        // until false is published.
        getObservable("loading", Boolean::class.java).subscribe {
            view?.visibility = if (it) View.VISIBLE else View.GONE
        }
    }
}
