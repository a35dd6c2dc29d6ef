/*
 * Shows a 44dp square image in a column and reloads it from the bound video's cover URL on every
 * view-holder bind.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.view.block.Block
import com.torbedor.iReader.tools.Util

class HeadBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // These are LinearLayout params, so the block expects a LinearLayout parent such as a
            // vertical column group.
            layoutParams = LinearLayout.LayoutParams(Util.dipToPixel2(44), Util.dipToPixel2(44)).apply {
                bottomMargin = Util.dipToPixel2(16)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // The view is reached by a cast rather than a field; if it is not an ImageView, the load
        // is skipped.
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            (view as? ImageView)?.loadImage(getData(VideoView::class.java)?.dataSource?.coverUrl)
        }
    }
}
