package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读的状态
 */
public enum TTSStatus {
    Uninit,
    Play,
    Pause
}
