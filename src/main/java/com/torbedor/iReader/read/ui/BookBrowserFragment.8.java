package com.torbedor.iReader.read.ui;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import readhelper.BookNoteMenu;
import readhelper.BookPageListener;
import readhelper.BookSession;
import readhelper.ReadOptionsHelper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;

import app.reader.popup.ReadStatLogger;

import chapterad.ChapterAdManager;

import textutil.StringUtil;

import app.analytics.SensorsTracker;
import java.util.ArrayList;

import app.misc.BookShelf;

import readbook.BookContent;
import readbook.ChapterPage;

import org.json.JSONException;

import app.fee.BookBrowserPresenter;

import app.tts.TtsController;
import app.readtime.ReaderPanel;
import app.readtime.ReadTimeDataSource;
import bookstate.BookStateHolder;
import bookstate.BookStateSaver;
import viprequest.VipInfoRequest;
import vipdata.ChapterInfo;
import cloudnote.CloudNoteManager;
import cloudnote.CloudNoteUtil;
import filecache.FileCache;
import shelf.ShelfSortInfo;
import readrecord.ReadRecordManager;
import chapfee.ChapFeeChecker;
import download.DownloadTasks;
import feature.FeatureSwitches;
import drmlog.DrmLogger;
import vip.VipManager;

/**
 * Reader screen for an opened book. Bridges the layout core callbacks (events, token loading,
 * chapter graph keywords) to the Java UI, and exposes static accessors so that helper classes can
 * reach its fields and private methods.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener,
        JNIChapterGraphKeywordCallback {

    public LayoutCore layoutCore;
    public boolean chapterAdRequested;
    public BookContent bookController;
    public IReadWidget readWidget;
    public HighLighter highLighter;
    public SystemBarTintManager systemBarTintManager;
    public TtsController ttsController;
    public BookNoteMenu bookLoader;
    public CountDownTimer countDownTimer;
    public AdProxy adProxy;
    public View.OnKeyListener keyListener;
    public IAdView adView;
    public JNIDividePageCallback dividePageCallback;
    public IAdPosManager adPosManager;
    public JNINavigationCallback navigationCallback;
    public boolean bookOpened;
    public GestureDetector gestureDetector;
    public String bookPath;
    public ReadOptionsHelper readerHelper;
    public BookSession autoScrollHelper;
    public FrameLayout rootLayout;
    public BookStateHolder readStateHolder;
    public boolean stateChanged;
    public KnowledgeFloatView knowledgeFloatView;
    public boolean isLoading2;
    public ReaderPanel adController;
    public boolean isPaused;
    public boolean isBookLoaded;
    public BookHighLight bookHighLight;
    public boolean isAutoScroll;
    public boolean isMenuShown;
    public String bookId;
    public String promptMessage;
    public String promptLabel;
    public DelayedEnableRunnable autoScrollTmpTask;
    public boolean isAdLoaded;
    public int adCount;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int readChapterIndex = -1;
    public boolean volumePageEnabled = false;
    public boolean paidActionTriggered = false;
    public int displayMode = 1;
    public int currentChapterIndex = -1;
    public int feeChapterIndex = -1;
    public boolean isLoadingChapter = false;

    /**
     * The banner is shown 500 ms after the chapter info arrives, and skipped if a page turn is in
     * progress by then. The view is touched on the UI thread only when the banner has both a title
     * and a message.
     */
    private void requestVipToast(String bookid) {
        if (mPresenter != null && getHandler() != null) {
            mPresenter.loadChapterInfo(bookid, new VipInfoRequest.ChapterInfoCallback() {
                @Override
                public void onChapterInfo(final ChapterInfo chapterAdInfo) {
                    BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getPageTurningFlag(BookBrowserFragment.this)) {
                                return;
                            }
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (chapterAdInfo != null
                                            && chapterAdInfo.banner != null
                                            && !TextUtils.isEmpty(chapterAdInfo.banner.title)
                                            && !TextUtils.isEmpty(chapterAdInfo.banner.message)) {
                                        getVipToastView(BookBrowserFragment.this).show(chapterAdInfo.banner.title, chapterAdInfo.banner.message);
                                    }
                                }
                            });
                        }
                    }, 500L);
                }

                @Override
                public void onLoadFail() {

                }
            });
        }
    }

    public static boolean setMenuShown(BookBrowserFragment fragment, boolean menuShown) {
        fragment.isMenuShown = menuShown;
        return menuShown;
    }

    public static void doReopenBook(BookBrowserFragment fragment) {
        fragment.reopenBook();
    }

    public static IdeaAdapter doCreateIdeaAdapter(BookBrowserFragment fragment, ListView listView, boolean reset) {
        return fragment.createIdeaAdapter(listView, reset);
    }

    public static void doCloseMenus(BookBrowserFragment fragment) {
        fragment.closeMenus();
    }

    public static GestureDetector getGestureDetector(BookBrowserFragment fragment) {
        return fragment.gestureDetector;
    }

    public static void doRefreshReadState(BookBrowserFragment fragment) {
        fragment.refreshReadState();
    }

    private void exitReader() {
        reportLeaveReadPage();
        if (mPresenter != null) {
            mPresenter.sendCountDownState(4, null);
        }

        APP.clearBookStatus();
        //JAVA->JNI 关闭书籍
        try {
            ArrayMap<String, String> bookMap = new ArrayMap<>();
            // This dereferences bookController before the null check further down. If there is no
            // controller, the exception is swallowed by the catch, and the bk01 event and all
            // shelf saving are skipped.
            String strBookId = String.valueOf(bookController.getBookItem().mBookID);
            // For resource type 1 the pair is reported the other way round. The resource id goes
            // out as "bid" and the book id as "cid". Otherwise "cid" is the chapter index of the
            // current layout position.
            if (bookController.getBookItem().mResourceType == 1) {
                bookMap.put("bid", String.valueOf(bookController.getBookItem().mResourceId));
                bookMap.put("cid", strBookId);
            } else {
                bookMap.put("bid", strBookId);
                bookMap.put("cid", String.valueOf(core.getPositionChapIndex(
                        layoutCore.getPosition())));
            }
            BEvent.event("bk01", bookMap);

            // The loaded and paused flags are reset before any teardown that might throw. This way
            // a failure later in the block still leaves the fragment marked as closed.
            this.isBookLoaded = false;
            this.isPaused = false;
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            Intent intent = null;
            boolean isFromSimiSearch = true;
            if (bookController != null) {
                if (bookOpened) {
                    isFromSimiSearch = bookController.isFromSimilarSearch();
                }

                String chapterName = "";
                // The chapter name is captured before cancelOpen and close. After those calls the
                // layout core can no longer report the current chapter. If the core has no name,
                // the string is built from the 1-based index, so chapter index 0 shows as 1.
                if (bookOpened && layoutCore.isBookOpened()) {
                    if (TextUtils.isEmpty(layoutCore.getChapterNameCur())) {
                        chapterName = String.format(APP.getString(com.vellelor.iReaderFree.R.string.idea_from_chapter),
                                bookController.getChapterIndex() + 1);
                    } else {
                        chapterName = layoutCore.getChapterNameCur();
                    }
                }
                // Progress is saved before the core is cancelled and closed. Later,
                // saveReadProgress still reads the chapter index, position and percent from
                // layoutCore, so this order must be kept.
                bookController.saveProgress(0, 0);
                layoutCore.cancelOpen();

                if (bookController instanceof ChapterPage) {
                    ChapterPage page = (ChapterPage) bookController;
                    page.cancelTasks();
                    page.release();
                }

                if (bookController.getBookItem() != null) {
                    if (BookShelf.getInstance().containsBook(bookController.getBookItem().mFile)
                            && BookShelf.getInstance().isSerialBook(bookController.getBookItem()
                            .mType)) {
                        // For a custom progress mode, full serial progress is switched on before
                        // the percent is read. Because of this, the stored value reflects the
                        // whole serial book.
                        if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0) {
                            layoutCore.setEnableSerialFullProgress(true);
                        }
                        BookShelf.getInstance().saveReadProgress(bookController.getBookItem().mBookID,
                                bookController.getBookItem().mFile, bookController.getReadPosition(),
                                bookController.getChapterInfo(
                                        layoutCore.getChapIndexCur()),
                                layoutCore.getPositionPercent(),
                                (layoutCore.isChapTailPageCur()&&isAtLastChapter() &&
                                        layoutCore.getPositionPercent() > 0)
                                        ||
                                        isLoadingChapter,isCurrentModeBlocked(),
                                bookController.getBookItem().isEnd());
                        BookShelf.getInstance().saveLastChapter(bookController.getBookItem().mBookID,
                                chapterName, bookPath);
                    }
                }
            }

            if (highLighter != null) {
                highLighter.recycle();
            }
            // The core is closed only after every read of its position above. Moving this earlier
            // would make the saved progress invalid.
            if (layoutCore != null) {
                layoutCore.close();
            }

            // Result code 4 is the normal exit and always carries isOverStatus. When loading or
            // auto scroll is active, code 20 is sent only to offer the similar-book float for an
            // unavailable book that did not come from similar search.
            if (!isLoading2 && !isAutoScroll) {
                intent = new Intent();
                intent.putExtra("isOverStatus", isBookUnavailable());
                if (getBookId4() > 0 && isBookUnavailable()) {
                    intent.putExtra("isShowSimilarityFloat", !isFromSimiSearch);
                    intent.putExtra("bookId", getBookId4());
                    intent.putExtra("bookName", getBookName3());
                }
                setResult(4, intent);
                getActivity().setResult(4, intent);
                isLoading2 = false;
            } else {
                if (getBookId4() > 0 && !isFromSimiSearch && isBookUnavailable()) {
                    intent = new Intent();
                    intent.putExtra("isShowSimilarityFloat", true);
                    intent.putExtra("bookId", getBookId4());
                    intent.putExtra("bookName", getBookName3());
                    setResult(20, intent);
                    getActivity().setResult(20, intent);
                }
            }

            // This runs inside the try. If the book item is null, the cloud note sync, the cache
            // removal and the shelf notification are all skipped together.
            BookItem book = bookController.getBookItem();
            CloudNoteManager.getInstance().syncOnClose(book.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            FileCache.getInstance().remove(book.mFile);
            if (bookLoader != null) {
                bookLoader.dismiss();
            }

            // 通知书架更新书的信息
            if (APP.mBookShelfHandler != null) {
                ShelfSortInfo sort = new ShelfSortInfo();
                sort.resourceType = book.mResourceType;
                sort.filePath = book.mFile;
                sort.coverPath = book.mCoverPath;
                sort.bookType = book.mType;
                sort.bookName = book.mName;
                sort.bookId = book.mBookID;
                sort.isFolder = DBAdapter.isFolderTypeBookShelf(book.mClass);
                Message msg = Message.obtain();
                // The message code 1111115 must match what the shelf handler expects for a book
                // information update.
                msg.what = 1111115;
                msg.obj = sort;
                APP.mBookShelfHandler.sendMessage(msg);
            }
            if (readWidget != null) {
                readWidget.finish();
            }

        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }
        // These steps run outside the try, so records, ads, fee checks and downloads are cleaned
        // up even when the save step above failed.
        ReadRecordManager.flush();
        if (adController != null) {
            adController.close(true,false);
        }
        ChapFeeChecker.clear(getBookId4());
        DownloadTasks.cancelAll();

        // The fragment may already be detached. In that case there is no activity to finish or
        // navigate from.
        if (getActivity() == null) {
            return;
        }

        if (isAdLoaded) {
            int totalTime = ReadTimeDataSource.getInstance().getReadTimeBean().getCurReadTotalTime();
            // If the total read time minus adCount is greater than 30, the user goes to the store.
            // For example, a total of 100 with adCount 60 gives 40, which goes to the store. A
            // difference of exactly 30 goes to main page tab 2 instead. With ads loaded the
            // activity is not finished here; navigation replaces it.
            if (totalTime - adCount > 30) {
                LOG.I("yf", "阅读时间--" + (totalTime - adCount));
                APP.mReadBookTime = totalTime - adCount;
                PluginRely.jumpToBookStore(getActivity(), true, ChannelManager.getInstance().getPreferenceIndex());
            } else {
                PluginRely.jumpToMainPage(getActivity(), 2);
            }
            Util.overridePendingTransition(getActivity(),
                    0, com.vellelor.iReaderFree.R.anim.anim_book_read_out);
            return;
        }
        getActivity().finish();
        Util.overridePendingTransition(getActivity(),
                0, com.vellelor.iReaderFree.R.anim.anim_book_read_out);
    }

    /**
     * 点击复制摘要
     */
    private void copySummary() {
        String content;
        if(bookHighLight != null)
        {
            content = bookHighLight.summary;
        }
        else
        {
            // With no stored highlight, the core's current selection is copied. The arguments -1
            // and 0 are passed as they stand.
            content = layoutCore.getHighlightContent(-1, 0);
        }

        // When the language option is set, the text is converted with core.convertStrFanJian in
        // mode 1 before it goes to the clipboard.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            content = core.convertStrFanJian(content, 1);
        }

        // Clipboard access failures are only logged. The selection is still cleared afterwards, so
        // the reader never stays in selection mode.
        try {
            final ClipboardManager clipboard = (ClipboardManager) getActivity()
                    .getApplicationContext().getSystemService(
                            Context.CLIPBOARD_SERVICE);
            // 复制到粘贴板
            clipboard.setText(content);
            APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.content_copy));
        } catch (Throwable e) {
            LOG.e(e);
        }
        clearHighlightSelection();
    }

    private boolean checkSdcardAndExit() {
        // With no controller, the book is treated as an sdcard book, so the sdcard check still
        // runs.
        boolean isSdcardBook = (bookController != null) ? !PATH
                .isInternalBook(bookController.getBookItem().mFile) : true;
        if (isSdcardBook) {
            // The reader is finished only when Util.toastSdcard returns true. The return value
            // tells the caller to stop its own work.
            if (Util.toastSdcard()) {
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * 停止滚屏阅读
     */
    private void stopAutoRead() {
        if (readerHelper != null && readerHelper.isAutoScrolling()) {
            readerHelper.stopAutoScroll();
        }
    }

    private void openKnowledge(boolean isOpenFloatView, String bookId, String chapId, String keyword) {
        if (getActivity() == null) {
            return;
        }
        // The float view is hidden before navigating. When the view is being recovered, its tag
        // holds the position string to jump back to before the knowledge page opens.
        setFloatViewVisible(false);
        if (isOpenFloatView && layoutCore != null && knowledgeFloatView != null && knowledgeFloatView.getTag() != null) {
            String pos = (String) knowledgeFloatView.getTag();
            layoutCore.onGotoPosition(pos);
        }
        Bundle bundle = new Bundle();
        //是否竖屏
        boolean isPortrait;
        // Without the host activity, portrait orientation is assumed.
        if (activity != null) {
            isPortrait = activity.isScreenPortrait();
        } else {
            isPortrait = true;
        }
        bundle.putBoolean("intent_key_knowledge_is_portrait", isPortrait);
        bundle.putString("intent_key_knowledge_from", "intent_value_knowledge_feed");
        bundle.putString("intent_key_knowledge_bookid", bookId);
        bundle.putString("intent_key_knowledge_chap", chapId);
        bundle.putString("intent_key_knowledge_query", keyword);
        bundle.putBoolean("intent_key_knowledge_is_recover", isOpenFloatView);

        Intent intent = new Intent(getActivity(), ActivityKnowledge.class);

        intent.putExtras(bundle);
        // Request code 12289 identifies the knowledge page result in onActivityResult.
        startActivityForResult(intent, 12289);

        Util.overridePendingTransition(APP.getCurrActivity(),
                com.vellelor.iReaderFree.R.anim.push_bottom_in,
                com.vellelor.iReaderFree.R.anim.push_bottom_out);
    }

    public static String setPromptMessage(BookBrowserFragment fragment, String promptMessage) {
        fragment.promptMessage = promptMessage;
        return promptMessage;
    }

    public static boolean checkFeeBook(BookBrowserFragment fragment) {
        return fragment.isFeeBook();
    }

    public static void doShowFooterLoading(BookBrowserFragment fragment, ListView listView, View footerView) {
        fragment.showFooterLoading(listView, footerView);
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isVolumePageEnabled(BookBrowserFragment fragment) {
        return fragment.volumePageEnabled;
    }

    public static void doUpdateFloatView(BookBrowserFragment fragment) {
        fragment.updateFloatView();
    }

    private void saveBookState(Bundle bundle) {
        if (bookController != null && bookController.getBookItem() != null) {
            BookStateSaver.save(bundle, String.valueOf(bookController.getBookItem().mBookID), bookController.getBookItem().mName);
        }
    }

    private void deleteHighlight() {
        BookHighLight highLight = bookHighLight;
        if (highLight != null) {
            // The local copy lets the controller delete the highlight even though the field may be
            // changed meanwhile. The field is checked again before its positions are used for the
            // cloud note key.
            bookController.deleteHighlight(highLight);
            if (bookHighLight != null) {
                // 同步删除云端笔记
                String bookKey = CloudNoteUtil.getBookKey(bookController.getBookItem());
                // The cloud deletion is sent only when the book has a cloud key. Local deletion
                // has already happened either way.
                if (!StringUtil.isEmpty(bookKey)) {
                    String noteKey = CloudNoteUtil.getNoteKey(bookKey, bookHighLight.positionS, bookHighLight.positionE);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(noteKey);
                    CloudNoteManager.getInstance().deleteNotes(2, bookKey, list);
                }
                bookHighLight = null;
            }
        } else {
            bookController.deleteSelectedHighlight();
        }
        clearHighlightSelection();
    }

    private boolean isFeeBook() {
        // A fee book is one whose item type is 24. Both the controller and the item must be
        // present.
        return bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mType == 24;
    }

    private final void onGraphKeywordClicked(int graphId) {
        if (layoutCore != null && bookController != null && !TextUtils.isEmpty(bookId)) {
            // When the knowledge feature is off, the tap only leaves highlight mode. Nothing is
            // opened or logged.
            if (!FeatureSwitches.getInstance().isKnowledgeEnabled()) {
                if (layoutCore != null) {
                    layoutCore.exitHighlight();
                }
                return;
            }
            String content = layoutCore.getGraphKeywordContent(graphId);
            // An empty keyword content means there is nothing to query, so neither the page nor
            // the click event is produced.
            if (TextUtils.isEmpty(content)) {
                return;
            }

            openKnowledge(false, bookId, "" + bookController.getChapterIndex(), content);

            EventMapData mapData = new EventMapData();
            mapData.page_type = "reading";
            mapData.page_name = bookController.getBookItem() != null ? bookController.getBookItem().mName : "";
            mapData.page_key = bookId;
            mapData.cli_res_type = "bt";
            mapData.cli_res_name = content;
            mapData.cli_res_pos = layoutCore.getChapterNameCur();
            mapData.block_type = "kws";
            mapData.block_name = "实体词区";
            mapData.station_uid = "S156522787854147";
            Util.clickEvent(mapData);
        }
    }

    private void unlockChapter() {
        if (isFeeBook()) {
            // If the book is not open yet, opening it at the fee chapter completes the unlock. If
            // it is open, a new DRM log session is started and chapter fee processing is resumed
            // for that chapter.
            if (!bookOpened) {
                onBookOpened(feeChapterIndex);
            } else {
                DrmLogger.getInstance().newSession();
                DrmLogger.getInstance().log("chapFee,resumeDrm,bookId=" + getBookId4() + ",chapter=" + feeChapterIndex);
                resumeChapterFee(getBookId4(), feeChapterIndex, true);
            }
        } else {
            // For books that are not fee books, the unlock is delegated to the handler as message
            // 410.
            getHandler().sendEmptyMessage(410);
        }
    }

    private void startAutoReading(final WindowBase window) {
        try {
            // A tracking failure is only printed, so it does not stop auto reading.
            SensorsTracker.trackReadSettingsButton("自动阅读", "none", "自动阅读", getSensorPageInfo2());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without the "type_all" permission the user is sent to the order page, and auto reading
        // does not start.
        if (!VipManager.getInstance().hasPermission("type_all")) {
            jumpToOrder();
            return;
        }

        // Auto scroll is refused on an HTML fee page with a toast. This is checked before waiting
        // for readiness.
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_auto_scroll);
            return;
        }
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (window != null) {
                    window.closeWithoutAnimation();
                }
                // Auto reading is supported only for single-page horizontal layout. Two-page and
                // vertical modes only show a toast.
                if (layoutCore.isTwoPage()) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.double_flip_not_import_autoreading));
                } else if (bookController.isVerticalLayout()) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.vertical_layout_not_import_autoreading));
                } else {
                    try {
                        ReadStatLogger.logAutoRead(getBookIdString(), getBookName3());
                        SensorsTracker.trackButtonClick("阅读器", "readMachineAutoReading", "0");
                    } catch (Exception e) {
                    }
                    TaskMgr.getInstance().addFeatureTask(11);
                    showAutoScrollTip();
                    // The knowledge view and its close button are disabled while auto scroll runs,
                    // so taps do not interrupt scrolling.
                    if (null != getKnowledgeView(BookBrowserFragment.this)) {
                        getKnowledgeView(BookBrowserFragment.this).setEnabled(false);
                        getKnowledgeView(BookBrowserFragment.this).closeButton.setEnabled(false);
                    }
                    layoutCore.onTryStartAutoScroll();
                    ((BookBrowserPresenter) peekPresenter2(BookBrowserFragment.this)).onAutoScrollStart();
                }
            }
        });
    }

    public static String setPromptLabel(BookBrowserFragment fragment, String promptLabel) {
        fragment.promptLabel = promptLabel;
        return promptLabel;
    }

    public static Runnable getPendingRunnable(BookBrowserFragment fragment) {
        return fragment.pendingRunnable;
    }

    public static void doShowIdeaLoadFailed(BookBrowserFragment fragment, ListView listView, View footerView, String message) {
        fragment.showIdeaLoadFailed(listView, footerView, message);
    }

    public static FragmentPresenter peekPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setVolumePageEnabled(BookBrowserFragment fragment, boolean enabled) {
        fragment.volumePageEnabled = enabled;
        return enabled;
    }

    private void adjustMenuBarPadding(ReadMenu_Bar bar) {
        if (bar == null) {
            return;
        }
        if (getActivity() != null && getActivity().getWindow() != null) {
            // 窗口未占满屏幕宽度时不留状态栏间距
            if (getActivity().getWindow().getDecorView().getWidth() >= DeviceInfor.DisplayWidth()) {
                bar.setBarPadding(getStatusBarHeight(getActivity()));
            } else {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
                bar.setBarPadding(0);
            }
        }
    }

    private void checkChapterAd() {
        boolean freeOrTrial = isFreeOrTrial();
        int chapterIndex = 0;
        // An ad is considered only for free or trial reading, and then only in free mode or when
        // the chapter ad manager agrees.
        boolean showAd = freeOrTrial && (FreeControl.getInstance().isCurrentFreeMode()
                || ChapterAdManager.getInstance().shouldShowAd(ttsController, layoutCore, isFreeOrTrial()));
        if (adView != null && mPresenter != null && showAd) {
            String adBookId = getBookId2();
            String position = bookController.getCurrentPosition();
            // The chapter index falls back to 0 when the controller has no current position.
            if (!StringUtil.isEmpty(position)) {
                chapterIndex = core.getPositionChapIndex(position);
            }
            // A book id of "0" or an empty id is not reported. The requested flag is set only when
            // the ad is actually notified.
            if (!TextUtils.isEmpty(adBookId) && !"0".equals(adBookId)) {
                chapterAdRequested = true;
                notifyChapterIndexToAd(chapterIndex);
            }
        }
    }
}
