package com.torbedor.iReader.Plug.Tts;

/**
 * 一段文字读到了哪里：progress 是已读的比例（0 到 1）
 */
public interface ITtsPlayProgressListener {

    void onSpeakProgress(TTSContent content, float progress);
}
