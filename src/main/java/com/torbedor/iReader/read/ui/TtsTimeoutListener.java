/*
 * Receives the user's choices from the timeout window. Back closes the window. A new timeout is
 * stored in AppState, refreshed for the current mode, shown on the tts window and reported.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;
import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;

import t8.AppState;

import app.fee.BookBrowserPresenter;

public class TtsTimeoutListener implements ListenerTTSTimeout {
    public final TtsMenuListener menuListener;
    public final WindowReadTTSTimeOut timeoutWindow;

    public TtsTimeoutListener(TtsMenuListener menuListener, WindowReadTTSTimeOut windowReadTTSTimeOut) {
        this.menuListener = menuListener;
        this.timeoutWindow = windowReadTTSTimeOut;
    }

    @Override
    public void back() {
        if (timeoutWindow != null)
            timeoutWindow.close();
    }

    @Override
    public void onChangeTTSTimeout(int timeout) {
        // AppState is updated before the mode-specific refresh, so the refresh runs with the new
        // value.
        AppState.setTimeout(timeout);
        if(AppState.isTtsMode()){
            // The TTS controller is flagged as applying settings only while refreshTimeout runs.
            menuListener.fragment.ttsController.setApplyingSettings(true);
            AppState.refreshTimeout();
            // 	用完恢复原来的状态
            menuListener.fragment.ttsController.setApplyingSettings(false);
        }else if(AppState.isTwsMode()){
            AppState.refreshTimeout();
        }
        // The window update and the report happen in every mode, including when neither mode is
        // active.
        menuListener.tts.setTimeout(timeout, true);
        ((BookBrowserPresenter) BookBrowserFragment.presenterOf(menuListener.fragment)).reportTimingClick(timeout);
    }
}
