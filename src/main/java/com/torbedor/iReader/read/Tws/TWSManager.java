/*
 * Couples the text layout core with an audio player, so that the narration of a book plays in step
 * with the matching text and the passage being read is highlighted. enterTws resolves ids and then
 * asks DataLoader either for read data of an audio chapter (book chapter, paragraph and time
 * ranges) or for audio timings of a book chapter. onReadData, gotoPosition and handleChapterLoaded
 * jump the view to the right place; onAudioLoaded caches the per-chapter timings; loadChapterList
 * and playTws start the player. While playback runs, PlayStateListener feeds positions to the
 * TaskManager, whose callback pulls more text from the core and redraws the TTS mark. The volatile
 * handleInfo holds the one pending chapter download, fee or purchase step, and all stop and exit
 * methods end in exitOnUi, which resets shared state on the UI thread.
 */
package com.torbedor.iReader.read.Tws;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNITwsContent;
import com.torbedor.iReader.JNI.engine.JNITwsJsonData;
import com.torbedor.iReader.JNI.engine.JNITwsSentenceData;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import store.BookRelationStore;

import http.HttpEvent;
import http.HttpEventListener2;

import ia.NetworkUtil2;
import util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.tts.PagePosition;

import t8.AppState;
import t8.ChapterDataCallback;
import t8.DialogHelper;
import t8.RetryRunnable;
import t8.TaskManager;
import t8.TwsContent;

import ub.ActionListener;

import v8.AudioData;
import v8.ChapterHandleInfo;
import v8.DataLoader;
import v8.DrmBuyInfo;
import v8.ReadData;
import v8.ReadState;
import v8.RequestParams;
import v8.TwsRequestProvider;

import app.fee.BookBrowserPresenter;

import vb.OrderManager;
import vb.OrderRequest;
import vb.OrderResult;

import w8.TwsPlayListener;
import w8.TwsTaskCallback;
import tws.TtsViewListener;

import wb.ChapterLoaderService;

import com.torbedor.iReader.voice.media.PlayListener;
import player.PluginManager2;

import z5.AutoBuySettings;

public class TWSManager {
    public static final String TAG = "TWSManager";
    /**
     * Capacity of chapterDataCache. android.util.LruCache counts each entry as 1 by default, so at
     * most ten chapter timing lists are kept and the least recently used one is dropped first.
     */
    public static final int MAX_COUNT = 10;
    public static final int MODE_FROM_AUDIO = 0;
    public static final int MODE_FROM_BOOK = 1;
    /**
     * Static, so every TWSManager instance shares it: enterTws notifies it on entry, and
     * releaseAll on any instance clears it for all of them.
     */
    public static PluginRely.OnEnterTwsListener enterTwsListener;
    public static final Object lock = new Object[0];
    /**
     * Book chapter that the audio-loading flow currently targets. onReadInfoFailed only reacts to
     * requests for this chapter, and onAudioLoaded does too unless player mode is on.
     * handleChapterLoaded, startTwsData and onBookDownloadSuccess set it.
     */
    public int curChapterId;
    /**
     * Chapter index bound used by getJNITwsJson: a cache miss for an index below it also stops the
     * task queue and flags it as needing more content. exitOnUi, releaseAll and playFromPosition
     * reset it to -1, and because indexes there are at least 1, that branch is then never taken.
     */
    public int chapterLimit;
    public boolean launchedFromPlayer;
    /**
     * Set together with launchedFromPlayer in initFromBundle. playTws clears it after reading the
     * player state, and several result callbacks use it to pick the audio-side path (reloading
     * read data) over the book-side one.
     */
    public boolean playerMode;
    /**
     * Set by onAudioPlayPre and by resumeTws in mode 0. While it is set, playTws skips
     * playAtPosition and resumes the existing player instead, then clears it.
     */
    public boolean isAudioPlayPending;
    /**
     * Copied from the needResume argument of resumeTws. When set, playTws calls playTwsAt instead
     * of resyncing the queue from the pending list, and then clears it.
     */
    public boolean needResumeOnLoad;
    /**
     * While true, onPlayPositionChanged stores the position but does not forward it to the queue,
     * so positions reported during a seek or chapter change do not move the highlight. playTwsAt
     * clears it, and so does a playing state in onPlayStateChanged.
     */
    public boolean isTransitioning;
    /**
     * Counts read-data requests made through loadReadData since the last successful onReadData.
     * onReadDataFailed uses it to cap how many following chapters are tried.
     */
    public int retryCount;
    /**
     * Audio chapter ids whose read data failed with code 5 or 6 and were stepped over. When the
     * current chapter is listed here, read data, failures and progress marks for later chapters
     * are still accepted.
     */
    public ArrayList<Integer> skippedChapterIds;
    /**
     * Core position string that text fetching should resume from. It comes from
     * viewListener.onJumpChapter or from JNIMessageStrs.str1. onNeedMoreContent prefers it over
     * the content's own bounds and clears it once the core returns content.
     */
    public String currentPosition;
    public boolean isChapterListLoaded;
    public boolean playerRequested;
    /**
     * Chapters with a download jump in flight. tryDownloadChapter ignores a chapter that is
     * already listed; the download result handlers and the retry action remove it again.
     */
    public ArrayList<Integer> downloadingChapterIds;
    /**
     * The single pending chapter step (download, fee check or purchase), which asynchronous
     * callbacks match by chapterId before acting. It is volatile because it is also read outside
     * the synchronized methods, and assigning a new one discards any earlier pending step.
     */
    public volatile ChapterHandleInfo handleInfo;
    /**
     * For each chapter, the isResource flag of an audio request still in flight. loadAudioData
     * skips a repeat with the same flag, and both of its callbacks remove the entry.
     */
    public HashMap<Integer, Boolean> chapterLoadMap;
    public boolean isExitPending;
    /**
     * Failure counter for one chapter and request type; updateReadState fills it and
     * isReadStateReady reads it.
     */
    public ReadState readState;
    public BroadcastReceiver exitReceiver;
    /**
     * Non-null while an audio DRM purchase is pending for bookId and chapterId. playTws refuses to
     * start while it is set and stops the session instead.
     */
    public DrmBuyInfo drmBuyInfo;
    /**
     * Last mPosition reported by the player for this book; findPlayingPosition matches it against
     * the cached time ranges.
     */
    public int playPosition;
    public OrderActionListener mOrderListener;
    /**
     * Listen mode passed to the player. Value 2 makes every showError call exit and stop the
     * player, and selects the alternative message strings. Value 1 selects the fee dialogs in
     * handleFeeExit and checkFeeBeforeEnter.
     */
    public int listenType;
    public core core;
    public Object playStateListener;
    public int bookId;
    public String playSource;
    public int chapterId;
    public String chapterName;
    public String voiceName;
    public int bookType;
    public int chapterCount;
    public double discount;
    public String discountDesc;
    public int isWholeFree;
    public int assetStatus;
    /**
     * Last player state for this book. isPlaying treats 1, 2 and 3 as playing, and playTws only
     * continues on 0 or 4.
     */
    public int playerState;
    public boolean isLoadingChapters;
    public TtsViewListener viewListener;
    public float speed;
    /**
     * Timing lists keyed by book chapter id, 1-based as getJNITwsJson computes it. onAudioLoaded
     * fills it; exit and release empty it.
     */
    public LruCache<Integer, List<JNITwsJsonData>> chapterDataCache;
    /**
     * Every key ever put into chapterDataCache. Eviction does not remove ids from this set, so
     * readers must expect a null list for a listed id.
     */
    public Set<Integer> cachedChapterIds;
    public HttpChannel httpChannel;
    public DialogHelper dialogHelper;
    public PlayListener orderListener;
    /**
     * Speed slider level from 1 to 100, where 50 stands for 1.0x; getSpeedOfLevel and
     * getSpeedLevel convert between the two.
     */
    public int speedLevel = 50;
    /**
     * Position handed to pauseAt, or -1. onPlayStateChanged refreshes the view on a pause only
     * while it is -1, and resets it after a pause or once playback runs.
     */
    public int pendingPosition = -1;
    public boolean isPendingEnter = false;
    /**
     * enterTws and releaseAll clear it, and the end of exitOnUi sets it back to true, so it stays
     * false from enterTws until the next exit. isAudioActive returns it.
     */
    public boolean active = true;
    /**
     * True only during the getTWSContent call inside playFromPosition. getJNITwsJson reads it to
     * skip trimming and passes it on as includeChapter.
     */
    public boolean isInternalSeek = false;
    /**
     * Stops the session when a local broadcast with this action arrives. initFromBundle registers
     * it and releaseAll unregisters it.
     */
    public BroadcastReceiver jumpDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "jump_download_fragment".equals(intent.getAction())) {
                TWSManager.this.stopTts();
            }
        }
    };
    public TaskManager taskManager;
    /**
     * Every use checks for a null presenter first and then falls back to -1, null or no action.
     */
    public WeakReference<BookBrowserPresenter> viewRef;
    public String bookIdString;
    /**
     * Sends the read-data and audio requests. Its book id source is updated whenever bookIdString
     * changes to a valid id.
     */
    public DataLoader dataLoader;

    /**
     * Installs the task queue callback first, then stores the presenter and book id string and
     * builds the DataLoader with a request provider bound to this manager. The int bookId stays 0
     * until initFromBundle, setBookId or a player callback sets it.
     */
    public TWSManager(String bookIdString, BookBrowserPresenter presenter) {
        taskManager = new TaskManager();
        taskManager.setCallback(new TwsTaskCallback() {
            private void requestReadData(int chapterId) {
                RequestParams params = new RequestParams.Builder().setBookId(getBookIdStringOf(TWSManager.this))
                        .setAudioBookId(String.valueOf(getBookIdOf(TWSManager.this))).setChapterId(chapterId).setMode(0)
                        .setForceRefresh(true).setNeedPlay(true)
                        .setCallback(new RequestParams.Callback<ReadData>() {
                    @Override
                    public void onSuccess(RequestParams requestParam, List<ReadData> results) {
                        onReadDataOf(TWSManager.this, requestParam, results, false);
                    }

                    @Override
                    public void onFailure(RequestParams requestParam, int errCode, String msg) {
                        onReadDataFailedOf(TWSManager.this, requestParam, false, errCode, msg);
                    }
                }).build();
                sendRequestOf(TWSManager.this, params);
            }

            // Runs when the queue has run out. If the whole catalog is already preloaded the
            // session ends with the exit message; otherwise the next 100 segments after the last
            // content's end position are fetched from the core and queued through parseContents. A
            // result of one segment or none is ignored.
            @Override
            public void onTaskIsEmpty(TwsContent content, int type, int from) {
                if (getCore(TWSManager.this) == null) {
                    return;
                }

                LOG.D(TAG, "onTaskIsEmpty");
                if (isCatalogFullyLoadedOf(TWSManager.this)) {
                    stopWithMessage(PluginRely.getAppContext().getString(getExitMessageIdOf(TWSManager.this)));
                    return;
                }
                if (content == null) {
                    return;
                }
                Object pos = content.position;
                if (pos == null) {
                    return;
                }
                // content.position must be a PagePosition; parseContents and playFromPosition
                // build it that way.
                String chapterLastPosString = ((PagePosition) pos).endPos;
                LOG.D(TAG, "onTaskIsEmpty ----------  beginPos = " + chapterLastPosString);
                JNITwsContent[] contents = getCore(TWSManager.this).getTWSContent(chapterLastPosString, LoadDirction.next.ordinal(), 100);
                LOG.D(TAG, "onTaskIsEmpty contents == null ? " + (contents == null) + "   contents.length = " + (contents != null ? contents.length : 0));
                if (contents == null || contents.length <= 1) {
                    return;
                }
                parseContentsOf(TWSManager.this, contents);
            }

            // Loads read data for the requested audio chapter of the current audio book, but only
            // while the app is active. Success and failure go through onReadData and
            // onReadDataFailed without forcing playback.
            @Override
            public void onNeedChapterData(int chapterId) {
                if (AppState.isActive() == false) return;
                fetchChapterDataOf(TWSManager.this, getBookIdOf(TWSManager.this), chapterId, new RequestParams.Callback<ReadData>() {
                    @Override
                    public void onSuccess(RequestParams requestParam, List<ReadData> results) {
                        onReadDataOf(TWSManager.this, requestParam, results, false);
                    }

                    @Override
                    public void onFailure(RequestParams requestParam, int errCode, String msg) {
                        onReadDataFailedOf(TWSManager.this, requestParam, false, errCode, msg);
                    }
                });
            }

            @Override
            public void onTtsProgress(TwsContent content, int progress) {
                /* 每次回调时清除旧的选中，重新标记当前朗读的文字；
                 * 若文字跨页，按播放进度决定标记到页尾还是整段 */
                if (content == null || getCore(TWSManager.this) == null) {
                    return;
                }

                // A segment from another chapter is handled only when it is later than chapterId
                // and chapterId is in skippedChapterIds. Segments from earlier chapters are
                // dropped, so a late callback cannot move the mark back.
                int chapterId = content.chapterId;
                if (chapterId != getChapterIdOf(TWSManager.this)) {
                    if (getChapterIdOf(TWSManager.this) >= chapterId) return;
                    if (isSkippedChapterOf(TWSManager.this, getChapterIdOf(TWSManager.this)) == false) return;
                }

                PagePosition position = (PagePosition) content.position;
                LOG.D(TAG, content.content);
                long end = System.currentTimeMillis();
                int nPos = getCore(TWSManager.this).getPageTailCharIndexInPosition(position.startPos, position.endPos);
                int len = 0;
                String tempString = content.content;
                if (tempString == null) {
                    len = 0;
                } else {
                    len = tempString.length();
                }
                // nPos is the index, within this segment's text, of the last character on the
                // current page; when it is negative, no tail window is set. The window runs from
                // just after that character to one character later, as fractions of the text: with
                // 40 characters and nPos 19, tailStart = 20/40 = 0.5 and tailEnd = 21/40 = 0.525.
                if (nPos >= 0) {
                    if (len > 0) {
                        position.tailMarked = true;
                        position.tailStart = (float) (nPos + 1) / len;
                        nPos += 2;
                        position.tailEnd = (float) nPos / len;
                        LOG.E(TAG, "Content:" + content.content);
                        LOG.E(TAG, "PageTail:" + position.tailStart + "," + position.tailEnd);
                    }
                }

                int duration = 0;
                int current = 0;
                float text_progress = 0;
                // Progress is measured against the segment's audio time range: with startTime
                // 1000, endTime 5000 and progress 3100, current 2100 / duration 4000 = 0.525.
                // Inside the tail window, or the first time progress passes its end while flag is
                // still false, the mark is redrawn with false as the last argument. Every other
                // case redraws it with true.
                if (position.tailMarked) {
                    duration = content.endTime - content.startTime;
                    current = progress - content.startTime;

                    if ((duration > 0) && (current > 0) && current < duration) {
                        text_progress = (float) current * 1.0f / (float) duration;
                        LOG.E(TAG, "duration=" + duration + " current=" + current + " progress=" + text_progress);
                        if ((text_progress >= position.tailStart && text_progress < position.tailEnd) ||
                                (text_progress >= position.tailEnd && !position.flag)) {
                            LOG.E(TAG, "acrossPage--------");
                            position.flag = true;
                            getCore(TWSManager.this).clrTTSMark();
                            getCore(TWSManager.this).addTTSMark(position.startPos, position.endPos, false);
                            LOG.E(TAG, "TTSMark耗时  " + (System.currentTimeMillis() - end));
                            return;
                        }
                    }
                }
                getCore(TWSManager.this).clrTTSMark();

                getCore(TWSManager.this).addTTSMark(position.startPos, position.endPos, true);
                LOG.E(TAG, "TTSMark耗时  " + (System.currentTimeMillis() - end));
            }

            // Supplies the queue's next batch in the given direction. A null content means
            // starting at the current location, so the direction becomes next_here.
            @Override
            public List<TwsContent> onNeedMoreContent(LoadDirction direction, TwsContent content) {
                if (getCore(TWSManager.this) == null) {
                    showErrorOf(TWSManager.this, ErrorCode2.NULL_CORE);
                    return null;
                }
                if (AppState.isActive() == false) {
                    return null;
                }
                // The start position is chosen in this order: a pending currentPosition, then the
                // core's own position when there is no content, then the content's start for pre
                // or its end otherwise.
                String beginPos = getCurrentPositionOf(TWSManager.this);
                if (content == null) {
                    direction = LoadDirction.next_here;
                }

                if (StringUtil.isEmpty(beginPos)) {
                    if (content == null) {
                        beginPos = getCore(TWSManager.this).getPosition();
                    } else {
                        if (direction == LoadDirction.pre) {
                            beginPos = ((PagePosition) content.position).startPos;
                        } else {
                            beginPos = ((PagePosition) content.position).endPos;
                        }
                    }
                }

                LOG.D(TAG, "onNeedMoreContent ----------  Content = " + (content == null ? "" : content.toString()));
                LOG.D(TAG, "onNeedMoreContent ----------  beginPos = " + beginPos);
                JNITwsContent[] contents = getCore(TWSManager.this).getTWSContent(beginPos, direction.ordinal(), 100);
                // Clearing currentPosition once the core has answered makes later calls continue
                // from the returned content instead of repeating the jump target.
                if (contents != null) {
                    LOG.D(TAG, "onNeedMoreContent content not null*********");
                    setCurrentPositionOf(TWSManager.this, null);
                }
                // parseContents both appends the segments to the task queue and returns them; for
                // a null or empty array it returns null.
                return parseContentsOf(TWSManager.this, contents);
            }

            @Override
            public void onReset() {
            }
        });
        this.viewRef = new WeakReference<>(presenter);
        this.bookIdString = bookIdString;
        LOG.D(TAG, "bookId=" + this.bookIdString);
        this.dataLoader = new DataLoader.Builder()
                .setBookId(String.valueOf(this.bookIdString))
                .setProvider(new TwsRequestProvider(this))
                .build();
    }

    /**
     * This static accessor, like the other getters and setters ending in Of, is how the anonymous
     * callbacks in this class read and write manager state. Each setter returns the value it
     * stored.
     */
    public static BroadcastReceiver getExitReceiverOf(TWSManager manager) {
        return manager.exitReceiver;
    }

    public static void setEnterTwsListener(PluginRely.OnEnterTwsListener enterTwsListener) {
        TWSManager.enterTwsListener = enterTwsListener;
    }

    /**
     * Example: bookId 123 with bookType 26 appends
     * &id=123&albumId=123&type=1&hasHeader=1&pageSize=20&page=1&reqType=26&orderBy=0&onlyHeader=0&plug=
     * followed by the book store version. The result is always the first page of 20 entries.
     */
    private String buildChapterListUrl() {
        String booId = "&id=" + bookId + "&albumId=" + bookId;
        String url = booId + "&type=1";
        return new StringBuilder(URL.URL_VOICE_CHAPTER_LIST).append(url).append("&hasHeader=1").append("&pageSize=")
                .append(20).append("&page=").append(1).append("&reqType=").append(bookType).append("&orderBy=").append(0)
                .append("&onlyHeader=").append(0).append("&plug=").append(PluginManager.getBookStoreVersion())
                .toString();
    }

    public static BroadcastReceiver setExitReceiverOf(TWSManager manager, BroadcastReceiver receiver) {
        manager.exitReceiver = receiver;
        return receiver;
    }

    /**
     * true shows the stop dialog and false the pause dialog. onChapterPlayed passes true for a fee
     * chapter, or when the presenter reports the catalog ready.
     */
    private void showAudioEndDialog(boolean isStop) {
        if (isStop) {
            getDialogHelper().showAudioStopDialog(getContext());
        } else {
            getDialogHelper().showAudioPauseDialog(getContext());
        }
    }

    public static ChapterHandleInfo getHandleInfoOf(TWSManager manager) {
        return manager.handleInfo;
    }

    /**
     * Listen type 1 stops right away and shows the book fee dialog. Any other type shows a toast
     * and exits 500 ms later on the application handler, also stopping the player.
     */
    private void handleFeeExit() {
        if (listenType == 1) {
            stopWithMessage(null);
            getDialogHelper().showBookFeeDialog(getContext());
        } else {
            PluginRely.showToast(PluginRely.getAppContext().getString(com.vellelor.iReaderFree.R.string.tws_AI_has_exit));
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TWSManager.this.exitTws(null, true, true);
                }
            }, 500L);
        }
    }

    /**
     * Second half of gotoPosition; it acts only if the view's current chapter is the one jumped
     * to. A page with fee HTML stops here: status 2 offers a download retry, status 3 leaves
     * through handleFeeExit when the request asked for a fee refresh, and any other status returns
     * with handleInfo left as gotoPosition set it.
     */
    private synchronized void handleChapterLoaded(RequestParams requestParam, int chapterId, List<Integer> downloadIds,
                                                  ReadData readRST, boolean needToPlay) {
        LOG.D(TAG, "curChapterId = " + getCurrentChapterId());
        if (getCurrentChapterId() != chapterId) return;
        curChapterId = chapterId;

        if (core.isContainFeeHtmlCur()) {
            int status = getChapterFeeStatusOfCurrent();
            if (status == 2) {
                hideProgressDialog2();
                showDownLoadRetry(chapterId, 0);
            } else if (status == 3 && requestParam.refreshFee) {
                handleFeeExit();
            }
            return;
        }

        // The page is readable, so the pending step is dropped before audio timings are requested.
        handleInfo = null;

        // A request flagged needReset clears the mark and empties and resets the queue, so old
        // segments are not played against the new position.
        if (requestParam != null && requestParam.needReset && taskManager != null) {
            clearTtsMark();
            taskManager.clearTasks();
            taskManager.resetTasks();
        }

        // Timings are requested for every chapter the read data spanned, but only the chapter
        // jumped to may start playback. With no id list, the read data's own chapter is used.
        // Repeat requests are filtered by loadAudioData.
        if (downloadIds != null) {
            for (int i = 0; i < downloadIds.size(); ++i) {
                int tmpId = downloadIds.get(i);
                LOG.D(TAG, "gotoPositionCheck  for chapterId to loadAudioData  tempChapterId = " + tmpId);
                loadAudioData(tmpId, chapterId == tmpId ? needToPlay : false);
            }
        } else {
            loadAudioData(readRST.chapterId, needToPlay);
        }
    }

    /**
     * Clears the mark, stops the session when active is false, and shows a retry dialog. The error
     * code and message depend on what NetworkUtil2.isNetworkAvailable() returns.
     */
    private void showDownLoadRetry(final int chapterId, final int mode) {
        clearTtsMark();
        if (!isAudioActive()) {
            stopWithMessage(null);
        }
        int errType;
        String ui_str;
        if (NetworkUtil2.isNetworkAvailable()) {
            errType = ErrorCode2.INVALID_NET;
            ui_str = "加载电子书章节失败，请检查网络";
        } else {
            errType = ErrorCode2.DOWNLOAD_CHAPTER_FAILED;
            ui_str = "加载电子书章节失败";
        }

        showRetryError(errType, ui_str, new Runnable() {
            @Override
            public void run() {
                TWSManager.this.showProgressDialog3("正在重新加载...");
                // The chapter is removed first so that tryDownloadChapter accepts it again. If it
                // is already the view's current chapter and shows no fee HTML, no jump is needed:
                // a download-requested handleInfo is built and the success path runs directly.
                removeDownloadingChapterOf(TWSManager.this, chapterId);
                if (chapterId == getCurrentChapterIdOf(TWSManager.this) && getCore(TWSManager.this) != null
                        && !getCore(TWSManager.this).isContainFeeHtmlCur()) {
                    setHandleInfoOf(TWSManager.this, new ChapterHandleInfo(chapterId));
                    getHandleInfoOf(TWSManager.this).setDownloadRequested(true);
                    getHandleInfoOf(TWSManager.this).setMode(mode);
                    TWSManager.this.onBookDownloadSuccess(chapterId);
                } else {
                    tryDownloadChapterOf(TWSManager.this, chapterId, mode);
                }
            }
        });
    }

    public static ChapterHandleInfo setHandleInfoOf(TWSManager manager, ChapterHandleInfo info) {
        manager.handleInfo = info;
        return info;
    }

    /**
     * Handles a successful read-data lookup. It records a pending handleInfo for the book chapter
     * with the request's fee and silent flags, asks the view to jump to the chapter and paragraph,
     * and keeps the returned position for onNeedMoreContent. handleChapterLoaded is then posted to
     * the activity's handler, or run at once when there is no handler; when the activity is
     * missing or is not an ActivityBase, it does not run.
     */
    private synchronized void gotoPosition(final RequestParams requestParam, final List<Integer> downloadIds, final ReadData readRST, final boolean needToPlay) {
        if (readRST != null && core != null) {
            final int bookChapterId = readRST.chapterId;
            handleInfo = new ChapterHandleInfo(bookChapterId);
            handleInfo.setRefreshFee(requestParam.refreshFee);
            handleInfo.setSilent(requestParam.silent);
            handleInfo.setMode(0);
            if (viewListener != null) {
                LOG.E(TAG, "gotoPosition  chapterId=" + bookChapterId + " paraIndex=" + readRST.paraIndex + " mParaId=" + readRST.paraId);
                currentPosition = viewListener.onJumpChapter(bookChapterId, readRST.paraIndex, readRST.paraId);
            }

            Activity act = getActivity();
            if (act instanceof ActivityBase) {
                Handler handler = ((ActivityBase) act).getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleChapterLoadedOf(TWSManager.this, requestParam, bookChapterId, downloadIds, readRST, needToPlay);
                        }
                    });
                } else {
                    handleChapterLoaded(requestParam, bookChapterId, downloadIds, readRST, needToPlay);
                }
            }
        }
    }

    public static boolean setExitPendingOf(TWSManager manager, boolean exitPending) {
        manager.isExitPending = exitPending;
        return exitPending;
    }

    private void notifyViewStop() {
        TtsViewListener listener = viewListener;
        if (listener != null) {
            listener.onCloseMenu();
        }
    }

    private void showRetryDialog(String message, Runnable runnable) {
        getDialogHelper().showRetryDialog(getContext(), message, runnable);
    }

    public static boolean setPlayerRequestedOf(TWSManager manager, boolean requested) {
        manager.playerRequested = requested;
        return requested;
    }

    public static void clearHandleInfoOf(TWSManager manager) {
        manager.clearHandleInfo();
    }

    public static boolean getPlayerModeOf(TWSManager manager) {
        return manager.playerMode;
    }

    /**
     * True when the activity reports a dialog and this manager's dialog is showing. The download
     * and fee result callbacks then drop handleInfo instead of acting, so a result that arrives
     * under an open dialog is discarded.
     */
    private boolean isDialogShow() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase && ((ActivityBase) activity).isShowDialog() && getDialogHelper().isShowing();
    }

    public static boolean setPlayerModeOf(TWSManager manager, boolean mode) {
        manager.playerMode = mode;
        return mode;
    }

    private boolean hasBookId() {
        return bookId > 0;
    }

    /**
     * Starts a download by making the presenter jump to the chapter on the UI thread. The
     * handleInfo set here marks the download as requested, so the result callbacks, which match on
     * chapterId, can act on it. A missing presenter or a non-positive id only hides the progress
     * dialog; a chapter already in downloadingChapterIds is ignored, so repeated requests don't
     * jump twice.
     */
    private void tryDownloadChapter(final int cid, int needToInitTts) {
        LOG.D(TAG, " 下载章节 tryDownloadChapter " + cid);

        if (viewRef == null || viewRef.get() == null || cid <= 0) {
            hideProgressDialog2();
            return;
        }

        if (downloadingChapterIds == null) {
            downloadingChapterIds = new ArrayList<Integer>();
        } else {
            if (downloadingChapterIds.contains(cid)) {
                return;
            }
        }

        LOG.D(TAG, " 下载章节  do download tryDownloadChapter " + cid);

        downloadingChapterIds.add(cid);

        handleInfo = new ChapterHandleInfo(cid);
        handleInfo.setDownloadRequested(true);
        handleInfo.setMode(needToInitTts);

        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getViewRefOf(TWSManager.this) != null && getViewRefOf(TWSManager.this).get() != null) {
                    getViewRefOf(TWSManager.this).get().jumpToChapter(cid, true);
                }
            }
        });
    }

    public static boolean setInternalSeekOf(TWSManager manager, boolean internalSeek) {
        manager.isInternalSeek = internalSeek;
        return internalSeek;
    }

    /**
     * Only runs when bookIdString is "0". It adopts the presenter's id if that is not "0" as well,
     * and hands it to the loader. The INVALID_BOOK error is shown unless both a usable id was
     * found and dataLoader exists.
     */
    private void resolveBookId() {
        if (!"0".equals(this.bookIdString)) {
            return;
        }

        if (this.viewRef != null && this.viewRef.get() != null) {
            String text = this.viewRef.get().getBookId3();
            if (!"0".equals(text)) {
                this.bookIdString = text;
                DataLoader loader = this.dataLoader;
                if (loader != null) {
                    loader.setBookIdSource(text);
                    return;
                }
            }
        }
        showErrorForCode(ErrorCode2.INVALID_BOOK);
    }

    private void releaseOrderListener() {
        if (this.mOrderListener != null) {
            OrderManager.getInstance().removeListener(this.mOrderListener);
            this.mOrderListener = null;
        }
    }

    public static int setChapterLimitOf(TWSManager manager, int limit) {
        manager.chapterLimit = limit;
        return limit;
    }

    /**
     * Only mode 1 is checked, and only when the current page contains fee HTML. The fee status
     * comes from the view's current chapter, not from cid. Status 3 ends entry with a fee order
     * dialog (listen type 1) or a toast; status 2 ends it with a download retry; status 1
     * continues with a fresh handleInfo for cid. Returning false makes enterTws stop before any
     * data is requested.
     */
    private boolean checkFeeBeforeEnter(int cid, int needToInitTts) {
        if (needToInitTts == 1) {
            int status = getChapterFeeStatus(getCurrentChapterId());
            if (core.isContainFeeHtmlCur()) {
                if (status == 3) {
                    curChapterId = cid;
                    if (listenType == 1) {
                        getDialogHelper().showFeeOrder(getContext(), cid);
                    } else {
                        PluginRely.showToast(PluginRely.getAppContext().getString(
                                com.vellelor.iReaderFree.R.string.tws_AI_book_need_fee_start));
                        hideProgressDialog2();
                    }
                    return false;
                }
                if (status == 1) {
                    handleInfo = new ChapterHandleInfo(cid);
                } else if (status == 2) {
                    showDownLoadRetry(cid, 1);
                    return false;
                }
            }
        }

        return true;
    }

    private void unregisterPlayStateListener() {
        Object listener = this.playStateListener;
        if (listener != null) {
            PluginRely.removePlayStateCallback((PluginRely.OnPlayStateChangedListener) listener);
            this.playStateListener = null;
        }
    }

    public static int getChapterIdOf(TWSManager manager) {
        return manager.chapterId;
    }

    private boolean isValidBookId(String text) {
        return !StringUtil.isEmpty(text) && !"0".equals(text);
    }

    public static WeakReference<BookBrowserPresenter> getViewRefOf(TWSManager manager) {
        return manager.viewRef;
    }

    /**
     * Moves the core to chapter cid unless the view already shows it. The core takes a 0-based
     * index, so chapter 1 is index 0.
     */
    private synchronized void gotoChapter(int cid) {
        if (cid != getCurrentChapterId() && core != null) {
            core.onGotoChap(cid - 1);
        }
    }

    private boolean isViewReady() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get().isCatalogReady();
        }
        return false;
    }

    /**
     * Acts only on a pending purchase for this chapter. Both retry actions go through
     * downloadChapter, which starts again from a fresh download jump.
     */
    private synchronized void onBuyBookFailed(final int cid) {
        if (handleInfo != null && handleInfo.isNeedHandleBuy() && handleInfo.chapterId == cid) {
            handleInfo = null;
            hideProgressDialog2();
            if (NetworkUtil2.isNetworkAvailable()) {
                showRetryError(ErrorCode2.INVALID_NET, "购买书籍失败，请检查网络连接", new Runnable() {
                    @Override
                    public void run() {
                        TWSManager.this.downloadChapter(cid);
                    }
                });
            } else {
                showRetryError(ErrorCode2.DOWNLOAD_CHAPTER_FAILED, "购买书籍失败", new Runnable() {
                    @Override
                    public void run() {
                        TWSManager.this.downloadChapter(cid);
                    }
                });
            }
        }
    }

    public static int setChapterIdOf(TWSManager manager, int chapterId) {
        manager.chapterId = chapterId;
        return chapterId;
    }

    /**
     * Applies a known fee status to a page with fee HTML: 3 leaves through handleFeeExit, 2 offers
     * a download retry for the view's current chapter, and 1 records a pending handleInfo for cid.
     * Other statuses, and pages without fee HTML, change nothing.
     */
    private void checkChapterFee(int cid, int preReadStatus) {
        LOG.D(TAG, "checkIsToNeedFeeChapter curChapter = " + getCurrentChapterId() + "   curPreReadStatus = " + preReadStatus);
        if (core.isContainFeeHtmlCur()) {
            if (preReadStatus == 3) {
                LOG.D(TAG, " 书籍章节需要付费 bookNeedFeeAuto ");
                handleFeeExit();
            } else if (preReadStatus == 2) {
                showDownLoadRetry(getCurrentChapterId(), 0);
            } else if (preReadStatus == 1) {
                handleInfo = new ChapterHandleInfo(cid);
            }
        }
    }

    /**
     * Continues only once the chapter's fee status reads 4; any other status returns and keeps
     * handleInfo for a later callback. In player mode, chapterId is resumed through resumeTws when
     * active is true, and its read data is reloaded otherwise. Outside player mode, the view is
     * told about the page change for cid.
     */
    private synchronized void onBuyBookSuccess(int cid) {
        if (handleInfo != null && handleInfo.isNeedHandleBuy() && cid == handleInfo.chapterId) {
            if (getChapterFeeStatus(cid) != 4) {
                return;
            }
            hideProgressDialog2();
            handleInfo = null;
            if (viewRef != null && viewRef.get() != null && viewRef.get().getView() != null) {
                if (isPlayerMode()) {
                    LOG.D(TAG, " 购买并下载成功  from player " + cid);
                    if (isAudioActive()) {
                        resumeTws(chapterId, 0, false);
                    } else {
                        loadReadData(chapterId, true);
                    }
                } else {
                    LOG.D(TAG, "onBuyBookSuccess  startTwsPlayer");
                    viewRef.get().getView().onTwsPageChanged(cid, 1);
                }
            }
        }
    }

    public static void removeDownloadingChapterOf(TWSManager manager, int cid) {
        manager.removeDownloadingChapter(cid);
    }

    private void ensurePlayStateListener() {
        registerPlayStateListener();
    }

    public static int getCurrentChapterIdOf(TWSManager manager) {
        return manager.getCurrentChapterId();
    }

    /**
     * True once the stored state matches this chapter, request type and error code with three or
     * more failures; callers then stop instead of offering another retry. The counter is reset,
     * and onFinish is sent, only when a view listener exists.
     */
    private boolean isReadStateReady(int chapterId, int requestType, int errorCode) {
        ReadState state = readState;
        if (state != null && state.chapterId == chapterId && state.requestType == requestType
                && state.errorCode == errorCode && state.getFailCount() >= 3) {
            if (viewListener != null) {
                readState.resetFailCount();
                viewListener.onFinish();
            }
            return true;
        }
        return false;
    }

    /**
     * True when the core's catalog has no more chapters than the view preloads; onTaskIsEmpty then
     * ends the session instead of fetching more text.
     */
    private boolean isCatalogFullyLoaded() {
        boolean loaded = false;
        if (core != null) {
            if (viewRef != null && viewRef.get() != null
                    && core.getCatalogCount() <= viewRef.get().getView().getPreloadCount()) {
                loaded = true;
            }
        }
        return loaded;
    }

    public static void tryDownloadChapterOf(TWSManager manager, int cid, int mode) {
        manager.tryDownloadChapter(cid, mode);
    }

    /**
     * Drops entries before the first one for this audio book at or after chapterId: for chapters
     * [3, 3, 4, 5] with chapterId 4, the result is the [4, 5] tail. If no entry qualifies, the
     * start stays 0 and the whole list is returned. The result is a subList view backed by the
     * cached list. Internal seeks and unset ids return the list unchanged.
     */
    private List<JNITwsJsonData> trimListFromChapter(List<JNITwsJsonData> list) {
        if (isInternalSeek) {
            return list;
        }
        if (list != null && !list.isEmpty() && chapterId > 0 && bookId > 0) {
            int start = 0;
            for (int i = 0; i < list.size(); i++) {
                JNITwsJsonData data = list.get(i);
                if (data != null && data.audioBid == bookId && data.audioChapId >= chapterId) {
                    start = i;
                    break;
                }
            }
            list = list.subList(start, list.size());
            return list;
        }
        return list;
    }

    private boolean isPlayerMode() {
        return playerMode;
    }

    /**
     * Counts failures for codes -1, 1, 2 and 3 only. A new ReadState starts when the chapter or
     * request type differs; otherwise the existing one keeps the error code it was created with,
     * and isReadStateReady compares against that code. Three failures on chapter 7 give count 3.
     * The fourth and later counted failures make the presenter show its load-failed view.
     */
    private void updateReadState(int chapterId, int requestType, int errorCode) {
        if (errorCode == -1 || errorCode == 3 || errorCode == 2 || errorCode == 1) {
            ReadState state = readState;
            if (state == null || state.chapterId != chapterId || state.requestType != requestType) {
                readState = new ReadState(chapterId, requestType, errorCode);
            }
            readState.increaseFailCount();
            if (readState.getFailCount() > 3) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().showLoadFailed();
                }
            }
        }
    }

    public static void removeChapterFromCacheOf(TWSManager manager, int cid) {
        manager.removeChapterFromCache(cid);
    }

    private int getBookRelationPlayer() {
        return BookRelationStore.getInstance().getInt("bookRelation_player" + getBookIdText(), 0);
    }

    /**
     * Resets the count for a matching chapter and request type, but only when
     * NetworkUtil2.isNetworkAvailable() returns false.
     */
    private void resetReadState(int chapterId, int requestType) {
        ReadState state = readState;
        if (state != null && state.chapterId == chapterId && state.requestType == requestType && !NetworkUtil2.isNetworkAvailable()) {
            readState.resetFailCount();
        }
    }

    public static void onAudioLoadedOf(TWSManager manager, RequestParams requestParam, List<AudioData> audios) {
        manager.onAudioLoaded(requestParam, audios);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void onReadInfoFailedOf(TWSManager manager, RequestParams requestParam, int errCode, String msg) {
        manager.onReadInfoFailed(requestParam, errCode, msg);
    }

    public static void loadAudioMoreOf(TWSManager manager, int cid, boolean includeChapter) {
        manager.loadAudioDataWhenNeedMoreData(cid, includeChapter);
    }

    private void clearHandleInfo() {
        handleInfo = null;
    }

    private boolean isSkippedChapter(int cid) {
        ArrayList<Integer> list = skippedChapterIds;
        if (list == null) {
            return false;
        }
        return list.contains(cid);
    }

    public static String getPlaySourceOf(TWSManager manager) {
        return manager.playSource;
    }

    public static int getCurChapterIdOf(TWSManager manager) {
        return manager.curChapterId;
    }

    /**
     * Reads chapterCount, free and asset flags and discount info from the chapter-list reply. A
     * reply for another book id is ignored. Parsing stops at the first missing object.
     */
    private void parseBookInfo(String jsonString) {
        if (StringUtil.isEmpty(jsonString)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString).optJSONObject("body");
            if (jsonObject == null) {
                return;
            }
            JSONObject header = jsonObject.optJSONObject("commonHeader");
            if (header == null || header.optString("id").equals(String.valueOf(bookId)) == false) {
                return;
            }
            chapterCount = header.optInt("chapterCount");
            isWholeFree = header.optInt("isWholeFree");
            assetStatus = header.optInt("assetStatus");

            JSONObject detail = jsonObject.optJSONObject("detail");
            JSONObject buttonInfo = detail == null ? null : detail.optJSONObject("buttonInfo");
            if (buttonInfo == null) {
                return;
            }
            discount = buttonInfo.optDouble("discount");
            discountDesc = buttonInfo.optString("discountDesc");

            // The view gets the discount text and whether assetStatus is 3, which is what
            // isAssetPurchased checks.
            if (viewListener != null) {
                viewListener.onBuyInfoChanged(discountDesc, isAssetPurchased());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSkippedChapterOf(TWSManager manager, int cid) {
        return manager.isSkippedChapter(cid);
    }

    private void loadChapterAudio(int cid) {
        loadAudioData(cid, false);
    }

    public static void updateReadStateOf(TWSManager manager, int chapterId, int requestType, int errorCode) {
        manager.updateReadState(chapterId, requestType, errorCode);
    }

    private void showErrorForCode(int errorCode) {
        showError(errorCode, true, PluginRely.getAppContext().getString(getExitMessageId()), "", null);
    }

    /**
     * loadAudioData(5, false) while a (5, false) request is in flight returns early, but (5, true)
     * is sent again and overwrites the stored flag. Both outcomes remove the entry before handing
     * off, so the chapter can be requested again later.
     */
    private void loadAudioData(final int cid, boolean isResource) {
        if (this.chapterLoadMap == null) {
            chapterLoadMap = new HashMap<Integer, Boolean>();
        }
        if (this.chapterLoadMap.containsKey(cid) && this.chapterLoadMap.get(cid).booleanValue() == isResource) {
            return;
        }
        this.chapterLoadMap.put(cid, isResource);
        DataLoader loader = dataLoader;
        if (loader != null) {
            loader.loadAudio(cid, isResource, new RequestParams.Callback<AudioData>() {
                @Override
                public void onSuccess(RequestParams requestParam, List<AudioData> audios) {
                    removeChapterFromCacheOf(TWSManager.this, cid);
                    onAudioLoadedOf(TWSManager.this, requestParam, audios);
                }

                @Override
                public void onFailure(RequestParams requestParam, int flag, String msg) {
                    removeChapterFromCacheOf(TWSManager.this, cid);
                    onReadInfoFailedOf(TWSManager.this, requestParam, flag, msg);
                }
            });
        }
    }

    public static boolean isReadStateReadyOf(TWSManager manager, int chapterId, int requestType, int errorCode) {
        return manager.isReadStateReady(chapterId, requestType, errorCode);
    }

    /**
     * Ignored unless the failed request is for curChapterId. On the UI thread the failure is
     * counted. After three matching failures the session simply stops; otherwise a retry dialog
     * with a RetryRunnable for the chapter is shown and the session stops behind it.
     */
    private void onReadInfoFailed(final RequestParams requestParam, final int errCode, final String msg) {
        if (requestParam.bookChapterId == curChapterId) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    updateReadStateOf(TWSManager.this, getCurChapterIdOf(TWSManager.this), requestParam.requestType, errCode);
                    TWSManager.this.clearTtsMark();
                    if (isReadStateReadyOf(TWSManager.this, getCurChapterIdOf(TWSManager.this), requestParam.requestType, errCode)) {
                        TWSManager.this.stopWithMessage(null);
                        return;
                    }
                    TWSManager.this.showRetryError(ErrorCode2.INVALID_NET, "获取听书关联信息失败，" + msg,
                            new RetryRunnable(getCurChapterIdOf(TWSManager.this), 1, !getPlayerModeOf(TWSManager.this), TWSManager.this));
                    TWSManager.this.stopWithMessage(null);
                }
            });
        }
    }

    public static core getCore(TWSManager manager) {
        return manager.core;
    }

    public static void gotoPositionOf(TWSManager manager, RequestParams requestParam, List<Integer> downloadIds, ReadData readRST, boolean needToPlay) {
        manager.gotoPosition(requestParam, downloadIds, readRST, needToPlay);
    }

    /**
     * Caches the converted timings under the requested book chapter, and takes bookId from the
     * first audio entry (-1 if that text is not a number). When the request concerns curChapterId,
     * or player mode is on, a request that wants playback continues to loadChapterList on the UI
     * thread. One that does not just hides the progress dialog and makes sure the play-state
     * listener is registered. A null or empty list caches nothing but still takes that step.
     */
    private void onAudioLoaded(final RequestParams requestParam, List<AudioData> audios) {
        resetReadState(requestParam.bookChapterId, requestParam.requestType);

        if (audios != null && !audios.isEmpty()) {
            LOG.D(TAG, "loadAudioDataSuccess ");
            try {
                bookId = Integer.parseInt(audios.get(0).bookIdText);
            } catch (Exception e1) {
                bookId = -1;
            }

            List<JNITwsJsonData> jsonObjects = convertAudioData(audios);
            if (chapterDataCache == null) {
                chapterDataCache = new LruCache<Integer, List<JNITwsJsonData>>(MAX_COUNT);
            }
            this.chapterDataCache.put(requestParam.bookChapterId, jsonObjects);

            if (cachedChapterIds == null) {
                cachedChapterIds = new HashSet<Integer>();
            }
            cachedChapterIds.add(requestParam.bookChapterId);
        }

        LOG.D(TAG, "loadAudioDataSuccess  requestParam.mBookChapterId = " + requestParam.bookChapterId + "     mCurChapterId = " + curChapterId + "   needPlay = " + requestParam.needPlay);
        if (requestParam.bookChapterId == curChapterId || isPlayerMode()) {
            if (requestParam.needPlay) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loadChapterListOf(TWSManager.this, getBookIdOf(TWSManager.this), getPlaySourceOf(TWSManager.this));
                    }
                });
            } else {
                hideProgressDialog2();
                ensurePlayStateListener();
            }
        }
    }

    /**
     * Starts the player at the first queued segment. Its chapter must be in the player's playlist,
     * and the start fraction is its startTime over the chapter's duration, e.g. 30000 / 120000 =
     * 0.25. An empty queue ends in the relation error. An empty playlist ends with NULL_PLAYLIST.
     * A segment whose chapter is not in the playlist is reported as wrong data and then ends in
     * the relation error.
     */
    private void playAtPosition(List<TwsContent> contents) {
        LOG.D(TAG, "playAtPosition");
        if (contents == null || contents.isEmpty()) {
            LOG.E(TAG, "exit NULL_TWS_DATA");
            showRelationError();
            return;
        }
        TwsContent twsContent = contents.get(0);
        List<ChapterBean> cs = PluginRely.getPlayList();
        if (cs == null || cs.isEmpty()) {
            showErrorForCode(ErrorCode2.NULL_PLAYLIST);
            return;
        }
        for (int i = 0; i < cs.size(); i++) {
            ChapterBean csTmp = cs.get(i);
            if (twsContent.bookId == csTmp.mBookId && twsContent.chapterId == csTmp.mChapterId) {
                float progress = twsContent.startTime * 1.0f / csTmp.mDuration;
                chapterId = twsContent.chapterId;
                LOG.D(TAG, "playAtPosition   play");
                ensurePlayStateListener();
                PluginRely.playCanQuickClick(bookId, twsContent.chapterId, true, progress, bookType, false, listenType);
                return;
            }
        }
        DataLoader loader = dataLoader;
        if (loader != null) {
            loader.reportWrongData(bookIdString, curChapterId, 1);
        }
        LOG.E(TAG, "exit WRONG_TWS_AUDIO_DATA");
        showRelationError();
    }

    public static void showErrorOf(TWSManager manager, int errorCode) {
        manager.showErrorForCode(errorCode);
    }

    public static void handleChapterLoadedOf(TWSManager manager, RequestParams requestParam, int chapterId, List<Integer> downloadIds, ReadData readRST, boolean needToPlay) {
        manager.handleChapterLoaded(requestParam, chapterId, downloadIds, readRST, needToPlay);
    }

    /**
     * Unlike loadAudioData, this path is not deduplicated through chapterLoadMap. A failure only
     * surfaces when it concerns the view's current chapter and the queue is waiting for more
     * content after its last segment. The retry reloads whatever chapter is current then, with the
     * same includeChapter value.
     */
    private void loadAudioDataWhenNeedMoreData(int cid, final boolean includeChapter) {
        LOG.D(TAG, "loadAudioDataWhenNeedMoreData " + cid);
        DataLoader loader = dataLoader;
        if (loader != null) {
            loader.loadAudio(cid, includeChapter, new RequestParams.Callback<AudioData>() {
                @Override
                public void onSuccess(RequestParams requestParam, List<AudioData> audios) {
                    onAudioLoadedOf(TWSManager.this, requestParam, audios);
                }

                @Override
                public void onFailure(RequestParams requestParam, int errCode, String msg) {
                    if (requestParam.bookChapterId == getCurrentChapterIdOf(TWSManager.this) && getTaskManager(TWSManager.this) != null
                            && getTaskManager(TWSManager.this).isNeedMoreFromLast()) {
                        int errorId;
                        String ui_str;
                        if (NetworkUtil2.isNetworkAvailable()) {
                            errorId = ErrorCode2.INVALID_NET;
                            ui_str = "获取听书关联信息失败，请检查网络";
                        } else {
                            errorId = ErrorCode2.DOWNLOAD_CHAPTER_FAILED;
                            ui_str = "获取听书关联信息失败";
                        }
                        TWSManager.this.showRetryError(errorId, ui_str, new Runnable() {
                            @Override
                            public void run() {
                                loadAudioMoreOf(TWSManager.this, getCurrentChapterIdOf(TWSManager.this), includeChapter);
                            }
                        });
                        TWSManager.this.stopWithMessage(null);
                    }
                }
            });
        }
    }

    /**
     * Stops first, then shows the relation error dialog; listen type 2 gets its own message.
     */
    private void showRelationError() {
        stopTts();
        getDialogHelper().showRelationErrorDialog(getContext(),
                listenType == 2 ? com.vellelor.iReaderFree.R.string.tws_relation_AI_error
                : com.vellelor.iReaderFree.R.string.tws_relation_error);
    }

    public static void onReadDataFailedOf(TWSManager manager, RequestParams requestParam, boolean needPlay, int errCode, String msg) {
        manager.onReadDataFailed(requestParam, needPlay, errCode, msg);
    }

    public static int getRetryCountOf(TWSManager manager) {
        return manager.retryCount;
    }

    public static void fetchChapterDataOf(TWSManager manager, int audioBookId, int audioChapterId, RequestParams.Callback<ReadData> callback) {
        manager.fetchChapterData(audioBookId, audioChapterId, callback);
    }

    public static int setRetryCountOf(TWSManager manager, int count) {
        manager.retryCount = count;
        return count;
    }

    /**
     * cid receives a book id here, as passed by onAudioLoaded. The TWS play listener is installed
     * first. If the player's list already belongs to this book (its first entry has mBookId equal
     * to cid), playback starts at once and isLoadingChapters is cleared. Otherwise the chapter
     * list is requested, cache first, and ChapterListCallback takes over with the path and id.
     */
    private void loadChapterList(int cid, String path) {
        registerTwsPlayListener();

        isLoadingChapters = true;

        List<ChapterBean> cs = PluginRely.getPlayList();
        LOG.D(TAG, "loadChapterList");

        if (cs != null && cs.size() > 0) {
            ChapterBean chapterBean = cs.get(0);
            chapterCount = cs.size();
            if (chapterBean != null && chapterBean.mBookId == cid) {
                isLoadingChapters = false;
                playTws();
                return;
            }
        }

        ChapterLoaderService.loadChapters(26, cid, -1, 0, new ChapterListCallback(this, path, cid),
                HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType());
    }

    /**
     * Starts the core's TTS and then takes one of two routes. From the book side (neither
     * playerMode nor isAudioPlayPending), the player starts at the first pending segment. From the
     * audio side, both flags are cleared and the player's current state decides: only states 0 and
     * 4 continue, either to playTwsAt when needResumeOnLoad is set, or to a view refresh followed
     * by a queue resync with the playing position.
     */
    private void playTws() {
        LOG.D(TAG, "playTws");
        if (drmBuyInfo != null) {
            stopWithMessage(null);
            return;
        }
        if (core == null) {
            showErrorForCode(ErrorCode2.NULL_CORE);
            return;
        }

        if (AppState.isActive() == false) {
            return;
        }
        core.startTTS();

        TtsViewListener listener = this.viewListener;
        if (listener != null) {
            listener.onReady();
        }

        final List<TwsContent> contents = this.taskManager.getPendingList();

        if (!playerMode && !isAudioPlayPending) {
            playAtPosition(contents);
            return;
        }

        ensurePlayStateListener();
        hideProgressDialog2();

        int currentState = PluginManager2.getInstance().getPlayState();
        playerState = currentState;
        playerMode = false;
        isAudioPlayPending = false;

        if (currentState != 4 && currentState != 0) {
            return;
        }
        if (needResumeOnLoad) {
            playTwsAt();
            needResumeOnLoad = false;
        } else {
            TtsViewListener resumeListener = viewListener;
            if (resumeListener != null) {
                resumeListener.onRefresh();
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    playFromListOf(TWSManager.this, contents);
                }
            });
        }
    }

    public static String getBookIdStringOf(TWSManager manager) {
        return manager.bookIdString;
    }

    public static ArrayList<Integer> getSkippedChapterIdsOf(TWSManager manager) {
        return manager.skippedChapterIds;
    }

    /**
     * Registers at most one OrderActionListener; releaseOrderListener removes it and clears the
     * field.
     */
    private void registerOrderListener() {
        if (mOrderListener == null) {
            mOrderListener = new OrderActionListener();
            OrderManager.getInstance().addListener(mOrderListener);
        }
    }

    public static void sendRequestOf(TWSManager manager, RequestParams params) {
        manager.sendRequest(params);
    }

    public static ArrayList<Integer> setSkippedChapterIdsOf(TWSManager manager, ArrayList<Integer> list) {
        manager.skippedChapterIds = list;
        return list;
    }

    /**
     * Points the loader at the given audio book before requesting read data for the audio chapter,
     * so later loader requests also use that audio book id.
     */
    private void fetchChapterData(int audioBookId, int audioChapterId, RequestParams.Callback<ReadData> callback) {
        DataLoader loader = dataLoader;
        if (loader != null) {
            loader.setAudioBookId(String.valueOf(audioBookId));
            dataLoader.getReadData(audioChapterId, callback);
        }
    }

    /**
     * Registers once per session on the activity, for the exit action prefixed with the package
     * name; the receiver stops with the exit message. exitOnUi and releaseAll unregister it and
     * clear the field, so the next enterTws registers it again.
     */
    private void registerExitReceiver() {
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(APP.getPackageName() + "com.torbedor.iReader.voice.media.exit");
            if (exitReceiver == null) {
                exitReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent == null) {
                            return;
                        }
                        String action = intent.getAction();
                        if ((APP.getPackageName() + "com.torbedor.iReader.voice.media.exit").equals(action)) {
                            TWSManager.this.stopWithMessage(PluginRely.getAppContext().getString(getExitMessageIdOf(TWSManager.this)));
                        }
                    }
                };
                getActivity().registerReceiver(exitReceiver, filter);
            }
        }
    }

    public static boolean setLoadingChaptersOf(TWSManager manager, boolean loading) {
        manager.isLoadingChapters = loading;
        return loading;
    }

    public static void loadReadDataOf(TWSManager manager, int cid, boolean needPlay) {
        manager.loadReadData(cid, needPlay);
    }

    /**
     * Each call bumps retryCount. The caller's needPlay overwrites the one in requestParam before
     * either handler runs, so downstream code sees the intended value.
     */
    private void loadReadData(int cid, final boolean needPlay) {
        DataLoader loader = dataLoader;
        if (loader != null) {
            retryCount++;
            loader.getReadData(cid, new RequestParams.Callback<ReadData>() {
                @Override
                public void onSuccess(RequestParams requestParam, List<ReadData> results) {
                    requestParam.needPlay = needPlay;
                    onReadDataOf(TWSManager.this, requestParam, results, needPlay);
                }

                @Override
                public void onFailure(RequestParams requestParam, int errCode, String msg) {
                    requestParam.needPlay = needPlay;
                    onReadDataFailedOf(TWSManager.this, requestParam, needPlay, errCode, msg);
                }
            });
        }
    }

    private Context getContext() {
        if (viewRef != null && viewRef.get() != null && viewRef.get().getView() != null) {
            return viewRef.get().getView().getContext();
        }
        return null;
    }

    public static int setChapterCountOf(TWSManager manager, int count) {
        manager.chapterCount = count;
        return count;
    }

    public static boolean isPlayerModeOf(TWSManager manager) {
        return manager.isPlayerMode();
    }

    private void sendRequest(RequestParams params) {
        DataLoader loader = dataLoader;
        if (loader != null) {
            loader.sendRequest(params);
        }
    }

    private void removeDownloadingChapter(int cid) {
        ArrayList<Integer> list = downloadingChapterIds;
        if (list != null) {
            list.remove(Integer.valueOf(cid));
        }
    }

    public static void playTwsOf(TWSManager manager) {
        manager.playTws();
    }

    public static Context getContextOf(TWSManager manager) {
        return manager.getContext();
    }

    private int getExitMessageId() {
        return listenType == 2 ? com.vellelor.iReaderFree.R.string.tws_AI_has_exit : com.vellelor.iReaderFree.R.string.tws_has_exit;
    }

    /**
     * Silent requests are dropped while active is true. Otherwise only failures for chapterId, or
     * failures that arrive while chapterId is skipped, are handled on the UI thread.
     */
    private void onReadDataFailed(final RequestParams requestParam, final boolean needPlay, final int errCode, final String msg) {
        if (requestParam.silent && isAudioActive()) {
            return;
        }
        int audioChapterId = requestParam.audioChapterId;
        int current = chapterId;
        if (audioChapterId == current || isSkippedChapter(current)) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    updateReadStateOf(TWSManager.this, getChapterIdOf(TWSManager.this), requestParam.requestType, errCode);
                    if (isReadStateReadyOf(TWSManager.this, getChapterIdOf(TWSManager.this), requestParam.requestType, errCode)) {
                        TWSManager.this.stopWithMessage(null);
                        return;
                    }
                    // Codes other than 5 and 6 reset the count and offer a retry dialog. Codes 5
                    // and 6 mark the failed chapter skipped and step to the next audio chapter
                    // while retryCount is below 3. A chain started by loadReadData at count 0
                    // tries two more chapters (counts 1, 2, then 3); after that, player mode shows
                    // a data error dialog and book mode exits.
                    if (errCode != 5 && errCode != 6) {
                        setRetryCountOf(TWSManager.this, 0);
                        TWSManager.this.showRetryError(ErrorCode2.INVALID_NET, "获取对应读书关系失败，" + msg,
                                new RetryRunnable(getChapterIdOf(TWSManager.this), 0, !getPlayerModeOf(TWSManager.this),
                                TWSManager.this));
                        TWSManager.this.stopWithMessage(null);
                    } else if (getRetryCountOf(TWSManager.this) < 3) {
                        if (getSkippedChapterIdsOf(TWSManager.this) == null) {
                            setSkippedChapterIdsOf(TWSManager.this, new ArrayList<Integer>());
                        }
                        getSkippedChapterIdsOf(TWSManager.this).add(requestParam.audioChapterId);
                        loadReadDataOf(TWSManager.this, ++requestParam.audioChapterId, needPlay);
                    } else if (isPlayerModeOf(TWSManager.this)) {
                        TWSManager.this.stopTts();
                        getDialogHelperOf(TWSManager.this).showDataErrorDialog(getContextOf(TWSManager.this));
                    } else {
                        setRetryCountOf(TWSManager.this, 0);
                        TWSManager.this.stopWithMessage(PluginRely.getAppContext().getString(getExitMessageIdOf(TWSManager.this)));
                    }
                }
            });
        }
    }

    /**
     * Clears only the in-flight entry in chapterLoadMap; chapterDataCache is not touched.
     */
    private void removeChapterFromCache(int cid) {
        HashMap<Integer, Boolean> map = chapterLoadMap;
        if (map != null) {
            map.remove(Integer.valueOf(cid));
        }
    }

    public static void loadChapterListOf(TWSManager manager, int cid, String path) {
        manager.loadChapterList(cid, path);
    }

    public static DialogHelper getDialogHelperOf(TWSManager manager) {
        return manager.getDialogHelper();
    }

    /**
     * Does all the teardown in one runnable on the UI thread, so any thread may call it; the
     * synchronized lock only covers posting the runnable. stopPlayer, or listen type 2, also stops
     * the player. stopTts stops the core's TTS, and for the read config with two-page mode, screen
     * direction 1 and effect mode 3 it also reapplies the configuration and repaints.
     */
    private synchronized void exitOnUi(final String msg, final boolean stopTts, final boolean stopPlayer, final ExitCode exitCode, final boolean finishFee) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                TWSManager.this.hideProgressDialog2();
                unregisterPlayStateListenerOf(TWSManager.this);
                releaseOrderListenerOf(TWSManager.this);
                if (finishFee) {
                    finishFeeActivityOf(TWSManager.this);
                }
                if (stopPlayer || getListenTypeOf(TWSManager.this) == 2) {
                    PluginRely.stop();
                }
                if (getCore(TWSManager.this) != null && stopTts) {
                    getCore(TWSManager.this).stopTTS();
                    Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
                    if (readConfig != null && readConfig.mEnableTwoPage && readConfig.mScreenDirection == 1
                            && readConfig.mBookEffectMode == 3) {
                        getCore(TWSManager.this).applyConfigChange();
                        getCore(TWSManager.this).reloadTurnEffect();
                        getCore(TWSManager.this).onRefreshPage(true);
                    }
                }
                if (!TextUtils.isEmpty(msg)) {
                    PluginRely.showToast(msg);
                }
                // CHANGE_MODE exits keep the view's menu open. onExit is sent only while active is
                // false, which means before this runnable resets it below.
                if (getViewListenerOf(TWSManager.this) != null) {
                    if (exitCode != ExitCode.CHANGE_MODE) {
                        getViewListenerOf(TWSManager.this).onCloseMenu();
                    }
                    if (!isActiveOf(TWSManager.this)) {
                        getViewListenerOf(TWSManager.this).onExit(exitCode);
                    }
                }
                if (getHttpChannelOf(TWSManager.this) != null) {
                    getHttpChannelOf(TWSManager.this).cancel();
                }
                if (getTaskManager(TWSManager.this) != null) {
                    getTaskManager(TWSManager.this).stop();
                }
                if (getDownloadingChapterIdsOf(TWSManager.this) != null) {
                    getDownloadingChapterIdsOf(TWSManager.this).clear();
                }
                if (getChapterLoadMapOf(TWSManager.this) != null) {
                    getChapterLoadMapOf(TWSManager.this).clear();
                }
                if (getChapterDataCacheOf(TWSManager.this) != null) {
                    getChapterDataCacheOf(TWSManager.this).evictAll();
                }
                // A pending order is cancelled only while active is still false.
                if (!isActiveOf(TWSManager.this)) {
                    OrderManager.getInstance().cancelPending();
                }
                try {
                    if (TWSManager.this.getActivity() != null && getExitReceiverOf(TWSManager.this) != null) {
                        TWSManager.this.getActivity().unregisterReceiver(getExitReceiverOf(TWSManager.this));
                        setExitReceiverOf(TWSManager.this, null);
                    }
                } catch (Throwable e1) {
                    LOG.e(e1);
                }
                // Final reset: pending flags, player-mode flags and handleInfo are cleared, active
                // returns to true and chapterLimit to -1, ready for the next enterTws.
                if (getHandleInfoOf(TWSManager.this) != null) {
                    setHandleInfoOf(TWSManager.this, null);
                }
                setExitPendingOf(TWSManager.this, false);
                setPlayerRequestedOf(TWSManager.this, false);
                clearHandleInfoOf(TWSManager.this);
                TWSManager manager = TWSManager.this;
                manager.launchedFromPlayer = false;
                setPlayerModeOf(manager, false);
                manager.isPendingEnter = false;
                setActiveOf(manager, true);
                setInternalSeekOf(TWSManager.this, false);
                setChapterLimitOf(TWSManager.this, -1);
            }
        });
    }

    /**
     * Maps a read-data reply onto the playing audio. The reply must belong to bookId and to
     * chapterId or a skipped chapter (isReadDataInvalid). The playing chapter from
     * getPlayingChapter must be the requested one or a skipped one; otherwise an error ends the
     * session. Silent replies are dropped while active is true.
     */
    private void onReadData(@NonNull final RequestParams requestParam, List<ReadData> list, final boolean needPlay) {
        if (requestParam.silent && isAudioActive()) {
            return;
        }
        // A success resets both the fail counter and the step-ahead retry count.
        resetReadState(requestParam.audioChapterId, requestParam.requestType);
        retryCount = 0;
        if (isReadDataInvalid(requestParam, list)) {
            showErrorForCode(ErrorCode2.WRONG_TWS_READ_DATA);
            return;
        }
        LOG.E(TAG, "loadReadDataSuccess chapter=" + list.get(0).chapterId);
        playerState = PluginRely.getPlayStateClub();
        ChapterBean bean = getPlayingChapter();
        int mBookId = bean.mBookId;
        int mChapterId = bean.mChapterId;
        int mPosition = bean.mPosition;
        boolean isSameChapter = requestParam.audioChapterId == mChapterId;
        boolean isSkipped = isSkippedChapter(mChapterId);
        if (requestParam.audioBookId.equals(String.valueOf(mBookId)) && (isSameChapter || isSkipped)) {
            ReadData target = list.get(0);
            final List<Integer> downloadIds = new ArrayList<>();
            // For the requested chapter, entries are scanned in order, collecting their book
            // chapters, until one whose time range contains the play position. With entries ch5
            // [0, 10000] and ch6 [10001, 20000] and position 15000, downloadIds becomes [5, 6] and
            // the target is the second entry. A skipped chapter just takes the first entry.
            if (isSameChapter) {
                for (int i = 0; i < list.size(); i++) {
                    ReadData item = list.get(i);
                    int start = item.startTime;
                    int end = item.endTime;
                    int cid = item.chapterId;
                    if (!downloadIds.contains(cid)) {
                        downloadIds.add(Integer.valueOf(cid));
                    }
                    if (mPosition >= start && mPosition <= end) {
                        target = item;
                        break;
                    }
                }
            } else {
                downloadIds.add(Integer.valueOf(target.chapterId));
            }
            ReadData last = list.get(list.size() - 1);
            int lastEnd = last.endTime;
            final ReadData position;
            // A position past the last entry's end, when that entry has a non-empty range, jumps
            // to the last entry and makes sure its chapter gets timings too. With the entries
            // above, position 25000 picks ch6.
            if (lastEnd > last.startTime && mPosition > lastEnd) {
                if (!downloadIds.contains(last.chapterId)) {
                    downloadIds.add(Integer.valueOf(last.chapterId));
                }
                position = last;
            } else {
                position = target;
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    gotoPositionOf(TWSManager.this, requestParam, downloadIds, position, needPlay);
                }
            });
        } else {
            showErrorForCode(ErrorCode2.CAN_NOT_FIND_READ_POSITION);
        }
    }

    public static String getCurrentPositionOf(TWSManager manager) {
        return manager.currentPosition;
    }

    public static boolean isCatalogFullyLoadedOf(TWSManager manager) {
        return manager.isCatalogFullyLoaded();
    }

    private void finishFeeActivity() {
        Activity currActivity = APP.getCurrActivity();
        if (currActivity instanceof ActivityFee) {
            currActivity.finish();
        }
    }

    /**
     * Mode 0 starts from the audio chapter and needs bookId > 0. Mode 1 starts from the book
     * chapter and needs a valid bookIdString; it clears chapterId and the stored position, loads
     * timings for cid with playback, and prefetches cid + 1 only when the catalog has more than
     * cid chapters. With 30 chapters, cid 29 prefetches 30, while cid 30 prefetches nothing.
     */
    private void startTwsData(int cid, int mode) {
        if (mode == 0 && hasBookId()) {
            chapterId = cid;
            loadReadData(cid, true);
        } else if (mode == 1 && isBookIdValid()) {
            isTransitioning = true;
            chapterId = 0;
            currentPosition = null;
            curChapterId = cid;
            loadAudioData(cid, true);
            core layoutCore = core;
            if (layoutCore != null && layoutCore.getCatalogCount() > cid) {
                loadChapterAudio(cid + 1);
            }
        }
    }

    public static void playFromListOf(TWSManager manager, List<TwsContent> contents) {
        manager.playFromList(contents);
    }

    public static void onJsonCallback(TWSManager manager, String jsonString) {
        manager.parseBookInfo(jsonString);
    }

    private int getLoadingMessageId() {
        return listenType == 2 ? com.vellelor.iReaderFree.R.string.tws_AI_loading_progress
                : com.vellelor.iReaderFree.R.string.tws_ting_loading_progress;
    }

    private void runOnUi(Runnable runnable) {
        PluginRely.runOnUiThread(runnable);
    }

    public static String setCurrentPositionOf(TWSManager manager, String position) {
        manager.currentPosition = position;
        return position;
    }

    public static void notifyPlayCancelled(TWSManager manager, int bid, int cid) {
        manager.onPlayCancel(bid, cid);
    }

    /**
     * Returns -1 when there is no presenter, so no fee branch ever matches.
     */
    private int getChapterFeeStatus(int cid) {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get().getChapterFeeStatus(cid);
        }
        return -1;
    }

    /**
     * Resyncs the queue with the player's current position when the playing chapter belongs to
     * bookId; an empty list does nothing.
     */
    private void playFromList(List<TwsContent> list) {
        if (list != null && !list.isEmpty()) {
            ChapterBean bean = getPlayingChapter();
            if (bean.mBookId == bookId) {
                updatePosition(bean.mPosition, chapterId);
            }
        }
    }

    /**
     * For listen type 2, sets the per-user shown flag the first time; later calls find it already
     * set and do nothing.
     */
    private void recordRecommend() {
        if (listenType == 2 && !SPHelperTemp.getInstance()
                .getBoolean("bookRelation_AI_recommend_has_showed_" + Account.getInstance().getUserName(), false)) {
            SPHelperTemp.getInstance()
                    .setBoolean("bookRelation_AI_recommend_has_showed_" + Account.getInstance().getUserName(), true);
        }
    }

    public static void unregisterPlayStateListenerOf(TWSManager manager) {
        manager.unregisterPlayStateListener();
    }

    public static int setBookTypeOf(TWSManager manager, int type) {
        manager.bookType = type;
        return type;
    }

    /**
     * Compares bookId as text against the request's audio book id. A null or empty list is always
     * invalid.
     */
    private boolean isReadDataInvalid(RequestParams requestParam, List<ReadData> list) {
        if (TextUtils.equals(String.valueOf(bookId), requestParam.audioBookId) && list != null && !list.isEmpty()) {
            int current = chapterId;
            if (current == requestParam.audioChapterId || isSkippedChapter(current)) {
                return false;
            }
        }
        return true;
    }

    public static void releaseOrderListenerOf(TWSManager manager) {
        manager.releaseOrderListener();
    }

    public static String setChapterNameOf(TWSManager manager, String name) {
        manager.chapterName = name;
        return name;
    }

    /**
     * Searches every cached timing list for an entry of the current audio chapter whose range
     * (startTime, endTime] contains playPosition. It jumps the view to that entry's book chapter
     * and paragraph and keeps the returned position for onNeedMoreContent. The first match in
     * HashSet iteration order wins.
     */
    private void findPlayingPosition() {
        if (chapterDataCache != null) {
            Set<Integer> ids = cachedChapterIds;
            if (ids != null && !ids.isEmpty()) {
                for (Integer id : cachedChapterIds) {
                    List<JNITwsJsonData> list = chapterDataCache.get(id);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            JNITwsJsonData data = list.get(i);
                            if (data.audioChapId == chapterId) {
                                int position = playPosition;
                                if (position > data.startTime && position <= data.endTime) {
                                    TtsViewListener listener = viewListener;
                                    if (listener != null) {
                                        currentPosition = listener.onJumpChapter(id, data.paraIndex, data.paraId);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the player position to the queue, tagged with chapterId.
     */
    private void updatePosition(int position, int duration) {
        LOG.E(TAG, "position=" + position);
        taskManager.onPlayPosition(position, chapterId);
    }

    public static void finishFeeActivityOf(TWSManager manager) {
        manager.finishFeeActivity();
    }

    public static int setPlayerStateOf(TWSManager manager, int state) {
        manager.playerState = state;
        return state;
    }

    public int getChapterFeeStatusOfCurrent() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get().getCurrentFeeStatus();
        }
        return -1;
    }

    public static int getListenTypeOf(TWSManager manager) {
        return manager.listenType;
    }

    public static void recordRecommendOf(TWSManager manager) {
        manager.recordRecommend();
    }

    /**
     * Never returns null. When neither the playing chapter nor the player's chapter for bookId
     * matches bookId and chapterId, a bare ChapterBean holding just those two ids is built
     * instead, so callers can compare without null checks.
     */
    private ChapterBean getPlayingChapter() {
        ChapterBean bean = PluginManager2.getInstance().getPlayingChapter();
        if (bean == null) {
            bean = PluginManager2.getInstance().getChapterOfBook(bookId);
        }
        if (bean == null || bean.mBookId != bookId || bean.mChapterId != chapterId) {
            bean = new ChapterBean();
            bean.mBookId = bookId;
            bean.mChapterId = chapterId;
        }
        return bean;
    }

    public static TtsViewListener getViewListenerOf(TWSManager manager) {
        return manager.viewListener;
    }

    public static int setPlayPositionOf(TWSManager manager, int position) {
        manager.playPosition = position;
        return position;
    }

    /**
     * Returns -1 when there is no presenter, so chapter comparisons against it fail.
     */
    private int getCurrentChapterId() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get().getCurrentChapterId();
        }
        return -1;
    }

    public static boolean isActiveOf(TWSManager manager) {
        return manager.active;
    }

    public static boolean isTransitioningOf(TWSManager manager) {
        return manager.isTransitioning;
    }

    /**
     * Created lazily. getDialogHelperRawOf and isDialogShowing read the field directly and so see
     * null until the first call here.
     */
    private DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(this);
        }
        return dialogHelper;
    }

    public static boolean setActiveOf(TWSManager manager, boolean active) {
        manager.active = active;
        return active;
    }

    public static void updatePositionOf(TWSManager manager, int position, int duration) {
        manager.updatePosition(position, duration);
    }

    public static HttpChannel getHttpChannelOf(TWSManager manager) {
        return manager.httpChannel;
    }

    public static DialogHelper getDialogHelperRawOf(TWSManager manager) {
        return manager.dialogHelper;
    }

    public static TaskManager getTaskManager(TWSManager manager) {
        return manager.taskManager;
    }

    public static int getExitMessageIdOf(TWSManager manager) {
        return manager.getExitMessageId();
    }

    public static ArrayList<Integer> getDownloadingChapterIdsOf(TWSManager manager) {
        return manager.downloadingChapterIds;
    }

    public static int getBookIdOf(TWSManager manager) {
        return manager.bookId;
    }

    /**
     * bookIdText and paraId must be numeric strings, or Integer.parseInt throws
     * NumberFormatException out of this method. Sentence nodes with fewer than two values are
     * skipped, and only the first two values of each node are used.
     */
    private List<JNITwsJsonData> convertAudioData(List<AudioData> audios) {
        List<JNITwsJsonData> jsonObjects = new ArrayList<>();
        for (AudioData audio : audios) {
            JNITwsJsonData data = new JNITwsJsonData();
            data.audioBid = Integer.parseInt(audio.bookIdText);
            data.audioChapId = audio.chapterId;
            data.startTime = audio.startTime;
            data.endTime = audio.endTime;
            data.paraId = Integer.parseInt(audio.paraId);
            data.paraIndex = audio.paraIndex;
            List<Integer[]> sentences = audio.sentences;
            if (sentences != null) {
                data.sentence_node_list = new ArrayList<>();
                for (Integer[] node : sentences) {
                    if (node.length < 2) {
                        continue;
                    }
                    JNITwsSentenceData sentenceData = new JNITwsSentenceData(node[0], node[1]);
                    data.sentence_node_list.add(sentenceData);
                }
            }
            jsonObjects.add(data);
        }
        return jsonObjects;
    }

    public static List<TwsContent> parseContentsOf(TWSManager manager, JNITwsContent[] contents) {
        return manager.parseContents(contents);
    }

    public static int setBookIdOf(TWSManager manager, int bookId) {
        manager.bookId = bookId;
        return bookId;
    }

    public static HashMap<Integer, Boolean> getChapterLoadMapOf(TWSManager manager) {
        return manager.chapterLoadMap;
    }

    public static void onReadDataOf(TWSManager manager, RequestParams requestParam, List<ReadData> list, boolean needPlay) {
        manager.onReadData(requestParam, list, needPlay);
    }

    public static LruCache<Integer, List<JNITwsJsonData>> getChapterDataCacheOf(TWSManager manager) {
        return manager.chapterDataCache;
    }

    /**
     * Installs a new TwsPlayListener as the player's listener unless the one made earlier is still
     * installed. orderListener keeps it for the order calls and for removal in releaseAll.
     */
    private void registerTwsPlayListener() {
        if (orderListener != null && PluginManager2.getInstance().getPlayListener() == orderListener) {
            return;
        }
        orderListener = new TwsPlayListener(this);
        PluginManager2.getInstance().setPlayListener(orderListener);
    }

    /**
     * Skips null segments and segments with empty text, queues the rest on taskManager and returns
     * them. The returned list can be empty even when the array was not.
     */
    private List<TwsContent> parseContents(JNITwsContent[] contents) {
        if (contents != null && contents.length > 0) {
            List<TwsContent> twsContentList = new ArrayList<>();
            for (JNITwsContent tts : contents) {
                if (tts != null && !TextUtils.isEmpty(tts.content)) {
                    PagePosition position = new PagePosition(tts.posStart, tts.posEnd);
                    twsContentList.add(new TwsContent(position, tts.content, tts.audioBid, tts.audioChapId, tts.startTime,
                            tts.endTime, tts.paraId));
                }
            }
            LOG.E(TAG, "onNeedMoreContent twsContentList.size()" + twsContentList.size());
            taskManager.addContents(twsContentList);
            return twsContentList;
        }
        return null;
    }

    /**
     * Prepares for audio moving to another chapter. It stops the queue, clears the mark, and sets
     * isAudioPlayPending so playTws takes the audio-side route. It then sends a silent,
     * fee-refreshing read-data request for the new audio chapter; both handlers pass on the
     * needPlay value the built request carries.
     */
    public void onAudioPlayPre(ChapterBean bean) {
        if (bean != null && dataLoader != null) {
            TaskManager manager = taskManager;
            if (manager != null) {
                manager.stop();
            }
            clearTtsMark();
            LOG.D(TAG, "onAudioPlayPre  AudioBookId = " + bookId + "     AudioChapterId = " + bean.getChapterId());
            isAudioPlayPending = true;
            RequestParams params = new RequestParams.Builder().setBookId(bookIdString).setAudioBookId(String.valueOf(bookId))
                    .setChapterId(bean.getChapterId()).setMode(0).setSilent(true).setRefreshFee(true)
                    .setCallback(new RequestParams.Callback<ReadData>() {
                @Override
                public void onSuccess(RequestParams requestParam, List<ReadData> list) {
                    onReadDataOf(TWSManager.this, requestParam, list, requestParam.needPlay);
                }

                @Override
                public void onFailure(RequestParams requestParam, int errCode, String msg) {
                    onReadDataFailedOf(TWSManager.this, requestParam, requestParam.needPlay, errCode, msg);
                }
            }).build();
            dataLoader.sendRequest(params);
        }
    }

    /**
     * Converts the level to a speed (level 75 gives 1.5), stores it in speed and in the player,
     * and restarts playback through playTwsAt.
     */
    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
        PluginRely.setSpeed(speed = getSpeedOfLevel(speedLevel, true));
        playTwsAt();
    }

    public void onBackPressed() {
        stopTts();
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().closeView();
        }
    }

    /**
     * Opens the player screen for this album and book type, only while the view is attached.
     */
    public void openPlayer() {
        if (viewRef != null && viewRef.get() != null && viewRef.get().isViewAttached()) {
            FragmentActivity activity = viewRef.get().getView().getActivity();
            Intent intent = new Intent(activity, ClubPlayerActivity.class);
            intent.putExtra("reqType", bookType);
            intent.putExtra("albumId", bookId);
            activity.startActivityForResult(intent, 8452);
            Util.overridePendingTransition(APP.getCurrActivity(), com.vellelor.iReaderFree.R.anim.push_bottom_in, 0);
        }
    }

    /**
     * Only seeks with a negative seekBy rebuild the queue. isTransitioning stays true across the
     * rebuild, so position callbacks are not forwarded in the meantime. findPlayingPosition may
     * set currentPosition, which is cleared once the queue has been reset.
     */
    public void onChapterSeek(ChapterBean bean) {
        clearTtsMark();
        if (bean != null && bean.seekBy < 0) {
            TaskManager manager = taskManager;
            if (manager != null) {
                isTransitioning = true;
                manager.clearTasks();
                findPlayingPosition();
                taskManager.refresh();
                taskManager.resetTasks();
                isTransitioning = false;
                currentPosition = null;
            }
        }
    }

    public void unregisterOrderListener() {
        releaseOrderListener();
    }

    /**
     * Orders the whole book (chapter list [0] with buy-all) from the detail source. The result
     * goes to orderListener, which registerTwsPlayListener has just ensured is installed.
     */
    public void orderBookDetail() {
        showProgressDialog3("");
        registerTwsPlayListener();
        OrderManager.getInstance().clearOrderState();
        PluginRely.resumeBookClub(bookId, -1, bookType, true);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(0));
        PluginRely.order(new OrderRequest.Builder().setBookId(bookId).setChapterIds(list).setBookType(bookType).setOrderType(0)
                .setSource("detail").setAutoBuy(false).setBuyAll(true).setFrom("read").build(), 0, orderListener);
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().reportTtsBuyClick();
        }
    }

    /**
     * Dispatches on the refreshed chapter's fee status when it is the pending chapter and a
     * download, purchase or fee check is outstanding: 4 continues as a successful download, 3 as a
     * fee result, and 2 as a failed download. Other statuses leave handleInfo waiting.
     */
    public void onBookChapterPageRefreshed(int cid) {
        LOG.D(TAG, "onBookChapterPageRefreshed  chapterId = " + cid);
        if (handleInfo != null && handleInfo.chapterId == cid
                && (handleInfo.isNeedHandleDownload() || handleInfo.isNeedHandleBuy() || handleInfo.isFeeChecking())) {
            int status = getChapterFeeStatus(cid);
            LOG.D(TAG, "onBookChapterPageRefreshed  chapterFeeStatus = " + status);
            if (status == 4) {
                handleInfo.setWaitingRefresh(false);
                onBookDownloadSuccess(handleInfo.chapterId);
            } else if (status == 3) {
                onBookFeeSuccess(cid, status);
            } else if (status == 2) {
                handleInfo.setWaitingRefresh(false);
                LOG.D("tws", "onBookDownloadFailed  5 ");
                onBookDownloadFailed(handleInfo.chapterId);
            }
        }
    }

    /**
     * Shows the activity's progress dialog; the dismiss and cancel listeners do nothing, and the
     * system bar flag follows the read config.
     */
    public void showProgressDialog3(String message) {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity())
                    .showProgressDialog(message, 1, !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar,
                    new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {}
            }, new APP.CancelListener() {
                @Override
                public void onCancel(Object object) {}
            }, null);
        }
    }

    /**
     * Unlike tryDownloadChapter, this ignores downloadingChapterIds and replaces handleInfo
     * unconditionally before asking the presenter, on the UI thread, to jump to the chapter.
     */
    public void downloadChapter(final int cid) {
        if (viewRef != null && viewRef.get() != null && viewRef.get().isViewAttached()) {
            handleInfo = new ChapterHandleInfo(cid, true);
            handleInfo.setMode(0);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    getViewRefOf(TWSManager.this).get().jumpToChapter(cid, false);
                }
            });
        }
    }

    /**
     * When a fee check was pending, it clears the step, moves the core to the chapter, offers a
     * retry in the same mode and stops. onBuyBookFailed runs afterwards in every matched case, but
     * after that cleanup it finds no handleInfo and does nothing.
     */
    public synchronized void onBookDownloadFailed(int cid) {
        if (isDialogShow()) {
            handleInfo = null;
            return;
        }
        if (handleInfo != null && handleInfo.chapterId == cid && !handleInfo.isIgnored()) {
            if (handleInfo.isFeeChecking()) {
                LOG.D(TAG, " 下载章节 onBookDownloadFailed " + cid);
                handleInfo.setFeeResultPending(false);
                handleInfo.setNeedHandleDownload(false);
                int mode = handleInfo.getMode();
                removeDownloadingChapter(cid);
                clearHandleInfo();
                gotoChapter(cid);
                showDownLoadRetry(cid, mode);
                stopWithMessage(null);
            }
            onBuyBookFailed(cid);
        }
    }

    /**
     * Orders only chapterId, with source "play"; onOrderFinish reacts to a failed order only for
     * that source.
     */
    public void orderAudioChapter() {
        showProgressDialog3("");
        registerTwsPlayListener();
        OrderManager.getInstance().clearOrderState();
        PluginRely.resumeBookClub(bookId, chapterId, bookType, true);
        ArrayList<Integer> list = new ArrayList<>(1);
        list.add(Integer.valueOf(chapterId));
        PluginRely.order(new OrderRequest.Builder().setBookId(bookId).setChapterIds(list).setBookType(bookType).setOrderType(0)
                .setSource("play").setAutoBuy(false).setFrom("read").build(), 0, orderListener);
    }

    public void hideProgressDialog2() {
        if (getActivity() instanceof ActivityBase && ((ActivityBase) getActivity()).isDialogProgressShown()) {
            ((ActivityBase) getActivity()).hideProgressDialog(1);
        }
    }

    /**
     * Completes a pending download for cid. The queue first gets the chance to refill after its
     * last segment, then the core moves to the chapter. onBuyBookSuccess then runs for purchase
     * flows, which need fee status 4.
     */
    public synchronized void onBookDownloadSuccess(int cid) {
        if (isDialogShow()) {
            handleInfo = null;
            return;
        }
        StringBuilder builder = new StringBuilder().append(" onBookDownloadSuccess   mNeedHandleBookDownloadResult = ");
        ChapterHandleInfo info = handleInfo;
        LOG.D(TAG,
                builder.append(info != null && handleInfo.isNeedHandleDownload()).append("  chapterId=").append(cid)
                .append("    currentChapterId = ").append(getCurrentChapterId()).append("   mBookChapHandleInfo.chapterId=")
                .append(handleInfo != null ? handleInfo.chapterId : "").toString());
        if (handleInfo != null && cid == handleInfo.chapterId && !handleInfo.isIgnored()) {
            if (handleInfo.isNeedHandleDownload()) {
                handleInfo.setNeedHandleDownload(false);
                handleInfo.setFeeResultPending(false);
                LOG.D(TAG, " 下载章节 onBookDownloadSuccess " + cid + "   current chapter = " + getCurrentChapterId());
                boolean needEnterTws = handleInfo.isNeedEnterTws();
                int mode = handleInfo.getMode();
                removeDownloadingChapter(cid);
                if (taskManager != null && taskManager.isNeedMoreFromLast()) {
                    LOG.D(TAG, " mTwsTaskMgr needMoreContentFromLast   " + cid);
                    taskManager.needMoreContentFromLast();
                }
                clearHandleInfo();
                gotoChapter(cid);
                LOG.D(TAG, " 章节下载成功 " + cid + " isNeedEnterTws");
                curChapterId = cid;
                // On the book side, a step flagged for entry re-enters TWS, a stopped player is
                // restarted, and a playing one is left alone. On the audio side (player mode or a
                // pending audio chapter), read data for chapterId is reloaded with playback.
                if (!isPlayerMode() && !isAudioPlayPending) {
                    if (needEnterTws) {
                        resumeTws(0, mode, !playerMode);
                    } else if (!isPlaying()) {
                        LOG.D(TAG, " 章节下载成功，重新播放 " + cid);
                        notifyViewStop();
                        playTwsAt();
                        hideProgressDialog2();
                    } else {
                        hideProgressDialog2();
                    }
                } else {
                    LOG.D(TAG, " 章节下载成功  from player " + cid);
                    loadReadData(chapterId, true);
                }
            }
            onBuyBookSuccess(cid);
            return;
        }
        LOG.D(TAG, "exit by onBookDownloadSuccess");
    }

    /**
     * Takes effect only on the main thread. The flag makes the next state 0 in onPlayStateChanged
     * end the session with the exit message.
     */
    public void setExitPending() {
        if (isMainThread()) {
            isExitPending = true;
        }
    }

    public void stopOnMainThread() {
        if (isMainThread()) {
            stopWithFlag(null, true);
        }
    }

    /**
     * Reads the launch ids, falling back to -1 for the ids and 26 for the book type;
     * setBookIdString keeps the old string when the bundle value is empty or "0". Arriving from
     * the player sets both player flags and isPendingEnter.
     */
    public void initFromBundle(Bundle bundle) {
        if (bundle != null) {
            bookId = bundle.getInt(Activity_BookBrowser_TXT.KEY_TWS_BOOK_ID, -1);
            chapterId = bundle.getInt(Activity_BookBrowser_TXT.KEY_TWS_CHAPTER_ID, -1);
            setBookIdString(bundle.getString(Activity_BookBrowser_TXT.KEY_TWS_PLAY_SOURCE, ""));
            bookType = bundle.getInt(Activity_BookBrowser_TXT.KEY_TWS_BOOK_TYPE, 26);
            dataLoader.setAudioBookId(String.valueOf(bookId));
            playerMode = launchedFromPlayer = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_TWS_FROM_PLAYER);
        }
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jump_download_fragment");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(jumpDownloadReceiver, filter);
        }
        if (launchedFromPlayer) {
            isPendingEnter = true;
        }
    }

    /**
     * Reacts in player mode or while the app is active: listen type 2 exits and stops the player,
     * and other types only stop.
     */
    public void onBookDrmErrorNeedBuy(int cid) {
        LOG.D(TAG, "onBookDrmErrorNeedBuy chapterId = " + cid);
        if (isPlayerMode() || AppState.isActive()) {
            LOG.D(TAG, "onBookDrmErrorNeedBuy   exit ----- ");
            hideProgressDialog2();
            if (listenType == 2) {
                exitTws(PluginRely.getAppContext().getString(com.vellelor.iReaderFree.R.string.tws_AI_has_exit), true, true);
            } else {
                stopWithMessage(null);
            }
        }
    }

    /**
     * Ends a pending fee check as failed, unless the chapter list is not loaded yet and the
     * chapter is not on screen. In that case the core cannot jump there, so the list is loaded and
     * the step is marked to resume as a download in onChapterListLoaded.
     */
    public synchronized void onBookFeeFailed(int cid) {
        if (isDialogShow()) {
            handleInfo = null;
            return;
        }
        LOG.D(TAG,
                new StringBuilder().append(" onBookFeeFailed   mNeedHandleBookFeeResult = ")
                .append(handleInfo != null && handleInfo.needHandleFeeResult)
                .append("  chapterId=").append(cid).append("currentChapterId = ").append(getCurrentChapterId())
                .append(" mBookChapHandleInfo.needHandleFeeResult = ")
                .append(handleInfo != null ? handleInfo.getFeeResultFlag() : " -- ").toString());
        if (handleInfo != null && handleInfo.chapterId == cid) {
            if (handleInfo.isFeeChecking()) {
                if (!isChapterListLoaded && cid != getCurrentChapterId()) {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().loadChapterList();
                    }
                    handleInfo.markGotoDownload();
                    return;
                }
                handleInfo.setFeeResultPending(false);
                handleInfo.setNeedHandleDownload(false);
                int mode = handleInfo.getMode();
                handleInfo = null;
                hideProgressDialog2();
                LOG.D(TAG, " onBookFeeFailed " + cid + "    getCurBookChapterFeeStatus() = " + getChapterFeeStatusOfCurrent());
                showDownLoadRetry(cid, mode);
                stopWithMessage(null);
            }
        }
    }

    /**
     * Stops the session, shows the plugin init progress, and after 500 ms asks the view to start
     * the TTS plugin, provided the presenter is still there.
     */
    public void restartTts() {
        if (viewRef != null && viewRef.get() != null) {
            stopWithMessage(null);
            if (getActivity() instanceof ActivityBase) {
                if (getActivity().getResources() != null) {
                    showProgressDialog3(getActivity().getResources().getString(com.vellelor.iReaderFree.R.string.tts_plg_init_progress));
                }
                Handler handler = ((ActivityBase) getActivity()).getHandler();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getViewRefOf(TWSManager.this) != null && getViewRefOf(TWSManager.this).get() != null) {
                                getViewRefOf(TWSManager.this).get().getView().startTtsPlugin();
                                TWSManager.this.hideProgressDialog2();
                            }
                        }
                    }, 500L);
                }
            }
        }
    }

    /**
     * Acts only on the main thread, with a core and a pending fee check for cid; the chapter-list
     * deferral works as in onBookFeeFailed. Status 2 is handed to onBookFeeFailed. Status 3 leads
     * to a download in player mode, or to handleFeeExit otherwise. Any other status only moves the
     * core to the chapter and keeps handleInfo for the following page refresh. Status 1 leaves the
     * fee result pending.
     */
    public synchronized void onBookFeeSuccess(int cid, int feeStatus) {
        if (isDialogShow()) {
            handleInfo = null;
            return;
        }
        LOG.D(TAG,
                new StringBuilder().append("onBookFeeSuccess  mBookChapHandleInfo == null ").append(handleInfo == null)
                .append("    !mBookChapHandleInfo.isNeedHandleFeeResult() ").append(handleInfo != null && !handleInfo.isFeeChecking())
                .append("    chapterId = ").append(cid).append("     mBookChapHandleInfo.chapterId = ")
                .append(handleInfo != null ? handleInfo.chapterId : -100).toString());
        if (handleInfo != null && handleInfo.isFeeChecking() && cid == handleInfo.chapterId && core != null && isMainThread()) {
            if (!isChapterListLoaded && cid != getCurrentChapterId()) {
                LOG.D(TAG, "onBookFeeSuccess  章节信息没有加载完成 无法跳转");
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().loadChapterList();
                }
                handleInfo.markGotoFee();
                return;
            }
            if (feeStatus != 1) {
                handleInfo.setFeeResultPending(false);
            }
            if (feeStatus == 2) {
                onBookFeeFailed(cid);
                return;
            }
            gotoChapter(cid);
            if (feeStatus == 3) {
                LOG.D(TAG, " onBookFeeSuccess   bookNeedFeeAuto " + cid);
                hideProgressDialog2();
                if (isPlayerMode()) {
                    downloadChapter(cid);
                } else {
                    handleFeeExit();
                }
                if (handleInfo != null) {
                    handleInfo.setNeedHandleDownload(false);
                }
            }
            return;
        }
        LOG.D(TAG, "书籍章节计费成功，返回");
    }

    public boolean isRetryDialogShow() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase && ((ActivityBase) activity).isShowDialog() && getDialogHelper().isErrorShowing();
    }

    /**
     * Turns an order result for the pending chapter into a fee status. It is 4 when the price is
     * 0, the action is "order", the fee type is -1, or the fee type is 2 with auto-buy on for a
     * non-"download" action; otherwise it is 3. Steps already marked order-handled are skipped.
     */
    public synchronized void onReadOrderSuccess(ReadOrder order) {
        if (order != null && order.downloadInfo != null && order.chargingInfo != null && handleInfo != null && isMainThread()) {
            int orderChapterId = order.downloadInfo.chapterId;
            if (orderChapterId == handleInfo.chapterId && !handleInfo.isOrderHandled()) {
                int feeStatus;
                if (order.chargingInfo.price == 0.0F || order.action.equalsIgnoreCase("order")
                        || order.chargingInfo.feeType == -1
                        || (!order.action.equalsIgnoreCase("download") && order.chargingInfo.feeType == 2
                        && AutoBuySettings.isAutoBuy(order.downloadInfo.bookId))) {
                    feeStatus = 4;
                } else {
                    feeStatus = 3;
                }
                LOG.D(TAG, " onBookFeeSuccess   (readOrder)   chapterId = " + orderChapterId + "   feeStatus = " + feeStatus);
                onBookFeeSuccess(orderChapterId, feeStatus);
            }
        }
    }

    public boolean isBookIdValid() {
        return !StringUtil.isEmpty(bookIdString) && !"0".equals(bookIdString);
    }

    /**
     * Acts only on a pending purchase. Agreeing starts a download of that chapter; declining drops
     * the step and stops.
     */
    public synchronized void onBuyDialogResult(boolean toDownload) {
        if (handleInfo != null && handleInfo.isNeedHandleBuy()) {
            hideProgressDialog2();
            handleInfo.setNeedHandleBuy(false);
            if (toDownload) {
                downloadChapter(handleInfo.chapterId);
            } else {
                handleInfo = null;
                stopWithMessage(null);
            }
        }
    }

    /**
     * A cancelled purchase for the pending chapter drops the step and stops the session.
     */
    public synchronized void onBuyBookCancel(int cid) {
        if (handleInfo != null && handleInfo.isNeedHandleBuy() && handleInfo.chapterId == cid) {
            handleInfo = null;
            hideProgressDialog2();
            stopWithMessage(null);
        }
    }

    public boolean isDialogShowing() {
        DialogHelper helper = dialogHelper;
        return helper != null && helper.isShowingFor(getContext());
    }

    public boolean isAudioActive() {
        return active;
    }

    /**
     * Matters only while a step is pending. The first successful load sets isChapterListLoaded for
     * good, and a failed first load offers a retry that reloads the list. Then, on the main thread
     * in player mode, with a fee check for a chapter that is not on screen, the step deferred by
     * onBookFeeSuccess or onBookFeeFailed resumes: the core jumps, and status 3 or status 2 is
     * handled as it would have been there.
     */
    public synchronized void onChapterListLoaded(boolean isLoadSuccess) {
        if (handleInfo == null) {
            return;
        }
        if (isChapterListLoaded == false) {
            isChapterListLoaded = isLoadSuccess;
            LOG.D(TAG, "onChapterListLoadFinish  isLoadSuccess= " + isLoadSuccess);
            if (isLoadSuccess == false) {
                showRetryError(ErrorCode2.DOWNLOAD_CHAPTER_FAILED, "电子书章节列表获取失败", new Runnable() {
                    @Override
                    public void run() {
                        if (getViewRefOf(TWSManager.this) != null && getViewRefOf(TWSManager.this).get() != null) {
                            getViewRefOf(TWSManager.this).get().loadChapterList();
                        }
                    }
                });
                return;
            }
        }

        if (!isMainThread()) return;

        int cid = handleInfo.chapterId;
        if (isPlayerMode() && handleInfo.isFeeChecking() && cid != getCurrentChapterId()) {
            LOG.D(TAG, " onChapterListLoadFinish   onGotoChap " + cid);
            gotoChapter(cid);

            LOG.D(TAG, "onChapterListLoadFinish  章节信息加载完成    mNeedGotoChapterFeeStatus = " + handleInfo.needGotoChapterFeeStatus);

            if (handleInfo.isGotoFeeChapter()) {
                handleInfo.clearGoto();
                handleInfo.setFeeResultPending(false);
                if (core != null && getChapterFeeStatus(cid) == 3) {
                    LOG.D(TAG, " onChapterListLoadFinish   bookNeedFeeAuto " + cid);
                    hideProgressDialog2();
                    if (isPlayerMode()) {
                        downloadChapter(cid);
                    } else {
                        handleFeeExit();
                    }
                    if (handleInfo != null) {
                        handleInfo.setNeedHandleDownload(false);
                    }
                }
            } else if (handleInfo.isGotoDownloadChapter()) {
                handleInfo.clearGoto();
                handleInfo.setFeeResultPending(false);
                int mode = handleInfo.getMode();
                LOG.D(TAG, " onChapterListLoadFinish   onGotoChap " + cid);
                gotoChapter(cid);
                if (core != null && getChapterFeeStatus(cid) == 2) {
                    showDownLoadRetry(cid, mode);
                }
            }
        }
    }

    /**
     * Ignored in player mode. A DRM text chapter only records a pending step; otherwise a page
     * with fee HTML is checked against the chapter's fee status.
     */
    public void onChapterNeedFee(int cid, boolean isDrmTxt) {
        LOG.D(TAG, "onChapterNeedFee fome tts " + cid);

        if (isPlayerMode()) {
            return;
        }

        if (isDrmTxt) {
            handleInfo = new ChapterHandleInfo(cid);
            return;
        }
        core layoutCore = core;
        if (layoutCore != null && layoutCore.isContainFeeHtmlCur()) {
            checkChapterFee(cid, getChapterFeeStatus(cid));
        }
    }

    public boolean isAssetPurchased() {
        return assetStatus == 3;
    }

    /**
     * Final teardown. Unlike exitOnUi it runs synchronously, leaves active false, and clears the
     * static enterTwsListener for every instance. Receiver removal is wrapped in try/catch because
     * unregistering a receiver that was never registered throws, and so does looking up
     * LocalBroadcastManager without an activity.
     */
    public void releaseAll() {
        unregisterPlayStateListener();
        releaseOrderListener();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(jumpDownloadReceiver);
            jumpDownloadReceiver = null;
        } catch (Throwable e) {
            LOG.e(e);
        }
        HttpChannel channel = httpChannel;
        if (channel != null) {
            channel.cancel();
        }
        DataLoader loader = dataLoader;
        if (loader != null) {
            loader.release();
        }
        if (orderListener != null) {
            PluginManager2.getInstance().removePlayListener(orderListener);
        }
        LruCache<Integer, List<JNITwsJsonData>> cache = chapterDataCache;
        if (cache != null) {
            cache.evictAll();
        }
        currentPosition = null;
        speedLevel = -1;
        pendingPosition = -1;
        enterTwsListener = null;
        isPendingEnter = false;
        active = false;
        isExitPending = false;
        PluginManager2.getInstance().setPlayingFlag(false);
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(exitReceiver);
                exitReceiver = null;
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        chapterLimit = -1;
    }

    /**
     * Jumps playback to a core position. Text is fetched from messageStrs.str1, 100 segments
     * forward or one for pre; the segments replace the queue and the player starts at the first
     * one. An empty result leaves the queue and the player untouched, but currentPosition keeps
     * the requested position.
     */
    public void playFromPosition(JNIMessageStrs messageStrs, int direction, int from) {
        core layoutCore = core;
        if (layoutCore == null) {
            showErrorForCode(ErrorCode2.NULL_CORE);
            return;
        }
        String beginPos = currentPosition = messageStrs.str1;
        isInternalSeek = true;
        JNITwsContent[] twsContent = layoutCore.getTWSContent(beginPos, direction, direction != LoadDirction.pre.ordinal() ? 100 : 1);
        isInternalSeek = false;
        chapterLimit = -1;
        if (twsContent != null && twsContent.length > 0) {
            List<TwsContent> twsContentList = new ArrayList<TwsContent>();
            for (JNITwsContent tts : twsContent) {
                if (tts != null && !TextUtils.isEmpty(tts.content)) {
                    PagePosition position = new PagePosition(tts.posStart, tts.posEnd);
                    twsContentList.add(new TwsContent(position, tts.content, tts.audioBid, tts.audioChapId, tts.startTime,
                            tts.endTime, tts.paraId));
                }
            }
            if (twsContentList.isEmpty()) {
                return;
            }
            this.currentPosition = null;
            LOG.E(TAG, "ongoto twsContentList.size()" + twsContentList.size());
            this.taskManager.resetTasks();
            this.taskManager.addContents(twsContentList);
            playAtPosition(twsContentList);
        }
    }

    public void clearTtsMark() {
        core layoutCore = core;
        if (layoutCore != null) {
            layoutCore.clrTTSMark();
        }
    }

    public boolean isPlaying() {
        int state = playerState;
        return state == 3 || state == 1 || state == 2;
    }

    /**
     * Requests read data for the current ids without a callback and points the queue at chapterId;
     * loadPlayTaskerFinish calls it after storing new ids.
     */
    public void refreshTask() {
        fetchChapterData(bookId, chapterId, null);
        taskManager.setChapter(chapterId);
    }

    public void onPlayerClosed() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().stopTtsCache();
        }
        stopTts();
    }

    public void showExitToast() {
        stopWithMessage(PluginRely.getAppContext().getString(getExitMessageId()));
    }

    public boolean isPlayerRequested() {
        return playerRequested;
    }

    /**
     * Playing states clear the transition and the pending position, and state 3 also hides the
     * progress dialog. On state 4 the view is refreshed only when pendingPosition is -1 and active
     * is false: a pause through pauseTws (-1) refreshes, but onChapterPlayed's pauseAt(false, 1)
     * does not. State 0 clears the mark and ends the session if an exit was requested.
     */
    public void onPlayStateChanged(Bundle bundle, int status) {
        LOG.D(TAG, "onPlayStateChanged status = " + status);
        TtsViewListener listener = viewListener;
        if (listener != null) {
            listener.onRequest(status);
        }
        if (status == 1 && !isDialogShowing()) {
            showProgressDialog3("正在加载音频...");
        }
        if (isPlaying()) {
            isTransitioning = false;
            pendingPosition = -1;
            if (playerState == 3) {
                hideProgressDialog2();
            }
        } else if (status == 4) {
            TtsViewListener resumeListener = viewListener;
            if (resumeListener != null && pendingPosition == -1 && !active) {
                resumeListener.onRefresh();
            }
            pendingPosition = -1;
        } else if (status == 0) {
            core layoutCore = core;
            if (layoutCore != null) {
                layoutCore.clrTTSMark();
            }
            if (isExitPending) {
                stopWithMessage(PluginRely.getAppContext().getString(getExitMessageId()));
            }
            hideProgressDialog2();
            isExitPending = false;
        }
    }

    /**
     * Registers the order listener before opening the chapter selection, so a successful purchase
     * made there can resume playback.
     */
    public void showInfoOnPlayer() {
        registerOrderListener();
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().openSelections(bookId, playSource, chapterId, chapterCount, bookType);
        }
    }

    public boolean isBookWholeFree() {
        return isWholeFree == 1;
    }

    /**
     * Order matters. The progress dialog and the flags come first, then fixChapterId and the fee
     * check, which can abort entry. Listeners are notified, resolveBookId runs before startTwsData
     * so that mode 1 sees a resolved id, the chapter-list header request starts, and the exit
     * receiver is registered last.
     */
    public void enterTws(int cid, int mode) {
        showProgressDialog3(PluginRely.getAppContext().getString(getLoadingMessageId()));
        playerRequested = false;
        active = false;
        int targetChapterId = fixChapterId(cid, mode);
        if (!checkFeeBeforeEnter(targetChapterId, mode)) {
            return;
        }
        TtsViewListener listener = viewListener;
        if (listener != null) {
            listener.onStart();
        }
        PluginRely.OnEnterTwsListener enterListener = TWSManager.enterTwsListener;
        if (enterListener != null) {
            enterListener.onEnterTws();
        }
        resolveBookId();
        LOG.D(TAG, "chapter=" + targetChapterId);
        startTwsData(targetChapterId, mode);
        initHttpChannel();
        PluginManager2.getInstance().setPlayingFlag(true);
        registerExitReceiver();
    }

    public void pauseTws(boolean stopTts) {
        pauseAt(stopTts, -1);
    }

    /**
     * Marks a transition and stores the position for onPlayStateChanged, pauses the player only if
     * it is playing, and optionally stops the core's TTS.
     */
    public void pauseAt(boolean stopTts, int position) {
        isTransitioning = true;
        pendingPosition = position;
        if (isPlaying()) {
            PluginRely.pause();
        }
        if (stopTts) {
            core layoutCore = core;
            if (layoutCore != null) {
                layoutCore.stopTTS();
            }
        }
    }

    public void showRetryError(int errorCode, String message, Runnable runnable) {
        showError(errorCode, false, null, message, runnable);
    }

    public void setPendingPositionOnMain(int position) {
        if (isMainThread()) {
            setPendingPosition(position);
        }
    }

    /**
     * Logs the ErrorCode2 name and tells the view. Listen type 2 always exits and stops the
     * player; other types stop only when stop is true. A retry dialog is shown last, after the
     * stop, when a callback is given.
     */
    public void showError(int errorCode, boolean stop, String message, String retryMessage, Runnable retryCallback) {
        switch (errorCode) {
            case 1:
                LOG.E(TAG, "TWS INVALID_NET");
                break;
            case 2:
                LOG.E(TAG, "TWS INVALID_BOOK");
                break;
            case 3:
                LOG.E(TAG, "TWS NUll_PLAYLIST");
                break;
            case 4:
                LOG.E(TAG, "TWS NULL_TWS_DATA");
                break;
            case 5:
                LOG.E(TAG, "TWS NULL_CORE");
                break;
            case 6:
                LOG.E(TAG, "TWS WRONG_TWS_READ_DATA");
                break;
            case 7:
                LOG.E(TAG, "TWS WRONG_TWS_AUDIO_DATA");
                break;
            case 8:
                LOG.E(TAG, "TWS MEDIA_ERROR");
                break;
            case 9:
                LOG.E(TAG, "TWS PLAY_CANCEL");
                break;
            case 10:
                LOG.E(TAG, "TWS CAN_NOT_FIND_READ_POSITION");
                break;
            case 11:
                LOG.E(TAG, "TWS DOWNLOAD_CHAPTER_FAILED");
                break;
            default:
                LOG.E(TAG, "TWS error");
                break;
        }
        TtsViewListener listener = viewListener;
        if (listener != null) {
            listener.onError();
        }
        if (listenType == 2) {
            exitTws(message, true, true);
        } else if (stop) {
            stopWithMessage(message);
        }
        if (retryCallback != null) {
            showRetryDialog(retryMessage, retryCallback);
        }
    }

    public void stopTts() {
        stopWithMessage(null);
    }

    public void stopWithMessage(String msg) {
        stopWithFlag(msg, true);
    }

    /**
     * Requests the chapter-list header for bookId on a new channel. A String event of type 5 goes
     * to parseBookInfo, which fills the count, free, purchase and discount fields.
     */
    public void initHttpChannel() {
        this.httpChannel = new HttpChannel();
        this.httpChannel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent httpEvent, int eventType, Object eventMessage) {
                if (eventType == 5 && eventMessage != null && (eventMessage instanceof String)) {
                    onJsonCallback(TWSManager.this, (String) eventMessage);
                }
            }
        });
        this.httpChannel.getUrlString(URL.appendURLParam(buildChapterListUrl()));
    }

    public void showExitMessage() {
        stopWithMessage(PluginRely.getAppContext().getString(getExitMessageId()));
    }

    /**
     * flag decides whether the core's TTS is stopped; the player itself is not stopped on this
     * path.
     */
    public void stopWithFlag(String msg, boolean flag) {
        exitTws(msg, flag, false);
    }

    /**
     * Exits with a chosen ExitCode and without stopping the player; CHANGE_MODE keeps the view's
     * menu open.
     */
    public void exitWith(String msg, boolean allowClose, ExitCode exitCode) {
        exitTwsInternal(msg, allowClose, false, exitCode, true);
    }

    /**
     * A page with fee HTML and status 2 or 3 is routed to checkChapterFee instead, unless player
     * mode is on or the login screen is in front. Otherwise, timings for the current chapter are
     * loaded when missing but only while a play-state listener is registered. The next chapter is
     * prefetched when the catalog is larger than the view's preload count.
     */
    public void loadCurAndNextCpAudioData(int currentChapterId2) {
        LOG.D(TAG, "loadCurAndNextCpAudioData");
        int curPreReadStatus = getChapterFeeStatusOfCurrent();
        if (core.isContainFeeHtmlCur() && (curPreReadStatus == 2 || curPreReadStatus == 3)
                && !isPlayerMode() && !(APP.getCurrActivity() instanceof LoginActivity)) {
            LOG.D(TAG, "loadCurAndNextCpAudioData   bookNeedFeeAuto   *****");
            checkChapterFee(currentChapterId2, curPreReadStatus);
            return;
        }

        LruCache<Integer, List<JNITwsJsonData>> cache = chapterDataCache;
        if ((cache == null || cache.get(currentChapterId2) == null || chapterDataCache.get(currentChapterId2).isEmpty())
                && playStateListener != null) {
            loadChapterAudio(currentChapterId2);
        }

        if (viewRef != null && viewRef.get() != null && viewRef.get().isViewAttached()) {
            core layoutCore = core;
            if (layoutCore != null) {
                int nextChapterId = currentChapterId2 + 1;
                if (layoutCore.getCatalogCount() > viewRef.get().getView().getPreloadCount()) {
                    LruCache<Integer, List<JNITwsJsonData>> nextCache = chapterDataCache;
                    if (nextCache == null || nextCache.get(nextChapterId) == null || chapterDataCache.get(nextChapterId).isEmpty()) {
                        loadChapterAudio(nextChapterId);
                    }
                }
            }
        }
    }

    /**
     * isPlayPassive is passed on as stopPlayer, so true also stops the player.
     */
    public void exitTws(String msg, boolean allowClose, boolean isPlayPassive) {
        exitTwsInternal(msg, allowClose, isPlayPassive, ExitCode.NORMAL, true);
    }

    public void exitTwsInternal(String msg, boolean allowClose, boolean isPlayPassive, ExitCode exitCode, boolean finishFee) {
        exitOnUi(msg, allowClose, isPlayPassive, exitCode, finishFee);
    }

    /**
     * Registers a PlayStateListener once; unregisterPlayStateListener removes it and clears the
     * field so a later call registers a new one.
     */
    public void registerPlayStateListener() {
        if (this.playStateListener == null) {
            PluginRely.addPlayStateCallback((PluginRely.OnPlayStateChangedListener) (this.playStateListener = new PlayStateListener()));
        }
    }

    /**
     * Returns null unless the presenter exists and its view is attached, so callers must check
     * before use.
     */
    public Activity getActivity() {
        if (this.viewRef != null && this.viewRef.get() != null && this.viewRef.get().isViewAttached()) {
            return this.viewRef.get().getView().getActivity();
        }
        return null;
    }

    public void exitWithTimeout() {
        exitTws(PluginRely.getAppContext()
                .getString(listenType == 2 ? com.vellelor.iReaderFree.R.string.tws_timeout_AI_exit
                : com.vellelor.iReaderFree.R.string.tws_timeout_exit), true, true);
    }

    /**
     * Clears the transition flag and asks the player to play the current book and chapter in the
     * current listen mode.
     */
    public void playTwsAt() {
        isTransitioning = false;
        PluginRely.playByListenType(bookId, playSource, chapterId, chapterName, bookType, listenType);
    }

    /**
     * Mode 1 falls back to curChapterId and clears the pending audio flag. Mode 0 falls back to
     * chapterId, marks audio as pending and records needResume for playTws. Both then run the full
     * enterTws.
     */
    public void resumeTws(int cid, int mode, boolean needResume) {
        if (mode == 1) {
            if (cid <= 0) {
                cid = curChapterId;
            }
            isAudioPlayPending = false;
        } else {
            isAudioPlayPending = true;
            needResumeOnLoad = needResume;
            if (cid <= 0) {
                cid = chapterId;
            }
        }
        enterTws(cid, mode);
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getBookIdText() {
        return bookIdString;
    }

    /**
     * A non-numeric id sets bookId to -1, which fails the bookId > 0 checks elsewhere.
     */
    public void setBookId(String bookId) {
        try {
            this.bookId = Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            LOG.e(e);
            this.bookId = -1;
        }
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    /**
     * An empty key pauses the player. A key "bookId_chapterId" such as "123_45" stops the session
     * when it names the current book and chapter; parts after the second are ignored, and
     * unparsable keys are silently ignored.
     */
    public void resumeFromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            PluginRely.pauseBookClub();
            return;
        }
        String[] split = key.split("_");
        if (split.length >= 2) {
            try {
                int bookIdTmp = Integer.parseInt(split[0]);
                int chapterIdTmp = Integer.parseInt(split[1]);
                if (bookId == bookIdTmp && chapterId == chapterIdTmp) {
                    stopWithMessage(null);
                }
            } catch (Throwable throwable) {
            }
        }
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    /**
     * For the current book and chapter, it cancels any pending order and shows the loading dialog,
     * then re-enters through resumeTws while active is true or plays directly otherwise. The
     * chapter-list header is refetched in every case.
     */
    public void resumeFromChapter(int bookId2, int chapter2) {
        hideProgressDialog2();
        if (this.bookId == bookId2 && this.chapterId == chapter2) {
            OrderManager.getInstance().cancelPending();
            if (getActivity() != null) {
                showProgressDialog3(getActivity().getResources().getString(getLoadingMessageId()));
            }
            if (active) {
                resumeTws(chapter2, 0, !playerMode);
            } else {
                playTwsAt();
            }
            notifyViewStop();
        }
        initHttpChannel();
    }

    public void setChapterLimit(int limit) {
        chapterLimit = limit;
    }

    /**
     * Parses a "bookId_chapterId" key into resumeFromChapter; a missing or unparsable key pauses
     * the player through resumeFromKey(null).
     */
    public void onPlayResume(String key) {
        if (!TextUtils.isEmpty(key)) {
            String[] split = key.split("_");
            if (split.length >= 2) {
                try {
                    resumeFromChapter(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                } catch (Throwable throwable) {
                    resumeFromKey(null);
                }
            }
        } else {
            resumeFromKey(null);
        }
    }

    /**
     * Empty text and "0" are ignored, so a valid id is never replaced by a placeholder.
     */
    public void setBookIdString(String text) {
        if (isValidBookId(text)) {
            bookIdString = text;
            dataLoader.setBookIdSource(text);
        }
    }

    /**
     * For the current book and chapter, it stops the session and records the DRM purchase that
     * onAudioDrmResult later resolves.
     */
    public void onAudioDrmNeedBuy(int bid, int cid) {
        if (bookId == bid && chapterId == cid) {
            LOG.D(TAG, "onAudioDRMNeedBuy");
            hideProgressDialog2();
            OrderManager.getInstance().cancelPending();
            stopTts();
            drmBuyInfo = new DrmBuyInfo(bid, cid);
        }
    }

    public void setCurrentChapter(int cid) {
        curChapterId = cid;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    /**
     * Result code 11 resumes the player for the chapter and returns true while keeping drmBuyInfo;
     * any other code clears it and stops when active is false.
     */
    public boolean onAudioDrmResult(int bid, int cid, int resultCode) {
        if (drmBuyInfo != null && bookId == bid && chapterId == cid) {
            if (resultCode == 11) {
                PluginRely.resumeBookClub(bid, cid, bookType, true);
                return true;
            }
            drmBuyInfo = null;
            if (!isAudioActive()) {
                stopWithMessage(null);
            }
        }
        return false;
    }

    /**
     * Only the first core is kept; later calls are ignored, so a new core needs a new manager. The
     * chapter data callback is installed on it.
     */
    public void bindCore(LayoutCore layoutCore) {
        if (core != null) {
            return;
        }
        core = layoutCore;
        layoutCore.setChapterTWSDataCallback(new ChapterDataCallback(this));
    }

    /**
     * Inverse of getSpeedOfLevel, after clamping the speed to 0.75..2.0. For example 0.75 gives 1,
     * 1.0 gives round(0.25 × 4 × 49 + 1) = 50, 1.5 gives round(0.5 × 50 + 50) = 75, and 2.0 gives
     * 100.
     */
    public int getSpeedLevel() {
        float speed = PluginRely.getSpeed();
        if (speed < 0.75f) {
            speed = 0.75f;
        }
        if (speed > 2.0f) {
            speed = 2.0f;
        }
        return speed <= 1.0f ? Math.round((speed - 0.75f) * 4f * 49f + 1f)
                : Math.round((speed - 1.0f) * 50f + 50f);
    }

    public void stopDrmRequest() {
        if (drmBuyInfo != null) {
            PluginRely.pauseBookClub();
            drmBuyInfo = null;
        }
    }

    public void setListenType(int listenType) {
        this.listenType = listenType;
    }

    /**
     * Cache keys are the 0-based index plus one, with negatives clamped to 0: index 0 and index -3
     * both read key 1, and index 4 reads key 5. On a miss it returns null, stops the queue if the
     * index is below chapterLimit, and starts a fresh audio load for that key.
     */
    public List<JNITwsJsonData> getJNITwsJson(int chapterIndex) {
        int index = (chapterIndex < 0 ? 0 : chapterIndex) + 1;
        LruCache<Integer, List<JNITwsJsonData>> cache = chapterDataCache;
        // 跳转到其它章节后，缓存里可能带着前面的内容，这里过滤一下
        List<JNITwsJsonData> jsonObjects = trimListFromChapter(cache != null ? cache.get(Integer.valueOf(index)) : null);
        if (jsonObjects != null && !jsonObjects.isEmpty()) {
            LOG.D(TAG, "chapterIndex = " + index + " getJNITwsJson..." + jsonObjects.size());
            return jsonObjects;
        }
        LOG.D(TAG, "chapterIndex = " + index + " getJNITwsJson...null");
        if (index < chapterLimit) {
            TaskManager manager = taskManager;
            if (manager != null) {
                manager.stop();
                taskManager.setNeedMoreContent(true);
            }
        }
        loadAudioDataWhenNeedMoreData(index, isInternalSeek);
        return null;
    }

    /**
     * For the current chapter it cancels any pending order and stops. When
     * NetworkUtil2.isNetworkAvailable() returns true, it also offers a retry that orders the
     * chapter again. The progress dialog is hidden in every case.
     */
    public void onAudioBuyFailed(int bid, int cid) {
        if (this.bookId == bid && this.chapterId == cid) {
            OrderManager.getInstance().cancelPending();
            if (NetworkUtil2.isNetworkAvailable()) {
                showRetryError(ErrorCode2.INVALID_NET, "音频购买失败，请检查网络连接", new Runnable() {
                    @Override
                    public void run() {
                        TWSManager.this.orderAudioChapter();
                    }
                });
                stopTts();
            } else {
                stopTts();
            }
        }
        hideProgressDialog2();
    }

    /**
     * Records the play flag only on the pending step for the same chapter.
     */
    public synchronized void setChapterPlayFlag(int cid, boolean needPlay) {
        if (handleInfo != null && cid == handleInfo.chapterId) {
            handleInfo.setPlayFlag(needPlay);
        }
    }

    /**
     * Only a failed order with status 0 from the "play" source (orderAudioChapter) cancels pending
     * orders and stops the session.
     */
    public void onOrderFinish(OrderRequest request) {
        if (request == null) {
            return;
        }
        hideProgressDialog2();
        if (!request.succeed && request.status == 0 && TextUtils.equals(request.source, "play")) {
            OrderManager.getInstance().cancelPending();
            stopTts();
        }
    }

    public void setPendingPosition(int position) {
        pendingPosition = position;
    }

    public int getPlayState() {
        return playerState;
    }

    /**
     * For this book, order state is cleared first. A fee chapter stops and shows the stop dialog.
     * Finishing the current chapter while the app is active pauses with pending position 1, so
     * onPlayStateChanged skips its refresh, and shows the stop or pause dialog depending on
     * isViewReady.
     */
    public void onChapterPlayed(ChapterBean bean, boolean isFeeChapter) {
        if (bean != null && bean.mBookId == this.bookId) {
            OrderManager.getInstance().cancelPending();
            OrderManager.getInstance().clearOrderState();
            if (isFeeChapter) {
                stopWithMessage(null);
                showAudioEndDialog(true);
                return;
            }
            if (AppState.isActive() && bean.mChapterId == this.chapterId) {
                pauseAt(false, 1);
                showAudioEndDialog(isViewReady());
            }
        }
    }

    public void setPresenter(BookBrowserPresenter presenter) {
        viewRef = new WeakReference<>(presenter);
    }

    /**
     * Records the finished current chapter with the order manager; fee chapters are not recorded.
     */
    public void onChapterFinished(ChapterBean bean, boolean isFeeChapter) {
        if (!isFeeChapter && bean != null && bean.mBookId == bookId && bean.mChapterId == chapterId) {
            OrderManager.getInstance().updateOrderState(bean.mBookId, bean.mChapterId, bean.mType, true);
        }
    }

    public void setViewListener(TtsViewListener listener) {
        viewListener = listener;
    }

    /**
     * Clears the mark and resets the queue for any non-null chapter.
     */
    public void onChapterSwitch(ChapterBean bean) {
        if (bean != null) {
            clearTtsMark();
            TaskManager manager = taskManager;
            if (manager != null) {
                manager.resetTasks();
            }
        }
    }

    public void setPlayerRequested(boolean requested) {
        playerRequested = requested;
    }

    private void onPlayCancel(int bid, int cid) {}

    /**
     * Mode 1 with a non-positive id starts from chapter 1; every other input is returned
     * unchanged.
     */
    private int fixChapterId(int cid, int mode) {
        if (mode == 1 && cid <= 0) {
            return 1;
        }
        return cid;
    }

    /**
     * Clamps to 1..100 and maps linearly in two halves: 1 gives 0.75, 50 gives 49 × 0.25 / 49 +
     * 0.75 = 1.0, 75 gives 25 / 50 + 1.0 = 1.5, and 100 gives 2.0.
     */
    private float getSpeedOfLevel(int speedLevel, boolean isPlayer) {
        if (speedLevel > 99) {
            speedLevel = 100;
        }
        if (speedLevel < 1) {
            speedLevel = 1;
        }
        return speedLevel <= 50 ? (speedLevel - 1) * 0.25f / 49f + 0.75f : (speedLevel - 50) * 1.0f / 50f + 1.0f;
    }

    public void onResume() {}

    public void onPause() {}

    /**
     * exitOnUi compares against CHANGE_MODE to keep the menu open; exitTws always uses NORMAL.
     */
    public enum ExitCode {
        NORMAL,
        ERROR,
        CHANGE_MODE
    }

    /**
     * Each value matches the case that showError logs under the same name.
     */
    public static class ErrorCode2 {
        public static final int INVALID_NET = 1;
        public static final int INVALID_BOOK = 2;
        public static final int NULL_PLAYLIST = 3;
        public static final int NULL_TWS_DATA = 4;
        public static final int NULL_CORE = 5;
        public static final int WRONG_TWS_READ_DATA = 6;
        public static final int WRONG_TWS_AUDIO_DATA = 7;
        public static final int MEDIA_ERROR = 8;
        public static final int PLAY_CANCEL = 9;
        public static final int CAN_NOT_FIND_READ_POSITION = 10;
        public static final int DOWNLOAD_CHAPTER_FAILED = 11;
    }

    /**
     * Registered by showInfoOnPlayer. A successful order for this book that includes chapterId
     * closes this manager's dialog when it is showing in state 1 and resumes playback of that
     * chapter. Other results and cancels are ignored.
     */
    public class OrderActionListener implements ActionListener<OrderResult> {
        public OrderActionListener() {
        }

        @Override
        public void onActionSuccess(OrderResult orderResult) {
            if (orderResult == null) {
                return;
            }
            int bid = orderResult.bookId;
            if (getBookIdOf(TWSManager.this) <= 0 || bid != getBookIdOf(TWSManager.this)) {
                return;
            }
            List<Integer> callBackIds = orderResult.chapterIds;
            if (callBackIds == null || callBackIds.isEmpty()) {
                return;
            }
            for (int i = 0; i < callBackIds.size(); i++) {
                if (callBackIds.get(i).intValue() == getChapterIdOf(TWSManager.this)
                        && getDialogHelperRawOf(TWSManager.this) != null
                        && getDialogHelperRawOf(TWSManager.this).isShowingFor(getContextOf(TWSManager.this))
                        && getDialogHelperRawOf(TWSManager.this).getState() == 1) {
                    getDialogHelperRawOf(TWSManager.this).dismiss(getContextOf(TWSManager.this));
                    TWSManager manager = TWSManager.this;
                    manager.resumeFromChapter(getBookIdOf(manager), getChapterIdOf(TWSManager.this));
                    return;
                }
            }
        }

        @Override
        public void onActionCancel(OrderResult orderResult) {
        }

        @Override
        public void onActionFailed(OrderResult orderResult) {
        }
    }

    /**
     * Registered with the player through registerPlayStateListener; most events are ignored unless
     * they concern this manager's bookId.
     */
    public class PlayStateListener implements PluginRely.OnPlayStateChangedListener {
        public PlayStateListener() {
        }

        /**
         * Ignored while the app is inactive. A cancel for this book is passed on, and the progress
         * dialog is hidden whenever an activity is present.
         */
        @Override
        public void cancel(int bid, int cid) {
            if (AppState.isActive() == false) {
                return;
            }

            if (bid > 0 && bid == getBookIdOf(TWSManager.this)) {
                notifyPlayCancelled(TWSManager.this, bid, cid);
            }
            if (TWSManager.this.getActivity() != null) {
                TWSManager.this.hideProgressDialog2();
            }
        }

        /**
         * Copies the player's new book, chapter, type and chapter name into this manager, then
         * refreshes the queue for them.
         */
        @Override
        public void loadPlayTaskerFinish(Bundle b) {
            if (b != null) {
                setBookIdOf(TWSManager.this, b.getInt("mBookId"));
                setChapterIdOf(TWSManager.this, b.getInt("mChapterId"));
                setBookTypeOf(TWSManager.this, b.getInt("mType"));
                setChapterNameOf(TWSManager.this, b.getString("mChapterName"));
                TWSManager.this.refreshTask();
            }
        }

        /**
         * For this book, a NetworkErrorException is counted like a read failure: the third
         * matching one stops the session, earlier ones offer a retry. Any other error shows a
         * toast and stops. isLoadingChapters is cleared either way.
         */
        @Override
        public void onMediaError(int bookId, int chapterId, Exception e) {
            if (AppState.isActive() == false) {
                return;
            }
            if (TWSManager.this.getActivity() != null) {
                TWSManager.this.hideProgressDialog2();
            }

            setLoadingChaptersOf(TWSManager.this, false);

            if (bookId > 0 && bookId == getBookIdOf(TWSManager.this)) {
                if (e instanceof NetworkErrorException) {
                    updateReadStateOf(TWSManager.this, chapterId, 0, 1);
                    if (isReadStateReadyOf(TWSManager.this, chapterId, 0, 1)) {
                        TWSManager.this.stopWithMessage(null);
                        return;
                    }
                    TWSManager manager = TWSManager.this;
                    manager.showRetryError(ErrorCode2.INVALID_NET, "音频加载失败，请检查网络连接",
                            new RetryRunnable(chapterId, 0, true, manager));
                } else {
                    PluginRely.showToast("音频播放错误，请稍后重试");
                    TWSManager.this.stopWithMessage(null);
                }
            }
        }

        /**
         * playPosition is always stored for this book. The queue is only updated on the UI thread
         * while the app is active and no transition is running.
         */
        @Override
        public void onPlayPositionChanged(final Bundle b, int status) {
            if (b == null) {
                return;
            }
            if (b.getInt("mBookId") != getBookIdOf(TWSManager.this)) {
                return;
            }

            setPlayPositionOf(TWSManager.this, b.getInt("mPosition"));
            if (AppState.isActive() && !isTransitioningOf(TWSManager.this)) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePositionOf(TWSManager.this, b.getInt("mPosition"), b.getInt("mDuration"));
                    }
                });
            }
        }

        /**
         * State changes are applied only for this book while bookId is positive. State 3 records
         * the recommendation flag for any book.
         */
        @Override
        public void onPlayerStateChanged(Bundle b, int status) {
            if (b != null) {
                if (getBookIdOf(TWSManager.this) > 0 && b.getInt("mBookId") == getBookIdOf(TWSManager.this)) {
                    setPlayerStateOf(TWSManager.this, status);
                    TWSManager.this.onPlayStateChanged(b, status);
                }

                if (status == 3) {
                    recordRecommendOf(TWSManager.this);
                }
            }
        }

        @Override
        public void loadFeeTasker(Bundle bundle) {
        }

        @Override
        public void loadPlayTasker(int bookId, int chapterId) {
        }

        @Override
        public void onBufferingProgressChanged(Bundle bundle, int percent) {
        }

        @Override
        public void onMediaParepared(Bundle bundle, int playState) {
        }
    }
}
