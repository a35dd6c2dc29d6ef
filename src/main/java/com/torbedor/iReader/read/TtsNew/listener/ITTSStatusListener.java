package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * Callback for each TTS status change, with an int that TTSEntryUtils fills with a position.
 */
public interface ITTSStatusListener {

    void onStateChange(TTSStatus status, int progress);
}
