package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.analytics.SensorsTracker;
import autobuy.AutoBuySettings;
import book.BookContent;
import bookmark.BookmarkMenu;
import cache.ResourceCacheManager;
import chapter.ChapterBanner;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import freebook.FreeBookDao;
import logging.OpenBookLogger;
import popup.PopupHelper;
import app.fee.BookBrowserPresenter;
import app.misc.BookPurchaseManager;
import app.readtime.ReadTimeDataSource;
import reader.AutoBuyReporter;
import reader.BookOpener;
import reader.BookPageListener;
import recent.RecentBookRecorder;
import report.BookReporter;
import shelfad.BookshelfAdHelper;
import stats.ReadStatsManager;
import app.tts.TtsController;
import util.StringUtil;
import widget.BookmarkView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 阅读页面
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    public boolean isReady;
    public WindowBase bookMenuWindow;//菜单
    public View contentView;
    public LayoutCore bookTool; // 排版核心
    public BookContent bookController;
    public HighLighter highLighter;
    public TtsController ttsController;
    public ReadDuration readDuration;
    public TWSManager mTwsCallbackManager;
    public ReadDuration readDuration2;
    public BookOpener bookOpener;
    public boolean hasNewChapter;
    public BookBrowserAudioLayout audioLayout;
    public CountDownTimer countDownTimer;
    public View.OnKeyListener keyListener;
    public IAdView mAdView;
    public JNIDividePageCallback dividePageCallback;
    public IAdPosManager adPosManager;
    public JNINavigationCallback navigationCallback;
    public IAdPosManager adPosManager2;
    public BroadcastReceiver broadcastReceiver;
    public int currentMode;
    public String bookPath; // 此时的真实全路径
    public InsertPageAdContainerFrameLayout mBookView;
    public AdFrameLayout adContainer;
    public LinearLayout adLayout;
    public FrameLayout mContentFrameLayout;
    public ChapterBanner bookChangeNotifier;// 书书籍变化Notifier
    public BookmarkView bookmarkView;
    public BookshelfAdHelper bookshelfAdHelper;
    public ConfigChangeListener mObserver;
    public KnowledgeFloatView mKnowledgeFloatView;
    public boolean isLoading2;
    public boolean isPaused;
    public boolean isBookLoaded;
    public int touchState;
    public float lastTouchY;
    public int lastOrientation;
    public boolean isTouchMoved;
    public boolean isMenuShowing;
    public BookmarkMenu bookmarkMenu;
    public String bookDetailData;
    public String authorName;
    public boolean isAudioActive;
    public IAdView adView2;
    public LayoutInflater layoutInflater;
    public String currentChapterName;
    public int mTouchSlop;
    public String bookId; // 书籍id
    public WindowCustomBackgroundTheme backgroundThemeWindow;//自定义背景
    public boolean isFontChanging;// 正在修改字号中。
    public boolean isAdLoaded;
    public int currentChapter;
    public int adCount;
    public WindowReadFontList fontListWindow;//字号列表
    public Activity_BookBrowser_TXT activity;
    public String insertPageAdPosition = "ad_insert_page_new";
    public int lastPageIndex = -1;
    public int lastChapterIndex = -1;
    public Time mTime = new Time();
    public MotionEvent lastMotionEvent = null;
    public boolean isFirstShow = true;
    public String bookType = "";
    public int currentChapterIndex = -1;
    public int[] insetArray = {0, 0, 0, 0};
    public boolean isPositionCreated = false;

    /**
     * Holds the fragment only weakly, so a registered listener does not keep a closed reader
     * alive; every callback must handle the fragment being gone.
     */
    public static class ConfigChangeListener implements ChapterBanner.ConfigObserver {

        public WeakReference<BookBrowserFragment> fragment;

        public ConfigChangeListener(BookBrowserFragment f) {
            fragment = new WeakReference<>(f);
        }

        @Override
        public void onConfigChanged(boolean change, ArrayList<Integer> types) {
            // Skips the callback when the fragment has been collected or the layout core is not
            // yet created.
            if (fragment != null && fragment.get() != null && fragment.get().bookTool != null) {
                // Re-applies layout only when the changed config types include the one this
                // fragment reports; other changes are ignored.
                if (types.contains(BookBrowserFragment.getPageTurnCount(fragment.get()))) {
                    fragment.get().bookTool.applyConfigChange();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lastOrientation = -1;
        activity = (Activity_BookBrowser_TXT) getActivity();

        this.isPaused = false;
        this.isBookLoaded = false;
        this.isAudioActive = false;
        this.currentChapter = 0;

        BookReporter.getInstance().prepare();
        // Book arguments are read only on first creation; when the view is rebuilt with a live
        // controller, the existing book and position are kept.
        if (bookController == null) {
            Bundle mBundle = getArguments();
            bookPath = mBundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_PATH);
            bookId = mBundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_ID, "");
            int chapterIndex = mBundle.getInt(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, -1);
            boolean isLeaveChapter = mBundle.getBoolean(Activity_BookBrowser_TXT.KEY_SKIP_CHAPTER_JUMP, false);
            boolean hideOnShelf = mBundle.getBoolean(Activity_BookBrowser_TXT.KEY_HIDE_ON_SHELF, false);
            isPaused = mBundle.getBoolean(Activity_BookBrowser_TXT.KEY_PREVIEW_MODE, false);
            currentMode = mBundle.getInt(Activity_BookBrowser_TXT.KEY_OPEN_MODE, 0);
            bookDetailData = mBundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_DETAIL, "");
            authorName = mBundle.getString(Activity_BookBrowser_TXT.KEY_AUTHOR_NAME, "");
            // A missing or empty path cannot be opened, so the jump flag is cleared, the page is
            // refreshed, the activity finishes and no view is returned.
            if (bookPath == null || "".equals(bookPath)) {
                Activity_BookBrowser_TXT.sCanJumpChapter = false;
                refreshPage(5);
                getActivity().finish();
                return null;
            }
            bookController = BookContent.open(bookPath);
            if (bookController != null) {
                bookController.setPreviewMode(isPaused);
                if (bookController.getBook() != null && TextUtils.isEmpty(bookId)) {
                    bookId = String.valueOf(bookController.getBook().mBookID);
                    BookPurchaseManager.getInstance().setBookId(bookController.getBook().mBookID);
                }
            }
            // An explicit chapter jump needs a controller, a non-negative index, no skip request
            // and the one-shot static flag; otherwise the saved reading position is used.
            if (bookController != null && chapterIndex >= 0 && !isLeaveChapter && Activity_BookBrowser_TXT.sCanJumpChapter) {
                // The second argument is 1 only when book detail data was passed and the target is
                // chapter 0, and 0 in every other case.
                String content = core.createPosition(chapterIndex, !TextUtils.isEmpty(bookDetailData) && (chapterIndex == 0) ? 1 : 0, false);
                if (content != null) {
                    bookController.setPosition(content);
                }
                // Set even when no position string was produced, marking that a jump was requested
                // for this open.
                isPositionCreated = true;
            }
            if (bookController != null && hideOnShelf) {
                bookController.getBook().mShelfHide = true;
            }
            // The jump flag is cleared after every first creation so a later open does not repeat
            // the jump.
            Activity_BookBrowser_TXT.sCanJumpChapter = false;
        }


        // The book id must be numeric here; Integer.valueOf throws NumberFormatException on any
        // other non-empty string.
        if (!TextUtils.isEmpty(bookId)) {
            mPresenter.freeBookRecord = FreeBookDao.getInstance().queryByBookId(Integer.valueOf(bookId));
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        contentView = View.inflate(getActivity(), R.layout.browser_txt, null);
        adLayout = contentView.findViewById(R.id.ll_main_container);
        mContentFrameLayout = contentView.findViewById(R.id.brower_txt_id);
        mBookView = contentView.findViewById(R.id.book_container);
        adContainer = contentView.findViewById(R.id.ad_container);
        mKnowledgeFloatView = contentView.findViewById(R.id.float_knowledge);
        mKnowledgeFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                showDetail(BookBrowserFragment.this, true, getBookPath(BookBrowserFragment.this), "", "");
            }
        });
        mKnowledgeFloatView.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFloatViewVisible(false);
            }
        });
        mBookView.setFragment(this);
        adContainer.setFragment(this);
        ConfigMgr.getInstance().mBakDBBookOpening = false;
        // 记录
        OpenBookLogger.getInstance().record("");
        // The storage check runs before the controller is used, so a missing card closes the
        // reader instead of failing while reading the book.
        if (checkSdcardAndExit()) {
            finish();
            return null;
        }

        {
            // Reached when BookContent.open returned null; the user gets a toast and the activity
            // closes before any book field is touched.
            if (bookController == null) {
                APP.showToast(R.string.tip_openbook_fail);
                refreshPage(4);
                finish();
                return null;
            }
            //直接阅读进书  点击删除书籍推荐广告
            FileDownloadManager.getInstance().removeRecommedDb(bookPath, bookController.getBook().mType, getBookId4());
            /** 阅读相关统计 **/
            int chapterID = 0;

            String position = bookController.getSavedPosition();

            // With no saved position the reported chapter stays 0.
            if (!StringUtil.isEmpty(position))
                chapterID = core.getPositionChapIndex(position);

            bookType = PopupHelper.getBookTypeName(bookController.getBook().mType);

            mPresenter.reportBookClick(bookController.getBook(), chapterID, bookType);
        }

        // Any positive count of new chapters marks the book as updated.
        hasNewChapter = bookController.getBook().mNewChapCount > 0;
        layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        {

            isLoading2 = false;

            bookOpener = new BookOpener();
            bookOpener.setBookContent(bookController);

            ttsController = new TtsController(APP.getAppContext(), bookTool, bookController);
            registerTtsCallback();
            mTwsCallbackManager = new TWSManager(getBookIdString(), mPresenter);
            mTwsCallbackManager.restoreArguments(getArguments());
            bindTwsListener();

            RecentBookRecorder.getInstance().recordBook(bookController.getBook().mID);
        }

        // 旧版魅族机型隐藏导航栏
        if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 14 && !TextUtils.isEmpty(Build.BRAND) && "Meizu".equalsIgnoreCase(Build.BRAND)) {
            mContentFrameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // These list and font window indexes are static, so they are reset here to stop the
        // previous book's tab and scroll offsets carrying over.
        WindowUIChapList.gTabIndex = 0;
        WindowUIChapList.gMarkLastIndex = 0;
        WindowUIChapList.gMarkLastOffset = 0;
        WindowUIChapList.gNotesLastIndex = 0;
        WindowUIChapList.gNotesLastOffset = 0;


        WindowReadFont.gLastItemIndex = 0;

        GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);

        mObserver = new ConfigChangeListener(this);

        // 设置书籍的变更提醒adapter
        bookChangeNotifier = new ChapterBanner(bookController.getBook());
        // The controller gets only a weak reference to the notifier; this fragment field is what
        // keeps it alive until onDestroy.
        bookController.setObserver(new WeakReference<>(bookChangeNotifier));
        IntentFilter filter = new IntentFilter("action_delete_idea");
        ActionManager.registerBroadcastReceiver(ideaActionReceiver, filter);
        // The flag is set only when the book is not opened at its default chapter.
        if (!isDefaultChapter()) {
            SPHelperTemp.getInstance().setBoolean("book_read_thirty", true);
        }

        /** 初始化readTime **/
        readDuration = ReadDuration.create().setReadType("read");
        readDuration2 = ReadDuration.create().setReadType("TTS");
        initAudioLayout();

        isFontChanging = false;
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            // Interval mode 1 is set while a book is open; onDestroy sets mode 2 when the reader
            // closes.
            proxy.updateShowRewardVideoInterval(1);
        }

        registerNetworkReceiver();
        registerAdReceiver();

        addVipToast();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        String bookId = getBookId2();
        showReadEndAd(bookId);
        initAdPosManagers();
        // The global flag is consumed once: copied here and cleared so only this open sees it.
        isAdLoaded = APP.mGoToBookStoreTab;
        APP.mGoToBookStoreTab = false;
        adCount = ReadTimeDataSource.getInstance().getReadTimeBean().getCurReadTotalTime();
        // Tracking failures are logged and swallowed so analytics can never stop the book from
        // opening.
        try {
            JSONObject prop = new JSONObject();
            prop.put("book_id", bookId);
            prop.put("book_name", getBookName3());
            // vip is "1" for books that are not free or trial, "2" for free or trial with valid
            // free ads, and "3" for free or trial when free ads are not valid.
            if (isFreeOrTrial()) {
                if (FreeControl.getInstance().isFreeAdNotValid()) {
                    prop.put("vip", "3");
                } else {
                    prop.put("vip", "2");
                }
            } else {
                prop.put("vip", "1");
            }
            SensorsTracker.trackEvent("start_read_machine", prop);
        } catch (Throwable e) {
            LOG.e(e);
        }
        if (mPresenter != null) {
            mPresenter.reportPlayerEvent();
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shared singletons are reset first so the next book opened does not see this book's
        // cache, listener or auto-buy state.
        ProxyFactory.removeProxy(BookBrowserProxy.class);
        ResourceCacheManager.getInstance().clear();
        ReadStatsManager.getInstance().setListener(null);
        AutoBuyReporter.getInstance().reset();
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
        unregisterLocalReceiver();

        if (highLighter != null) {
            highLighter.recycle();
        }

        if (ttsController != null) {
            // TTS is stopped without recording, and TWS playback is stopped, before the engines
            // are released further down.
            ttsController.stop(BID.TTSStopBy.notRecord, true);
        }

        if (mTwsCallbackManager != null) {
            mTwsCallbackManager.stopPlay(null, true, false);
        }
        // Unregistering throws if the receiver was never registered; the error is logged and the
        // field is cleared in every case.
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {

            networkReceiver = null;
        }
        // The layout core is closed before the speech and TTS objects are released.
        if (bookTool != null) {
            bookTool.close();
        }
        if (mControl != null) {
            mControl.clear();
        }
        releaseSpeechTask();
        // Screen brightness goes back to the system value when the book closes.
        activity.setBrightnessToSystem();// --关闭书籍时，恢复系统屏幕亮度
        if (ttsController != null) {
            ttsController.release();
            ttsController.destroy();
            ttsController.setCallback(null);

        }
        if (mTwsCallbackManager != null) {
            mTwsCallbackManager.release();
        }
        // The current chapter index is handed to the notifier before the fragment drops its
        // reference to it.
        if (bookChangeNotifier != null) {
            bookChangeNotifier.setCurrentIndex(currentChapterIndex);
        }
        bookChangeNotifier = null;
        mObserver = null;
        if (bookController != null) {
            // The controller's observer is cleared so it no longer points at the discarded
            // notifier.
            bookController.setObserver(null);
        }
        // A failure to unregister the idea receiver is deliberately ignored so the rest of the
        // cleanup still runs.
        try {
            ActionManager.unregisterBroadcastReceiver(ideaActionReceiver);
        } catch (Exception e) {

        }

        AutoBuySettings.getInstance().release();
        if (mAdView != null) {
            mAdView.onDestroy();
        }
        if (bookshelfAdHelper != null) {
            bookshelfAdHelper.release();
        }
        // Both ad position managers and both ad views are destroyed, each only if it was created.
        if (adPosManager != null) {
            adPosManager.onDestroy();
        }
        if (adPosManager2 != null) {
            adPosManager2.onDestroy();
        }
        if (adView2 != null) {
            adView2.onDestroy();
        }
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            proxy.updateShowRewardVideoInterval(2);
        }
        if (bookmarkMenu != null) {
            bookmarkMenu.destroy();
        }
        if (audioLayout != null) {
            audioLayout.unregisterListener();
        }
    }

}
