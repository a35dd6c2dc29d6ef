/*
 * Player states returned by ITtsPlay.getStatus and sent to ITtsPlayListener.onStatusChange.
 */
package com.torbedor.iReader.Plug.Tts;

public enum TTSStatus {
    Uninit,
    Play,
    Pause
}
