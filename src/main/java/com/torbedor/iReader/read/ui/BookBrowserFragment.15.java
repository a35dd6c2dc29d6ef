package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import b6.ChapFeeChecker;

import b9.BookNoteMenu;
import b9.BookPageListener;
import b9.ReadOptionsHelper;

import c6.DownloadManager2;
import c6.DownloadManager3;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.iReader.voice.entity.Relation;

import d9.BookmarkListTab;
import d9.BookmarkView;
import d9.CatalogItemListener;
import d9.ChapterListTab;
import d9.NoteListTab;

import i9.ChapterAdManager;
import i9.PendantData;

import k8.BookContent;

import m6.VipManager;

import o5.BookshelfAdHelper;

import p5.CloudDownloadLauncher;

import sb.RelationManager;

import app.fee.BookBrowserPresenter;

import x6.BookChangeNotifier;

import y5.BookDownloadManager;

import y8.TtsCacheManager;

import z5.AutoBuySettings;

import app.readtime.ReaderPanel;

/**
 * Reader screen for one open book. It takes callbacks from the native layout core (events, tokens,
 * chapter keywords), from page listeners and from EPUB font switches. It keeps open, paused and
 * recycled state in the public fields below, which the static helpers read and write.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public View contentView;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public Searcher searcher;
    public String searchKeyword;
    public BookNoteMenu bookLoader;
    public JNINavigationCallback navigationCallback;
    public BroadcastReceiver broadcastReceiver;
    public GestureDetector gestureDetector;
    public BookView bookView;
    public String currentTag;
    public ReadOptionsHelper readerHelper;
    public FrameLayout rootLayout;
    public BookChangeNotifier bookChangeNotifier;
    public BookmarkView bookmarkView;
    public BookshelfAdHelper bookshelfAdHelper;
    public boolean isOpened;
    public boolean isPaused;
    public int readMode;
    public boolean longPressBlocked;
    public boolean isInitialized;
    public Rect pageRect;
    public BookHighLight bookHighLight;
    public boolean isChapterLoaded;
    public long startTime;
    public boolean isFullScreen;
    public Paint maskPaint;
    public String bookPath;
    public String chapterName;
    public boolean isRecycled;
    public DelayedEnableRunnable autoReadTask;
    public Activity_BookBrowser_TXT activity;
    public String readStartAdKey = "ad_read_start";
    public String insertPageAdKey = "ad_insert_page_new";
    /**
     * -1 means no chapter has been recorded yet, so the first real chapter index always counts as
     * a change.
     */
    public int lastChapterIndex = -1;
    public boolean isExiting = false;
    public boolean menuEnabled = true;
    public int pageTurnMode = 1;
    /**
     * Clears flag value 0 and sets flag value 3. In android.graphics.Paint that is ANTI_ALIAS_FLAG
     * plus FILTER_BITMAP_FLAG, so pages drawn through this filter are smoothed.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    public boolean isFirstShow = true;
    public boolean isHighlightShown = false;
    /**
     * A relation update only stores the result and raises relationUpdated. Nothing is redrawn
     * here, so whatever reads the flag has to act on it and clear it.
     */
    public RelationManager.RelationListener relationListener = new RelationManager.RelationListener() {
        @Override
        public void onRelation(Relation relation) {
            BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
            BookBrowserFragment.this.relationUpdated = true;
        }
    };
    public boolean isAdShown = false;

    /**
     * Posted after the long-press timeout, and it only marks the chapter tail as shown. The single
     * instance is reused, so posting it again while it is still pending queues a second run.
     */
    public class DelayedEnableRunnable implements Runnable {
        @Override
        public void run() {
            setChapterTailShown(BookBrowserFragment.this, true);
        }
    }

    /**
     * In multi-window mode the orientation is never changed; only a toast is shown. Portrait
     * without the "type_all" right goes to the order page instead of rotating. Free mode blocks
     * landscape with a toast.
     */
    private void toggleScreenDirection() {
        if (APP.isInMultiWindowMode) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_read_screendir_limit_m);
            return;
        }

        // The orientation is read before the menu closes and is captured by the runnable.
        // screenDirectionTo gets the orientation the screen had before the switch, not the new
        // one.
        final int orientation = activity.getRequestedOrientation();
        if ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                && !VipManager.getInstance().hasRight("type_all")) {
            jumpToOrder();
        } else {
            if (bookshelfAdHelper != null && bookshelfAdHelper.isFreeMode()) {
                APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.free_mode_not_support, "横屏阅读"));
                return;
            }
            runAfterMenuDismiss(new Runnable() {
                @Override
                public void run() {
                    if (!bookController.isScreenDirectionLimited()) {
                        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1) {
                            // When the stored direction is 1 and a page ad is showing, the current
                            // patch page is removed before relayout, so that ad page is not
                            // carried into the new orientation.
                            if (hasPageAd()) {
                                layoutCore.removeCurtPatchPage();
                            }
                        }
                        configChanger.screenDirectionTo(orientation);
                        getBookActivity(BookBrowserFragment.this).setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("tg", String.valueOf(ConfigMgr.getInstance().getReadConfig().mScreenDirection));
                        BEvent.event("bkmu_Screen_Rotation", map);
                    } else {
                        APP.showToast(com.vellelor.iReaderFree.R.string.tip_read_screendir_limit);
                    }

                    // Runs on both branches, so the menu closes even when the book limits the
                    // screen direction.
                    hideReadMenu(BookBrowserFragment.this, true);
                }
            });
        }
    }

    private void sendDelayedCheck() {
        // Message 200004 is delayed by 200 ms. Each call sends another message and nothing removes
        // the earlier one, so quick repeated calls queue several checks.
        getHandler().sendEmptyMessageDelayed(200004, 200L);
    }

    /**
     * True only when none of the four window IDs is showing and the TTS cache manager is not
     * active. Adding a new overlay window means adding its ID here.
     */
    private boolean isNoWindowShowing() {
        return !mControl.isShowing(900000001) && !mControl.isShowing(900000000) && !mControl.isShowing(800000000)
                && !mControl.isShowing(900000004) && !TtsCacheManager.isActive();

    }

    public static void sendNoticeClick(String pageKey, String pageName, boolean isOpen) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_name = pageName;
        mapData.page_key = pageKey;

        mapData.cli_res_type = "update_notice";

        // The ext map holds only "type", set to "open" or "close" from isOpen.
        SimpleArrayMap temp = new ArrayMap<>();
        temp.put("type", isOpen ? "open" : "close");
        mapData.ext = temp;
        Util.clickEvent(mapData);
    }

    public static void callShowCustomBackgroundTheme(BookBrowserFragment activity0) {
        activity0.showCustomBackgroundTheme();
    }

    public static void callShowHighlightNoteDialog(BookBrowserFragment activity0) {
        activity0.showHighlightNoteDialog();
    }

    public static String setSearchKeyword(BookBrowserFragment activity0, String s) {
        activity0.searchKeyword = s;
        return s;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment activity0) {
        return activity0.mPresenter;
    }

    public static boolean isLongPressBlocked(BookBrowserFragment activity0) {
        return activity0.longPressBlocked;
    }

    private void updateIdeaEntrance(ReadMenu_Bar readMenu_bar) {
        boolean isIdeaShow = layoutCore.isCurtPageSupportWriteIdea();
        readMenu_bar.setIdeaEntranceVisibility(isIdeaShow ? View.VISIBLE : View.INVISIBLE);
        // The guide is only considered when an idea can be written on the page and the book has a
        // positive ID. Local books with ID 0 never get it.
        if (isIdeaShow && bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the post, because the page may have turned before the
                    // runnable ran.
                    if (!layoutCore.isCurtPageSupportWriteIdea()) {
                        return;
                    }
                    if (GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
                        // The GuideUI is created lazily on first use and reused after that.
                        if (getGuideUi(BookBrowserFragment.this) == null)
                            setGuideUi(BookBrowserFragment.this, new GuideUI());
                        getGuideUi(BookBrowserFragment.this).postShow(getActivity(), getRootLayout(BookBrowserFragment.this), "guide_idea_menu_bottom");
                    }
                }
            });

        }

    }


    private void restoreScreenTimeout() {
        // The rest reminder is scheduled before the settings read, so it still runs if reading the
        // system timeout throws.
        scheduleRestReminder();
        try {
            // A failure here is only logged. mScreenTimeOut then keeps its earlier value, and
            // restScreenOn is skipped.
            activity.mScreenTimeOut = Settings.System.getInt(getActivity()
                    .getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            activity.restScreenOn();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Returns true when a chapter download is still running and the exit dialog was shown instead,
     * so the caller must not exit yet. Fee books are looked up in DownloadManager3 by a key built
     * from the book ID. Other books are looked up in BookDownloadManager by file path.
     */
    private boolean checkCacheBeforeExit() {
        BookItem bookItem = bookController == null ? null : bookController.getBookItem();
        // With no book item, the fragment's hash code stands in for the file path and "0" for the
        // book ID. Neither should match a running download.
        final String fFile = bookItem == null ? String.valueOf(hashCode()) : bookItem.mFile;
        final String cacheKey = ChapFeeChecker.buildKey(bookItem == null ? "0" : bookItem.mBookID + "");
        boolean isCache = isFeeBook() ? DownloadManager3.getInstance().isDownloading(cacheKey) : BookDownloadManager.getInstance().isDownloading(fFile);
        if (isCache) {
            APP.showDialog(getString(com.vellelor.iReaderFree.R.string.exit_reading)
                    , APP.getString(com.vellelor.iReaderFree.R.string.chap_download_cache_tip), com.vellelor.iReaderFree.R.array.chap_cache_download
                    , new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int eventID, Object object) {
                            // Event 1 leaves the reader open and the download running.
                            if (eventID == 1) {
                                return;
                            }
                            // exit and stop the running chapter download
                            if (eventID == 12) {
                                // Cancellation is chosen by isSpecialBook, while the running
                                // download was found with isFeeBook. The two checks have to agree,
                                // or the cancel goes to the wrong manager.
                                if (isSpecialBook(BookBrowserFragment.this)) {
                                    DownloadManager3.getInstance().cancelDownload(cacheKey);
                                } else {
                                    BookDownloadManager.getInstance().cancelDownload(fFile);
                                }
                                updateCurrentPage(BookBrowserFragment.this);
                            }
                        }
                    }, null);
            return true;
        }
        return false;
    }

    private void checkNextPage(boolean isNext, int bookID, int id1, int id2, int id3,
                               Bundle b) {
        // The result is discarded, and every parameter is ignored.
        layoutCore.hasNextPageThisChap();
    }



    private void showCatalogWindow(boolean refreshList) {
        // One BookmarkView is made and reused. Its listeners are set again on every call, so they
        // never hold stale state from an earlier opening.
        if (bookmarkView == null) {
            bookmarkView = new BookmarkView(getActivity());
            bookmarkView.setChangeNotifier(bookChangeNotifier);
        }

        bookmarkView.setWindowStatusListener(new ListenerWindowStatus() {
            @Override
            public void onOpened(int ID) {

            }

            @Override
            public void onClosed(int ID) {
                // On close, the catalog source is released and cleared. The download progress
                // callback that matches the book type is also unset, so it stops calling into the
                // closed list.
                getCatalogSource(BookBrowserFragment.this).release();
                setCatalogSource(BookBrowserFragment.this, null);
                if (isSpecialBook(BookBrowserFragment.this)) {
                    String bookId = "0";
                    if (bookController != null && bookController.getBookItem() != null) {
                        bookId = bookController.getBookItem().mBookID + "";
                    }
                    DownloadManager2.getInstance().setCallback(bookId, null);
                } else {
                    BookDownloadManager.getInstance().setCallback(null);
                }
            }
        });
        bookmarkView.setItemListener(new CatalogItemListener() {
            @Override
            public void onItemClick(Object object1, Object object2, int position) {
                mControl.dissmiss(900000001);
                setFloatViewVisible(false);
                if (object2 instanceof ChapterListTab) {
                    ChapterItem item = (ChapterItem) object1;
                    layoutCore.onGotoChap(item.getId());
                    AutoBuySettings.getInstance().logEvent("CLI_bkmu0901", "chapList");

                    ArrayMap<String, String> temp = new ArrayMap<>();
                    // Chapter IDs start at 0, and the event reports them starting at 1. For
                    // example, ID 4 is sent as "5".
                    temp.put("cid", String.valueOf((item.getId() + 1)));
                    BEvent.event("bkmu0901", temp);
                } else if (object2 instanceof BookmarkListTab) {
                    BookMark bookMark = (BookMark) object1;
                    layoutCore.onGotoPosition(bookMark.mPositon);
                    BEvent.event("bkmarkList");
                    hideReadMenu(BookBrowserFragment.this, false);
                } else if (object2 instanceof NoteListTab) {
                    if (object1 instanceof BookHighLight) {
                        // A highlight jumps to its start position. An idea jumps to its end
                        // position.
                        layoutCore.onGotoPosition(((BookHighLight) object1).positionS);
                    } else {
                        layoutCore.onGotoPosition(((PercentIdeaBean) object1).positionE);
                    }
                    BEvent.event("notesList");
                }
                isHighlightShown = true;
                onCatalogJumped(BookBrowserFragment.this);
            }

            @Override
            public void onItemDelete(Object InfoObj, Object objTag, int nDeleteChapterID) {
                // Chapters cannot be deleted from the catalog, so this branch does nothing.
                if (objTag instanceof ChapterListTab) {
                } else if (objTag instanceof BookmarkListTab) {
                    getCatalogSource(BookBrowserFragment.this).deleteBookmark(getActivity(), InfoObj);
                } else if (objTag instanceof NoteListTab) {
                    getCatalogSource(BookBrowserFragment.this).deleteNote(getActivity(), InfoObj, nDeleteChapterID);
                }
            }
        });
        bookmarkView.show(
                mControl,
                bookController,
                layoutCore,
                configChanger.getRenderConfig(),
                contentView != null ? contentView.getWidth() : 0,
                contentView != null ? contentView.getHeight() : 0
        );
    }


    /**
     * Saves, edits or removes the idea attached to the current highlight. When both texts are
     * empty, or the text and note type are unchanged, it returns without touching the database,
     * the listeners or the selection.
     */
    private void saveIdea(String newContent, boolean isNote, String oldContent, boolean oldIsNote,
                          boolean cancel) {
        if (TextUtils.isEmpty(newContent) && TextUtils.isEmpty(oldContent)) {
            return;
        }
        if (!TextUtils.isEmpty(newContent) && newContent.equals(oldContent)
                && oldIsNote == isNote) {
            // content unchanged
            return;
        }

        // An empty new text means this save deletes the idea.
        boolean isDelete = TextUtils.isEmpty(newContent);

        if (!TextUtils.isEmpty(newContent)) {
            BEvent.event("ps_note01");
        }
        if (bookHighLight == null) {
            // When no highlight is held, it is looked up by startTime used as its key ID. If that
            // also returns null, the highlight's fields are not updated below.
            bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(startTime);
        }
        if (bookHighLight != null && bookHighLight.mIdea != null) {
            bookHighLight.mIdea.noteType = isNote ? 1 : 2;
            bookHighLight.unique = CloudDownloadLauncher.buildUnique(CloudDownloadLauncher.getBookKey(bookController
                    .getBookItem()), bookHighLight.positionS, bookHighLight.positionE);
            // chapterId 0 marks an idea that has not been placed yet. Its position is filled once
            // from the layout core, with the chapter stored starting at 1, and only that first
            // fill sends an extra notifyAdd.
            if (bookHighLight.mIdea.chapterId == 0) {
                bookHighLight.mIdea.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
                bookHighLight.mIdea.paragraphId = layoutCore.getHighlightParagraphID();
                bookHighLight.mIdea.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
                bookHighLight.mIdea.notesId = bookHighLight.id;
                bookHighLight.mIdea.chapterName =
                        TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(com.vellelor.iReaderFree.R.string.idea_from_chapter), bookController.getChapterIndex() + 1)
                                : layoutCore.getChapterNameCur();
                bookChangeNotifier.notifyAdd(bookHighLight);
            }
        }
        bookController.updateIdea(bookHighLight, newContent);
        // The branch order matters. A note kind that was already a note, was emptied, or was
        // cancelled is reported as an add before the empty-text case is checked.
        if ((oldIsNote || TextUtils.isEmpty(newContent) || cancel) && isNote) {
            bookChangeNotifier.notifyAdd(bookHighLight);
        } else if (TextUtils.isEmpty(newContent)) {
            // idea removed
            if (!cancel) {
                bookChangeNotifier.notifyDelete(bookHighLight);
                if (!oldIsNote) {
                    bookChangeNotifier.notifyRemove(bookHighLight, false);
                }
            }
        } else if (!isNote) {
            boolean isUpdate = (cancel && !isDelete) || oldIsNote;
            bookChangeNotifier.notifyUpdate(bookHighLight, !isUpdate, null);
        } else {
            // True when a delete was cancelled, or when a non-empty save was not cancelled.
            boolean isDelete2Bookmark = (isDelete && cancel) || (!isDelete && !cancel);
            bookChangeNotifier.notifyUpdate(bookHighLight, isDelete2Bookmark, null);
            if (!isDelete) {
                bookChangeNotifier.notifyRemove(bookHighLight, false);
            }
        }
        // The selection is cleared and window 900000002 is closed on every path that reaches this
        // point.
        clearHighlightSelection();
        mControl.dissmiss(900000002);
    }


    public static void postRunnable(BookBrowserFragment activity0, Runnable runnable) {
        activity0.runWithOverlayFade(runnable);
    }

    public static String setCurrentTag(BookBrowserFragment activity0, String s) {
        activity0.currentTag = s;
        return s;
    }

    public static boolean setMenuEnabled(BookBrowserFragment activity0, boolean b) {
        activity0.menuEnabled = b;
        return b;
    }

    public static FragmentPresenter getPresenterRef(BookBrowserFragment activity0) {
        return activity0.mPresenter;
    }

    public static void callRefreshPage(BookBrowserFragment activity0, int mainActID) {
        activity0.refreshPage(mainActID);
    }

    private void scheduleLongPress() {
        // Without a handler nothing is scheduled, so the chapter tail never gets marked as shown.
        if (getHandler() == null) {
            return;
        }

        if (autoReadTask == null) {
            autoReadTask = new DelayedEnableRunnable();
        }
        getHandler().postDelayed(autoReadTask, ViewConfiguration.getLongPressTimeout());
    }


    private void fetchBookContent() {
        final ReaderPanel readerPanel = getAdController();
        if (readerPanel != null) {
            readerPanel.update(false, false);
        }

        ChapterAdManager.getInstance().requestPendant(getBookIdText(), new ChapterAdManager.PendantCallback() {
            @Override
            public void onResult(final PendantData data) {
                // With no pendant data, read-task data is sent instead, even on the default
                // chapter. A non-null result on the default chapter is dropped.
                if (data == null) {
                    sendReadTaskData();
                    return;
                }

                if (isDefaultChapter()) {
                    return;
                }
                if (data.pendant == null) {
                    sendReadTaskData();
                } else {
                    // The pendant is shown on the application handler, and only while the fragment
                    // still has an activity. The callback can arrive after the fragment has
                    // detached.
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                setNewUserTask(BookBrowserFragment.this, data.pendant);
                                showPendant(BookBrowserFragment.this);
                            }
                        }
                    });
                }
            }
        });
    }


    private void setSearchListener() {
        searcher.setListener(new Searcher.OnSearchListener() {
            // The search window is fetched again on every callback and may be closed or replaced
            // at any time. If it is not showing, the event is dropped.
            private WindowReadSearch getSearch() {
                AbsWindow window = mControl.getWindow(800000000);
                if (window instanceof WindowReadSearch) {
                    return (WindowReadSearch) window;
                }
                return null;
            }

            @Override
            public void onSearchStart() {
                WindowReadSearch window = getSearch();
                if (null != window) {
                    window.onSearchStart();
                }
            }

            @Override
            public void onSearchChange() {
                WindowReadSearch window = getSearch();
                if (null != window) {
                    window.onSearchChange();
                }
            }

            @Override
            public void onSearchComplete(boolean ended, boolean success) {
                WindowReadSearch window = getSearch();
                if (null != window) {
                    // A finished search reports whether it succeeded. An unfinished one reports
                    // that partial results are ready.
                    if (ended) {
                        window.onSearchEnd(success);
                    } else {
                        window.onSearchOK();
                    }
                }
            }
        });
    }

}
