/*
 * Hosts the given video view at full size and shares it with other blocks, sharing it again on
 * every bind along with whether it has a data source.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.view.block.Block

class VideoViewBlock(private val videoView: VideoView) : Block() {

    fun videoView(): VideoView = videoView

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        videoView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return videoView
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Shared at creation as well as on bind, so blocks that read it before the first bind can
        // already find it.
        putData(videoView)
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            putData(videoView)
            // Publishes false while the view has no data source.
            putData("video_view_bind", videoView.dataSource != null)
        }
    }
}
