/*
 * Text-to-speech player contract. A caller calls init with a listener, pushes TTSContent lists,
 * then drives playback with play, pause, resume, stop and sentence stepping. Speed, voice, volume
 * and online mode can be adjusted as it runs.
 */
package com.torbedor.iReader.Plug.Tts;

import java.util.List;

public interface ITtsPlay {

    void init(ITtsPlayListener listener);

    void setPlayProgressListener(ITtsPlayProgressListener listener);

    void pushContent(List<TTSContent> contents);

    void play();

    void pause();

    void resume();

    void stop();

    void cancel(boolean all);

    void nextSentence();

    void preSentence();

    TTSStatus getStatus();

    int getSupplier();

    void setTTSMode(boolean online);

    void setSpeed(int speed);

    void setVoice(String voiceId);

    void setVolume(int volume);
}
