package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ad.AdLoader;
import analytics.EventTracker;
import animation.PageAnimator;
import book.BookContent;
import browser.BookAdHelper;
import browser.BookPageListener;
import browser.BookmarkHelper;
import browser.ChapterHelper;
import browser.PageTurnHelper;
import browser.ReadOptionsHelper;
import browser.ReadProgressHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.voice.entity.Relation;
import config.ConfigObservable;
import config.ConfigSnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import listen.ListenHelper;
import openbook.OpenBookError;
import org.json.JSONException;

import pendant.ChapterAdManager;
import pendant.PendantData;
import app.fee.BookBrowserPresenter;
import readmenu.AdCallbackHolder;
import readmenu.BookmarkMenu;
import app.reader.popup.ReadStatLogger;
import readstat.ReadStatSession;
import app.reader.popup.ThemeHelper;
import readtask.ReadTaskHelper;
import readview.BookmarkView;
import style.StyleSummary;
import stylemenu.StyleClickListener;
import app.tts.TtsController;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    /**
     * Holds the fragment through a WeakReference so that registering with ConfigObservable does
     * not keep a closed reader alive. Every callback must cope with the referent being gone.
     */
    public static class ConfigChangeListener implements ConfigObservable.ConfigListener {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onConfigChanged(boolean isChanged, ArrayList<Integer> list) {
            WeakReference<BookBrowserFragment> ref = fragmentRef;
            // The referent is read once into ref for the null check, but each later use calls
            // fragmentRef.get() again, so every access depends on the fragment still being
            // reachable at that moment.
            if (ref != null && ref.get() != null && fragmentRef.get().layoutCore != null
                    && list.contains(BookBrowserFragment.getPageTurnCount(fragmentRef.get()))) {
                fragmentRef.get().layoutCore.applyConfigChange();
            }
        }
    }

    public class DelayedEnableRunnable implements Runnable {
        @Override
        public void run() {
            // Re-enables delayed actions on the outer fragment. The instance is kept in
            // autoReadTask so it can be posted and removed.
            BookBrowserFragment.setDelayEnabled(BookBrowserFragment.this, true);
        }
    }
    /**
     * Static, so the value is shared across all fragment instances.
     */
    public static boolean isDefaultAdShown;
    public static final String DICT_FOLDER = "dict";
    public static final String DICT_FILE = "dict.utf8.xdb";
    /**
     * 90 000 ms.
     */
    public static final long INTERVAL_90_SECONDS = 90000L;
    public static final long INTERVAL_60_SECONDS = 60000L;
    /**
     * 600 000 ms, that is ten minutes.
     */
    public static final long INTERVAL_10_MINUTES = 600000L;
    /**
     * Static timestamps are shared across instances and outlive the fragment.
     */
    public static long lastUpdateTime;
    /**
     * -1 means no page turn has been recorded yet.
     */
    public static long lastPageTurnTime = -1L;
    public boolean isBookOpened;
    public WindowBase menuWindow;
    public View maskView;
    public LayoutCore layoutCore;
    public PageTurnHelper pageTurnHelper;
    public boolean isAdShown;
    public boolean isChapterEnd;
    public ConfigChanger configChanger;
    public BookContent bookContent;
    public IReadWidget readWidget;
    public HighLighter highLighter;
    public GuideUI guideUi;
    public AbsWindow currentWindow;
    public boolean isVoiceMode;
    public Searcher searcher;
    public String bookFilePath;
    public AbsWindow popWindow;
    public boolean isScreenLocked;
    public AbsWindow dialogWindow;
    public ViewGroup contentContainer;
    public ReadTaskHelper readTaskHelper;
    public ReadStatSession readStatSession;
    public SystemBarTintManager systemBarTintManager;
    public TtsController ttsController;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public TWSManager twsManager;
    public boolean isGalleryShown;
    public ReadDuration listenDuration;
    public boolean isMenuShown;
    public BookmarkHelper bookmarkHelper;
    public Dialog loadingDialog;
    public ChapterHelper chapterHelper;
    public boolean isTtsRunning;
    public BookBrowserAudioLayout bookBrowserAudioLayout;
    public CountDownTimer countDownTimer;
    public AdProxy adProxy;
    public View.OnKeyListener keyListener;
    public IAdView adView;
    public JNIDividePageCallback dividePageCallback;
    public IAdPosManager adPosManager;
    public JNINavigationCallback navigationCallback;
    public IAdPosManager adPosManager2;
    public boolean isCatalogShown;
    public BroadcastReceiver broadcastReceiver;
    public int chapterIndex;
    public IAdPosManager adPosManager3;
    public boolean isFirstLayout;
    public GestureDetector gestureDetector;
    public String chapterTitle;
    public InsertPageAdContainerFrameLayout insertPageAdContainer;
    public boolean isPageTurning;
    public BookView bookView;
    public ReadMenu_Bar readMenuBar;
    public AdFrameLayout adContainer;
    public String adId;
    public ReadOptionsHelper readOptionsHelper;
    public AbsWindow settingWindow;
    public LinearLayout adLayout;
    public ReadProgressHelper readProgressHelper;
    public boolean isWindowShowing;
    public boolean isAdLayoutShown;
    public BookAdHelper bookAdHelper;
    public int currentMode;
    public boolean isNightChanged;
    public FrameLayout contentView;
    public ConfigObservable configObservable;
    public AdLoader adLoader;
    public boolean isFontChanged;
    public BookmarkView bookmarkView;
    public boolean isConfigChanged;
    public VIPBookToastView vipBookToastView;
    public int adCount;
    public ConfigSnapshot configSnapshot;
    public ListenHelper listenHelper;
    public int pageCount;
    public Relation relation;
    public boolean isVipToastShown;
    public boolean isInsertAdShown;
    public ConfigChangeListener configChangeListener;
    public KnowledgeFloatView knowledgeFloatView;
    public boolean isKnowledgeShown;
    public boolean isLoading;
    public boolean isPendantShown;
    public PageAnimator pageAnimator;
    public boolean isPaused;
    public boolean isExiting;
    public PageAnimator nextPageAnimator;
    public boolean isClosing;
    public int fontSize;
    public boolean isCommonWindowShown;
    public int orientation;
    public boolean isListenRead;
    public float touchX;
    public int pageIndex;
    public boolean isAutoScroll;
    public CommonWindow commonWindow;
    public boolean isOrientationChanged;
    public boolean hasMoved;
    public long lastAdTime;
    public WindowWebView windowWebView;
    public boolean isSerialBook;
    public boolean isChapterTailShown;
    public boolean isAdLoading;
    public Rect visibleRect;
    public boolean isClickEnabled;
    public BookHighLight bookHighLight;
    public boolean isBookLoaded;
    public long openTime;
    public boolean isAudioActive;
    public Paint paint;
    public boolean needsRefresh;
    public VideoDrawingCacheEntity videoDrawingCache;
    public BookmarkMenu bookmarkMenu;
    public String adPosId;
    public boolean isWebWindowShown;
    public AdCallbackHolder adCallbackHolder;
    public String bookDetailData;
    public boolean isOnlineBook;
    public boolean isTouchDown;
    public IAdView adView2;
    public boolean isLongPress;
    public LayoutInflater layoutInflater;
    public float lastX;
    public String bookId;
    public float lastY;
    public String bookName;
    public int touchSlop;
    public PendantData.ReadAdListener readAdListener;
    public String authorName;
    public String openFrom;
    public boolean hasPendingRefresh;
    public String pendingUrl;
    public boolean isRectChanged;
    public boolean isFromShelf;
    public String chapterId;
    public boolean isDelayEnabled;
    public String pendingAction;
    public boolean isLocalBook;
    public WindowBase windowBase;
    public DelayedEnableRunnable autoReadTask;
    public Bundle savedBundle;
    public boolean isEpub;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public boolean isFontChanging;
    public boolean isBundleRestored;
    public RectF tempRectF;
    public boolean isPdf;
    public AbsWindow fontWindow;
    public int bottomOffset;
    public int topOffset;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT bookBrowserActivity;
    public boolean isDrawingFrame;
    public String adPosReadStart = "ad_read_start";
    public String adPosInsertPage = "ad_insert_page_new";
    /**
     * -1 means no orientation or chapter has been seen yet.
     */
    public int lastOrientation = -1;
    public int currentChapter = -1;
    public Time time = new Time();
    public boolean isExited = false;
    public MotionEvent cachedEvent = null;
    public MotionEvent previousEvent = null;
    public MotionEvent lastEvent = null;
    public boolean isFirstShow = true;
    public boolean isLayoutFinished = false;
    public OpenBookError openBookError = new OpenBookError();
    public boolean isFeePageEnabled = true;
    public boolean isSearchMode = false;
    public String chapterCatalogInfo = "";
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public boolean isBookmarkChanged = false;
    public int readMode = 1;
    /**
     * -1 means no previous position has been recorded.
     */
    public int lastChapterIndex = -1;
    public int lastPageIndex = -1;
    public boolean isPageStyleChanged = false;
    public boolean isThemeChanged = false;
    public int selectedIndex = -1;
    /**
     * Four edge offsets, all starting at 0.
     */
    public int[] edgeOffsets = {0, 0, 0, 0};
    /**
     * A 6 dp padding converted to pixels for the current screen density.
     */
    public int smallPadding = Util.dipToPixel2(6);
    public boolean isAudioLoaded = false;
    public boolean isBookLoadable = true;
    public int adPosition = -1;
    public int turnPageMode = 2;
    public boolean isBookReady = false;
    public boolean isForbidScreenCapture = false;
    /**
     * Clears no paint flags and sets flags 3, which is ANTI_ALIAS_FLAG (1) plus FILTER_BITMAP_FLAG
     * (2), so canvases drawn with this filter get smoothed edges and filtered bitmaps.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    public boolean isAdEnabled = true;
    public boolean isSegment = false;
    // Reloads the bottom ad once the network becomes available again
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // The service is looked up by the literal "connectivity" name, which is
                // Context.CONNECTIVITY_SERVICE. getActivity() is not checked here, so this
                // receiver relies on being unregistered before the fragment detaches.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) BookBrowserFragment.this.getActivity()
                        .getSystemService("connectivity")).getActiveNetworkInfo();
                // A null active network means no connection at all. Only an available network
                // triggers the reload.
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    // The broadcast may arrive off the UI thread, so the bottom-ad check and load
                    // are posted to the UI thread.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ad is reloaded only if an earlier bottom-ad load is still
                            // pending. Connectivity changes with nothing pending do nothing.
                            if (BookBrowserFragment.isBottomAdPending(BookBrowserFragment.this)) {
                                LOG.D("zy_bottom_ad", "\u7f51\u7edc\u5df2\u8fde\u63a5\uff01");
                                BookBrowserFragment.loadBottomAd(BookBrowserFragment.this);
                            }
                        }
                    });
                }
            }
        }
    };
    public BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if ("com.torbedor.iReader.free.FreeAdBroadCast".equals(action)) {
                    if ("FROM_AD_WORD_LINK".equals(intent.getStringExtra("com.torbedor.iReader.free.AdBroadCast.from"))) {
                        // The patch reload is delayed 200 ms and runs only if the fragment is
                        // still attached. Any exception is swallowed, so a failure leaves the
                        // current patch state as it is.
                        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (BookBrowserFragment.this.getActivity() != null) {
                                    try {
                                        // The patch item is reloaded in the engine before
                                        // refreshChapterPatch redraws it, so the redraw sees the
                                        // new item.
                                        BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                                        BookBrowserFragment.this.refreshChapterPatch();
                                        BookBrowserFragment.refreshFreeAdState(BookBrowserFragment.this);
                                    } catch (Exception e) {}
                                }
                            }
                        }, 200L);
                    }
                    // This runs for every free-ad broadcast, whatever its source, and before the
                    // delayed reload above.
                    BookBrowserFragment.onFreeAdChanged(BookBrowserFragment.this);
                    // When the read menu is showing, pendant data goes through the menu so the
                    // menu can update. Otherwise the data is requested directly from
                    // ChapterAdManager.
                    if (BookBrowserFragment.getReadMenu(BookBrowserFragment.this) != null
                            && BookBrowserFragment.getReadMenu(BookBrowserFragment.this).isShown()) {
                        BookBrowserFragment.getReadMenu(BookBrowserFragment.this).getPendantData(BookBrowserFragment.this.getBookIdString());
                    } else {
                        ChapterAdManager.getInstance().requestPendantData(BookBrowserFragment.this.getBookIdString());
                    }
                } else if ("action_no_ad_gift".equals(action)) {
                    // The engine may not exist yet, for example before the book has opened. The
                    // null check skips the immediate patch removal, but the delayed reload below
                    // is still scheduled.
                    core engine = BookBrowserFragment.this.layoutCore;
                    if (engine != null) {
                        engine.removeCurtPatchPage();
                    }
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BookBrowserFragment.this.getActivity() != null) {
                                try {
                                    // Unlike the immediate removal above, this dereferences
                                    // layoutCore without a null check. Any exception is caught and
                                    // dropped.
                                    BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                                    BookBrowserFragment.this.refreshChapterPatch();
                                } catch (Exception e) {}
                            }
                        }
                    }, 200L);
                } else if ("action_remove_patch_page".equals(action)) {
                    core engine = BookBrowserFragment.this.layoutCore;
                    if (engine != null) {
                        // The patch-removed callback fires only when an engine exists and the page
                        // was actually removed through it.
                        engine.removeCurtPatchPage();
                        BookBrowserFragment.onPatchPageRemoved(BookBrowserFragment.this, true);
                    }
                }
            }
        }
    };
    public boolean isFirstResume = true;
    public ZYDialog zyDialog = null;
    /**
     * Forces a page refresh in the engine and then clears isRefreshPending, so a new refresh can
     * be scheduled after this one runs.
     */
    public Runnable refreshPageRunnable = new Runnable() {
        @Override
        public void run() {
            BookBrowserFragment.this.layoutCore.onRefreshPage(true);
            BookBrowserFragment.this.isRefreshPending = false;
        }
    };
    /**
     * Set by whoever posts refreshPageRunnable. While it is true, a refresh is already queued.
     */
    public boolean isRefreshPending = false;
    public boolean isDialogShown = false;
    /**
     * -1 means no brightness override has been set.
     */
    public float brightness = -1.0F;
    public float scrollOffset = 0.0F;
    // type 1: background theme chosen, type 2: spacing style chosen
    public StyleClickListener styleClickListener = new StyleClickListener() {
        @Override
        public void onStyleClick(StyleSummary style, int type) {
            if (style == null) {
                return;
            }
            if (type != 1) {
                if (type == 2) {
                    // The "theme_user" id opens the custom editor instead of applying a preset.
                    // The match is case-insensitive.
                    if (style.id.equalsIgnoreCase("theme_user")) {
                        BookBrowserFragment.showCustomStyle(BookBrowserFragment.this, style);
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                        data.page_key = BookBrowserFragment.this.getBookIdString();
                        data.cli_res_type = "distance";
                        Util.clickEvent(data);
                    } else {
                        // The style is applied first. If a layout with the same id exists, that
                        // layout is applied too.
                        BookBrowserFragment.this.configChanger.styleTo(style.id);
                        try {
                            EventTracker.trackClick(style.id, "none", "\u95f4\u8ddd", BookBrowserFragment.this.getEventExtras());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StyleSummary layoutStyle = BookBrowserFragment.getStyleSummaryById(BookBrowserFragment.this, style.id);
                        if (layoutStyle != null) {
                            BookBrowserFragment fragment = BookBrowserFragment.this;
                            // The layout is applied with offset 0 plus the current reading flag
                            // and blocked-mode state.
                            fragment.configChanger.layoutTo(layoutStyle.id, 0, BookBrowserFragment.isReadingFlag(fragment),
                                    BookBrowserFragment.this.isCurrentModeBlocked());
                        }
                        // -2 is passed for both spacing and background changes.
                        BookBrowserFragment.this.onReadSettingChanged(-2);
                        ReadStatLogger.onSpacingChanged(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookNameString());
                        EventTracker.trackEvent("\u9605\u8bfb\u5668", "readMachineChooseSpace", "");
                    }
                }
            } else {
                // Theme changes run only through runWithThemeCheck, which decides whether the
                // runnable runs.
                BookBrowserFragment.runWithThemeCheck(BookBrowserFragment.this, new Runnable() {
                    @Override
                    public void run() {
                        if (style.id.equalsIgnoreCase("theme_user")) {
                            try {
                                EventTracker.trackClick("\u66f4\u591a\u80cc\u666f", "none", "\u80cc\u666f", BookBrowserFragment.this.getEventExtras());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            BookBrowserFragment.showCustomBackground(BookBrowserFragment.this);
                            EventMapData eventData = new EventMapData();
                            eventData.page_type = "reading";
                            eventData.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                            eventData.page_key = BookBrowserFragment.this.getBookIdString();
                            eventData.cli_res_type = "background";
                            Util.clickEvent(eventData);
                        } else {
                            BookBrowserFragment.this.configChanger.themeTo(style.id);
                            // Ids starting with "theme_bg_yejian" turn night mode on and record
                            // the theme as the read-night theme. Any other theme is saved as the
                            // read-style record and turns night mode off.
                            if (style.id.startsWith("theme_bg_yejian")) {
                                ConfigMgr.getInstance().getReadConfig().changeReadNight(style.id);
                                ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                            } else {
                                ConfigMgr.getInstance().getGeneralConfig()
                                        .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                            }
                            // The menu's night checkbox is synced from the general config after it
                            // changes, so the menu matches the new theme.
                            if (BookBrowserFragment.getReadMenu(BookBrowserFragment.this) != null) {
                                BookBrowserFragment.setNightChecked(BookBrowserFragment.this,
                                        ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                                BookBrowserFragment.getReadMenu(BookBrowserFragment.this)
                                        .setNightCheck(BookBrowserFragment.isNightChecked(BookBrowserFragment.this));
                                BookBrowserFragment.getReadMenu(BookBrowserFragment.this).refreshWhenNightChanged();
                                BookBrowserFragment.getReadMenu(BookBrowserFragment.this).setReadTheme();
                            }
                            BookBrowserFragment.this.onReadThemeChanged();
                            BookBrowserFragment.refreshStatusBarTheme(BookBrowserFragment.this);
                            BookBrowserFragment.this.onReadSettingChanged(-2);
                            // The patch item is reloaded after the theme change so that ad or
                            // patch pages pick up the new colours.
                            BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                            BookBrowserFragment.refreshAdTheme(BookBrowserFragment.this);
                            ReadStatLogger.onBackgroundChanged(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookNameString());
                            EventTracker.trackEvent("\u9605\u8bfb\u5668", "readMachineClickBackground", "");
                            try {
                                EventTracker.trackClick(ThemeHelper.getCurrentThemeName(), "none", "\u80cc\u666f", BookBrowserFragment.this.getEventExtras());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    };
}
