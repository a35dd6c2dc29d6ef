package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b6.ChapFeeChecker;

import b9.BookNoteMenu;
import b9.BookOpener;
import b9.BookPageLayer;
import b9.BookPageListener;

import c6.DownloadManager2;
import c6.DownloadManager3;
import c6.DownloadTask;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.report.report.ReportField;

import d8.BookmarkMenu;
import d9.BookmarkView;

import ia.StringUtil;

import k8.BookChapterModel;
import k8.BookContent;

import footer.recommend.ReadRecommendHelper;

import o5.BookshelfAdHelper;

import q9.ReceiveCallback;
import q9.ReceiveResult;

import app.tts.TtsController;

import sc.ReportSender;

import t8.AppState;

import tc.BookFileChecker;
import tc.BookReporter;

import app.fee.BookBrowserPresenter;

import w8.FinishCallback;

import x6.ChapterBanner;

import y3.FeeTips;

import y5.ChapDownloadTasks;

import ya.ReadStatsManager;

import z5.AutoBuySettings;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    public View contentView;
    public LayoutCore layoutCore;
    public BookPageLayer bookDataHelper;
    public boolean addedToBookshelf;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public IReadWidget readWidget;
    public HighLighter highLighter;
    public GuideUI guideUi;
    public boolean menuShown;
    public Searcher searcher;
    public String reFeeUrl;
    public boolean bookOpenTriggered;
    public ViewGroup contentContainer;
    public TtsController ttsController;
    public GalleryManager galleryManager;
    public TWSManager twsManager;
    public boolean ignoreNextTtsStop;
    public BookNoteMenu bookLoader;
    public BookOpener bookOpener;
    public boolean needsRefresh;
    public CountDownTimer countDownTimer;
    public JNINavigationCallback navigationCallback;
    public boolean pageLoaded;
    public boolean reopenPending;
    public String bookPath;
    public BookView bookView;
    public ReadMenu_Bar readMenuBar;
    public AbsWindow currentWindow;
    public LinearLayout bottomBarLayout;
    public ChapterBanner bookChangeNotifier;
    public ReadRecommendHelper chapterRecommend;
    public boolean hasPendingSerialInit;
    public BookmarkView bookmarkView;
    public BookshelfAdHelper bookshelfAdHelper;
    public Relation voiceRelation;
    public PageStateHandler pageStateHandler;
    public boolean hasAd;
    public boolean isNightMode;
    public boolean readToEnd;
    public boolean feeInfoChanged;
    public boolean silentChapDownload;
    public int downloadingChapId;
    public boolean isAdShowing;
    public float brightness;
    public boolean touchLocked;
    public boolean isPaused;
    public boolean isAutoScroll;
    public Rect visibleRect;
    public BookHighLight bookHighLight;
    public BookmarkMenu bookmarkMenu;
    public boolean isFlipMode;
    public LayoutInflater layoutInflater;
    public float pageOffset;
    public String bookName;
    public String bookPath2;
    public boolean isDrmPending;
    public boolean drmChecked;
    public boolean isBookLoaded;
    public boolean hasReachedEndOnce;
    public int feeChapterIndex;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int viewWidth = -1;
    public int chapterIndex3 = -1;
    public Time currentTime = new Time();
    public MotionEvent downEvent = null;
    public MotionEvent upEvent = null;
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public boolean chapterFeeLocked = false;
    public boolean orderRequested = false;
    public boolean openingOrder = false;
    public int tokenChapterIndex = -1;
    public int pendingChapterIndex = -1;
    public ZYDialog addShelfDialog = null;
    public boolean isLoading = false;
    public int lastSelectedChap = -1;
    public boolean isAiMode = false;

    /**
     * Cancelling the dialog also cancels the named chapter task and reports the chapter as not
     * loaded, so the core stops waiting.
     */
    public class DownloadCancelListener implements APP.CancelCallback {

        @Override
        public void onCancel(Object tag) {
            String taskName = (String) tag;
            ChapDownloadTasks.getInstance().cancel(taskName);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                if (openingOrder) {
                    openingOrder = false;
                    tokenChapterIndex = -1;
                    // A fee book that already shows a page stays open when the order page fails.
                    // Any other book closes.
                    if (!isFeeBook() || !pageLoaded) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                bookController.getBookItem().mBookOverStatus = (Integer) msg.obj;
                layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            case 111: {
                try {
                    if (isFeeBook()) {
                        String pathChapter = (String) msg.obj;
                        // For fee books, success means the chapter file exists on disk. A missing
                        // file closes the reader only if no page was ever loaded. Otherwise it
                        // just stops auto-scroll.
                        if (!StringUtil.isEmpty(pathChapter) && FILE.isExist(pathChapter)) {
                            layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!pageLoaded) {
                            finishWithResult(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        String asbPath = (String) msg.obj;
                        int index = PATH.getChapIDByChapPathName(asbPath);
                        // Completions for any chapter other than the one being awaited are
                        // ignored. The awaited id is cleared before appending, so a repeat message
                        // is ignored.
                        if (index != downloadingChapId)
                            break;
                        else
                            downloadingChapId = -1;

                        String path = PATH.getChapPathName(bookController.getBookItem().mBookID, index);
                        LOG.E("LOG", "append chap:" + path);
                        ZLError error = new ZLError();
                        // The chapter is appended into the open layout, and the core is told
                        // whether that worked.
                        boolean suc = layoutCore.appendChap(path, bookController.getBookItem().mType, error);
                        layoutCore.notifyDownLoadChapFinish(suc);
                        // Failures with error code 205 are not reported.
                        if (BookFileChecker.needReport(bookPath) && !suc && error.code != 205) {
                            ArrayMap<String, String> map = new ArrayMap<String, String>();
                            map.put("book_id", getBookIdString());
                            map.put("bookPath", bookPath);
                            // The report points at the ".error" copy of the chapter file when one
                            // exists.
                            map.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                            map.put("scene_reason_code", String.valueOf(error.code));
                            map.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            map.put("scene_reason", String.valueOf(4));
                            ReportSender.send(ReportField.OPEN_BOOK, map);
                        }
                    }
                    // The fee page is refreshed after either outcome.
                    reloadFeeHtml(-1);
                } catch (Exception e) {
                    LOG.e(e);
                }
                hideProgressDialog();
            }
            break;
            case 112: {
                // A failure for the awaited chapter tells the user. Failures for other chapters
                // only post 118, which is consumed as a no-op below.
                if (PATH.getChapIDByChapPathName((String) msg.obj) == downloadingChapId) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    downloadingChapId = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            }
            case 113:
                showCatalogWindow(true);
                hideProgressDialog();
                break;
            case 114: {
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
            }
            break;
            // These codes are consumed so that they do not reach the base handler.
            case 117:
            case 118:
            case 363:
            case 450:
            case 1000:
            case 8000:
            case 8001:
            case 90039:
            case 90040:
                break;
            case 119: {
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
            }
            break;
            case 121: {
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                if (pendingChapterIndex > 0) {
                    // Progress is shown only for the chapter file waiting to open, matched by its
                    // path suffix. Other downloads update the loader's status only.
                    String path = bookPath2 + "/c-" + pendingChapterIndex + ".zycp";
                    if (info != null && !TextUtils.isEmpty(info.filePathName)
                            && info.filePathName.endsWith(path) && info.fileTotalSize > 150000) {
                        int downloadStatus = info.downloadStatus;
                        // Only download statuses 1 and 4 update the progress text.
                        if (downloadStatus == 1 || downloadStatus == 4) {
                            APP.showProgressDialog("\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 "
                                    + info.fileCurrSize / (info.fileTotalSize / 100) + "% ");
                        }
                    }
                }
                if (bookLoader != null && info != null)
                    bookLoader.updateDownloadStatus(info.filePathName);
            }
            break;
            case 122:
                if (bookLoader != null) {
                    bookLoader.onDownloadUpdate();
                }
                break;
            case 123:
                APP.showToast(FILE.getNameNoPostfix((String) msg.obj) + getResources().getString(R.string.download_complete));
                break;
            case 124:
                if (bookLoader != null) {
                    bookLoader.updateDownloadStatus((String) msg.obj);
                }
                break;
            case 141:
                if (canRefreshCatalog()) {
                    clearCatalogState();
                    Object obj = msg.obj;
                    if (obj instanceof Boolean && (Boolean) obj) {
                        layoutCore.setCatalogUpdated();
                    }
                    if (twsManager != null) {
                        twsManager.onCatalogUpdated(true);
                    }
                    bookController.getBookItem().mChapterCount = bookController.getChapterCount();
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                downloadingChapId = -1;
                break;
            case 300:
                layoutCore.onRefreshPage(true);
                break;
            case 309:
                if (highLighter != null && bookController != null) {
                    highLighter.setBookMarks(bookController.getBookmarks());
                }
                break;
            case 361:
                ChapDownloadTasks.getInstance().download(msg.arg1, msg.arg2, 1);
                break;
            case 362: {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                int bookid = bookController.getBookItem().mBookID;
                int cid = (Integer) msg.obj;
                PATH.getChapPathName(bookid, cid);
                // Setting the awaited id here lets case 111 and case 112 match the result to this
                // request.
                downloadingChapId = cid;
                // The book's other queued tasks and any earlier task for the same chapter are
                // cleared first. Only this fresh download then holds the progress dialog, whose
                // cancel goes through DownloadCancelListener.
                ChapDownloadTasks.getInstance().clearBookTasks(bookid, 1);
                ChapDownloadTasks.getInstance().cancel(PATH.getChapPathName(bookid, cid));
                String ChapPath = ChapDownloadTasks.getInstance().download(bookid, cid, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new DownloadCancelListener(), ChapPath);
            }
            break;
            case 405:
                hideProgressDialog();
                // The same rule applies: close unless a fee book page is already showing.
                if (!isFeeBook() || !pageLoaded) {
                    finish();
                }
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setChapterLoading(msg.arg1, false);
                    twsManager.onBookDownloadFailed(msg.arg1);
                }
                break;
            case 406:
                hideProgressDialog();
                if (isFeeBook() && pageLoaded) {
                    break;
                }
                finish();
                break;
            case 410:
                bookController.changeLinePageScroll();
                break;
            case 411:
                if (layoutCore.getLashAdTypeCur() == -1) {
                    layoutCore.reloadChapterPatchItem(false);
                }
                break;
            case 413: {
                if (isFinishing())
                    return true;
                if (bookController == null || bookController.getBookItem() == null)
                    return true;
                openingOrder = true;
                orderRequested = true;
                int bookid = bookController.getBookItem().mBookID;
                if (isFeeBook()) {
                    // Fee books need a chapter index of at least 1 before a token can be
                    // requested.
                    if (tokenChapterIndex < 1)
                        return true;
                    APP.showProgressDialog(APP.getString(R.string.loading_order), new DownloadManager2.FeeCancelCallback() {
                        @Override
                        public void onCancel(Object tag) {
                            super.onCancel(tag);
                            // Cancelling the token dialog closes the reader only when no page has
                            // loaded yet.
                            if (!isPageLoadedFlag()) {
                                finish();
                            }
                        }
                    }, null);
                    BookReporter.getInstance().log("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookid + ",chapter=" + tokenChapterIndex);
                    DownloadManager2.getInstance().requestToken(bookid, tokenChapterIndex, new ReceiveCallback() {
                        @Override
                        public void update(ReceiveResult result, boolean b, Object o) {
                            APP.hideProgressDialog();
                            // Before the first page, the token reply restarts the open via
                            // resetState.
                            if (!isPageLoadedFlag()) {
                                resetState();
                            }
                        }
                    }, false);

                } else {
                    String url = "iReaderEpub://book?bookid=" + bookid;
                    bookOpener.open(getActivity(), bookController, url);
                }
                break;
            }
            case 451: {
                Intent restIntent = new Intent();
                restIntent.setClass(getActivity(), Activity_RestMinder.class);
                if (bookController != null && bookController.getBookItem() != null) {
                    restIntent.putExtra("bname", bookController.getBookItem().mName);
                    restIntent.putExtra("bid", bookController.getBookItem().mBookID);
                }
                startActivity(restIntent);
                // Pending reminders are cleared first, so only one is ever queued.
                getHandler().removeMessages(451);
                long mLimitTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (mLimitTime > 0) {
                    // The rest reminder re-arms itself. The configured minutes are converted to
                    // milliseconds, for example 30 gives 1,800,000 ms. A zero or negative setting
                    // stops repeating.
                    getHandler().sendEmptyMessageDelayed(451, mLimitTime * 60 * 1000);
                }
            }
            break;
            case 600:
                ReadStatsManager.getInstance().removeCallback(jsUrlCallback);
                // The fee screen opens only while TTS is playing, or while the reader is active
                // and its view enabled. Otherwise pending auto-buy is cancelled.
                if (ttsController.isPlaying() || !isStoped() && bookView.isEnabled()) {
                    if (ttsController.isPlaying()) {
                        ttsController.setAutoResume(false);

                        // Auto-resume is switched off only for the duration of this pause and then
                        // restored.
                        ttsController.pause();

                        ttsController.setAutoResume(true);
                    }
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    startActivityForResult(intent, 4096);
                    // The reader view is disabled while the fee screen is up. This also blocks a
                    // second fee screen, because of the isEnabled check above.
                    bookView.setEnabled(false);
                    if (bookLoader != null && null != bookLoader.actionText) {
                        bookLoader.actionText.setEnabled(false);
                    }
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    AutoBuySettings.getInstance().cancel();
                }
                APP.hideProgressDialog();
                break;
            case 607: {
                Object obj = msg.obj;
                if (obj instanceof Integer) {
                    // An Integer payload limits the change to that book id. Any other payload
                    // marks fee info as changed unconditionally.
                    if (((Integer) obj).intValue() == getBookId4()) {
                        feeInfoChanged = true;
                    }
                    break;
                }
                feeInfoChanged = true;
                break;
            }
            case 627:
                // Re-fee needs a stored URL and a network type other than -1. Otherwise the
                // message is consumed silently.
                if (TextUtils.isEmpty(reFeeUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (isStoped() || !bookView.isEnabled()) {
                    AutoBuySettings.getInstance().cancel();
                } else {
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", reFeeUrl);
                    startActivityForResult(intent, 4097);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                }
                APP.hideProgressDialog();
                break;
            case 1141: {
                if (pageLoaded) {
                    hideProgressDialog();
                }
                if (isFinishing()) {
                    return true;
                }
                // A pending reopen takes priority over refreshing the catalog state.
                if (reopenPending) {
                    hideProgressDialog();
                    reopenBook();
                } else if (pageLoaded) {
                    if (isSerializedEpub()) {
                        clearCatalogState();
                        // Book-over status is 1 when the serialized book is finished and 0
                        // otherwise, and it is mirrored into the layout catalog.
                        int overStatus = ((BookChapterModel) bookController).isBookFinished() ? 1 : 0;
                        if (bookController.getBookItem() != null) {
                            bookController.getBookItem().mBookOverStatus = overStatus;
                        }
                        layoutCore.setCatalogStatus(overStatus != 0);
                        layoutCore.setCatalogUpdated();
                    }
                    onPauseHook();
                }
                if (bookmarkView != null) {
                    RenderConfig renderConfig = configChanger.getRenderConfig();
                    int width = contentView != null ? contentView.getWidth() : 0;
                    int height = contentView != null ? contentView.getHeight() : 0;
                    bookmarkView.update(this.mControl, bookController, layoutCore, renderConfig, width, height);
                }
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(true);
                }
                bookController.getBookItem().mChapterCount = bookController.getChapterCount();
                break;
            }
            case 2000:
                if (msg.obj == null)
                    return true;

                showHighlightMenu((TwoPointF) msg.obj, false, false);
                break;
            case 2001:
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    // The highlight colour falls back to -36352 when none has been saved.
                    int int_data = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try {
                        bookController.addHighlight(null, int_data);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                clearHighlightSelection();
                break;
            case 2003:
                this.mControl.dissmiss(900000003);
                break;
            case 2006:
                if (isFinishing()) {
                    return true;
                }
                if (layoutCore == null) {
                    return true;
                }
                layoutCore.clearHighlightItems();
                bookController.refreshHighlights();
                layoutCore.refreshGraphKeywordHighLight();
                if (mControl != null && layoutCore.isBookOpened()) {
                    clearHighlightState(true);
                }
                if (bookChangeNotifier != null) {
                    bookChangeNotifier.refresh();
                }
                onPauseHook();
                break;
            case 7009:
                updateReadMode(msg.arg1 == 1);
                break;
            case 10101:
                applyTextSetting((String) msg.obj, false, true);
                break;
            case 10102:
                applyTextSetting((String) msg.obj, true, false);
                break;
            case 10110:
                if (layoutCore != null) {
                    layoutCore.reloadChapterPatchItem(false);
                    scheduleRefresh();
                }
                break;
            case 90001:
                onLoadWork();
                break;
            case 90002:
                initReader();
                break;
            case 90003:
                applyTtsSetting(false);
                break;
            case 90004:
                try {
                    reopenBook();
                } catch (Throwable e) {
                    LOG.e(e);
                }
                break;
            case 90005:
                applyTtsSetting(true);
                break;
            case 90006:
                handleFirstPage();
                break;
            case 90007:
                onChapterReachEnd(false);
                break;
            case 90008:
                onChapterReachEnd(true);
                break;
            case 90009:
                // Before any page has loaded, a fee-chapter request when feeChapterIndex is above
                // 2 closes the reader.
                if (!pageLoaded && feeChapterIndex > 2) {
                    finishWithResult(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                    break;
                }
                onChapterNeedFee(msg.arg1, msg.arg2, AppState.isTwsMode());
                break;
            case 90010:
                onDownloadChapter(msg.arg1, msg.arg2);
                break;
            case 90012:
            case 90013:
                onAutoScrollStopped(msg.arg1);
                break;
            case 90014:
                showAutoScrollWindow();
                break;
            case 90016:
                if (!isFeeBook()) {
                    setBookId2(msg.arg1);
                }
                break;
            case 90017:
                keepScreenOn();
                break;
            case 90018:
                releaseScreenOn();
                break;
            case 90019:
                adjustAutoScrollSpeed(-1);
                break;
            case 90020:
                adjustAutoScrollSpeed(+1);
                break;
            case 90022:
                stopAutoScrollSafe();
                break;
            case 90023:
                if (msg.arg2 == -5) {
                    onGraphKeywordClicked(msg.arg1);
                } else {
                    onHighLightClick(msg.arg1);
                }
                break;
            case 90024: {
                JNIMessageInts ints = (JNIMessageInts) msg.obj;
                // The chapter index passed on is one-based. The message's x value is used when
                // present; otherwise the current chapter is used.
                int chapIndex = (ints != null ? ints.x : layoutCore.getChapIndexCur()) + 1;
                showHighlightRect(msg.arg1, msg.arg2, chapIndex, visibleRect);
                break;
            }
            case 90025:
                showMessageAd((JNIMessageStrs) msg.obj, visibleRect);
                break;

            case 90026:
                handleCallbackMessage((JNIMessageStrs) msg.obj);
                break;

            case 90028:
                showSpeakerPopup((JNIMessageStrs) msg.obj, visibleRect);
                break;

            case 90029:
                showPopupView((JNIMessageStrs) msg.obj, visibleRect);
                break;

            case 90030:
                showImagePreview((JNIMessageStrs) msg.obj, msg.arg1, visibleRect, false);
                break;

            case 90031:
                showImagePreview((JNIMessageStrs) msg.obj, msg.arg1, visibleRect, true);
                break;

            case 90032:
                onMessageStrs((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90034:
                notifyPageChanged(msg.arg1);
                break;
            case 90035:
                showLongPressTip();
                break;
            case 90036: {
                JNIMessageInts ints2 = (JNIMessageInts) msg.obj;
                setClipRect(msg.arg1, msg.arg2, ints2.x, ints2.y);
            }
            break;
            case 90037:
                try {
                    releaseSpeechHelper();
                    onNavigationSuccess2(msg.arg1 == 1);
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        readMenuBar.setResetButtonStatus(!bookController.getCurrentPosition().equals(bookController.getOriginalPosition()));
                    }
                    if (readWidget != null) {
                        readWidget.onPaging();
                    }
                } catch (Throwable throwable) {
                    LOG.e(throwable);
                }
                break;
            case 90038:
                checkPageState();
                break;
            case 90041:
                // The flag suppresses exactly one stop message and is cleared on use.
                if (ignoreNextTtsStop) {
                    ignoreNextTtsStop = false;
                    break;
                }
                ttsController.stop(BID.TTSStopBy.notRecord, false);
                if (this.mControl.isShowing(900000004)) {
                    AbsWindow window = this.mControl.getWindow(900000004);
                    if (window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTimeout(0L, true);
                    }
                    this.mControl.dissmiss(900000004);
                }
                break;
            case 90042:
                if (AppState.isTwsMode()) {
                    // In TWS mode, reaching the end exits with a tip. Otherwise TWS only stops.
                    if (readToEnd) {
                        twsManager.exitWithTip(PluginRely.getAppContext().getString(R.string.tws_AI_has_exit), true, true);
                        break;
                    }
                    twsManager.stop();
                    break;
                }
                ttsController.stop(BID.TTSStopBy.back, true);
                break;
            case 90043:
                ttsController.onPrevChapter();
                break;
            case 90044:
                ttsController.onNextChapter();
                break;
            case 90045:
                if (AppState.isTwsMode()) {
                    twsManager.updatePosition(getTtsPosition());
                    twsManager.restart(false, 1);
                    break;
                }
                ttsController.setAutoResume(false);
                ttsController.pause();
                ttsController.setAutoResume(true);
                break;
            case 90046:
                ttsController.onResume();
                break;
            case 90047:
                ttsController.onPause(true);
                break;
            case 90048:
                dispatchMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90049:
                GuideUI guideUI = guideUi;
                if (guideUI != null && guideUI.isShowing()) {
                    guideUi.dismiss();
                }
                if (AppState.isTwsMode()) {
                    // In TWS mode, a visible progress dialog blocks toggling the TTS window.
                    if (activity != null && activity.isDialogProgressShown()) {
                        break;
                    }
                }
                // The message toggles the window: dismiss if shown, otherwise open.
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000004);
                    break;
                }
                showTtsWindow(0);
                break;
            case 90050:
                if (twsManager != null && AppState.isTwsMode())
                    twsManager.onChapterChanged(msg.arg2 + 1, true);

                onTtsRangeChanged(msg.arg1, msg.arg2, AppState.isTwsMode() && !readToEnd, new FinishCallback() {
                    @Override
                    public void onFinish() {
                        if (getHandler() != null) {
                            // The TWS exit is delayed by 500 ms after the range finishes.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (twsManager != null) {
                                        PluginRely.showToast(PluginRely.getAppContext().getString(R.string.tws_AI_has_exit));
                                        twsManager.exit(null, true, true, TWSManager.ExitCode.NORMAL, false);
                                    }
                                }
                            }, 500);

                        }
                    }
                });
                break;

            case 90052:
                if (galleryManager != null)
                    galleryManager.loadImage(visibleRect, 2, msg.arg2, msg.arg1, true);
                break;
            case 90053:
                if (galleryManager != null)
                    galleryManager.loadImage(visibleRect, 1, msg.arg2, msg.arg1, false);
                break;
            case 90054:
                if (galleryManager != null)
                    galleryManager.loadImage(visibleRect, 2, msg.arg2, msg.arg1, false);
                break;

            case 90055:
                handleAdMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;

            case 90056:
                BookReporter.getInstance().reset();
                // Non-fee books pass the fixed value -9527 in place of a chapter number. Fee books
                // convert to one-based.
                BookReporter.getInstance().log("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1 + ",chapter=" + (isFeeBook() ? (msg.arg2 + 1) : -9527));
                gotoPage(msg.arg1, isFeeBook() ? (msg.arg2 + 1) : -9527);
                break;

            case 90057:
                hideProgressDialog();
                downloadDrmTimestamp();
                break;

            case 90058:
                BookReporter.getInstance().reset();
                BookReporter.getInstance().log("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1 + ",chapter=" + (isFeeBook() ? (msg.arg2 + 1) : -9527));
                handleDrmTokenExpired(msg.arg1, isFeeBook() ? (msg.arg2 + 1) : -9527);
                break;

            case 90059:
                releaseSpeechHelper();
                // Page-flip handling is skipped on fee HTML pages, temp chapters, effect mode 3
                // and while auto-scrolling.
                if (bookDataHelper != null && !layoutCore.isHtmlFeePageCur() && !layoutCore.isTempChapterCur() && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && !layoutCore.mIsAutoScrolling) {
                    if (galleryManager != null)
                        galleryManager.reset();
                    bookDataHelper.onPageFlip(msg.arg1, msg.arg2, pageOffset);
                }
                break;
            case 90060:
                if (bookDataHelper != null && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && !layoutCore.mIsAutoScrolling) {
                    bookDataHelper.onBeforePageFlip(msg.arg1);
                }
                break;

            case 90062: {
                JNIMessageStrs str = (JNIMessageStrs) msg.obj;
                if (str != null) {
                    extraParams.put(str.str1, str.str2);
                }
                break;
            }

            case 90064:
                onPatchPageTouchEnd((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90065:
                onCloudRequest((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;

            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                configMgr.load(getConfigName());
                RenderConfig renderConfig = configMgr.getReadConfig().buildRenderConfig();
                // The idea popup is centred horizontally. Example: a view 1080 wide with a 200 px
                // bottom width gives left = (1080 - 200) / 2 = 440 and right = 640. With an
                // unknown width (<= 0), the display width itself is halved, without subtracting
                // the bottom width.
                float left = (viewWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : viewWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
                float right = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + left;
                // The bottom edge defaults to the display height, minus the status bar when the
                // system bar is shown, unless a positive value was stored in chapterIndex3.
                float bottom = chapterIndex3 <= 0 ? (DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0)) : chapterIndex3;
                // The popup spans exactly the info bar's height above the bottom edge.
                float top = bottom - renderConfig.getInfoBarHeight();

                Rect itemRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                showIdeaPopup(itemRect, false, layoutCore.getChapIndexCur() + 1, 0, 0);
            }
            break;

            case 90067: {
                final int bookId = msg.arg1;
                int chapterId = msg.arg2;
                StringBuffer buffer = new StringBuffer();
                buffer.append("&p3=" + Device.APP_UPDATE_VERSION);
                buffer.append("&user_id=" + Account.getInstance().getUserName());

                String serverUrl = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId + buffer.toString();
                final String tempName = PATH.getSerializedEpubResPathName(bookId, 0);
                DownloadTask task;
                try {
                    task = new DownloadTask(bookId, serverUrl, tempName);
                    DownloadManager3.getInstance().start(task, new ReceiveCallback() {
                        @Override
                        public void update(ReceiveResult result, boolean taskFinish, Object data) {
                            APP.hideProgressDialog();
                            boolean suc;
                            String err = "";
                            String fileName;
                            if (taskFinish) {
                                // Before the page has loaded, a serial book whose resource file
                                // never appeared restarts the open via resetState instead of
                                // failing.
                                if (!isPageLoadedFlag() && !FILE.isExist(tempName) && ChapFeeChecker.isSerialBook(bookId)) {
                                    resetState();
                                    return;
                                }
                                // The final file name depends on the version read from the
                                // downloaded resource, so the temp file must be complete before
                                // this call.
                                int ver = core.getSerialEpubPubResVersion(tempName);
                                fileName = PATH.getSerializedEpubResPathName(bookId, ver);
                                err = mergeSerializedRes(tempName, fileName, true);
                                // Rename can fail when the versioned file already exists. The
                                // target's existence is then accepted as success.
                                suc = FILE.rename(tempName, fileName);
                                if (!suc)
                                    suc = FILE.isExist(fileName);
                                if (suc) {
                                    if (!isPageLoadedFlag()) {
                                        resetState();
                                    } else {
                                        layoutCore.notifyDownLoadChapFinish(true);
                                    }
                                }
                            } else {
                                // An unfinished task counts as failure: suc equals taskFinish,
                                // which is false here.
                                fileName = "";
                                suc = taskFinish;
                            }
                            if (!suc) {
                                if (!isPageLoadedFlag()) {
                                    StringBuilder sb = new StringBuilder().append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=").append(taskFinish);
                                    if (!taskFinish) {
                                        sb.append(" ; data=").append(data == null ? "null" : data.toString());
                                    } else {
                                        // On a failed finish, the report adds a write test and a
                                        // second, non-applying merge result to help explain the
                                        // failure.
                                        sb.append(" \uff1b ").append(Util.testWriteFile()).append(" \uff1b ").append(err).append(" \uff1b ")
                                                .append(mergeSerializedRes(tempName, fileName, false));
                                    }
                                    sb.append("::");
                                    finishWithResult(9, null, sb.toString());
                                    finish();
                                } else {
                                    layoutCore.onStopAutoScroll();
                                    layoutCore.notifyDownLoadChapFinish(false);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
                break;
            }
            case 90069:
                if (bookController != null && layoutCore != null) {
                    int chapIndex1Base = bookController.getCurrentChapterIndex();
                    // The layout jumps only when the chapter differs, to avoid reloading the
                    // current chapter.
                    if ((chapIndex1Base != msg.arg1)) {
                        int chapIndex = msg.arg1;
                        layoutCore.onGotoChap(chapIndex);
                    }
                }
                if (twsManager != null && AppState.isTwsMode()) {
                    twsManager.onChapterChanged(msg.arg1 + 1, false);
                } else {
                    if (ttsController != null) {
                        // Outside TWS, a chapter change stops TTS without recording it.
                        ttsController.stop(BID.TTSStopBy.notRecord, true);
                    }
                }
                break;
            case 90070:
                stopAutoScrollSafe();
                // Auto-scroll is stopped first. The page advances only when the chapter differs
                // from arg1.
                if (bookController.getCurrentChapterIndex() != msg.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071:
                if (null != msg.obj) {
                    if (bookController == null) {
                        break;
                    }
                    boolean notifyTws;
                    if (!bookController.isFreeBook()) {
                        ReadOrder newOrder = (ReadOrder) msg.obj;
                        if (newOrder == null) {
                            break;
                        }
                        // Orders for another book are dropped, so a late response cannot overwrite
                        // the fee state of the book now open.
                        if (newOrder.downloadInfo == null || newOrder.downloadInfo.bookId != bookController.getBookItem().mBookID) {
                            break;
                        }
                        // Orders are keyed by the book id followed directly by the chapter id as
                        // text. Example: book 12, chapter 3 gives the key "123".
                        String key = String.valueOf(newOrder.downloadInfo.bookId) + newOrder.downloadInfo.chapterId;
                        ReadOrder oldOrder = BookBrowserPresenter.feeOrders.get(key);
                        if (oldOrder != null) {
                            BookBrowserPresenter.feeOrders.remove(oldOrder);
                            // The preview text carries over from the old order unless it is the
                            // load-error marker. This keeps a failed preview from masking a later
                            // successful one.
                            if (!TextUtils.isEmpty(oldOrder.mPreReadValue) && !"fee_preview_load_error".equals(oldOrder.mPreReadValue)) {
                                newOrder.mPreReadValue = oldOrder.mPreReadValue;
                            }
                            if (newOrder.mFeePreInfo != null && oldOrder.mFeePreInfo != null) {
                                // The user's auto-buy switch survives the order refresh, so
                                // replacing the order does not reset that choice.
                                newOrder.mFeePreInfo.mAutoBuySwitch = oldOrder.mFeePreInfo.mAutoBuySwitch;
                            }
                        }
                        BookBrowserPresenter.feeOrders.put(String.valueOf(newOrder.downloadInfo.bookId) + newOrder.downloadInfo.chapterId, newOrder);
                        // Fee page handling runs only for chapters with a positive price. Free or
                        // zero-priced orders skip straight to notifying TWS, which is false here.
                        if (newOrder.downloadInfo != null && newOrder.chargingInfo != null && newOrder.chargingInfo.price > 0.0F) {
                            // The page is reloaded with -2 only on the first priced order, while
                            // feeStyle is still 0. After that, feeStyle holds the order's fee
                            // unit.
                            if (mPresenter.feeStyle == 0) {
                                reloadFeeHtml(-2);
                            }
                            mPresenter.feeStyle = newOrder.downloadInfo.feeUnit;
                            if (!TextUtils.isEmpty(newOrder.mPreReadValue)) {
                                // compares the new fee preview with the cached one to decide whether the page must be rebuilt
                                boolean needReload;
                                try {
                                    // A rebuild is decided by comparison only when the old order
                                    // had fee buttons. With no cached buttons the page is always
                                    // rebuilt (the else branch). A new order without buttons never
                                    // triggers a rebuild.
                                    if (oldOrder != null && oldOrder.mFeePreInfo != null && oldOrder.mFeePreInfo.mFeeButtons != null) {
                                        if (newOrder.mFeePreInfo == null || newOrder.mFeePreInfo.mFeeButtons == null) {
                                            needReload = false;
                                        } else {
                                            // A new order's fee preview forces a page rebuild when
                                            // any visible part differs from the cached order. The
                                            // parts checked are amount, price, the names of the
                                            // first two fee buttons, the button count, whether ad
                                            // and recharge info are present, and the ad name and
                                            // recharge description. If nothing differs, the cached
                                            // page stays and TWS is told of the order instead.
                                            needReload = !TextUtils.isEmpty(newOrder.mFeePreInfo.mAmount) && !newOrder.mFeePreInfo.mAmount.equals(oldOrder.mFeePreInfo.mAmount);

                                            if (!TextUtils.isEmpty(newOrder.mFeePreInfo.mPrice) && !newOrder.mFeePreInfo.mPrice.equals(oldOrder.mFeePreInfo.mPrice)) {
                                                needReload = true;
                                            }

                                            // When both orders have the same number of buttons,
                                            // only the names of the first two are compared. A
                                            // different button count alone is enough to rebuild.
                                            if (newOrder.mFeePreInfo.mFeeButtons.length == oldOrder.mFeePreInfo.mFeeButtons.length) {
                                                if (newOrder.mFeePreInfo.mFeeButtons.length >= 1 && !newOrder.mFeePreInfo.mFeeButtons[0].mName.equals(oldOrder.mFeePreInfo.mFeeButtons[0].mName)) {
                                                    needReload = true;
                                                }
                                                if (newOrder.mFeePreInfo.mFeeButtons.length >= 2 && !newOrder.mFeePreInfo.mFeeButtons[1].mName.equals(oldOrder.mFeePreInfo.mFeeButtons[1].mName)) {
                                                    needReload = true;
                                                }
                                            } else {
                                                needReload = true;
                                            }
                                            // A rebuild is needed when ad info appears or
                                            // disappears between the two orders, not only when its
                                            // content changes.
                                            if (newOrder.mFeePreInfo.mAdInfo != null && oldOrder.mFeePreInfo.mAdInfo == null || newOrder.mFeePreInfo.mAdInfo == null && oldOrder.mFeePreInfo.mAdInfo != null) {
                                                needReload = true;
                                            }
                                            if (newOrder.mFeePreInfo.mAdInfo != null && oldOrder.mFeePreInfo.mAdInfo != null) {
                                                // Names are compared in both directions. An empty
                                                // new name that replaces a non-empty old one still
                                                // counts as a change.
                                                if (!TextUtils.isEmpty(newOrder.mFeePreInfo.mAdInfo.mName) && !newOrder.mFeePreInfo.mAdInfo.mName.equals(oldOrder.mFeePreInfo.mAdInfo.mName)
                                                        || !TextUtils.isEmpty(oldOrder.mFeePreInfo.mAdInfo.mName) && !oldOrder.mFeePreInfo.mAdInfo.mName.equals(newOrder.mFeePreInfo.mAdInfo.mName)) {
                                                    needReload = true;
                                                }
                                            }
                                            if (newOrder.mFeePreInfo.mRechargeInfo != null && oldOrder.mFeePreInfo.mRechargeInfo == null || newOrder.mFeePreInfo.mRechargeInfo == null && oldOrder.mFeePreInfo.mRechargeInfo != null) {
                                                needReload = true;
                                            }
                                            if (newOrder.mFeePreInfo.mRechargeInfo != null && oldOrder.mFeePreInfo.mRechargeInfo != null) {
                                                // An empty new description is compared through the
                                                // second check. Example: old "x", new "" leads to a
                                                // reload. Old "", new "" does not.
                                                if (TextUtils.isEmpty(newOrder.mFeePreInfo.mRechargeInfo.mDesc) || newOrder.mFeePreInfo.mRechargeInfo.mDesc.equals(oldOrder.mFeePreInfo.mRechargeInfo.mDesc)) {
                                                    if (!TextUtils.isEmpty(oldOrder.mFeePreInfo.mRechargeInfo.mDesc) && !oldOrder.mFeePreInfo.mRechargeInfo.mDesc.equals(newOrder.mFeePreInfo.mRechargeInfo.mDesc)) {
                                                        needReload = true;
                                                    }
                                                } else {
                                                    needReload = true;
                                                }
                                            }
                                        }
                                    } else {
                                        needReload = true;
                                    }
                                } catch (Throwable throwable) {
                                    needReload = true;
                                }
                                if (needReload) {
                                    reloadFeeHtml(newOrder.downloadInfo.chapterId);
                                }
                                // TWS is notified only when the page was not rebuilt. A rebuild
                                // path leaves TWS to learn of the order later.
                                notifyTws = !needReload;
                            } else {
                                // Without a pre-read URL, the built-in fee page is used. With a
                                // URL, the chapter content is preloaded and the HTML template is
                                // used instead.
                                if (TextUtils.isEmpty(newOrder.downloadInfo.chapterPreReadUrl)) {
                                    mPresenter.useHtmlTemplate = false;
                                    reloadFeeHtml(newOrder.downloadInfo.chapterId);
                                } else {
                                    mPresenter.useHtmlTemplate = true;
                                    mPresenter.preloadChapterContent(String.valueOf(newOrder.downloadInfo.bookId), newOrder);
                                }
                                notifyTws = false;
                            }
                        } else {
                            notifyTws = false;
                        }
                    } else {
                        notifyTws = true;
                    }

                    if (notifyTws && twsManager != null && (AppState.isTwsMode() || twsManager.isRunning())) {
                        ReadOrder order = (ReadOrder) msg.obj;
                        if (order != null) {
                            if (order.downloadInfo == null || order.downloadInfo.bookId != getBookId4()) {
                                break;
                            }
                            twsManager.onReadOrder(order);
                        }
                    }
                }
                break;
            case 90072:
                if (bookController != null && !bookController.isFreeBook()) {

                    int bookid = msg.arg1;
                    if (bookid != bookController.getBookItem().mBookID) {
                        break;
                    }
                    int cid = msg.arg2;
                    String keystr = String.valueOf(bookid) + cid;
                    ReadOrder oreder = BookBrowserPresenter.feeOrders.get(keystr);
                    if (oreder == null) {
                        oreder = new ReadOrder();
                        // The load-error marker records that the preview failed, so the fee page
                        // is rebuilt with an error state. Lines above refuse to copy this marker
                        // into newer orders.
                        oreder.mPreReadValue = "fee_preview_load_error";
                        BookBrowserPresenter.feeOrders.put(keystr, oreder);
                        reloadFeeHtml(cid);
                    } else {
                        // An existing order already holding a preview is left alone. Only an empty
                        // preview is switched to the error marker.
                        if (TextUtils.isEmpty(oreder.mPreReadValue)) {
                            oreder.mPreReadValue = "fee_preview_load_error";
                            reloadFeeHtml(cid);
                        }
                    }
                }

                if (null != twsManager && null != bookController) {
                    // TWS hears of fee-info failures only for the book currently open.
                    if (msg.arg1 != bookController.getBookItem().mBookID) {
                        break;
                    }
                    int cid = msg.arg2;
                    twsManager.onChapterFeeInfoFailed(cid);
                }

                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            case 90073:
                if (bookshelfAdHelper != null) {
                    bookshelfAdHelper.refresh();
                }
                break;
            case 90074:
                onChapterListReady();
                break;
            case 90100:
                refreshReadSettings();
                refreshTheme(true);
                refreshLayout();
                refreshMenu();
                break;
            case 91073:
                try {
                    if (msg.obj != null && bookController != null && !bookController.isFreeBook()) {
                        // For paid books, an Integer payload reloads the fee page and TWS is not
                        // told.
                        reloadFeeHtml((Integer) msg.obj);
                        break;
                    }
                    if (twsManager != null) {
                        int chapter = (Integer) msg.obj;
                        twsManager.onChapterDownloaded(chapter);
                    }
                } catch (Exception e) {
                }
                break;
            case 99999:
                if (fontListWindow != null && msg.obj instanceof FileDownloadInfor) {
                    fontListWindow.onDownloadStatus((FileDownloadInfor) msg.obj);
                }
                break;
            case 200004:
                refreshUserState();
                break;
            case 200005:
                touchLocked = false;
                break;
            case 200006:
                touchLocked = true;
                break;
            case 200010:
                if (getView() == null) {
                    break;
                }
                if (mPresenter != null) {
                    mPresenter.onViewReady();
                }
                break;
            case 200203:
                reloadAds();
                break;
            case 200204:
                if (layoutCore != null) {
                    Bundle data = msg.getData();
                    int adId;
                    if (data != null) {
                        // An ad id of 0, or a missing bundle, removes the current patch page
                        // instead of a specific one.
                        adId = data.getInt("param_ad_id", 0);
                    } else {
                        adId = 0;
                    }
                    if (adId != 0) {
                        layoutCore.removePatchPage(adId);
                    } else {
                        layoutCore.removeCurtPatchPage();
                    }
                    refreshPatchPage(true);
                }
                break;
            case 200301:
                if (layoutCore != null) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 200302:
                if (layoutCore != null) {
                    layoutCore.onPrevPage(0, 0);
                }
                break;
            case 910034:
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                // Only guide 19 is dismissed, and the preference keeps it from showing again.
                if (guideUi != null && guideUi.getGuideSN() == 19) {
                    guideUi.dismiss();
                }
                break;
            case 920001:
                APP.hideProgressDialog();
                // A silent chapter download never notifies the core. The silent flag is cleared
                // once the download finishes.
                if (!silentChapDownload && msg.arg1 == 1) {
                    layoutCore.notifyDownLoadChapFinish(true);
                }
                reloadFeeHtml(-1);
                silentChapDownload = false;
                break;
            case 920002:
                // A catalog refresh failure during a pending reopen closes the reader.
                if (reopenPending) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(false);
                }
                break;
            case 920003:
                if (!silentChapDownload) {
                    APP.showProgressDialog(FeeTips.loadingText, new DownloadManager2.FeeCancelCallback());
                }
                // falls through
            case 920004:
                // Before the first page loads, these messages close the reader. After that, they
                // only refresh the chapter UI.
                if (!pageLoaded) {
                    finish();
                } else if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            case 920005:
                if (!pageLoaded) {
                    String url = "";
                    if (msg.obj != null) {
                        url = String.valueOf(msg.obj);
                    }
                    // The failure detail is capped at 3000 characters before being passed on.
                    finishWithResult(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::" + (url.length() > 3000 ? url.substring(0, 3000) : url));
                    finish();
                } else {
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            case 920006:
                if (bookshelfAdHelper != null && chapterRecommend != null) {
                    bookshelfAdHelper.update();
                }
                if (chapterRecommend != null) {
                    chapterRecommend.onChapterChanged(msg.arg1);
                }
                if (mPresenter != null) {
                    mPresenter.onChapterChanged(msg.arg1);
                }
                break;
            case 920008:
                refreshFeeState();
                break;
            case 920017:
                checkReadTask();
                break;
            case 920018:
                handleReadTaskMessage(msg);
                break;
            case 920034:
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(true);
                }
                bookController.getBookItem().mChapterCount = bookController.getChapterCount();
                break;
            case 920035:
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setChapterLoading(msg.arg1, false);
                    LOG.D("tws", "onBookDownloadFailed  4 ");
                    twsManager.onBookDownloadFailed(msg.arg1);
                }
                break;
            case 920036:
                if (twsManager != null && msg.obj instanceof Integer) {
                    twsManager.onChapterDownloaded((Integer) msg.obj);
                }
                break;
            case 920037:
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setChapterLoading(msg.arg1, false);
                    twsManager.onChapterDownloaded(msg.arg1);
                }
                break;
            case 920038:
                if (twsManager != null) {
                    twsManager.onChapterStateChanged(msg.arg1);
                }
                break;
            case 920039:
                if (msg.arg1 > 0 && layoutCore != null) {
                    // arg1 is one-based; the layout takes a zero-based index.
                    layoutCore.onGotoChap(msg.arg1 - 1);
                }
                break;
            case 920041:
                if (mPresenter != null) {
                    mPresenter.onBookUpdated();
                }
                break;
            case 1694002:
                showCatalogWindow(false);
                break;
            case 1694003:
                addedToBookshelf = true;
                APP.showToast(String.format(APP.getString(R.string.add_bookshelf_succ_with_book_name), getBookNameString()));
                if (bookshelfAdHelper != null) {
                    bookshelfAdHelper.update();
                }
                DBAdapter.getInstance().uploadAddBookshelfTask();
                break;
            case 1694005:
                // On exit, the book is added to the bookshelf only if that has not already
                // happened and adding is allowed.
                if (!addedToBookshelf && canAddToBookshelf()) {
                    addToBookshelf();
                }
                finish();
                break;
            case 1694006: {
                if (getView() == null) {
                    break;
                }
                boolean show = msg.arg1 == 1;
                View view = getView().findViewById(R.id.id_read_page_right_top_layout);
                if (view == null) {
                    break;
                }
                if (show) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                if (mPresenter != null) {
                    mPresenter.setRightTopVisible(show);
                }
                break;
            }
            default:
                // Unhandled codes go to the base fragment. Every handled case returns true.
                return super.handleMessage(msg);
        }
        return true;
    }

}
