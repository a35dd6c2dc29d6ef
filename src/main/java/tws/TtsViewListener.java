package tws;

import com.torbedor.iReader.read.Tws.TWSManager;

/**
 * What the read-along (TWSManager) tells the reader's view: buy state, menu, the page to refresh,
 * start and end of playing, the chapter to jump to, requests (login, buy) and errors.
 */
public interface TtsViewListener {

    void onBuyInfoChanged(String discountDesc, boolean isShowBuyButton);

    void onCloseMenu();

    void onRefresh();

    void onStart();

    void onExit(TWSManager.ExitCode exitCode);

    /**
     * Moves the reader to the paragraph being read and answers its position string.
     */
    String onJumpChapter(int chapterId, int paraIndex, long paraId);

    void onRequest(int requestType);

    void onReady();

    void onFinish();

    void onError();
}
