package player

import com.bytedance.playerkit.player.playback.VideoView

/** A page of a video pager that plays on a VideoView. */
interface VideoViewProvider {
    val videoView: VideoView
}
