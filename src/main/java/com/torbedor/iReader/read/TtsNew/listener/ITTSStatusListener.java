package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * 听朗读状态的变化（书架、阅读记录上的播放图标跟着变）
 */
public interface ITTSStatusListener {

    void onStateChange(TTSStatus status, int progress);
}
