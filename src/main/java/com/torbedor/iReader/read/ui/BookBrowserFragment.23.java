package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree.R;

import pageflow.BookPageListener;
import pageflow.ReadOptionsHelper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFlipMode;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.report.ReportField;

import app.reader.popup.ReadStatLogger;

import textutil.StringUtil;

import app.analytics.SensorsTracker;
import java.util.Map;

import bookdata.BookContent;

import org.json.JSONException;

import app.fee.BookBrowserPresenter;

import bookmark.BookmarkMenu;
import bookfile.BookFileChecker;
import chapter.FinishCallback;
import download.ChapDownloadTasks;
import feature.FeatureSwitch;
import listen.AppState;
import listen.ListenCallback;
import listen.RetryAction;
import reporting.ReportSender;
import serial.BookshelfAdHelper;
import app.tts.TtsController;

// Part of the BookBrowserFragment class: the flip-mode, font and TTS windows, the chapter-loading
// path with its download-cancel listener, and static accessors used by inner classes.
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public boolean autoFlag;
    public WindowBase flipModeWindow;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public HighLighter highLighter;
    public AbsWindow activeWindow;
    public SystemBarTintManager systemBarTintManager;
    public TtsController ttsController;
    public TWSManager twsManager;
    public boolean isPaused;
    public CountDownTimer countDownTimer;
    public View.OnKeyListener keyListener;
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public IAdPosManager adPosManager2;
    public BroadcastReceiver broadcastReceiver;
    public String bookPath;
    public BookView bookView;
    public ReadMenu_Bar readMenuBar;
    public ReadOptionsHelper readerHelper;
    public boolean needsRefresh;
    public BookshelfAdHelper bookshelfAdHelper;
    public boolean isSizeChangeRefreshDelayed;
    public boolean isListenRead;
    public boolean isSizeChangeRefreshRunning;
    public boolean isAiMode;
    public boolean isSliderChapterIndexSlip;
    public int pageCount;
    public boolean diffusionStatisticsSend;
    public boolean isFinished;
    public BookmarkMenu bookmarkMenu;
    public int monthlyRemaining;
    public String bookId;
    public boolean isActive;
    public WindowBase windowBase;
    public boolean hasAd;
    public boolean isAutoScrolling;
    public AbsWindow currentWindow2;
    public int adCount;
    public int touchSlop;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT activity;
    public boolean adProcessed;
    public String adInsertPageKey = "ad_insert_page_new";
    public int viewWidth = -1;
    public int chapterIndex3 = -1;
    public boolean isMenuLocked = false;
    public boolean isBlocked = false;
    public boolean isAnimationEnabled = true;
    public boolean isLoading2 = false;
    public String bookType = "";
    public int currentChapterIndex = -1;
    public boolean isBookLoaded = false;

    /**
     * Cancel callback handed to the chapter-loading progress dialog. The dialog passes the
     * download task id as the argument, so obj must be the String returned by downloadChapter.
     */
    public class DownloadCancelListener implements APP.CancelCallback {
        @Override
        public void onCancel(Object obj) {
            // Cancel the download first, then stop auto-scroll and report failure to the layout
            // core, so the engine stops waiting on a chapter that will not arrive.
            ChapDownloadTasks.getInstance().cancelTask((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Builds and shows the flip-mode picker. Choosing a mode checks each case that forbids it
     * before the effect and read mode are switched together.
     */
    private void showFlipModeWindow() {
        final WindowReadFlipMode flipWindow = new WindowReadFlipMode(getActivity(), bookController, isFreeAdModeNotDefault());
        flipWindow.isImmersive = isImmersive2();
        try {
            SensorsTracker.trackClick("翻页方式", "none", "翻页方式", getSensorPageInfo2());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        flipWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                if (getReadMenu(BookBrowserFragment.this) != null) {
                    getReadMenu(BookBrowserFragment.this).showBottomLayout(0);
                }
            }

            @Override
            public void onOpened(int id) {
            }
        });
        flipModeWindow = flipWindow;
        flipWindow.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The view tag holds the effect mode. Mode 3 is paired with scroll reading below
                // and every other value with page reading.
                final int effectMode = (Integer) view.getTag();
                boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                Configuration configuration = BookBrowserFragment.this.getResources().getConfiguration();
                // orientation 2 is Configuration.ORIENTATION_LANDSCAPE. A null configuration
                // counts as portrait.
                boolean isLandscape = configuration != null && configuration.orientation == 2;
                // In landscape with two-page layout on, only mode 1 is accepted; any other choice
                // shows a toast and leaves the current mode as it is.
                if (effectMode != 1 && isLandscape && enableTwoPage) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                }
                if (effectMode == 3 && bookController.isVerticalLayout()) {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                }
                if (effectMode == 3 && layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    return;
                }
                if (effectMode == 3 && bookController.isScrollForbidden()) {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }
                // When scrolling is restricted, the layout is refreshed and the mode is not
                // changed.
                if (effectMode == 3 && isScrollRestricted()) {
                    refreshLayout(BookBrowserFragment.this);
                    return;
                }
                // A patch page on the current page is removed before switching to scroll mode. The
                // switch itself still goes ahead.
                if (effectMode == 3 && hasPatchPage()) {
                    layoutCore.removeCurtPatchPage();
                }
                // 切换翻页效果与阅读模式
                Runnable applyEffect = new Runnable() {
                    @Override
                    public void run() {
                        // The effect and the read mode must change together: mode 3 needs Scroll,
                        // and everything else needs Read.
                        flipWindow.setPageItemSelector(view);
                        configChanger.turnBookEffectTo(effectMode);
                        if (effectMode == 3) {
                            configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        updateFlipState(BookBrowserFragment.this, false);
                        if (getReadMenu(BookBrowserFragment.this) != null) {
                            getReadMenu(BookBrowserFragment.this).setFlipChanged();
                        }
                        ReadStatLogger.onFlipModeChanged(getBookIdString(), getBookName3());
                    }
                };
                // The change runs through runOnFragment rather than directly inside the click
                // handler.
                runOnFragment(BookBrowserFragment.this, applyEffect);
            }
        });
        mControl.show(900000001, flipWindow);
        // If the "type_all" switch is off and the saved mode is 3, item 1 is shown as selected
        // instead, though the saved config keeps 3.
        flipWindow.setPageItemSelector(!FeatureSwitch.getInstance().isOpen("type_all") && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3
                ? 1 : ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
        WindowReadMenu menu = readMenuBar;
        if (menu != null) {
            // 8 is View.GONE. The closed listener above sets the bottom layout back to 0, which is
            // View.VISIBLE.
            menu.showBottomLayout(8);
        }
        // This sends the "字体" click label even though the window shown is the flip-mode window.
        try {
            SensorsTracker.trackClick("字体", "none", "字体", getSensorPageInfo2());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void refreshPage2(BookBrowserFragment fragment) {
        fragment.scheduleRefresh();
    }

    public static void applyTtsConfig(BookBrowserFragment fragment, WindowReadTTS tts, Config_Read read) {
        fragment.enterTtsMode(tts, read);
    }

    public static void reportEventParams(BookBrowserFragment fragment, String first, String second, String third) {
        fragment.reportUnderlineClick(first, second, third);
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void resetLayout(BookBrowserFragment fragment) {
        fragment.loadResourceAd();
    }

    public static boolean setBlocked(BookBrowserFragment fragment, boolean blocked) {
        fragment.isBlocked = blocked;
        return blocked;
    }


    /**
     * Returns true only for non-empty text that starts with the "JsonParam:" prefix. Null and
     * empty text both give false.
     */
    private boolean isJsonParam(String text) {
        if (!TextUtils.isEmpty(text) && text.startsWith("JsonParam:")) {
            return true;
        } else {
            return false;
        }
    }

    private final void notifyPageChanged(int id) {
        if (dividePageCallback != null) {
            dividePageCallback.onChange(id);
        }
    }


    private void refreshEyeProtect() {
        AbsWindow menuWindow = mControl.getMenuWindows();
        if (menuWindow != null && menuWindow instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) menuWindow).refreshEyeProtectImage();
        }
    }

    /**
     * Does nothing until layouts, themes and styles have all loaded, because the font window needs
     * all three lists.
     */
    private void showFontWindow() {
        if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0 ||
                ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }
        // Window level: 0 when the style can't be adjusted, 2 for an adjustable vertical layout,
        // and 1 for an adjustable horizontal one.
        int windowLevel = 0;
        if (bookController.isStyleAdjustable()) {
            if (bookController.isVerticalLayout()) {
                windowLevel = 2;
            } else {
                windowLevel = 1;
            }
        } else {
            windowLevel = 0;
        }
        final WindowReadFont windowFont = new WindowReadFont(getActivity(), bookController,
                layoutCore.getLanguageMode(), windowLevel, isFreeAdModeNotDefault());
        windowFont.setSerialBookManager(bookshelfAdHelper);
        windowBase = windowFont;
        String fontName = configChanger.getRenderConfig().getFontFamily();
        if (fontName != null) {
            fontName.equals("");
        }
        windowFont.isImmersive = isImmersive2();
        windowFont.setListener(configChanger.getRenderConfig().getFontSize(), fontListener);

        windowFont.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme,
                ConfigMgr.getInstance().getReadConfig().mUseLayout,
                ConfigMgr.getInstance().getReadConfig().mUseStyle);
        windowFont.setSummaryMap(ConfigMgr.getInstance().getThemes(),
                ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());


        windowFont.setListenerStyleItem(styleSelectListener);


        initReadFontWindow(windowFont);


        windowFont.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int ID) {
            }

            @Override
            public void onClosed(int ID) {
                // The brightness flag is reset and the click event sent only when TTS is playing
                // as the window closes.
                if (isTtsPlayingOf(BookBrowserFragment.this)) {
                    resetBrightnessFlag(BookBrowserFragment.this, false);
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", bookType);
                    BEvent.clickEvent(map, true, null);

                }
                SystemBarUtil.closeNavigationBar(getActivity());
                //隐藏字体工具窗口时关闭字体引导条
                if (getGuideUi(BookBrowserFragment.this) != null && getGuideUi(BookBrowserFragment.this).getGuideSN() == 19) {
                    getGuideUi(BookBrowserFragment.this).dismiss();
                }

                // Clears the reference stored in windowBase when this window was opened.
                setWindowBase(BookBrowserFragment.this, null);
            }

        });

        mControl.show(900000001, windowFont);

        setupReadTypeMenu(windowFont.getWindowReadType());

        showGuideOld19("guideOld19");
    }

    public static int getPageTurnCount(BookBrowserFragment fragment) {
        return fragment.currentChapterIndex;
    }

    public static void setReadState(BookBrowserFragment fragment, int readState) {
        fragment.clearBookRelationData(readState);
    }

    public static BookmarkMenu getSceneModel(BookBrowserFragment fragment) {
        return fragment.bookmarkMenu;
    }

    public static FragmentPresenter presenterFrom(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }


    /**
     * Returns viewWidth, which starts at -1 until it is set.
     */
    public static int getLastPosition(BookBrowserFragment fragment) {
        return fragment.viewWidth;
    }

    public static void applyReadMenuBar(BookBrowserFragment fragment, ReadMenu_Bar menuBar) {
        fragment.bindReadMenuBar(menuBar);
    }

    @TargetApi(11)
    private float getTranslation(View view, boolean direction) {
        return direction ? view.getTranslationX() : view.getTranslationY();
    }

    /**
     * Runs after pagination: refreshes the info bar and, when needed, reports fonts the engine
     * cannot render. It then ends the divide-page callback, or schedules a refresh if no callback
     * is set.
     */
    private final void refreshReadInfo() {
        layoutCore.onRefreshInfobar();
        if (bookController.needsFontCheck()) {
            String[] unSupportFonts = layoutCore.getUnSupportFonts();
            // fixZYFontName is called before the null check below, so it receives the array even
            // when it is null.
            TypefaceManager.getInstance().fixZYFontName(unSupportFonts);
            if (unSupportFonts != null) {
                for (int i = 0; i < unSupportFonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupportFonts[i]);
                }
            }
            handleUnsupportedFonts(unSupportFonts);
        }
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            scheduleDelayedRefresh();
        }
    }

    /**
     * Sets autoFlag when the stored comma-separated list holds the hash of bookId plus userName,
     * for example "12,-345". The flag is left as it was when either the user name or the book id
     * is empty.
     */
    private void checkSerialNotify() {
        String numStr = SPHelperTemp
                .getInstance()
                .getString("serialNotify", "");
        if (StringUtil.isEmpty(numStr)) {
            autoFlag = false;
        } else {
            String[] numArr = numStr.split(",");
            if (numArr.length == 0) {
                autoFlag = false;
            } else {
                String userName = Account
                        .getInstance()
                        .getUserName();
                if (!StringUtil.isEmpty(userName) && !StringUtil.isEmpty(bookId)) {
                    // This uses String.hashCode, so it can be negative and different pairs can
                    // share the same value. The stored entries must be written with the same
                    // formula.
                    int num = (bookId + userName).hashCode();
                    for (String strInfo : numArr) {
                        if (strInfo.equals(String.valueOf(num))) {
                            autoFlag = true;
                            return;
                        }
                    }
                    autoFlag = false;
                }
            }
        }
    }

    /**
     * Opens the TTS or TWS control window only when a book is open. Playback is paused while the
     * window is open and resumed when it closes.
     */
    private void showTtsWindow(int type) {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            activity.setProgressDialogNeedHideNavBar(true);
            SystemBarUtil.closeNavigationBar(getActivity());
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", String.valueOf(type));
            BEvent.event("bkmu1302", params);

            if (AppState.isTtsMode()) {
                if (ttsController.isStatus(TTSStatus.Play)) {
                    // The controller is disabled around the pause and the countdown-state update,
                    // then enabled again, with the pause and update in between.
                    ttsController.setEnabled(false);
                    ttsController.pausePlayback();
                    if (mPresenter != null) {
                        ((BookBrowserPresenter) mPresenter).sendCountDownState(3, null);
                    }
                    ttsController.setEnabled(true);
                }
            } else if (AppState.isTwsMode()) {
                twsManager.pauseTws(false);
            }
            Config_Read config = ConfigMgr.getInstance().getReadConfig();

            // Any mTTSMode value other than 0 is shown as choice 1.
            int read = config.mTTSMode == 0 ? 0 : 1;

            final WindowReadTTS windowRead = new WindowReadTTS(getActivity().getApplicationContext());
            activeWindow = windowRead;
            windowRead.isImmersive = isImmersive2();
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                // With the system bar hidden in settings, TWS mode still shows the status bar. The
                // window is padded by the menu head height, or by the real status bar height in
                // multi-window mode.
                if (AppState.isTwsMode()) {
                    SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                    activity.showSystemStatusBar();
                    if (!APP.isInMultiWindowMode) {
                        windowRead.setBarPadding(IMenu.MENU_HEAD_HEI);
                    } else {
                        windowRead.setBarPadding(getStatusBarHeight(getActivity()));
                    }
                }
            }
            windowRead.setTwsListener(new TtsMenuListener(this, config,
                    windowRead));
            windowRead.setListenerWindowStatus(new ListenerWindowStatus() {
                @Override
                public void onOpened(int id) {
                }

                @Override
                public void onClosed(int id) {
                    // Playback resumes only when the closed id matches this window. The navigation
                    // bar and status-bar cleanup below run for any id.
                    if (windowRead.getId() == id) {
                        if (AppState.isTtsMode()) {
                            ttsController.resumeFromPause();
                        } else if (AppState.isTwsMode()) {
                            twsManager.resumeTws();
                        }
                        if (isTtsPlaying() && peekPresenter(BookBrowserFragment.this) != null) {
                            ((BookBrowserPresenter) obtainPresenter(BookBrowserFragment.this)).sendCountDownState(2, null);
                        }
                    }
                    getBookActivity(BookBrowserFragment.this).setProgressDialogNeedHideNavBar(false);
                    SystemBarUtil.closeNavigationBar(getActivity());

                    setSearchWindow(BookBrowserFragment.this, null);
                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        SystemBarUtil.setSystemBarEnabled(getSystemBarTint(BookBrowserFragment.this), false);
                        getBookActivity(BookBrowserFragment.this).hideSystemStatusBar();
                    }
                }
            });
            windowRead.setIsListenRead(isListenRead);
            windowRead.setIsAIRead(isAiMode);
            windowRead.setIsRelation(hasAd);
            windowRead.init(AppState.isTwsMode() ? twsManager.getSpeed() : config.mTTSSpeed,
                    ttsController.getPlayMode(), ttsController.getLocalVoices(), ttsController.getOnlineVoices(),
                    ttsController.getLocalVoiceTitles(), ttsController.getOnlineVoiceTitles(), ttsController.getVoiceOptions());
            windowRead.setButtomBackground(R.color.color_FA1A1C20);
            windowRead.noPaddingBottom = true;

            mControl.show(900000004, windowRead);
            windowRead.setTitleBarVisible(AppState.isTwsMode() && (twsManager.showTitleBar || isListenRead));
            // Last argument: 3 for TTS mode, 2 for AI read, and 1 otherwise.
            windowRead.setCheckText(read, config.mTTSVoiceL, config.mTTSVoiceO, AppState.isTtsMode() ? 3 : isAiMode ? 2 : 1);
            windowRead.setDiscountDesc(twsManager.getDiscountDesc());
            windowRead.isShowBuyButton(twsManager.shouldShowBuyButton());
            // Refresh the timeout before reading AppState.timeout into the window.
            AppState.refreshTimeout();
            windowRead.setTimeout(AppState.timeout, true);
            windowRead.setBackButtonVisible(twsManager.showBackButton);
            if (AppState.isTwsMode()) {
                windowRead.showTipPopWindow();
            }
            AppState.setCallback(new ListenCallback(BookBrowserFragment.this));

            // This only sends an exposure event. Any failure is swallowed so it cannot block the
            // TTS window.
            try {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookController.getBookItem().mName;
                data.page_key = bookId;
                data.cli_res_type = "expose";
                data.block_type = "window";
                data.block_name = "tts弹窗";
                Map<String, String> map = new ArrayMap<>();
                // read_listen is "0" outside TWS, "2" for AI read in TWS, and "1" for other TWS
                // reading.
                map.put("read_listen", AppState.isTwsMode() ? isAiMode ? "2" : "1" : "0");
                map.put("live_read", isListenRead || hasAd ? "1" : "0");
                map.put("down_voice", (ttsController.hasLocalVoice() ? "0" : "1"));
                map.put("voice", (AppState.isTwsMode() ? "1" : ttsController.getCurrentVoice()));
                data.ext = map;
                Util.showEvent(data);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 初始化触屏事件
     */
    public void initTouchListeners() {

        if (bookView != null) {

            bookView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });


            keyListener = new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            };

        }
    }


    public final void setLayoutMode(int mode) {
        bookController.applyMode(mode);
    }

    public boolean isCurrentModeBlocked() {

        if (bookController != null && bookController.isScrollForbidden()) {
            return true;
        } else {
            return false;
        }
    }


    public void closeNavigationBarIfNeeded() {
        if (isNoWindowShowing()) {
            SystemBarUtil.closeNavigationBar(getActivity());
        }
    }

    /**
     * True only on chapter 0 or lower, page 0 or lower, and with no previous page, such as a
     * leading page before the first chapter.
     */
    public boolean isAtBookStart() {
        return layoutCore.getChapIndexCur() <= 0 && layoutCore.getPageIndexCur() <= 0 && !layoutCore.hasPrevPage();
    }


    /**
     * Fee books go through the serialized-chapter path. Otherwise a chapter file already on disk
     * is appended right away, and a missing one is downloaded while a cancellable progress dialog
     * is shown.
     */
    public final void loadChapter(int bookId, int chapterId, boolean isInit, FinishCallback cb) {
        LOG.E("LOG", "CHapID:" + chapterId);
        if (isFeeBook()) {
            turnSerializedChapter(bookId, chapterId, isInit, cb);
        } else {
            String chapPath = PATH.getChapPathName(bookId, chapterId);
            if (FILE.isExist(chapPath)) {
                ZLError error = new ZLError();
                boolean ret = layoutCore.appendChap(chapPath,
                        bookController.getBookItem().mType, error);
                // The engine is told the result whether the append worked or not, so it never
                // keeps waiting on this chapter.
                layoutCore.notifyDownLoadChapFinish(ret);
                // Failures with error code 205 are not reported. When a ".error" copy of the
                // chapter exists, the report points to that file.
                if (BookFileChecker.shouldReport(bookPath) && !ret && error.code != 205) {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("book_id", getBookIdString());
                    params.put("bookPath", bookPath);
                    chapPath = (FILE.isExist(chapPath + ".error") ? (chapPath + ".error") : chapPath);
                    params.put("chapPath", chapPath);
                    params.put("scene_reason_code", String.valueOf(error.code));
                    params.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                    params.put("scene_reason", String.valueOf(4));
                    ReportSender.send(ReportField.OPEN_BOOK, params);
                }
            } else {
                // A net type of -1 is treated as no connection: playback pauses, and the error
                // goes to TWS with a retry, or is shown as a toast.
                if (Device.getNetType() == -1) {
                    ttsController.pausePlayback();
                    if (AppState.isTwsMode() && twsManager != null) {
                        twsManager.showRetryError(1, "章节获取失败，请检查网络连接", new RetryAction(mPresenter));
                        twsManager.stopTts();
                    } else {
                        APP.showToast(R.string.chapter_accept_fail);
                    }
                } else {
                    // Keeps the requested chapter id in pageCount while it downloads.
                    pageCount = chapterId;
                    ChapDownloadTasks.getInstance().prepareBook(bookId, 1);
                    // Any earlier task under this chapter path is cancelled before a new download
                    // starts. The new task id is passed to the cancel listener.
                    ChapDownloadTasks.getInstance().cancelTask(chapPath);
                    String taskId = ChapDownloadTasks.getInstance().downloadChapter(bookId, chapterId, 0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new DownloadCancelListener(), taskId);
                }
            }
        }
    }
}
