/*
 * Listener for view events driven by TWSManager: start, ready, finish, error and exit, purchase
 * info changes, and chapter jumps that return a String.
 */
package tws;

import com.torbedor.iReader.read.Tws.TWSManager;

public interface TtsViewListener {

    void onBuyInfoChanged(String discountDesc, boolean isShowBuyButton);

    void onCloseMenu();

    void onRefresh();

    void onStart();

    void onExit(TWSManager.ExitCode exitCode);

    String onJumpChapter(int chapterId, int paraIndex, long paraId);

    void onRequest(int requestType);

    void onReady();

    void onFinish();

    void onError();
}
