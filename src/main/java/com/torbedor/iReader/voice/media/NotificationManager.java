/*
 * Eagerly created singleton whose stop call resets the text-to-speech status.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;

public class NotificationManager {

    private static final NotificationManager sInstance = new NotificationManager();

    public static NotificationManager getInstance() {
        return sInstance;
    }

    public void stop() {
        // Stopping here only sets the TTS status to Uninit, with a second argument of 0, through
        // TTSEntryUtils.
        TTSEntryUtils.setStatus(TTSStatus.Uninit, 0);
    }
}
