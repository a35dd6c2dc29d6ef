/*
 * Supplies a full-size, center-cropped image view and reloads its picture from the bound video's
 * cover URL each time a view-holder bind is announced.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.view.block.Block

class CoverBlock : Block() {

    private var coverView: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // Kept in a field so the bind subscription below can reach the image without casting
            // the block's view.
            coverView = this
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            // A missing VideoView or data source gives loadImage a null URL.
            coverView?.loadImage(getData(VideoView::class.java)?.dataSource?.coverUrl)
        }
    }
}
