package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.net.HttpChannel;

import app.fee.BookBrowserPresenter;
import app.reader.popup.ReadStatLogger;
import app.tts.TtsController;

import reading.BookOpener;
import reading.BookPageListener;
import reading.ImagePreviewer;

import download.ChapPackDownloadManager;
import download.DownloadEventListener;

import plugins.PluginBase;
import plugins.PluginInstaller;

import http.HttpEvent;
import http.OnHttpEventListener;

import thread.ThreadPoolHelper;
import util.StringUtil;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import bookcore.BookChapterModel;
import bookcore.BookChapterPackModel;
import bookcore.BookContent;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ReceiveCallback;
import callback.ReceiveResult;

import ad.AdStatistics;

import readstate.AppState;

import chapter.ChapterDownloader;

import idea.HighlightItem;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {


    public static long lastUpdateTime;
    public BookOpener bookOpener;
    public boolean hasReported;
    public boolean isPaused;
    public ImagePreviewer chapterNavigator;
    public ConfigChanger configChanger;
    public BookBrowserAudioLayout audioLayout;
    public GestureDetector gestureDetector;
    public boolean isFontChanging;
    public InsertPageAdContainerFrameLayout insertPageAdContainer;
    public AdFrameLayout adContainer;
    public int currentMode;
    public JNINavigationCallback navigationCallback;
    public GuideUI guideUi;
    public BookContent bookController;
    public String tailPageAd;
    public String adId;
    public IAdPosManager adPosManager;
    public IAdPosManager adPosManager2;
    public boolean isAdRefreshing;
    public LayoutCore layoutCore;
    public String adPosId;
    public Time currentTime = new Time();

    public BroadcastReceiver broadcastReceiver;
    public AbsWindow currentWindow;
    public String openSource;
    public String bookPath;
    public BookView bookView;
    public String bookDetailData;
    public boolean bookOpened;
    public boolean isBookLoadable = true;
    public BookHighLight bookHighLight;
    public int lastChapterIndex = -1;
    public ReadMenu_Bar readMenuBar;
    public SystemBarTintManager systemBarTintManager;
    public TtsController ttsController;
    public TWSManager twsManager;

    public MotionEvent downEvent = null;

    public MotionEvent upEvent = null;

    public boolean isAnimationEnabled = true;
    private void downloadRemainingChapters() {
        BookItem bookItem = bookController.getBookItem();
        int bookId = bookItem.mBookID;
        // Only chapter-based models can download by chapter. Any other book content leaves without
        // a toast or a request.
        if (!(bookController instanceof BookChapterPackModel) && !(bookController instanceof BookChapterModel)) {
            return;
        }

        int startIndex;
        // Scans forward from the current chapter and stops at the first chapter that still needs
        // downloading. Chapters already present are skipped with continue.
        for (startIndex = bookController.getCurrentChapterIndex(); startIndex < bookController.getChapterCount(); startIndex++) {
            // Type 24 is handled through BookChapterModel, and every other type through
            // BookChapterPackModel. The instanceof guard above admits either model, so this cast
            // depends on the type matching the model.
            if (bookItem.mType == 24) {
                if (!((BookChapterModel) bookController).needsDownload(startIndex)) {
                    continue;
                }
            } else {
                if (!((BookChapterPackModel) bookController).needsDownload(startIndex)) {
                    continue;
                }
            }
            break;
        }
        // The index passed on is one past the chapter the scan stopped at. If the scan stops at
        // chapter 5, the request starts at 6. If no chapter needs downloading, the loop ends at
        // getChapterCount(), and the value becomes count plus one.
        startIndex++;

        // Type 24 goes through the chapter-pack download manager with a fee info built from the
        // start index. Other types hand the range up to the chapter count to ChapterDownloader.
        if (bookItem.mType == 24) {
            ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
            chapPackFeeInfo.bookId = bookId;
            chapPackFeeInfo.bookName = bookItem.mName;
            chapPackFeeInfo.startIndex = startIndex;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
            ChapPackDownloadManager.getInstance().download(1, url, chapPackFeeInfo,
                    new ReceiveCallback() {
                        @Override
                        public void update(ReceiveResult receiveResult, boolean b, Object o) {
                            // The completion toast is shown only when the flag is true. A false
                            // result shows nothing.
                            if (b) {
                                APP.showToast("下载完成");
                                return;
                            }
                        }
                    },
                    new DownloadEventListener.ProgressListener() {
                        @Override
                        public void onEventProgress(DownloadEventListener.Progress progress, boolean b) {
                            if (b) {
                                APP.showToast("下载完成");
                            }
                        }
                    });
        } else {
            ChapterDownloader.getInstance().downloadChapters(bookId, startIndex, bookItem.mFile, bookController.getChapterCount());
        }
        // This toast is shown as soon as the request is handed off, before any completion callback
        // runs.
        APP.showToast("开始下载");
    }
    private void sendFeedback(int i, String str) {
        String str2 = bookController.getBookItem().mName;
        // Values are concatenated without URL encoding, so a book name or message containing '&'
        // or '=' changes how the form body splits.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("time=" + System.currentTimeMillis());
        stringBuffer.append("&user=" + Account.getInstance().getUserName());
        stringBuffer.append("&book=" + str2);
        stringBuffer.append("&bookid=" + bookController.getBookItem().mBookID);
        // The chapter is always sent as 0, whatever chapter is being read.
        stringBuffer.append("&chap=" + 0);
        stringBuffer.append("&type=" + i);
        stringBuffer.append("&message=" + str);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent httpEvent, int i, Object obj) {
                switch (i) {
                    // Event 0 reports failure. Every event other than 0 and 5 is ignored without a
                    // toast.
                    case 0:
                        APP.showToast(R.string.feedback_false);
                        return;
                    case 5:
                        // For event 5 the response body is treated as a String and matched
                        // case-insensitively. Any occurrence of "ok" counts as success, so "OK"
                        // and "Okay" both pass.
                        int indexOf = ((String) obj).toLowerCase().indexOf("ok");
                        if (indexOf >= 0) {
                            APP.showToast(R.string.feedback_ok);
                            return;
                        } else {
                            APP.showToast(R.string.feedback_false);
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        try {
            // The body is posted as UTF-8 bytes. The encoding exception cannot occur for UTF-8 but
            // still has to be caught.
            httpChannel.post(URL.appendURLParam(URL.URL_FIND_ERROR), stringBuffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error");
        }
        // The selection is cleared as soon as the request is sent, before the server replies.
        clearHighlightSelection();
    }

    /**
     * Callback for idea list loading. It receives the list with its items, or a request to retry.
     */
    public interface IdeaListCallback {
        void onDataLoaded(ListView listView, ArrayList<HighlightItem> arrayList);
        void onRetry();
    }

    /**
     * Static accessors expose private state and methods to code outside the instance. Setters
     * return the value they assigned.
     */
    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static AbsWindow setCurrentWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.currentWindow = window;
        return window;
    }

    public static void requestIdeaList(BookBrowserFragment fragment, ListView listView, View anchor, IdeaListCallback callback) {
        fragment.loadIdeaList(listView, anchor, callback);
    }

    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static MotionEvent getUpEvent(BookBrowserFragment fragment) {
        return fragment.upEvent;
    }

    private IAdView addAdView(AdProxy adProxy, String str, ViewGroup viewGroup) {
        // A switched-off ad position returns null without asking the proxy.
        if (!AdUtil.isSwitchAd(adProxy, str)) {
            return null;
        }

        IAdView iAdView = adProxy.getAdView(str, getActivity(), getHandler());

        // Only a READ_END ad view is given an id and attached to the container. Other positions
        // are returned unattached, for the caller to place.
        if (iAdView != null && "READ_END".equals(str)) {
            View view = (View) iAdView;
            view.setId(R.id.id_ad_type_read_bottom);
            viewGroup.addView(view);
        }

        return iAdView;
    }

    /**
     * Creates the audio layout lazily, then detaches it from any current parent, so it can be
     * added elsewhere without an already-has-parent error. This may still return null if
     * initialisation fails.
     */
    private View detachAudioLayout() {
        if (audioLayout == null) {
            initAudioLayout();
        }

        if (audioLayout != null) {
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(audioLayout);
            }
        }
        return audioLayout;
    }

    private boolean isGuideShowing() {
        return guideUi != null && guideUi.isShowing();
    }
    /**
     * A book id of 0 leaves the existing id unchanged. Chapters are still reloaded either way.
     */
    private final void updateBookId(final int bookId) {
        if (bookId != 0) {
            bookController.getBookItem().mBookID = bookId;
        }

        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                // The reload runs on a pool thread. The controller and the finishing state are
                // checked again there, because the fragment may have been torn down by then.
                if (bookController != null && !isFinishing()) {
                    bookController.reloadChapters(false);
                }
            }
        });
    }

    private void startTtsPlugin() {
        // A fee page at the current position blocks TTS before any plugin checks run.
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(R.string.book_pre_read_tts);
            return;
        }

        // A null controller counts as TTS allowed. Only a controller that says otherwise blocks
        // playback.
        boolean ttsEnabled = bookController == null || bookController.isTtsEnabled();
        if (!ttsEnabled) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }

        String pluginName = "plugin_tts";
        String path = FileDownloadConfig.getDownloadFullPath(pluginName);
        FileDownload fileDownload = FileDownloadManager.getInstance().getTask(path);
        // The stored version defaults to 0.0, so a first run compares the newest version against
        // 0.0.
        float currentVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
        PluginBase pluginBase = new PluginInstaller("plugin_tts");


        // An installed TTS plugin below version 28 on a 64-bit CPU forces an update dialog, and
        // playback is not started. This check comes before the optional-update check.
        if (pluginBase.isInstall(0, false) && pluginBase.getCurrVersion() < 28 && PluginUtil.is64Cpu()) {
            ttsController.showForceUpdateDialog();
        } else {
            double newestVersion = PluginUtil.getPluginNewestVersion(pluginName);
            // The optional update is offered only when a download task exists, the stored version
            // is older than the newest, and the plugin reports an update. The newest version is
            // saved first, so the same version is not offered again.
            if (fileDownload != null && currentVersion < newestVersion && pluginBase.hasUpdate(newestVersion)) {
                SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) newestVersion);
                ttsController.showUpdateDialog();
            } else {
                try {
                    ttsController.ensurePlayerInstalled(getSensorPageInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message view is removed only if the plugin is installed after the install
                // attempt.
                if (ttsController.isPluginInstalled()) {
                    mPresenter.removeMessageView();
                }
            }
        }
    }

    public static void requestRefreshReadView(BookBrowserFragment fragment) {
        fragment.refreshReadView();
    }

    public static boolean isFontChangingOf(BookBrowserFragment fragment) {
        return fragment.isFontChanging;
    }

    public static boolean isAnimationEnabledOf(BookBrowserFragment fragment) {
        return fragment.isAnimationEnabled;
    }

    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static MotionEvent setUpEvent(BookBrowserFragment fragment, MotionEvent event) {
        fragment.upEvent = event;
        return event;
    }

    private void addHighlight() {
        // An existing highlight returns at once, so no note is added and the selection is not
        // cleared on that path.
        if (bookHighLight != null) {
            return;
        }

        SPHelper sPHelper = SPHelper.getInstance();
        int color = sPHelper.getInt("HighlightColor", -36352);
        long result = bookController.addNote(null, color);

        // The feature task is recorded whether or not the note was added.
        TaskMgr.getInstance().addFeatureTask(16);

        // A negative result means the note already exists. The colour event is reported only for a
        // newly added note.
        if (result < 0) {
            APP.showToast(R.string.add_bookNote_isExist);
        } else {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("color", String.valueOf(color));
            map.put("tg", "pan");
            BEvent.event("ps_color", map);
        }

        clearHighlightSelection();
    }

    private final void handleAdMessage(JNIMessageStrs arg7, int arg8, int arg9) {
        // The ad id is stored before the empty check, so an empty message still overwrites the
        // previous id.
        this.adId = arg7.str1;
        if (!TextUtils.isEmpty(this.adId)) {
            // Ad ids with the "insertTailPageAD:" prefix are stripped of it and inserted as a
            // tail-page ad. For example "insertTailPageAD:abc" gives "abc". Those ids return early
            // and skip the statistics report below.
            if (arg7.str1.startsWith("insertTailPageAD:")) {
                this.tailPageAd = arg7.str1.substring("insertTailPageAD:".length());
                if (this.bookOpener != null) {
                    this.bookOpener.insertTailPageAd(this.tailPageAd);
                }
                this.reportChapAdShow(this.tailPageAd);
                return;
            }

            ArrayMap<String, String> baseMap = DeviceInfor.getBaseParams(this.getActivity());
            baseMap.put("p1", Account.getInstance().getToken());
            baseMap.put("user", Account.getInstance().getUserName());
            baseMap.put("type", String.valueOf(1));
            baseMap.put("adid", arg7.str1);
            // The position id is built as bookId + "_pos_" + chapter index. For example, book 1001
            // at chapter 3 gives "1001_pos_3".
            baseMap.put("posid", this.bookController.getBookItem().mBookID + "_pos_" + this.bookController.getCurrentChapterIndex());
            AdStatistics.getInstance().report(this.getActivity(), 0, baseMap);
        }

        if (this.bookController != null && this.bookController.getBookItem() != null) {
            String bookName = this.bookController.getBookItem().mName;
            String bookId = String.valueOf(this.bookController.getBookItem().mBookID);
        }
    }


    private void scheduleAudioSync() {
        // The recommend update is deferred until runWhenReady allows it.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                runRecommendUpdate(BookBrowserFragment.this);
            }
        });
    }

    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setFontChanging(BookBrowserFragment fragment, boolean fontChanging) {
        fragment.isFontChanging = fontChanging;
        return fontChanging;
    }

    public static ListDialogHelper listDialogHelperOf(BookBrowserFragment fragment) {
        return fragment.mListDialogHelper;
    }

    public static boolean checkReadMenuShowing(BookBrowserFragment fragment) {
        return fragment.isReadMenuShowing();
    }

    public static boolean checkAutoScrollPaused(BookBrowserFragment fragment) {
        return fragment.isAutoScrollPaused();
    }

    private void openDictPlugin() {
        String path = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        // An existing download task for the dictionary plugin is taken as installed, and the
        // plugin opens without a prompt.
        if (FileDownloadManager.getInstance().getTask(path) != null) {
            Plugin.startPluginDICT(getActivity());
            return;
        }
        APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title),
                getString(R.string.dict_dlg_notinstall_message),
                R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int i, Object obj) {
                        // Button 1 dismisses the dialog. Only button 11 records the event and
                        // starts the dictionary plugin.
                        if (i == 1) {
                            return;
                        }
                        if (i == 11) {
                            BEvent.event("instal_dict");
                            Plugin.startPluginDICT(BookBrowserFragment.this.getActivity());
                        }
                    }
                }, true, null);
    }

    private void shareNote(String noteText, String ideaText, int noteType) {
        clearHighlightSelection();

        // A network type of -1 means no connection. The selection has already been cleared above,
        // so it is gone even when sharing is refused.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips);
            return;
        }

        BookItem bookItem = bookController.getBookItem();
        MessageReqNote reqNote = new MessageReqNote(getString(R.string.share_note_remark), noteText, ideaText, ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
        reqNote.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        reqNote.mBookName = bookItem.mName;
        // An empty author is normalised to "" so the share card never gets a null.
        reqNote.mAuthor = StringUtil.isEmpty(bookItem.mAuthor) ? "" : bookItem.mAuthor;
        reqNote.isHideEdit = false;
        reqNote.mIconPath = PATH.getBookCoverPath(bookItem.mFile);
        reqNote.mBookId = this.getBookIdString();
        reqNote.mChapterId = String.valueOf(this.getCurrentChapterId());
        reqNote.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookController.getBookItem().mBookID);
        reqNote.mNoteType = noteType;

        // Statistics failures are swallowed so they cannot block the share itself.
        try {
            JSONObject params = new JSONObject();
            params.put("pos", ShareUtil.getPosReading());
            BEvent.event("share", params.toString());
        } catch (Exception e) {}
        try {
            JSONObject params = new JSONObject();
            params.put("id", String.valueOf(bookItem.mBookID));
            params.put("remark", !StringUtil.isEmpty(ideaText));
            reqNote.add(params.toString());
        } catch (Exception e) {}

        ReadStatLogger.report(getBookIdString(), getBookName());
        Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, reqNote, new ShareStatus());
    }

    private final void handleFirstPage() {
        // In the foreground the TWS manager stops playback. Otherwise TTS stops with the reach-end
        // reason and notifies.
        if (AppState.isForeground()) {
            twsManager.stopTts();
        } else {
            ttsController.stopAndNotify(BID.TTSStopBy.reachEnd, true);
        }
        APP.showToast(R.string.tip_already_first_page);
    }

    private void accumulateNewUserTaskTime() {
        // A start time of 0 means no span is being timed. It is reset to 0 after each call, so the
        // same span is never added twice.
        if (lastUpdateTime > 0) {
            long accumulatedTime = SPHelperTemp.getInstance().getLong("sp_key_new_user_task_show_time", 0L);
            long elapsedTime = System.currentTimeMillis() - lastUpdateTime;
            // A non-positive span, such as when the clock moved backwards, is dropped instead of
            // lowering the stored total.
            if (elapsedTime > 0) {
                SPHelperTemp.getInstance().setLong("sp_key_new_user_task_show_time", accumulatedTime + elapsedTime);
            }
            lastUpdateTime = 0;
        }
    }

    public static void requestUpdateReadProgress(BookBrowserFragment fragment) {
        fragment.updateReadProgress();
    }

    public static boolean checkBookReady(BookBrowserFragment fragment) {
        return fragment.isBookReady();
    }

    public static void requestSendFeedback(BookBrowserFragment fragment, int type, String message) {
        fragment.sendFeedback(type, message);
    }

    public static boolean setAdRefreshing(BookBrowserFragment fragment, boolean adRefreshing) {
        fragment.isAdRefreshing = adRefreshing;
        return adRefreshing;
    }

    public static Time getCurrentTime(BookBrowserFragment fragment) {
        return fragment.currentTime;
    }

    private Bundle buildCatalogBundle(int chapterIndex, int catalogIndex, int pageIndex, int pageCount, boolean isChapterEnd, boolean isNextFlip) {
        // Returns null unless detail data exists and the layout core has an opened book in a live
        // activity. Callers must handle null.
        if (bookDetailData != null && layoutCore != null && layoutCore.isBookOpened() && getActivity() != null && !getActivity().isFinishing()) {
            Bundle args = new Bundle();
            args.putInt("catalog_index", catalogIndex);
            args.putInt("chapter_index", chapterIndex);

            // This check is always true here, because the outer condition already requires a
            // non-null layoutCore.
            if (layoutCore != null) {
                int chapterCountByCatalog = layoutCore.getChapterCountByCatalogIndexThreadSafety(-1);
                args.putInt("catalog_first_chapter_num", chapterCountByCatalog);
                int chapterSubIndex = layoutCore.getChapterSubIndexThreadSafety(catalogIndex, chapterIndex);
                args.putInt("is_chapter_sub_index", chapterSubIndex);
            }

            args.putInt("page_index", pageIndex);
            args.putBoolean("is_chapter_last_page", isChapterEnd);
            args.putBoolean("is_next_flip", isNextFlip);
            args.putInt("page_count", pageCount);
            args.putString("book_detail_data", bookDetailData);

            // The measured size and system-bar keys are present only when the book view exists.
            if (this.bookView != null) {
                args.putInt("book_measure_width", this.bookView.getMeasuredWidth());
                args.putInt("book_measure_height", this.bookView.getMeasuredHeight());
                args.putBoolean("book_enable_show_system_bar", ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);

                // The edge width is added only in real-book mode with a config changer present.
                // Receivers must allow for the key being absent.
                if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && this.configChanger != null) {
                    int bookSideWidth = this.configChanger.getBookSideWidth();
                    args.putInt("book_edge_width", bookSideWidth);
                }
            }

            // 添加补丁数据
            args.putBoolean("isPatch", true);

            int effectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
            int screenDuration = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
            boolean isAutoScroll = layoutCore.mIsAutoScrolling;
            args.putBoolean("is_auto_scrolling", isAutoScroll);
            args.putInt("book_effect_mode", effectMode);
            args.putInt("screen_duration", screenDuration);

            boolean isPlayingTts = (ttsController != null) && ttsController.isPlayingOrPaused();
            args.putBoolean("is_playing_tts", isPlayingTts);
            boolean isVertical = isVerticalLayout();
            args.putBoolean("is_vlayout", isVertical);

            return args;
        }

        return null;
    }

    private Bundle buildPrefaceBundle() {
        // The same readiness conditions as the catalog bundle apply here, and the method returns
        // null if they are not met.
        if (bookDetailData != null && layoutCore != null && layoutCore.isBookOpened() && getActivity() != null && !getActivity().isFinishing()) {
            Bundle args = new Bundle();

            args.putBoolean("is_show_detail_read_preface", isBookLoadable);
            args.putString("book_detail_data", bookDetailData);
            args.putString("param_open_source", openSource);
            args.putBoolean("isPreface", true);

            int effectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
            int screenDuration = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
            boolean isAutoScroll = layoutCore.mIsAutoScrolling;
            args.putBoolean("is_auto_scrolling", isAutoScroll);
            args.putInt("book_effect_mode", effectMode);
            args.putInt("screen_duration", screenDuration);

            boolean isPlayingTts = (ttsController != null) && ttsController.isPlayingOrPaused();
            args.putBoolean("is_playing_tts", isPlayingTts);
            boolean isVertical = isVerticalLayout();
            args.putBoolean("is_vlayout", isVertical);

            // This flag is true when the book is not yet on the shelf.
            boolean isAddBookShelf = !isBookInShelf();
            args.putBoolean("is_add_book_shelf", isAddBookShelf);

            return args;
        }

        return null;
    }

    private void updateSystemBar() {
        boolean showMenu;

        // While either menu is showing the window flags are left alone, so the menu's own bar
        // state is not overridden.
        if (mControl.hasShowMenu() || mControl.hasShowTwsMenu()) {
            showMenu = true;
        } else {
            showMenu = false;
        }

        if (showMenu) {
            return;
        }

        // The FULLSCREEN and FORCE_NOT_FULLSCREEN flags are mutually exclusive, so each branch
        // clears the opposite flag before setting its own.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            systemBarTintManager = SystemBarUtil.getReadColorSystemBar(getActivity());
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(getActivity());
        }
    }
}
