package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;

/**
 * 听书的通知栏播放器：stop 停下播放（通知跟着收起）
 */
public class NotificationManager {

    private static final NotificationManager sInstance = new NotificationManager();

    public static NotificationManager getInstance() {
        return sInstance;
    }

    public void stop() {
        TTSEntryUtils.setStatus(TTSStatus.Uninit, 0);
    }
}
