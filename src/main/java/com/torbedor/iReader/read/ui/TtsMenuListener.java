/*
 * Handles the listen-mode menu for a BookBrowserFragment. Each user action goes to either the
 * local TTS controller or twsManager, depending on the mode AppState reports, and most actions are
 * also reported through the fragment's BookBrowserPresenter. It builds and shows the timeout and
 * voice windows and attaches the listeners that call back into its fragment, read config and tts
 * window. Quitting posts a TtsStopRunnable, so closing the window and clearing the timeout happen
 * after the stop calls.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;
import com.torbedor.iReader.ui.window.WindowTTSVoice;

import chapterlimit.ChapterLimitChecker;

import t8.AppState;

import ttsmenu.TtsMenuCallback;


import app.fee.BookBrowserPresenter;

public class TtsMenuListener implements TtsMenuCallback {
    public final BookBrowserFragment fragment;
    public final Config_Read read;
    public final WindowReadTTS tts;

    public TtsMenuListener(BookBrowserFragment fragment, Config_Read read, WindowReadTTS tts) {
        this.fragment = fragment;
        this.read = read;
        this.tts = tts;
    }

    @Override
    public void onSpeedChanged(int speed) {
        // In TTS mode the speed is saved to config and applied to the controller. In TWS mode only
        // the twsManager level changes. In neither mode nothing is applied, but the change is
        // still reported.
        if (AppState.isTtsMode()) {
            fragment.configChanger.ttsSpeedTo(speed);
            fragment.ttsController.setSpeed(speed);
        } else if (AppState.isTwsMode()) {
            fragment.twsManager.setSpeedLevel(speed);
        }
        ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).reportSpeedChange(AppState.isTwsMode(), speed);
    }

    @Override
    public void onQuit() {
        ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).reportTtsQuit(AppState.isTwsMode());
        // The TWS exit message depends on isAiMode. The TTS path stops with menu as the stop
        // reason.
        if(AppState.isTwsMode()){
            fragment.twsManager.exitTws(fragment.getContext().getString(fragment.isAiMode ? R.string.tws_AI_has_exit : R.string.tws_has_exit), true,true);
        }else{
            fragment.ttsController.stopAndNotify(BID.TTSStopBy.menu, true);
        }
        // The window close and timeout reset are posted to the handler, so they run after the stop
        // calls above have been issued.
        fragment.getHandler().post((new TtsStopRunnable(this)));
        ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).startPendantRefresh(fragment.getBookIdString());
    }

    @Override
    public void back() {
        fragment.twsManager.openPlayer();
    }

    @Override
    public void onTimeoutClick() {
        WindowReadTTSTimeOut windowReadTTSTimeOut = new WindowReadTTSTimeOut(fragment.getActivity());
        // AppState holds the minutes left, as the window takes them.
        windowReadTTSTimeOut.init(AppState.timeout);
        windowReadTTSTimeOut.setListener(new TtsTimeoutListener(this,windowReadTTSTimeOut));
        windowReadTTSTimeOut.setButtomBackground(R.color.color_FA1A1C20);
        fragment.mControl.show(900000002, windowReadTTSTimeOut);
    }

    @Override
    public void onBackClick() {
        fragment.twsManager.onBackPressed();
    }
    @Override
    public void onVoiceDownloadClick() {
        // Whichever engine is playing is stopped before the voice plugin download opens. If
        // neither mode is active, the download opens without a stop.
        if(AppState.isTwsMode()){
            fragment.twsManager.exitTws(null, true,fragment.isAiMode);
        }else if(AppState.isTtsMode()){
            fragment.ttsController.stopAndNotify(BID.TTSStopBy.menu, true);
        }

        fragment.ttsController.openPluginDownload();
        ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).reportVoicePackDownload();
    }
    @Override
    public void onVoiceClick() {
        final WindowTTSVoice voice = new WindowTTSVoice(fragment.getActivity());
        voice.init(fragment.ttsController.getLocalVoiceIdArray(),  fragment.ttsController.getLocalVoiceNameArray(),  fragment.ttsController.getOnlineVoiceIdArray(),  fragment.ttsController.getOnlineVoiceNameArray());
        // Any nonzero mTTSMode counts as type 1, so the window's checked type is only 0 or 1. For
        // example, mode 2 maps to 1.
        int activeTTSType = read.mTTSMode == 0 ? 0 : 1;
        voice.setCheckedTTS(activeTTSType, read.mTTSVoiceL, read.mTTSVoiceO);
        voice.setOnTTSVoiceChangedListener(new TtsVoiceChangeListener(this,voice));
        voice.setButtomBackground(R.color.color_FA1A1C20);
        fragment.mControl.show(900000012, voice);
        // Outside TTS mode the window is told at once that the change succeeded, with an empty
        // voice name.
        if(!AppState.isTtsMode()){
            voice.changeVoiceSuccess("");
        }
        // The back icon dismisses the window by the same id, 900000012, that it was shown with.
        voice.mIvBack.setOnClickListener(new VoiceWindowCloseListener(this));
    }

    @Override
    public void onStartWaySelected(int way) {

        // The TTS mark is cleared before the mode check, so it is cleared even when the method
        // returns early.
        if (fragment.layoutCore != null)
            fragment.layoutCore.clrTTSMark();

        // 朗读服务模式下只处理方式 0
        if(AppState.isTwsMode() && way != 0){
            return;
        }
        // When the read config hides the system bar, the bar is forced on here. The tts window is
        // then padded by the fixed menu head height, or by the real status bar height in
        // multi-window mode.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled( BookBrowserFragment.getSystemBarTint(fragment), true);
            BookBrowserFragment.getBookActivity(fragment).showSystemStatusBar();
            if(!APP.isInMultiWindowMode){
                tts.setBarPadding(IMenu.MENU_HEAD_HEI);
            }else{
                tts.setBarPadding(fragment.getStatusBarHeight(fragment.getActivity()));
            }

        }
        // The chosen way becomes the read state, and any pending TWS entry is cancelled.
        BookBrowserFragment.setReadState(fragment,way);
        fragment.twsManager.isPendingEnter = false;
        tts.setTitleBarVisible(fragment.isListenRead);
        tts.setBackButtonVisible(false);
        tts.setCheckText(read.mTTSMode, read.mTTSVoiceL, read.mTTSVoiceO, way);
        ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).reportVoiceSelect(way,fragment.ttsController.getVoiceCode());

        // Ways 1 and 2 fully stop local playback with CHANGE_MODE, call onTwsPageChanged for the
        // current chapter with 1, and show twsManager's speed level on the window.
        if(way == 1 || way == 2){
            BookBrowserFragment.setChapterLoading(fragment,true);
            fragment.ttsController.stopPlaybackFull(BID.TTSStopBy.notRecord, true, false, false, TWSManager.ExitCode.CHANGE_MODE);
            fragment.onTwsPageChanged(fragment.getCurrentChapterId2(), 1);
            tts.setSpeed(fragment.twsManager.getSpeedLevel());
        }else {
            BookBrowserFragment bookBrowserFragment = fragment;
            // For any other way, the chapter limit is checked with the voice relation, 1, and one
            // past the page's highest chapter index; a highest index of 9 passes 10. If the limit
            // is reached, TTS mode stops with NORMAL, and any other mode exits TWS with the AI
            // exit message.
            if (ChapterLimitChecker.getInstance().isReached(BookBrowserFragment.getVoiceRelation(bookBrowserFragment), 1, bookBrowserFragment.layoutCore.getPageMaxChapterIndex() + 1)) {
                if (AppState.isTtsMode()) {
                    fragment.ttsController.stopPlaybackWithCode(BID.TTSStopBy.notRecord, true, TWSManager.ExitCode.NORMAL);
                } else {
                    String exitDesc = PluginRely.getAppContext().getString(R.string.tws_AI_has_exit);
                    fragment.twsManager.exitTws(exitDesc,true, true);
                }
            }
        }

    }

    @Override
    public void onInfoClick() {
        fragment.twsManager.showInfoOnPlayer();
    }

    @Override
    public void onOrderClick() {
        fragment.twsManager.orderBookDetail();
    }

    @Override
    public void onRefresh() {
        // Refresh clears the TTS mark and, outside TTS mode, reapplies the TTS config to the
        // window.
        if (fragment.layoutCore != null)
            fragment.layoutCore.clrTTSMark();
        if(!AppState.isTtsMode()){
            BookBrowserFragment.applyTtsConfig(fragment,tts,read);
        }
    }
}
