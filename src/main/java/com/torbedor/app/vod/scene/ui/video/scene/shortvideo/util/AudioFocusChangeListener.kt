package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.util

/** Told when the app gains or loses the audio focus (AudioManager.AUDIOFOCUS_*). */
interface AudioFocusChangeListener {
    fun onAudioFocusChange(focusChange: Int)
}
