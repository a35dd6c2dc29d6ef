package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import b9.BookPageListener;
import b9.PageHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowTTSVoice;
import com.torbedor.iReader.voice.entity.Relation;

import c6.DownloadManager2;
import d8.AdCallbackHolder;
import d8.BookmarkMenu;
import d9.BookmarkView;
import app.reader.popup.ReadPopupManager;
import k8.BookContent;
import n8.CustomSummary;
import n8.LayoutSummary;
import n8.StyleSummary;
import q9.ReceiveCallback;
import q9.ReceiveResult;
import app.tts.TtsCallback;
import app.tts.TtsController;
import t8.AppState;
import tc.BookReporter;
import app.fee.BookBrowserPresenter;
import w8.FinishCallback;
import y3.DialogText;
import app.readtime.ReaderPanel;

/**
 * 描述：阅读页
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public LayoutCore layoutCore;
    public ConfigChanger mConfigChanger;
    public BookContent mBookController;
    public HighLighter mHighLighter;
    public GuideUI mGuideUi;
    public Searcher mSearcher;
    public TtsController mTtsController;
    public PageHelper mPageHelper;
    public CountDownTimer mCountDownTimer;
    public JNIDividePageCallback mDividePageCallback;
    public JNINavigationCallback mNavigationCallback;
    public boolean bookOpened;
    public int mMaxPageCount;
    public String mAuthorName;
    public ReadMenu_Bar mReadMenu;
    public String bookPath2;
    public FrameLayout mRootLayout;
    public BookmarkView mBookmarkView;
    public Relation mVoiceRelation;
    public boolean isPaused;
    public boolean isBookReady;
    public ReaderPanel chapterProgress;
    public boolean mIsBookLoaded;
    public int pageCount;
    public float mBrightness;
    public CommonWindow mCommonWindow;
    public boolean isLoading;
    public WindowWebView mWindowWebView;
    public boolean toPageEnd;
    public Rect visibleRect;
    public boolean isHotSell;
    public BookmarkMenu mBookmarkMenu;
    public String adPosId;
    public boolean isLimitFree;
    public AdCallbackHolder mAdCallbackHolder;
    public String mSourceBookId;
    public boolean isProtectEye;
    public LayoutInflater mLayoutInflater;
    public String mFromPage;
    public String mChapterName;
    public boolean isDialogShowing;
    public boolean isFontChanging;
    public AbsWindow currentWindow2;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public String bookType = "";
    public boolean isFirstChapter = false;
    public int lastChapterIndex = -1;
    public int pendingChapterIndex = -1;

    private void registerTtsCallback() {
        mTtsController.setCallback(new TtsCallback() {
            @Override
            public void onStart() {
                cancelPendingMessages(BookBrowserFragment.this);
                if (getUserSessionManager(BookBrowserFragment.this) != null)
                    getUserSessionManager(BookBrowserFragment.this).pause();
                refreshPage(BookBrowserFragment.this);
                if (getProgressBarAlt(BookBrowserFragment.this) != null)
                    getProgressBarAlt(BookBrowserFragment.this).resume();
                String bookId = String.valueOf(mBookController.getBook().mBookID);
                String chapterId = String.valueOf(mBookController.getChapterIndex());

                // Starting TTS pauses the second reading-duration tracker and starts the first for
                // this book. onExit does the reverse, so only one tracker counts time at a time.
                getReadDuration2(BookBrowserFragment.this).pause();
                getReadDuration(BookBrowserFragment.this).setBookId(bookId).setBookType(bookType);
                getReadDuration(BookBrowserFragment.this).start();
                // TTS state is 0 while speaking and -1 after exit.
                AppState.setTtsState(0);
            }

            @Override
            public void onExit(TWSManager.ExitCode reason) {
                resetPageCache(BookBrowserFragment.this);
                String bookId = String.valueOf(mBookController.getBook().mBookID);
                String chapterId = String.valueOf(mBookController.getChapterId());
                if (getProgressBarAlt(BookBrowserFragment.this) != null)
                    getProgressBarAlt(BookBrowserFragment.this).pause();
                if (getUserSessionManager(BookBrowserFragment.this) != null)
                    getUserSessionManager(BookBrowserFragment.this).resume();
                // The listen duration is closed with event(false) before the reading tracker
                // restarts with the current chapter.
                getReadDuration(BookBrowserFragment.this).event(false);
                getReadDuration2(BookBrowserFragment.this).setBookId(bookId)
                        .setBookType(bookType).appendChapter(chapterId);
                getReadDuration2(BookBrowserFragment.this).start();
                AppState.setTtsState(-1);

                // When leaving only to switch mode, the play state is kept.
                if (reason != TWSManager.ExitCode.CHANGE_MODE) {
                    // 仅在非切换阅读模式的状态下，播放状态无效的
                    AppState.setPlayState(-1);
                }
            }

            @Override
            public void onModeChanged(int playMode) {
                mConfigChanger.ttsModeTo(playMode);
                // Only windows that are currently showing are updated to the new play mode. Hidden
                // windows are not touched.
                if (mControl.isShowing(900000004)) {
                    AbsWindow w = mControl.getWindow(900000004);
                    if (w != null && w instanceof WindowReadTTS) {
                        ((WindowReadTTS) w).setCheckText(
                                playMode,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO,
                                3);
                    }
                }
                if (mControl.isShowing(900000012)) {
                    AbsWindow w = mControl.getWindow(900000012);
                    if (w instanceof WindowTTSVoice) {
                        WindowTTSVoice ttsVoiceWindow = (WindowTTSVoice) w;
                        ttsVoiceWindow.setCheckedTTS(
                                playMode,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
                        ttsVoiceWindow.changeMode();
                    }
                }
            }

            @Override
            public void onPrepare() {
                // The chapter index is sent only when window 900000004 is not showing.
                if (!mControl.isShowing(900000004)) {
                    notifyChapterIndex(BookBrowserFragment.this, 1);
                }
            }

            @Override
            public void onHide() {
                // Window 900000002 is dismissed only while window 900000004 is showing.
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000002);
                }
            }

            @Override
            public void onStatusChanged(TTSStatus status) {
                switch (status) {
                    case Play:
                        // The book path is used as the id when it is not empty; otherwise the
                        // numeric book id is used.
                        String bookId = TextUtils.isEmpty(getBookPath(BookBrowserFragment.this)) ? String.valueOf(mBookController.getBook().mBookID) : getBookPath(BookBrowserFragment.this);
                        String chapterId = String.valueOf(getCurrentChapterId2());
                        if (getProgressBarAlt(BookBrowserFragment.this) != null)
                            getProgressBarAlt(BookBrowserFragment.this).resume();
                        getReadDuration(BookBrowserFragment.this).setBookId(bookId).appendChapter(chapterId);
                        getReadDuration(BookBrowserFragment.this).start();
                        // Playing clears the suspended flag. Pause and Stop only pause the
                        // progress bar and the duration tracker.
                        mTtsController.setSuspendedState(false);
                        break;
                    case Pause:
                    case Stop:
                        if (getProgressBarAlt(BookBrowserFragment.this) != null)
                            getProgressBarAlt(BookBrowserFragment.this).pause();
                        getReadDuration(BookBrowserFragment.this).pause();
                        break;
                }
            }

            @Override
            public void onSeekProgress(int percent) {

            }
        });
    }

    private void turnToChapter(final int bookId, final int chapIndex) {
        turnSerializedChapter(bookId, chapIndex, false, null);
    }

    private void showCustomDistanceWindow(final CustomSummary customSummary) {
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }

        final WindowReadCustomDistance distanceWindow = new WindowReadCustomDistance(getActivity().getApplicationContext());
        currentWindow2 = distanceWindow;
        distanceWindow.isImmersive = isImmersive2();
        distanceWindow.setCustomSummary(customSummary);
        distanceWindow.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int progress, int total) {
                // Each adjustment first re-applies the window's custom style and layout, if it has
                // one, so the single value changed below lands on that summary.
                final CustomSummary cs = distanceWindow.getCustomSummary();
                if (cs != null) {
                    mConfigChanger.styleTo(cs.name);
                    mConfigChanger.layoutTo(cs.name, 0, isFlipMode(BookBrowserFragment.this), isCurrentModeBlocked());
                }

                if (distanceWindow.mDuanLine_SeekBar == v) {
                    // Spacing seek bars count tenths. For example, progress 15 gives a spacing of
                    // 1.5.
                    mConfigChanger.sectSpaceTo(progress / 10.0F);
                } else if (distanceWindow.mLineLine_SeekBar == v) {
                    mConfigChanger.lineSpaceTo(progress / 10.0F);
                } else if (distanceWindow.mUpLine_SeekBar == v) {
                    // Padding seek bars count hundredths of an inch. For example, progress 35
                    // becomes 0.35 in, which is then turned into device pixels.
                    int needPixels = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    mConfigChanger.paddingTopTo(needPixels, isCurrentModeBlocked());
                } else if (distanceWindow.mBottomLine_SeekBar == v) {
                    int needPixels = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    mConfigChanger.paddingBottomTo(needPixels, isCurrentModeBlocked());
                } else if (distanceWindow.mLRLine_SeekBar == v) {
                    int needPixels = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    mConfigChanger.paddingLRTo(needPixels, isCurrentModeBlocked());
                }

                WindowReadFont winFont = (WindowReadFont) mControl.getWindow(900000001);
                if (winFont != null) {
                    winFont.changeStyleSelected(cs);
                }
                BEvent.event("bkmu0605");
                // -2 is passed here as the argument to reloadFeeHtml, where the chapter methods
                // below pass a chapter number.
                reloadFeeHtml(-2);
            }

            @Override
            public void onSeek(View v, int progress, int total) {

            }
        });
        distanceWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                setCurrentWindow(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened(int id) {
            }
        });
        distanceWindow.setOnResetListener(new Runnable() {
            @Override
            public void run() {
                CustomSummary cs = distanceWindow.getCustomSummary();
                if (cs != null) {
                    mConfigChanger.styleTo(cs.name);
                    CustomSummary layoutSummary = ((WindowReadFont) mControl.getWindow(900000001))
                            .getStyle2Layout(cs.name);
                    mConfigChanger.layoutTo(layoutSummary.name, 0, isFlipMode(BookBrowserFragment.this), isCurrentModeBlocked());
                }

                EventMapData mapData = new EventMapData();
                mapData.page_type = "reading";
                mapData.page_name = "书籍阅读页";
                mapData.page_key = getBookIdString();
                mapData.cli_res_type = "recovery";
                mapData.block_type = "distance";
                mapData.block_name = "自定义间距";
                Util.clickEvent(mapData);
            }
        });
        // The window is shown before its seek bars get their ranges and values.
        mControl.show(900000002, distanceWindow);

        StyleSummary style = StyleSummary.of(ConfigMgr.getInstance().getReadConfig().mUseStyle);
        LayoutSummary layout = LayoutSummary.of(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);

        // Current values are turned into seek bar units with the same factors the listener divides
        // by: padding ×100, spacing ×10. For example, paddingTop 0.35 gives 35. Math.rint avoids
        // float truncation, so 0.35 does not become 34.
        int up = (int) Math.rint(layout.paddingTop * 100.0F);
        int bottom = (int) Math.rint(layout.paddingBottom * 100.0F);
        int lr = (int) Math.rint(layout.paddingLR * 100.0F);
        int line = (int) Math.rint(style.lineSpace * 10.0F);
        int duan = (int) Math.rint(style.sectSpace * 10.0F);

        // Each maximum is scaled by the same factor as its current value, so a seek bar's range
        // and position share one unit.
        distanceWindow.setLRDistance((int) (LayoutSummary.PADDING_LR_MAX * 100.0F), 0, 1, lr);
        distanceWindow.setUpDistance((int) (LayoutSummary.PADDING_VERTICAL_MAX * 100.0F), 0, 1, up);
        distanceWindow.setBottomDistance((int) (LayoutSummary.PADDING_VERTICAL_MAX * 100.0F), 0, 1, bottom);
        distanceWindow.setLineDistance((int) (StyleSummary.LINE_SPACE_MAX * 10.0F), 0, 1, line);
        distanceWindow.setDuanDistance((int) (StyleSummary.SECT_SPACE_MAX * 10.0F), 0, 1, duan);
        // Called only after every range and start value has been set.
        distanceWindow.setInited(true);
    }

    public static CustomSummary customSummaryOf(BookBrowserFragment fragment, String name) {
        return fragment.getCustomSummary(name);
    }

    public static void notifyReadStateChanged(BookBrowserFragment fragment) {
        fragment.onReadStateChanged();
    }

    public static CommonWindow getCommonWindow(BookBrowserFragment fragment) {
        return fragment.mCommonWindow;
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FrameLayout getRootLayout(BookBrowserFragment fragment) {
        return fragment.mRootLayout;
    }

    /**
     * expireTime is compared in seconds, so the millisecond clock is divided by 1000 first.
     */
    private boolean shouldShowReadAd() {
        return ReadPopupManager.isNotConfirmedToday()
                && mPresenter.hasPendantHint()
                && APP.isScreenPortrait
                && (System.currentTimeMillis() / 1000L) < mPresenter.getPendantHint().expireTime;
    }

    /**
     * Returns null when there is no open book or the activity is gone or finishing. Callers must
     * handle null instead of an ad bundle.
     */
    private Bundle buildReadPageAdBundle() {
        core readCore = layoutCore;
        if (readCore == null || !readCore.isBookOpened()
                || getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        boolean guideModel = isGuideShowing();
        String bookId = getBookIdString();
        String bookName = getBookName3();
        // The core's current chapter index is turned into the display index before it goes to the
        // ad bundle.
        int currChapIndex = mBookController.toDisplayChapterIndex(layoutCore.getChapIndexCur());
        String currChapName = "";
        float loadedChapPercent = layoutCore.getPageMinPercentInChapter();
        boolean canFlipCurrOrRemaindChap = layoutCore.hasPrevChap();
        boolean isInScroll = layoutCore.mIsAutoScrolling;
        boolean isCurrTailPage = layoutCore.isChapTailPageCur();
        int bookEffectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        int mScreenDirection = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
        boolean isFullScreen = mPresenter.isFullScreen();

        // isBlackTheme is always true and the chapter name is always empty in this bundle.
        boolean isBlackTheme = true;
        boolean isAsset = false, isTimeFree = false;
        // Both asset flags stay false when there is no free book record.
        if (mPresenter.freeBookRecord != null) {
            isAsset = mPresenter.freeBookRecord.isAsset();
            isTimeFree = mPresenter.freeBookRecord.isTimeFree();
        }
        boolean isVolumeKey = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        boolean currPageOnSign = isCurrentModeBlocked();
        return AdUtil.getReadPageAdBundle(
                guideModel,
                bookId,
                bookName,
                currChapIndex,
                currChapName,
                loadedChapPercent,
                canFlipCurrOrRemaindChap,
                isInScroll,
                isVolumeKey,
                isCurrTailPage,
                bookEffectMode,
                currPageOnSign,
                mScreenDirection,
                mTtsController != null && mTtsController.isTtsRunning(),
                isFreeOrTimeFreeBook(),
                isTimeFree,
                isBlackTheme,
                isFullScreen,
                isAsset,
                isVerticalLayout(),
                this.isFreeOrTrial(),
                this.isDefaultChapter());
    }

    /**
     * Built only once, and only when the core exists. Later calls keep the first progress object
     * even if the chapter changes.
     */
    private void ensureChapterProgress() {
        if (chapterProgress == null && layoutCore != null) {
            // ReaderPanel takes the logical chapter index, not the core's raw index.
            int logicalIndex = mBookController.toLogicalChapterIndex(layoutCore.getChapIndexCur());
            this.chapterProgress = new ReaderPanel(
                    9999, getBookId4(), logicalIndex, 0,
                    layoutCore.getPageMinPercentInChapter(),
                    layoutCore.getPageMaxPercentInChapter());
        }
    }

    /**
     * 保存可见区域，首次使用时创建
     */
    private final void setClipRect(int left, int top, int right,
                                   int bottom) {
        // Reuses one Rect so repeated clip updates do not allocate.
        if (visibleRect == null) visibleRect = new Rect();
        visibleRect.left = left;
        visibleRect.top = top;
        visibleRect.right = right;
        visibleRect.bottom = bottom;
    }

    /**
     * Opens or downloads the chapter after chapIndex. Every path, download and reload here uses
     * chapIndex + 1, so callers pass the zero-based index of the chapter they are leaving from.
     */
    private void turnSerializedChapter(final int bookId, final int chapIndex, final boolean autoPendingBuy, final FinishCallback cb) {
        // The chapter file on disk is the test: if it exists, no download is started.
        String chapterPath = PATH.getSerializedEpubChapPathName(bookId, chapIndex + 1);
        if (FILE.isExist(chapterPath)) {
            // If the book is not open yet, it is reopened instead of loading the chapter directly.
            if (!bookOpened) {
                reopenBook();
            } else {
                bookPath2 = "onSerializedEpubJNITurnChap.isExist";
                onChapterDownloaded(bookId, chapIndex + 1, false);
                reloadFeeHtml(chapIndex + 1);
            }
        } else {
            BookReporter.getInstance().reset();
            BookReporter.getInstance().record("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + (chapIndex + 1));
            // Marks the chapter as in flight. It is set back to -1 when the download reports back
            // and when the user cancels the progress dialog, so it never stays set after either
            // outcome.
            this.pendingChapterIndex = chapIndex + 1;
            DownloadManager2.getInstance().downloadChapter(bookId, chapIndex + 1,
                    new ReceiveCallback() {

                        @Override
                        public void update(ReceiveResult result, boolean taskFinish, Object data) {
                            // Cleared first, before any early outcome, so a failed or finished
                            // download never leaves a stale pending index.
                            setPendingChapterIndex(BookBrowserFragment.this, -1);
                            APP.hideProgressDialog();
                            boolean isDownChapFinish = taskFinish;
                            // Even if the task reports finished, the chapter counts as downloaded
                            // only when its file really exists. A finished task with no file falls
                            // into the failure branch below.
                            if (taskFinish) {
                                String chapterPath = PATH.getSerializedEpubChapPathName(bookId, chapIndex + 1);
                                boolean isExist = FILE.isExist(chapterPath);
                                if (isExist) {
                                    // If no page has been loaded yet, state is reset rather than
                                    // jumping to the chapter.
                                    if (!isPageLoadedFlag(BookBrowserFragment.this)) {
                                        resetState(BookBrowserFragment.this);
                                    } else {
                                        // success
                                        setCurrentTag(BookBrowserFragment.this, "onSerializedEpubJNITurnChap.chapFee");
                                        loadChapterNow(BookBrowserFragment.this, bookId, chapIndex + 1, false);
                                        reloadFeeHtml(chapIndex + 1);
                                    }
                                }
                                isDownChapFinish = isExist;
                            }
                            if (!isDownChapFinish) {
                                // With a page already shown, a failure only stops auto scroll and
                                // tells the core the download failed, so reading can go on.
                                // Without a page, the reader has nothing to show and the fragment
                                // is finished.
                                if (isPageLoadedFlag(BookBrowserFragment.this)) {
                                    APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail));
                                    layoutCore.onStopAutoScroll();
                                    layoutCore.notifyDownLoadChapFinish(false);
                                } else if (!isAdLoadingOf(BookBrowserFragment.this)) {
                                    StringBuilder message = new StringBuilder();
                                    message.append("on onSerializedEpubJNITurnChap -- taskFinish=").append(taskFinish);
                                    // The callback data is added to the report only when the task
                                    // did not finish.
                                    if (!taskFinish) {
                                        message.append(", data=");
                                        if (data == null) {
                                            message.append("null");
                                        } else {
                                            message.append(data.toString());
                                        }
                                    }
                                    reportFeeError(BookBrowserFragment.this, 9, null, message.toString() + "::");
                                    finish();
                                } else {
                                    finish();
                                }
                                if (getReadMenu(BookBrowserFragment.this) != null
                                        && getReadMenu(BookBrowserFragment.this).isShown()) {
                                    getReadMenu(BookBrowserFragment.this).refreshChapUI();
                                }
                            }
                        }
                    }, autoPendingBuy, cb);
            // With autoPendingBuy no progress dialog is shown. The caller gets the result only
            // through cb and the download callback.
            if (autoPendingBuy) {
                return;
            }
            showProgressDialog(DialogText.LOADING, new DownloadManager2.FeeCancelCallback() {
                @Override
                public void onCancel(Object param) {
                    setDownloadCanceled(BookBrowserFragment.this, true);
                    // The base cancel runs before the core is told the download failed, and the
                    // pending index is cleared last.
                    super.onCancel(param);
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                    setPendingChapterIndex(BookBrowserFragment.this, -1);
                }
            }, null);
        }
    }

    private void showGuideOld19(String guideSign) {
        // The guide is shown only when GuideUtil says it is needed. The GuideUI object is created
        // on first use and then reused.
        if (!GuideUtil.needShowGuide("guideOld19", 1001)) {
            return;
        }
        if (mGuideUi == null) {
            mGuideUi = new GuideUI();
        }
        mGuideUi.postShow(getActivity(), mRootLayout, "guideOld19");
    }

    public static void doRefreshReadSettings(BookBrowserFragment fragment) {
        fragment.refreshReadSettings();
    }

    public static void doRefreshReadStatus(BookBrowserFragment fragment) {
        fragment.refreshReadStatus();
    }

    public static WindowWebView getWindowWebView(BookBrowserFragment fragment) {
        return fragment.mWindowWebView;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * Returns the same bar so the call can be chained.
     */
    public static ReadMenu_Bar setReadMenu(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.mReadMenu = bar;
        return bar;
    }

    /**
     * The quit banner needs every condition here: the ad switch is on, the current mode is not
     * blocked, it is not the default chapter, the book is open, it has not been confirmed today,
     * and the screen is in portrait.
     */
    private boolean shouldShowQuitBanner() {
        return AdUtil.isShowAd("QUIT_READING_BANNER")
                && !isCurrentModeBlocked()
                && !isDefaultChapter()
                && bookOpened
                && ReadPopupManager.isNotConfirmedToday()
                && APP.isScreenPortrait;
    }
}
