/*
 * Implemented by anything that can hand out its playerkit VideoView.
 */
package player

import com.bytedance.playerkit.player.playback.VideoView

interface VideoViewProvider {
    val videoView: VideoView
}
