package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bookpage.BookPageListener;
import bookpage.ChapterHelper;
import bookpage.ReadPageHelper;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.report.report.ReportField;

import app.reader.popup.ReadStatLogger;
import app.reader.popup.ReadPopupManager;

import textutil.StringUtil;

import app.analytics.SensorsTracker;
import app.tts.TtsController;
import app.fee.BookBrowserPresenter;
import java.util.ArrayList;
import java.util.Map;

import bookcore.BookController;
import bookmark.BookmarkManager;
import org.json.JSONException;
import org.json.JSONObject;

import readmenu.MenuHelper;
import idea.HighlightItem;
import feecallback.ReceiveCallback;
import feecallback.ReceiveResult;
import autobuy.AutoBuySettings;
import feelog.BookReporter;
import chapterfee.DownloadManager2;
import vipurl.VipUrls;
import web.Browser;
import com.torbedor.iReader.read.ui.DrmCallback;
import reportsender.ReportSender;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public static long lastUpdateTime;
    public View contentView;
    public LayoutCore layoutCore;
    public ReadPageHelper readPageHelper;
    public ConfigChanger configChanger;
    public BookController bookController;
    public Searcher searcher;
    public BookmarkManager bookmarkManager;
    public ReadPopupManager readPopupManager;
    public TtsController ttsController;
    public boolean isAutoScroll;
    public JNINavigationCallback navigationCallback;
    public boolean bookOpened;
    public BroadcastReceiver broadcastReceiver;
    public String bookPath;
    public ChapterHelper chapterHelper;
    public MenuHelper menuHelper;
    public boolean isPaused;
    public boolean isNightMode;
    public boolean isAutoBrightness;
    public int pageIndex;
    public float brightness;
    public int chapterIndex;
    public boolean isOrientationChanged;
    public boolean drmTimeSynced;
    public boolean isLoading;
    public boolean autoBuyFlag;
    public boolean isFontChanging;
    public boolean needsRefresh;
    public boolean hasReachedEndOnce;
    public String bookId;
    public String bookName;
    public boolean isFlipMode;
    public DelayedEnableRunnable autoReadTask;
    public boolean isMenuShown;
    public WindowReadFontList fontListWindow;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public MotionEvent downEvent = null;
    public boolean drmChecked = false;
    public int displayMode = 1;
    public int[] footerPadding = new int[]{0, 0, 0, 0};
    public ZYDialog addShelfDialog = null;
    // Redraws the current page and clears the pending flag once done.
    public Runnable refreshPageRunnable = new Runnable() {
        @Override
        public void run() {
            BookBrowserFragment.this.layoutCore.onRefreshPage(true);
            BookBrowserFragment.this.refreshPending = false;
        }
    };
    public boolean refreshPending = false;
    public boolean isBookReady = false;
    public boolean isBookLoaded = false;

    public interface IdeaListCallback {

        void onRetry();
        void onDataLoaded(ListView lv, ArrayList<HighlightItem> highlightItems);
    }

    /**
     * Handles a DRM failure when a chapter is opened. A fee book with auto-buy on orders the
     * chapter at once, with no dialog. Any other case shows a dialog whose buttons depend on
     * drmResult.mStatus, and whose listener logs the click and then buys, opens the VIP page, or
     * closes the reader.
     */
    private void handleDrmError(final DrmResultInfo drmResult) {
        APP.hideProgressDialog();

        if (this.isFeeBook() && AutoBuySettings.isAutoBuy(drmResult.bookId)) {
            // The chapter is ordered automatically; reading goes on once the order completes.
            ReceiveCallback callback = new ReceiveCallback() {
                @Override
                public void update(ReceiveResult receiveResult, boolean success, Object data) {
                    APP.hideProgressDialog();
                    if (success) {
                        // If the page was never loaded there is nothing to reopen, so the state is
                        // reset and the rest is skipped.
                        if (!BookBrowserFragment.isPageLoadedFlag(BookBrowserFragment.this)) {
                            BookBrowserFragment.resetState(BookBrowserFragment.this);
                            return;
                        }

                        // With no book item loaded, the chapter is opened by id and its fee HTML
                        // reloaded. Otherwise only the book metrics are updated for the chapter.
                        if (BookBrowserFragment.this.bookController == null || BookBrowserFragment.this.bookController.getBookItem() == null) {
                            BookBrowserFragment.setCurrentTag(BookBrowserFragment.this, "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                            BookBrowserFragment.openChapterById(BookBrowserFragment.this, drmResult.bookId, drmResult.chapterId, false);
                            BookBrowserFragment.this.reloadFeeHtml(drmResult.chapterId);
                        } else {
                            BookBrowserFragment.updateBookMetrics(BookBrowserFragment.this, BookBrowserFragment.this.bookController.getBookItem().mBookID, drmResult.chapterId, true);
                        }
                    } else {
                        // A failed order stops auto-scroll and tells the core the chapter download
                        // failed, so it stops waiting.
                        BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };

            BookReporter.getInstance().log("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + drmResult.bookId + ",chapter=" + drmResult.chapterId);
            DownloadManager2.getInstance().orderChapter(drmResult.bookId, drmResult.chapterId, callback, false);
            return;
        }

        // Falls back to the generic DRM failure text when the result carries no message.
        final String errorMsg = StringUtil.isEmpty(drmResult.msg) ? this.getString(R.string.tip_openbook_fail_drm_usr_invalid) : drmResult.msg;

        final ActivityBase act = (ActivityBase)this.getActivity();
        act.getAlertDialogController().setListenerResult(new IDefaultFooterListener(){
            @Override
            public void onEvent(int msgType, Object object) {
                // Positive button for every status except 1, 3 and 4. Those three set a neutral
                // text or a single button, and their positive click goes to the VIP branch below.
                if (msgType == 13 && (1 != drmResult.mStatus && 4 != drmResult.mStatus && 3 != drmResult.mStatus)) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", BookBrowserFragment.this.getBookIdString());
                    params.put("page_name", BookBrowserFragment.this.getBookName());
                    params.put("cli_res_type", "read");
                    params.put("cli_res_id", String.valueOf(drmResult.msgType));
                    params.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(params, true, null);

                    if (BookBrowserFragment.isSpecialBook(BookBrowserFragment.this)) {
                        // Moves a special book back to the start position. The position is set
                        // only when the core returns one.
                        String position = core.createPosition(0, 0, false);
                        if (position != null) {
                            BookBrowserFragment.this.bookController.setPosition(position);
                        }

                        BookBrowserFragment.resetState(BookBrowserFragment.this);
                    } else if (BookBrowserFragment.this.bookController.getBookType() == 5) {
                        BookBrowserFragment.getBookActivity(BookBrowserFragment.this).openBook(BookBrowserFragment.this.bookController.getBookItem().mBookID, BookBrowserFragment.this.bookPath);
                    }

                } else if (msgType == 13) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", BookBrowserFragment.this.getBookIdString());
                    params.put("page_name", BookBrowserFragment.this.getBookName());
                    params.put("cli_res_type", "buy_vip");
                    params.put("cli_res_id", String.valueOf(drmResult.msgType));
                    params.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(params, true, null);

                    // Set before the VIP page opens, so the buy state is known when reading
                    // resumes.
                    BookBrowserFragment.setAutoBuyFlag(BookBrowserFragment.this, true);
                    if (BookBrowserFragment.isSpecialBook(BookBrowserFragment.this)) {
                        BookBrowserFragment.setLastSelectedIndex(BookBrowserFragment.this, drmResult.chapterId);
                    }
                    String url;
                    // Status 4 opens the SVIP page and the other statuses the VIP page, each with
                    // its own tracking parameters.
                    if (4 == drmResult.mStatus) {
                        url = Util.pinUrlParam(URL.appendURLParamNoSign(VipUrls.SVIP_URL), "pk=svip&pca=reading");
                    } else {
                        url = Util.pinUrlParam(URL.appendURLParamNoSign(VipUrls.VIP_URL), "pk=CLI_my_vip&pca=reading");
                    }

                    Browser.open(BookBrowserFragment.this.getActivity(), url, false, false);
                } else if (msgType == 11 && !BookBrowserFragment.isFlipMode(BookBrowserFragment.this)) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", BookBrowserFragment.this.getBookIdString());
                    params.put("page_name", BookBrowserFragment.this.getBookName());
                    params.put("cli_res_type", "buy");
                    params.put("cli_res_id", String.valueOf(drmResult.msgType));
                    params.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(params, true, null);

                    if (Device.getNetType() == -1) {
                        BookBrowserFragment.notifyOpenFailed(BookBrowserFragment.this, 10);
                        // With no network the open fails. The reader closes unless a special book
                        // already has a page loaded.
                        if (!BookBrowserFragment.isSpecialBook(BookBrowserFragment.this) || !BookBrowserFragment.isPageLoadedFlag(BookBrowserFragment.this)) {
                            BookBrowserFragment.this.finish();
                        }
                    } else {
                        BookBrowserFragment.setSearchOpen(BookBrowserFragment.this, true);
                        if (BookBrowserFragment.isSpecialBook(BookBrowserFragment.this)) {
                            BookBrowserFragment.setLastSelectedIndex(BookBrowserFragment.this, drmResult.chapterId);

                            // A special book is ordered here with a progress dialog. Cancelling it
                            // closes the reader only if no page was loaded yet.
                            APP.showProgressDialog(APP.getString(R.string.loading_order), new DownloadManager2.FeeCancelCallback() {
                                @Override
                                public void onCancel(Object tag) {
                                    super.onCancel(tag);
                                    if (!BookBrowserFragment.isPageLoadedFlag(BookBrowserFragment.this)) {
                                        BookBrowserFragment.this.finish();
                                    }
                                }
                            }, null);
                            BookReporter.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + drmResult.bookId + ",chapter=" + drmResult.chapterId);
                            DownloadManager2.getInstance().orderChapter(drmResult.bookId, drmResult.chapterId, null, false);
                        } else {
                            BookBrowserFragment.setSelectingText(BookBrowserFragment.this, true);
                            // Other books open the book URL through the settings helper, and only
                            // when a book item exists.
                            if (BookBrowserFragment.this.bookController != null && BookBrowserFragment.this.bookController.getBookItem() != null) {
                                String position = "iReaderEpub://book?bookid=" + BookBrowserFragment.this.bookController.getBookItem().mBookID;
                                BookBrowserFragment.getSettingsHelper(BookBrowserFragment.this).openUrl(BookBrowserFragment.this.getActivity(), BookBrowserFragment.this.bookController, position);
                            }

                        }
                    }
                } else {
                    if (msgType == 11 && BookBrowserFragment.isFlipMode(BookBrowserFragment.this)) {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", BookBrowserFragment.this.getBookIdString());
                        params.put("page_name", BookBrowserFragment.this.getBookName());
                        params.put("cli_res_type", "know");
                        params.put("cli_res_id", String.valueOf(drmResult.msgType));
                        params.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(params, true, null);
                    } else {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", BookBrowserFragment.this.getBookIdString());
                        params.put("page_name", BookBrowserFragment.this.getBookName());
                        params.put("cli_res_type", "cancel");
                        params.put("cli_res_id", String.valueOf(drmResult.msgType));
                        params.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(params, true, null);
                    }

                    // The same closing rule as the offline case: a special book with a loaded page
                    // stays open.
                    if (!BookBrowserFragment.isSpecialBook(BookBrowserFragment.this) || !BookBrowserFragment.isPageLoadedFlag(BookBrowserFragment.this)) {
                        BookBrowserFragment.this.finish();
                    }

                    // Stops text-to-speech, marked as stopped by fee, so it does not keep reading
                    // past a blocked chapter.
                    if (BookBrowserFragment.this.ttsController != null) {
                        BookBrowserFragment.this.ttsController.stopAndNotify(BID.TTSStopBy.fee, true);
                    }

                    // An open menu is refreshed so its chapter state shows the failure.
                    if (BookBrowserFragment.getReadMenu(BookBrowserFragment.this) != null && BookBrowserFragment.getReadMenu(BookBrowserFragment.this).isShown()) {
                        BookBrowserFragment.getReadMenu(BookBrowserFragment.this).refreshChapUI();
                    }

                }
            }
        });
        String negativeText = this.getString(R.string.btn_cancel);
        String positiveText = this.getString(R.string.drm_error_dialog_positive);
        String neutralText = "";
        // Reset before every dialog. It is set true only for status 3, the single-button case, and
        // the listener above branches on it.
        this.isFlipMode = false;

        if (1 == drmResult.mStatus) {
            neutralText = this.getString(R.string.drm_error_dialog_neutral);
        } else if (4 == drmResult.mStatus){
            neutralText = this.getString(R.string.drm_error_dialog_neutral1);
        }else if (3 == drmResult.mStatus) {
            // Status 3 clears the cancel and neutral texts and leaves only the single-button text.
            neutralText = "";
            negativeText = "";
            positiveText = this.getString(R.string.drm_error_dialog_single_btn);
            this.isFlipMode = true;
        } else if (!this.bookOpened && !this.bookController.getBookItem().isMagazine()) {
            neutralText = this.getString(R.string.drm_error_dialog_free_read);
        }

        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_key", this.getBookIdString());
        params.put("page_name", this.getBookName());
        params.put("cli_res_type", "expose");
        params.put("cli_res_id", String.valueOf(drmResult.msgType));
        params.put("cli_res_name", "drm弹窗");
        // The exposure event is logged before the dialog shows, with the same fields as the click
        // events.
        BEvent.showEvent(params, true, null);

        act.getAlertDialogController().showDialog(act, errorMsg, this.getString(R.string.ask_tital), negativeText, neutralText, positiveText, true, false);
    }

    /**
     * Makes the DRM clock usable before a fee chapter is shown. With no network it falls back to
     * the phone clock at once. If a sync has already succeeded it only refreshes. Otherwise it
     * starts a DRMHelper fetch whose callbacks finish on the UI thread.
     */
    private final void downloadDrmTimestamp() {
        LOG.E("LOG", "down DRM TimeStamp");
        // A net type of -1 is the case the source tag names NET_TYPE_INVALID, so no fetch is
        // tried.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            syncDrmTime(null, "NET_TYPE_INVALID=true");
            return;
        }

        // A previous successful sync is reused, so the server is not asked again.
        if (drmTimeSynced) {
            refreshPage(7);
            getHandler().sendEmptyMessage(406);
            return;
        }

        DRMHelper drmHelper = new DRMHelper();
        drmHelper.setCallback(new DrmCallback() {
            @Override
            public void onComplete(final String timeStamp) {
                // The helper may call back off the main thread, and applying the time touches the
                // handler and the page, so the work is posted to the UI thread.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = BookBrowserFragment.applyDrmTime(BookBrowserFragment.this, timeStamp, "onComplete");
                        // The flag takes the result, so a failed apply leaves it false and the
                        // next call fetches again.
                        BookBrowserFragment.setDrmTimeSynced(BookBrowserFragment.this, result);
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty error message is dropped and nothing is applied, so no fallback
                        // happens on that path.
                        if (!TextUtils.isEmpty(msg)) {
                            String errorMsg = msg;
                            // The message is cut to 500 characters before it becomes part of the
                            // report's source tag.
                            if (errorMsg.length() > 500) {
                                errorMsg = errorMsg.substring(0, 500);
                            }

                            BookBrowserFragment.applyDrmTime(BookBrowserFragment.this, null, "onError=" + errorMsg);
                        }
                    }
                });
            }

        });
        drmHelper.start();
    }
    /**
     * Replaces the loading image with a tappable retry text. It does nothing unless the list has a
     * footer.
     */
    private void setupFooterRetry(ListView lv, final View footerView, final IdeaListCallback callback) {
        if (lv.getFooterViewsCount() > 0) {
            footerView.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.INVISIBLE);
            TextView retryView = ((TextView)footerView.findViewById(R.id.idea_list_view_foot_fail_txt));
            retryView.setVisibility(View.VISIBLE);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no callback there is nothing to retry, so the tap hides the footer.
                    if (callback != null) {
                        callback.onRetry();
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    /**
     * Shows the read-time dialog. Button 12 reloads the reading state and logs a confirm. Button
     * 11 only logs a dismiss. Other buttons log nothing.
     */
    private void showFooterDialog(int currentPosition, int currentPage) {
        ReadPopupManager controller = new ReadPopupManager();
        controller.showReadTimeDialog(this.getContext(), currentPosition, currentPage, new IDefaultFooterListener() {
            @Override
            public void onEvent(int msgType, Object event) {
                if (msgType == 12) {
                    BookBrowserFragment.reloadReadingState(BookBrowserFragment.this);
                    ReadStatLogger.reportConfirm(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                } else if (msgType == 11) {
                    ReadStatLogger.reportDismiss(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                }
            }

        });
        // The show event is logged after the dialog is requested, whatever button is pressed
        // later.
        ReadStatLogger.reportShow(this.getBookIdString(), this.getBookName());
    }

    public static void callReportEnterReadPage(BookBrowserFragment fragment) {
        fragment.reportEnterReadPage();
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isDrmChecked(BookBrowserFragment fragment) {
        return fragment.drmChecked;
    }

    /**
     * Returns the value it stores, so a caller can set and test the flag in one step.
     */
    public static boolean setAutoBuyFlag(BookBrowserFragment fragment, boolean autoBuyFlag) {
        fragment.autoBuyFlag = autoBuyFlag;
        return autoBuyFlag;
    }

    public static boolean setHasReachedEndOnce(BookBrowserFragment fragment, boolean reachedEnd) {
        fragment.hasReachedEndOnce = reachedEnd;
        return reachedEnd;
    }

    public static void callSetSearchKeywords(BookBrowserFragment fragment, String keyword, String extra, boolean flag) {
        fragment.setSearchKeywords(keyword, extra, flag);
    }

    // Entries that are not numbers become -1; a null or empty array gives null.
    public static int[] parseIntArray(String[] values) {
        if (values != null && values.length != 0) {
            int[] result = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                try {
                    result[i] = Integer.parseInt(values[i].trim());
                } catch (NumberFormatException e) {
                    result[i] = -1;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Tracks leaving the page only when the tracker is on and a book is loaded. A JSON error is
     * only logged.
     */
    private void reportLeaveReadPage() {
        if (SensorsTracker.enabled && bookController != null) {
            try {
                JSONObject pageInfo = getSensorPageInfo();
                pageInfo.put("block", "none");
                pageInfo.put("position", "none");
                SensorsTracker.track("leave_Read_Page", pageInfo);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Sets the core's DRM clock, first from the given server timestamp and, if that is empty or
     * rejected, from the phone's clock. It returns true only when one of the two calls returned 0.
     * A null or empty timestamp skips the server step and counts as result -1, so it goes straight
     * to the fallback.
     */
    private boolean syncDrmTime(String timeStamp, String source) {
        int result;
        String errorDetail;
        if (!StringUtil.isEmpty(timeStamp)) {
            result = core.setMemTime(timeStamp);
            // A non-zero result keeps the error and the rejected timestamp, so the report can show
            // why the server time was not used.
            if (result != 0) {
                errorDetail = "setMemTime=" + result + ",timeStamp=" + timeStamp;
            } else {
                errorDetail = "";
            }
        } else {
            result = -1;
            errorDetail = "";
        }
        // Without a usable server time, fall back to the phone's own clock.
        if (result != 0) {
            // The core takes seconds, so the millisecond clock is divided by 1000: 1700000000123
            // ms becomes 1700000000 s.
            long curTime = System.currentTimeMillis() / 1000L;
            result = core.setPhoneCurtTime(curTime);
            if (result != 0) {
                // Appended, not replaced, so the report keeps both the server and the phone
                // failure.
                errorDetail = errorDetail + " ; setPhoneCurtTime=" + result + ",curTime=" + curTime;
            }
        }
        // On success a fee book is reopened only if it is not open yet. Other books only get
        // message 410 posted to the handler.
        if (result == 0) {
            if (isFeeBook()) {
                if (!bookOpened) {
                    reopenBook();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            // On failure the page is refreshed with 7 and message 406 is posted, the same steps
            // taken when the time is already synced.
            refreshPage(7);
            getHandler().sendEmptyMessage(406);
            // The stored service time and the caller's source tag are added so the report tells
            // which path failed.
            String errorMsg = errorDetail + " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "")
                    + " ; " + source;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("book_id", getBookIdString());
            map.put("bookPath", bookPath);
            map.put("error_msg", errorMsg);
            map.put("scene_reason", String.valueOf(8));
            // The flag is "0" when the book is already open and "1" when it is not.
            map.put("isOpenBook", bookOpened ? "0" : "1");
            // Failures after the book is open go to the book reporter. Failures while opening are
            // sent as an open-book report.
            if (bookOpened) {
                BookReporter.getInstance().report(map);
            } else {
                ReportSender.report(ReportField.OPEN_BOOK, map);
            }
        }
        return result == 0;
    }

    /**
     * Without a handler there is nothing to remove, so the auto-read task is left as is.
     */
    private void cancelAutoReadTask() {
        if (getHandler() == null) {
            return;
        }
        getHandler().removeCallbacks(autoReadTask);
    }
}
