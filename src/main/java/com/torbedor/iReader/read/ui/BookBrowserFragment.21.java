package com.torbedor.iReader.read.ui;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import b9.BookPageListener;

import c6.DownloadManager3;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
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
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.voice.entity.Relation;

import i9.ChapterAdManager;

import app.analytics.SensorsTracker;

import java.io.File;

import k8.BookContent;

import app.fee.BookBrowserPresenter;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public boolean autoFlag;
    public View rootView;
    public LayoutCore layoutCore;
    public b9.BookPageLayer bookPageLayer;
    public ConfigChanger configChanger;
    public BookContent bookContent;
    public IReadWidget readWidget;
    public HighLighter highLighter;
    public GuideUI guideUI;
    public AbsWindow activeWindow;
    public Searcher searcher;
    public app.reader.popup.ReadPopupManager readPopupManager;
    public app.tts.ListenPlayer listenPlayer;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public TWSManager twsManager;
    public ReadDuration listenDuration;
    public b9.BookNoteMenu magazineMenu;
    public boolean magazineSubscribed;
    public AdProxy adProxy;
    public IAdPosManager adPosManager;
    public JNINavigationCallback navigationCallback;
    public boolean bookOpened;
    public int startChapter;
    public boolean openBlocked;
    public String bookPath;
    public boolean openRetried;
    public BookView bookView;
    public ReadMenu_Bar readMenuBar;
    public AbsWindow menuWindow;
    public b9.ImagePreviewer imagePreviewer;
    public FrameLayout contentLayout;
    public x6.ChapterBanner chapterBanner;
    public x6.IdeaDialog ideaDialog;
    public o5.BookshelfAdHelper bookshelfAdHelper;
    public VoicePlayer voicePlayer;
    public boolean resumed;
    public boolean fontChanged;
    public int pageCount;
    public float brightness;
    public boolean menuShowing;
    public boolean nightMode;
    public boolean openFinished;
    public Rect visibleRect;
    public boolean showBattery;
    public boolean guideShowing;
    public String openSource;
    public boolean touchLocked;
    public boolean refreshPending;
    public String bookId;
    public boolean voiceMode;
    public String chapterTitle;
    public boolean ttsPlaying;
    public String bookName;
    public boolean waitingClose;
    public WindowBase windowBase;
    public boolean relationLoaded;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public int openErrorCount;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * A value of -1 means no chapter has been recorded yet.
     */
    public int lastChapterIndex = -1;
    public boolean opening = false;
    public MotionEvent downEvent = null;
    public boolean firstPage = true;
    public boolean adLoaded = false;
    public String pageTag = "";
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public int displayMode = 1;
    public int currentChapterNumber = -1;
    public int lastPageIndex = -1;
    public boolean feePageEnabled = true;
    public boolean portraitRequested = false;
    public boolean restorePosition = true;
    public boolean positionRestored = false;
    public boolean canShowGuide = true;
    /**
     * The relation is stored before relationLoaded is set, so the flag never precedes the data.
     */
    public sb.RelationManager.RelationCallback relationCallback = new sb.RelationManager.RelationCallback() {
        @Override
        public void onRelation(Relation relation) {
            BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
            BookBrowserFragment.this.relationLoaded = true;
        }
    };
    public boolean exitPending = false;

    // Describes both files of a rename; paths are only included for the state before the rename.
    private String describeRenameFiles(String oldPath, String newPath, boolean before) {
        StringBuilder builder = new StringBuilder();
        builder.append(before ? "Rename Before, " : "Rename After, ");
        File file = new File(oldPath);
        builder.append("fileZero=");
        if (before) {
            builder.append(oldPath);
        }
        builder.append(", isHidden=");
        builder.append(file.isHidden());
        builder.append(", exists=");
        builder.append(file.exists());
        builder.append(", canRead=");
        builder.append(file.canRead());
        builder.append(", canWrite=");
        builder.append(file.canWrite());
        File newFile = new File(newPath);
        builder.append(" \uff1b fileNew=");
        if (before) {
            builder.append(newPath);
        }
        return builder.append(", isHidden=").append(newFile.isHidden()).append(", exists=").append(newFile.exists())
                .append(", canRead=").append(newFile.canRead()).append(", canWrite=").append(newFile.canWrite()).toString();
    }

    private final void onBookOpenSuccess() {
        handleBookOpened(-9527);
    }

    private void showAutoScrollWindow() {
        // Scrolling is suspended while the window is shown. onClosed resumes it only when the
        // closing window id is this window's id.
        layoutCore.onSuspendAutoScroll();
        WindowAutoScroll window = new WindowAutoScroll(getActivity().getApplicationContext());
        activeWindow = window;
        // The window's scale runs opposite to the stored speed, and 101 - x converts in both
        // directions. For example, a stored 30 shows as 71, and choosing 71 stores 30 again.
        window.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        window.setListenerAutoScroll(new ListenerAutoScroll() {
            @Override
            public void changeScrollStatus(boolean scrolling) {
                // Scrolling is stopped before the window closes, so the close callback runs with
                // scrolling already stopped.
                BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                window.close();
                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(0));
                    map.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", map);
                    SensorsTracker.track("\u9605\u8bfb\u5668", "readMachineAutoReading", "1");
                } catch (Exception e) {}
                ((BookBrowserPresenter) BookBrowserFragment.getPresenter(BookBrowserFragment.this))
                        .onAutoScrollStop(BookBrowserFragment.this.getBookIdString());
            }

            @Override
            public void changeSpeed(int speed, int direction) {
                // This is the same inversion as when the window is opened. The changer and the
                // layout core must both receive the converted value to stay in step.
                int configSpeed = 101 - speed;
                BookBrowserFragment.this.configChanger.autoScrollSpeedTo(configSpeed);
                BookBrowserFragment.this.layoutCore.setConfigScrollSpeed(configSpeed);
                // Only directions 1 and -1 are tracked as clicks. Any other direction changes the
                // speed silently.
                if (direction == 1 || direction == -1) {
                    BookContent content = BookBrowserFragment.this.bookContent;
                    if (content != null && content.getBookItem() != null) {
                        app.analytics.ClickTracker.trackClick("reading", BookBrowserFragment.this.bookContent.getBookItem().mName,
                                "" + BookBrowserFragment.this.bookContent.getBookItem().mBookID,
                                direction == 1 ? "add" : "reduce",
                                direction == 1 ? "\u52a0\u901f" : "\u51cf\u901f", "window",
                                "\u81ea\u52a8\u7ffb\u9875\u5f39\u7a97", null);
                    }
                }
            }
        });
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                if (window.getId() == windowId) {
                    BookBrowserFragment.this.layoutCore.onResumeAutoScroll();
                }
                // The active window is cleared on any close, whether or not the id matches.
                BookBrowserFragment.setActiveWindow(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened(int windowId) {}
        });
        // Preferences are read on every click, so the toggle always starts from the stored mode.
        SharedPreferences settings = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
        window.setAutoScrollListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = settings;
                int mode = 0;
                // A stored 0 switches to 1, and any other value switches to 0. The event records
                // "2" for mode 0 and "1" for mode 1.
                if (preferences.getInt("AutoScrollMode", 0) == 0) {
                    mode = 1;
                }
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("set", mode == 0 ? "2" : "1");
                BEvent.event("autoflipMode", map);
                BookBrowserFragment.this.configChanger.autoScrollEffectTo(mode);
                BookBrowserFragment.this.layoutCore.setConfigScrollMode(mode);
                // The mode is applied to the changer and the core before the effect is reloaded.
                // The window is dismissed only after its text has been updated.
                BookBrowserFragment.this.layoutCore.reloadScrollEffect();
                window.setAotoScrollText(mode);
                BookBrowserFragment.this.mControl.dissmiss(window.getId());
            }
        });
        mControl.show(900000001, window);
        // The label is set after show from the stored mode, which defaults to 0.
        window.setAotoScrollText(settings.getInt("AutoScrollMode", 0));
    }

    public static void callOnCommandReply(BookBrowserFragment fragment, Bundle bundle, Object[] args) {
        fragment.onCommandReply(bundle, args);
    }

    /**
     * Stores the flag and returns the same value that was passed in.
     */
    public static boolean setWaitingClose(BookBrowserFragment fragment, boolean waiting) {
        fragment.waitingClose = waiting;
        return waiting;
    }

    public static void callApplyHighlightColor(BookBrowserFragment fragment, int index) {
        fragment.applyHighlightColor(index);
    }

    public static IAdPosManager getAdPosManager(BookBrowserFragment fragment) {
        return fragment.adPosManager;
    }

    public static Activity_BookBrowser_TXT getHostActivity(BookBrowserFragment fragment) {
        return fragment.activity;
    }

    public static boolean isOpening(BookBrowserFragment fragment) {
        return fragment.opening;
    }

    /**
     * Returns true only when the ad proxy's reply carries param_result. A closed screen, preview
     * mode, a missing proxy or a null result all give false. The callback can close the book later
     * on its own.
     */
    private boolean checkQuitTaskDialog() {
        if (!isClosed() && !isPreviewMode()) {
            if (adProxy == null) {
                // The proxy is created lazily and can remain null.
                adProxy = ProxyFactory.createProxy(AdProxy.class);
            }
            if (adProxy != null) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "command_check_quit_task_dialog");
                Bundle result = adProxy.transact(bundle, new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... args) {
                        if (bundle != null && bundle.getBoolean("close_book")) {
                            BookBrowserFragment.closeBook(BookBrowserFragment.this);
                        }
                    }
                });
                if (result != null) {
                    return result.getBoolean("param_result", false);
                }
            }
        }
        return false;
    }

    private boolean isImagePreviewShowing() {
        b9.ImagePreviewer previewer = imagePreviewer;
        return previewer != null && previewer.isShowing();
    }

    /**
     * Runs the whole post-open sequence. Open flags are reset first, so each open event starts
     * clean. If the book did not actually open, it returns early, either waiting for a retry or
     * finishing the screen.
     */
    private final void handleBookOpened(int eventCode) {
        activity.onBookOpened();
        openBlocked = false;
        openRetried = false;
        // For online books the catalog state comes from the chapter model and is mirrored into
        // mBookOverStatus as 1 or 0. For local books only a stored status of 1 is pushed to the
        // layout core.
        if (isOnlineBook()) {
            if (bookContent.hasCatalog() && canRefreshCatalog()) {
                refreshCatalog();
                layoutCore.setCatalogStatus(((k8.BookChapterModel) bookContent).isBookOver());
                if (bookContent.getBookItem() != null) {
                    bookContent.getBookItem().mBookOverStatus = ((k8.BookChapterModel) bookContent).isBookOver() ? 1 : 0;
                }
            }
        } else if (bookContent.getBookItem() != null && bookContent.getBookItem().mBookOverStatus == 1) {
            layoutCore.setCatalogStatus(true);
        }
        if (!isOnlineBook() && bookContent.hasCatalog()) {
            refreshCatalog();
        }
        BookContent content = bookContent;
        if (content instanceof k8.ChapterPage) {
            ((k8.ChapterPage) content).attachFragment(this);
        }
        // This applies only on the first restore and only when the book was opened from a source.
        // Without a listen position, restoring is turned off. Otherwise reading starts at a
        // position built from chapter 0.
        if (!positionRestored && !TextUtils.isEmpty(openSource)) {
            if (!hasListenPosition()) {
                restorePosition = false;
            } else {
                String position = core.createPosition(0, 1, false);
                if (position != null) {
                    bookContent.setStartPosition(position);
                }
            }
        }
        layoutCore.setAdItemCallback(adItemCallback);
        boolean opened = bookContent.isOpened();
        feePageEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        // A failed open is split two ways. An online book whose error code is in the listed set
        // keeps the screen alive and returns without finishing. Any other failure is reported and
        // the screen is finished.
        if (!opened) {
            if (isOnlineBook()) {
                ZLError openError = layoutCore.getOpenError();
                int code;
                if (openError != null && ((code = openError.code) == 601 || code == 603 || code == 607
                        || code == 608 || code == 609 || code == 610 || code == 613)) {
                    int errorCode = openError.code;
                    // Only codes 601 and 603 count toward openErrorCount. The other retained codes
                    // leave the count unchanged.
                    if (errorCode == 601 || errorCode == 603) {
                        openErrorCount++;
                    }
                    // The progress dialog appears only when openSource is empty. Cancelling it
                    // cancels all downloads and finishes the screen.
                    if (TextUtils.isEmpty(openSource)) {
                        showProgressDialog(getResources().getString(com.vellelor.iReaderFree.R.string.opening_tip),
                                new APP.OnDialogCancelListener() {
                            @Override
                            public void onCancel(Object tag) {
                                // The closing flag is set before cancelling, so a repeated cancel
                                // cannot run cancelAll and finish twice.
                                if (!BookBrowserFragment.isClosing(BookBrowserFragment.this)) {
                                    BookBrowserFragment.setClosing(BookBrowserFragment.this, true);
                                    DownloadManager3.getInstance().cancelAll();
                                    BookBrowserFragment.this.finish();
                                }
                            }
                        }, null);
                    }
                    // Code 613 additionally marks the open as blocked. The flag is cleared again
                    // at the start of the next open event.
                    if (openError.code == 613) {
                        openBlocked = true;
                    }
                    return;
                }
            }
            core openedCore = layoutCore;
            // The reported code is -1 when there is no core or no open error.
            reportError(9, null,
                    "on onJNIEventBookOpenSuccess -- getOpenError="
                    + (openedCore != null && openedCore.getOpenError() != null ? layoutCore.getOpenError().code : -1) + "::");
            finish();
            return;
        }
        // This is posted to the handler so it runs after the current open work. It rechecks the
        // activity because the screen may have gone by then.
        if (isOnlineBook() && !bookContent.hasCatalog() && getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (BookBrowserFragment.this.getActivity() == null) {
                        return;
                    }
                    if (BookBrowserFragment.callCanRefreshCatalog(BookBrowserFragment.this)) {
                        BookBrowserFragment.callRefreshCatalog(BookBrowserFragment.this);
                        BookBrowserFragment fragment = BookBrowserFragment.this;
                        fragment.layoutCore.setCatalogStatus(((k8.BookChapterModel) fragment.bookContent).isBookOver());
                        if (BookBrowserFragment.this.bookContent.getBookItem() != null) {
                            BookBrowserFragment.this.bookContent.getBookItem().mBookOverStatus =
                                    ((k8.BookChapterModel) BookBrowserFragment.this.bookContent).isBookOver() ? 1 : 0;
                        }
                    }
                }
            });
        }
        prepareReading();
        prepareMenus();
        prepareChapters();
        // The preload limits are static, so they affect every reader instance. An online book
        // without a catalog preloads 8 pages or chapters each way, up to 20 chapters. Other books
        // preload 1 each way, up to 4.
        if (isOnlineBook() && !bookContent.hasCatalog()) {
            x6.PagePreloader.backwardCount = 8;
            x6.PagePreloader.forwardCount = 8;
            x6.ChapterPreloader.backwardCount = 8;
            x6.ChapterPreloader.forwardCount = 8;
            x6.ChapterPreloader.maxCount = 20;
        } else {
            x6.PagePreloader.backwardCount = 1;
            x6.PagePreloader.forwardCount = 1;
            x6.ChapterPreloader.backwardCount = 1;
            x6.ChapterPreloader.forwardCount = 1;
            x6.ChapterPreloader.maxCount = 4;
        }
        // The core's chapter index is zero-based and the banner number is one-based. For example,
        // index 0 shows as chapter 1.
        int chapterNumber = currentChapterNumber = layoutCore.getChapIndexCur() + 1;
        chapterBanner.update(chapterNumber, voicePlayer);
        setOpenMode(bookContent.getOpenMode());
        initReadLayout();
        initPageFooter();
        initBookPages();
        bookPageLayer = new b9.BookPageLayer(activity, bookView, highLighter, layoutCore, bookContent);
        BookContent pageContent = bookContent;
        // Ad items are cleared before they are inserted, so reopening the same content does not
        // duplicate them.
        if (pageContent instanceof k8.ChapterPage) {
            k8.ChapterPage chapterPage = (k8.ChapterPage) pageContent;
            chapterPage.clearAdItems();
            chapterPage.insertAdItems(false, null);
            chapterPage.refreshAdItems();
            chapterPage.attachFragment(this);
        }
        // The read widget is created only once per fragment. The proxy may return null, in which
        // case no data is bound.
        if (readWidget == null) {
            IReadWidget widget = ProxyFactory.createProxy(BusinessProxy.class).getReadWidget(getActivity(), contentLayout);
            readWidget = widget;
            if (widget != null) {
                widget.initDataManager(String.valueOf(bookContent.getBookItem().mBookID), getBookDataType());
                readWidget.setBookName(bookContent.getBookItem().mName);
                readWidget.setFileName(bookPath);
            }
        }
        BookItem item = bookContent.getBookItem();
        // bookId falls back to "0" when there is no book item. That value also feeds the duration
        // trackers below.
        bookId = item == null ? "0" : String.valueOf(item.mBookID);
        // The cover is downloaded only for books with a nonzero id whose cover file is missing.
        if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            String coverPathName = PATH.getCoverPathName(item.mFile);
            VolleyLoader.getInstance().get(coverUrl, coverPathName, null);
        }
        if (bookContent.getBookItem().mResourceType == 1) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(bookContent.getBookItem().mBookID));
            map.put("magazingID", String.valueOf(bookContent.getBookItem().mResourceId));
            map.put("src", String.valueOf(bookContent.getBookItem().mBookSrc));
            map.put("bookname", bookContent.getBookItem().mName);
            BEvent.event("bk_magazine", map);
            magazineMenu = new b9.BookNoteMenu(activity, layoutCore, bookContent);
            // The subscription is checked in the preferences first and then in the magazine store.
            // Once it is true, neither lookup runs again.
            if (!magazineSubscribed) {
                magazineSubscribed = SPHelper.getInstance().getInt(String.valueOf(bookContent.getBookItem().mResourceId), 0) != 0;
            }
            if (!magazineSubscribed) {
                magazineSubscribed = y5.MagazineStore.getInstance().getSubscribeCount(bookContent.getBookItem().mResourceId) > 0;
            }
            if (magazineSubscribed) {
                magazineMenu.onSubscribed();
            }
        }
        // The guide is shown only when there is no openSource, the guide has not been seen, simple
        // mode is off and text-to-speech is not open.
        if (TextUtils.isEmpty(openSource) && !SPHelperTemp.getInstance().getBoolean("guideNew12", false)
                && !t8.AppState.isSimpleMode()) {
            TWSManager manager = twsManager;
            if (manager == null || !manager.isOpen) {
                if (guideUI == null) {
                    guideUI = new GuideUI();
                }
                guideUI.showGuideReaderCenter(getActivity(), "guideNew12");
                guideShowing = true;
                guideUI.setmIDismissListener(new GuideUI.IDismiss() {
                    @Override
                    public void dismiss(String guideKey) {
                        // Only dismissal of this particular guide key leads to the follow-up
                        // window or the side guide.
                        if ("guideNew12".equals(guideKey)) {
                            if (t8.AppState.isSimpleMode()) {
                                BookBrowserFragment.callOpenWindow(BookBrowserFragment.this, 1);
                            } else {
                                BookBrowserFragment.this.showSideGuide();
                            }
                        }
                    }
                });
            }
        }
        galleryManager = new GalleryManager(activity, layoutCore);
        initGalleryAds();
        // startChapter is one-based and 0 means no jump. For example, 3 moves to the position
        // built from chapter index 2.
        int chapter = startChapter;
        if (chapter != 0) {
            layoutCore.onGotoPosition(core.createPosition(chapter - 1, 0, false));
        }
        if (bookContent.getBookItem().mBookID != 0) {
            sb.RelationManager.getInstance().requestRelation(bookContent.getBookItem().mBookID, 3, 1, relationCallback);
        }
        // bookOpened becomes true only after layout, ads and the relation request have been set
        // up.
        bookOpened = true;
        BookView view = bookView;
        if (view != null) {
            view.setCallOnJNIEventBookOpenSuccess(true);
        }
        listenDuration.setBookId(bookId);
        readDuration.setBookId(bookId);
        readDuration.setBookHash(bookId, bookPath);
        String listenChapter = String.valueOf(getListenChapterIndex());
        app.tts.ListenPlayer player = listenPlayer;
        // The chapter is credited to listening time while the player is playing, and to reading
        // time otherwise.
        if (player != null && player.isPlaying()) {
            listenDuration.appendChapter(listenChapter);
        } else {
            String readChapter = String.valueOf(bookContent.getChapterIndex());
            readDuration.appendChapter(readChapter);
        }
        BookContent chapterContent = bookContent;
        // The network chapter limit is set only when the new chapter count is positive.
        if (chapterContent != null && chapterContent.getBookItem() != null && bookContent.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(bookContent.getBookItem().mNewChapCount);
        }
        BookContent updateContent = bookContent;
        // Update checks run only for books without a catalog that have a nonzero id and are not
        // finished.
        if (updateContent != null && updateContent.getBookItem() != null && !bookContent.hasCatalog()
                && bookContent.getBookItem().mBookID != 0 && bookContent.getBookItem().mBookOverStatus == 0) {
            checkChapterUpdate();
        }
        // Book info is skipped only for a preview that is still open.
        if (!isPreviewMode() || isClosed()) {
            this.mPresenter.loadBookInfo(bookContent);
        }
        initReadTools();
        loadChapterInfo();
        loadBookDetail();
        ChapterAdManager.getInstance().requestTaskInfo(getBookKey(), new ChapterAdManager.TaskInfoCallback() {
            @Override
            public void onResult(i9.ReadTaskInfo info) {
                // Null results and results for a closed screen are dropped. The UI work is posted
                // to the main handler and checks the activity again before touching views.
                if (info == null) {
                    return;
                }
                if (BookBrowserFragment.this.isClosed()) {
                    return;
                }
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (BookBrowserFragment.this.getActivity() != null) {
                            i9.ReadTaskInfo.Task task = info.task;
                            if (task != null) {
                                BookBrowserFragment.setReadTask(BookBrowserFragment.this, task);
                                BookBrowserFragment.showReadTask(BookBrowserFragment.this);
                            }
                            BookBrowserFragment fragment = BookBrowserFragment.this;
                            if (fragment.readPopupManager == null) {
                                fragment.readPopupManager = new app.reader.popup.ReadPopupManager();
                            }
                            BookBrowserFragment host = BookBrowserFragment.this;
                            host.readPopupManager.attach(host.getActivity());
                            BookBrowserFragment.this.readPopupManager.show(info);
                        }
                    }
                });
            }
        });
        updateChapterState(false, true);
        setTtsVisible(false);
        requestVipToast(getBookIdString());
        loadBookExtras(getBookIdString());
        // Lite mode skips the bookshelf ad entirely. The helper is created once and then rebound
        // on each open.
        if (!FreeControl.getInstance().isCurrentLiteMode()) {
            BookContent adContent = bookContent;
            if (adContent != null && adContent.getBookItem() != null && bookContent.getBookItem().mBookID != 0) {
                if (bookshelfAdHelper == null) {
                    bookshelfAdHelper = new o5.BookshelfAdHelper();
                }
                bookshelfAdHelper.setRenderConfig(configChanger.getRenderConfig());
                o5.BookshelfAdHelper adHelper = bookshelfAdHelper;
                BookContent bindContent = bookContent;
                adHelper.bind(this, bindContent, layoutCore, bindContent.getBookItem().mBookID);
                bookshelfAdHelper.loadAd(bookContent.getBookItem().mBookID);
            }
        }
        TWSManager manager = twsManager;
        if (manager.isOpen) {
            onTwsPageChanged(manager.getCurrentMode(), 0);
        }
        // The event code received by this method is passed on unchanged to the page event handler.
        handlePageEvent(eventCode, 1, false, null);
        this.mPresenter.onBookOpened(getBookIdString());
        startReadTimer();
        openFinished = true;
        // The orientation change is delayed by 200 ms. A screen orientation of 1 without forced
        // portrait requests 0. Every other case requests 1, records portraitRequested and asks the
        // dialog controller for its view.
        if (getScreenOrientation() == 1 && !isForcePortrait()) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.getHostActivity(BookBrowserFragment.this).setRequestedOrientation(0);
                }
            }, 200L);
        } else {
            portraitRequested = true;
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.getHostActivity(BookBrowserFragment.this).setRequestedOrientation(1);
                    BookBrowserFragment.getHostActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
                }
            }, 200L);
        }
        onOpenFinished();
        // The presenter is null-checked before reporting the open and loading chapter content.
        FragmentPresenter mPresenter = this.mPresenter;
        if (mPresenter != null) {
            ((BookBrowserPresenter) mPresenter).reportOpen(getBookKey(), getChapterKey());
            this.mPresenter.loadChapterContent(getBookIdString(), false);
        }
    }
}
