package app.tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Tws.TWSManager;

/**
 * 朗读过程告诉阅读页的事：开始播放、退出、换了在线/离线、要刷新进度、要收起定时窗口、播放状态变了
 */
public interface TtsCallback {

    void onStart();

    void onExit(TWSManager.ExitCode reason);

    void onModeChanged(int playMode);

    void onPrepare();

    void onHide();

    void onStatusChanged(TTSStatus status);
}
