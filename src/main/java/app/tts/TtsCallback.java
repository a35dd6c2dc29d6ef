package app.tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Tws.TWSManager;

public interface TtsCallback {

    void onStart();

    void onExit(TWSManager.ExitCode reason);

    void onModeChanged(int playMode);

    void onPrepare();

    void onHide();

    void onStatusChanged(TTSStatus status);
}
