/*
 * Callback for the focus-change codes the audio focus manager forwards.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.util

interface AudioFocusChangeListener {
    fun onAudioFocusChange(focusChange: Int)
}
