/*
 * Holds one platform audio focus listener for the whole app and forwards its focus changes to
 * registered observers. Requests and abandons use that same listener, so focus is held once
 * however many observers exist.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.util

import android.content.Context
import android.media.AudioManager
import com.torbedor.iReader.app.APP

object AudioFocusManager {

    private val observers = mutableListOf<AudioFocusChangeListener>()

    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        for (observer in observers.toList()) {
            observer.onAudioFocusChange(focusChange)
        }
    }

    /**
     * Looked up on each use; if there is no app context, requests return false and abandon does
     * nothing.
     */
    private val audioManager: AudioManager?
        get() = APP.getAppContext()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    fun registerObserver(listener: AudioFocusChangeListener) {
        // Duplicate registrations are ignored, so each observer hears each change once.
        if (!observers.contains(listener)) {
            observers.add(listener)
        }
    }

    fun unregisterObserver(listener: AudioFocusChangeListener) {
        observers.remove(listener)
    }

    @Suppress("DEPRECATION")
    fun requestAudioFocus(): Boolean {
        return audioManager?.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @Suppress("DEPRECATION")
    fun abandonAudioFocus() {
        audioManager?.abandonAudioFocus(focusListener)
    }
}
