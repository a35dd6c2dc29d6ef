package com.torbedor.iReader.Plug.Tts;

import java.util.List;

/**
 * 朗读插件的播放器：把一段段文字读出来
 */
public interface ITtsPlay {

    void init(ITtsPlayListener listener);

    void setPlayProgressListener(ITtsPlayProgressListener listener);

    /** 接在队列后面 */
    void pushContent(List<TTSContent> contents);

    void play();

    void pause();

    void resume();

    void stop();

    /** 停下当前这段；all 为 true 时清空队列 */
    void cancel(boolean all);

    void nextSentence();

    void preSentence();

    TTSStatus getStatus();

    int getSupplier();

    /** true 在线，false 离线 */
    void setTTSMode(boolean online);

    /** 1 到 100 */
    void setSpeed(int speed);

    void setVoice(String voiceId);

    /** 0 到 100 */
    void setVolume(int volume);
}
