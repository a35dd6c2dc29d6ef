package com.torbedor.iReader.read.ui;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import browser.BookPageListener;

import chapter.ChapDownloadTasks;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.report.report.ReportField;

import download.DownloadManager3;

import app.reader.popup.ReadStatLogger;

import util.StringUtil;

import app.analytics.SensorsTracker;

import book.BookContent;
import book.SerializedBookContent;

import openbook.OpenBookError;
import openreport.BookFileChecker;
import openreport.BookReporter;
import org.json.JSONException;
import org.json.JSONObject;

import app.fee.BookBrowserPresenter;

import reader.ReadAssistant;

import report.ReportSender;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    /**
     * 1 * 60 * 1000 + 30 * 1000 gives 90000 ms, which is 90 seconds.
     */
    public static final long AD_SHORT_INTERVAL_MS = 1 * 60 * 1000 + 30 * 1000;
    /**
     * 1 * 60 * 1000 gives 60000 ms, which is 60 seconds.
     */
    public static final long AD_MEDIUM_INTERVAL_MS = 1 * 60 * 1000;
    /**
     * 10 * 60 * 1000 gives 600000 ms, which is 10 minutes.
     */
    public static final long AD_LONG_INTERVAL_MS = 10 * 60 * 1000;

    public LayoutCore layoutCore;
    public BookContent bookController;
    public HighLighter highLighter;
    public GuideUI guideUi;
    public AbsWindow menuWindow;
    public boolean adLoaded;
    public Searcher searchEngine;
    public String chapterName;
    public AbsWindow popWindow;
    public boolean adShowing;
    public AbsWindow tipWindow;
    public ViewGroup contentContainer;
    public JNINavigationCallback navigationCallback;
    public boolean bookOpened;
    public IAdPosManager adPosManager;
    public GestureDetector gestureDetector;
    public String bookPath;
    public boolean hasReported;
    public AbsWindow currentWindow;
    public boolean windowChanged;
    public ReadAssistant readAssistant;
    public Relation voiceRelation;
    public int pageCount;
    public Rect visibleRect;
    public boolean ideaOpenedFromBottom;
    public VideoDrawingCacheEntity videoCacheEntity;
    public String adSource;
    public String bookId;
    public MotionEvent downEvent = null;
    public OpenBookError finishResult = new OpenBookError();
    public int retryCount = 1;
    public boolean firstShow = true;
    public ZYDialog addShelfDialog = null;

    /**
     * Cancels a chapter download from the progress dialog. The cancel object must be the String
     * key the download was started under, which is the chapter path passed in loadChapter; any
     * other type fails the cast.
     */
    public class DownloadCancelListener implements APP.CancelCallback {

        @Override
        public void onCancel(Object obj) {
            ChapDownloadTasks.getInstance().cancel((String) obj);
            // Auto scroll is stopped before the core is told the chapter did not arrive, so
            // scrolling does not run on past the missing chapter.
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }

    }

    /**
     * Shows and logs why a book failed to open. It does nothing when finishResult is null or its
     * code is 0. Every other code sends an "open_error" event. A toast appears only when the
     * chosen message is not empty.
     */
    private void showOpenError(String filename) {
        if (finishResult != null) {
            int err = finishResult.code;
            if (err != 0) {
                String errMsg = finishResult.message;
                // Codes 1 and 9 pick the message from the network state (-1 means no network).
                // They are the only codes that can file a detailed report.
                if (err == 1 || err == 9) {
                    if (Device.getNetType() == -1) {
                        errMsg = getString(R.string.refresh_tip_error);
                    } else {
                        errMsg = getString(R.string.tip_openbook_fail);
                    }
                    // This branch runs only while hasReported is false and the checker allows
                    // reports for this path.
                    if (!hasReported && BookFileChecker.shouldReport(bookPath)) {
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("book_id", getBookIdString());
                        params.put("bookPath", bookPath);
                        ZLError zlError;
                        if (isFeeBook()) {
                            // Fee books report the core's last error, while other books report its
                            // open error.
                            zlError = layoutCore.getLastError();
                            params.put("serialized_epub_mark", String.valueOf(1));
                            // The core's chapter index counts from 0, so 1 is added. Index 0 is
                            // reported as chapter 1.
                            params.put("chapter_id", String.valueOf((core.getPositionChapIndex(layoutCore.getPosition()) + 1)));
                        } else {
                            zlError = layoutCore.getOpenError();
                        }

                        if (zlError != null && zlError.code > 0) {
                            // Code 408 is not reported. Instead, the book item is marked so it can
                            // be downloaded again.
                            if (zlError.code == 408) {
                                APP.setReDownloadBookItem(bookController.getBookItem());
                            } else {
                                params.put("scene_reason_code", String.valueOf(zlError.code));
                                String errString = zlError.toString();
                                if (isFeeBook()) {
                                    // For fee books, both errors go into the message, and a
                                    // missing open error is written as an empty string.
                                    errString = "getLastError=" + errString + " ; getOpenError=" + (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                                }
                                // A null filename is treated as empty, so only the error text
                                // remains.
                                params.put("error_msg", (filename == null ? "" : filename) + errString);
                                // Open code 1 maps to scene reason "6", and code 9 maps to "7".
                                params.put("scene_reason", err == 1 ? "6" : "7");
                                // "0" means the book had already opened. That case goes to the
                                // book reporter, while a failure during opening goes to the
                                // open-book report.
                                params.put("isOpenBook", bookOpened ? "0" : "1");
                                if (bookOpened) {
                                    BookReporter.getInstance().report(params);
                                } else {
                                    ReportSender.send(ReportField.OPEN_BOOK, params);
                                }
                            }
                        }
                    }
                } else if (err == 2 || err == 3) {
                    errMsg = getString(R.string.tip_openbook_fail);
                } else {
                    if (err == 4) {
                        errMsg = getString(R.string.tip_openbook_fail_nosupport);
                    } else if (err == 20704) {

                        // Code 20704 keeps the message from the open result and falls back to the
                        // built-in text only when that message is empty.
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = getString(R.string.tip_openbook_fail_drm_expired);
                        }

                    } else if (err == 20706) {
                        // the message from the open result is shown as it is
                    } else if (err == 20707) {
                        errMsg = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                    } else if (err == 6) {
                        errMsg = getString(R.string.tip_openbook_fail_drm_net_invalid);
                    } else if (err == 7) {
                        errMsg = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                    } else if (err == 8) {
                        errMsg = getString(R.string.tip_openbook_fail_drm_invalid);
                    } else if (err == 10) {
                        errMsg = getString(R.string.tip_net_error);
                    } else {
                        // Unlisted codes on an already opened fee book mean a chapter failed, not
                        // the whole book.
                        if (isFeeBook() && bookOpened) {
                            errMsg = getString(R.string.chapter_accept_fail);
                        } else {
                            errMsg = getString(R.string.tip_openbook_fail);
                        }
                    }

                }

                ArrayMap<String, String> eventParams = new ArrayMap<>();
                eventParams.put("reason", String.valueOf(err));
                eventParams.put("bookid", bookId);
                eventParams.put("bookname", bookPath);
                BEvent.event("open_error", eventParams);

                if (!TextUtils.isEmpty(errMsg)) {
                    APP.showToast(errMsg);
                }
            }
        }
    }

    public static void accessUpdateReadState(BookBrowserFragment fragment) {
        fragment.updateReadState();
    }

    public static Relation getVoiceRelation(BookBrowserFragment fragment) {
        return fragment.voiceRelation;
    }

    public static int decrementRetryCount(BookBrowserFragment fragment) {
        // This is a post-decrement, so it returns the value before decreasing it. With the
        // starting value 1, the first call returns 1 and leaves 0.
        return fragment.retryCount--;
    }

    public static VideoDrawingCacheEntity getVideoCacheEntity(BookBrowserFragment fragment) {
        return fragment.videoCacheEntity;
    }

    public static IAdPosManager getAdPosManager(BookBrowserFragment fragment) {
        return fragment.adPosManager;
    }

    public static void accessRefreshWindow(BookBrowserFragment fragment, boolean show) {
        fragment.refreshWindow(show);
    }

    /**
     * Handles a chapter-pack result for fee books only. Any other kind of message object is
     * ignored.
     */
    private void handleChapPackFee(Message msg) {
        if (isFeeBook()) {
            if (msg.obj != null && msg.obj instanceof ChapPackFeeInfo) {
                ChapPackFeeInfo chapPackFeeInfo = (ChapPackFeeInfo) msg.obj;
                // A start index past the end index means the purchase failed. The buy page reopens
                // only if the catalog is loaded and the start index lies within it.
                if (chapPackFeeInfo.startIndex > chapPackFeeInfo.endIndex) {
                    APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
                    int catalogCnt = layoutCore.getCatalogCount();
                    if (catalogCnt > 0 && chapPackFeeInfo.startIndex <= catalogCnt) {
                        // The window with this id is closed first so it is not left under the buy
                        // page.
                        if (mControl != null && mControl.isShowing(900000008)) {
                            mControl.dissmiss(900000008);
                        }
                        openBuyPage(0, true);
                    }
                } else {
                    // the buy page opens only when no chapter of the listed ranges is found
                    boolean bNeedBuy = false;
                    // An empty assetInfo leaves bNeedBuy false, so the pack is downloaded.
                    if (!StringUtil.isEmpty(chapPackFeeInfo.assetInfo)) {
                        try {
                            boolean bFind = false;
                            // assetInfo is a comma-separated list of "begin-end" ranges. For
                            // example, "3-5,8-10" with startIndex 4 checks 4..5 and then 8..10,
                            // stopping at the first chapter already present.
                            String[] rangeArray = chapPackFeeInfo.assetInfo.split(",");
                            int rangeCnt = rangeArray.length;
                            for (int r = 0; r < rangeCnt; r++) {
                                String[] numArray = rangeArray[r].split("-");
                                // Pieces that are not exactly two numbers, ranges that end before
                                // startIndex, and reversed ranges are skipped.
                                if (numArray.length != 2) {
                                    continue;
                                }
                                int intEnd = Integer.parseInt(numArray[1].trim());
                                if (intEnd < chapPackFeeInfo.startIndex) {
                                    continue;
                                }
                                int intBegin = Integer.parseInt(numArray[0].trim());

                                if (intBegin > intEnd) {
                                    continue;
                                }
                                if (intBegin <= chapPackFeeInfo.startIndex) {
                                    intBegin = chapPackFeeInfo.startIndex;
                                }
                                for (int i = intBegin; i <= intEnd; i++) {
                                    // Range numbers count from 1, while hasChapter counts from 0,
                                    // so 1 is subtracted.
                                    if (((SerializedBookContent) bookController).hasChapter(i - 1)) {
                                        bFind = true;
                                        break;
                                    }
                                }
                                if (bFind) {
                                    break;
                                }
                            }
                            bNeedBuy = !bFind;

                        } catch (Exception e) {
                            // Any parse or cast failure falls back to downloading instead of
                            // opening the buy page.
                            bNeedBuy = false;
                        }
                    }

                    if (bNeedBuy) {
                        if (mControl != null && mControl.isShowing(900000008)) {
                            mControl.dissmiss(900000008);
                        }
                        openBuyPage(0, true);
                    } else {
                        DownloadManager3.getInstance().downloadChapPack(1, "", chapPackFeeInfo, getRenderer(), getPageDataInfo());
                    }
                }
            }
        }
    }

    private void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // A failed registration is only logged, so the fragment keeps working without
            // connectivity updates.
            getActivity().registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void accessRestoreReadState(BookBrowserFragment fragment) {
        fragment.restoreReadState();
    }

    public static Relation setVoiceRelation(BookBrowserFragment fragment, Relation relation) {
        fragment.voiceRelation = relation;
        return relation;
    }

    public static AbsWindow setCurrentWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.currentWindow = window;
        return window;
    }

    public static VideoDrawingCacheEntity setVideoCacheEntity(BookBrowserFragment fragment, VideoDrawingCacheEntity entity) {
        fragment.videoCacheEntity = entity;
        return entity;
    }

    public static String getAdSource(BookBrowserFragment fragment) {
        return fragment.adSource;
    }

    public static ReadAssistant getReadAssistant(BookBrowserFragment fragment) {
        return fragment.readAssistant;
    }

    /**
     * Sends an analytics event for the reader page. It is skipped when tracking is off or no book
     * is loaded. JSON errors are logged, and then the event is dropped.
     */
    private void trackSensorsEvent(String eventName, String button) {
        if (SensorsTracker.enabled && bookController != null) {
            try {
                JSONObject object = getSensorPageInfo();
                object.put("page", "\u9605\u8bfb\u5668");
                object.put("page_type", "reading");
                object.put("page_key", "none");
                object.put("block", "none");
                object.put("position", "none");
                // A null button leaves the key out instead of writing null.
                if (button != null) {
                    object.put("button", button);
                }
                SensorsTracker.track(eventName, object);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Loads a chapter after a page turn. Fee books go through the serialized-chapter path. Other
     * books append the chapter file if it exists and download it if it does not.
     */
    private final void loadChapter(int chapterDownloadPosInBook, int pageIndex, boolean showDialog) {
        if (isFeeBook()) {
            turnSerializedChapter(chapterDownloadPosInBook, pageIndex, showDialog, null);
        } else {
            String chapPath = PATH.getChapPathName(chapterDownloadPosInBook, pageIndex);
            if (FILE.isExist(chapPath)) {
                ZLError error = new ZLError();
                boolean result = layoutCore.appendChap(chapPath, bookController.getBookItem().mType, error);
                // The core is told the result whether the append worked or not, so it does not
                // keep waiting.
                layoutCore.notifyDownLoadChapFinish(result);
                // Error code 205 is never reported. The report points at the ".error" copy of the
                // chapter when one exists.
                if (BookFileChecker.shouldReport(bookPath) && !result && error.code != 205) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("book_id", getBookIdString());
                    map.put("bookPath", bookPath);
                    map.put("chapPath", FILE.isExist(chapPath + ".error") ? chapPath + ".error" : chapPath);
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    ReportSender.send(ReportField.OPEN_BOOK, map);
                }
            } else {
                // The page index is kept so the page can be restored once the download finishes.
                pageCount = pageIndex;
                // Any running task for the same path is cancelled first, so only one download per
                // chapter is active.
                ChapDownloadTasks.getInstance().cancel(chapPath);
                ChapDownloadTasks.getInstance().download(chapterDownloadPosInBook, pageIndex, 0);
                // The chapter path is the cancel object that DownloadCancelListener later casts
                // back to a String.
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new DownloadCancelListener(), chapPath);
            }
        }
    }

    public static void accessShowAutoScroll(BookBrowserFragment fragment) {
        fragment.showAutoScroll();
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setWindowChanged(BookBrowserFragment fragment, boolean changed) {
        fragment.windowChanged = changed;
        return changed;
    }

    public static boolean accessDrawVideoCache(BookBrowserFragment fragment, Canvas canvas, VideoDrawingCacheEntity entity) {
        return fragment.drawVideoCache(canvas, entity);
    }

    public static void accessCheckPendingTask(BookBrowserFragment fragment) {
        fragment.checkPendingTask();
    }

    public static ReadAssistant setReadAssistant(BookBrowserFragment fragment, ReadAssistant assistant) {
        fragment.readAssistant = assistant;
        return assistant;
    }

    /**
     * Asks whether to add the book to the shelf. Both buttons close the dialog and refresh the
     * current page, and only the negative button also reloads it.
     */
    private void showAddToShelfDialog() {
        ReadStatLogger.onShelfDialogShow(getBookIdString(), getBookName3());
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.alert_bottom_base, null);
        TextView title = (TextView) customView.findViewById(R.id.tv_title);
        title.setPadding(0, Util.dipToPixel2(16), 0, Util.dipToPixel2(28));
        TextView tvNegative = (TextView) customView.findViewById(R.id.tv_negative);
        TextView tvPositive = (TextView) customView.findViewById(R.id.tv_positive);
        View mask = customView.findViewById(R.id.mask);
        // The mask is shown only in night mode.
        if (PluginRely.getEnableNight()) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }
        title.setText("\u52a0\u5165\u4e66\u67b6\uff0c\u65b9\u4fbf\u4e0b\u6b21\u9605\u8bfb");
        tvNegative.setText("\u6682\u4e0d\u52a0\u5165");
        tvPositive.setText("\u52a0\u5165\u4e66\u67b6");
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZYDialog dialog = BookBrowserFragment.this.addShelfDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                BookBrowserFragment.reloadPage(BookBrowserFragment.this);
                BookBrowserFragment.updateCurrentPage(BookBrowserFragment.this);
            }
        });
        customView.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加入书架
                ZYDialog dialog = BookBrowserFragment.this.addShelfDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                BEvent.clickEvent(new ArrayMap<>(), true, null);
                ReadStatLogger.addToShelf(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName3());
                BookBrowserFragment.updateCurrentPage(BookBrowserFragment.this);
            }
        });
        addShelfDialog =
                ZYDialog.newDialog(getContext())
                        .setWindowFormat(-3)
                        .setDimAmount(0.8f)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setRootView(customView)
                        .create();
        // A newly created dialog is not yet showing, so this normally shows it once.
        if (!addShelfDialog.isShowing()) {
            addShelfDialog.show();
        }
        // The page layer is refreshed 200 ms later, after the dialog has appeared, and only if the
        // layer still exists.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BookBrowserFragment.getPageLayer(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getPageLayer(BookBrowserFragment.this).refresh();
                }
            }
        }, 200L);
    }
}
