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
import animation.PageAnimator;
import k8.BookContent;
import browser.BookAdHelper;
import b9.BookPageListener;
import browser.BookmarkHelper;
import bookpage.ChapterHelper;
import browser.PageTurnHelper;
import b9.ReadOptionsHelper;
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

import i9.ChapterAdManager;
import pendant.PendantData;
import app.fee.BookBrowserPresenter;
import d8.AdCallbackHolder;
import d8.BookmarkMenu;
import app.reader.popup.ReadStatLogger;
import readstat.ReadStatSession;
import app.reader.popup.ThemeHelper;
import readtask.ReadTaskHelper;
import bookmark.BookmarkView;
import n8.StyleSummary;
import stylemenu.StyleClickListener;
import app.tts.TtsController;

import android.text.TextUtils;
import b9.PageHelper;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import util.StringUtil;
import app.analytics.SensorsTracker;
import org.json.JSONObject;
import com.torbedor.iReader.ui.view.bookCityWindow.WebWindowManager;
import ya.ReadWindowCache;
import ya.UrlCallback;
import ya.WebViewStateListener;
import ya.WindowStatusListener;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.ScrollView;
import c6.DownloadManager3;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.report.report.ReportField;
import android.os.Message;
import android.widget.TextView;
import download.ChapDownloadTasks;
import com.torbedor.iReader.ui.window.WindowControl;
import book.SerializedBookContent;
import bookreport.BookFileChecker;
import tc.BookReporter;
import reader.ReadAssistant;
import sc.ReportSender;
import android.widget.ListView;
import bookpage.ReadPageHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import app.reader.popup.ReadPopupManager;
import java.util.Map;
import bookmark.BookmarkManager;
import readmenu.MenuHelper;
import idea.HighlightItem;
import q9.ReceiveCallback;
import q9.ReceiveResult;
import z5.AutoBuySettings;
import c6.DownloadManager2;
import h7.VipUrls;
import web.Browser;
import com.torbedor.iReader.read.ui.DrmCallback;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.widget.AdapterView;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadType;
import reader.ReaderController;
import store.BookMarkStore;
import store.ChapterStore;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.Build;
import banner.ChapterBanner;
import b9.BookNoteMenu;
import e8.BookOpener;
import bookview.ImagePreviewer;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import readtheme.BackgroundImage;
import readtheme.ThemeInfo;
import readtheme.UserConfig;
import store.BookRelationStore;
import android.text.ClipboardManager;
import readpanel.BookSession;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import app.misc.BookShelf;
import bookcore.ChapterPage;
import app.readtime.ReaderPanel;
import app.readtime.ReadTimeDataSource;
import bookstate.BookStateHolder;
import bookstate.BookStateSaver;
import sa.ChapterInfoLoader;
import c5.ChapterInfo;
import cloudnote.CloudNoteUtil;
import filecache.FileCache;
import bookitem.ShelfSortInfo;
import com.torbedor.iReader.DB.ReadRecordManager;
import chapfee.ChapFeeChecker;
import download.DownloadTasks;
import feature.FeatureSwitches;
import drmlog.DrmLogger;
import vip.VipManager;
import android.net.Uri;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import d3.LocalVideoConfig;
import e8.WebJumper;
import app.analytics.BookJumper;
import app.analytics.UPlusReporter;
import footer.recommend.ChapterFooterRec;
import o5.BookshelfAdHelper;
import s2.AdStatistics;
import t8.AppState;
import x6.IdeaDialog;
import android.view.ViewParent;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.net.HttpChannel;
import download.ChapPackDownloadManager;
import download.DownloadEventListener;
import plugins.PluginBase;
import pluginloader.PluginInstaller;
import http.HttpEvent;
import thread.ThreadPoolHelper;
import java.io.UnsupportedEncodingException;
import bookcore.BookChapterModel;
import bookcore.BookChapterPackModel;
import chapter.ChapterDownloader;
import android.view.Gravity;
import book.SerialBookContent;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.plugin.modules.driftbottle.Utils;
import java.net.URLEncoder;
import java.util.List;
import progress.ProgressTracker;
import readui.AutoScrollHelper;
import readui.SpeechReadOptionsHelper;
import recommend.ChapterRecommendBookAdHelper;
import stat.PageAdStat;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.function.FunctionManager;
import http.HttpEventListener2;
import ia.BitmapUtil;
import org.json.JSONArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import reading.TextPopup;
import reading.TextPopupListener;
import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.tools.BASE64;
import newtask.NewUserTask;
import idea.IdeaManager;
import readpanel.ReadPanel;
import session.UserSession;
import tips.ProgressTips;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import java.util.HashMap;
import java.util.UUID;
import bookcore.OnlineBookContent;
import progress.PageRange;
import keyword.GraphKeywordConfig;
import web.WebPageOpener;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.support.v4.util.SimpleArrayMap;
import android.view.ViewConfiguration;
import d9.BookmarkListTab;
import d9.CatalogItemListener;
import d9.ChapterListTab;
import d9.NoteListTab;
import sb.RelationManager;
import download.BookDownloadManager;
import y8.TtsCacheManager;
import android.widget.RelativeLayout;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.iReader.ui.window.WindowIdea;
import ia.ListHeightUtil;
import k8.TextBookContent;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowTTSVoice;
import n8.CustomSummary;
import n8.LayoutSummary;
import app.tts.TtsCallback;
import w8.FinishCallback;
import y3.DialogText;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import readtask.ReadTask;
import gift.GiftReporter;
import util.ScreenHelper;
import tws.TtsViewListener;
import android.graphics.drawable.ColorDrawable;
import android.widget.AbsListView;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.view.widget.IdeaListView;
import java.math.BigDecimal;
import android.annotation.TargetApi;
import android.os.Handler;
import b9.BookPageLayer;
import chapterad.ChapterPageAdTask;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.ui.window.WindowGravity;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import prefs.RecommendStat;
import seekbar.SeekChangeListener;
import seekbar.SeekState;
import android.content.SharedPreferences;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import java.io.File;
import chapterfee.ChapterTokenTask;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import java.util.Iterator;
import app.reward.bridge.RewardBridge;
import pageevent.PageEvent;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFlipMode;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import feature.FeatureSwitch;
import listen.ListenCallback;
import listen.RetryAction;
import android.widget.CheckBox;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import download.PageLoader;
import java.io.FilenameFilter;
import webwindow.OnCloseIconClickListener;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.DATE;
import session.ReadSession;
import download.DownloadTaskManager;
import download.DownloadOpenState;
import updatenotify.UpdateNotifyStore;
import sa.BookPlayInfo;
import c6.DownloadTask;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.online.ui.ActivityReFee;
import footer.recommend.ReadRecommendHelper;
import y3.FeeTips;
import l5.IdeaGift;
import a7.GraphKeywordManager;
import c6.TokenHelper;
import cache.ResourceCacheManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import freebook.FreeBookDao;
import logging.OpenBookLogger;
import popup.PopupHelper;
import app.misc.BookPurchaseManager;
import app.report.AutoBuyReporter;
import recent.RecentBookRecorder;
import android.graphics.PorterDuff;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import a7.AppStats;
import b9.ViewTranslationHelper;
import c6.ReadRefreshState;
import v7.VipStatus;
import y5.BookSwitchState;
import z5.ChapterFeeState;
import reader.ReadMoreMenu;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import feature.FeatureAuthManager;
import android.app.Activity;
import android.widget.BaseAdapter;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.view.DrawableCover;
import qb.AvatarFrameManager;
import y5.BookOpenManager;
import y5.BookOpenRecorder;
import z6.PercentIdeaDB;
import android.content.res.Resources;
import idea.IdeaImageLoader;
import java.lang.reflect.Field;

/**
 * Reader screen for one open book. It takes callbacks from the native layout core (events, tokens,
 * chapter keywords), from page listeners and from EPUB font switches. It keeps open, paused and
 * recycled state in the public fields below, which the static helpers read and write.
 */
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
            BookBrowserFragment.this.isChapterTailShown = true;
        }
    }
    /**
     * Static, so the value is shared across all fragment instances.
     */
    public static boolean isDefaultAdShown;
    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    /**
     * 90 000 ms.
     */
    public static final long AD_SHORT_INTERVAL_MS = 90000L;
    /**
     * 600 000 ms, that is ten minutes.
     */
    public static final long AD_LONG_INTERVAL_MS = 600000L;
    /**
     * Static timestamps are shared across instances and outlive the fragment.
     */
    public static long lastUpdateTime;
    /**
     * -1 means no page turn has been recorded yet.
     */
    public static long lastPageTurnTime = -1L;
    public boolean isBookOpened;
    public View maskView;
    public LayoutCore layoutCore;
    public PageTurnHelper pageTurnHelper;
    public boolean isAdShown;
    public boolean isChapterEnd;
    public ConfigChanger configChanger;
    public BookContent bookController;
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
    public boolean isMenuShown;
    public BookmarkHelper bookmarkHelper;
    public Dialog loadingDialog;
    public ChapterHelper chapterHelper;
    public boolean isTtsRunning;
    public BookBrowserAudioLayout audioLayout;
    public CountDownTimer countDownTimer;
    public View.OnKeyListener keyListener;
    public IAdView adView;
    public JNIDividePageCallback dividePageCallback;
    public IAdPosManager adPosManager;
    public JNINavigationCallback navigationCallback;
    public IAdPosManager adPosManager2;
    public boolean isCatalogShown;
    public BroadcastReceiver broadcastReceiver;
    public IAdPosManager adPosManager3;
    public boolean isFirstLayout;
    public GestureDetector gestureDetector;
    public String chapterTitle;
    public InsertPageAdContainerFrameLayout insertPageAdContainer;
    public boolean isPageTurning;
    public ReadMenu_Bar readMenuBar;
    public String adId;
    public ReadOptionsHelper readerHelper;
    public AbsWindow settingWindow;
    public LinearLayout adLayout;
    public ReadProgressHelper readProgressHelper;
    public boolean isWindowShowing;
    public boolean isAdLayoutShown;
    public BookAdHelper bookAdHelper;
    public int currentMode;
    public boolean isNightChanged;
    public ConfigObservable configObservable;
    public AdLoader adLoader;
    public boolean isFontChanged;
    public BookmarkView bookmarkView;
    public boolean isConfigChanged;
    public VIPBookToastView vipToastView;
    public int adCount;
    public ConfigSnapshot configSnapshot;
    public ListenHelper listenHelper;
    public int pageCount;
    public Relation voiceRelation;
    public boolean isVipToastShown;
    public boolean isInsertAdShown;
    public ConfigChangeListener mObserver;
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
    public WindowWebView webView;
    public boolean isSerialBook;
    public boolean isChapterTailShown;
    public Rect visibleRect;
    public boolean isClickEnabled;
    public BookHighLight bookHighLight;
    public boolean isBookLoaded;
    public long openTime;
    public boolean isAudioActive;
    public Paint paint;
    public boolean needsRefresh;
    public VideoDrawingCacheEntity videoCacheEntity;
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
    public PendantData.ReadAdListener adDrawCache;
    public String authorName;
    public String openFrom;
    public boolean hasPendingRefresh;
    public String pendingUrl;
    public boolean isRectChanged;
    public boolean isFromShelf;
    public boolean isDelayEnabled;
    public String pendingAction;
    public boolean isLocalBook;
    public WindowBase windowBase;
    public DelayedEnableRunnable autoReadTask;
    public Bundle savedState;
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
    public boolean isDrawingFrame;
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * -1 means no orientation or chapter has been seen yet.
     */
    public int lastOrientation = -1;
    public int currentChapter = -1;
    public Time currentTime = new Time();
    public boolean isExited = false;
    public MotionEvent cachedEvent = null;
    public MotionEvent previousEvent = null;
    public MotionEvent lastEvent = null;
    public boolean isFirstShow = true;
    public boolean isLayoutFinished = false;
    public OpenBookError finishResult = new OpenBookError();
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
    public int[] footerPadding = {0, 0, 0, 0};
    /**
     * A 6 dp padding converted to pixels for the current screen density.
     */
    public int edgePadding = Util.dipToPixel2(6);
    public boolean isBookLoadable = true;
    public int adPosition = -1;
    public int turnPageMode = 2;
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
                            if (BookBrowserFragment.this.isAdLoading) {
                                LOG.D("zy_bottom_ad", "\u7f51\u7edc\u5df2\u8fde\u63a5\uff01");
                                BookBrowserFragment.this.loadBottomAd();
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
                                        BookBrowserFragment.this.reloadChapterPatch(null);
                                        BookBrowserFragment.this.refreshFreeStatus();
                                    } catch (Exception e) {}
                                }
                            }
                        }, 200L);
                    }
                    // This runs for every free-ad broadcast, whatever its source, and before the
                    // delayed reload above.
                    BookBrowserFragment.this.updateAdExtras();
                    // When the read menu is showing, pendant data goes through the menu so the
                    // menu can update. Otherwise the data is requested directly from
                    // ChapterAdManager.
                    if (BookBrowserFragment.this.readMenuBar != null
                            && BookBrowserFragment.this.readMenuBar.isShown()) {
                        BookBrowserFragment.this.readMenuBar.getPendantData(BookBrowserFragment.this.getBookIdString());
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
                                    BookBrowserFragment.this.reloadChapterPatch(null);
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
                        BookBrowserFragment.this.refreshPatchPage(true);
                    }
                }
            }
        }
    };
    public boolean isFirstResume = true;
    public ZYDialog addShelfDialog = null;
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
                        BookBrowserFragment.this.showCustomDistanceWindow(BookBrowserFragment.this.getCustomSummary(style.id));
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
                            SensorsTracker.trackReadSettingsButton(style.id, "none", "\u95f4\u8ddd", BookBrowserFragment.this.buildSensorPageInfo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StyleSummary layoutStyle = ConfigMgr.getInstance().getLayouts().containsKey(style.id) ? style : null;
                        if (layoutStyle != null) {
                            BookBrowserFragment fragment = BookBrowserFragment.this;
                            // The layout is applied with offset 0 plus the current reading flag
                            // and blocked-mode state.
                            fragment.configChanger.layoutTo(layoutStyle.id, 0, fragment.isFlipMode,
                                    BookBrowserFragment.this.isCurrentModeBlocked());
                        }
                        // -2 is passed for both spacing and background changes.
                        BookBrowserFragment.this.onReadSettingChanged(-2);
                        ReadStatLogger.onSpacingChanged(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                        SensorsTracker.trackButtonClick("\u9605\u8bfb\u5668", "readMachineChooseSpace", "");
                    }
                }
            } else {
                // Theme changes run only through runWithThemeCheck, which decides whether the
                // runnable runs.
                BookBrowserFragment.this.runAfterMenuDismiss(new Runnable() {
                    @Override
                    public void run() {
                        if (style.id.equalsIgnoreCase("theme_user")) {
                            try {
                                SensorsTracker.trackReadSettingsButton("\u66f4\u591a\u80cc\u666f", "none", "\u80cc\u666f", BookBrowserFragment.this.buildSensorPageInfo());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            BookBrowserFragment.this.showCustomBackgroundTheme();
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
                            if (BookBrowserFragment.this.readMenuBar != null) {
                                BookBrowserFragment.this.isNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
                                BookBrowserFragment.this.readMenuBar
                                        .setNightCheck(BookBrowserFragment.this.isNightMode);
                                BookBrowserFragment.this.readMenuBar.refreshWhenNightChanged();
                                BookBrowserFragment.this.readMenuBar.setReadTheme();
                            }
                            BookBrowserFragment.this.onReadThemeChanged();
                            BookBrowserFragment.this.updateStatusBarLightMode();
                            BookBrowserFragment.this.onReadSettingChanged(-2);
                            // The patch item is reloaded after the theme change so that ad or
                            // patch pages pick up the new colours.
                            BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                            BookBrowserFragment.this.refreshAdTheme();
                            ReadStatLogger.onBackgroundChanged(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                            SensorsTracker.trackButtonClick("\u9605\u8bfb\u5668", "readMachineClickBackground", "");
                            try {
                                SensorsTracker.trackReadSettingsButton(ThemeHelper.getReadingColorName(), "none", "\u80cc\u666f", BookBrowserFragment.this.buildSensorPageInfo());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    };
    public String bookId2;
    public boolean hasAd2;
    public PageHelper pageHelper;
    public boolean active;
    public boolean isAdLoaded;
    public long lastActionTime;
    public String currentTitle;
    public readtask.ReadTask.Callback readTaskCallback;
    public String bookName2;
    public String sourceTag;
    public String extraInfo;
    public boolean hasAd;
    public boolean isStarted;
    public int currentIndex = -1;
    public boolean isAnimationEnabled2 = true;
    public boolean isBlocked = false;
    public boolean isAdShowing3 = false;
    public boolean hasForcedPortrait = false;

    public ListenerFont fontListener = new ListenerFont()
    {
        @Override
        public boolean changeHVLayout(boolean bHorizontal)
        {
            if (bookController != null && bookController.getBookType() != 0)
            {
                APP.showToast(R.string.book_forbiden_layout_type_change);
                return false;
            }

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(bHorizontal ? 0 : 1));
            BEvent.event("verTyp", map);

            configChanger.changeHVLayout(bHorizontal);

            BookBrowserFragment.this.isFullScreen = bHorizontal;

            if (bHorizontal)
                BookBrowserFragment.this.exitHighlight(false);

            if (getHighLighter(BookBrowserFragment.this) != null)
                getHighLighter(BookBrowserFragment.this).setIsVertical(BookBrowserFragment.this.isVerticalLayout());

            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3)
            {
                layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                layoutCore.reloadTurnEffect();
            }
            if (getSearcher(BookBrowserFragment.this) != null)
                getSearcher(BookBrowserFragment.this).reset();

            return true;
        }

        @Override
        public boolean changeLanguage(boolean b)
        {
            if (bookController != null && !bookController.canChangeLanguage())
            {
                APP.showToast(R.string.book_forbiden_fjc);
                return false;
            }

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(bookController.getBook().mBookID));
            map.put("tg", String.valueOf(b ? 0 : 1));
            BEvent.event("bkmu060302", map);

            configChanger.changeLauguage(b);
            if (getSearcher(BookBrowserFragment.this) != null)
                getSearcher(BookBrowserFragment.this).reset();

            return true;
        }

        @Override
        public void gotoSettings()
        {
            mControl.dissmiss(900000001);
            BookBrowserFragment.this.openMoreSettings();
        }

        @Override
        public void onChangeFont(String newFontName)
        {
            configChanger.fontFamilyTo(newFontName, 0);
            BEvent.event("bkmu0502", newFontName);
        }

        @Override
        public void onChangeFontSize(int iSize)
        {
            configChanger.sizeTo(iSize);

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("val", String.valueOf(iSize));
            BEvent.event("bkmu0501", map);

            boolean isVoice = ttsController != null && ttsController.isPlayingOrPaused();
            if (!isVoice)
            {
                if (getUserSessionManager(BookBrowserFragment.this) != null)
                {
                    final int chapterIndex = bookController.toChapterIndex(layoutCore.getChapIndexCur());
                    getUserSessionManager(BookBrowserFragment.this).onReadProgress(chapterIndex, 0, !layoutCore.hasNextChap(),
                            layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
                }
            }
        }

        @Override
        public void tryLoadFont()
        {
            try
            {
                SensorsTracker.trackReadSettingsButton("字体", "none", "字体", buildSensorPageInfo());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            mControl.dissmiss(900000001);
            getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    BEvent.event("more_fonts", 2);
                    setFontList(BookBrowserFragment.this, new WindowReadFontList(BookBrowserFragment.this.getContext()));
                    getFontList(BookBrowserFragment.this).setOnFontFamilyChangedListener(new WindowReadFontList.OnFontFamilyChangedListener()
                            {
                                @Override
                                public void onFontFamilyChanged(String fontFamily, int cachePosition)
                                {
                                    configChanger.fontFamilyTo(fontFamily, cachePosition);
                                    if (BookBrowserFragment.this.readMenuBar != null)
                                    {
                                        BookBrowserFragment.this.readMenuBar.onFontFamilyChanged();
                                    }
                                }
                            });
                    getFontList(BookBrowserFragment.this).setListenerWindowStatus(new ListenerWindowStatus()
                    {
                        @Override
                        public void onClosed(int flag)
                        {
                            if (BookBrowserFragment.this.readMenuBar != null)
                            {
                                BookBrowserFragment.this.readMenuBar.showBottomLayout(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onOpened(int flag)
                        {
                        }
                    });
                    mControl.show(900000001, getFontList(BookBrowserFragment.this));
                    if (BookBrowserFragment.this.readMenuBar != null)
                    {
                        BookBrowserFragment.this.readMenuBar.showBottomLayout(View.GONE);
                    }
                }
            }, 300L);

        }
    };

    public Runnable openLocalImageTask = new Runnable()
    {
        @Override
        public void run()
        {
            restoreSystemStatusBar();

            Intent intent = new Intent(getActivity(), ActivityLocalImage.class);
            intent.putExtra("BookPath", "");
            startActivityForResult(intent, 9);

            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    public boolean isHighlightShown = false;
    public boolean isNoteShown      = false;

    public UrlCallback jsUrlCallback = new UrlCallback()
    {
        @Override
        public void onCallback(String data)
        {
            // 获取数据内容
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.optString("url", "");
                setSearchKeyword(BookBrowserFragment.this, url);
                if (TextUtils.isEmpty(BookBrowserFragment.this.searchKeyword))
                {
                    setMenuEnabled(BookBrowserFragment.this, false);
                    BookBrowserFragment.this.saveOnFinish = false;
                    return;
                }
                BookBrowserFragment.this.saveOnFinish = true;
            } catch (Exception e)
            {
                LOG.e(e);
            }
        }
    };
    public WindowStatusListener windowStatusListener = new WindowStatusListener()
    {
        @Override
        public void onStatusChanged(int flag)
        {
            if (getCommonWindow(BookBrowserFragment.this) == null)
                return;
            switch (flag)
            {
                case 1:
                    getCommonWindow(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                    getCommonWindow(BookBrowserFragment.this).setShowTitleBar(true);
                    int maskAreaHeight = getWindowWebView(BookBrowserFragment.this).getTop();
                    getCommonWindow(BookBrowserFragment.this).setMaskArea(maskAreaHeight);
                    break;
                case 2:
                    //全屏需要画遮罩
                    if (getCommonWindow(BookBrowserFragment.this).isFullScreen())
                    {
                        getCommonWindow(BookBrowserFragment.this).setBackgroundColor(APP.getResources().getColor(R.color.search_harf_transparent_bg));
                    }
                    break;
                case 3:
                    if (getCommonWindow(BookBrowserFragment.this) != null)
                    {
                        //全屏恢复遮罩颜色
                        if (getCommonWindow(BookBrowserFragment.this).isFullScreen())
                        {
                            getCommonWindow(BookBrowserFragment.this).setBackgroundColor(APP.getResources().getColor(R.color.transparent));
                        }
                    }
                    break;
                case 4:
                    IreaderApplication.getInstance().getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BookBrowserFragment.this.releaseSpeechHelper();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
    public ReadWindowCache jsCallbackListener = new ReadWindowCache()
    {
        @Override
        public void onJsCallback(final String data)
        {
            if (APP.getCurrActivity() == null)
                return;
            APP.getCurrActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getCommonWindow(BookBrowserFragment.this) == null || getWindowWebView(BookBrowserFragment.this) == null)
                        return;
                    try
                    {
                        JSONObject base = new JSONObject(data);
                        String callback = base.optString("callback", null);
                        String goodsData = base.optString("data", "");
                        String beforeClose = base.optString("before_close", "");
                        String location = base.optString("location", "");
                        if (!StringUtil.isEmpty(beforeClose) && !StringUtil.isEmpty(goodsData))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl("javascript:" + beforeClose + "(" + goodsData + ")");
                        } else if (!StringUtil.isEmpty(beforeClose))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl("javascript:" + beforeClose + "()");
                        }
                        WebWindowManager.getInstance().dispatch(4, getCommonWindow(BookBrowserFragment.this));

                        if (!StringUtil.isEmpty(location))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl(location);
                        } else if (!StringUtil.isEmpty(callback) && !StringUtil.isEmpty(goodsData))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl("javascript:" + callback + "(" + goodsData + ")");
                        } else if (!StringUtil.isEmpty(callback))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl("javascript:" + callback + "()");
                        }
                    } catch (JSONException e)
                    {
                        LOG.e(e);
                    }
                }
            });
        }
    };
    public WebViewStateListener webViewListener = new WebViewStateListener()
    {
        @Override
        public void onStateChanged(WindowWebView v, int state, final Object data)
        {
            if (state == 2)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getCommonWindow(BookBrowserFragment.this) != null)
                        {
                            getCommonWindow(BookBrowserFragment.this).setShowTitle(true, (String) data);
                        }
                    }
                });
            }
        }
    };

    public ActionObservable.ActionReceiver ideaActionReceiver = new ActionObservable.ActionReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle == null)
            {
                return;
            }
            final int id = bundle.getInt("bookid");
            if (id != bookController.getBook().mBookID)
            {
                return;
            }
            getActionReceiver(BookBrowserFragment.this).abortBroadcastImp();
            final String uniqueCheck = bundle.getString("uniquechek");
            final boolean isHighlight = bundle.getBoolean("type");
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    LocalIdeaBean data = isHighlight ? DBAdapter.getInstance().queryHighLightByUnique(id, uniqueCheck)
                            : PercentIdeaDB.getInstance().query(uniqueCheck);
                    bookController.updateIdea(data);
                    refreshPage2(BookBrowserFragment.this);
                }
            });
        }
    };
    public JNIAdItemCallback adItemCallback = new JNIAdItemCallback()
    {
        @Override
        public void onShow(final JNIAdItem adItem)
        {
            if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
            {
                if (AdIdSpec.getAdType(adItem.adId) == 50331648)
                {
                    AdUtil.notifyAdShow(BookBrowserFragment.this.adPosManager3, getActivity(), adItem.adId);
                    LOG.E("JTY","onShow");
                } else if (AdIdSpec.getAdType(adItem.adId) == 67108864)
                {
                    AdUtil.notifyAdShow(getAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);
                    LOG.E("JTY","onShow");
                    BookBrowserFragment.this.isAdShown = true;
                } else
                {
                    AdUtil.notifyAdShow(getAdPosManager2(BookBrowserFragment.this), getActivity(), adItem.adId);
                    if (AdIdSpec.getAdType(adItem.adId) == 33554432)
                    {
                        int tempInt = bookController.getCurrentChapter() + 1;
                        final String chapterName = getChapterName(tempInt);
                        LOG.E("JTY","章节名称："+chapterName);

                        AdUtil.notifyNextChapName2Ad(getAdPosManager2(BookBrowserFragment.this), adItem.adId, chapterName);
                    }

                }
            }

        }

        @Override
        public void onHide(JNIAdItem adItem)
        {
            if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
            {
                if (AdIdSpec.getAdType(adItem.adId) == 67108864)
                {
                    AdUtil.notifyAdHide(getAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);
                } else if (AdIdSpec.getAdType(adItem.adId) == 50331648)
                {
                    AdUtil.notifyAdHide(BookBrowserFragment.this.adPosManager3, getActivity(), adItem.adId);
                } else
                {
                    AdUtil.notifyAdHide(getAdPosManager2(BookBrowserFragment.this), getActivity(), adItem.adId);
                }
            }
        }

        @Override
        public void onDestory(final JNIAdItem adItem)
        {
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
                    {
                        if (AdIdSpec.getAdType(adItem.adId) == 50331648)
                        {
                            AdUtil.notifyAdDestroy(BookBrowserFragment.this.adPosManager3, getActivity(), adItem.adId);
                        } else if (AdIdSpec.getAdType(adItem.adId) == 67108864)
                        {
                            AdUtil.notifyAdDestroy(getAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);
                        } else if (AdIdSpec.getAdType(adItem.adId) == 117440512)
                        {
                            recommendHelper.clearRecLayout();
                        } else if (AdIdSpec.getAdType(adItem.adId) == 150994944)
                        {
                            recommendHelper.releaseRewardAd();
                        } else if (AdIdSpec.getAdType(adItem.adId) == 201326592)
                        {
                            if (presenterOf(BookBrowserFragment.this) != null)
                            {
                                ((BookBrowserPresenter) presenterOf(BookBrowserFragment.this)).refreshRecView();
                            }
                        } else if (AdIdSpec.getAdType(adItem.adId) == 218103808)
                        {
                            if (presenterOf(BookBrowserFragment.this) != null)
                            {
                                ((BookBrowserPresenter) presenterOf(BookBrowserFragment.this)).clearChapterRewardView();
                            }
                        } else
                        {
                            AdUtil.notifyAdDestroy(getAdPosManager2(BookBrowserFragment.this), getActivity(), adItem.adId);
                        }

                    }

                }
            });


        }

        @Override
        public void onManageDetailPage()
        {
        }
    };


    public int lastSelectedChap = -1;
    public int lastPercent      = Integer.MIN_VALUE;

    public boolean addedToBookshelf;

    public boolean autoFlag;

    public long lastAdShownTime;

    public boolean downloadDone;

    public View contentView;

    public boolean isAdShowing;

    public int displayMode = 1;

    public boolean canShowGuide = true;

    public WindowBase bookMenuWindow;


    public final PageView.AdPageVideoBitmapCallback videoBitmapCallback = new PageView.AdPageVideoBitmapCallback() {
        @Override
        public boolean drawVideoBitmap(Canvas canvas, int index) {
            if (getVideoCacheEntity(BookBrowserFragment.this) != null && (getVideoCacheEntity(
                    BookBrowserFragment.this).isDrawDefaultRect() || getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() != null)) {
                return BookBrowserFragment.this.drawVideoCache(canvas, getVideoCacheEntity(BookBrowserFragment.this));
            }
            return false;
        }

        @Override
        public boolean isNeedDrawVideoBitmap(int index) {
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                if (layoutCore != null && layoutCore.getPageAdList(index) != null
                        && layoutCore.getPageAdList(index).length > 0) {
                    JNIAdItem[] adItems = layoutCore.getPageAdList(index);
                    for (JNIAdItem adItem : adItems) {
                        if (adItem != null && adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                            if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                                setVideoCacheEntity(BookBrowserFragment.this, AdUtil
                                        .getAdVideoDrawingCache(getAdPosManager(BookBrowserFragment.this),
                                                getActivity(), adItem.adId));
                            } else if(AdIdSpec.getAdType(adItem.adId) == 150994944){
                                if (recommendHelper != null){
                                    setVideoCacheEntity(BookBrowserFragment.this,
                                            recommendHelper.getRewardAdEntity(adItem.adId));
                                }

                            }else {
                                setVideoCacheEntity(BookBrowserFragment.this, AdUtil
                                        .getAdVideoDrawingCache(getAdPosManager2(BookBrowserFragment.this),
                                                getActivity(), adItem.adId));
                            }
                            if (getVideoCacheEntity(BookBrowserFragment.this) != null
                                    && (getVideoCacheEntity(BookBrowserFragment.this).isDrawDefaultRect()
                                    || getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() != null)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
            return false;
        }
    };

    public boolean isReady;

    public boolean keywordsLoaded;

    public ArrayMap<String, String> keywordMap = new ArrayMap<>();

    public ArrayMap<String, RectF> keywordRectMap = new ArrayMap<>();
    /**
     * 1 * 60 * 1000 gives 60000 ms, which is 60 seconds.
     */
    public static final long AD_MEDIUM_INTERVAL_MS = 1 * 60 * 1000;
    public AbsWindow menuWindow;
    public boolean adLoaded;
    public String chapterName;
    public boolean adShowing;
    public AbsWindow tipWindow;
    public boolean bookOpened;
    public String bookPath;
    public boolean hasReported;
    public boolean windowChanged;
    public ReadAssistant readAssistant;
    public boolean ideaOpenedFromBottom;
    public String adSource;
    public MotionEvent downEvent = null;
    public int retryCount = 1;
    public boolean firstShow = true;
    public ReadPageHelper readPageHelper;
    public BookmarkManager bookmarkManager;
    public ReadPopupManager chapterController;
    public MenuHelper menuHelper;
    public boolean isNightMode;
    public boolean isAutoBrightness;
    public boolean drmTimeSynced;
    public boolean autoBuyFlag;
    public boolean hasReachedEndOnce;
    public boolean isFlipMode;
    public boolean drmChecked = false;
    public ReaderController readerController;
    public int lastSubPageIndex;
    public long startTime;
    public boolean isPageLoaded;
    public String startChapterName;
    public boolean isReaderPaused;
    public String startProgress;
    public boolean isAdLoading = false;
    public boolean isBusy = false;
    public int feeChapterIndex = -1;
    /**
     * -1 means no chapter id is known yet; reportSlideEvent sends 1.0 in that case.
     */
    public float chapterId = -1.0F;
    public AbsWindow activeWindow;
    public BookNoteMenu bookNoteMenu;
    public BookOpener bookOpener;
    public boolean mPaused;
    public boolean configDlgFlag;
    public FrameLayout rootLayout;
    public boolean isFeePageRequested;
    public boolean mIsFinish;
    public float mReadProgress;
    public boolean mHasPendedDraw;
    public boolean mIsBookSerialized;
    public Paint mDefaultRectPaint;
    public boolean isPopupShown;
    public boolean mIsBookInitialized;
    public String mMessageExtra;
    public String mMessageText;
    public int mWidth = -1;
    public int mHeight = -1;
    public MotionEvent lastMotionEvent = null;
    public boolean mMessageTextEmpty = true;
    public boolean isAnimationEnabled = true;
    public boolean isBookmarkMode = false;
    public String bookType = "";
    public ArrayMap<String, String> infoPanel = new ArrayMap<>();
    public boolean mNeedReloadHighlight = false;
    public boolean mNeedUpdateHighlight = false;
    public int chapterIndexOfImage = -1;
    public boolean needStart = false;
    public float mChapterProgress = -1.0F;
    public float mChapterOffset = 0.0F;
    public boolean chapterAdRequested;
    public BookNoteMenu bookLoader;
    public BookSession autoScrollHelper;
    public BookStateHolder readStateHolder;
    public boolean stateChanged;
    public boolean isLoading2;
    public ReaderPanel readerPanel;
    public String promptMessage;
    public String promptLabel;
    public int readChapterIndex = -1;
    public boolean volumePageEnabled = false;
    public boolean paidActionTriggered = false;
    public int currentChapterIndex = -1;
    public boolean isLoadingChapter = false;
    public boolean hasPendingTurnPageEnable;
    public ChapterFooterRec recommendHelper;
    public boolean isAudioLoaded;
    /**
     * 书本评论
     */
    public IdeaDialog bottomMenu;
    /**
     * 管理书架广告
     */
    public BookshelfAdHelper bookshelfAdHelper;
    public boolean isBookReady;
    public boolean isFirstStart;
    public boolean isFirstPause;
    public boolean isHighLightMode;
    public boolean volumeFlag;
    public boolean sysVolumeFlag;
    public boolean isFirstInto = true;
    public ImagePreviewer chapterNavigator;
    public String tailPageAd;
    public boolean isAdRefreshing;
    public String openSource;

    public MotionEvent upEvent = null;
    // 上次到达书末并打开推荐页的时间
    public static long sLastBookEndTime = -1L;

    /**
     * 统计听书时长
     */
    public ReadDuration listenDuration;

    public BookNoteMenu operateMenu;

    // 广告代理
    public AdProxy adProxy;

    public IAdPosManager pageAdPosManager;

    public IAdPosManager mReadEndAdPosManager;

    public IAdPosManager mBookDetailAdPosManager;

    // 广告布局
    public AdFrameLayout adContainer;

    public SpeechReadOptionsHelper mSpeechHelper;

    public AutoScrollHelper mAutoScrollHelper;

    public int mWindowId;

    public boolean mHasNavigated;

    public ChapterRecommendBookAdHelper mRecommendHelper;

    public boolean mPendingDownload;

    public ChapterBannerCallback mChapterBannerCallback;

    public ProgressTracker mReadProgressTracker;

    public boolean mIsAiReaded;

    public ProgressTracker mListenProgressTracker;

    public boolean mIsGuideShown;

    public boolean mIsReachEnd;

    public boolean isMenuShowing;

    public boolean mIsCatalogLoaded;


    public boolean mIsRecreated;

    public boolean mIsExitPending;
    public int mChapterIndex = -1;
    public int layoutMode = 2;
    public boolean mIsHighlightHide = false;
    public boolean mIsNoteHide = false;
    public boolean hasLayoutInit;
    public IAdPosManager loadAdPosManager;
    public IAdPosManager shelfAdPosManager;
    /**
     * 阅读text view
     */
    public BookView bookView;
    public boolean hasPendingSerialInit;
    public boolean isAutoScrolling;
    public RectF adImageRect;
    /**
     * 活动对象
     */
    public Activity_BookBrowser_TXT activity;
    public int pendingChapterIndex = -1;
    public boolean needReportEnterRead = true;
    public boolean preloadConfigured = false;
    public float brightnessLevel = 0.0F;

    private static final int NEW_TASK_SHOW_TIME = 600000;// 10min

    private static final String SP_KEY_NEW_TASK_SHOW_TIME = "sp_key_new_user_task_show_time";

    private static final String COMMAND_READ_TASK_DATA = "command_read_task_data";

    private static final String COMMAND_LOAD_AD = "load_ad";

    private static final String PARAM_TASK_ID = "param_task_id";

    private static final String PARAM_NEW_TASK_STATUS = "param_status";

    private static final String PARAM_NEW_TASK_TITLE = "title";

    private static final String PARAM_NEW_TASK_INDEX = "param_index";

    private static final String PARAM_NEW_TASK_COUNT = "param_count";

    private static final String PARAM_NEW_TASK_TIME = "param_time";

    private static final String PARAM_AMOUNT = "param_amount";

    private static final String TRANSACT_COMMAND = "transact_command";

    public static long newUserTaskTime;
    public static long newUserTaskStartTime = -1L;
    public TextPopup textPopup;
    public int chapterCount;
    public IdeaManager ideaManager;
    public ReadPanel readPanel;
    public ReaderEventHandler readerEventHandler;
    public boolean hasGuideShown;
    public boolean pageSkipRequested;
    public UserSession userSession;
    public boolean isOrdering;
    public int speechStartChapter;
    public boolean ideaVisible;
    public float lastTouchY;
    public int pendingChapter;
    public boolean isReading;
    public NewUserTask.TaskInfo taskInfo;
    public boolean isFullScreen;
    public boolean isLandscape;
    public boolean isTaskShowing;
    public int screenWidth = -1;
    public int screenHeight = -1;
    public MotionEvent galleryPointerDownEvent = null;
    public boolean hasAdShown = false;
    public int ideaRequestId = 1;
    public boolean isAutoScrollPaused = false;
    public boolean isReopening = false;
    public int pendingPage = -1;
    public float lastBrightness = -1.0F;
    public boolean isReadyToShow;
    public PageRange pageRange;
    public boolean isAiMode;
    public int pageTurnCount;
    public boolean isChapterChanged;
    public boolean isRestored;
    public boolean isScrollingDown;
    public boolean isDirty;
    public boolean isRelationShown = false;
    public boolean isExitDialogShown = false;
    public String searchKeyword;
    public String currentTag;
    public boolean isOpened;
    public boolean longPressBlocked;
    public boolean isInitialized;
    public Rect pageRect;
    public boolean isChapterLoaded;
    public Paint maskPaint;
    public boolean isRecycled;
    public boolean menuEnabled = true;
    public int pageTurnMode = 1;
    public boolean chapterChanging;
    public ChapterBanner bookChangeNotifier;
    public boolean recommendShown;
    public int pendingPageIndex;
    public boolean guideShown;
    public boolean needRefresh;
    public boolean needReload;
    public boolean bookFinished;
    public boolean firstRender;
    public boolean fullScreen;
    public boolean pageTurning;
    public IAdView quitAdView;
    public float touchDownY;
    public boolean menuShowing;
    public RectF highlightRect;
    /**
     * Keys under which ad reading-start and insert-page state are stored.
     */
    public String adReadStartKey = "ad_read_start";
    /**
     * -1 means no chapter has been rendered yet.
     */
    public int lastRenderChapterIndex = -1;
    /**
     * MIN_VALUE marks that no page offset has been recorded, so any real offset differs from it.
     */
    public int lastPageOffset = Integer.MIN_VALUE;
    public int mMaxPageCount;
    public String bookPath2;
    public boolean toPageEnd;
    public boolean isHotSell;
    public boolean isLimitFree;
    public String mSourceBookId;
    public boolean isProtectEye;
    public String mFromPage;
    public boolean isDialogShowing;
    public AbsWindow currentWindow2;
    public boolean isFirstChapter = false;
    public boolean isSpeechMode;
    public ReadTask readTask;
    public i9.ReadTaskInfo.Task readTaskInfo;
    public SeekState seekState;
    public BookNoteMenu noteMenu;
    public boolean isChapterReady;
    public boolean isFirstLoad;
    public float touchY;
    public Rect viewRect;
    public boolean hasShownGuide;
    public float downX;
    public float downY;
    public String pageKey;
    public boolean isTwsMode;
    public boolean isScrollMode;
    public ReadHelper readHelper;
    public boolean isVipBook;
    public boolean isVipUser;
    public boolean isSvip;
    public int chapterIndex3 = -1;
    public BookPageLayer bookDataHelper;
    public boolean menuBlocked;
    public boolean pendingRefresh;
    public boolean ttsEntryEnabled;
    public boolean adShown;
    public float lastTouchX;
    public boolean autoBuyChecked;
    public String curChapterName;
    public boolean isLayoutReady;
    public boolean readingMode;
    public boolean restored;
    public boolean isFirstPageShown;
    public boolean isCancelled = false;
    public boolean magazineSubscribed;
    public int startChapter;
    public boolean openBlocked;
    public boolean openRetried;
    public VoicePlayer voicePlayer;
    public boolean resumed;
    public boolean fontChanged;
    public boolean nightMode;
    public boolean openFinished;
    public boolean showBattery;
    public boolean guideShowing;
    public boolean touchLocked;
    public boolean ttsPlaying;
    public boolean waitingClose;
    public int openErrorCount;
    public boolean opening = false;
    public boolean firstPage = true;
    public String pageTag = "";
    public int currentChapterNumber = -1;
    public boolean feePageEnabled = true;
    public boolean portraitRequested = false;
    public boolean restorePosition = true;
    public boolean positionRestored = false;
    /**
     * The relation is stored before relationLoaded is set, so the flag never precedes the data.
     */
    public sb.RelationManager.RelationCallback relationCallback = new sb.RelationManager.RelationCallback() {
        @Override
        public void onRelation(Relation relation) {
            BookBrowserFragment.setVoiceRelation(BookBrowserFragment.this, relation);
            BookBrowserFragment.this.hasAd = true;
        }
    };
    public boolean exitPending = false;
    public BookHighLight highlightInfo;
    public long lastIdeaId = -1;

        public int lastChapterId;
        public boolean isFinished;
        public boolean isLoadingMore;
        public AbsWindow secondaryWindow;
        public boolean isMenuLocked = false;
        public ArrayMap<String, String> adExtraParams = new ArrayMap<>();

        /**
        * 亮度是否被手动调节过
        */
        public boolean brightnessChanged = false;
    public WindowBase flipModeWindow;
    public boolean isSizeChangeRefreshDelayed;
    public boolean isSizeChangeRefreshRunning;
    public boolean isSliderChapterIndexSlip;
    public boolean diffusionStatisticsSend;
    public int monthlyRemaining;
    public boolean isActive;
    public boolean adProcessed;
    public int viewWidth = -1;
    public AbsWindow autoScrollWindow;
    public boolean webMode;
    public int state;
    public boolean hasReachedEnd;
    public int chapterIndex = -1;
    public MotionEvent motionEvent = null;
    public boolean isLoaded = false;
    public boolean isFinishing;
    public boolean isBookStart;
    public float touchDownX;
    public boolean isTouchConsumed;
    public boolean chapterFeeLocked = false;
    public boolean menuShown;
    public String reFeeUrl;
    public boolean bookOpenTriggered;
    public boolean ignoreNextTtsStop;
    public boolean pageLoaded;
    public boolean reopenPending;
    public LinearLayout bottomBarLayout;
    public ReadRecommendHelper chapterRecommend;
    public PageStateHandler pageStateHandler;
    public boolean readToEnd;
    public boolean feeInfoChanged;
    public boolean silentChapDownload;
    public int downloadingChapId;
    public float pageOffset;
    public boolean isDrmPending;
    public boolean orderRequested = false;
    public boolean openingOrder = false;
    public int tokenChapterIndex = -1;
    public boolean isShowingMenu;
    public boolean isStopped;
    public boolean pendingChapterOrder;
    public String fromSource;
    public boolean isOnline;
    public boolean isVerticalLayout;
    public boolean orientationLocked = false;
    public boolean canShowAd = true;
    public boolean hasNewChapter;
    public int touchState;
    public boolean isTouchMoved;
    public String currentChapterName;
    public boolean isPositionCreated = false;
    // 前几次加载分页广告时不通知章节变化
    public int chapNotifySkipCount = 2;
	public boolean readyFlag;
	public ViewTranslationHelper translationHelper;
	public IAdView readerAdView;
	public IAdPosManager insertPageAdManager;
	public IAdPosManager primaryInsertAdManager;
	public IAdPosManager secondaryInsertAdManager;
	public boolean viewActive;
	public boolean firstLoad;
	public boolean saveOnFinish;
	public boolean touchHandled;
	public boolean pendingUnlock;
	public Rect touchRect;
	public long lastClickTime;
	public boolean menuVisible;
	public boolean scrolling;
	public boolean layoutChanged;
	public boolean showUnlockFloat = false;
	public int unlockChapterIndex = -1;
    public boolean hasOpened;
    public boolean isResumedOnce;
    public int screenOrientation;
    public boolean isReadMenuShown;
    public String pageFrom;
    public boolean isBookClosed;
    public boolean isTouchDownHandled;
    public boolean isLongPressed = false;
    public boolean isAdPageShown = false;
    public ArrayMap<String, String> readParams = new ArrayMap<>();
    public boolean realVoiceEnabled;
    public boolean aiVoiceEnabled;
    public int voiceMode;
    public boolean isBrightnessChanged;

    public BookBrowserFragment() {
        setPresenter(new BookBrowserPresenter(this));
    }

    public static ConfigChangeListener getConfigObserver(BookBrowserFragment fragment) {
        return fragment.mObserver;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static e8.BookOpener getSettingsHelper(BookBrowserFragment fragment) {
        return fragment.bookOpener;
    }

    public static IAdView getAdView(BookBrowserFragment fragment) {
        return fragment.adView;
    }

    public static int setLastPageIndex(BookBrowserFragment fragment, int viewWidth1) {
        fragment.viewWidth = viewWidth1;
        return viewWidth1;
    }

    public static SystemBarTintManager getSystemBarTint(BookBrowserFragment fragment) {
        return fragment.systemBarTintManager;
    }

    public static banner.ChapterBanner getConfigManager(BookBrowserFragment fragment) {
        return fragment.bookChangeNotifier;
    }

    public static boolean setChapterLoading(BookBrowserFragment fragment, boolean hasPendingRefresh1) {
        fragment.hasPendingRefresh = hasPendingRefresh1;
        return hasPendingRefresh1;
    }

    public static void showChapterList(BookBrowserFragment fragment, ArrayList list, boolean second, String title, int anchorX, int anchorY) {
        fragment.showIdeaDialog(list, second, title, anchorX, anchorY);
    }

    public static boolean checkVersion(BookBrowserFragment fragment, int chapterIndex2) {
        return fragment.isChapterTokenInvalid(chapterIndex2);
    }

    public static int getChapterIndex(BookBrowserFragment fragment) {
        return fragment.chapterIndex3;
    }

    public static void applyMenuBar(BookBrowserFragment fragment, ReadMenu_Bar menuBar2) {
        fragment.adjustMenuBarPadding(menuBar2);
    }

    private boolean isVerticalLayout() {
        if (bookController != null) {
            if (bookController.hasOwnLayout()) {
                return bookController.isVertical();
            }
        }
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    private void postDelayedRun(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
        getHandler().postDelayed(runnable, 200);
    }

    /**
     * 展示标记弹窗
     */
    private final void showTaggingPopup(String content, Rect rect, View.OnClickListener clickListener) {
        final int screenWidth = bookView.getMeasuredWidth();
        final int screenHeight = bookView.getMeasuredHeight();
        final int popPadding = getResources()
                .getDimensionPixelSize(R.dimen.padding_margin_15);
        final int topBottomPadding = getResources()
                .getDimensionPixelSize(R.dimen.padding_margin_10);
        final int windowWidth = DeviceInfor.DisplayWidth(getActivity()) - 4 * popPadding;
        final TaggingLayout taggingLayout = new TaggingLayout(getActivity());
        final TaggingView taggingView = new TaggingView(getActivity().getApplicationContext(),
                content, windowWidth);
        int popupWidth = taggingView.mWidth + 2 * popPadding;
        int popupHeight = taggingView.mHeight + 2 * topBottomPadding
                + taggingLayout.getTriangleHeight();

        int x = rect.left + (rect.right - rect.left) / 2 - popupWidth / 2;
        final int y = rect.top - popupHeight - 5;
        float pivotY = 1.0f;
        int triangleSize = taggingLayout.getTriangleWidth();

        if (x < 0) {
            x = popPadding;
        } else if (x + popupWidth > screenWidth) {
            x = screenWidth - popupWidth - popPadding;
        }

        int trianglePos = rect.left + (rect.right - rect.left) / 2 - (x + triangleSize / 2);

        taggingLayout.setTriangle(trianglePos, true);
        int finalY;
        if (y < 0) {
            int upHeight = rect.top - 5;
            int downHeight = screenHeight - rect.bottom - 5;
            if (upHeight < downHeight) {
                pivotY = 0.0f;
                taggingLayout.setTriangle(trianglePos, false);
                finalY = rect.bottom;
                if (downHeight <= popupHeight) {
                    popupHeight = downHeight;
                }
            } else {
                if (upHeight <= popupHeight) {
                    popupHeight = upHeight;
                }
                finalY = rect.top - popupHeight;
            }
        } else {
            finalY = y;
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new WindowManager.LayoutParams(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT));
        scrollView.addView(taggingView);
        scrollView.setVerticalScrollBarEnabled(false);
        taggingLayout.addView(scrollView);
        taggingLayout.setBackgroundColor(Color.TRANSPARENT);
        taggingLayout.setPadding(popPadding, topBottomPadding, popPadding, topBottomPadding);
        if (clickListener != null) {
            taggingView.setOnClickListener(clickListener);
        }

        final WindowSite windowSite = new WindowSite(getActivity().getApplicationContext(),
                x, finalY, popupWidth, popupHeight);
        windowSite.setWindowPivotY(pivotY, 1.0f * (rect.left + (rect.right - rect.left) / 2
                - x) / popupWidth);
        windowSite.setBodyView(taggingLayout);
        mControl.show(900000002, windowSite);
    }


    private void openBook(String path){
        if (mPresenter == null) {
            return;
        }
        if (app.reader.popup.ReadPopupManager.isNotConfirmedToday()
                && !ConfigMgr.getInstance().mBakDBBookOpening && !addedToBookshelf){
            lastAdShownTime = System.currentTimeMillis();
        }
        mPresenter.startPendantRefresh(path);
    }

    private void openBookForum() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                params.put("bid", String.valueOf(bookController.getBookItem().mBookID));
                params.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", params);
                final int chapterId = getCurrentChapterId2();
                final String forumUrl = URL.URL_BOOK_BBS + bookController.getBookItem().mBookID + ("&cid=" + chapterId)
                        + "&pk=client_readMenu";
                web.Browser.openUrl(getActivity(), forumUrl, false ,false);
            }
        }, 250);
    }

    private boolean isImmersive2() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    private final void notifyPageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }

    private void scheduleRefresh() {
        if (isRefreshPending) {
            return;
        }
        isRefreshPending = true;
        getHandler().removeCallbacks(refreshPageRunnable);
        getHandler().postDelayed(refreshPageRunnable, 200);
    }

    private final void showTaggingView(String content, final Rect rect) {
        final int popPadding = getResources()
                .getDimensionPixelSize(R.dimen.padding_margin_15);
        final int topBottomPadding = getResources()
                .getDimensionPixelSize(R.dimen.padding_margin_10);
        final int windowWidth = DeviceInfor.DisplayWidth(getActivity()) - 4 * popPadding;
        final TaggingViewExtended taggingView = new TaggingViewExtended(getActivity(), content, windowWidth,
                popPadding, topBottomPadding);
        taggingView.setOnClickLinkListener(new TaggingViewExtended.OnClickLinkListener() {
            @Override
            public void onClickLink(String link) {
                mControl.dissmiss(900000002);
                BookOpener.openUrl(getActivity(), link, null);
            }
        });
        // The popup is built once the view has been measured off-screen and reports its size.
        taggingView.setOnLoadListener(new TaggingViewExtended.OnLoadListener() {
            @Override
            public void onLoad(int textWidth, int textHeight1) {
                ((ViewGroup) taggingView.getParent()).removeView(taggingView);
                taggingView.setVisibility(View.VISIBLE);
                if (textWidth > windowWidth) {
                    textWidth = windowWidth;
                }

                final int screenWidth = bookView.getMeasuredWidth();
                final int screenHeight = bookView.getMeasuredHeight();

                final TaggingLayout taggingLayout = new TaggingLayout(getActivity());
                int popupWidth = textWidth + 2 * popPadding;
                int popupHeight = textHeight1 + 2 * topBottomPadding
                        + taggingLayout.getTriangleHeight();

                int x = rect.left + (rect.right - rect.left) / 2 - popupWidth / 2;
                final int y = rect.top - popupHeight - 5;
                float pivotY = 1.0f;
                int triangleSize = taggingLayout.getTriangleWidth();

                if (x < 0) {
                    x = popPadding;
                } else if (x + popupWidth > screenWidth) {
                    x = screenWidth - popupWidth - popPadding;
                }

                int trianglePos = rect.left + (rect.right - rect.left) / 2 - (x + triangleSize / 2);

                taggingLayout.setTriangle(trianglePos, true);
                int finalY;
                if (y < 0) {
                    int upHeight = rect.top - 5;
                    int downHeight = screenHeight - rect.bottom - 5;
                    if (upHeight < downHeight) {
                        pivotY = 0.0f;
                        taggingLayout.setTriangle(trianglePos, false);
                        finalY = rect.bottom;
                        if (downHeight <= popupHeight) {
                            popupHeight = downHeight;
                        }
                    } else {
                        if (upHeight <= popupHeight) {
                            popupHeight = upHeight;
                        }
                        finalY = rect.top - popupHeight;
                    }
                } else {
                    finalY = y;
                }
                ScrollView scrollView = new ScrollView(getActivity());
                scrollView.setLayoutParams(new WindowManager.LayoutParams(textWidth, WindowManager.LayoutParams.WRAP_CONTENT));
                scrollView.addView(taggingView);
                scrollView.setVerticalScrollBarEnabled(false);
                taggingLayout.addView(scrollView);
                taggingLayout.setBackgroundColor(Color.TRANSPARENT);
                taggingLayout.setPadding(popPadding, topBottomPadding, popPadding, topBottomPadding);

                final WindowSite windowSite = new WindowSite(getActivity().getApplicationContext(),
                        x, finalY, popupWidth, popupHeight);
                windowSite.setWindowPivotY(pivotY, 1.0f * (rect.left + (rect.right - rect.left) / 2
                        - x) / popupWidth);
                windowSite.setBodyView(taggingLayout);
                mControl.show(900000002, windowSite);
            }
        });
        if (getActivity().getWindow() != null) {
            getActivity().addContentView(taggingView, new LinearLayout.LayoutParams(windowWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        taggingView.setVisibility(View.INVISIBLE);
        taggingView.startLoad();
    }

    public static void performReportClick(BookBrowserFragment fragment) {
        fragment.reportClick();
    }

    public static boolean isPageLoadedFlag(BookBrowserFragment fragment) {
        return fragment.bookOpened;
    }

    public static int setPageDirection(BookBrowserFragment fragment, int displayMode1) {
        fragment.displayMode = displayMode1;
        return displayMode1;
    }

    public static void updateCurrentPage(BookBrowserFragment fragment) {
        fragment.exitReader();
    }

    public static int setChapterIndex(BookBrowserFragment fragment, int chapterIndex2) {
        fragment.chapterIndex3 = chapterIndex2;
        return chapterIndex2;
    }

    public static void restoreState(BookBrowserFragment fragment, Bundle outState2) {
        fragment.saveBookState(outState2);
    }

    private void reportClickEvent(String res) {
        if (bookController != null && bookController.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", bookController.getBookItem().mName);
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", res);
            BEvent.clickEvent(map, true, null);
        }
    }

    private void downloadChapPack() {
        if (!isFeeBook() || !downloadDone || bookController == null) {
            return;
        }
        String curUrl = chapfee.ChapFeeChecker.getCurrentUrl(getBookIdString());
        if (DownloadManager3.getInstance().getTask(curUrl) != null) {
            return;
        }
        String preUrl = chapfee.ChapFeeChecker.getPreviousUrl(getBookIdString());
        if (DownloadManager3.getInstance().getTask(preUrl) != null) {
            return;
        }
        // first missing chapter from the current one on; startIndex is 1-based
        int i;
        for (i = bookController.getCurrentChapterIndex(); i < bookController.getChapterCount(); i++) {
            if (((bookcore.BookChapterModel) bookController).isChapterMissing(i)) {
                break;
            }
        }
        i++;
        ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
        feeInfo.bookId = getBookId();
        feeInfo.bookName = getBookName();
        feeInfo.startIndex = i;
        String down_url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + getBookIdString());
        ChapPackDownloadManager.getInstance().download(1, down_url, feeInfo, getRenderer(), getPageDataInfo());
    }

    private final void onDownloadChapter(final int bookType, final int resourceID) {
        LOG.E("LOG", "CHapID:" + resourceID);
        if (isFeeBook()) {
            turnToChapter(bookType, resourceID);
        } else {
            final String chapFilePath = PATH.getChapPathName(bookType, resourceID);
            if (FILE.isExist(chapFilePath)) {
                ZLError error = new ZLError();
                boolean isSucess = layoutCore.appendChap(chapFilePath, bookController.getBookItem().mType,
                        error);
                layoutCore.notifyDownLoadChapFinish(isSucess);
                if (bookreport.BookFileChecker.shouldReport(bookPath)) {
                    if (!isSucess && error.code != 205) {
                        final ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("book_id", getBookIdString());
                        map.put("bookPath", bookPath);
                        String chapPath = FILE.isExist(chapFilePath + ".error") ? (chapFilePath + ".error") : chapFilePath;
                        map.put("chapPath", chapPath);
                        map.put("scene_reason_code", String.valueOf(error.code));
                        map.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                        map.put("scene_reason", String.valueOf(4));
                        sc.ReportSender.report(ReportField.OPEN_BOOK, map);
                    }
                }
            } else if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
            } else {
                pageCount = resourceID;
                download.ChapDownloadTasks.getInstance().setDownloadType(bookType, 1);
                download.ChapDownloadTasks.getInstance().cancel(chapFilePath);
                final String url = download.ChapDownloadTasks.getInstance().startDownload(bookType, resourceID, 0);
                this.showProgressDialog(
                        APP.getString(R.string.tip_book_chap_loading), new DownloadCancelListener(), url);
            }
        }
    }

    private void registerAdReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbedor.iReader.free.FreeAdBroadCast");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("action_no_ad_gift");
        intentFilter.addAction("action_remove_patch_page");
        PluginRely.registerReceiverLocalBroadCast(adReceiver, intentFilter);
    }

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
        fragment.updateChapterIndex();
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
                        openPackOrder(0, true);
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
                        openPackOrder(0, true);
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
        fragment.refreshReadView();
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
        if (SensorsTracker.ENABLED && bookController != null) {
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
                SensorsTracker.trackEvent(eventName, object);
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
        ReadStatLogger.onShelfDialogShow(getBookIdString(), getBookName());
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
                BookBrowserFragment.this.reloadPage();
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
                ReadStatLogger.addToShelf(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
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
                if (BookBrowserFragment.this.bookDataHelper != null) {
                    BookBrowserFragment.this.bookDataHelper.refresh();
                }
            }
        }, 200L);
    }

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
                            BookBrowserFragment.this.resetState();
                            return;
                        }

                        // With no book item loaded, the chapter is opened by id and its fee HTML
                        // reloaded. Otherwise only the book metrics are updated for the chapter.
                        if (BookBrowserFragment.this.bookController == null || BookBrowserFragment.this.bookController.getBookItem() == null) {
                            BookBrowserFragment.setCurrentTag(BookBrowserFragment.this, "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                            BookBrowserFragment.this.loadChapter(drmResult.bookId, drmResult.chapterId, false, null);
                            BookBrowserFragment.this.reloadFeeHtml(drmResult.chapterId);
                        } else {
                            BookBrowserFragment.this.resumeChapterFee(BookBrowserFragment.this.bookController.getBookItem().mBookID, drmResult.chapterId, true);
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

                    if (BookBrowserFragment.this.isSerializedEpub()) {
                        // Moves a special book back to the start position. The position is set
                        // only when the core returns one.
                        String position = core.createPosition(0, 0, false);
                        if (position != null) {
                            BookBrowserFragment.this.bookController.setPosition(position);
                        }

                        BookBrowserFragment.this.resetState();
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
                    if (BookBrowserFragment.this.isSerializedEpub()) {
                        BookBrowserFragment.accessSetPendingChapter(BookBrowserFragment.this, drmResult.chapterId);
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
                } else if (msgType == 11 && !BookBrowserFragment.this.isFlipMode) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", BookBrowserFragment.this.getBookIdString());
                    params.put("page_name", BookBrowserFragment.this.getBookName());
                    params.put("cli_res_type", "buy");
                    params.put("cli_res_id", String.valueOf(drmResult.msgType));
                    params.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(params, true, null);

                    if (Device.getNetType() == -1) {
                        BookBrowserFragment.this.refreshPage(10);
                        // With no network the open fails. The reader closes unless a special book
                        // already has a page loaded.
                        if (!BookBrowserFragment.this.isSerializedEpub() || !BookBrowserFragment.isPageLoadedFlag(BookBrowserFragment.this)) {
                            BookBrowserFragment.this.finish();
                        }
                    } else {
                        BookBrowserFragment.this.isSearchMode = true;
                        if (BookBrowserFragment.this.isSerializedEpub()) {
                            BookBrowserFragment.accessSetPendingChapter(BookBrowserFragment.this, drmResult.chapterId);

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
                            BookBrowserFragment.this.isHighLightMode = true;
                            // Other books open the book URL through the settings helper, and only
                            // when a book item exists.
                            if (BookBrowserFragment.this.bookController != null && BookBrowserFragment.this.bookController.getBookItem() != null) {
                                String position = "iReaderEpub://book?bookid=" + BookBrowserFragment.this.bookController.getBookItem().mBookID;
                                BookBrowserFragment.getSettingsHelper(BookBrowserFragment.this).openUrl(BookBrowserFragment.this.getActivity(), BookBrowserFragment.this.bookController, position);
                            }

                        }
                    }
                } else {
                    if (msgType == 11 && BookBrowserFragment.this.isFlipMode) {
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
                    if (!BookBrowserFragment.this.isSerializedEpub() || !BookBrowserFragment.isPageLoadedFlag(BookBrowserFragment.this)) {
                        BookBrowserFragment.this.finish();
                    }

                    // Stops text-to-speech, marked as stopped by fee, so it does not keep reading
                    // past a blocked chapter.
                    if (BookBrowserFragment.this.ttsController != null) {
                        BookBrowserFragment.this.ttsController.stopAndNotify(BID.TTSStopBy.fee, true);
                    }

                    // An open menu is refreshed so its chapter state shows the failure.
                    if (BookBrowserFragment.this.readMenuBar != null && BookBrowserFragment.this.readMenuBar.isShown()) {
                        BookBrowserFragment.this.readMenuBar.refreshChapUI();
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
        drmHelper.setCallback(new DRMHelper.Callback() {
            @Override
            public void onComplete(final String timeStamp) {
                // The helper may call back off the main thread, and applying the time touches the
                // handler and the page, so the work is posted to the UI thread.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = BookBrowserFragment.this.syncDrmTime(timeStamp, "onComplete");
                        // The flag takes the result, so a failed apply leaves it false and the
                        // next call fetches again.
                        BookBrowserFragment.this.drmTimeSynced = result;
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

                            BookBrowserFragment.this.syncDrmTime(null, "onError=" + errorMsg);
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
                    BookBrowserFragment.this.refreshReadView();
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
        if (SensorsTracker.ENABLED && bookController != null) {
            try {
                JSONObject pageInfo = getSensorPageInfo();
                pageInfo.put("block", "none");
                pageInfo.put("position", "none");
                SensorsTracker.trackEvent("leave_Read_Page", pageInfo);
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

    private void setupReadTypeWindow(WindowReadFont font) {
        WindowReadType readTypeWindow = font.getWindowReadType();
        readTypeWindow.isImmersive = isImmersiveMode(BookBrowserFragment.this);
        readTypeWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
            }

            @Override
            public void onOpened(int windowId) {}
        });
        readTypeWindow.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int readType = (Integer) view.getTag();
                boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                Configuration configuration = BookBrowserFragment.this.getResources().getConfiguration();
                boolean isLandscape = configuration != null && configuration.orientation == 2;
                // Configuration.orientation 2 is landscape. With two-page spreads on in landscape,
                // only read type 1 is accepted; any other choice is refused with a toast before
                // the later checks run.
                if (readType != 1 && isLandscape && enableTwoPage) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.hs_two_page_not_scroll_page));
                    return;
                }
                // Read type 3 is the one mapped to scroll mode below, so each of these guards
                // refuses scroll mode for a book or page that cannot lay out that way.
                if (readType == 3 && BookBrowserFragment.this.bookController.isVerticalLayout()) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.vertical_layout_not_import_Flipreading));
                    return;
                }
                if (readType == 3 && BookBrowserFragment.this.layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.book_pre_read_scroll_page));
                    return;
                }
                if (readType == 3 && BookBrowserFragment.this.bookController.isScrollNotSupported()) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.book_not_scroll_page));
                    return;
                }
                if (readType == 3 && FreeControl.getInstance().isCurrentFreeMode()) {
                    APP.showToast(BookBrowserFragment.this.getResources()
                            .getString(com.vellelor.iReaderFree.R.string.free_mode_not_support,
                            "\u6ed1\u52a8\u7ffb\u9875"));
                    return;
                }
                // The switch itself is deferred through runOnFragment. The selector highlight,
                // event report and config changes all happen inside it, so a refused choice leaves
                // the window and config untouched.
                Runnable changeReadType = new Runnable() {
                    @Override
                    public void run() {
                        readTypeWindow.setPageItemSelector(view);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("set", String.valueOf(readType));
                        BEvent.event("mu050804", map);
                        // The page effect is set before the read mode. Type 3 selects Scroll and
                        // every other type selects Read, so the mode always follows the chosen
                        // type.
                        BookBrowserFragment.this.configChanger.turnBookEffectTo(readType);
                        if (readType == 3) {
                            BookBrowserFragment.this.configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            BookBrowserFragment.this.configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        // Called with false after both config changes, so the relayout sees the
                        // new effect and mode together.
                        BookBrowserFragment.this.onReadSettingChanged(false ? -1 : -2);
                    }
                };
                BookBrowserFragment.this.getHandler().post(changeReadType);
            }
        });
        readTypeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("TTS".equals(tag)) {
                    BookBrowserFragment.this.startTtsPlugin();
                } else if ("AUTO".equals(tag)) {
                    BookBrowserFragment.callStartAutoReading(BookBrowserFragment.this, font);
                } else if ("SCREEN".equals(tag)) {
                    // Closes without animation before the rotation, which would otherwise tear
                    // down the window mid-animation.
                    font.closeWithoutAnimation();
                    BookBrowserFragment.callToggleScreenDirection(BookBrowserFragment.this);
                } else if ("PROTECT_EYES".equals(tag)) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    // The reported value is the state being switched to, read before the toggle:
                    // "1" when protection was off and is being turned on.
                    map.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                    BEvent.event("ep_cartoon", map);
                    // The setting is flipped first, then reread below to choose the icon and
                    // content description, so the UI matches the stored value rather than the
                    // tapped one.
                    Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                    if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                        readTypeWindow.setEyeProctectBg(com.vellelor.iReaderFree.R.drawable.menu_eyes_icon2);
                        Util.setContentDesc(view, "eye_protect/on");
                    } else {
                        readTypeWindow.setEyeProctectBg(com.vellelor.iReaderFree.R.drawable.menu_eyes_icon1);
                        Util.setContentDesc(view, "eye_protect/off");
                    }
                } else if ("FULL_SCREEN_FLIP".equals(tag)) {
                    // Computes the new state without changing config yet. The icon, description
                    // and event all use isChecked, and the config write comes last.
                    boolean isChecked = !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
                    if (isChecked) {
                        readTypeWindow.setFullScreenNextPage(com.vellelor.iReaderFree.R.drawable.menu_fullscreen_flip_y);
                        Util.setContentDesc(view, "full_screen_paging/on");
                    } else {
                        readTypeWindow.setFullScreenNextPage(com.vellelor.iReaderFree.R.drawable.menu_fullscreen_flip);
                        Util.setContentDesc(view, "full_screen_paging/off");
                    }
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", isChecked ? "1" : "0");
                    BEvent.event("mu050813", map);
                    BookBrowserFragment.this.configChanger.enableFullScreenNextPage(isChecked);
                } else if ("SETTING".equals(tag)) {
                    BEvent.event("moreSetup");
                    // The font window is closed before the settings screen opens, so the two do
                    // not overlap.
                    font.close();
                    BookBrowserFragment.this.openMoreSettings();
                } else if ("VOLUME_FLIP".equals(tag)) {
                    // Same pattern as full-screen flip: the toggled value is computed once and
                    // used for the view, the event and the config.
                    boolean turnOn = !ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
                    readTypeWindow.setVolumeFlip(view, turnOn);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", turnOn ? "1" : "0");
                    BEvent.event("volPageTurn", map);
                    Util.setContentDesc(view, turnOn ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
                    BookBrowserFragment.this.configChanger.enableVolumeKey(turnOn);
                }
            }
        });
        readTypeWindow.setOnViewLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only the eye-protect item handles a long press; returning false for other tags
                // lets normal click handling continue.
                if ("PROTECT_EYES".equals((String) view.getTag())) {
                    // The font window is dismissed before the eye-protect settings activity
                    // starts, so it is not left open behind the new screen.
                    BookBrowserFragment.this.mControl.dissmiss(font.getId());
                    BEvent.event("mu050801");
                    Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivitySettingProtectEyes.class);
                    BookBrowserFragment.this.getActivity().startActivity(intent);
                    Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                            com.vellelor.iReaderFree.R.anim.push_left_in, com.vellelor.iReaderFree.R.anim.push_left_out);
                    return true;
                }
                return false;
            }
        });
    }

    public static void callStartAutoReading(BookBrowserFragment fragment, WindowBase window) {
        fragment.startAutoReading(window);
    }

    public static boolean setAdLoading(BookBrowserFragment fragment, boolean value) {
        fragment.isAdLoading = value;
        return value;
    }

    public static int setFeeChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.feeChapterIndex = index;
        return index;
    }

    public static IReadWidget getReadWidget(BookBrowserFragment fragment) {
        return fragment.readWidget;
    }

    public static void callAddIdea(BookBrowserFragment fragment, String remark, String summary, boolean flag) {
        fragment.addIdea(remark, summary, flag);
    }

    /**
     * Does nothing when Sensors tracking is disabled. The shared page info is reused, but
     * book_type is removed for this popup. The button field is added only when it is not empty.
     */
    private void reportDigestEvent(String eventName, String digestId, String button) {
        if (!SensorsTracker.ENABLED) {
            return;
        }
        try {
            JSONObject object = getSensorPageInfo();
            object.remove("book_type");
            object.put("block", "\u5212\u7ebf\u5f39\u7a97");
            object.put("position", "none");
            object.put("digest_id", digestId);
            if (!StringUtil.isEmpty(button)) {
                object.put("button", button);
            }
            SensorsTracker.trackEvent(eventName, object);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    private final void gotoPage(int chapterIndex, int pageIndex) {
        layoutCore.onGotoPage(pageIndex);
    }

    // Removes the patch ads of the current page, keeping the three excluded ad types.
    private void removeCurtPageAds() {
        // A null layout core or an empty ad list leaves the page unchanged.
        core coreInstance = layoutCore;
        if (coreInstance != null) {
            JNIAdItem[] curtPageAdList = coreInstance.getCurtPageAdList();
            if (curtPageAdList != null && curtPageAdList.length > 0) {
                for (JNIAdItem item : curtPageAdList) {
                    // The ad type is read from each item's id, and null entries are skipped.
                    if (item != null && AdIdSpec.getAdType(item.adId) != 117440512
                            && AdIdSpec.getAdType(item.adId) != 150994944 && AdIdSpec.getAdType(item.adId) != 201326592) {
                        layoutCore.removePatchPage(item.adId);
                    }
                }
            }
        }
    }

    /**
     * The map keys 0 to 5 are the list positions. The tapped position is passed on unchanged as
     * the error category to reportError.
     */
    private void showBookErrorDialog() {
        Map<Integer, String> map = new ArrayMap<>();
        map.put(0, APP.getString(com.vellelor.iReaderFree.R.string.book_error_font));
        map.put(1, APP.getString(com.vellelor.iReaderFree.R.string.book_error_content));
        map.put(2, APP.getString(com.vellelor.iReaderFree.R.string.book_error_chapSort));
        map.put(3, APP.getString(com.vellelor.iReaderFree.R.string.book_error_ad));
        map.put(4, APP.getString(com.vellelor.iReaderFree.R.string.book_error_contentTitle));
        map.put(5, APP.getString(com.vellelor.iReaderFree.R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(), map);
        OnZYItemClickListener itemClickListener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> adapterView, View itemView, int position, long itemId) {
                BookBrowserFragment.this.mListDialogHelper.updateView(position);
                // A current highlight supplies the reported text. Without one, the text is taken
                // from the layout core instead.
                if (BookBrowserFragment.this.bookHighLight != null) {
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    fragment.sendFeedback(position, fragment.bookHighLight.summary);
                } else {
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    fragment.sendFeedback(position, fragment.layoutCore.getHighlightContent(-1, 0));
                }
            }
        };
        // On dismiss, the error dialog state is reset first and the navigation bar is then hidden
        // again if needed.
        mListDialogHelper.buildDialogSys(getActivity(), itemClickListener, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BookBrowserFragment.this.exitHighlight(true);
                BookBrowserFragment.this.closeNavigationBarIfNeeded();
            }
        }).show();
    }

    public static void callShowCatalogWindow(BookBrowserFragment fragment, boolean show) {
        fragment.showCatalogWindow(show);
    }

    public static long setStartTime(BookBrowserFragment fragment, long time) {
        fragment.startTime = time;
        return time;
    }

    public static boolean checkReaderPaused(BookBrowserFragment fragment) {
        return fragment.isReaderPaused;
    }

    public static ReaderController getReaderController(BookBrowserFragment fragment) {
        return fragment.readerController;
    }

    public static HighLighter getHighLighter(BookBrowserFragment fragment) {
        return fragment.highLighter;
    }

    /**
     * Book data is cleared before exiting, while bookController still refers to the book.
     */
    private void finishReading() {
        if (needClearBookData()) {
            deleteBookData();
        }
        exitReader();
    }

    /**
     * Skipped when tracking is off or no book is open. Content and button are added only when
     * non-null, so absent fields are omitted rather than sent as null.
     */
    private void reportPopupEvent(String eventName, String content, String button) {
        if (SensorsTracker.ENABLED && bookController != null) {
            try {
                JSONObject object = getSensorPageInfo();
                object.put("page", "\u9605\u8bfb\u5668");
                object.put("page_type", "popup_window");
                object.put("page_key", "none");
                object.put("block", "\u5f39\u7a97");
                object.put("position", "none");
                object.put("contents", "none");
                if (content != null) {
                    object.put("content", content);
                }
                if (button != null) {
                    object.put("button", button);
                }
                SensorsTracker.trackEvent(eventName, object);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
    }

    /**
     * The highlight is looked up by key id and stored in bookHighLight. An unknown id stops here.
     * The menu is shown only when visibleRect is known, using its top-left and bottom-right
     * corners.
     */
    private final void onHighLightClick(int keyId) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        if ((bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId)) == null) {
            return;
        }
        if (visibleRect != null) {
            TwoPointF point = new TwoPointF();
            point.mPoint1 = new PointF(visibleRect.left, visibleRect.top);
            point.mPoint2 = new PointF(visibleRect.right, visibleRect.bottom);
            showHighlightMenu(point, true, true);
        }
    }

    /**
     * Reports nothing unless a book is open. The book id is turned into a string for the page_key
     * field.
     */
    private void reportChapAdShowEvent(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + bookController + " adId: " + adId);
        BookContent content = bookController;
        if (content != null && content.getBook() != null) {
            String bookId = "" + bookController.getBook().mBookID;
            String bookName = bookController.getBook().mName;
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", bookName);
            map.put("page_key", bookId);
            map.put("cli_res_type", "show");
            map.put("block_type", "ad");
            map.put("block_id", adId);
            BEvent.showEvent(map, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + bookName + " adId: " + adId);
        }
    }

    private void showQuickSearch() {
        // The application context is used for the quick-search window.
        WindowReadQuick quickWindow = new WindowReadQuick(getActivity().getApplicationContext());
        quickWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // Only this window's own close ends search highlighting and redraws the page
                // without a full refresh.
                if (quickWindow.getId() == windowId) {
                    BookBrowserFragment.this.layoutCore.exitSearchHighlight();
                    BookBrowserFragment.this.layoutCore.onRefreshPage(false);
                }
            }

            @Override
            public void onOpened(int windowId) {}
        });
        quickWindow.setSearchRectListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null view is treated as a request to close the search bar.
                if (view == null) {
                    quickWindow.close();
                    return;
                }
                int id = view.getId();
                if (com.vellelor.iReaderFree.R.id.search_quick == id) {
                    quickWindow.close();
                    BookBrowserFragment.openSearchWindow(BookBrowserFragment.this);
                } else if (com.vellelor.iReaderFree.R.id.search_next == id
                        && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.this.exitHighlight(false);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoNextPage();
                } else if (com.vellelor.iReaderFree.R.id.search_prev == id
                        && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.this.exitHighlight(false);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoPrevPage();
                }
            }
        });
        mControl.show(900000002, quickWindow);
        // The navigation bar is hidden on the next message loop pass, after the window has been
        // shown.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
            }
        });
    }

    public static void callToggleScreenDirection(BookBrowserFragment fragment) {
        fragment.toggleScreenDirection();
    }

    public static void callSaveIdea(BookBrowserFragment fragment, String content, boolean flag1, String remark, boolean flag2, boolean flag3) {
        fragment.saveIdea(content, flag1, remark, flag2, flag3);
    }

    public static boolean setBusy(BookBrowserFragment fragment, boolean busy) {
        fragment.isBusy = busy;
        return busy;
    }

    public static ReaderController setReaderController(BookBrowserFragment fragment, ReaderController controller) {
        fragment.readerController = controller;
        return controller;
    }

    public static void callSaveBookMarks(BookBrowserFragment fragment, ArrayList list) {
        fragment.syncBookmarks(list);
    }

    /**
     * The book is released even when it is null. The bookmark and chapter stores are cleared only
     * when a book item exists.
     */
    private void deleteBookData() {
        BookContent content = bookController;
        BookItem item;
        if (content == null) {
            item = null;
        } else {
            item = content.getBook();
        }
        BookContent.releaseBook(item);
        if (item != null) {
            BookMarkStore.getInstance().delete(item.mBookID);
            ChapterStore.getInstance().delete(item.mBookID);
        }
    }

    private void reportSlideEvent(String eventName, boolean slideLeft) {
        if (!SensorsTracker.ENABLED) {
            return;
        }
        try {
            JSONObject object = getSensorPageInfo();
            object.put("block", "\u9605\u8bfb\u529f\u80fd");
            object.put("page", "\u9605\u8bfb\u5668");
            object.put("position", "none");
            object.put("chapter", startChapterName);
            // -1 means the chapter id was never set, and 1.0 is sent instead. An empty start
            // progress is sent as "0.00%".
            object.put("cid", chapterId == -1.0F ? 1.0 : chapterId);
            object.put("progress", StringUtil.isEmpty(startProgress) ? "0.00%" : startProgress);
            object.put("end_chapter", getCurrentChapterName());
            object.put("end_progress", JNIPaintInfobar.sReadPercent);
            object.put("slide_type", slideLeft ? "\u5de6\u6ed1" : "\u53f3\u6ed1");
            SensorsTracker.trackEvent(eventName, object);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * True once the current chapter id reaches or passes the catalog count. For example, with 10
     * catalog entries a current id of 10 counts as the last chapter.
     */
    private boolean isAtLastChapter() {
        return layoutCore.getCatalogCount() <= currentChapterIndex();
    }

    private final void showLongPressTip() {
        // The stored count is raised before it is compared, so the tip shows on the first three
        // long presses and then never again. Once the limit is passed the count is no longer
        // written.
        int tipCount = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1;
        if (tipCount <= 3) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", tipCount);
        }
    }

    /**
     * The core's current chapter index is converted through bookController before it is stored.
     * The sub-page index is kept so later code can tell whether the page inside the chapter has
     * changed.
     */
    private void updateChapterIndex() {
        chapterIndex = bookController.toChapterIndex(layoutCore.getChapIndexCur());
        lastSubPageIndex = layoutCore.getChapSubPageIndexCur();
    }

    /**
     * 显示搜索控制布局
     */
    private void showSearchWindow() {
        // Without a searcher there is nothing to search, so the window isn't created.
        if (searcher == null) {
            return;
        }
        WindowReadSearch w = new WindowReadSearch(getActivity(), searcher);
        w.isImmersive = isImmersive2();
        w.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
        w.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onClosed(int windowId) {
                // Other window ids still reach the navigation-bar, panel-resume and timer-restart
                // steps below. onOpened pauses the same panel and timer, so the two must stay
                // paired.
                if (windowId == w.getId()) {
                    // Exceptions from the search exit or input hide are logged, so the reader
                    // still resumes.
                    try {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).exit();
                        }
                        w.hideInput();
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                if (BookBrowserFragment.this.readerPanel != null) {
                    BookBrowserFragment.this.readerPanel.resume();
                }
                getReadDuration(BookBrowserFragment.this).start();
            }

            @Override
            public void onOpened(int windowId) {
                if (BookBrowserFragment.this.readerPanel != null) {
                    BookBrowserFragment.this.readerPanel.pause();
                }
                getReadDuration(BookBrowserFragment.this).pause();
            }
        });
        mControl.show(800000000, w);
        // Pads the content by the navigation-bar height only in immersive mode, where that bar
        // overlaps the window.
        w.setContentPadding(w.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
        w.loadSearchRecord();
        // 搜索内容点击
        w.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is dismissed before the jump. An item index that yields no SearchItem
                // simply closes the search.
                w.hideInput();
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                if (getSearcher(BookBrowserFragment.this) != null) {
                    getSearcher(BookBrowserFragment.this).exit();
                }
                mControl.dissmiss(w.getId());
                SearchItem sItem = (SearchItem) w.mSearchBaseAdapter.getItem(position);
                if (sItem != null) {
                    setFloatViewVisible(false);
                    // Unlike the calls above, this getSearcher result is used without a null
                    // check.
                    getSearcher(BookBrowserFragment.this).setSelectPosition(position);
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    // The search highlight is entered before the jump, so the target page is laid
                    // out with the keywords marked.
                    fragment.layoutCore.enterSearchHighlight(getSearcher(fragment).getSearchKeywords());
                    bookController.jumpToPosition(sItem.mSearchPositionS);//跳转位置
                    BookBrowserFragment.this.refreshReadView();
                }
            }
        });
    }

    public static void resetBookState(BookBrowserFragment fragment) {
        fragment.resetState();
    }

    public static boolean setNeedReloadHighlight(BookBrowserFragment fragment, boolean needReload) {
        fragment.mNeedReloadHighlight = needReload;
        return needReload;
    }

    public static MotionEvent getLastMotionEvent(BookBrowserFragment fragment) {
        return fragment.lastMotionEvent;
    }

    public static boolean isImmersiveMode(BookBrowserFragment fragment) {
        return fragment.autoFlag;
    }

    private void hideAudioLayout() {
        if (audioLayout != null) {
            if (audioLayout.getVisibility() == View.VISIBLE) {
                audioLayout.setVisibility(View.GONE);
            }
        }
    }

    private final void showHighlightRect(int paraStart, int charStart, int charEnd, Rect rect) {
        showIdeaPopup(rect, true, paraStart, charEnd, charStart);
    }

    private void sendRefreshMessageDelayed() {
        // Delays message 200203 by 250ms.
        getHandler().sendEmptyMessageDelayed(200203, 250L);
    }

    private void setMessageTexts(String text, String extra, boolean flag) {
        mMessageExtra = extra;
        mMessageText = text;
        // The flag parameter is not used. The empty state follows text only, not extra.
        mMessageTextEmpty = TextUtils.isEmpty(text);
    }

    public static void refreshLayout2(BookBrowserFragment fragment) {
        fragment.toggleNightMode();
    }

    public static void refreshListView(BookBrowserFragment fragment, ListView view, boolean flag) {
        fragment.resizeIdeaWindow(view, flag);
    }

    public static void dispatchText(BookBrowserFragment fragment, String text) {
        fragment.processText(text);
    }

    public static MotionEvent setLastMotionEvent(BookBrowserFragment fragment, MotionEvent event) {
        fragment.lastMotionEvent = event;
        return event;
    }

    public static boolean setImmersiveMode(BookBrowserFragment fragment, boolean immersive) {
        fragment.autoFlag = immersive;
        return immersive;
    }

    private void applyHighlightColor(int color) {
        saveHighlightColor(color, true);
    }

    /**
     * A book counts as unavailable when it has no content or info, is a preview, has
     * mBookOverStatus 1, or has mBookID 0. The null checks come first, so the later getBookInfo()
     * calls can't hit null.
     */
    private boolean isBookUnavailable() {
        BookContent content = bookController;
        return content == null || content.getBookInfo() == null || bookController.isPreviewBook()
                || bookController.getBookInfo().mBookOverStatus == 1 || bookController.getBookInfo().mBookID == 0;
    }

    private final void logVisibility(boolean flag) {
        LOG.E("LOG", "setVisibility:" + flag);
    }

    private void showCustomBackgroundTheme() {
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        WindowCustomBackgroundTheme theme = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        backgroundThemeWindow = theme;
        theme.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            @Override
            public void onItemClick(View view, int type, ThemeInfo themeInfo) {
                WindowReadFont window = (WindowReadFont) BookBrowserFragment.this.mControl.getWindow(900000001);
                if (window != null) {
                    window.changeThemeSelected(themeInfo);
                }
                BookBrowserFragment.this.configChanger.themeTo(themeInfo.name);
                // Type 1 is a font-color pick and needs an Integer tag. Type 2 is a background
                // pick: an Integer tag is a color, and any other tag is cast to BackgroundImage.
                // Other types only apply themeTo and the font-window selection above.
                if (type != 1) {
                    if (type == 2) {
                        // Theme names with the "theme_bg_yejian" prefix switch night mode on.
                        // Other names record the current theme as the read style and switch night
                        // mode off.
                        if (themeInfo.name.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeInfo.name);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig()
                                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        Object tag = view.getTag();
                        if (tag instanceof Integer) {
                            int color = (Integer) tag;
                            BookBrowserFragment.this.configChanger.bgColorTo(color);
                        } else {
                            BackgroundImage image = (BackgroundImage) view.getTag();
                            BookBrowserFragment.this.configChanger.useBgImg(true);
                            BookBrowserFragment.this.configChanger.bgImgTo(image.path);
                        }
                        BookBrowserFragment.this.refreshReadTheme(-2);
                        BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                        BookBrowserFragment.this.refreshAdTheme();
                    }
                } else {
                    int color = (Integer) view.getTag();
                    BookBrowserFragment.this.configChanger.fontColorTo(color);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("ztys", String.valueOf(color));
                    BEvent.event("bkmu060301", map);
                    BookBrowserFragment.this.refreshReadTheme(-2);
                    BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                    BookBrowserFragment.this.refreshAdTheme();
                }
            }

            @Override
            public void onViewClick(View view, int type, ThemeInfo themeInfo) {
                // Type 3 opens the background picker. Type 4 restores the stored user background
                // and font color. Other types are ignored.
                if (type != 3) {
                    if (type == 4) {
                        // 恢复默认背景
                        BookBrowserFragment.this.configChanger.themeTo(themeInfo.name);
                        if (themeInfo.name.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeInfo.name);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig()
                                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        // Refresh runs before the user-store background and font color are
                        // reapplied.
                        BookBrowserFragment.this.refreshReadTheme(-2);
                        UserConfig userConfig = ConfigMgr.getInstance().getConfig_UserStore();
                        if (userConfig.useBgImage) {
                            BookBrowserFragment.this.configChanger.useBgImg(true);
                            BookBrowserFragment.this.configChanger.bgImgTo(userConfig.bgImagePath);
                        } else {
                            BookBrowserFragment.this.configChanger.bgColorTo(userConfig.bgColor);
                        }
                        BookBrowserFragment.this.configChanger.fontColorTo(userConfig.fontColor);
                        WindowReadFont window = (WindowReadFont) BookBrowserFragment.this.mControl.getWindow(900000001);
                        if (window != null) {
                            window.changeThemeSelected(themeInfo);
                        }
                        APP.showToast("\u8bbe\u7f6e\u6210\u529f");
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                        data.page_key = BookBrowserFragment.this.getBookIdString();
                        data.cli_res_type = "recovery";
                        data.block_type = "background";
                        data.block_name = "\u81ea\u5b9a\u4e49\u80cc\u666f";
                        Util.clickEvent(data);
                    }
                } else {
                    BEvent.event("bkmu_bkg");
                    // Removing before reposting keeps repeated taps within 200ms down to a single
                    // run of the background runnable.
                    BookBrowserFragment.this.getHandler()
                            .removeCallbacks(BookBrowserFragment.this.openLocalImageTask);
                    BookBrowserFragment.this.getHandler()
                            .postDelayed(BookBrowserFragment.this.openLocalImageTask, 200L);
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                    data.page_key = BookBrowserFragment.this.getBookIdString();
                    data.cli_res_type = "image";
                    data.block_type = "background";
                    data.block_name = "\u81ea\u5b9a\u4e49\u80cc\u666f";
                    Util.clickEvent(data);
                }
            }
        });
        theme.setWindowInfo(APP.isScreenPortrait, isImmersive2(), mWidth, mHeight);
        mControl.show(900000002, theme);
    }

    public static void showCommentErrMsg(BookBrowserFragment fragment) {
        fragment.showCommentError();
    }

    public static AbsWindow setDialogWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.dialogWindow = window;
        return window;
    }

    public static boolean setFeePageRequested(BookBrowserFragment fragment, boolean requested) {
        fragment.isFeePageRequested = requested;
        return requested;
    }

    public static GalleryManager getGalleryManager(BookBrowserFragment fragment) {
        return fragment.galleryManager;
    }

    public static void openSearchWindow(BookBrowserFragment fragment) {
        fragment.showSearchWindow();
    }

    /**
     * Draws the video placeholder onto the page canvas. A default-rect request paints the rounded
     * path with mDefaultRectPaint and skips the video frame. Otherwise the frame is drawn only if
     * it exists and is not recycled. Always clears videoCacheEntity and returns true, so each
     * entity is drawn once per assignment.
     */
    private boolean drawVideoCache(Canvas canvas, VideoDrawingCacheEntity entity) {
        // 四个角的圆角半径，每个角取 x、y 两个值
        float[] radii = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        // Path.addRoundRect expects eight values in clockwise order from top-left: top-left x/y,
        // top-right x/y, bottom-right x/y, bottom-left x/y. Here slots 4–5 take the right-bottom
        // corner and slots 6–7 the left-bottom corner.
        radii[0] = entity.getLeftTopCorner();
        radii[1] = entity.getLeftTopCorner();
        radii[2] = entity.getRightTopCorner();
        radii[3] = entity.getRightTopCorner();
        radii[4] = entity.getRightBottomCorner();
        radii[5] = entity.getRightBottomCorner();
        radii[6] = entity.getLeftBottomCorner();
        radii[7] = entity.getLeftBottomCorner();
        // The filter turns on bitmap filtering and anti-aliasing, so the clipped corners and the
        // scaled frame are smoothed.
        canvas.setDrawFilter(drawFilter);
        Path path = new Path();
        RectF videoRect = toRectF(entity);
        path.addRoundRect(videoRect, radii, Path.Direction.CW);
        Bitmap videoBitmap = entity.getVideoBitmap();
        if (entity.isDrawDefaultRect()) {
            initMaskPaint();
            canvas.drawPath(path, mDefaultRectPaint);
        } else if (videoBitmap != null && !videoBitmap.isRecycled()) {
            // save/restore keeps the clip local to the frame, so the play button and later page
            // drawing are not cut to the rounded rect.
            canvas.save();
            canvas.clipPath(path);
            // A null source rect draws the whole bitmap, scaled into videoRect.
            canvas.drawBitmap(videoBitmap, null, videoRect, null);
            canvas.restore();
        }
        Bitmap playBtnBitmap = entity.getPlayBtnBitmap();
        // The button is centred on the entity's box. For example, with leftX 100, rightX 500 and a
        // 60px-wide button, x = 100 + 400/2 − 30 = 270. The result is truncated to int.
        if (playBtnBitmap != null && !playBtnBitmap.isRecycled()) {
            // 播放按钮居中绘制
            canvas.drawBitmap(playBtnBitmap,
                    (int) (entity.getLeftX() + (entity.getRightX() - entity.getLeftX()) * 1.0F / 2.0F
                    - playBtnBitmap.getWidth() * 1.0F / 2.0F),
                    (int) (entity.getLeftY() + (entity.getRightY() - entity.getLeftY()) * 1.0F / 2.0F
                    - playBtnBitmap.getHeight() * 1.0F / 2.0F), null);
        }
        // Clearing the entity here means a later draw pass does nothing until a new entity is set.
        videoCacheEntity = null;
        return true;
    }

    private void setHighlightColor(int color, boolean report) {
        saveHighlightColor(color, report);
    }

    private final void showImageStrs(JNIMessageStrs strs, Rect rect) {
        showTaggingView(strs.str1, rect);
    }

    // 按类型清除本书的关联记录
    private void clearBookRelationData(int type) {
        if (type == 3) {
            BookRelationStore.getInstance().setInt("bookRelation_player" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_AI" + bookId, 0);
        } else if (type == 2) {
            BookRelationStore.getInstance().setInt("bookRelation_player" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_tts" + bookId, 0);
        } else if (type == 1) {
            BookRelationStore.getInstance().setInt("bookRelation_AI" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_tts" + bookId, 0);
        } else if (type == 0) {
            BookRelationStore.getInstance().setInt("bookRelation" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_player" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_AI" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_tts" + bookId, 0);
        }
    }

    public static boolean isPopupShowing(BookBrowserFragment fragment) {
        return fragment.isPopupShown;
    }

    public static AbsWindow setSearchWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.activeWindow = window;
        return window;
    }

    public static void processChapterImage(BookBrowserFragment fragment, boolean flag, int paraIndex, int charIndex, int chapterIndex, String text, IdeaListLoadHandler handler) {
        fragment.handleChapterImage(flag, paraIndex, charIndex, chapterIndex, text, handler);
    }

    public static BookBrowserAudioLayout getAudioLayout(BookBrowserFragment fragment) {
        return fragment.audioLayout;
    }

    public static void destroyFragment(BookBrowserFragment fragment) {
        fragment.releaseResources();
    }

    private void updateHighlightStates() {
        bookHighLight = null;
        exitHighlight(true);
    }

    /**
     * Persists the color as the default highlight color before anything else, so it is stored even
     * if no highlight exists yet. When bookHighLight is set, that highlight is recolored, re-laid
     * out and the page refreshed. Otherwise a new highlight is added from the current selection. A
     * negative id from addHighlight is shown to the user with the already-exists message.
     */
    private void saveHighlightColor(int color, boolean report) {
        SPHelper.getInstance().setInt("HighlightColor", color);
        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }

        if (bookHighLight != null) {
            bookController.updateHighlightColor(bookHighLight, color);
            // The type is passed as both the old and the new type, so only the color changes.
            layoutCore.editHighlightItem(bookHighLight.id, bookHighLight.getType(), bookHighLight.getType());
            layoutCore.onRefreshPage(true);
            bookChangeNotifier.updateHighlight(bookHighLight);
        } else if (bookController.addHighlight(null, color) < 0L) {
            APP.showToast(com.vellelor.iReaderFree.R.string.add_bookNote_isExist);
        }

        // Runs on both paths: drops the edited highlight reference and dismisses the selection, so
        // a later color pick doesn't recolor the same item again.
        updateHighlightStates();

        // The event and feature task fire only when report is true. applyHighlightColor always
        // reports.
        if (report) {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("color", String.valueOf(color));
            BEvent.event("ps_color", params);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    /**
     * No preview on an HTML fee page, or while text is selected, so the preview won't cover those
     * interactions.
     */
    private final void showImagePreview(JNIMessageStrs strs, int state, Rect rect, boolean flag) {
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        if (!TextUtils.isEmpty(getHighlightSummary())) {
            return;
        }
        Rect previewRect = new Rect(rect);
        // 低版本显示状态栏时，预览区域需下移状态栏高度
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            int statusBarHeight = Util.getStatusBarHeight();
            previewRect.top += statusBarHeight;
            previewRect.bottom += statusBarHeight;
        }
        (chapterNavigator = new ImagePreviewer(getActivity(), rootLayout, previewRect, new PinchImageView.onImageViewStateChangeListener() {
            @Override
            public void onImageViewDismiss() {
                // Clears the previewer reference on dismiss, so the next show starts fresh.
                BookBrowserFragment.this.chapterNavigator = null;
            }

            @Override
            public void onImageViewShow() {}

            @Override
            public void onShareHide() {}

            @Override
            public void onShareShow() {}
        })).show(layoutCore, strs.str1, strs.str2, flag, false);
    }

    private void updateMultiWindow() {
        WindowControl mControl = this.mControl;
        // Only acts when a window is showing. The status bar is forced visible only when the read
        // config hides it and a menu bar exists.
        if (mControl != null && mControl.hasShowWindow()) {
            this.mControl.resetByMultiWindow(isImmersive2());
            this.mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readMenuBar != null) {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                activity.showSystemStatusBar();
                // Outside multi-window the fixed menu header height is used. In multi-window the
                // padding is recomputed.
                if (!APP.isInMultiWindowMode) {
                    readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                } else {
                    adjustMenuBarPadding(readMenuBar);
                }
            }
        }
    }

    /**
     * The banner is shown 500 ms after the chapter info arrives, and skipped if a page turn is in
     * progress by then. The view is touched on the UI thread only when the banner has both a title
     * and a message.
     */
    private void requestVipToast(String bookid) {
        if (mPresenter != null && getHandler() != null) {
            mPresenter.loadChapterInfo(bookid, new ChapterInfoLoader.ChapterInfoCallback() {
                @Override
                public void onLoaded(final ChapterInfo chapterAdInfo) {
                    BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BookBrowserFragment.this.isPageTurning) {
                                return;
                            }
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (chapterAdInfo != null
                                            && chapterAdInfo.banner != null
                                            && !TextUtils.isEmpty(chapterAdInfo.banner.title)
                                            && !TextUtils.isEmpty(chapterAdInfo.banner.message)) {
                                        BookBrowserFragment.this.vipToastView.show(chapterAdInfo.banner.title, chapterAdInfo.banner.message);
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
        return fragment.getReadAdapter(listView, reset);
    }

    public static void doCloseMenus(BookBrowserFragment fragment) {
        fragment.closeMenus();
    }

    public static GestureDetector getGestureDetector(BookBrowserFragment fragment) {
        return fragment.gestureDetector;
    }

    public static void doRefreshReadState(BookBrowserFragment fragment) {
        fragment.refreshReadView();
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
                if (getBookId() > 0 && isBookUnavailable()) {
                    intent.putExtra("isShowSimilarityFloat", !isFromSimiSearch);
                    intent.putExtra("bookId", getBookId());
                    intent.putExtra("bookName", getBookName());
                }
                setResult(4, intent);
                getActivity().setResult(4, intent);
                isLoading2 = false;
            } else {
                if (getBookId() > 0 && !isFromSimiSearch && isBookUnavailable()) {
                    intent = new Intent();
                    intent.putExtra("isShowSimilarityFloat", true);
                    intent.putExtra("bookId", getBookId());
                    intent.putExtra("bookName", getBookName());
                    setResult(20, intent);
                    getActivity().setResult(20, intent);
                }
            }

            // This runs inside the try. If the book item is null, the cloud note sync, the cache
            // removal and the shelf notification are all skipped together.
            BookItem book = bookController.getBookItem();
            com.torbedor.iReader.cloud3.CloudSyncManager.getInstance().syncOnClose(book.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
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
        if (readerPanel != null) {
            readerPanel.close(true,false);
        }
        ChapFeeChecker.clear(getBookId());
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
                PluginRely.jumpToBookStore(getActivity(), true, ChannelManager.getInstance().getCurrentPosition());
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
        exitHighlight(true);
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

    public static boolean isVolumePageEnabled(BookBrowserFragment fragment) {
        return fragment.volumePageEnabled;
    }

    public static void doUpdateFloatView(BookBrowserFragment fragment) {
        fragment.setFloatViewVisible(fragment.isKnowledgeShown);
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
                    com.torbedor.iReader.cloud3.CloudSyncManager.getInstance().deleteNotes(2, bookKey, list);
                }
                bookHighLight = null;
            }
        } else {
            bookController.deleteSelectedHighlight();
        }
        exitHighlight(true);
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
                handleBookOpened(feeChapterIndex);
            } else {
                DrmLogger.getInstance().newSession();
                DrmLogger.getInstance().log("chapFee,resumeDrm,bookId=" + getBookId() + ",chapter=" + feeChapterIndex);
                resumeChapterFee(getBookId(), feeChapterIndex, true);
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
            SensorsTracker.trackReadSettingsButton("自动阅读", "none", "自动阅读", buildSensorPageInfo());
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
        getHandler().post(new Runnable() {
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
                        ReadStatLogger.logAutoRead(getBookIdString(), getBookName());
                        SensorsTracker.trackButtonClick("阅读器", "readMachineAutoReading", "0");
                    } catch (Exception e) {
                    }
                    TaskMgr.getInstance().addFeatureTask(11);
                    showAutoScrollTip();
                    // The knowledge view and its close button are disabled while auto scroll runs,
                    // so taps do not interrupt scrolling.
                    if (null != BookBrowserFragment.this.knowledgeFloatView) {
                        BookBrowserFragment.this.knowledgeFloatView.setEnabled(false);
                        BookBrowserFragment.this.knowledgeFloatView.closeView.setEnabled(false);
                    }
                    layoutCore.onTryStartAutoScroll();
                    ((BookBrowserPresenter) presenterOf(BookBrowserFragment.this)).onAutoScrollStart();
                }
            }
        });
    }

    public static String setPromptLabel(BookBrowserFragment fragment, String promptLabel) {
        fragment.promptLabel = promptLabel;
        return promptLabel;
    }

    public static Runnable getPendingRunnable(BookBrowserFragment fragment) {
        return fragment.refreshPageRunnable;
    }

    public static void doShowIdeaLoadFailed(BookBrowserFragment fragment, ListView listView, View footerView, String message) {
        fragment.showIdeaLoadFailed(listView, footerView, message);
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

    private void showHighlightNoteDialog() {
        long ideaId;
        if (bookHighLight == null) {
            // With no highlight selected, the current selection is saved with the stored colour,
            // or the default -36352 if none is stored. startTime records the new row id.
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
            ideaId = bookController.saveHighlight(null, color);
            startTime = ideaId;
        } else {
            ideaId = bookHighLight.id;
        }

        TaskMgr.getInstance().addFeatureTask(16);
        // The highlight is always read back from the database by id so the dialog shows the stored
        // summary and remark.
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(ideaId);

        exitHighlight(true);

        // This check sits after exitHighlight, so the selection is already cleared on both
        // branches.
        if (bookHighLight != null) {
            String remark = bookHighLight.remark;
            String summary = bookHighLight.summary;
            // With the language option on, the summary is converted between simplified and
            // traditional script before it is shown.
            if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                if (!TextUtils.isEmpty(summary)) {
                    summary = core.convertStrFanJian(summary, 1);
                }
            }
            // A new note with no remark takes the global "only for self" setting; an existing
            // remark keeps its own privacy flag.
            boolean isPrivate = TextUtils.isEmpty(remark) ? ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself
                    : bookHighLight.isPrivate();
            boolean ACTBookFlag = (bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0) ? true
                    : false;

            Bundle bundle = IdeaDialog.buildArguments(summary, remark, isPrivate, ACTBookFlag);
            saveBookState(bundle);

            // Captured for the callback so it can tell a new note from an edit of an existing one.
            final boolean remarkEmpty = remark == null ? true : remark.length() == 0;
            bottomMenu = new IdeaDialog(getActivity(), new IdeaDialog.IdeaCallback() {
                @Override
                public void onIdeaCommit(String summa, String id, boolean scopePrivate) {
                    BookBrowserFragment.this.saveIdea(summa, scopePrivate, remark, isPrivate, remarkEmpty);
                    BookBrowserFragment.this.reportPopupEvent("idea_commit", summa, id);

                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put("bid", getBookIdString());
                    params.put("cid", String.valueOf(currentChapterIndex()));
                    // The type is recorded as "shuzhai" when page turning is enabled and "xiangfa"
                    // otherwise.
                    params.put("type", BookBrowserFragment.this.isPageTurning ? "shuzhai" : "xiangfa");
                    params.put("scope", scopePrivate ? "private" : "all");
                    BEvent.event("cpl_xiangfa", params);

                }
            }, bundle);
            bottomMenu.show();
        } else {
            APP.showToast(R.string.add_bookNote_isExist);
        }

    }

    private void handleCallbackMessage(final JNIMessageStrs triple) {
        // Each handler below reads the book item and the opener, so the message is dropped until
        // both exist.
        if (bookOpener == null || bookController == null || bookController.getBookItem() == null) {
            return;
        }
        if (!TextUtils.isEmpty(triple.str1)) {
            final int position = bookController.getChapterIndex();
            // "fee_reload" is checked before the presenter hook, so after a purchase the chapter
            // always reloads, even if the presenter would handle the action.
            if ("fee_reload".equals(triple.str1)) {
                mPresenter.refreshChapterAfterBuy(String.valueOf(bookController.getBookItem().mBookID), position);
                return;
            }

            // The presenter gets the first pick of every action with a one-based chapter number,
            // 'position + 1'. A true result stops the local handlers below, so a presenter that
            // claims "chapter_order" or similar hides them.
            if (mPresenter.handleAction(triple.str1, position + 1)) {
                return;
            }

            // 章节购买
            if ("chapter_order".equals(triple.str1)) {
                loadChapter(bookController.getBookItem().mBookID, position, AppState.isEnabled());

                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("page_type", "reading");
                params.put("page_name", String.valueOf(bookController.getBookItem().mName));
                params.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                params.put("cli_res_type", "buy_chapter");
                params.put("cli_res_name", "购买本章");
                params.put("block_type", "inset_page");
                params.put("block_name", "章节插页");
                BEvent.clickEvent(params, true,null);
                return;
            }

            // 批量购买
            if ("batch_order".equals(triple.str1)) {
                // Batch purchase jumps to position 0 and clears downloadDone so the download state
                // starts again.
                jumpToPosition(0);
                downloadDone = false;

                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("page_type", "reading");
                params.put("page_name", String.valueOf(bookController.getBookItem().mName));
                params.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                params.put("cli_res_type", "buy_batch");
                params.put("cli_res_name", "批量购买");
                params.put("block_type", "inset_page");
                params.put("block_name", "章节插页");
                BEvent.clickEvent(params, true,null);
                return;
            }

            if ("ad_button_href".equals(triple.str1)) {
                if (BookBrowserPresenter.feeOrders != null && BookBrowserPresenter.feeOrders.size() > 0) {
                    // Fee orders are keyed by the book id and the one-based chapter number joined
                    // as text. Book 123 at index 4 gives "1235". Different pairs can join to the
                    // same key, for example book 12 chapter 35 and book 123 chapter 5.
                    ReadOrder order = BookBrowserPresenter.feeOrders.get(String.valueOf(bookController.getBookItem().mBookID) + (position + 1));
                    if (order != null && order.mFeePreInfo!= null && order.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(order.mFeePreInfo.mAdInfo.mUrl)) {
                        Browser.open(order.mFeePreInfo.mAdInfo.mUrl,"");
                    }
                }
                return;
            }

            if ("recharge_options_href".equals(triple.str1)) {
                if (BookBrowserPresenter.feeOrders != null && BookBrowserPresenter.feeOrders.size() > 0) {
                    ReadOrder order = BookBrowserPresenter.feeOrders.get(String.valueOf(bookController.getBookItem().mBookID) + (position + 1));
                    if (order != null && order.mFeePreInfo != null && order.mFeePreInfo.mRechargeInfo != null && !TextUtils.isEmpty(order.mFeePreInfo.mRechargeInfo.mUrl)) {
                        Intent feeIntent = new Intent(getActivity(), ActivityFee.class);
                        feeIntent.putExtra("start_from", 1);
                        feeIntent.putExtra("feeUrl", order.mFeePreInfo.mRechargeInfo.mUrl);
                        // Request code 4096 marks this recharge flow when the result comes back.
                        startActivityForResult(feeIntent, 4096);
                        Util.overridePendingTransition(getActivity(),
                                R.anim.slide_in_bottom_500, 0);
                    }
                }
                return;
            }

            // 章末激励视频
            if ("chap_footer_video://".endsWith(triple.str1)) {
                Callback callback = new Callback() {
                    @Override
                    public void onReply(Bundle reply, Object... objects) {
                        // The ad result can come back after the screen closes, so it checks for
                        // that before touching the reader.
                        if (!isFinishing() && getActivity() != null && bookController != null && reply != null) {
                            if (reply.getBoolean("reward_video_success", false)) {
                                if (BookBrowserFragment.this.contentView != null) {
                                    BookBrowserFragment.this.contentView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Integer.MIN_VALUE is a value no chapter index can
                                            // take, so after a rewarded video no chapter matches
                                            // the marker.
                                            if (bookController instanceof ChapterPage) {
                                                ((ChapterPage) bookController).videoFreeChapter = Integer.MIN_VALUE;
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                            setLayoutMode(bookController.getChapterIndex());
                            IreaderApplication.getInstance().getHandler()
                                    .post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The post can run after the fragment is detached, so
                                            // it checks for the activity and swallows layout
                                            // errors rather than crashing.
                                            if (BookBrowserFragment.this.getActivity() != null) {
                                                try {
                                                    layoutCore.reloadChapterPatchItem(false);
                                                    refreshBookView();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                };
                Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
                if (proxy != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("reward_video_action", 100);
                    bundle.putString("reward_video_position", getChapterEndAdPosition());
                    bundle.putString("reward_video_book_id", getBookIdString());
                    bundle.putString("reward_video_book_name", getBookName());
                    bundle.putString("reward_video_chapter_index", String.valueOf(position));
                    bundle.putBoolean("reward_video_is_read_page", true);
                    proxy.transact(bundle, callback);
                }
                return;
            }

            // 阅读奖励金币激励
            if ("chap_footer_coin_video://".endsWith(triple.str1)) {
                Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
                if (proxy != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("reward_video_action", 100);
                    bundle.putString("reward_video_position", "VIDEO_CHAPTEREND_PAY");
                    bundle.putString("reward_video_book_id", getBookIdString());
                    bundle.putString("reward_video_book_name", getBookName());
                    bundle.putString("reward_video_chapter_index", String.valueOf(position));
                    bundle.putBoolean("reward_video_is_read_page", true);
                    proxy.transact(bundle, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            if (bundle.getBoolean("reward_video_success", false)) {
                                setLayoutMode(bookController.getChapterIndex());
                                IreaderApplication.getInstance().getHandler()
                                        .post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (BookBrowserFragment.this.getActivity() != null) {
                                                    try {
                                                        layoutCore.reloadChapterPatchItem(false);
                                                        refreshBookView();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });
                }
                return;
            }

            // 关闭观看视频奖励金币
            if ("close_coin_video://".endsWith(triple.str1)) {
                PluginRely.showDialog("确定关闭视频观看功能吗？",
                        "关闭后将不在本地书阅读页出现视频观看功能，可在【我的-金币提现】页面重新开启",
                        R.array.alert_btn_d,
                        new IDefaultFooterListener() {

                            @Override
                            public void onEvent(int which, Object obj) {
                                // Only button id 11 saves the closed setting; every other button
                                // still relayouts and redraws the chapter.
                                if (11 == which) {
                                    LocalVideoConfig.getInstance().save("localBookVideo", "close");
                                }
                                // The relayout runs whatever the choice, so the chapter redraws
                                // from whatever setting LocalVideoConfig now holds.
                                setLayoutMode(bookController.getChapterIndex());
                                IreaderApplication.getInstance().getHandler()
                                        .post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (BookBrowserFragment.this.getActivity() != null) {
                                                    try {
                                                        layoutCore.reloadChapterPatchItem(false);
                                                        refreshBookView();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        });
                            }
                        }, null);
                return;
            }
        }
        // This branch is also reached when str1 is empty, since the block above is skipped. A null
        // str1 gets past the isEmpty check and throws here.
        if (triple.str1.startsWith("iReaderChapAdv://")) {
            ArrayMap<String, String> maps = DeviceInfor.getBaseParams(getActivity());
            maps.put("p1", Account.getInstance().getUserID());
            maps.put("user", Account.getInstance().getUserName());
            maps.put("type", String.valueOf(2));
            maps.put("adid", adId);
            maps.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getChapterIndex());
            AdStatistics.getInstance().report(getActivity(), 1, maps);
            bookOpener.openChapterAd(getActivity(), triple.str1);
        } else if (triple.str1.startsWith("iReaderGiftSend://1") || triple.str1.startsWith("iReaderGiftSend://2") || triple.str1.startsWith("iReaderGiftAudio://")
                || triple.str1.startsWith("iReaderGiftAudioTip://")) {
            // 送礼物
            bookOpener.sendGift(getActivity(), triple.str1, bookController.getBookItem().mBookID, bookController.getBookItem().mName, bookController.getChapterIndex());

        } else if (triple.str1.startsWith("iReaderSerialBook://") || triple.str1.startsWith("iReaderSerialBookShelf://")
                || triple.str1.startsWith("iReaderSerialBookMore://")) {
            // openSerialBook returns the new shelf state; it is written back so the next tap sees
            // whether the book was added.
            addedToBookshelf = bookOpener.openSerialBook(getActivity(), bookshelfAdHelper, triple.str1, bookController.getBookItem().mBookID, addedToBookshelf);
            if (bookshelfAdHelper != null) {
                bookshelfAdHelper.updateShelfState(true);
            }
        } else if (triple.str1.startsWith("iReaderDianZhan://")) {//点击章节段摘点赞
            if (bookController instanceof ChapterPage) {
                // The like uses a one-based chapter number, current index + 1.
                int pageInddex = bookController.getChapterIndex() + 1;
                // The tap was on the page before, so the like goes to the chapter before the
                // current one.
                if (!TextUtils.isEmpty(triple.str2) && triple.str2.equals("RENDER_PAGE_PREV")) {
                    pageInddex--;
                }
                ((ChapterPage) bookController).setLikeChapter(pageInddex);
                layoutCore.reloadChapterPatchItem(false);
            }
        } else if (triple.str1.startsWith("iReaderComment://")) {
            openBookForum();
        } else if (triple.str1.startsWith("iReaderAddShelf://")) {
            // A net type of -1 means there is no network, so the add is refused before any shelf
            // call is made.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.online_net_error_add_shelf);
                return;
            }
            if (recommendHelper != null && recommendHelper.recommendBean != null) {
                ChapterRec.LocalBookRecommendBean.BooksBean cur = ChapterFooterRec.parseBookForChapter(triple.str1.substring(18), recommendHelper.recommendBean);
                if (cur != null) {
                    PluginRely.addToBookShelf(cur.getId(), cur.getTitle(), false);
                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put("policy", recommendHelper.recommendBean.getRecType());
                    BookJumper.onAddShelf(bookController.getBookItem().mName, cur, params);
                    BookJumper.reportAddShelf(getBookIdString(), bookController.getBookItem().mName, cur);
                }
            }
        } else if (triple.str1.startsWith("iReaderChapRec://")) {
            if (recommendHelper != null && recommendHelper.recommendBean != null) {
                String substring = triple.str1.replace("iReaderChapRec://", "");
                String paramS = ChapterFooterRec.substringFromParamStart(substring);
                String type = ChapterFooterRec.extractParam(paramS, "type");
                int targetChapterIndex = ChapterFooterRec.parseChapterIndex(paramS);
                // This stays -1 unless the detail link is clicked, and it is then passed to
                // WebJumper.open.
                int chapterIndex = -1;
                ChapterRec.LocalBookRecommendBean.BooksBean cur = ChapterFooterRec.findBookForChapter(targetChapterIndex, recommendHelper.recommendBean);

                // A missing target chapter or recommendation only skips the analytics; the link is
                // still opened below.
                if (targetChapterIndex >= 0 && cur != null) {
                    String bookName = bookController.getBookItem().mName;
                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put("policy", recommendHelper.recommendBean.getRecType());
                    if ("type_more".equals(type)) {
                        BookJumper.onClickMore(bookName, cur, params);
                    } else if ("type_tag".equals(type)) {
                        int tagIndex = ChapterFooterRec.parseTagNum(paramS);
                        if (tagIndex >= 0 && cur.getTags() != null && tagIndex < cur.getTags().size()) {
                            BookJumper.onClickTag(bookName, cur, cur.getTags().get(tagIndex).getTitle(), String.valueOf((tagIndex + 1)), params);
                        }
                    } else if ("type_detial".equals(type)) {
                        BookJumper.onClickDetail(bookName, cur, params);
                        ChapterFooterRec.DEFAULT_INDEX = targetChapterIndex;
                        chapterIndex = 37683;
                    } else if ("type_rec_reason".equals(type)) {
                        // Only the reason link is URL-decoded before the scheme prefix is trimmed;
                        // the other types are opened as they are.
                        substring = Uri.decode(substring);
                        BookJumper.onClickReason(bookName, cur, params);
                    }
                }

                substring = ChapterFooterRec.trimParamStart(substring);
                WebJumper.open(true, getActivity(), substring, null, chapterIndex, true);
            }
        } else {
            // A JSON payload for the "UPlus" project is only reported and never opened as a URL.
            // Any other JSON falls through to openUrl.
            if (isJsonParam(triple.str1)) {
                com.alibaba.fastjson.JSONObject jsonObject = parseJsonParam(triple.str1);
                if (jsonObject != null) {
                    String project = jsonObject.getString("project");
                    if (!TextUtils.isEmpty(project) && project.equals("UPlus")) {
                        String params = jsonObject.toString();
                        UPlusReporter.report(params);
                        return;
                    }
                }
            }
            bookOpener.openUrl(getActivity(), bookController, triple.str1);
            // The video ad is opened first and then reported with type 1; the chapter ad above
            // reports with type 2 before it opens.
            if (triple.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap<String, String> maps = DeviceInfor.getBaseParams(getActivity());
                maps.put("p1", Account.getInstance().getUserID());
                maps.put("user", Account.getInstance().getUserName());
                maps.put("type", String.valueOf(1));
                maps.put("adid", adId);
                maps.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getChapterIndex());
                AdStatistics.getInstance().report(getActivity(), 1, maps);
            }
        }
    }

    private void onTransactCommand(Bundle param, Object... tags) {
        // A null bundle or audio mode ignores every command. A bundle without "transact_command"
        // gives a null cmd, and the switch on a String throws on null.
        if (param == null || isAudioLoaded) {
            return;
        }
        String cmd = param.getString("transact_command");
        switch (cmd) {
            case "enable_turn_page":
                // 广告展示中，待其结束后再开启翻页
                if (isAdShowing) {
                    hasPendingTurnPageEnable = true;
                    return;
                }
                setConfigEnableKeyTouchEvent(true);
                break;
            // Disable takes effect at once, even while an ad is showing.
            case "disable_turn_page":
                setConfigEnableKeyTouchEvent(false);
                break;
            default:
                break;
        }
    }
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
        httpChannel.setOnHttpEventListener(new HttpEventListener2() {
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
        exitHighlight(true);
    }

    public static void requestIdeaList(BookBrowserFragment fragment, ListView listView, View anchor, IdeaListCallback callback) {
        fragment.loadIdeaList(listView, anchor, callback);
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

    public void startTtsPlugin() {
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
                } catch (Exception e) {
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

        exitHighlight(true);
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
                this.reportChapAdShowEvent(this.tailPageAd);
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
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.this.showRecommendDialog();
            }
        });
    }

    public static boolean setFontChanging(BookBrowserFragment fragment, boolean fontChanging) {
        fragment.isFontChanging = fontChanging;
        return fontChanging;
    }

    public static ListDialogHelper listDialogHelperOf(BookBrowserFragment fragment) {
        return fragment.mListDialogHelper;
    }

    public static boolean checkReadMenuShowing(BookBrowserFragment fragment) {
        return fragment.isMenuShown;
    }

    public static boolean checkAutoScrollPaused(BookBrowserFragment fragment) {
        return fragment.isAutoScrollPaused;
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
        exitHighlight(true);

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
        reqNote.mChapterId = String.valueOf(this.currentChapterIndex());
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
        fragment.updateChapterIndex();
    }

    public static boolean checkBookReady(BookBrowserFragment fragment) {
        return fragment.bookOpened;
    }

    public static void requestSendFeedback(BookBrowserFragment fragment, int type, String message) {
        fragment.sendFeedback(type, message);
    }

    public static boolean setAdRefreshing(BookBrowserFragment fragment, boolean adRefreshing) {
        fragment.isAdRefreshing = adRefreshing;
        return adRefreshing;
    }

    public static Time getTime(BookBrowserFragment fragment) {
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

    private boolean isChapTailLockFree() {
        // The tail counts as lock-free only in free mode and when the current chapter's token
        // expiry is -1.
        return FreeControl.getInstance().isCurrentFreeMode() && layoutCore.getTokenExpireTime(layoutCore.getChapIndexCur()) == -1L;
    }

    private final void handleBookEnd(boolean isAuto) {
        // Repeated end-of-book events arriving in a quick burst are dropped here before any state
        // is changed.
        if (Util.inQuickClick()) {
            return;
        }
        isLoadingChapter = true;
        // Read before the stop call below, because the check further down needs the state from
        // before TTS was stopped.
        boolean notPlaying = !ttsController.isStatus(TTSStatus.Play);
        if (AppState.isTwsMode()) {
            twsManager.stopTts();
        } else {
            ttsController.stopAndNotify(BID.TTSStopBy.reachEnd, true);
        }
        // If the book content takes over the end-of-book handling, the speech helpers are left in
        // place and no recommend page is opened.
        if (bookController.interceptBookEnd()) {
            return;
        }
        releaseSpeechHelper();
        releaseSpeechTask();
        // A fee page at the current position ends the handling without opening the recommend page.
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        // 一秒内不重复打开推荐页
        boolean shownRecently = System.currentTimeMillis() - sLastBookEndTime > 0L && System.currentTimeMillis() - sLastBookEndTime < 1000L;
        // The recommend page opens only when auto scroll is off, TTS was not playing before it was
        // stopped above, it was not shown within the last second, and recommendation is enabled.
        if (!layoutCore.mIsAutoScrolling && notPlaying && !shownRecently && AppState.isRecommendEnabled()) {
            openRecommendPage(!isAuto);
            // The timestamp is set only after a page has actually opened, so skipped calls do not
            // extend the one-second window.
            sLastBookEndTime = System.currentTimeMillis();
        }
    }

    private void releaseSpeechTask() {
        if (mAutoScrollHelper != null) {
            mAutoScrollHelper.release();
        }
        mAutoScrollHelper = null;
    }

    private void openRecommendPage(final boolean auto) {
        /** 普通阅读器， 翻到本书最后一页 */
        try {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("bid", bookController.getBook().mBookID + "");
            params.put("cid", core.getPositionChapIndex(layoutCore.getPosition()) + "");

            BEvent.event("bkov01", params);

        } catch (Exception e) {

        }
        // The only exception caught is the encoding exception from URLEncoder, which cannot happen
        // with UTF-8; any other failure in the following code is passed on to the caller.
        try {
            String url = URL.appendURLParam(URL.URL_MORE_BOOK_NEW + "&recType=local&" + "bookName=" + URLEncoder.encode(bookController.getBook().mName, "UTF-8")); // 开启阅读页面末页的统一入口
            if (mRecommendHelper != null && mRecommendHelper.recommendBean != null && mRecommendHelper.recommendBean.getBooks() != null && mRecommendHelper.recommendBean.getBooks().size() > 0) {
                List<ChapterRec.LocalBookRecommendBean.BooksBean> books = mRecommendHelper.recommendBean.getBooks();
                int size = books.size();
                int interval = mRecommendHelper.recommendBean.getChapterInterval();
                int chapterIndex = bookController.getChapterCount() - 1;
                if (chapterIndex % interval == interval - 1) {
                    // Picks the recommended book only when the last chapter index ends an
                    // interval. Example: 30 chapters and interval 10 give index 29, 29 % 10 == 9,
                    // so book (29 / 10) % size is used; with 3 books that is index 2. An interval
                    // of 0 would throw on the modulo and is not caught here.
                    int indexOfBook = (chapterIndex / interval) % size;
                    url = url + "&bookId=" + books.get(indexOfBook).getId();
                }
            }

            // Cleared first so a value left from an earlier call is not reused; it stays set only
            // while the fragment is paused.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (isPaused) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            }

            // The paused flag is consumed here, so only the first end-of-book event after a pause
            // stores the URL.
            isPaused = false;

            // A book with a nonzero id opens the chapter-tail page with a bundle; otherwise the
            // plain URL opens in the browser.
            if (bookController != null && bookController.getBook() != null && bookController.getBook().mBookID != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bookController.getBook().mBookID));
                bundle.putInt("chapterId", bookController.getChapterIndex());
                bundle.putInt("fromType", 2);

                bundle.putString("name", bookController.getBook().mName);

                // A book counts as finished when the controller says so or its over status is
                // nonzero.
                if (bookController.isFinishedBook() || bookController.getBook().mBookOverStatus != 0) {
                    bundle.putInt("overStatus", 1);
                } else {
                    bundle.putInt("overStatus", 0);
                }

                if (getActivity() != null) {
                    // With an activity present the chapter-tail page is opened directly, so the
                    // stored navigation URL is cleared again.
                    URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
                    if (bookController.getBook() != null && BookShelf.getInstance().isLocalBook(bookController.getBook().mFile)
                            && BookShelf.getInstance().isSupportedType(bookController.getBook().mType)) {
                        if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0) {
                            layoutCore.setEnableSerialFullProgress(true);
                        }
                        //存储阅读的内容
                        BookShelf.getInstance().saveReadProgress(bookController.getBook().mBookID, bookController.getBook().mFile,
                                bookController.getChapterCount(), bookController.getChapterIdOf(layoutCore.getChapIndexCur()), layoutCore.getPositionPercent(),
                                layoutCore.isChapTailPageCur() && isAtLastChapter() && layoutCore.getPositionPercent() > 0.0F || isLoadingChapter, isCurrentModeBlocked(),
                                bookController.getBook().isEnd());
                        //获取原来书籍的idea内容
                        String ideaContent = "";
                        // The idea text stays empty unless both this fragment and the layout core
                        // report the book as open; an unnamed chapter falls back to its one-based
                        // index.
                        if (isBookOpened && layoutCore.isBookOpened()) {
                            if (TextUtils.isEmpty(layoutCore.getChapterNameCur())) {
                                ideaContent = String.format(APP.getString(R.string.idea_from_chapter), bookController.getChapterIndex() + 1);
                            } else {
                                ideaContent = layoutCore.getChapterNameCur();
                            }
                        }
                        BookShelf.getInstance().saveReadIdea(bookController.getBook().mBookID, ideaContent, bookPath);
                    }
                    BookOpener.openUrl(true, getActivity(), BookOpener.getUrlOf("pluginwebdiff_bookstore2") + "/ChapterTailFragment", bundle, -1, true);
                }
            } else {
                Browser.openBrowser(url, "");
            }
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

    private void showReadEndAd(String bookId) {
        isAdShowing = false;
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        if (adProxy != null) {
            // Old ad views are removed before the read-end ad is added. Nothing is added if no ad
            // proxy can be created.
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            adView = addAdView(adProxy, "READ_END", adLayout);
            AdUtil.setExtras(adView, bookId, getBookName(), isCurrentModeBlocked(), isFreeOrTimeFreeBook());
        }
    }

    private boolean isChapterTokenInvalid(int chapterIndex) {
        // Reports false when the layout core is not set yet.
        return layoutCore != null && layoutCore.getTokenExpireTime(chapterIndex) == -1L;
    }

    private final void onNavigationSuccess(boolean reachEnd) {
        LOG.D("READING_onJNIEventNavigationSuccess", "reachEnd: " + reachEnd);
        mHasNavigated = true;
        if (mPendingDownload) {
            downloadRemainingChapters();
        }
        // Once the end has been reached the flag stays set; later navigations cannot clear it.
        mIsReachEnd = reachEnd | mIsReachEnd;
        isLoadingChapter = false;
        JNINavigationCallback callback = navigationCallback;
        if (callback != null) {
            callback.onNavigationSuccess();
        }
        if (ttsController.isPendingNavigation()) {
            ttsController.resumeAfterNavigation();
        }
        if (galleryManager != null) {
            galleryManager.refresh();
        }
        if (bookController instanceof SerialBookContent) {
            ((SerialBookContent) bookController).refreshChapter();
        }
        // Chapter indexes here are one-based, the current zero-based index plus one, so the banner
        // and read widget refresh only when the chapter changes.
        if (lastChapterIndex != layoutCore.getChapIndexCur() + 1) {
            lastChapterIndex = layoutCore.getChapIndexCur() + 1;
            bookChangeNotifier.onChapterChanged(lastChapterIndex, mChapterBannerCallback);
            if (readWidget != null) {
                readWidget.refresh(currentRefreshMode());
            }
        }
        int chapterIndex = bookController.getChapterIndex();
        if (mChapterIndex != chapterIndex) {
            // A pending chapter is dropped unless the new chapter is the one just before it;
            // otherwise it is kept.
            if (pendingChapterIndex > -1 && pendingChapterIndex != chapterIndex + 1) {
                pendingChapterIndex = -1;
            }
            mChapterIndex = chapterIndex;
            setLayoutMode(chapterIndex);
            if (twsManager != null && AppState.isTwsMode()) {
                twsManager.setCurrentChapter(getCurrentChapterId2());
                if (twsManager.isPlaying()) {
                    twsManager.resumeTws(getCurrentChapterId2(), 1, false);
                }
            }
        }
        // Chapter time goes to the listening tracker while TTS is active, and to the reading
        // tracker otherwise.
        if (ttsController != null && ttsController.isPlayingOrPaused()) {
            listenDuration.appendChapter(String.valueOf(getCurrentChapterId2()));
        } else {
            readDuration.appendChapter(String.valueOf(getCurrentChapterId2()));
        }
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", String.valueOf(bookController.getBook().mName));
            map.put("page_key", String.valueOf(bookController.getBook().mBookID));
            map.put("cli_res_type", "show");
            map.put("block_type", "inset_page");
            map.put("block_name", "\u7ae0\u8282\u63d2\u9875");
            BEvent.showEvent(map, true, null);
        }
        // Runs one second later so the page state has settled. Utils.restrainDriftBottle blocks
        // only the chapter-tail case for this one navigation and is reset afterwards, whether or
        // not the bottle was shown.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean chapTailPageCur = layoutCore.isChapTailPageCur();
                if (chapTailPageCur && !Utils.restrainDriftBottle || mIsNoteHide || mIsHighlightHide) {
                    if (bookController != null) {
                        BookBrowserFragment.this.showTaggingPopup(APP.getString(R.string.drift_bottle_tip), visibleRect, null);
                        mIsHighlightHide = false;
                        // After a chapter-tail showing, mIsNoteHide stays true, so the next
                        // navigation shows the bottle again even off a tail page.
                        mIsNoteHide = chapTailPageCur;
                    }
                }
                Utils.restrainDriftBottle = false;
            }
        }, 1000L);
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 0) {
            resetPageEffect();
        }
        ProgressTracker tracker;
        if (ttsController != null && ttsController.isPlayingOrPaused()) {
            showQuickSearch();
            tracker = mListenProgressTracker;
        } else {
            tracker = mReadProgressTracker;
        }
        if (tracker != null) {
            // The last argument pair is the page's minimum and maximum percent inside the chapter;
            // the third is true when there is no next chapter.
            tracker.update(bookController.getChapterInfo(layoutCore.getChapIndexCur()), 0, !layoutCore.hasNextChap(), layoutCore.getPageMinPercentInChapter(),
                    layoutCore.getPageMaxPercentInChapter());
        }
        if (mPresenter != null) {
            mPresenter.notifyPageChange();
        }
    }

    private void recordBookRelation(int from) {
        // from 3, 2 and 1 each increase their own counter and reset the others. The general
        // counter rises only for 3, and only when neither an AI nor a listening read is active.
        if (from == 3) {
            int bookRelationTts = BookRelationStore.getInstance().getInt("bookRelation_tts" + bookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_tts" + bookId, bookRelationTts + 1);
            BookRelationStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            if (!mIsAiReaded && !isListenRead) {
                int bookRelation = BookRelationStore.getInstance().getInt("bookRelation" + bookId, 0);
                BookRelationStore.getInstance().putInt("bookRelation" + bookId, bookRelation + 1);
            }
        } else if (from == 2) {
            int bookRelationAI = BookRelationStore.getInstance().getInt("bookRelation_AI" + bookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_AI" + bookId, bookRelationAI + 1);
            BookRelationStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation" + bookId, 0);
        } else if (from == 1) {
            // Source 1 increases the player counter only during a listening read, but it always
            // resets the other counters.
            if (isListenRead) {
                int bookRelationPlayer = BookRelationStore.getInstance().getInt("bookRelation_player" + bookId, 0);
                BookRelationStore.getInstance().putInt("bookRelation_player" + bookId, bookRelationPlayer + 1);
            }
            BookRelationStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation" + bookId, 0);
        }

    }

    private void releaseSpeechHelper() {
        if (mSpeechHelper != null && mSpeechHelper.isActive()) {
            mSpeechHelper.dismiss();
        }
        mSpeechHelper = null;
    }

    private boolean loadCatalog() {
        if (null == layoutCore) return false;
        // The core catalog is cleared only after a non-empty list is obtained, so a failed load
        // leaves the old catalog in place.
        List<ChapterItem> mTempCatalogList = bookController.getCatalog(false);
        if (mTempCatalogList == null) return false;
        int catalogSize = mTempCatalogList.size();
        if (catalogSize <= 0) return false;

        layoutCore.clearCatalogList();
        layoutCore.addCatalogStart(bookController.getCatalogStartId(), bookController.getCatalogStartPos());

        for (int i = 0; i < catalogSize; i++) {
            ChapterItem chapItem = mTempCatalogList.get(i);
            // Only EBK3 items are added; entries of other types and null entries are skipped
            // without error.
            if (chapItem != null && chapItem instanceof EBK3ChapterItem) {
                EBK3ChapterItem item = (EBK3ChapterItem) chapItem;

                layoutCore.addCatalogItem(item.mName, item.mWordCount, item.getChapIndex(), item.getEditVersion(), item.isDeleted());
            }
        }
        layoutCore.addCatalogOver();
        return true;
    }

    private void initAdPosManagers() {
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        mReadEndAdPosManager = AdUtil.getAdPosManager(adProxy, getActivity(), "AD_POS_READ_PREFACE", getHandler());
        pageAdPosManager = AdUtil.getAdPosManager(adProxy, getActivity(), "AD_POS_PAGE_PATCH", getHandler());
        mBookDetailAdPosManager = AdUtil.getBookDetailPosManager(adProxy, getActivity(), "AD_POS_BOOK_DETAIL_PREFACE", getHandler(), bookDetailData, authorName);
        LOG.E("AD_TAG", "initAdPosManager");
    }

    private boolean isDictPluginInstalled() {
        // Needs the manager, the plugin meta file on disk and a positive install check, all three.
        return bookmarkMenu != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                && bookmarkMenu.isInstall(0.0, false);
    }

    private final void showMessageTip(JNIMessageStrs strs, Rect rect) {
        // A null message shows no popup.
        if (strs == null) {
            return;
        }
        showTaggingPopup(strs.str1, rect, null);
    }

    private void updateAdExtras() {
        if (mReadEndAdPosManager != null) {
            AdUtil.setExtras(mReadEndAdPosManager, getBookIdString(), getBookName(), isCurrentModeBlocked(), isFreeOrTimeFreeBook());
        }
        if (adView != null) {
            AdUtil.setExtras(adView, getBookIdString(), getBookName(), isCurrentModeBlocked(), isFreeOrTimeFreeBook());
        }
        if (pageAdPosManager != null) {
            AdUtil.setExtras(pageAdPosManager, getBookIdString(), getBookName(), isCurrentModeBlocked(), isFreeOrTimeFreeBook());
        }

    }

    private void turnToNextPage() {
        if (bookView != null && bookView.getWidth() != 0 && bookView.getHeight() != 0) {
            // Simulates a tap 100 px inside the bottom-right corner. If the view has not been
            // measured yet, a fixed point of 100,100 is used instead and no page-ad report is
            // sent.
            layoutCore.onNextPage(bookView.getWidth() - 100, bookView.getHeight() - 100);
            if (hasPageAd()) {
                PageAdStat.report(getBookIdString(), getBookName());
            }
            return;
        }
        layoutCore.onNextPage(100, 100);
    }

    private boolean loadSerialCatalog() {
        if (null == layoutCore) return false;

        if (!isFeeBook()) {
            return false;
        }
        // Only fee books use this path. The catalog is replaced only when the list is non-empty,
        // and only then is mIsCatalogLoaded set.
        List<ChapterItem> mTempCatalogList = bookController.getCatalog(false);
        if (mTempCatalogList == null) return false;
        int catalogSize = mTempCatalogList.size();
        if (catalogSize <= 0) return false;

        layoutCore.clearCatalogList();
        layoutCore.addCatalogStart(bookController.getCatalogStartId(), bookController.getCatalogStartPos());

        for (int i = 0; i < catalogSize; i++) {
            ChapterItem chapItem = mTempCatalogList.get(i);
            if (chapItem != null && chapItem instanceof SerialEpubChapterItem) {
                SerialEpubChapterItem item = (SerialEpubChapterItem) chapItem;
                layoutCore.addCatalogItem(item.mName, item.mWordCount, item.getChapIndex(), item.getEditVersion(), item.isDeleted());
                // Null file lists become an empty string so that split works; the empty string
                // splits into an array holding one empty entry.
                if (item.mChapFiles == null) {
                    item.mChapFiles = "";
                }
                // An empty word string or size string is passed as null instead of being parsed.
                layoutCore.addCatalogData(item.getChapIndex(), item.mLevel, item.mChapFiles.split(";"), TextUtils.isEmpty(item.mChapWords) ? null : parseIntArray(item.mChapWords.split(";")), TextUtils.isEmpty(item.mChapSizes) ? null : parseIntArray(item.mChapSizes.split(";")));
            }
        }
        layoutCore.addCatalogOver();
        mIsCatalogLoaded = true;
        return true;
    }

    private void initAudioLayout() {
        audioLayout = new BookBrowserAudioLayout(getContext());
        // -2 is WRAP_CONTENT for both width and height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.leftMargin= layoutParams.rightMargin = Util.dipToPixel2(20);
        layoutParams.gravity = Gravity.BOTTOM;
        // Displays shorter than 900 px use a 22% bottom margin, taller ones 25%. On a 2000 px
        // display that gives 500 px.
        if (PluginRely.getDisplayHeight() < 900) {
            layoutParams.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            layoutParams.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.25f);
        }
        audioLayout.setLayoutParams(layoutParams);
        // The layout is created hidden; it is made visible somewhere else.
        audioLayout.setVisibility(View.INVISIBLE);
    }

    private void jumpToOrder() {
        FreeControl.getInstance().jump2Order(getActivity());
    }

    /**
     * 上报广告点击
     */
    private final void reportAdClick(JNIMessageStrs strs, int arg1, int arg2) {
        String adId = strs.str1;
        // The clicked ad ID is recorded only on ad-capable book content; the report itself is sent
        // for any non-empty ID.
        if (!TextUtils.isEmpty(adId)) {
            ArrayMap baseParams = DeviceInfor.getBaseParams(getActivity());
            baseParams.put("p1", Account.getInstance().getP1());
            baseParams.put("user", Account.getInstance().getUserName());
            baseParams.put("type", String.valueOf(2));
            baseParams.put("adid", adId);
            // posid combines the book ID and current position, e.g. "123_pos_45".
            baseParams.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getPosition());
            s2.AdStatistics.getInstance().report(getActivity(), 0, baseParams);
        }
        BookContent content = bookController;
        if (content != null && content.getBookItem() != null) {
            String mName = bookController.getBookItem().mName;
            String.valueOf(bookController.getBookItem().mBookID);
        }
    }

    private void updateReadTypeWindow(WindowReadType type) {
        boolean screenPortrait = activity.isScreenPortrait();
        int defaultEffectMode = 1;
        boolean isPortrait;
        // Portrait is assumed unless both the screen and the read mode report landscape.
        if (!screenPortrait && !APP.isScreenPortrait) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
        // Without the "type_all" feature, the disabled screen icon is shown.
        type.setAdjustScreenStatus(isPortrait,
                !feature.FeatureSwitch.getInstance().isEnabled("type_all") ? com.vellelor.iReaderFree.R.drawable.menu_screen_icon_h_disable
                : com.vellelor.iReaderFree.R.drawable.menu_screen_icon_h,
                APP.getString(isPortrait ? com.vellelor.iReaderFree.R.string.dialog_menu_read_screen_H
                : com.vellelor.iReaderFree.R.string.dialog_menu_read_screen_V));
        // 功能受限时，效果模式3替换为默认模式
        type.setPageItemSelector(feature.FeatureSwitch.getInstance().isEnabled("type_all")
                || ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                ? ConfigMgr.getInstance().getReadConfig().mBookEffectMode : defaultEffectMode);
    }

    /**
     * 同步书签（在线书籍）
     */
    private void syncBookmarks(ArrayList<BookMark> list) {
        // Bookmarks are synced only for book types other than 3 and 4, and only when a cloud book
        // key can be built.
        if (bookController.getBookItem().mType != 3 && bookController.getBookItem().mType != 4) {
            String bookKey = com.torbedor.iReader.cloud3.CloudUtil.getResourceId(bookController.getBookItem());
            if (StringUtil.isEmpty(bookKey)) {
                return;
            }
            ArrayList<String> markKeys = new ArrayList<>();
            // A null list counts as empty, so an empty key list is still submitted for the book.
            int count = list == null ? 0 : list.size();
            for (int index = 0; index < count; index++) {
                markKeys.add(com.torbedor.iReader.cloud3.CloudUtil.getMarkId(bookKey, list.get(index).mPositon));
            }
            com.torbedor.iReader.cloud3.CloudSyncManager.getInstance().syncMarks(1, bookKey, markKeys);
        }
    }

    private void loadAvatar(ImageView imageView, String url) {
        imageView.setImageResource(com.vellelor.iReaderFree.R.drawable.idea_default_avatar);
        String usrHeadPicPath = PATH.getUsrHeadPicPath(url);
        imageView.setTag(com.vellelor.iReaderFree.R.id.bitmap_str_key, usrHeadPicPath);
        // The default avatar is always set first; the network load runs only when the account has
        // a non-blank head URL.
        if (!StringUtil.isBlank(Account.getInstance().getUserHeadUrl())) {
            VolleyLoader.getInstance().get(url, usrHeadPicPath, new ImageListener() {
                @Override
                public void onResponse(ImageContainer container, boolean isImmediate) {
                    // 只在视图未被复用时设置头像
                    if (!BitmapUtil.isRecycled(container.mBitmap)
                            && container.mCacheKey.equals(imageView.getTag(com.vellelor.iReaderFree.R.id.bitmap_str_key))) {
                        imageView.setImageBitmap(container.mBitmap);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley volley) {}
            });
        }
    }

    private void initBookView() {
        bookView = (BookView) contentView.findViewById(com.vellelor.iReaderFree.R.id.bookview);
        // The engine and its main view are created only once; later calls reuse them and only
        // refresh per-book settings below.
        if (layoutCore == null) {
            (layoutCore = new LayoutCore()).setEventCallback(this);
            layoutCore.setTokenLoader(this);
            MainView view = layoutCore.createMainView(getContext());
            bookView.addView(view);
            applyReadConfig();
            initHighLighter();
        }
        layoutCore.setFineBook(bookController.isFineBook());
        ttsController.setReader(layoutCore);
        twsManager.bindCore(layoutCore);
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            setSearchListener();
        }
        // Fine books follow the user's EPUB font setting; other books always use the system font
        // for body text.
        if (bookController.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }
        bookView.setSurfaceListener(new BookView.SurfaceListener() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                BookBrowserFragment.this.layoutChanged = false;
                // Work runs only when the size actually changes, so repeated surfaceChanged calls
                // with the same size do not re-lay out the book.
                if (BookBrowserFragment.this.mWidth != width
                        || BookBrowserFragment.this.mHeight != height) {
                    // 尺寸变化时通知广告重新测量
                    if (BookBrowserFragment.this.pageAdPosManager != null
                            && !TextUtils.isEmpty(BookBrowserFragment.this.adInsertPageKey)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "command_measure_view");
                        bundle.putInt("book_measure_width", BookBrowserFragment.this.bookView.getMeasuredWidth());
                        bundle.putInt("book_measure_height", BookBrowserFragment.this.bookView.getMeasuredHeight());
                        bundle.putBoolean("book_enable_show_system_bar",
                                ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                        if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook) {
                            ConfigChanger changer = BookBrowserFragment.this.configChanger;
                            if (changer != null) {
                                bundle.putInt("book_edge_width", changer.getBookSideWidth());
                            }
                        }
                        BookBrowserFragment.this.pageAdPosManager.transact(bundle, null);
                    }
                    // The new size is stored before the config is re-applied and the engine
                    // notified, so later size checks see the current values.
                    BookBrowserFragment.this.mWidth = width;
                    BookBrowserFragment.this.mHeight = height;
                    BookBrowserFragment.this.applyReadConfig();
                    BookBrowserFragment.this.updateFullscreenBackground();
                    BookBrowserFragment.this.layoutCore.onSurfaceChange(width, height);
                    LOG.E("JTY", "onSurfaceChange");
                    // The layout is marked ready only after the engine has received the new
                    // surface size.
                    BookBrowserFragment.this.isLayoutReady = true;
                }
            }

            @Override
            public void onSurfaceCreated() {}

            @Override
            public void onSurfaceDestroyed() {}
        });
    }

    private final void showMenuWithEvent() {
        showReadMenu();
        BEvent.event("bkmu");
    }

    @Override
    public boolean onMenuOpened() {
        showMenuWithEvent();
        return true;
    }

    private void setConfigEnableKeyTouchEvent(boolean enable) {
        if (layoutCore == null) {
            return;
        }
        LOG.E("JTY", "setConfigEnableKeyTouchEvent = " + enable);
        LOG.I("\u9a7b\u505c", "\u5f15\u64ce\u9501\u5b9a\u9605\u8bfb\u9875 = " + !enable);
        layoutCore.setConfigEnableKeyTouchEvent(enable);
    }

    private void loadReadAd() {
        if (layoutCore == null) {
            return;
        }
        if (loadAdPosManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("book_id", getBookIdString());
            bundle.putBoolean("is_finebook", bookController.isFineBook());
            // The engine's current chapter index is mapped through bookController before being
            // sent to the ad loader.
            bundle.putInt("chapter_index", bookController.getChapterIndex(layoutCore.getChapIndexCur()));
            bundle.putBoolean("is_tokenExpireTime", isChapTailLockFree());
            bundle.putBoolean("is_RejectADSettingsClose", isRejectAdSettingsClosed());
            loadAdPosManager.loadAd(getActivity(), bundle);
        }
    }

    /**
     * 上报进入阅读页（只上报一次）
     */
    private void reportEnterReadPage() {
        if (!SensorsTracker.ENABLED) {
            return;
        }
        // The enter-read event is sent once per fragment; the flag is cleared only after a book
        // item is present, so earlier calls with no book do not use it up.
        if (!needReportEnterRead) {
            return;
        }
        if (!FunctionManager.getInstance().invokeFunction("SendSensorTrackEventSwitch", Boolean.class).booleanValue()) {
            return;
        }
        core core1 = layoutCore;
        if (core1 == null) {
            return;
        }
        core1.setCatalogUpdated();
        BookContent content = bookController;
        if (content != null && content.getBookItem() != null) {
            try {
                JSONObject object = buildSensorPageInfo();
                // is_first is 1 only when the book ID is 0 and the current chapter maps to index
                // 0.
                if (bookController.getBookItem().mBookID == 0 && bookController.getChapterIndex(currentChapterIndex()) == 0) {
                    object.put("is_first", 1);
                } else {
                    object.put("is_first", 0);
                }
                object.put("book_id", bookId);
                object.put("block", "none");
                object.put("position", "none");
                SensorsTracker.trackEvent("enter_Read_Page", object);
            } catch (Exception e) {
                LOG.e(e);
            }
            needReportEnterRead = false;
        }
    }

    private void registerTimeBatteryReceiver() {
        // The receiver is created and registered only once; a non-null receiver means this has
        // already run.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // 系统时间改变
                    if ("android.intent.action.TIME_TICK".equals(action)) {
                        BookBrowserFragment.getTime(BookBrowserFragment.this).setToNow();
                        BookBrowserFragment fragment = BookBrowserFragment.this;
                        core core1 = fragment.layoutCore;
                        if (core1 == null) {
                            // Without an engine instance the time goes through the static setter.
                            // Time is formatted as 24-hour "HH:MM", e.g. "09:05".
                            core.setInformationTimeStatic(BookBrowserFragment.getTime(fragment).format("%H:%M"));
                        } else {
                            core1.setInformationTimeParam(BookBrowserFragment.getTime(fragment).format("%H:%M"));
                        }
                        if (BookBrowserFragment.this.bookmarkView != null) {
                            BookBrowserFragment.this.bookmarkView.refreshTime();
                        }
                    } else if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                        int level = intent.getIntExtra("level", 0);// 获得当前电量
                        int scale = intent.getIntExtra("scale", 100);// 获得最大电量
                        core core1 = BookBrowserFragment.this.layoutCore;
                        if (core1 == null) {
                            // When no engine instance exists yet, the battery level goes through
                            // the static setter. level / scale is a fraction, e.g. 45 / 100 gives
                            // 0.45; scale defaults to 100 so a missing extra does not divide by
                            // zero.
                            core.setInformationPowerStatic((float) level / scale);
                        } else {
                            core1.setInformationPowerParam((float) level / scale);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("android.intent.action.BATTERY_CHANGED");
            // A registration failure is only logged, so the time and battery display just stop
            // updating.
            try {
                getActivity().registerReceiver(broadcastReceiver, filter);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    /**
     * 拉取圈子信息，12小时内只请求一次
     */
    private void updateCircleInfo() {
        long lastLoadTime = SPHelper.getInstance().getLong("circle_update_time" + bookController.getBookItem().mBookID, 0L);
        long now = System.currentTimeMillis();
        // 43200000 ms is 12 hours (12 × 60 × 60 × 1000), so a book's circle info is fetched at
        // most once per 12 hours; the timestamp is stored per book ID under a key prefix.
        if (now - lastLoadTime > 43200000L) {
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new HttpEventListener2() {
                @Override
                public void onHttpEvent(HttpEvent httpEvent, int what, Object data) {
                    if (what == 5 && data != null) {
                        //记录下当前的更新时间
                        SPHelper.getInstance()
                                .setLong("circle_update_time" + BookBrowserFragment.this.bookController.getBookItem().mBookID, now);
                        String result = (String) data;
                        try {
                            JSONObject root = new JSONObject(result);
                            int count = root.optInt("recentCount");
                            SPHelper.getInstance()
                                    .setInt("circle_recent_count" + BookBrowserFragment.this.bookController.getBookItem().mBookID, count);
                            if (BookBrowserFragment.this.bookController != null && BookBrowserFragment.this.bookController instanceof bookcore.OnlineBookContent) {
                                JSONArray json = root.optJSONArray("chapterDiscussion");
                                if (json != null && json.length() > 0) {
                                    JSONObject first = (JSONObject) json.get(0);
                                    if (first != null) {
                                        String text = first.optString("text");
                                        SPHelper.getInstance().setString("circle_read_chap_end_text", text);
                                    } else {
                                        // A null first element or an empty or missing
                                        // chapterDiscussion array clears the stored end-of-chapter
                                        // text, so text from an earlier response does not linger.
                                        SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                    }
                                } else {
                                    SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                }
                            }
                        } catch (Exception e) {}
                    }
                }
            });
            channel.getUrlString(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bookController.getBookItem().mBookID));
        }
    }

    private final void handleMenuRequest(int suggest) {
        core core1 = layoutCore;
        // On a patch page, a menu request turns to the next page instead of opening the menu.
        if (core1 != null && core1.isPatchPageCur()) {
            turnToNextPage();
        } else {
            showReadMenu();
            BEvent.event("bkmu");
        }
    }

    /**
     * 预加载开关只设置一次
     */
    private void setEnablePreload(boolean enable) {
        // Only the first call takes effect; later calls are ignored even with a different value.
        // The flag is set before the null check, so a call with no engine still uses up the single
        // setting.
        if (preloadConfigured) {
            return;
        }
        preloadConfigured = true;
        core core1 = layoutCore;
        if (core1 != null) {
            core1.setEnablePreload(enable);
        }
    }

    private void notifyChapterIndexToAd(int chapIndex) {
        AdUtil.notifyChapIndex2Ad(adView, chapIndex, isChapTailLockFree(),
                ChapterAdManager.getInstance().getAdStatus(ttsController, layoutCore, shouldHideAd()));
    }

    private boolean isNormalReadMode() {
        TWSManager manager = twsManager;
        // Normal reading needs no TTS auto-play, no auto-scroll, effect mode other than 3, and
        // screen direction 0, and must not be in lite mode; layoutCore must be non-null here.
        return (manager == null || !manager.isPendingEnter) && !layoutCore.mIsAutoScrolling
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                && !FreeControl.getInstance().isCurrentLiteMode();
    }

    private void loadBottomAd() {
        BookContent content = bookController;
        if (content != null && content.getBookItem() != null) {
            int mBookID = bookController.getBookItem().mBookID;
            // If the book item has no ID, the string bookId is used; a non-numeric bookId would
            // throw NumberFormatException.
            if (mBookID == 0 && !TextUtils.isEmpty(bookId)) {
                mBookID = Integer.parseInt(bookId);
            }
            // A resource ID of 0 means no book identity, so the bottom ad request is skipped and
            // only logged.
            if (mBookID != 0) {
                mPresenter.requestBottomAd(mBookID);
            } else {
                LOG.D("zy_bottom_ad", "resourceId \u4e3a0");
            }
        }
    }

    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    /**
     * 在当前页插入页间广告
     */
    private void insertBetweenPageAds() {
        if (layoutCore == null) {
            return;
        }
        int adCount = getBetweenPageAdCount();
        int shelfIndex = 0;
        JNIAdItem[] shelfAdItems = null;
        IAdPosManager manager;
        Bundle bundle;
        ArrayList<Integer> adIds;
        JNIAdItem[] pageAdItems;
        // Page ads are built only if the count is positive, the manager exists, and needShowAd
        // returns a non-empty "param_ad_id" list; otherwise pageAdItems stays null.
        if (adCount > 0 && (manager = pageAdPosManager) != null && (bundle = manager.needShowAd(buildReadPageAdBundle())) != null
                && (adIds = bundle.getIntegerArrayList("param_ad_id")) != null && adIds.size() > 0) {
            pageAdItems = new JNIAdItem[adIds.size()];
            for (int index = 0; index < adIds.size(); index++) {
                JNIAdItem item = new LifecycleAdItem();
                item.adId = adIds.get(index).intValue();
                item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                pageAdItems[index] = item;
            }
        } else {
            pageAdItems = null;
        }
        if (shelfAdPosManager != null) {
            Bundle shelfParams = buildShelfAdParams();
            if (shelfParams != null) {
                // The shelf ad manager is told whether the book is not yet on the bookshelf, which
                // decides whether an add-to-shelf ad applies.
                shelfParams.putBoolean("is_add_book_shelf", !isInBookshelf());
            }
            Bundle shelfResult = shelfAdPosManager.needShowAd(shelfParams);
            if (shelfResult != null) {
                ArrayList<Integer> shelfAdIds = shelfResult.getIntegerArrayList("param_ad_id");
                if (shelfAdIds != null && shelfAdIds.size() > 0) {
                    shelfAdItems = new JNIAdItem[shelfAdIds.size()];
                    for (; shelfIndex < shelfAdIds.size(); shelfIndex++) {
                        JNIAdItem item = new LifecycleAdItem();
                        item.adId = shelfAdIds.get(shelfIndex).intValue();
                        // Shelf ad items use the same between-page type as page ads, so the engine
                        // places both kinds alike.
                        item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        shelfAdItems[shelfIndex] = item;
                    }
                }
            }
        }
        // When neither source yields items, existing page ads are cleared instead of inserting an
        // empty array.
        if (pageAdItems == null && shelfAdItems == null) {
            removeCurtPageAds();
        } else {
            // Either array may be null here, but not both.
            JNIAdItem[] allItems = Util.concat(pageAdItems, shelfAdItems);
            if (allItems != null) {
                layoutCore.insertAdItemInCurtPage(allItems);
            }
        }
    }

    private void exitHighlight(boolean resume) {
        // The dialog is dismissed before the engine leaves highlight mode; resume is run only when
        // the caller asks for it.
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if (resume) {
            resumeAfterHighlight();
        }
    }

    // 初始化 touch 事件
    private void initTouchListener() {
        gestureDetector = new ReaderGestureDetector(new ReaderGestureListener());
        if (bookController != null) {
            FrameLayout layout = bookView;
            if (layout != null) {
                layout.setLongClickable(true);
                bookView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        BookBrowserFragment.this.ttsController.touchActiveTime();
                        // Only the action bits are kept, so a pointer-index flag on POINTER_DOWN
                        // or POINTER_UP never hides the action code from the comparisons below.
                        int action = ev.getAction() & MotionEvent.ACTION_MASK;
                        // Any new gesture closes an open reading menu before the touch is routed
                        // anywhere else.
                        if (action == MotionEvent.ACTION_DOWN
                                && BookBrowserFragment.getReadWidget(BookBrowserFragment.this) != null) {
                            BookBrowserFragment.getReadWidget(BookBrowserFragment.this).closeMenu();
                        }
                        int pointCount = ev.getPointerCount();

                        // Multi-touch is routed in priority order: image previewer first, then the
                        // gallery's scale detector, then the core's two-finger press. The first
                        // handler that applies returns, so the later ones never see the event.
                        if (pointCount > 1) {
                            if (BookBrowserFragment.this.chapterNavigator != null
                                    && (BookBrowserFragment.this.chapterNavigator.isShowing()
                                    || BookBrowserFragment.this.chapterNavigator.isScaling())) {
                                // The saved pointer-down copy is replayed once so the previewer
                                // sees the gesture start it missed. It is then recycled and
                                // cleared so it is never replayed twice.
                                if (BookBrowserFragment.this.previousEvent != null) {
                                    BookBrowserFragment.this.chapterNavigator
                                            .onTouch(v, BookBrowserFragment.this.previousEvent);
                                    BookBrowserFragment.this.previousEvent.recycle();
                                    BookBrowserFragment.this.previousEvent = null;
                                }
                                boolean b = BookBrowserFragment.this.chapterNavigator.onTouch(v, ev);
                                // Any gesture end, or a fresh DOWN, clears the previewer's
                                // touching flag. Without this a finished pinch would leave it
                                // marked as still touching.
                                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN
                                        || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                                    BookBrowserFragment.this.chapterNavigator.setTouching(false);
                                }
                                return b;
                            }
                            if (BookBrowserFragment.getGalleryManager(BookBrowserFragment.this) != null
                                    && BookBrowserFragment.getGalleryManager(BookBrowserFragment.this).getScaleDetector() != null) {
                                BookBrowserFragment fragment = BookBrowserFragment.this;
                                // As with the previewer, the stored pointer-down copy is fed to
                                // the scale detector once, then recycled and dropped.
                                if (fragment.galleryPointerDownEvent != null) {
                                    BookBrowserFragment.getGalleryManager(fragment).getScaleDetector()
                                            .onTouchEvent(BookBrowserFragment.this.galleryPointerDownEvent);
                                    BookBrowserFragment.this.galleryPointerDownEvent.recycle();
                                    BookBrowserFragment.this.galleryPointerDownEvent = null;
                                }
                                return BookBrowserFragment.getGalleryManager(BookBrowserFragment.this).getScaleDetector().onTouchEvent(ev);
                            }
                            // When the core accepts a two-finger press at pointer 0 and pointer 1,
                            // the single-finger gesture in progress is cancelled. Copies of this
                            // event are then stored for whichever scaler takes the next events.
                            if (action == MotionEvent.ACTION_POINTER_DOWN && pointCount == 2
                                    && BookBrowserFragment.this.layoutCore.onTwoFingerPress((int) ev.getX(0),
                                    (int) ev.getY(0), (int) ev.getX(1), (int) ev.getY(1))) {
                                // The gesture detector receives a CANCEL in place of POINTER_DOWN,
                                // so it drops any tap or scroll it had begun. The event object
                                // itself is changed here.
                                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                    ev.setAction(MotionEvent.ACTION_CANCEL);
                                    BookBrowserFragment.getGestureDetector(BookBrowserFragment.this).onTouchEvent(ev);
                                }
                                // Each stored event is obtained separately and forced back to
                                // POINTER_DOWN, because the incoming event was just rewritten to
                                // CANCEL. Each copy is recycled by the branch that later consumes
                                // it.
                                BookBrowserFragment.this.previousEvent = MotionEvent.obtain(ev);
                                BookBrowserFragment.this.previousEvent
                                        .setAction(MotionEvent.ACTION_POINTER_DOWN);
                                BookBrowserFragment.this.galleryPointerDownEvent = MotionEvent.obtain(ev);
                                BookBrowserFragment.this.galleryPointerDownEvent
                                        .setAction(MotionEvent.ACTION_POINTER_DOWN);
                                return true;
                            }
                        }

                        if (pointCount == 1) {
                            // The gallery keeps a one-finger gesture once it has claimed it, even
                            // if the finger leaves its area. A DOWN never counts as continuing, so
                            // every new gesture is tested against the area again.
                            if (BookBrowserFragment.getGalleryManager(BookBrowserFragment.this) != null
                                    && ((ev.getAction() != MotionEvent.ACTION_DOWN
                                    && BookBrowserFragment.this.isGalleryShown)
                                    || BookBrowserFragment.getGalleryManager(BookBrowserFragment.this).isInGalleryArea(ev))) {
                                // The DOWN stored by an earlier event is replayed before the
                                // current event, so the gallery sees the gesture from its start.
                                // The copy is then recycled and cleared.
                                if (BookBrowserFragment.this.downEvent != null) {
                                    BookBrowserFragment.getGalleryManager(BookBrowserFragment.this)
                                            .handleTouchEvent(BookBrowserFragment.this.downEvent);
                                    BookBrowserFragment.this.downEvent.recycle();
                                    BookBrowserFragment.this.downEvent = null;
                                }
                                boolean consumed = BookBrowserFragment.getGalleryManager(BookBrowserFragment.this).handleTouchEvent(ev);
                                if (consumed) {
                                    // The gallery stays marked as touching until CANCEL, UP or
                                    // OUTSIDE ends the gesture.
                                    BookBrowserFragment.this.isGalleryShown = ev.getAction() != MotionEvent.ACTION_CANCEL
                                            && ev.getAction() != MotionEvent.ACTION_UP
                                            && ev.getAction() != MotionEvent.ACTION_OUTSIDE;
                                    // A consumed event stops here. An unconsumed one falls through
                                    // to the DOWN capture and the gesture detector.
                                    return consumed;
                                }
                            } else {
                                BookBrowserFragment.this.isGalleryShown = false;
                            }

                            // Every single-finger DOWN is copied, so the gallery can be handed the
                            // gesture start if a later move claims it.
                            if (action == MotionEvent.ACTION_DOWN && pointCount == 1) {
                                BookBrowserFragment.this.downEvent = MotionEvent.obtain(ev);
                                BookBrowserFragment.this.downEvent
                                        .setAction(MotionEvent.ACTION_DOWN);
                            }
                        }

                        // While touch is disabled, events go to no gesture handling here and are
                        // reported as not consumed.
                        if (!BookBrowserFragment.this.touchLocked) {
                            return BookBrowserFragment.getGestureDetector(BookBrowserFragment.this).onTouchEvent(ev);
                        }

                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shows ideas either for one highlight or for the visible page range. Each call uses
     * ideaRequestId and then increments it.
     */
    private void showIdeas(boolean fromHighlight, int id, int chapterIndex, int idType, String source,
            IdeaListCallback callback) {
        if (fromHighlight) {
            // -1 is the group id passed on when no highlight id applies.
            double groupId = -1.0;
            BookHighLight light;
            // Type 1 looks the highlight up by key id and takes its group. Type -3 uses the id
            // itself as the group. Other types pass no highlight and a group of -1.
            if (idType == 1) {
                light = DBAdapter.getInstance().queryHighLightByKeyID(id);
                groupId = light.getGroupId();
            } else {
                if (idType == -3) {
                    groupId = id;
                }
                light = null;
            }
            ideaManager.showHighlightIdeas(chapterIndex, groupId, light, ideaRequestId++, 15, source, callback);
        } else {
            // Chapter indices from the layout core are 0-based and are passed here 1-based. For
            // example, core chapter 4 becomes chapter 5.
            int startChapter = layoutCore.getPageMinChapterIndex() + 1;
            int endChapter = layoutCore.getPageMaxChapterIndex() + 1;
            float pageMinPercentInChapter = layoutCore.getPageMinPercentInChapter();
            float pageMaxPercentInChapter = layoutCore.getPageMaxPercentInChapter();
            // A page spanning two chapters reads up to the end of its first chapter
            float endPercent = endChapter != startChapter ? 1.0F : pageMaxPercentInChapter;
            ideaManager.showChapterIdeas(startChapter, pageMinPercentInChapter, endPercent, ideaRequestId++, 3,
                    source, callback);
        }
        // The counter starts at 1 and is incremented by every call above, so this is always true
        // once that increment has run. The load event is reported on every call.
        if (ideaRequestId > 2) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", "load");
            map.put("cli_res_name", "\u52a0\u8f7d");
            map.put("block_type", "window");
            map.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
            BEvent.clickEvent(map, true, null);
        }
    }

    /**
     * Binding the layout core must come before openBook. Touch and key listeners are attached only
     * after a successful open; a failed open installs neither.
     */
    private final void initReader() {
        if (bookController == null) {
            return;
        }

        bookController.bindLayoutCore(layoutCore);
        if (!bookController.openBook()) {
            bookController.onOpenFailed();
        } else {
            initTouchListener();
            initKeyListener();
        }
    }

    /**
     * Runs only for fee books with a pending order. The pending flag is cleared before the
     * request, so one pending order starts at most one request.
     */
    private void tryStartEpubOrder(boolean isAuto, int chapterIndex) {
        if (!isFeeBook() || !DownloadManager2.getInstance().hasPendingOrder()) {
            return;
        }

        isOrdering = true;
        DownloadManager2.getInstance().clearPendingOrder();

        APP.showProgressDialog(ProgressTips.ORDER_LOADING,
                new DownloadManager2.FeeCancelCallback());
        DownloadManager3.getInstance().requestOrder(new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {

                APP.hideProgressDialog();
                if (success) {
                    // The book is no longer open, so the state is reset and no chapter order is
                    // started.
                    if (!BookBrowserFragment.this.bookOpened) {
                        BookBrowserFragment.this.resetState();
                    } else {
                        // An automatic order with a loaded book item orders the chapter directly
                        // and returns, skipping the tag, chapter-order start and fee page reload
                        // below.
                        if (isAuto) {
                            BookContent content = BookBrowserFragment.this.bookController;
                            if (content != null && content.getBookItem() != null) {
                                BookReporter.getInstance().reset();
                                BookReporter.getInstance().log("chapFee,tryStartSerializedEpubOrderTask,bookId="
                                        + BookBrowserFragment.this.bookController.getBookItem().mBookID + ",chapter=" + chapterIndex);
                                BookBrowserFragment fragment = BookBrowserFragment.this;
                                fragment.loadChapter(fragment.bookController.getBookItem().mBookID, chapterIndex, true, null);
                                return;
                            }
                        }
                        setCurrentTag(BookBrowserFragment.this, "tryStartSerializedEpubOrderTask");
                        BookBrowserFragment fragment = BookBrowserFragment.this;
                        fragment.loadChapter(fragment.getBookId(), chapterIndex, false, null);
                        BookBrowserFragment.this.reloadFeeHtml(-1);
                    }
                } else {
                    // A failed order stops auto-scroll and tells the core the chapter download did
                    // not finish, so it does not wait for the content.
                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                }
            }
        });
    }

    /**
     * Static accessors in this class give inner classes access to private members and fields.
     */
    public static void accessProcessAction(BookBrowserFragment fragment, String action, boolean flag) {
        fragment.processAction(action, flag);
    }

    public static int accessSetPendingChapter(BookBrowserFragment fragment, int chapter) {
        fragment.pendingChapter = chapter;
        return chapter;
    }

    public static UserSession getUserSessionManager(BookBrowserFragment fragment) {
        return fragment.userSession;
    }

    private void initDict() {
        // The newer dictionary plugin wins when it is ready. The older plugin is created only as a
        // fallback, and the core gets its dictionary path only when that fallback is ready.
        bookmarkMenu = (BookmarkMenu) PluginFactory.createPlugin("plugin_dict2");
        if (isDictPluginInstalled()) {
            bookmarkMenu.init();
        } else {
            adCallbackHolder = (AdCallbackHolder) PluginFactory.createPlugin("plugin_dict");
            if (isDictPluginReady()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            }
        }
    }

    /**
     * Core messages reach only the active speech engine: TTS first, then TWS. With neither active
     * they are dropped.
     */
    private final void dispatchSpeechMessage(JNIMessageStrs strs, int what, int arg) {
        if (AppState.isTtsMode()) {
            ttsController.loadContent(strs, what, arg);
        } else if (AppState.isTwsMode()) {
            twsManager.playFromPosition(strs, what, arg);
        }
    }

    /**
     * The new-user task shows only in portrait, with an ad view, and with progress holding at
     * least an index and a count. Every other case hides it.
     */
    private void showNewUserTask() {
        if (adView == null) {
            return;
        }
        if (!APP.isScreenPortrait) {
            hideNewUserTask();
            return;
        }
        NewUserTask.TaskInfo info = taskInfo;
        if (info != null) {
            int[] progress = info.progress;
            if (progress != null) {
                if (progress.length < 2) {
                    hideNewUserTask();
                    return;
                }
                // Shown time builds up in preferences across sessions. At 600000 ms (10 min) or
                // more the task is hidden for good.
                long shownTime = SPHelperTemp.getInstance().getLong(SP_KEY_NEW_TASK_SHOW_TIME, 0L);
                if (shownTime >= NEW_TASK_SHOW_TIME) {
                    LOG.i("\u65b0\u4eba\u4efb\u52a1 \u5927\u4e8e\u6700\u5927\u663e\u793a\u65f6\u957f ");
                    hideNewUserTask();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString(TRANSACT_COMMAND, COMMAND_READ_TASK_DATA);
                bundle.putInt(PARAM_TASK_ID, taskInfo.taskId);
                bundle.putString(PARAM_NEW_TASK_TITLE, taskInfo.title);
                bundle.putInt(PARAM_NEW_TASK_STATUS, taskInfo.status);
                bundle.putInt(PARAM_NEW_TASK_INDEX, taskInfo.progress[0]);
                bundle.putInt(PARAM_NEW_TASK_COUNT, taskInfo.progress[1]);
                // The widget gets the remaining display time. For example, 240000 ms already shown
                // leaves 360000 ms.
                bundle.putLong(PARAM_NEW_TASK_TIME, NEW_TASK_SHOW_TIME - shownTime);
                bundle.putInt(PARAM_AMOUNT, taskInfo.amount);
                Bundle result = adView.transact(bundle, new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... args) {
                        if (bundle != null && COMMAND_LOAD_AD.equals(bundle.getString(TRANSACT_COMMAND))) {
                            BookBrowserFragment.this.loadReadAd();
                        }
                    }
                });
                // A null reply means the widget did not take the task data, so the timer is not
                // started.
                if (result != null) {
                    startNewUserTaskTimer();
                    newUserTaskTime = result.getLong(PARAM_NEW_TASK_TIME, 0L);
                }
                return;
            }
        }
        hideNewUserTask();
    }

    public static float accessSetLastBrightness(BookBrowserFragment fragment, float brightness) {
        fragment.lastBrightness = brightness;
        return brightness;
    }

    public static void accessUpdateProgress(BookBrowserFragment fragment, int value) {
        fragment.updateProgress(value);
    }

    public static ReadDuration getReadDuration(BookBrowserFragment fragment) {
        return fragment.readDuration;
    }

    private void syncAutoOrder() {
        BookContent content = bookController;
        if (content != null) {
            BookItem item = content.getBookItem();
            if (item != null && z5.AutoBuySettings.isAutoBuy(item.mBookID)) {
                // The checker's record overrides the item's auto-order flag, stored as 1 or 0.
                // Progress is saved only when the value actually changes.
                int autoOrder = z5.AutoBuySettings.isAutoBuy(item.mBookID) ? 1 : 0;
                if (autoOrder != item.mAutoOrder) {
                    item.mAutoOrder = autoOrder;
                    bookController.saveProgress(0.0F, 0.0F);
                }
            }
        }
    }

    /**
     * Strips the "JsonParam:" marker and Base64-decodes the rest before parsing. Empty text or
     * undecodable content returns null.
     */
    private com.alibaba.fastjson.JSONObject parseJsonParam(String text) {
        String encoded = text.replace("JsonParam:", "").trim();
        if (!TextUtils.isEmpty(encoded)) {
            byte[] bytes = BASE64.decode(encoded);
            if (bytes != null) {
                return JSON.parseObject(new String(bytes));
            }
        }
        return null;
    }

    private void showFooterLoading(ListView listView, View footer) {
        // Acts only while exactly one footer is attached. A footer whose image is not an
        // AnimationDrawable is removed instead of shown loading.
        if (listView.getFooterViewsCount() == 1) {
            footer.findViewById(com.vellelor.iReaderFree.R.id.root_view).setVisibility(View.VISIBLE);
            ((TextView) footer.findViewById(com.vellelor.iReaderFree.R.id.idea_list_view_foot_fail_txt))
                    .setVisibility(View.INVISIBLE);
            ImageView loadingImage = (ImageView) footer
                    .findViewById(com.vellelor.iReaderFree.R.id.idea_list_view_foot_loading_img);
            loadingImage.setVisibility(View.VISIBLE);
            Drawable drawable = loadingImage.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            } else {
                listView.removeFooterView(footer);
            }
        }
    }

    /**
     * Compares the current chapter and sub-page with the last ones reported. It calls onPageTurned
     * only on a change, then records the new position.
     */
    private boolean checkChapterChange(Bundle bundle) {
        int chapIndex = bookController.getChapterIndex(layoutCore.getChapIndexCur());
        int chapOffset = layoutCore.getChapSubPageIndexCur();

        if (lastChapterIndex == chapIndex && lastSubPageIndex == chapOffset) {
            return false;
        }

        // Within one chapter the direction is forward when the sub-page grew. Across chapters it
        // follows the chapter index, whatever the sub-page values are.
        checkNextPage(lastChapterIndex == chapIndex ? chapOffset > lastSubPageIndex : chapIndex > lastChapterIndex, chapIndex, chapOffset, lastChapterIndex, lastSubPageIndex, bundle);

        lastChapterIndex = chapIndex;
        lastSubPageIndex = chapOffset;

        return true;
    }

    private final void showTextPopup(JNIMessageStrs strs, Rect rect) {
        // Only one text popup exists at a time; any earlier one is dismissed before the new one is
        // built.
        dismissTextPopup();
        (textPopup = new TextPopup(getActivity(), bookController, rootLayout, rect)).setListener(new TextPopupListener() {
            @Override
            public void onDismiss() {
                BookBrowserFragment.this.textPopup = null;
                // The reading pendant is hidden while the popup shows and restored when the popup
                // dismisses.
                if (BookBrowserFragment.getReadWidget(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getReadWidget(BookBrowserFragment.this).showReadingPendantView();
                }
            }

            @Override
            public void onShow() {}

            @Override
            public void onCancel() {}
        });
        IReadWidget widget = readWidget;
        if (widget != null) {
            widget.hideReadingPendantView();
        }
        textPopup.show(strs.str1);
    }

    private void unregisterReceiver2() {
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            // The field is cleared even if unregistering throws, so a later call never retries the
            // same receiver.
            broadcastReceiver = null;
        }
    }

    public static void accessSetupMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.setupReadMenuBar(bar);
    }

    public static boolean accessSetIdeaVisible(BookBrowserFragment fragment, boolean visible) {
        fragment.ideaVisible = visible;
        return visible;
    }

    public static void accessRemoveTimerMessage(BookBrowserFragment fragment) {
        fragment.removeTimerMessage();
    }

    /**
     * Speed is clamped to 1..100. The toast shows 101 minus speed, so the displayed value falls as
     * speed rises; speed 100 shows 1, speed 1 shows 100.
     */
    private void adjustScrollSpeed(int delta) {
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed + delta;
        if (speed > 100) {
            speed = 100;
        }
        if (speed < 1) {
            speed = 1;
        }
        configChanger.autoScrollSpeedTo(speed);
        layoutCore.setConfigScrollSpeed(speed);
        APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.tip_scroll_speed) + (101 - speed));
    }

    private int currentChapterIndex() {
        core layout = layoutCore;
        // Without a layout core this reports chapter 0.
        return layout == null ? 0 : layout.getChapIndexCur();
    }

    private void updateFullscreenBackground() {
        // Landscape outside multi-window, or a tall screen, keeps the background behind the full screen
        if (!activity.isScreenPortrait() && !activity.isInMultiWindow() || screenHeight * 1.0F / screenWidth >= 1.89F) {
            layoutCore.setForceFullscreenBgContainLayout(true);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(false);
        }
    }

    private boolean isNormalReadingState() {
        core layout = layoutCore;
        if (layout != null && layout.isBookOpened()) {
            GuideUI ui = guideUi;
            // Normal reading means an open book, no guide showing, no auto-scroll, effect mode
            // other than 3, and screen direction 0.
            if ((ui == null || !ui.isShowing()) && !layoutCore.mIsAutoScrolling
                    && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                    && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0) {
                return true;
            }
        }
        return false;
    }

    private void checkUserChanged() {
        UserSession session = this.userSession;
        // A different signed-in user gets a fresh session. The old one is stopped and released
        // before the replacement is created.
        if (session != null && !session.isSameUser(PluginRely.getUserName())) {
            this.userSession.stop();
            this.userSession.release(true, false);
            this.userSession = null;
            checkUserChanged();
        }
        ReadPanel panel = readPanel;
        if (panel != null) {
            panel.setBookId(getBookIdString());
        }
    }

    private void performAction(int action) {
        handleMenuRequest(action);
    }

    private void removeTimerMessage() {
        // Message 451 is the timer message. Removing it cancels any pending timer tick.
        getHandler().removeMessages(451);
    }

    public static NewUserTask.TaskInfo accessSetTaskInfo(BookBrowserFragment fragment, NewUserTask.TaskInfo info) {
        fragment.taskInfo = info;
        return info;
    }

    public static void accessOnDrmResult(BookBrowserFragment fragment, DrmResultInfo info) {
        fragment.handleDrmError(info);
    }

    public static void accessRefreshState(BookBrowserFragment fragment) {
        fragment.refreshReadView();
    }

    public static void accessUpdateReaderState(BookBrowserFragment fragment) {
        fragment.updateChapterIndex();
    }

    // Lays snapshots of the current page over the book view, runs the action, then fades the snapshots out.
    private void runWithOverlayFade(final Runnable onDone) {
        // Both snapshots are required; if either is missing the action runs at once with no fade,
        // so callers must not depend on the overlay existing.
        final Bitmap bg = layoutCore.getBgBitmap();
        final Bitmap fg = layoutCore.getFontBitmap();
        if (bg == null || fg == null) {
            if (onDone != null) onDone.run();
            return;
        }
        final ImageView bgView = new ImageView(getActivity());
        final ImageView fgView = new ImageView(getActivity());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        fgView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageBitmap(bg);
        fgView.setImageBitmap(fg);
        // The snapshots are inserted directly above the book view, so they cover the page while it
        // redraws but stay below any window or menu added later to the root layout.
        int idx = rootLayout.indexOfChild(bookView);
        rootLayout.addView(bgView, idx+1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The foreground snapshot keeps its own bitmap height instead of filling the parent, so
        // with FIT_XY it is stretched only horizontally.
        rootLayout.addView(fgView, idx+2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  fg.getHeight()));        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onDone != null) {
                    onDone.run();
                }
                final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value goes from 0 to 1, so alpha goes from 1 to 0; at 125
                        // ms into the 250 ms run both snapshots are at about half opacity.
                        bgView.setAlpha(1 - (float) animation.getAnimatedValue());
                        fgView.setAlpha(1 - (float) animation.getAnimatedValue());
                    }
                });
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal is posted to the handler rather than done inside the end
                        // callback, so the parent's child list is not changed while the animation
                        // is still dispatching its end event.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeViewFromParent(bgView);
                                BookSHUtil.removeViewFromParent(fgView);
                            }
                        });
                    }
                });
                alphaAnimator.setDuration(250);
                alphaAnimator.start();
            }
        }, 100);    }

    private void initHighLighter() {
        if (highLighter == null) {
            // The highlighter is created only once and then reused; every later step runs on each
            // call, so calling this again rebinds it to the current core, idea manager and
            // bookmarks.
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(isDirty);
        highLighter.setIdeaManager(bookChangeNotifier);
        highLighter.setCore(layoutCore);
        // Registers the highlighter as the core's draw callback, so it must be fully set up with
        // the core before this point.
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(bookController.getBookMarks());
        highLighter.setInsertAdListener(this);
    }

    private boolean isRelationPromptAllowed() {
        boolean isAllow = true;
        if (isAiMode) {
            // In AI mode the prompt is suppressed once either the TTS or the AI counter for this
            // book reaches 2; a missing key counts as 0.
            if (BookRelationStore.getInstance().getInt("bookRelation_tts" + bookId, 0) >= 2 || BookRelationStore.getInstance().getInt("bookRelation_AI" + bookId, 0) >= 2) {
                isAllow = false;
            }
        } else if (isListenRead) {
            // In listen mode the TTS and player counters are checked instead, with the same limit
            // of 2.
            if (BookRelationStore.getInstance().getInt("bookRelation_tts" + bookId, 0) >= 2 || BookRelationStore.getInstance().getInt("bookRelation_player" + bookId, 0) >= 2) {
                isAllow = false;
            }
        } else if (hasAd) {
            if (BookRelationStore.getInstance().getInt("bookRelation" + bookId, 0) >= 2) {
                isAllow = false;
            }
        } else {
            // Outside AI mode, listen mode and books with ads, the prompt is never allowed.
            isAllow = false;
        }
        return isAllow;
    }

    private void toggleNightMode() {
        runWithOverlayFade(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // Flips the stored night flag first; every later step reads it back, so they all
                // see the new mode.
                fragment.nightMode = !fragment.nightMode;
                if (BookBrowserFragment.getHighLighter(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getHighLighter(BookBrowserFragment.this)
                            .setNightMode(BookBrowserFragment.this.nightMode);
                }
                configChanger.enableNightMode(BookBrowserFragment.this.nightMode, bookController.nightModeFlag());

                if (BookBrowserFragment.presenterOf(BookBrowserFragment.this) != null) {
                    ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).hideChapterReward();
                }
                if (BookBrowserFragment.this.readMenuBar != null) {
                    BookBrowserFragment.this.readMenuBar.setNightCheck(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                    BookBrowserFragment.this.readMenuBar.refreshWhenNightChanged();
                    BookBrowserFragment.this.readMenuBar.setReadTheme();
                }
                restoreSystemBar();
                BookBrowserFragment.this.refreshReaderLayout();
                BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                ReadStatLogger.logNightMode(getBookIdString(), getBookName(), BookBrowserFragment.this.nightMode);

                SensorsTracker.trackButtonClick("阅读器", "readMachineDayNightMode", BookBrowserFragment.this.nightMode ? "1" : "0");
                try {
                    SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", BookBrowserFragment.this.nightMode ? "夜间" : "日间", buildSensorPageInfo());
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // -2 is passed through unchanged to the fee page reload; its meaning is set by the
                // callee.
                reloadFeeHtml(-2);
                // The chapter patch item and the page are reloaded last, after the theme, menu and
                // system bar already reflect the new mode.
                layoutCore.reloadChapterPatchItem(false);
                BookBrowserFragment.refreshPage2(BookBrowserFragment.this);
            }
        });

    }

    private void finishWithError(int code, String message) {
        finishWithResult(code, message, "");

    }

    public static void callGotoPage(BookBrowserFragment fragment, int page, boolean militant) {
        fragment.layoutCore.onGotoPage(page);
    }

    public void refreshPage() {
        ensureChapterProgress();
    }

    private void refreshPage(int reason) {
        OpenBookLogger.getInstance().record("close reason " + reason);
    }

    public static int accessCurrentChapterIndex(BookBrowserFragment fragment) {
        return fragment.getCurrentChapterIndex();
    }

    public static void accessFinishWithError(BookBrowserFragment fragment, int code, String message) {
        fragment.finishWithError(code, message);
    }

    public static boolean accessBookReady(BookBrowserFragment fragment) {
        return fragment.isBookReady;
    }

    private void enterTtsMode(WindowReadTTS ttsWindow, Config_Read readConfig) {
        // A running read-along session is exited with CHANGE_MODE before switching, and
        // hasPendingRefresh records that a refresh is still owed.
        if (twsManager.isPlaying()) {
            hasPendingRefresh = true;
            twsManager.exitWith(null, true, TWSManager.ExitCode.CHANGE_MODE);
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
            activity.hideSystemStatusBar();
        }
        // Mode 3 is used both for switchReadMode and for the presenter notification and TTS window
        // below, so all of them must agree on it.
        readMode = 3;
        twsManager.isPendingEnter = false;
        mPresenter.onReadModeChanged(3, ConfigMgr.getInstance().getReadConfig().mTTSMode);
        ttsController.setEnabled(true);
        updateFullscreenBackground();
        // The TTS window is configured only when both it and the read config are given; otherwise
        // the mode still switches, just without those settings.
        if (ttsWindow != null && readConfig != null) {
            ttsWindow.setCheckText(readConfig.mTTSMode, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO, 3);
            ttsWindow.setBackButtonVisible(false);
            ttsWindow.setTitleBarVisible(false);
            ttsWindow.setSpeed(readConfig.mTTSSpeed);
        }
    }

    private void initKeyListener() {
        keyListener = new BookKeyListener();
    }

    private boolean canAutoScroll() {
        // Auto scroll needs an opened book that is not already auto scrolling, is not on an HTML
        // fee page, and is free or on trial.
        if (!(layoutCore == null || !layoutCore.isBookOpened() || layoutCore.mIsAutoScrolling
                || layoutCore.isHtmlFeePageCur()) && isFreeOrTrial()) {
            // Beyond that, either free mode or the chapter ad manager's permission is enough.
            if (FreeControl.getInstance().isCurrentFreeMode()) {
                return true;
            }
            if (ChapterAdManager.getInstance().allowsReading(ttsController, layoutCore, isFreeOrTrial())) {
                return true;
            }
        }
        return false;
    }

    private void reportClick() {
        String bookName = getBookName();
        String chapName = getCurrentChapterName();
        String pageContent = layoutCore.getPageContent();
        Map<String, String> params = new HashMap<>();
        params.put("bid", getBookIdString());
        params.put("bname", bookName);
        params.put("btype", "1");
        params.put("cid", String.valueOf(getCurrentChapterId2()));
        params.put("cname", chapName);
        params.put("content", pageContent);
        Bundle bundle = new Bundle();
        // The parameters are joined in sorted order, so the post body does not depend on HashMap
        // iteration order.
        String postData = Util.getSortedParamStr(params);
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        bundle.putString("postData", postData);
        bundle.putBoolean("newActivity", true);
        ReadStatLogger.logReport(getBookIdString(), getBookName());
        SensorsTracker.trackButtonClick("阅读器", "readMachineClickReport", "1");
        WebPageOpener.open(true, getActivity(),
                URL.URL_BOOK_REPORT, bundle, -1, true);
    }

    private void finishWithResult(int resultCode, String message, String nestedCode) {
        int code;
        // The result code depends only on isLoadingChapter, 0 when it is set and 4 otherwise, no
        // matter which failure code is passed in.
        if (isLoadingChapter) {
            code = 0;
        } else {
            code = 4;
        }

        Intent i = new Intent();
        i.putExtra("OpenFailCode", resultCode);
        i.putExtra("OpenFailMessage", message);
        setResult(code, i);
        finishResult.code = resultCode;
        finishResult.message = message;
        // isAutoScroll is set here whenever an open fails.
        isAutoScroll = true;
        showOpenError(nestedCode);
    }

    private void unregisterLocalReceiver() {
        PluginRely.unregisterReceiverLocalBroadCast(adReceiver);

    }

    public static void accessUpdateChapterState(BookBrowserFragment fragment, boolean first, boolean second) {
        fragment.updateChapterState(first, second);
    }

    public static boolean accessCheckBookMatch(BookBrowserFragment fragment, String first, String second) {
        return fragment.checkBookMatch(first, second);
    }

    public static void accessUpdateSystemUi(BookBrowserFragment fragment, boolean enabled) {
        fragment.updateSystemBar();
    }

    private void initGraphKeyword() {
        layoutCore.setOpenGraphKeywordMode(GraphKeywordConfig.getInstance().isGraphKeywordOpen());
        layoutCore.setChapterGraphKeywordCallback(new ChapterGraphKeywordCallback(this));
    }

    public static View accessContentView(BookBrowserFragment fragment) {
        return fragment.contentView;
    }

    public static GuideUI getGuideUi(BookBrowserFragment fragment) {
        return fragment.guideUi;
    }

    private int getCurrentChapterIndex() {
        BookContent content = bookController;
        // With no book content this returns 0, which cannot be told apart from the first chapter.
        return content != null ? content.getChapterIndex() : 0;
    }

    private void initPageRange() {
        // The range is built only once; later calls keep the first chapter and percentages until
        // pageRange is cleared. If layoutCore is still null, it stays null.
        if (pageRange == null) {
            if (layoutCore != null) {
                int chapterId = bookController.getChapterId(layoutCore.getChapIndexCur());
                pageRange = new PageRange(1, getBookId(), chapterId, 0, layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
            }
        }
    }

    private void addIdea(String noteName, String content, boolean f) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.bookId = bookController.getBookItem().mID;
        bean.percent = layoutCore.getPageMaxPercentInChapter();
        // The core's chapter index starts at 0, so 1 is added; index 4 is stored as chapter 5.
        bean.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        bean.positionS = layoutCore.getPageMinPosition();
        bean.positionE = layoutCore.getPageMaxPosition();
        bean.style = System.currentTimeMillis();
        bean.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(com.vellelor.iReaderFree.R.string.idea_from_chapter), bookController.getChapterIndex() + 1) : layoutCore.getChapterNameCur();
        bean.remark = noteName;
        // A false flag gives note type 2 and a true flag gives note type 1.
        bean.noteType = !f ? 2 : 1;
        // The key joins the percent and a random UUID, so two ideas at the same position still get
        // different keys, for example "0.35_" plus the UUID.
        bean.unique = bean.percent + "_" + UUID.randomUUID().toString();
        bean.summary = content;
        // The idea is put into the in-memory manager before the database insert and before
        // listeners are told, then the info bar is refreshed to show it.
        bookChangeNotifier.putIdea(bean, false, null);
        PercentIdeaDB.getInstance().insert(bean);
        bookChangeNotifier.notifyIdeaAdded(bean);
        layoutCore.onRefreshInfobar();

    }

    private void updateStatusBarLightMode() {
        if (activity != null) {
            // On Android 10 and later with the system bar shown, the status bar is forced to dark
            // content and this method returns early, skipping the theme check below.
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                restoreSystemBar();
                getCoverFragmentManager().setStatusLightMode(this, false);
                activity.showSystemStatusBar();
                return;
            }
        }
        // Only these two themes get dark status bar content; every other theme uses light mode.
        if (!"theme_bg_yejian7".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme)
                && !"theme_bg1".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme)) {
            getCoverFragmentManager().setStatusLightMode(this, true);
        } else {
            getCoverFragmentManager().setStatusLightMode(this, false);
        }
    }

    private void showIdeaLoadFailed(ListView listView, View view, String msg) {
        // The footer is updated only when the list actually has one, so a list without a footer is
        // left as it is.
        if (listView.getFooterViewsCount() > 0) {
            view.findViewById(com.vellelor.iReaderFree.R.id.idea_list_view_foot_loading_img).setVisibility(View.GONE);
            TextView tips = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.idea_list_view_foot_fail_txt);
            tips.setVisibility(View.VISIBLE);
            tips.setText(msg);
        }
    }

    public static void accessResetReadTimer(BookBrowserFragment fragment) {
        fragment.readDuration.start();
    }

    public static void accessOpenChapter(BookBrowserFragment fragment, int first, int second, boolean flag, Bundle bundle) {
        fragment.openChapter(first, second, flag, bundle);
    }

    public static GuideUI setGuideUi(BookBrowserFragment fragment, GuideUI ui) {
        fragment.guideUi = ui;
        return ui;
    }

    private RectF toRectF(VideoDrawingCacheEntity entity) {
        return new RectF(
                entity.getLeftX(),
                entity.getLeftY(),
                entity.getRightX(),
                entity.getRightY());
    }

    private void initAnnotationHelper() {
        // The recommendation helper is used when the current mode is 5 or the book has a nonzero
        // ID, and also lite mode is off or the ID is 0.
        if ((FreeControl.getInstance().getCurrentMode() == 5 || bookController.getBookItem().mBookID != 0) && (!FreeControl.getInstance().isCurrentLiteMode() || bookController.getBookItem().mBookID == 0)) {
            if (recommendHelper == null) {
                recommendHelper = new ChapterFooterRec();
            }
            recommendHelper.loadRecBook(bookController, layoutCore);
            recommendHelper.onChapterOpened(bookController, layoutCore);
            recommendHelper.setListener(new ChapterFooterRec.ChapterRecListener() {
                @Override
                public void onRecStatus(int status, int pos) {
                    // The callback may come after the presenter is detached, so it is checked
                    // before use.
                    if (BookBrowserFragment.presenterOf(BookBrowserFragment.this) != null) {
                        ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).updateCountDownVisibility(status, pos);
                    }
                }
            });
        }
    }

    private void onChapterDownloaded(int chapterIndex, int offset, boolean isPat) {
        layoutCore.notifyDownLoadChapFinish(true);

    }

    private void requestChapterDownload(ChapterDownloader.DownloadCallback callback) {
        BookContent content = bookController;
        if (content instanceof OnlineBookContent) {
            ((OnlineBookContent) content).loadChapter(true, callback);
        }
    }

    public static void accessRefreshReaderLayout(BookBrowserFragment fragment) {
        fragment.refreshReaderLayout();
    }

    public static String accessBookName(BookBrowserFragment fragment) {
        return fragment.bookName;
    }

    public static float accessMeasureViewOffset(BookBrowserFragment fragment, View view, boolean flag) {
        return fragment.getTranslation(view, flag);
    }

    private void hideAd() {
        if (isScrollingDown) {

            // The hide notice is sent only while scrolling down and only when the current page has
            // no ad.
            if (!hasPageAd()) {
                AdUtil.notifyAdHide(adPosManager3, getActivity(), 67108864);
            }
        }
    }

    private IdeaAdapter getReadAdapter(ListView listView, boolean isCancelled) {
        // A fresh adapter is the fallback when the list holds neither an IdeaAdapter nor a header
        // wrapper; it is not attached to the list.
        IdeaAdapter adapter = new IdeaAdapter(null, false, isCancelled);
        if (listView.getAdapter() instanceof IdeaAdapter) {
            adapter = (IdeaAdapter) listView.getAdapter();


        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            // A list with header or footer views wraps its adapter, so the IdeaAdapter is taken
            // from inside the wrapper.
            adapter = (IdeaAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        return adapter;
    }

    // Re-arms the rest reminder message after the configured number of minutes.
    private void scheduleRestReminder() {

        // No reminder is scheduled once audio is loaded.
        if (isAudioLoaded) {
            return;
        }
        // Any pending reminder is removed first, so calling this again restarts the countdown
        // instead of adding a second one.
        getHandler().removeMessages(451);
        long minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (minutes > 0 && !ttsController.isPlayerCreated()) {
            // The reminder is set in minutes; 30 gives a delay of 1,800,000 ms. Zero or less turns
            // it off, and it is also skipped while a TTS player exists.
            getHandler().sendEmptyMessageDelayed(451, minutes * 60000L);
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
                && !VipManager.getInstance().hasPermission("type_all")) {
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
                                orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("tg", String.valueOf(ConfigMgr.getInstance().getReadConfig().mScreenDirection));
                        BEvent.event("bkmu_Screen_Rotation", map);
                    } else {
                        APP.showToast(com.vellelor.iReaderFree.R.string.tip_read_screendir_limit);
                    }

                    // Runs on both branches, so the menu closes even when the book limits the
                    // screen direction.
                    BookBrowserFragment.this.closeMenus();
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
        java.util.Map<String, String> temp = new java.util.HashMap<>();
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
                                if (BookBrowserFragment.this.isSerializedEpub()) {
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
                BookBrowserFragment.this.bookmarkView.release();
                BookBrowserFragment.this.bookmarkView = null;
                if (BookBrowserFragment.this.isSerializedEpub()) {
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
                    BookBrowserFragment.this.closeMenus();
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
                BookBrowserFragment.this.exitHighlight(false);
            }

            @Override
            public void onItemDelete(Object InfoObj, Object objTag, int nDeleteChapterID) {
                // Chapters cannot be deleted from the catalog, so this branch does nothing.
                if (objTag instanceof ChapterListTab) {
                } else if (objTag instanceof BookmarkListTab) {
                    BookBrowserFragment.this.bookmarkView.deleteBookmark(getActivity(), InfoObj);
                } else if (objTag instanceof NoteListTab) {
                    BookBrowserFragment.this.bookmarkView.deleteNote(getActivity(), InfoObj, nDeleteChapterID);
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
            bookHighLight.unique = CloudNoteUtil.getNoteKey(CloudNoteUtil.getBookKey(bookController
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
        exitHighlight(true);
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

        ChapterAdManager.getInstance().requestPendant(getBookIdString(), new ChapterAdManager.PendantCallback() {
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
                                BookBrowserFragment.this.taskInfo = data.pendant;
                                BookBrowserFragment.this.showNewUserTask();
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

    private void showIdeaDialog(ArrayList<HighlightItem> items, boolean isFromMenu, String content, int id, int controlIndex) {
        String summary;
        String remark;
        boolean chaptersFilter;
        boolean isAll;
        int highId = id;
        if (isFromMenu) {
            // controlIndex 1 resolves the paragraph group from the stored highlight, then from the
            // first passed item, and otherwise uses -1. -3 keeps the given id, and any other index
            // clears it to -1.
            if (controlIndex == 1) {
                BookHighLight item = DBAdapter.getInstance().queryHighLightByKeyID(id);
                if (item != null) {
                    highId = (int) item.getGroupId();
                } else if (items == null || items.size() <= 0) {
                    highId = -1;
                } else {
                    highId = (int) items.get(0).getGroupId();
                }
            } else if (controlIndex != -3) {
                highId = -1;
            }
            layoutCore.highlightParagraph(highId);
            summary = layoutCore.getHighlightContent(-1, 0);

            // The paragraph chapter index is shifted by one before the idea lookup, so the two
            // sides number chapters differently.
            remark = bookChangeNotifier.getParagraphIdea(layoutCore.getHighlightParagraphChapterIndex() + 1, highId);

            // Filtering is on only when this paragraph has no existing idea text.
            chaptersFilter = TextUtils.isEmpty(remark);
            isAll = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

            ArrayMap<String, String> paramOpen = new ArrayMap<>();
            paramOpen.put("way", "1");
            BEvent.event("ps_note", paramOpen);
        } else {
            // Ideas opened from outside the menu are page-level: they use the whole page text,
            // have no paragraph id and have no prior remark.
            summary = layoutCore.getPageContent();
            isAll = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
            ArrayMap<String, String> paramOpen = new ArrayMap<>();
            paramOpen.put("way", "1");
            BEvent.event("bkmu_idea", paramOpen);
            remark = "";
            highId = -1;
            chaptersFilter = true;
        }
        // The last argument is true only for a book with a positive server id.
        Bundle bundle = IdeaDialog.buildArguments(summary, content, remark, isAll, bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0);
        saveBookState(bundle);
        // These copies are final so the callback can read the values that were current when the
        // dialog opened.
        final int highLightPos = highId;
        final boolean initLoad = isAll;
        final boolean onlySelf = chaptersFilter;
        bottomMenu = new IdeaDialog(getActivity(), new IdeaDialog.IdeaCallback() {
            @Override
            public void onIdeaCommit(String idea, String remark, boolean isAll) {
                reportPopupEvent("idea_commit", idea, remark);
                if (isFromMenu) {
                    int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    long uniqueID;
                    boolean updateIdeaNote = false;
                    if (bookController instanceof TextBookContent) {
                        layoutCore.highlightParagraph(highLightPos);
                        highlightInfo = ((TextBookContent) bookController).addHighlight(null, highlightColor, false);
                        if (highlightInfo != null && highlightInfo.hasRemark) {
                            updateIdeaNote = true;
                        }
                        // An id of -1 means addHighlight did not return a stored row. In that
                        // case, an existing row is looked up by the key "bookId_" followed by the
                        // start and end highlight positions and reused.
                        uniqueID = lastIdeaId = highlightInfo != null ? highlightInfo.id : -1;
                        if (uniqueID == -1) {
                            LocalIdeaBean dbBean = DBAdapter.getInstance().queryHighLightByUnique(bookController.getBookItem().mBookID, bookController.getBookItem().mBookID + "_" + layoutCore.getHighlightPosition(true) + layoutCore.getHighlightPosition(false));
                            if (dbBean != null) {
                                uniqueID = highlightInfo.id = dbBean.id;
                                if (highlightInfo != null) {
                                    highlightInfo.remark = dbBean.remark;
                                }
                                DBAdapter.getInstance().updateHighLight(highlightInfo);
                            }
                        }
                    } else {
                        // Non-text books store the idea directly and get its id back.
                        uniqueID = lastIdeaId = bookController.addIdea(idea, highlightColor);
                    }
                    refreshIdeaList();
                    TaskMgr.getInstance().addFeatureTask(16);
                    // Only a real stored id leads to the follow-up summary dialog. With -1 the
                    // idea is counted as changed, but nothing more is shown.
                    if (uniqueID != -1) {
                        highlightInfo = DBAdapter.getInstance().queryHighLightByKeyID(uniqueID);
                        if (updateIdeaNote && (highlightInfo != null)) {
                            highlightInfo.remark = "remark";
                        }
                        saveIdea(idea, isAll, remark, initLoad, onlySelf);
                    }
                } else {
                    // Page-level ideas with empty text are dropped without being saved.
                    if (TextUtils.isEmpty(idea)) {
                        return;
                    }
                    addIdea(idea, remark, isAll);
                }
            }
        }, bundle);
        bottomMenu.show();
        // Any open idea window is closed so that it does not stack under the new dialog.
        mControl.dissmiss(900000002);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_name", "书籍阅读页");
        params.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
        params.put("cli_res_type", "take_note");
        params.put("cli_res_name", "写想法");
        params.put("block_type", "window");
        params.put("block_name", "想法弹窗");
        BEvent.clickEvent(params, true, null);
    }

    private void showExitDialog(final boolean reloadOnExit, boolean isAd) {
        if (isAd) {
            // The proxy is created lazily and may still be null afterwards, in which case the ad
            // path does nothing except hide the navigation bar.
            if (adProxy == null) {
                adProxy = ProxyFactory.createProxy(AdProxy.class);
            }
            AdProxy proxy = adProxy;
            if (proxy != null) {
                IAdView adView = proxy.getAdView("QUIT_READING_BANNER", PluginRely.getCurrActivity(), getHandler());
                quitAdView = adView;
                if (adView != null) {
                    AdUtil.loadAd(adView, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... obj) {
                            if (bundle != null) {
                                if (bundle.getBoolean("quit_banner_show")) {
                                    LOG.E("退出阅读banner", "唤起弹窗");
                                    ReadPopupManager.saveConfirmDay();
                                }
                                // The book-close reply follows the same order as the button exits
                                // below: reload first if requested, then update the current page.
                                if (bundle.getBoolean("close_book")) {
                                    LOG.E("退出阅读banner", "关书");
                                    if (reloadOnExit) {
                                        reloadPage();
                                    }
                                    exitReader();
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // The confirm day is recorded before the dialog shows, so closing it in any way still
            // counts as shown today.
            ReadPopupManager.saveConfirmDay();
            final WindowBackConfirm travelConfirmView = new WindowBackConfirm(getActivity());
            travelConfirmView.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
                @Override
                public void onExitClick() {
                    if (reloadOnExit) {
                        reloadPage();
                    }
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        ReadPopupManager.reportExitClick(true, getBookIdString(), getBookName(),
                                String.valueOf(mPresenter.getExitRecommend().bookId), mPresenter.getExitRecommend().bookName, "");
                    }
                    travelConfirmView.close();
                    exitReader();
                }

                @Override
                public void onGoLookClick() {
                    if (reloadOnExit) {
                        reloadPage();
                    }
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        ReadPopupManager.reportExitClick(false, getBookIdString(), getBookName(),
                                String.valueOf(mPresenter.getExitRecommend().bookId), mPresenter.getExitRecommend().bookName, "confirm");
                    }
                    // Turning off shelf animation before opening the recommended book avoids
                    // running the shelf transition during the switch.
                    BookShelfFragment.animationEnabled = false;
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        BookOpener.openBook(true, getActivity(), mPresenter.getExitRecommend().openInfo, null, -1, true);
                    }
                    exitReader();
                }

                @Override
                public void onPicClick() {
                    if (reloadOnExit) {
                        reloadPage();
                    }
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        ReadPopupManager.reportExitClick(false, getBookIdString(), getBookName(),
                                String.valueOf(mPresenter.getExitRecommend().bookId), mPresenter.getExitRecommend().bookName, "pic");
                    }
                    BookShelfFragment.animationEnabled = false;
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        BookOpener.openBook(true, getActivity(), mPresenter.getExitRecommend().openInfo, null, -1, true);
                    }
                    exitReader();
                }
            });
            mControl.show(900000001, travelConfirmView);
            // Unlike the click handlers, this code reads the exit recommendation without a null
            // check, so it expects the presenter to have one whenever this path is taken.
            ReadPopupManager.reportExitExpose(getBookIdString(), getBookName(), String.valueOf(mPresenter.getExitRecommend().bookId), mPresenter.getExitRecommend().bookName);
            travelConfirmView.setTvTitle(mPresenter.getExitRecommend().title);
            travelConfirmView.setImageResource(mPresenter.getExitRecommend().imageRes);
        }
        // Posted so that it runs after the window shown above has been attached, when the
        // navigation bar would otherwise reappear.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    /**
     * Runs on the UI thread but is synchronized, so two resize requests never interleave their
     * reads and writes of the same layout params. isHead picks the direction: true keeps the top
     * edge fixed and grows the dialog downward, false keeps the bottom edge fixed and grows it
     * upward by lowering topMargin.
     */
    private synchronized void resizeIdeaWindow(ListView list, boolean isHead) {
        final int dialogMinHeight = getResources().getDimensionPixelSize(com.vellelor.iReaderFree.R.dimen.padding_margin_10);
        final int dialogMargin = getResources().getDimensionPixelSize(com.vellelor.iReaderFree.R.dimen.dialog_idea_lr_margin);

        IdeaAdapter ideaAdapter = null;
        if (list.getAdapter() instanceof IdeaAdapter) {
            ideaAdapter = (IdeaAdapter) list.getAdapter();
        } else if (list.getAdapter() instanceof HeaderViewListAdapter) {
            ideaAdapter = (IdeaAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        }
        int infoHeight = Util.dipToPixel(getActivity(), 54);
        // When the adapter is missing or empty, lvHeight stays at infoHeight, so yOffset below is
        // 0 and the dialog keeps its size.
        int lvHeight = infoHeight;
        if (ideaAdapter != null && ideaAdapter.getCount() != 0) {
            lvHeight = ListHeightUtil.measureHeight(list, ideaAdapter,
                    3, bookView.getMeasuredWidth() - (dialogMargin << 1));
        }

        if (mControl.isShowing(900000002)) {
            AbsWindow webWindow = mControl.getWindow(900000002);
            if (webWindow != null && webWindow instanceof WindowIdea) {
                View content = ((WindowIdea) webWindow).getChildAt(0);
                View layoutContents = content.findViewById(com.vellelor.iReaderFree.R.id.idea_dialog_bg_context_view);
                View layoutBottom = layoutContents.findViewById(com.vellelor.iReaderFree.R.id.idea_dialog_out_list_control);
                // grow the dialog by the change in list height, kept inside the book view
                int yOffset = lvHeight - infoHeight;
                // Growing downward is capped so the bottom edge stays inside the book view. For
                // example, topMargin 200, height 600, max 1000 and offset 300 is cut to 200, so
                // the bottom lands exactly at 1000.
                if (isHead) {
                    int windowMaxHeight = bookView.getMeasuredHeight();
                    if (((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin + ((RelativeLayout.LayoutParams) (content.getLayoutParams())).height + yOffset >= windowMaxHeight) {
                        yOffset = windowMaxHeight - (((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin + ((RelativeLayout.LayoutParams) (content.getLayoutParams())).height);
                    }
                } else {
                    // Growing upward cannot take more than the current topMargin, so the top edge
                    // never goes above 0. For example, topMargin 150 caps an offset of 300 at 150.
                    if (yOffset > ((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin) {
                        yOffset = ((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin;
                    }
                }
                // Only the upward case moves the top edge; it moves up by the same amount the
                // height grows, so the bottom stays put.
                int finalTop = !isHead ? ((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin - yOffset : ((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(content.getWidth(), content.getHeight() + yOffset);
                layoutParams.leftMargin = ((RelativeLayout.LayoutParams) (content.getLayoutParams())).leftMargin;
                layoutParams.topMargin = finalTop;
                content.setLayoutParams(layoutParams);
                // The inner content view and the list each grow by the same yOffset as the outer
                // container, keeping their relative layout unchanged.
                layoutContents.setLayoutParams(new RelativeLayout.LayoutParams(layoutContents.getWidth(), layoutContents.getHeight() + yOffset));
                if (!isHead && layoutBottom != null) {
                    layoutBottom.setLayoutParams(new RelativeLayout.LayoutParams(layoutBottom.getWidth(), layoutBottom.getHeight() + yOffset));
                }
                ViewGroup.LayoutParams params = list.getLayoutParams();
                params.height = list.getHeight() + yOffset;
                list.setLayoutParams(params);
                if (isHead) {
                    View view = layoutContents.findViewById(com.vellelor.iReaderFree.R.id.idea_dialog_bottom_click_layout_up);
                    if (layoutContents != null && view != null) {
                        animateFrames(new View[]{layoutContents, view}, new int[]{layoutContents.getHeight(), 0}, new int[]{layoutContents.getHeight() + yOffset, 0}, new int[]{0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin}, new int[]{0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin + yOffset}, 300);
                    }
                } else {
                    View view = layoutContents.findViewById(com.vellelor.iReaderFree.R.id.idea_dialog_bottom_click_layout_down);
                    if (layoutContents != null && view != null && layoutBottom != null) {
                        // The downward variant also animates the bottom control block, and the
                        // start and end margins include dialogMinHeight so the content slides from
                        // below into its final place over 300 ms.
                        animateFrames(new View[]{layoutContents, view, layoutBottom}, new int[]{layoutContents.getHeight(), 0, layoutBottom.getHeight()}, new int[]{layoutContents.getHeight() + yOffset, 0, layoutBottom.getHeight() + yOffset}, new int[]{((RelativeLayout.LayoutParams) (layoutContents.getLayoutParams())).topMargin + yOffset + dialogMinHeight, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin, 0}, new int[]{((RelativeLayout.LayoutParams) (layoutContents.getLayoutParams())).topMargin + dialogMinHeight, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin + yOffset, 0}, 300);
                    }
                }
            }
        }
    }

    private boolean showRecommendDialog() {
        // The recommendation needs an opened, non-default chapter and the screen direction value
        // 0.
        if (!bookOpened) {
            return false;
        }
        if (isDefaultChapter()) {
            return false;
        }
        if (PluginRely.getReadConfigScreenDirection() != 0) {
            return false;
        }
        if (chapterController == null) {
            chapterController = new ReadPopupManager();
        }
        int continueTimes = SPHelperTemp.getInstance().getInt("bookbrowser_recommend_dialog_count", 0);
        LOG.E("dev", "弹窗次数" + continueTimes);
        // A request is made only within 60 s of lastAdShownTime and while fewer than 3 dialogs
        // have been counted.
        if (System.currentTimeMillis() - lastAdShownTime < 60000L
                && continueTimes < 3) {
            // The stored book counter is taken mod 5, so the request index is always 0 to 4.
            int currBookNum = SPHelperTemp
                    .getInstance()
                    .getInt("bookbrowser_recommend_book_count",
                            0) % 5;
            chapterController.setActivity(getActivity());
            chapterController.setListener((state, result) -> {
                // State 1 from the popup releases the current book.
                if (state == 1) {
                    releaseBook();
                }
            });
            chapterController.requestRecommendBooks(currBookNum, true);
            // True means a request was issued, not that a dialog actually appeared.
            return true;
        }
        return false;
    }

    private void registerTtsCallback() {
        ttsController.setCallback(new TtsCallback() {
            @Override
            public void onStart() {
                BookBrowserFragment.this.removeTimerMessage();
                if (getUserSessionManager(BookBrowserFragment.this) != null)
                    getUserSessionManager(BookBrowserFragment.this).pause();
                refreshPage2(BookBrowserFragment.this);
                if (BookBrowserFragment.this.readerPanel != null)
                    BookBrowserFragment.this.readerPanel.resume();
                String bookId = String.valueOf(bookController.getBook().mBookID);
                String chapterId = String.valueOf(bookController.getChapterIndex());

                // Starting TTS pauses the second reading-duration tracker and starts the first for
                // this book. onExit does the reverse, so only one tracker counts time at a time.
                BookBrowserFragment.this.readDuration.pause();
                getReadDuration(BookBrowserFragment.this).setBookId(bookId).setBookType(bookType);
                getReadDuration(BookBrowserFragment.this).start();
                // TTS state is 0 while speaking and -1 after exit.
                AppState.setTtsState(0);
            }

            @Override
            public void onExit(TWSManager.ExitCode reason) {
                BookBrowserFragment.this.refreshReadView();
                String bookId = String.valueOf(bookController.getBook().mBookID);
                String chapterId = String.valueOf(bookController.getChapterId());
                if (BookBrowserFragment.this.readerPanel != null)
                    BookBrowserFragment.this.readerPanel.pause();
                if (getUserSessionManager(BookBrowserFragment.this) != null)
                    getUserSessionManager(BookBrowserFragment.this).resume();
                // The listen duration is closed with event(false) before the reading tracker
                // restarts with the current chapter.
                getReadDuration(BookBrowserFragment.this).event(false);
                BookBrowserFragment.this.readDuration.setBookId(bookId)
                        .setBookType(bookType).appendChapter(chapterId);
                BookBrowserFragment.this.readDuration.start();
                AppState.setTtsState(-1);

                // When leaving only to switch mode, the play state is kept.
                if (reason != TWSManager.ExitCode.CHANGE_MODE) {
                    // 仅在非切换阅读模式的状态下，播放状态无效的
                    AppState.setPlayState(-1);
                }
            }

            @Override
            public void onModeChanged(int playMode) {
                configChanger.ttsModeTo(playMode);
                // Only windows that are currently showing are updated to the new play mode. Hidden
                // windows are not touched.
                if (mControl.isShowing(900000004)) {
                    AbsWindow w = mControl.getWindow(900000004);
                    if (w != null && w instanceof WindowReadTTS) {
                        ((WindowReadTTS) w).setCheckText(
                                playMode,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO,
                                3);
                    }
                }
                if (mControl.isShowing(900000012)) {
                    AbsWindow w = mControl.getWindow(900000012);
                    if (w instanceof WindowTTSVoice) {
                        WindowTTSVoice ttsVoiceWindow = (WindowTTSVoice) w;
                        ttsVoiceWindow.setCheckedTTS(
                                playMode,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
                        ttsVoiceWindow.changeMode();
                    }
                }
            }

            @Override
            public void onPrepare() {
                // The chapter index is sent only when window 900000004 is not showing.
                if (!mControl.isShowing(900000004)) {
                    BookBrowserFragment.this.updateProgress(1);
                }
            }

            @Override
            public void onHide() {
                // Window 900000002 is dismissed only while window 900000004 is showing.
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000002);
                }
            }

            @Override
            public void onStatusChanged(TTSStatus status) {
                switch (status) {
                    case Play:
                        // The book path is used as the id when it is not empty; otherwise the
                        // numeric book id is used.
                        String bookId = TextUtils.isEmpty(BookBrowserFragment.this.bookPath) ? String.valueOf(bookController.getBook().mBookID) : BookBrowserFragment.this.bookPath;
                        String chapterId = String.valueOf(getCurrentChapterId2());
                        if (BookBrowserFragment.this.readerPanel != null)
                            BookBrowserFragment.this.readerPanel.resume();
                        getReadDuration(BookBrowserFragment.this).setBookId(bookId).appendChapter(chapterId);
                        getReadDuration(BookBrowserFragment.this).start();
                        // Playing clears the suspended flag. Pause and Uninit (stopped) only
                        // pause the progress bar and the duration tracker.
                        ttsController.setSuspendedState(false);
                        break;
                    case Pause:
                    case Uninit:
                        if (BookBrowserFragment.this.readerPanel != null)
                            BookBrowserFragment.this.readerPanel.pause();
                        getReadDuration(BookBrowserFragment.this).pause();
                        break;
                }
            }
        });
    }

    private void turnToChapter(final int bookId, final int chapIndex) {
        turnSerializedChapter(bookId, chapIndex, false, null);
    }

    private void showCustomDistanceWindow(final CustomSummary customSummary) {
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }

        final WindowReadCustomDistance distanceWindow = new WindowReadCustomDistance(getActivity().getApplicationContext());
        currentWindow2 = distanceWindow;
        distanceWindow.isImmersive = isImmersive2();
        distanceWindow.setCustomSummary(customSummary);
        distanceWindow.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int progress, int total) {
                // Each adjustment first re-applies the window's custom style and layout, if it has
                // one, so the single value changed below lands on that summary.
                final CustomSummary cs = distanceWindow.getCustomSummary();
                if (cs != null) {
                    configChanger.styleTo(cs.name);
                    configChanger.layoutTo(cs.name, 0, BookBrowserFragment.this.isFlipMode, isCurrentModeBlocked());
                }

                if (distanceWindow.mDuanLine_SeekBar == v) {
                    // Spacing seek bars count tenths. For example, progress 15 gives a spacing of
                    // 1.5.
                    configChanger.sectSpaceTo(progress / 10.0F);
                } else if (distanceWindow.mLineLine_SeekBar == v) {
                    configChanger.lineSpaceTo(progress / 10.0F);
                } else if (distanceWindow.mUpLine_SeekBar == v) {
                    // Padding seek bars count hundredths of an inch. For example, progress 35
                    // becomes 0.35 in, which is then turned into device pixels.
                    int needPixels = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    configChanger.paddingTopTo(needPixels, isCurrentModeBlocked());
                } else if (distanceWindow.mBottomLine_SeekBar == v) {
                    int needPixels = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    configChanger.paddingBottomTo(needPixels, isCurrentModeBlocked());
                } else if (distanceWindow.mLRLine_SeekBar == v) {
                    int needPixels = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    configChanger.paddingLRTo(needPixels, isCurrentModeBlocked());
                }

                WindowReadFont winFont = (WindowReadFont) mControl.getWindow(900000001);
                if (winFont != null) {
                    winFont.changeStyleSelected(cs);
                }
                BEvent.event("bkmu0605");
                // -2 is passed here as the argument to reloadFeeHtml, where the chapter methods
                // below pass a chapter number.
                reloadFeeHtml(-2);
            }

            @Override
            public void onSeek(View v, int progress, int total) {

            }
        });
        distanceWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                setCurrentWindow(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened(int id) {
            }
        });
        distanceWindow.setOnResetListener(new Runnable() {
            @Override
            public void run() {
                CustomSummary cs = distanceWindow.getCustomSummary();
                if (cs != null) {
                    configChanger.styleTo(cs.name);
                    PageEvent layoutSummary = ((WindowReadFont) mControl.getWindow(900000001))
                            .getStyle2Layout(cs.name);
                    configChanger.layoutTo(layoutSummary.key, 0, BookBrowserFragment.this.isFlipMode, isCurrentModeBlocked());
                }

                EventMapData mapData = new EventMapData();
                mapData.page_type = "reading";
                mapData.page_name = "书籍阅读页";
                mapData.page_key = getBookIdString();
                mapData.cli_res_type = "recovery";
                mapData.block_type = "distance";
                mapData.block_name = "自定义间距";
                Util.clickEvent(mapData);
            }
        });
        // The window is shown before its seek bars get their ranges and values.
        mControl.show(900000002, distanceWindow);

        StyleSummary style = StyleSummary.of(ConfigMgr.getInstance().getReadConfig().mUseStyle);
        LayoutSummary layout = LayoutSummary.of(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);

        // Current values are turned into seek bar units with the same factors the listener divides
        // by: padding ×100, spacing ×10. For example, paddingTop 0.35 gives 35. Math.rint avoids
        // float truncation, so 0.35 does not become 34.
        int up = (int) Math.rint(layout.paddingTop * 100.0F);
        int bottom = (int) Math.rint(layout.paddingBottom * 100.0F);
        int lr = (int) Math.rint(layout.paddingLR * 100.0F);
        int line = (int) Math.rint(style.lineSpace * 10.0F);
        int duan = (int) Math.rint(style.sectSpace * 10.0F);

        // Each maximum is scaled by the same factor as its current value, so a seek bar's range
        // and position share one unit.
        distanceWindow.setLRDistance((int) (LayoutSummary.PADDING_LR_MAX * 100.0F), 0, 1, lr);
        distanceWindow.setUpDistance((int) (LayoutSummary.PADDING_VERTICAL_MAX * 100.0F), 0, 1, up);
        distanceWindow.setBottomDistance((int) (LayoutSummary.PADDING_VERTICAL_MAX * 100.0F), 0, 1, bottom);
        distanceWindow.setLineDistance((int) (StyleSummary.LINE_SPACE_MAX * 10.0F), 0, 1, line);
        distanceWindow.setDuanDistance((int) (StyleSummary.SECT_SPACE_MAX * 10.0F), 0, 1, duan);
        // Called only after every range and start value has been set.
        distanceWindow.setInited(true);
    }

    public static CustomSummary customSummaryOf(BookBrowserFragment fragment, String name) {
        return fragment.getCustomSummary(name);
    }

    public static void notifyReadStateChanged(BookBrowserFragment fragment) {
        fragment.onReadStateChanged();
    }

    public static CommonWindow getCommonWindow(BookBrowserFragment fragment) {
        return fragment.commonWindow;
    }

    public static FrameLayout getRootLayout(BookBrowserFragment fragment) {
        return fragment.rootLayout;
    }

    /**
     * expireTime is compared in seconds, so the millisecond clock is divided by 1000 first.
     */
    private boolean shouldShowReadAd() {
        return ReadPopupManager.isNotConfirmedToday()
                && mPresenter.hasPendantHint()
                && APP.isScreenPortrait
                && (System.currentTimeMillis() / 1000L) < mPresenter.getPendantHint().expireTime;
    }

    /**
     * Returns null when there is no open book or the activity is gone or finishing. Callers must
     * handle null instead of an ad bundle.
     */
    private Bundle buildReadPageAdBundle() {
        core readCore = layoutCore;
        if (readCore == null || !readCore.isBookOpened()
                || getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        boolean guideModel = isGuideShowing();
        String bookId = getBookIdString();
        String bookName = getBookName();
        // The core's current chapter index is turned into the display index before it goes to the
        // ad bundle.
        int currChapIndex = bookController.toDisplayChapterIndex(layoutCore.getChapIndexCur());
        String currChapName = "";
        float loadedChapPercent = layoutCore.getPageMinPercentInChapter();
        boolean canFlipCurrOrRemaindChap = layoutCore.hasPrevChap();
        boolean isInScroll = layoutCore.mIsAutoScrolling;
        boolean isCurrTailPage = layoutCore.isChapTailPageCur();
        int bookEffectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        int mScreenDirection = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
        boolean isFullScreen = mPresenter.isFullScreen();

        // isBlackTheme is always true and the chapter name is always empty in this bundle.
        boolean isBlackTheme = true;
        boolean isAsset = false, isTimeFree = false;
        // Both asset flags stay false when there is no free book record.
        if (mPresenter.freeBookRecord != null) {
            isAsset = mPresenter.freeBookRecord.isAsset();
            isTimeFree = mPresenter.freeBookRecord.isTimeFree();
        }
        boolean isVolumeKey = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        boolean currPageOnSign = isCurrentModeBlocked();
        return AdUtil.getReadPageAdBundle(
                guideModel,
                bookId,
                bookName,
                currChapIndex,
                currChapName,
                loadedChapPercent,
                canFlipCurrOrRemaindChap,
                isInScroll,
                isVolumeKey,
                isCurrTailPage,
                bookEffectMode,
                currPageOnSign,
                mScreenDirection,
                ttsController != null && ttsController.isPlayingOrPaused(),
                isFreeOrTimeFreeBook(),
                isTimeFree,
                isBlackTheme,
                isFullScreen,
                isAsset,
                isVerticalLayout(),
                this.isFreeOrTrial(),
                this.isDefaultChapter());
    }

    /**
     * Built only once, and only when the core exists. Later calls keep the first progress object
     * even if the chapter changes.
     */
    private void ensureChapterProgress() {
        if (readerPanel == null && layoutCore != null) {
            // ReaderPanel takes the logical chapter index, not the core's raw index.
            int logicalIndex = bookController.toLogicalChapterIndex(layoutCore.getChapIndexCur());
            this.readerPanel = new ReaderPanel(
                    9999, getBookId(), logicalIndex, 0,
                    layoutCore.getPageMinPercentInChapter(),
                    layoutCore.getPageMaxPercentInChapter());
        }
    }

    /**
     * 保存可见区域，首次使用时创建
     */
    private final void setClipRect(int left, int top, int right,
                                   int bottom) {
        // Reuses one Rect so repeated clip updates do not allocate.
        if (visibleRect == null) visibleRect = new Rect();
        visibleRect.left = left;
        visibleRect.top = top;
        visibleRect.right = right;
        visibleRect.bottom = bottom;
    }

    private void turnSerializedChapter(final int bookId, final int chapIndex, final boolean autoPendingBuy, final FinishCallback cb) {
        // The chapter file on disk is the test: if it exists, no download is started.
        String chapterPath = PATH.getSerializedEpubChapPathName(bookId, chapIndex + 1);
        if (FILE.isExist(chapterPath)) {
            // If the book is not open yet, it is reopened instead of loading the chapter directly.
            if (!bookOpened) {
                reopenBook();
            } else {
                bookPath2 = "onSerializedEpubJNITurnChap.isExist";
                onChapterDownloaded(bookId, chapIndex + 1, false);
                reloadFeeHtml(chapIndex + 1);
            }
        } else {
            BookReporter.getInstance().reset();
            BookReporter.getInstance().log("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + (chapIndex + 1));
            // Marks the chapter as in flight. It is set back to -1 when the download reports back
            // and when the user cancels the progress dialog, so it never stays set after either
            // outcome.
            this.pendingChapterIndex = chapIndex + 1;
            DownloadManager2.getInstance().downloadChapter(bookId, chapIndex + 1,
                    new ReceiveCallback() {

                        @Override
                        public void update(ReceiveResult result, boolean taskFinish, Object data) {
                            // Cleared first, before any early outcome, so a failed or finished
                            // download never leaves a stale pending index.
                            BookBrowserFragment.this.pendingChapterIndex = -1;
                            APP.hideProgressDialog();
                            if (cb != null) {
                                cb.onFinish();
                            }
                            boolean isDownChapFinish = taskFinish;
                            // Even if the task reports finished, the chapter counts as downloaded
                            // only when its file really exists. A finished task with no file falls
                            // into the failure branch below.
                            if (taskFinish) {
                                String chapterPath = PATH.getSerializedEpubChapPathName(bookId, chapIndex + 1);
                                boolean isExist = FILE.isExist(chapterPath);
                                if (isExist) {
                                    // If no page has been loaded yet, state is reset rather than
                                    // jumping to the chapter.
                                    if (!isPageLoadedFlag(BookBrowserFragment.this)) {
                                        BookBrowserFragment.this.resetState();
                                    } else {
                                        // success
                                        setCurrentTag(BookBrowserFragment.this, "onSerializedEpubJNITurnChap.chapFee");
                                        BookBrowserFragment.this.loadChapter(bookId, chapIndex + 1, false, null);
                                        reloadFeeHtml(chapIndex + 1);
                                    }
                                }
                                isDownChapFinish = isExist;
                            }
                            if (!isDownChapFinish) {
                                // With a page already shown, a failure only stops auto scroll and
                                // tells the core the download failed, so reading can go on.
                                // Without a page, the reader has nothing to show and the fragment
                                // is finished.
                                if (isPageLoadedFlag(BookBrowserFragment.this)) {
                                    APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail));
                                    layoutCore.onStopAutoScroll();
                                    layoutCore.notifyDownLoadChapFinish(false);
                                } else if (!BookBrowserFragment.this.isAdLoading) {
                                    StringBuilder message = new StringBuilder();
                                    message.append("on onSerializedEpubJNITurnChap -- taskFinish=").append(taskFinish);
                                    // The callback data is added to the report only when the task
                                    // did not finish.
                                    if (!taskFinish) {
                                        message.append(", data=");
                                        if (data == null) {
                                            message.append("null");
                                        } else {
                                            message.append(data.toString());
                                        }
                                    }
                                    BookBrowserFragment.this.finishWithResult(9, null, message.toString() + "::");
                                    finish();
                                } else {
                                    finish();
                                }
                                if (BookBrowserFragment.this.readMenuBar != null
                                        && BookBrowserFragment.this.readMenuBar.isShown()) {
                                    BookBrowserFragment.this.readMenuBar.refreshChapUI();
                                }
                            }
                        }
                    }, autoPendingBuy);
            // With autoPendingBuy no progress dialog is shown. The caller gets the result only
            // through cb and the download callback.
            if (autoPendingBuy) {
                return;
            }
            showProgressDialog(DialogText.LOADING, new DownloadManager2.FeeCancelCallback() {
                @Override
                public void onCancel(Object param) {
                    BookBrowserFragment.this.isCancelled = true;
                    // The base cancel runs before the core is told the download failed, and the
                    // pending index is cleared last.
                    super.onCancel(param);
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                    BookBrowserFragment.this.pendingChapterIndex = -1;
                }
            }, null);
        }
    }

    private void showGuideOld19(String guideSign) {
        // The guide is shown only when GuideUtil says it is needed. The GuideUI object is created
        // on first use and then reused.
        if (!GuideUtil.needShowGuide("guideOld19", 1001)) {
            return;
        }
        if (guideUi == null) {
            guideUi = new GuideUI();
        }
        guideUi.postShow(getActivity(), rootLayout, "guideOld19");
    }

    public static void doRefreshReadSettings(BookBrowserFragment fragment) {
        fragment.refreshReadSettings();
    }

    public static void doRefreshReadStatus(BookBrowserFragment fragment) {
        fragment.refreshReadInfo();
    }

    public static WindowWebView getWindowWebView(BookBrowserFragment fragment) {
        return fragment.webView;
    }

    /**
     * Returns the same bar so the call can be chained.
     */
    public static ReadMenu_Bar setReadMenu(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.readMenuBar = bar;
        return bar;
    }

    /**
     * The quit banner needs every condition here: the ad switch is on, the current mode is not
     * blocked, it is not the default chapter, the book is open, it has not been confirmed today,
     * and the screen is in portrait.
     */
    private boolean shouldShowQuitBanner() {
        return AdUtil.isShowAd("QUIT_READING_BANNER")
                && !isCurrentModeBlocked()
                && !isDefaultChapter()
                && bookOpened
                && ReadPopupManager.isNotConfirmedToday()
                && APP.isScreenPortrait;
    }

    private void bindTwsListener() {
        TWSManager manager = this.twsManager;
        if (manager != null) {
            manager.setViewListener(new TtsViewListener() {
                @Override
                public void onBuyInfoChanged(final String discountDesc, final boolean isShowBuyButton) {
                    // Buy info can arrive off the UI thread, so the TTS window update is posted to
                    // it; nothing happens unless window 900000004 is showing and really is a
                    // WindowReadTTS.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (BookBrowserFragment.this.mControl.isShowing(900000004)) {
                                AbsWindow windowReadTTS = BookBrowserFragment.this.mControl.getWindow(900000004);
                                if (windowReadTTS == null || !(windowReadTTS instanceof WindowReadTTS)) {
                                    return;
                                }
                                WindowReadTTS tTSWindow = (WindowReadTTS) windowReadTTS;
                                tTSWindow.setDiscountDesc(discountDesc);
                                tTSWindow.isShowBuyButton(isShowBuyButton);
                            }
                        }
                    });

                }

                @Override
                public void onCloseMenu() {
                    if (BookBrowserFragment.this.mControl.isShowing(900000004)) {
                        BookBrowserFragment.this.mControl.dissmiss(900000004);
                    }
                }

                @Override
                public void onRefresh() {
                }

                @Override
                public void onStart() {
                    // Starting TTS pauses the reading-duration timer so that listening time is not
                    // counted as reading time.
                    AppState.setTwsState(1);
                    BookBrowserFragment.this.readDuration.pause();
                }

                @Override
                public void onExit(TWSManager.ExitCode exitCode) {
                    // On exit the duration tracker is pointed at the current book, book type and
                    // chapter before it restarts, so the time that follows is logged against where
                    // TTS stopped.
                    String bookId = String.valueOf(BookBrowserFragment.this.bookController.getBook().mBookID);
                    String cid = String.valueOf(BookBrowserFragment.this.bookController.getChapterIndex());
                    BookBrowserFragment.this.readDuration.
                            setBookId(bookId).
                            setBookType(BookBrowserFragment.this.bookType).
                            appendChapter(cid);
                    BookBrowserFragment.this.readDuration.start();
                    AppState.setTwsState(-1);
                    // A CHANGE_MODE exit only switches the playback mode, so the read mode is
                    // kept; every other exit resets it to -1.
                    if (exitCode != TWSManager.ExitCode.CHANGE_MODE) {
                        AppState.setReadMode(-1);
                    }
                }

                /*
                 * Moves the reading position to the given chapter, element and offset;
                 * asks for the chapter to be loaded when no position is found there.
                 */
                @Override
                public String onJumpChapter(int cid, int eid, long offset) {
                    LOG.E("TWS", "jump chapter");
                    if (BookBrowserFragment.this.layoutCore != null) {
                        // The TTS callback numbers chapters from 1 while layoutCore takes 0-based
                        // indices, so cid is decremented here; e.g. cid 5 from TTS looks up layout
                        // chapter 4.
                        cid--;
                        String pos = BookBrowserFragment.this.layoutCore.getTwsParaPosition(cid, offset, eid);
                        if (!StringUtil.isEmpty(pos)) {
                            BookBrowserFragment.this.layoutCore.onGotoPosition(pos);
                        } else {
                            if (BookBrowserFragment.this.getHandler() != null) {
                                Message msg = new Message();
                                msg.what = 920039;
                                // Adds the 1 back so the handler receives the same 1-based chapter
                                // number TTS sent; message 920039 asks for that chapter to be
                                // loaded when no paragraph position was found.
                                msg.arg1 = cid + 1;
                                BookBrowserFragment.this.getHandler().sendMessage(msg);
                            }
                            // Runs on the UI thread because this callback can arrive off it, and
                            // the TTS state shown in the views must only be changed from the UI
                            // thread.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookBrowserFragment.this.setTtsVisible(false);
                                }
                            });
                        }
                        // Returns the position string even when it is empty, so the TTS side can
                        // tell whether the jump was applied right away or is waiting for the
                        // chapter load.
                        return pos;
                    } else {
                        // A null return means no layout exists yet and nothing was done.
                        return null;
                    }

                }

                @Override
                public void onRequest(int requestType) {
                }

                @Override
                public void onReady() {
                    // Reports the chapter only while the TTS menu window is closed; the progress
                    // dialog is hidden in either case, and onError hides it too.
                    if (!BookBrowserFragment.this.mControl.isShowing(900000004)) {
                        BookBrowserFragment.this.updateProgress(1);
                    }
                    APP.hideProgressDialog();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onError() {
                    APP.hideProgressDialog();
                }
            });
        }
    }


    /**
     * Replaces any earlier BookSession with a new one built on the root layout; dismissing it
     * clears the speech task.
     */
    private final void showSpeakerPopup(JNIMessageStrs ll_SendLrcWord, Rect itemHeight) {
        this.autoScrollHelper = new BookSession(getActivity(), this.rootLayout, this.bookController);
        this.autoScrollHelper.setListener(new BookSession.Listener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {
                BookBrowserFragment.this.mSpeechHelper = null;
            }
        });
        this.autoScrollHelper.show(ll_SendLrcWord.str1);
    }

    /**
     * Opening the reader settings is delayed by 300 ms, and the system status bar is restored
     * first so the settings screen does not open in the reader's full-screen state.
     */
    private void openMoreSettings() {
        try {
            JSONObject pageJson = buildSensorPageInfo();
            SensorsTracker.trackReadSettingsButton("更多设置", "none", "更多设置", pageJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.this.restoreSystemStatusBar();
                Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityReaderSetting.class);
                intent.putExtra("free_type", BookBrowserFragment.this.isFreeAdModeNotDefault());
                intent.putExtra("is_fine_book", BookBrowserFragment.this.isCurrentModeBlocked());
                intent.putExtra("title", "更多设置");
                intent.putExtra("setting_type", "default");
                // A book counts as local when its id is 0; a missing controller or book counts as
                // not local.
                intent.putExtra("setting_local_book", BookBrowserFragment.this.bookController != null
                        && BookBrowserFragment.this.bookController.getBook() != null
                        && BookBrowserFragment.this.bookController.getBook().mBookID == 0);
                // Request code 17 is the code this fragment uses for results from the settings
                // screen.
                BookBrowserFragment.this.startActivityForResult(intent, 17);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                ReadStatLogger.logMoreSettings(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
            }
        }, 300L);
    }


    /**
     * Builds and shows the highlight popup for the selection at rt. close decides whether closing
     * the popup also clears the selection; idea keeps the current bookHighLight, which otherwise
     * is dropped so a fresh selection is edited.
     */
    private final void showHighlightMenu(TwoPointF rt, boolean close, boolean idea) {
        if (!idea) {
            this.bookHighLight = null;
        }
        final int showWidth = this.bookView.getMeasuredWidth();
        final int showHeight = this.bookView.getMeasuredHeight();
        int dividerSize = Util.dipToPixel(getActivity().getApplicationContext(), 10);
        final int menuHeight = Util.dipToPixel(getActivity().getApplicationContext(), 60);
        int menuGap = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        float menuPaddingX = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        // The vertical offset is half the menu height below the selection's first point; e.g. 60
        // dp at density 2 is 120 px, so a point at y=400 gives 460.
        float menuPaddingY = menuHeight / 2 + rt.mPoint1.y;

        if (Util.dipToPixel(getActivity().getApplicationContext(), 350) <= showWidth) {
            Util.dipToPixel(getActivity().getApplicationContext(), 350);
        }

        int screenWidth = ScreenHelper.getScreenSize()[0];
        int menuWidth = Util.dipToPixel(getActivity().getApplicationContext(), 290);


        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("tg", idea ? "1" : "0");
        BEvent.event("ps_menu", params);


        String bookIdParam = "";
        String bookNameParam = "";
        if (bookController != null && bookController.getBook() != null) {
            bookIdParam = String.valueOf(bookController.getBook().mBookID);
            bookNameParam = bookController.getBook().mName;
        }
        final WindowReadHighlight menu = new WindowReadHighlight(getActivity().getApplicationContext(), rt, bookController != null && bookController.getBook() != null && bookController.getBook().mBookID > 0, bookIdParam, bookNameParam,
                (int) menuPaddingX, (int) menuPaddingY, menuWidth, menuHeight, 0);
        menu.noPaddingTop = true;
        menu.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));

        // -36352 is the default highlight color, used both when no color has been saved and for
        // option 1 of the menu.
        int highlightColor = -36352;
        // An existing highlight shows the rubber (erase) tool and its own color; a new selection
        // shows the rubber only when it overlaps an existing highlight.
        if (this.bookHighLight != null) {
            menu.setShowRubber(true);
            if (this.bookHighLight != null) {
                highlightColor = this.bookHighLight.color;
            }
            menu.setPaintColor(highlightColor);
        } else {
            if (this.layoutCore.isHighlightOverlap(0) || this.layoutCore.isHighlightOverlap(1)) {
                menu.setShowRubber(true);
            }
            highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            menu.setPaintColor(highlightColor);
        }

        if (close) {
            menu.enableFocus();
        } else {
            menu.disableFocus();
        }
        final int finalHighlightColor = highlightColor;
        // This close listener is replaced later by the second setListenerWindowStatus call, which
        // does the same cleanup and also reports when the popup opens.
        menu.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int sn) {
                if (sn == menu.getId()) {
                    //阅读页划线菜单监听删除划线
                    if (close) {
                        // When close is set, the selection picture and highlight mode are cleared
                        // on dismissal, so no handles are left on the page.
                        BookBrowserFragment.getHighLighter(BookBrowserFragment.this).clearPicture();
                        BookBrowserFragment.this.layoutCore.exitHighlight();
                    }
                    // Guide 9527 is tied to this popup, so it is dismissed together with it.
                    if (BookBrowserFragment.getGuideUi(BookBrowserFragment.this) != null && BookBrowserFragment.getGuideUi(BookBrowserFragment.this).getGuideSN() == 9527) {
                        BookBrowserFragment.getGuideUi(BookBrowserFragment.this).dismiss();
                    }
                }
            }
        });

        menu.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int index) {
                // Menu indices: 0 marks, 1 to 4 apply fixed colors, 5 deletes, 6 opens an idea, 7
                // copies, 8 shares, 9 edits a note, 10 handles the dictionary, 11 reapplies the
                // shown color, 12 opens the idea editor with the selected text.
                switch (index) {
                    case 0:
                        BookBrowserFragment.this.addHighlight();
                        break;
                    case 1:
                        BookBrowserFragment.this.applyHighlightColor(-36352);
                        break;
                    case 2:
                        BookBrowserFragment.this.applyHighlightColor(-11093194);
                        break;
                    case 3:
                        BookBrowserFragment.this.applyHighlightColor(-12408335);
                        break;
                    case 4:
                        BookBrowserFragment.this.applyHighlightColor(-6004769);
                        break;
                    case 5:
                        BEvent.event("ps_delete");
                        BookBrowserFragment.deleteHighlight(BookBrowserFragment.this);
                        ReadStatLogger.logDelete(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                        break;
                    case 6:
                        BookBrowserFragment.this.showHighlightNoteDialog();
                        ReadStatLogger.logIdea(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                        break;
                    case 7:
                        // Copy is refused for books whose controller forbids it; the popup is
                        // closed and nothing is logged.
                        if (BookBrowserFragment.this.bookController != null && !BookBrowserFragment.this.bookController.canCopy()) {
                            APP.showToast(R.string.book_forbiden_copy);
                            BookBrowserFragment.this.exitHighlight(false);
                            return;
                        }
                        BookBrowserFragment.this.copySummary();
                        ReadStatLogger.logCopy(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                        break;
                    case 8:
                        BookBrowserFragment.this.shareHighlight();
                        ReadStatLogger.logShare(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                        break;
                    case 9:
                        String noteStr = "";
                        int pos = -1;
                        String remarkStr = "";
                        if (BookBrowserFragment.this.bookHighLight != null) {
                            noteStr = BookBrowserFragment.this.bookHighLight.summary;
                            pos = BookBrowserFragment.this.bookHighLight.mIdea.noteType;
                            remarkStr = BookBrowserFragment.this.bookHighLight.remark;
                        } else {
                            noteStr = BookBrowserFragment.this.layoutCore.getHighlightContent(-1, 0);
                        }
                        // When the language setting is on, the note text is converted with
                        // convertStrFanJian mode 1 before the editor opens.
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            noteStr = core.convertStrFanJian(noteStr, 1);

                        }
                        BookBrowserFragment.this.showHighlightNoteDialog();
                        break;
                    case 10:
                        int installStatus = WindowReadHighlight.mInstallDictStatus;
                        // Dictionary install status 2 or 3 shows the update dialog and 1 starts
                        // the install; the newest plugin version is saved either way so the update
                        // check can compare against it later.
                        if (installStatus == 3 || installStatus == 2) {
                            BookBrowserFragment.this.showDictUpdateDialog();
                        } else if (installStatus == 1) {
                            BookBrowserFragment.this.openDictPlugin();
                        }
                        BookBrowserFragment.this.exitHighlight(false);

                        double curDictVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) curDictVersion);
                        BEvent.event("dict");
                        break;
                    case 11:
                        BookBrowserFragment.this.setHighlightColor(finalHighlightColor, false);
                        ReadStatLogger.logDelete(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                        break;
                    case 12:
                        String selectText = "";
                        if (BookBrowserFragment.this.bookHighLight != null) {
                            selectText = BookBrowserFragment.this.bookHighLight.summary;
                        } else {
                            selectText = BookBrowserFragment.this.layoutCore.getHighlightContent(-1, 0);
                        }
                        if (!TextUtils.isEmpty(selectText)) {
                            // The text handed to the idea editor and to the click event is cut to
                            // its first 100 characters; e.g. a 250-character selection passes only
                            // characters 0 to 99.
                            if (selectText.length() > 100) {
                                selectText = selectText.substring(0, 100);
                            }
                            BookBrowserFragment.this.showIdeas(false, 0, BookBrowserFragment.this.currentChapterIndex(), 0, selectText, null);

                            EventMapData mapData = new EventMapData();
                            mapData.page_type = "reading";
                            mapData.page_key = BookBrowserFragment.this.getBookIdString();
                            mapData.page_name = BookBrowserFragment.this.bookController.getBook() != null ?
                                    BookBrowserFragment.this.bookController.getBook().mName
                                    : "";
                            mapData.cli_res_type = "search";
                            mapData.cli_res_name = selectText;
                            mapData.block_type = "window";
                            mapData.block_name = "划线主题弹窗";
                            mapData.station_uid = "S156522805597359";
                            Util.clickEvent(mapData);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        String selectText = "";
        if (this.bookHighLight != null) {
            selectText = this.bookHighLight.summary;
        } else {
            selectText = this.layoutCore.getHighlightContent(-1, 0);
        }

        // With an empty selection there is nothing to act on, so the selection is cleared and the
        // popup is never shown.
        if (StringUtil.isEmpty(selectText)) {
            exitHighlight(true);
            return;
        }

        try {
            JSONObject pageJson = buildSensorPageInfo();
            menu.setBaseData(pageJson, selectText);
        } catch (JSONException e) {
            LOG.e(e);
        }
        final String finalSelectText = selectText;

        menu.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
                if (id == menu.getId()) {
                    BookBrowserFragment.reportEventParams(BookBrowserFragment.this, "popup_Mark_Window", finalSelectText, null);
                }
            }

            @Override
            public void onClosed(int id) {
                if (id == menu.getId()) {
                    //阅读页划线菜单监听删除划线
                    if (close) {
                        BookBrowserFragment.getHighLighter(BookBrowserFragment.this).clearPicture();
                        BookBrowserFragment.this.layoutCore.exitHighlight();
                    }
                    if (BookBrowserFragment.getGuideUi(BookBrowserFragment.this) != null && BookBrowserFragment.getGuideUi(BookBrowserFragment.this).getGuideSN() == 9527) {
                        BookBrowserFragment.getGuideUi(BookBrowserFragment.this).dismiss();
                    }
                }
            }
        });

        menu.setDictListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dictionary buttons carry their type as a numeric tag; an untagged view is
                // ignored. Type 5 uses the dictionary lookup when one is available and the Baike
                // search otherwise, 4 uses Iciba and 3 uses Baike.
                if (v.getTag() == null) {
                    return;
                }
                String tmp = finalSelectText;
                if (tmp == null) {
                    tmp = "";
                }
                int dictType = Integer.parseInt(v.getTag().toString());
                String url = null;
                if (dictType == 5) {
                    if (BookBrowserFragment.getSceneModel(BookBrowserFragment.this) != null
                            && BookBrowserFragment.getSceneModel(BookBrowserFragment.this).getDict() != null) {
                        BEvent.event("youdao_inquiry");
                        url = BookmarkMenu.buildSearchUrl(tmp);
                    } else {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(tmp);
                    }
                } else if (dictType == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(tmp);
                } else if (dictType == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(tmp);
                }

                Browser.open(BookBrowserFragment.this.getActivity(), url, false);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(), R.anim.options_panel_enter, 0);
            }
        });
        // The popup is shown before the dictionary text and layout parameters are set, so those
        // two calls update a popup that is already showing.
        mControl.show(900000003, menu);

        boolean ret = layoutCore.isStringParticiple(selectText);
        if (isDictPluginInstalled() || isDictPluginReady()) {
            boolean isFiveDict = false;
            try {
                // The lowercase form is only for the dictionary lookup; the original selectText
                // has already been passed to setBaseData and the listeners above.
                selectText = selectText.toLowerCase();
            } catch (Throwable e) {
            }
            // The older five-dictionary layout is used when the dictionary switch is off or the
            // loaded plugin is older than version 4.0.
            isFiveDict = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true)
                    || (bookmarkMenu != null && bookmarkMenu.getMeta() != null && bookmarkMenu.getMeta().getVersion() < 4.0);
            menu.setDictText(selectText, bookmarkMenu != null ? bookmarkMenu.getDict() : null, ret, isFiveDict);
        }

        menu.setParams((int) menuPaddingX, (int) menuPaddingY, menuWidth, menuHeight, rt, showWidth, showHeight, 0, menuGap, dividerSize);
    }

    public static boolean isAudioActive(BookBrowserFragment fragment) {
        return fragment.isAudioActive;
    }

    public static void deleteHighlight(BookBrowserFragment fragment) {
        fragment.deleteHighlight();
    }

    public static void releaseTts(BookBrowserFragment fragment) {
        fragment.releaseSpeechHelper();
    }

    public static boolean isSpeechMode(BookBrowserFragment fragment) {
        return fragment.isSpeechMode;
    }

    /**
     * Counts at most three distinct page visits while bookPath2 is set; a visit counts only when
     * its chapter or offset differs from the last one. The MIN_VALUE starting values make sure the
     * first call always counts.
     */
    private void countSearchPage(int chapId, int offset) {
        if (TextUtils.isEmpty(bookPath2) || lastSelectedChap >= 3) {
            return;
        }
        if (chapId != lastPageOffset || lastPercent != offset) {
            lastPageOffset = chapId;
            lastPercent = offset;
            lastSelectedChap++;
        }
    }

    private void addVipToast() {
        vipToastView = new VIPBookToastView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel(getActivity(), 226), Util.dipToPixel(getActivity(), 40));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        vipToastView.setLayoutParams(params);
        vipToastView.setVisibility(View.GONE);
        ((ViewGroup) contentView).addView(vipToastView);
    }


    /**
     * Forces the screen to stay on and cancels any pending screen-off runnable, so an earlier
     * timeout cannot turn it off afterwards.
     */
    private final void keepScreenOn() {
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
    }


    /**
     * The bundle gets book details only when a book is loaded; otherwise the gift page opens with
     * an empty bundle. Request code 8457 identifies the result from this page.
     */
    private void openGiftPage() {
        Bundle bundle = new Bundle();
        if (bookController != null && bookController.getBook() != null) {
            if (bookController.getBook() != null) {
                bundle.putString("id", String.valueOf(bookController.getBook().mBookID));
                bundle.putInt("chapterId", bookController.getChapterId());
                bundle.putInt("fromType", 2);
                bundle.putString("name", bookController.getBook().mName);
                GiftReporter.report(String.valueOf(bookController.getBook().mBookID), bookController.getBook().mName);
            }
        }
        if (getActivity() == null) {
            return;
        }
        BookOpener.openPage(true, getActivity(),
                BookOpener.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
    }

    /**
     * Builds the idea list popup and shows it above or below the given rect.
     *
     * @param rect       anchor area on the page
     * @param fromSelect opened from a selection, otherwise from the bottom entry
     * @param id         highlight key id or idea group id
     * @param chapterIdx chapter
     * @param type       idea type
     */
    private final void showIdeaPopup(Rect rect, boolean fromSelect, int id, int chapterIdx, int type) {
        // On a patch page the idea popup is not built at all, and handling goes to the patch page
        // path instead.
        core core1 = layoutCore;
        if (core1 != null && core1.isPatchPageCur()) {
            handlePatchPageIdea();
            return;
        }
        displayMode = 1;

        ArrayList<HighlightItem> ideaList;
        int currectPageIdeaCount;
        // From a selection, type 1 resolves the highlight's group id, with -1 used when no
        // highlight row exists. Type -3 treats id itself as the group id. Any other type, or a
        // hidden -3 group, gives a zero count, and the method returns early.
        if (fromSelect) {
            if (type == 1) {
                BookHighLight highLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
                double groupId;
                if (highLight == null) {
                    groupId = -1.0;
                } else {
                    groupId = highLight.getGroupId();
                }
                currectPageIdeaCount = bookChangeNotifier.getIdeaCount(chapterIdx, groupId, highLight);
                ideaList = bookChangeNotifier.getIdeaList(chapterIdx, groupId, highLight);
            } else if (type == -3 && !bookChangeNotifier.isIdeaHidden(chapterIdx, id)) {
                ChapterBanner notifier = bookChangeNotifier;
                double groupId = id;
                currectPageIdeaCount = notifier.getIdeaCount(chapterIdx, groupId, null);
                ideaList = bookChangeNotifier.getIdeaList(chapterIdx, groupId, null);
            } else {
                currectPageIdeaCount = 0;
                ideaList = null;
            }
        } else if (bookChangeNotifier != null) {
            // Core chapter indices are shifted by one here. When the page spans two chapters, the
            // range runs to the end of the first chapter (endPercent 1.0).
            int startIdx = layoutCore.getPageMinChapterIndex() + 1;
            int endIdx = layoutCore.getPageMaxChapterIndex() + 1;
            float startPercent = layoutCore.getPageMinPercentInChapter();
            float endPercent = layoutCore.getPageMaxPercentInChapter();
            //跨章
            if (endIdx != startIdx) {
                endPercent = 1.0F;
            }
            // The page count is forced to 0 only when both the bottom infobar setting and the
            // controller's bottom info are off. In that case no popup appears even if the list has
            // items.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar && !bookController.isBottomInfoShown()) {
                currectPageIdeaCount = 0;
            } else {
                currectPageIdeaCount = bookChangeNotifier.getPageIdeaCount(startIdx, startPercent, endPercent);
            }
            ideaList = bookChangeNotifier.getPageIdeaList(startIdx, startPercent, endPercent);
        } else {
            currectPageIdeaCount = 0;
            ideaList = null;
        }

        // A zero count means nothing is shown. No views are built and no events are sent.
        if (currectPageIdeaCount == 0) {
            return;
        }

        int ideaSize;
        if (ideaList == null) {
            ideaSize = 0;
        } else {
            ideaSize = ideaList.size();
        }

        int listHeight = bookView.getMeasuredHeight();
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.padding_margin_15) + ScreenHelper.getScreenInsets()[0];
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        int windowWidth = bookView.getMeasuredWidth() - paddingHorizontal * 2;

        int frameTop = Util.dipToPixel(getActivity(), 54);
        int frameBottom = Util.dipToPixel(getActivity(), 50);
        int contentPaddingTop = Util.dipToPixel(getActivity(), 24);

        boolean isNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        IdeaListView ideaListView = new IdeaListView(getActivity());
        View ideaFootView = View.inflate(getActivity(), R.layout.dialog_idea_list_view_foot_layout, null);
        ideaListView.setId(R.id.idea_dialog_listView);
        ideaListView.setDividerHeight(0);
        ideaListView.setCacheColorHint(0);
        ideaListView.setSelector(new ColorDrawable(0));
        ideaListView.setVerticalScrollBarEnabled(false);
        ideaListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ideaListView.addFooterView(ideaFootView);
        IdeaAdapter adapter = new IdeaAdapter(ideaList, isNight, fromSelect);
        ideaListView.setAdapter(adapter);
        if (ideaSize > 0) {
            showFooterLoading(ideaListView, ideaFootView);
        }

        //三角形图片
        VolleyLoader loader = VolleyLoader.getInstance();
        Bitmap bitmapTriangleUp = loader.get(getActivity(), R.drawable.idea_triangle_on);
        Bitmap bitmapTriangleDown = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_down);
        // The arrow overlap is 10/23 of the arrow bitmap height. For example, a 23 px arrow gives
        // 10 px, and arrowGap below gives 3 px.
        int triangleOffset = bitmapTriangleUp.getHeight() * 10 / 23;

        //统计屏蔽个数
        StringBuilder ideaKeys = new StringBuilder();
        // Own private ideas are subtracted from the shown count. Own public ones have their unique
        // keys collected as a comma-separated list for paging requests, and the trailing comma is
        // trimmed. Other users' ideas change neither value.
        for (int i = 0; i < ideaSize; i++) {
            HighlightItem item = ideaList.get(i);
            if (!item.isOrthersIdea()) {
                if (item.isPrivate()) {
                    currectPageIdeaCount--;
                } else {
                    ideaKeys.append(item.getUnique());
                    ideaKeys.append(",");
                }
            }
        }
        if (ideaKeys.length() > 0) {
            ideaKeys.deleteCharAt(ideaKeys.length() - 1);
        }

        boolean hasIdeas = ideaSize > 0;
        // With no items yet, the content height falls back to frameTop. Otherwise the measured
        // height of at most 3 rows is used, at the window width.
        int contentHeight = !hasIdeas ? frameTop : ListHeightUtil.measureHeight(ideaListView, adapter, 3, windowWidth);
        int arrowGap = bitmapTriangleUp.getHeight() * 3 / 23;
        int listAreaHeight = contentHeight + paddingVertical;
        int maxFrameHeight = listAreaHeight + bitmapTriangleDown.getHeight() + arrowGap + frameBottom;
        int triangleWidth = bitmapTriangleDown.getWidth();

        //更多按钮
        TextView moreTxt = new TextView(getActivity());
        moreTxt.setGravity(Gravity.CENTER);
        moreTxt.setTextSize(13.5F);
        int color;
        if (isNight) {
            color = APP.getResources().getColor(R.color.color_dark_text_primary);
        } else {
            color = APP.getResources().getColor(R.color.color_common_text_primary);
        }
        moreTxt.setTextColor(color);

        RelativeLayout frameLayout = new RelativeLayout(getActivity());
        RelativeLayout topView = new RelativeLayout(getActivity());
        topView.setId(R.id.idea_dialog_bg_context_view);
        ImageView triangleImg = new ImageView(getActivity());
        triangleImg.setId(R.id.idea_dialog_arrow_icon);

        //底部
        RelativeLayout clickBottomLayout = new RelativeLayout(getActivity());
        View topLineView = new View(getActivity());
        topLineView.setBackgroundColor(getResources().getColor(R.color.color_common_text_tertiary));
        clickBottomLayout.addView(topLineView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));

        TextView bottomView = new TextView(getActivity());
        bottomView.setTextSize(14.0F);
        bottomView.setSingleLine();
        bottomView.setGravity(Gravity.CENTER_VERTICAL);
        String bottomTip = getResources().getString(R.string.idea_list_bottom_tip);
        bottomView.setText(bottomTip);
        bottomView.setTextColor(APP.getResources()
                .getColor(isNight ? R.color.bookshelf_idea_night_click_color : R.color.color_common_text_tertiary));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1, frameBottom);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.leftMargin = Util.dipToPixel(getActivity(), 12);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int iconSize = Util.dipToPixel(getContext(), 20);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_idea_bottom_write);
        drawable.setBounds(0, 0, iconSize, iconSize);
        bottomView.setCompoundDrawablePadding(Util.dipToPixel(getContext(), 5));
        bottomView.setCompoundDrawables(drawable, null, null, null);
        clickBottomLayout.addView(bottomView, textParams);
        // Captured for the listeners, which outlive this call.
        final ArrayList<HighlightItem> ideaListRef = ideaList;
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookBrowserFragment.showChapterList(BookBrowserFragment.this, ideaListRef, fromSelect, bottomTip, id, type);
            }
        });

        //底部布局右侧跳转全部想法
        int bottomViewHeight;
        // The "all ideas" button is added only for a selection with a positive count after private
        // ideas are subtracted. Above 15, the formatted count replaces the generic label.
        if (currectPageIdeaCount > 0 && fromSelect) {
            LinearLayout allIdeaLayout = new LinearLayout(getActivity());
            allIdeaLayout.setPadding(Util.dipToPixel2(getActivity(), 15), 0, Util.dipToPixel2(getActivity(), 15), 0);
            allIdeaLayout.setId(R.id.idea_dialog_bottom_all_idea);
            allIdeaLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(R.drawable.icon_for_all_idea);
            icon.setPadding(0, Util.dipToPixel2(getActivity(), 1), 0, 0);
            allIdeaLayout.addView(icon);

            TextView allIdeaView = new TextView(getActivity());
            allIdeaView.setTextSize(14.0F);
            allIdeaView.setSingleLine();
            allIdeaView.setGravity(Gravity.CENTER_VERTICAL);
            allIdeaView.setPadding(Util.dipToPixel(getActivity(), 6), 0, 0, 0);
            allIdeaView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
            if (currectPageIdeaCount <= 15) {
                allIdeaView.setText(getResources().getString(R.string.idea_list_bottom_all_text));
            } else {
                allIdeaView.setText(String.format(getResources().getString(R.string.idea_list_bottom_text), Util.getFormatNum(currectPageIdeaCount)));
            }
            allIdeaLayout.addView(allIdeaView);

            bottomViewHeight = frameBottom;
            RelativeLayout.LayoutParams allIdeaLayoutParams = new RelativeLayout.LayoutParams(-2, bottomViewHeight);
            allIdeaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            clickBottomLayout.addView(allIdeaLayout, allIdeaLayoutParams);
            allIdeaLayout.setOnClickListener(new View.OnClickListener() {//点击想法跳转事件
                @Override
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        return;
                    }
                    String noteLibsIds;
                    // Builds the note-library id from the group id. BigDecimal writes the double's
                    // exact value, without a ".0" or an exponent. When no highlight is found, the
                    // first list item's group is used. An empty result skips opening the page but
                    // still dismisses the popup and logs the click.
                    if (fromSelect) {
                        if (type == 1) {
                            BookHighLight highLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
                            if (highLight != null) {
                                noteLibsIds = String.valueOf(new BigDecimal(highLight.getGroupId()));
                            } else if (ideaListRef != null && ideaListRef.size() > 0) {
                                noteLibsIds = String.valueOf(new BigDecimal(ideaListRef.get(0).getGroupId()));
                            } else {
                                noteLibsIds = "";
                            }
                        } else if (type == -3) {
                            noteLibsIds = String.valueOf(new BigDecimal(id));
                        } else {
                            noteLibsIds = "";
                        }
                    } else {
                        noteLibsIds = "";
                    }
                    if (!TextUtils.isEmpty(noteLibsIds)) {
                        Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityOnline.class);
                        intent.putExtra("url", URL.appendURLParam(String.format(URL.URL_IDEA_NOTE_LIST,
                                Integer.valueOf(BookBrowserFragment.this.bookController.getBookItem().mBookID),
                                Integer.valueOf(chapterIdx), noteLibsIds)));
                        BookBrowserFragment.this.startActivityForResult(intent, 4099);
                        Util.overridePendingTransition(BookBrowserFragment.this.getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    }

                    // This id must match the one passed to mControl.show below, or the wrong
                    // window is dismissed.
                    BookBrowserFragment.this.mControl.dissmiss(900000002);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("page_type", "reading");
                    map.put("page_name", "书籍阅读页");
                    map.put("page_key", String.valueOf(BookBrowserFragment.this.bookController.getBookItem().mBookID));
                    map.put("cli_res_type", "total_note");
                    map.put("cli_res_name", "全部想法");
                    map.put("block_name", "想法弹窗");
                    map.put("block_type", "window");
                    BEvent.clickEvent(map, true, null);
                }
            });

            //中间分割线
            View lineView = new View(getActivity());
            lineView.setBackgroundColor(ThemeHelper.applyAlpha(getResources().getColor(R.color.colorPrimaryDark), 0.15F));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(Math.min(2, Util.dipToPixel(getActivity(), 1)), RelativeLayout.LayoutParams.MATCH_PARENT);
            lineParams.bottomMargin = lineParams.topMargin = Util.dipToPixel(getActivity(), 8);
            lineParams.addRule(RelativeLayout.LEFT_OF, allIdeaLayout.getId());
            clickBottomLayout.addView(lineView, lineParams);
        } else {
            bottomViewHeight = frameBottom;
        }

        // Free space on each side of the anchor rect, each reduced by the vertical padding. The
        // popup goes to the side with more room, and a tie goes above, so it can only open below
        // when spaceAbove is strictly smaller.
        int spaceAbove = rect.top - paddingVertical;
        int spaceBelow = listHeight - rect.bottom - paddingVertical;
        int offsetWindowY;
        boolean showBelow;
        RelativeLayout.LayoutParams arrowParams;
        float pivotY;
        if (spaceAbove < spaceBelow) {
            //显示在下方
            int belowMaxHeight = listAreaHeight + bitmapTriangleUp.getHeight() + triangleOffset + bottomViewHeight;
            triangleWidth = bitmapTriangleUp.getWidth();
            offsetWindowY = rect.bottom;
            // Caps the height below at list area, up arrow, arrow offset and bottom bar. A short
            // list then gets a short window, and a long list is clipped to the free space below.
            if (spaceBelow > belowMaxHeight) {
                spaceBelow = belowMaxHeight;
            }
            triangleImg.setImageResource(isNight ? R.drawable.idea_triangle_night_on : R.drawable.idea_triangle_on);
            arrowParams = new RelativeLayout.LayoutParams(bitmapTriangleUp.getWidth(), bitmapTriangleUp.getHeight());
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int preMargin = Util.dipToPixel(getActivity(), 4);
            int left = rect.left;
            // Points the arrow at the horizontal center of the rect, in window coordinates (minus
            // paddingHorizontal). It is then clamped to stay at least 4dp inside both window
            // edges. For example, with rect 100..300, a 20 px arrow and a 45 px padding, 200 - 10
            // - 45 gives 145.
            arrowParams.leftMargin = Math.min(Math.max(preMargin, left + (rect.right - left) / 2 - triangleWidth / 2 - paddingHorizontal),
                    windowWidth - triangleWidth - Util.dipToPixel(getActivity(), 4));
            arrowParams.topMargin = 0;
            topView.addView(triangleImg, arrowParams);

            // The list height subtracts the bottom bar, the arrow offset and the arrow height from
            // the clamped frame. The list starts below the up arrow.
            int frameHeight = spaceBelow - paddingVertical;
            int listContentHeight = frameHeight - bottomViewHeight;
            RelativeLayout.LayoutParams listContentParams = new RelativeLayout.LayoutParams(-1,
                    listContentHeight - triangleOffset - bitmapTriangleUp.getHeight());
            listContentParams.setMargins(0, bitmapTriangleUp.getHeight(), 0, 0);
            topView.addView(ideaListView, listContentParams);

            RelativeLayout clickUp = new RelativeLayout(getActivity());
            clickUp.setId(R.id.idea_dialog_bottom_click_layout_up);
            RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(-1, bottomViewHeight);
            clickParams.leftMargin = Util.dipToPixel(getActivity(), 3);
            clickParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            clickParams.bottomMargin = triangleOffset;
            clickParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            clickUp.addView(clickBottomLayout, clickParams);
            RelativeLayout.LayoutParams clickUpParams = new RelativeLayout.LayoutParams(-1,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + bottomViewHeight);
            // Places the bottom click area at the bottom of the clamped height. It uses the same
            // dimension as its height, so the two must change together.
            clickUpParams.topMargin = spaceBelow - bottomViewHeight
                    - getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) - paddingVertical;
            clickUpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topView.addView(clickUp, clickUpParams);

            View topLayer = new View(getActivity());
            topLayer.setBackgroundResource(isNight ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(-1,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            layerParams.topMargin = bitmapTriangleUp.getHeight();
            layerParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            layerParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topView.addView(topLayer, layerParams);

            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, contentPaddingTop);
            // Centers the "more" tip vertically over the list area, below the arrow.
            tipParams.topMargin = bitmapTriangleUp.getHeight() / 2 + listContentHeight / 2 - tipParams.height / 2;
            tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topView.addView(moreTxt, tipParams);

            topView.setBackgroundResource(isNight ? R.drawable.idea_content_night_on : R.drawable.idea_content_on);
            RelativeLayout.LayoutParams containerP = new RelativeLayout.LayoutParams(-1, frameHeight);
            containerP.bottomMargin = paddingVertical;
            frameLayout.addView(topView, containerP);
            // With an empty list, the bottom bar draws its own background.
            if (ideaSize == 0) {
                clickBottomLayout.setBackgroundResource(isNight ? R.drawable.shape_bookshelf_idealist_bottom_bg_night
                        : R.drawable.shape_bookshelf_idealist_bottom_bg);
            }
            showBelow = true;
            pivotY = 0.0F;
        } else {
            //显示在上方
            if (spaceAbove > maxFrameHeight) {
                spaceAbove = maxFrameHeight;
            }
            offsetWindowY = rect.top - spaceAbove;
            RelativeLayout listOutlayout = new RelativeLayout(getActivity());
            listOutlayout.setId(R.id.idea_dialog_out_list_control);
            int frameHeight = spaceAbove - paddingVertical;
            int listContentHeight = frameHeight - bottomViewHeight;
            RelativeLayout.LayoutParams listContentParams = new RelativeLayout.LayoutParams(-1,
                    listContentHeight - bitmapTriangleDown.getHeight());
            listContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int listTopMargin = listContentParams.topMargin = arrowGap;
            listOutlayout.addView(ideaListView, listContentParams);
            topView.addView(listOutlayout, new RelativeLayout.LayoutParams(-1, listContentHeight - bitmapTriangleDown.getHeight()));

            RelativeLayout clickDown = new RelativeLayout(getActivity());
            clickDown.setId(R.id.idea_dialog_bottom_click_layout_down);
            RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(-1, bottomViewHeight);
            clickParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            clickParams.bottomMargin = bitmapTriangleDown.getHeight();
            clickParams.leftMargin = Util.dipToPixel(getActivity(), 3);
            if (isNight) {
                clickParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            } else {
                clickParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            }
            clickDown.addView(clickBottomLayout, clickParams);

            triangleImg.setImageResource(isNight ? R.drawable.idea_triangle_night_down : R.drawable.idea_triangle_down);
            arrowParams = new RelativeLayout.LayoutParams(bitmapTriangleDown.getWidth(), bitmapTriangleDown.getHeight());
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int preMargin = Util.dipToPixel(getActivity(), 4);
            int left = rect.left;
            // The same centring and clamp as the downward case. triangleWidth here is still the
            // down arrow's width from the earlier assignment.
            arrowParams.leftMargin = Math.min(Math.max(preMargin, left + (rect.right - left) / 2 - triangleWidth / 2 - paddingHorizontal),
                    windowWidth - triangleWidth - Util.dipToPixel(getActivity(), 4));
            clickDown.addView(triangleImg, arrowParams);
            RelativeLayout.LayoutParams clickDownParams = new RelativeLayout.LayoutParams(-1,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + bottomViewHeight
                    + bitmapTriangleDown.getHeight());
            clickDownParams.topMargin = spaceAbove - clickDownParams.height - paddingVertical;
            clickDownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topView.addView(clickDown, clickDownParams);

            View topLayer = new View(getActivity());
            topLayer.setBackgroundResource(isNight ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(-1,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            layerParams.addRule(RelativeLayout.ALIGN_TOP, R.id.idea_dialog_listView);
            layerParams.topMargin = listTopMargin;
            layerParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            layerParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topView.addView(topLayer, layerParams);

            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, contentPaddingTop);
            // In the upward case the tip is centered on the list area above the down arrow.
            tipParams.topMargin = (listContentHeight - bitmapTriangleDown.getHeight()) / 2 - tipParams.height / 2;
            tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topView.addView(moreTxt, tipParams);

            topView.setBackgroundResource(isNight ? R.drawable.idea_content_night_down : R.drawable.idea_content_down);
            RelativeLayout.LayoutParams containerP = new RelativeLayout.LayoutParams(-1, frameHeight);
            containerP.topMargin = paddingVertical;
            frameLayout.addView(topView, containerP);
            // WindowIdea takes its height from spaceBelow, so the clamped upward height is copied
            // into it here.
            spaceBelow = spaceAbove;
            showBelow = false;
            pivotY = 1.0F;
        }

        // Final copy so the listeners can read the chosen direction.
        final boolean showBelowRef = showBelow;
        moreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookBrowserFragment.setPageDirection(BookBrowserFragment.this, 1);
                // Disabled while a page loads. The label is blanked when rows already exist, and
                // shows the loading tip only on an empty list.
                moreTxt.setEnabled(false);
                if (ideaListView.getAdapter().getCount() > 0) {
                    moreTxt.setText("");
                } else {
                    moreTxt.setText(BookBrowserFragment.this.getResources().getString(R.string.idea_loading_tip));
                }
                BookBrowserFragment.this.showIdeaList(ideaListView, moreTxt, fromSelect, id, chapterIdx, type, ideaKeys.toString(), showBelowRef, ideaFootView);
            }
        });
        // The first page is requested immediately, with the button disabled until the load
        // completes.
        moreTxt.setEnabled(false);
        if (ideaSize == 0) {
            moreTxt.setText(getResources().getString(R.string.idea_loading_tip));
        }
        showIdeaList(ideaListView, moreTxt, fromSelect, id, chapterIdx, type, ideaKeys.toString(), showBelow, ideaFootView);

        WindowIdea w;
        // The extra false argument is used only when there are no items yet.
        if (!hasIdeas) {
            w = new WindowIdea(getActivity().getApplicationContext(), paddingHorizontal, offsetWindowY, windowWidth, spaceBelow, false);
        } else {
            w = new WindowIdea(getActivity().getApplicationContext(), paddingHorizontal, offsetWindowY, windowWidth, spaceBelow);
        }
        currentWindow = w;
        // Records whether the popup came from the bottom entry, so that closing can report it.
        ideaOpenedFromBottom = !fromSelect;
        w.noPaddingTop = true;
        // The pivot X is the arrow tip's fraction of the window width, so the open animation grows
        // from the arrow. The pivot Y is 0 when shown below and 1 when shown above.
        w.setWindowPivotY(pivotY, (arrowParams.leftMargin + triangleWidth / 2) * 1.0F / windowWidth);
        w.setBodyView(frameLayout);
        // Closing clears the current window and the showing flag, and tells the config manager
        // when it is present.
        w.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int result) {
                if (BookBrowserFragment.getConfigManager(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getConfigManager(BookBrowserFragment.this).onIdeaWindowClosed(!fromSelect);
                }
                BookBrowserFragment.setCurrentWindow(BookBrowserFragment.this, null);
                BookBrowserFragment.this.isWindowShowing = false;
            }

            @Override
            public void onOpened(int result) {
            }
        });
        mControl.show(900000002, w);

        //滑到底部时加载更多
        ideaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible row is within 3 of the end. This
                // happens only while the footer's root view is visible and no DRM dialog is shown.
                // The footer visibility keeps repeated scroll callbacks from firing duplicate
                // loads.
                if (!BookBrowserFragment.this.isDrmPending
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 3
                        && ideaListView.getFooterViewsCount() > 0
                        && ideaFootView.findViewById(R.id.root_view).getVisibility() == View.VISIBLE) {
                    BookBrowserFragment.this.showIdeaList(ideaListView, moreTxt, fromSelect, id, chapterIdx, type, ideaKeys.toString(), showBelowRef, ideaFootView);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        //想法入口统计
        if (fromSelect) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "number");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_d");
        } else {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "bottom");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_b");
        }
    }

    public static WindowReadFontList getFontList(BookBrowserFragment fragment) {
        return fragment.fontListWindow;
    }


    public static boolean setMenuBlocked(BookBrowserFragment fragment, boolean blocked) {
        fragment.menuBlocked = blocked;
        return blocked;
    }

    private void resetChapterAd() {
        ChapterAdManager.getInstance().resetBook(bookPath);
    }

    /**
     * Created lazily and only once; later calls reuse the same opaque black, anti-aliased paint.
     */
    private void initMaskPaint() {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setColor(Color.parseColor("#000000"));
            maskPaint.setAntiAlias(true);
        }
    }

    /**
     * Leaves auto-scroll mode. It re-enables the knowledge float view, clears the scrolling flag
     * and the forced screen-on, dismisses window 900000001 and shows the quit toast.
     */
    private final void quitAutoRead() {
        if (knowledgeFloatView != null) {
            knowledgeFloatView.setEnabled(true);
            knowledgeFloatView.iconView.setEnabled(true);
        }
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(com.vellelor.iReaderFree.R.string.auto_read_quit);

        mControl.dissmiss(900000001);
        activity.offScreenOn();
        // Statistics reporting must never stop auto-read from closing, so any failure here is
        // swallowed.
        try {
            android.support.v4.util.ArrayMap<String, String> param = new android.support.v4.util.ArrayMap<>();
            param.put("tg", String.valueOf(0));
            // The speed setting is inverted before it is logged, so a speed of 1 is reported as
            // 100 and a speed of 100 as 1.
            int vaule = 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
            param.put("val", String.valueOf(vaule));
            BEvent.event("bkmu08", param);
        } catch (Exception e) {
        }

        //退出自动阅读模式，关闭导航栏
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300);

        setTtsVisible(true);
    }

    /**
     * Animates each view from its from-values to its to-values over duration milliseconds. All
     * four arrays are indexed by view position, so each must be at least as long as views; only a
     * null views array is checked.
     */
    private void animateFrames(final View[] views, final int[] fromHeights, final int[] toHeights, final int[] fromTops, final int[] toTops, int duration) {
        if (views == null) return;
        // setFrame is looked up by reflection, so it may be null; each frame still updates the
        // layout params, but the view is only re-framed when the method was found.
        final Method setFrame = Util.getMethod(View.class, "setFrame", int.class, int.class, int.class, int.class);

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(11)
            public void onAnimationUpdate(ValueAnimator animation) {
                float flag = (Float) animation.getAnimatedValue();
                for (int i = 0; i < views.length; i++) {
                    View v = views[i];
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    // A view whose start and end top are both 0 keeps its current top margin; only
                    // non-zero pairs are animated.
                    if (fromTops[i] != 0 || toTops[i] != 0) {
                        float diff = (toTops[i] - fromTops[i]) * flag;
                        // Round any positive fractional step up so a growing margin reaches its
                        // target instead of stopping one pixel short when the int cast truncates;
                        // for example a diff of 3.2 becomes 4.2 and casts to 4. Negative steps are
                        // not adjusted and truncate toward zero.
                        if (diff > 0 && diff % 1 != 0) {
                            diff += 1;
                        }
                        params.topMargin = (int) (fromTops[i] + diff);
                    }

                    // Same rule for height: pairs that are both 0 leave params.height untouched,
                    // and the rounding above applies to growing heights.
                    if (fromHeights[i] != 0 || toHeights[i] != 0) {
                        float diff = (toHeights[i] - fromHeights[i]) * flag;
                        if (diff > 0 && diff % 1 != 0) {
                            diff += 1;
                        }
                        params.height = (int) (fromHeights[i] + diff);
                    }
                    try {
                        if (setFrame != null) {
                            // The frame is placed from the animated top margin, and its bottom is
                            // that margin plus the animated height; left and right stay where they
                            // are.
                            setFrame.invoke(v, v.getLeft(), params.topMargin, v.getRight(), params.topMargin + params.height);
                        }
                    } catch (IllegalAccessException e) {
                        LOG.e(e);
                    } catch (InvocationTargetException e) {
                        LOG.e(e);
                    }
                }
            }
        });

        anim.setDuration(duration).start();
    }

    private void showLostFontsPrompt(final String[] lostFontsName) {
        if (lostFontsName == null) return;
        // The prompt only appears while none of the three reading helpers is active.
        if (readerHelper == null
                && chapterNavigator == null
                && autoScrollHelper == null) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            // The prompt is shown at most once a day; the stored value is the date it was last
            // shown.
            if (Util.isToday(sp.getInt("showLostFonts", 0))) {
                return;
            }
            boolean isShowLostFonts = false;
            // Any single non-empty name is enough to show the prompt; an array holding only empty
            // or null names shows nothing.
            for (int i = 0; i < lostFontsName.length; i++) {
                if (!TextUtils.isEmpty(lostFontsName[i])) {
                    isShowLostFonts = true;
                    break;
                }
            }
            // The date is recorded only when the window really opens, so a prompt held back by
            // another open window can still appear later that day.
            if (isShowLostFonts && !mControl.hasShowWindow()) {
                SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
                WindowGravity fontGravity = new WindowGravity(getActivity().getApplicationContext());
                LayoutInflater inflaterFonts = LayoutInflater.from(getActivity().getApplicationContext());
                View fontBody = inflaterFonts.inflate(com.vellelor.iReaderFree.R.layout.read_fonts_download, null);
                fontGravity.setBodyView(fontBody);
                fontGravity.setBodyGravity(Gravity.BOTTOM);
                fontBody.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mControl.dissmiss(900000004);
                        // The font plugin opens 300 ms after the prompt is dismissed, so the
                        // dismissal can finish first.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Plugin.startFont(getActivity(), null, 18);
                            }
                        }, 300);
                    }
                });
                fontGravity.setButtomBackground(com.vellelor.iReaderFree.R.drawable.bg_bar_buttom);
                mControl.show(900000004, fontGravity);
            }
        }
    }

    public static WindowReadFontList setFontList(BookBrowserFragment fragment, WindowReadFontList window) {
        fragment.fontListWindow = window;
        return window;
    }

    public static BookHighLight getBookHighLight(BookBrowserFragment fragment) {
        return fragment.bookHighLight;
    }

    public static ActionObservable.ActionReceiver getActionReceiver(BookBrowserFragment fragment) {
        return fragment.ideaActionReceiver;
    }

    public static BookPageLayer getBookDataHelper(BookBrowserFragment fragment) {
        return fragment.bookDataHelper;
    }

    public static boolean isReadingMode(BookBrowserFragment fragment) {
        return fragment.readingMode;
    }

    /**
     * Runs the action straight away, or after a chapter ad when one is due for the current
     * chapter. Either way the showing flag is cleared one second later.
     */
    private void runWithChapterAd(Runnable runnable) {
        if (ChapterAdManager.getInstance().shouldShowAd(bookPath,
                bookController.getChapterKey(layoutCore.getChapIndexCur()))) {
            insertChapPageAdv(); runnable.run();
        } else {
            runnable.run();
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChapterAdManager.getInstance().clearShowing();
            }
        }, 1000L);
    }

    private int getScreenDirection() {
        // Free-ad mode always reports direction 0 and ignores the configured value.
        if (isFreeAdMode()) return 0;
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection;
    }

    private void setupReadMenuBar(final ReadMenu_Bar bar) {
        boolean pageOn = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        try {
            int currPage = 0;
            // Two-page layout passes mode 2 to the progress bar; single-page layout passes mode 1.
            int mode = layoutCore.isTwoPage() ? 2 : 1;
            bar.initWindowReadProgress(layoutCore, pageOn, currPage, mode, buildSensorPageInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final boolean showPositionByPage = pageOn;
        // The position is captured once, when the bar is set up, and every listener below saves it
        // as the back position. Reset therefore returns to where the menu was opened.
        final String position = layoutCore.getPosition();

        bar.setListenerChangeSeek(new SeekChangeListener() {
            @Override
            public void onSeekChanged(View view, float progress) {
                setFloatViewVisible(false);
                bookController.saveBackPosition(position);

                if (showPositionByPage) {
                    bookController.seekToPage((int) progress);
                } else {
                    // In percent mode, progress is in hundredths of a percent: 5000 seeks to 0.5
                    // of the book.
                    bookController.seekToPercent(progress / 10000f);
                }
                BookBrowserFragment.this.refreshReadView();
                BEvent.event("bkmu1002");
                boolean mByClick = progress <= BookBrowserFragment.this.brightnessLevel;
                BookBrowserFragment.this.reportSlideEvent("slide_Readpage_ReadFunction_Content", mByClick);
                BookBrowserFragment.this.brightnessLevel = progress;
                BookBrowserFragment.this.lastChapterId = getCurrentChapterId2();
                BookBrowserFragment.this.curChapterName = getCurrentChapterName();
                BookBrowserFragment.this.startProgress = JNIPaintInfobar.sReadPercent;
            }
        });
        bar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int progressCurr, int progress, boolean isStart, boolean isEnd) {
                bookController.saveBackPosition(position);
                // For books other than type 10, isEnd jumps to the previous chapter and isStart to
                // the next one. For type 10, isStart calls nextChapter instead.
                if (bookController.getBookItem().mType != 10) {
                    if (isEnd) {
                        bookController.jumpPrevChapter(0, 0);
                    } else if (isStart) {
                        bookController.jumpNextChapter(0, 0);
                    } else if (showPositionByPage) {
                        bookController.seekToPage(progressCurr + progress);
                    } else {
                        // In chapter mode only the sign of progress matters; 0 does nothing.
                        if (progress > 0) {
                            bookController.jumpNextChapter(0, 0);
                        } else if (progress < 0) {
                            bookController.jumpPrevChapter(0, 0);
                        }
                    }
                } else {
                    if (isStart) {
                        bookController.nextChapter();
                    } else if (isEnd) {
                        bookController.jumpPrevChapter(0, 0);
                    } else {
                        if (showPositionByPage) {
                            bookController.seekToPage(progressCurr + progress);
                        } else {
                            if (progress > 0) {
                                bookController.jumpNextChapter(0, 0);
                            } else if (progress < 0) {
                                bookController.jumpPrevChapter(0, 0);
                            }
                        }
                        isHighlightShown = true;
                    }
                }
            }
        });
        bar.setPreNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();

                // The tag must be a non-null String, or this cast and compare will fail.
                if (tag.equalsIgnoreCase("Reset")) {
                    String pos = bookController.getBackPosition();
                    if (pos != null) {
                        bookController.jumpToPosition(pos);
                        BookBrowserFragment.this.refreshReadView();
                    }
                    BookBrowserFragment.this.updateIdeaEntrance(bar);
                } else if (tag.equalsIgnoreCase("Pre")) {
                    //点击上章
                    try {
                        SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "上一章", buildSensorPageInfo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    setFloatViewVisible(false);
                    RecommendStat.onPrevChapter(getBookIdString(), getBookName(),
                            "" + (BookBrowserFragment.this.currentChapterIndex() + 1));
                    SensorsTracker.trackButtonClick("阅读器", "readMachineSlideChapter", "0");

                    bookController.saveBackPosition(position);
                    if (!bookController.hasPrevChapter()) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_pre_Chap_frist);
                    } else {
                        bookController.prevChapter();
                        BookBrowserFragment.this.refreshReadView();
                    }
                    BookBrowserFragment.this.updateIdeaEntrance(bar);
                } else if (tag.equalsIgnoreCase("Next")) {
                    try {
                        SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "下一章", buildSensorPageInfo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //点击下章
                    setFloatViewVisible(false);
                    RecommendStat.onNextChapter(getBookIdString(), getBookName(),
                            "" + (BookBrowserFragment.this.currentChapterIndex() + 1));
                    SensorsTracker.trackButtonClick("阅读器", "readMachineSlideChapter", "1");

                    bookController.saveBackPosition(position);

                    AutoBuySettings.getInstance().onEvent("CLI_bkmu1001", "ReadMenu");

                    if (!bookController.hasNextChapter()) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_next_Chap_last);
                    } else {
                        bookController.nextChapter();
                        // The read bar refreshes 200 ms after moving to the next chapter, so it
                        // shows the new chapter's state.
                        BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookBrowserFragment.this.refreshMenuState();
                            }
                        }, 200L);
                    }
                    BookBrowserFragment.this.updateIdeaEntrance(bar);
                }
            }
        });

        // The divide-page callback is only installed when position is shown by page. Value 99
        // marks the division as done.
        if (showPositionByPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    bar.onChangeDivideStatus(99);
                    BookBrowserFragment.this.refreshReadInfo();
                }

                @Override
                public void onChange(int pages) {
                    bar.onChangeDivideStatus(pages);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                bar.onChangeDivideStatus(99);
            }
        };
    }

    private final void exitReader(boolean finishLoadResult) {
        // The load result picks refresh code 4; otherwise code 1 is used. The refresh runs before
        // finish().
        refreshPage(finishLoadResult ? 4 : 1);
        finish();
    }

    private void postCheckShowAudio() {
        LOG.D("READING_postCheckShowAudio", "postCheckShowAudio");
        // isFontChanging guards against stacking several delayed runs. It is set here and cleared
        // only inside the posted runnable, so if contentView is null or neither effect nor
        // auto-scroll applies, nothing is posted and the flag stays false.
        if (!isFontChanging) {
            if (contentView != null && (canEnableEffect() || canAutoScroll())) {
                isFontChanging = true;
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BookBrowserFragment.this.menuEnabled) {
                            BookBrowserFragment.this.setTtsVisible(true);
                        }
                        BookBrowserFragment.this.refreshMenuState();
                        BookBrowserFragment.setFontChanging(BookBrowserFragment.this, false);
                    }
                }, 200L);
            }
        }
    }

    /**
     * Any note menu is refreshed after a window closes, so it reflects the new state.
     */
    private void dismissWindow(int windowid) {
        mControl.dissmiss(windowid);
        if (bookLoader != null)
            bookLoader.refresh();
    }

    public static String getBookId(BookBrowserFragment fragment) {
        return fragment.bookId;
    }

    public static Searcher getSearcher(BookBrowserFragment fragment) {
        return fragment.searcher;
    }

    public static BookHighLight setBookHighLight(BookBrowserFragment fragment, BookHighLight highLight) {
        fragment.bookHighLight = highLight;
        return highLight;
    }

    public static IAdPosManager getAdPosManager2(BookBrowserFragment fragment) {
        return fragment.adPosManager2;
    }

    public static String callGetNoteContent(BookBrowserFragment fragment, String start, String end, boolean flag) {
        return fragment.getNoteContent(start, end, flag);
    }

    public static boolean setReadingMode(BookBrowserFragment fragment, boolean reading) {
        fragment.readingMode = reading;
        return reading;
    }

    private void postPendingRefresh() {
        // The flag is cleared before posting, so the refresh is queued at most once per request.
        // It goes to the front of the queue so it runs before other pending messages.
        if (pendingRefresh) {
            pendingRefresh = false;
            Handler handler = getHandler();
            if (handler != null) {
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        BookBrowserFragment.this.refreshReadSettings();
                    }
                });
            }
        }
    }

    private void insertChapPageAdv() {
        LOG.D("chapad2", "insertChapPageAdv mIsChapPageAdvInserted: " + isCancelled);
        // isCancelled doubles as an already-inserted flag: the chapter page ad is inserted at most
        // once while it stays true.
        if (!isCancelled && bookController != null && bookController.getBookItem() != null) {
            isCancelled = true;
            new ChapterPageAdTask(layoutCore, bookController.getBookItem().mBookID).insert();
        } else {
            LOG.D("chapad2", "insertChapPageAdv not valid, so return");
        }
    }

    private final void closeActivity() {
        activity.closeReader();
    }

    private void releaseCommonWindow() {
        // The window is detached from its parent if it has one; the references are then cleared
        // either way, so a later call is harmless.
        if (commonWindow != null) {
            ViewGroup parent = (ViewGroup) commonWindow.getParent();
            if (parent != null)
                parent.removeView(commonWindow);
        }
        commonWindow = null;
        webView = null;
        WebWindowManager.getInstance().setWebWindow(null);
    }

    public static void callOpenKnowledge(BookBrowserFragment fragment, boolean isLegalCurrentPosition, String bookNoteStart,
            String quoteContent, String word) {
        fragment.openKnowledge(isLegalCurrentPosition, bookNoteStart, quoteContent, word);
    }

    public static boolean isRestored(BookBrowserFragment fragment) {
        return fragment.restored;
    }

    public static void callShareNote(BookBrowserFragment fragment, String bookNote, String bookNoteStart, int noteType) {
        fragment.shareNote(bookNote, bookNoteStart, noteType);
    }

    public static boolean setAdShown(BookBrowserFragment fragment, boolean shown) {
        fragment.adShown = shown;
        return shown;
    }

    public static boolean isSpecialBook(BookBrowserFragment fragment) {
        return fragment.isSerializedEpub();
    }

    public static boolean isAdLoadingOf(BookBrowserFragment fragment) {
        return fragment.isAdLoading;
    }

    public static void callOnNoteAction(BookBrowserFragment fragment, int action, String start, String content) {
        fragment.onNoteAction(action, start, content);
    }

    public static SeekState getSeekState(BookBrowserFragment fragment) {
        return fragment.seekState;
    }

    // 无菜单显示时，根据配置显示或隐藏顶部信息栏
    private void updateTopInfobar() {
        WindowControl mControl = this.mControl;
        // With a menu showing, the infobar is left as it is.
        if (mControl == null || !mControl.hasShowMenu()) {
            // Auto-scroll always hides the infobar and skips marking it pending.
            if (ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll) {
                mPresenter.hideTopInfobar();
                return;
            }
            // The infobar is marked pending before it is shown or hidden, so the presenter knows
            // it was evaluated.
            mPresenter.topInfobarPending = true;
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar && canShowTopInfobar()) {
                mPresenter.prepareTopInfobar();
                mPresenter.showTopInfobar(bookPath, getBookName());
            } else {
                mPresenter.hideTopInfobar();
            }
        }
    }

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
                    SensorsTracker.trackButtonClick("\u9605\u8bfb\u5668", "readMachineAutoReading", "1");
                } catch (Exception e) {}
                ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this))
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
                    BookContent content = BookBrowserFragment.this.bookController;
                    if (content != null && content.getBookItem() != null) {
                        app.analytics.EventLogger.clickEvent("reading", BookBrowserFragment.this.bookController.getBookItem().mName,
                                "" + BookBrowserFragment.this.bookController.getBookItem().mBookID,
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
                BookBrowserFragment.this.activeWindow = null;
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
        fragment.onTransactCommand(bundle, args);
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

    public static Activity_BookBrowser_TXT getBookActivity(BookBrowserFragment fragment) {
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
        if (!isFinishing() && !bookController.isPreviewMode()) {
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
                            BookBrowserFragment.this.finish();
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
        bookview.ImagePreviewer previewer = chapterNavigator;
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
            if (bookController.hasCatalog() && bookController.hasCatalog()) {
                loadCatalog();
                layoutCore.setCatalogStatus(((bookcore.BookChapterModel) bookController).isBookOver());
                if (bookController.getBookItem() != null) {
                    bookController.getBookItem().mBookOverStatus = ((bookcore.BookChapterModel) bookController).isBookOver() ? 1 : 0;
                }
            }
        } else if (bookController.getBookItem() != null && bookController.getBookItem().mBookOverStatus == 1) {
            layoutCore.setCatalogStatus(true);
        }
        if (!isOnlineBook() && bookController.hasCatalog()) {
            loadCatalog();
        }
        BookContent content = bookController;
        if (content instanceof bookcore.ChapterPage) {
            ((bookcore.ChapterPage) content).attachFragment(this);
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
                    bookController.setStartPosition(position);
                }
            }
        }
        layoutCore.setAdItemCallback(adItemCallback);
        boolean opened = bookController.isOpened();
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
                                if (!BookBrowserFragment.this.isClosing) {
                                    BookBrowserFragment.this.isClosing = true;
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
            finishWithResult(9, null, "on onJNIEventBookOpenSuccess -- getOpenError="
                    + (openedCore != null && openedCore.getOpenError() != null ? layoutCore.getOpenError().code : -1) + "::");
            finish();
            return;
        }
        // This is posted to the handler so it runs after the current open work. It rechecks the
        // activity because the screen may have gone by then.
        if (isOnlineBook() && !bookController.hasCatalog() && getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (BookBrowserFragment.this.getActivity() == null) {
                        return;
                    }
                    if (BookBrowserFragment.this.bookController.hasCatalog()) {
                        BookBrowserFragment.this.loadCatalog();
                        BookBrowserFragment fragment = BookBrowserFragment.this;
                        fragment.layoutCore.setCatalogStatus(((bookcore.BookChapterModel) fragment.bookController).isBookOver());
                        if (BookBrowserFragment.this.bookController.getBookItem() != null) {
                            BookBrowserFragment.this.bookController.getBookItem().mBookOverStatus =
                                    ((bookcore.BookChapterModel) BookBrowserFragment.this.bookController).isBookOver() ? 1 : 0;
                        }
                    }
                }
            });
        }
        initGraphKeyword();
        updateTopInfobar();
        updateChapterIndex();
        // The preload limits are static, so they affect every reader instance. An online book
        // without a catalog preloads 8 pages or chapters each way, up to 20 chapters. Other books
        // preload 1 each way, up to 4.
        if (isOnlineBook() && !bookController.hasCatalog()) {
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
        bookChangeNotifier.update(chapterNumber, voicePlayer);
        setOpenMode(bookController.getOpenMode());
        updateFullscreenBackground();
        initAnnotationHelper();
        insertChapPageAdv();
        bookDataHelper = new b9.BookPageLayer(activity, bookView, highLighter, layoutCore, bookController);
        BookContent pageContent = bookController;
        // Ad items are cleared before they are inserted, so reopening the same content does not
        // duplicate them.
        if (pageContent instanceof bookcore.ChapterPage) {
            bookcore.ChapterPage chapterPage = (bookcore.ChapterPage) pageContent;
            chapterPage.clearAdItems();
            chapterPage.insertAdItems(false, null);
            chapterPage.refreshAdItems();
            chapterPage.attachFragment(this);
        }
        // The read widget is created only once per fragment. The proxy may return null, in which
        // case no data is bound.
        if (readWidget == null) {
            IReadWidget widget = ProxyFactory.createProxy(BusinessProxy.class).getReadWidget(getActivity(), rootLayout);
            readWidget = widget;
            if (widget != null) {
                widget.initDataManager(String.valueOf(bookController.getBookItem().mBookID), getBookDataType());
                readWidget.setBookName(bookController.getBookItem().mName);
                readWidget.setFileName(bookPath);
            }
        }
        BookItem item = bookController.getBookItem();
        // bookId falls back to "0" when there is no book item. That value also feeds the duration
        // trackers below.
        bookId = item == null ? "0" : String.valueOf(item.mBookID);
        // The cover is downloaded only for books with a nonzero id whose cover file is missing.
        if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            String coverPathName = PATH.getCoverPathName(item.mFile);
            VolleyLoader.getInstance().get(coverUrl, coverPathName, null);
        }
        if (bookController.getBookItem().mResourceType == 1) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(bookController.getBookItem().mBookID));
            map.put("magazingID", String.valueOf(bookController.getBookItem().mResourceId));
            map.put("src", String.valueOf(bookController.getBookItem().mBookSrc));
            map.put("bookname", bookController.getBookItem().mName);
            BEvent.event("bk_magazine", map);
            bookLoader = new b9.BookNoteMenu(activity, layoutCore, bookController);
            // The subscription is checked in the preferences first and then in the magazine store.
            // Once it is true, neither lookup runs again.
            if (!magazineSubscribed) {
                magazineSubscribed = SPHelper.getInstance().getInt(String.valueOf(bookController.getBookItem().mResourceId), 0) != 0;
            }
            if (!magazineSubscribed) {
                magazineSubscribed = y5.MagazineStore.getInstance().getSubscribeCount(bookController.getBookItem().mResourceId) > 0;
            }
            if (magazineSubscribed) {
                bookLoader.onSubscribed();
            }
        }
        // The guide is shown only when there is no openSource, the guide has not been seen, simple
        // mode is off and text-to-speech is not open.
        if (TextUtils.isEmpty(openSource) && !SPHelperTemp.getInstance().getBoolean("guideNew12", false)
                && !t8.AppState.isSimpleMode()) {
            TWSManager manager = twsManager;
            if (manager == null || !manager.isPendingEnter) {
                if (guideUi == null) {
                    guideUi = new GuideUI();
                }
                guideUi.showGuideReaderCenter(getActivity(), "guideNew12");
                guideShowing = true;
                guideUi.setmIDismissListener(new GuideUI.IDismiss() {
                    @Override
                    public void dismiss(String guideKey) {
                        // Only dismissal of this particular guide key leads to the follow-up
                        // window or the side guide.
                        if ("guideNew12".equals(guideKey)) {
                            if (t8.AppState.isSimpleMode()) {
                                BookBrowserFragment.this.showReadMenu();
                            } else {
                                BookBrowserFragment.this.showSideGuide();
                            }
                        }
                    }
                });
            }
        }
        galleryManager = new GalleryManager(activity, layoutCore);
        insertBetweenPageAds();
        // startChapter is one-based and 0 means no jump. For example, 3 moves to the position
        // built from chapter index 2.
        int chapter = startChapter;
        if (chapter != 0) {
            layoutCore.onGotoPosition(core.createPosition(chapter - 1, 0, false));
        }
        if (bookController.getBookItem().mBookID != 0) {
            sb.RelationManager.getInstance().requestRelation(bookController.getBookItem().mBookID, 3, 1, relationCallback);
        }
        // bookOpened becomes true only after layout, ads and the relation request have been set
        // up.
        bookOpened = true;
        pageLoaded = true;
        reportEnterReadPage();
        BookView view = bookView;
        if (view != null) {
            view.setCallOnJNIEventBookOpenSuccess(true);
        }
        listenDuration.setBookId(bookId);
        readDuration.setBookId(bookId);
        readDuration.setBookHash(bookId, bookPath);
        String listenChapter = String.valueOf(bookController.getChapterIndex());
        // The chapter is credited to listening time while the read-aloud is playing, and to
        // reading time otherwise.
        if (ttsController != null && ttsController.isPlayingOrPaused()) {
            listenDuration.appendChapter(listenChapter);
        } else {
            String readChapter = String.valueOf(bookController.getChapterIndex());
            readDuration.appendChapter(readChapter);
        }
        BookContent chapterContent = bookController;
        // The network chapter limit is set only when the new chapter count is positive.
        if (chapterContent != null && chapterContent.getBookItem() != null && bookController.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(bookController.getBookItem().mNewChapCount);
        }
        BookContent updateContent = bookController;
        // Update checks run only for books without a catalog that have a nonzero id and are not
        // finished.
        if (updateContent != null && updateContent.getBookItem() != null && !bookController.hasCatalog()
                && bookController.getBookItem().mBookID != 0 && bookController.getBookItem().mBookOverStatus == 0) {
            checkUpdateNotify();
        }
        // Book info is skipped only for a preview that is still open.
        if (!bookController.isPreviewMode() || isFinishing()) {
            this.mPresenter.initNewRecBook(bookController);
        }
        initAnnotationHelper();
        initPageRange();
        updateCircleInfo();
        ChapterAdManager.getInstance().requestTaskInfo(getBookIdString(), new ChapterAdManager.TaskInfoCallback() {
            @Override
            public void onResult(i9.ReadTaskInfo info) {
                // Null results and results for a closed screen are dropped. The UI work is posted
                // to the main handler and checks the activity again before touching views.
                if (info == null) {
                    return;
                }
                if (BookBrowserFragment.this.isFinishing()) {
                    return;
                }
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (BookBrowserFragment.this.getActivity() != null) {
                            i9.ReadTaskInfo.Task task = info.task;
                            if (task != null) {
                                BookBrowserFragment.this.readTaskInfo = task;
                                BookBrowserFragment.this.showReadTask();
                            }
                            BookBrowserFragment fragment = BookBrowserFragment.this;
                            if (fragment.chapterController == null) {
                                fragment.chapterController = new app.reader.popup.ReadPopupManager();
                            }
                            BookBrowserFragment host = BookBrowserFragment.this;
                            host.chapterController.setActivity(host.getActivity());
                            BookBrowserFragment.this.chapterController.show(info);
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
            BookContent adContent = bookController;
            if (adContent != null && adContent.getBookItem() != null && bookController.getBookItem().mBookID != 0) {
                if (bookshelfAdHelper == null) {
                    bookshelfAdHelper = new o5.BookshelfAdHelper();
                }
                bookshelfAdHelper.setRenderConfig(configChanger.getRenderConfig());
                o5.BookshelfAdHelper adHelper = bookshelfAdHelper;
                BookContent bindContent = bookController;
                adHelper.bind(this, bindContent, layoutCore, bindContent.getBookItem().mBookID);
                bookshelfAdHelper.loadAd(bookController.getBookItem().mBookID);
            }
        }
        TWSManager manager = twsManager;
        if (manager.isPendingEnter) {
            onTwsPageChanged(manager.getChapterId(), 0);
        }
        // The event code received by this method is passed on unchanged to the page event handler.
        handlePageEvent(eventCode, 1, false, null);
        this.mPresenter.loadChapterData(getBookIdString());
        readDuration.start();
        openFinished = true;
        // The orientation change is delayed by 200 ms. A screen orientation of 1 without forced
        // portrait requests 0. Every other case requests 1, records portraitRequested and asks the
        // dialog controller for its view.
        if (getScreenDirection() == 1 && !isFreeAdMode()) {
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setRequestedOrientation(0);
                }
            }, 200L);
        } else {
            portraitRequested = true;
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setRequestedOrientation(1);
                    BookBrowserFragment.getBookActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
                }
            }, 200L);
        }
        postCheckShowAudio();
        // The presenter is null-checked before reporting the open and loading chapter content.
        FragmentPresenter mPresenter = this.mPresenter;
        if (mPresenter != null) {
            ((BookBrowserPresenter) mPresenter).reportOpen(getBookIdString(), String.valueOf(bookController.getChapterId()));
            this.mPresenter.loadChapterContent(getBookIdString(), false);
        }
    }

        private void showBrightWindow(final WindowReadBright window) {
            window.isImmersive = isImmersive2();
            window.setListenerWindowStatus(new ListenerWindowStatus() {
                    @Override
                    public void onOpened(int code) {}

                    @Override
                    public void onClosed(int code) {
                        SystemBarUtil.closeNavigationBar(getActivity());
                    }
            });

            final float curBrightness;
            boolean isAuto;
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {// 夜间模式
                isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                curBrightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
            } else {// 白天模式
                isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                curBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
            }
            // The brightness is stored as a fraction and the window works in whole percent: range
            // 100, step 10. A stored 0.45 shows as 45.
            window.init(100, 10, (int)(curBrightness * 100), 1, isAuto);
            // The general config's night flag follows the theme name, not isNightMode(), so a
            // theme starting with "theme_bg_yejian" counts as night here.
            boolean nightMode = (ConfigMgr.getInstance().getReadConfig().mUseTheme).startsWith("theme_bg_yejian");
            ConfigMgr.getInstance().getGeneralConfig().changeNight(nightMode);
            // The current theme is recorded as the read style only in day mode, so the night theme
            // never replaces the remembered day style.
            if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
            }

            window.setListenerBright(new ListenerBright() {
                    @Override
                    public void onChangeBright(float brightness) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            // The slider reports percent and config keeps a fraction, so 60 is
                            // stored as 0.6. Moving it by hand always turns off auto brightness
                            // for the active mode.
                            configChanger.neightBrightnessTo(brightness / 100);
                            configChanger.enableNeightAutoBrightness(false);
                            // After auto was just disabled, the window's system switch is synced
                            // from config so it shows off.
                            window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                        } else {
                            configChanger.brightnessTo(brightness / 100);
                            configChanger.enableAutoBrightness(false);
                            window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                        }
                        window.setEnableSysBright(false);

                        // This flag is read and cleared when the new brightness window closes, so
                        // one click event is sent per adjustment session.
                        BookBrowserFragment.setBrightnessChanged(BookBrowserFragment.this, true);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("val", String.valueOf(brightness));
                        BEvent.event("bkmu0702", map);

                        BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    }

                    @Override
                    public void onSwitchNight(boolean isNight) {
                        configChanger.enableNightMode(isNight, bookController.getNightModeParam());

                        ArrayMap<String, String> map2 = new ArrayMap<>();
                        map2.put("tg", isNight ? "1" : "0");
                        // 夜间模式开关
                        BEvent.event("bkmu0701", map2);
                    }

                    @Override
                    public void onSwitchSys(boolean isAuto) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.enableNeightAutoBrightness(isAuto);
                        } else {
                            configChanger.enableAutoBrightness(isAuto);
                        }
                        // Turning auto on hands brightness to the system setting; turning it off
                        // reapplies the stored config value.
                        if (isAuto) {
                            BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setBrightnessToSystem();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", "1");
                            BEvent.event("bkmu0703", map);
                        } else {
                            BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", "0");
                            BEvent.event("bkmu0703", map);
                        }
                    }

                    @Override
                    public void onSeekBright(float brightness) {
                    }
            });

            window.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayMap<String, String> tmap = new ArrayMap<>();
                        // The event records the state being switched to, which is the inverse of
                        // the current protect-eyes flag.
                        tmap.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                        tmap.put("pos", "2");
                        BEvent.event("mu05080101", tmap);
                        Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                        // This reads the flag after the change call, so the icon reflects the new
                        // state, assuming that call updates the config at once.
                        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                            window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                        } else {
                            window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
                        }
                    }
            });

            window.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The window is dismissed before the settings screen starts so it does not
                        // stay over the reader on return.
                        mControl.dissmiss(window.getId());
                        APP.startActivity(new Intent(getActivity(), ActivitySettingProtectEyes.class));
                        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                        // Returning false does not consume the long press, so a normal click may
                        // still follow.
                        return false;
                    }
            });

        }

        public static void callRefreshMenuState(BookBrowserFragment fragment) {
            fragment.refreshMenuState();
        }

        public static BookshelfAdHelper getBookshelfAdHelper(BookBrowserFragment fragment) {
            return fragment.bookshelfAdHelper;
        }

        /**
         * Returns the value it set, so a call can be used inline.
         */
        public static boolean setBrightnessChanged(BookBrowserFragment fragment, boolean changed) {
            fragment.brightnessChanged = changed;
            return changed;
        }

        private boolean checkExitReward() {
            // No exit reward prompt before a book is open or while the default chapter is showing;
            // false lets the caller continue its normal exit.
            if (!bookOpened) {
                return false;
            }
            if (isDefaultChapter()) {
                return false;
            }
            //检查阅读任务
            ReadTimeBean readTimeBean = ReadTimeDataSource.getInstance().getReadTimeBean();
            // Today's stored reading time plus the current session's time; both come from the same
            // ReadTimeBean, so the sum is in that bean's unit.
            int readTime = readTimeBean.getTodayReadTime() + readTimeBean.getCurReadTime();
            Bundle readTaskInfo = RewardBridge.getReadTaskInfo();
            //当前任务金币数
            int curTaskCoin = -1;
            //当前任务时长
            int curTaskTime = -1;
            if (readTaskInfo != null) {
                //当前任务金币数
                curTaskCoin = readTaskInfo.getInt("param_cur_task_coin", -1);
                //当前任务时长
                curTaskTime = readTaskInfo.getInt("param_cur_task_time", -1);
            }
            LOG.E("退出阅读", "金币数 " + curTaskCoin);
            LOG.E("退出阅读", "今天阅读时长 " + readTime);
            LOG.E("退出阅读", "阅读任务完成时间 " + curTaskTime);
            // The exit prompt is only offered when more than 60000 ms (one minute) have passed
            // since lastAdShownTime, so it never follows an ad shown within the last minute.
            if (System.currentTimeMillis() - lastAdShownTime > 60000L) {
                //当前阅读时长达到要求，差5秒时
                if (curTaskTime > 0 && curTaskCoin > 0 && (readTime + 5 >= curTaskTime)) {
                    showFooterDialog(curTaskTime - readTime, curTaskCoin);
                    return true;
                }
            }
            return false;

        }

        private PageEvent findLayout(String key) {
            Map<String, PageEvent> layouts = ConfigMgr.getInstance().getLayouts();
            Iterator<Map.Entry<String, PageEvent>> it = layouts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, PageEvent> entry = it.next();
                PageEvent value = entry.getValue();
                // Layouts are matched by PageEvent.name, not map key. The first match in iteration
                // order wins, and null means none. key must not be null.
                if (key.equals(value.name)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * All three must hold: a holder exists, the dict plugin meta file is present, and the
         * holder reports it installed. The null check comes first so isInstall is never called on
         * null.
         */
        private boolean isDictPluginReady(){
            return adCallbackHolder != null &&
                    FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                    && adCallbackHolder.isInstall(0d, false);
        }

        private final void openBook(int bookID, int chapterId) {
            openBookAt(bookID, chapterId, true);
        }

        private void showBrightWindowNew() {

            final WindowReadBrightNew window = new WindowReadBrightNew(getActivity());
            // Kept as the current dialog until onClosed clears it with setDialogWindow(null).
            dialogWindow = window;
            window.isImmersive = isImmersive2();
            window.setListenerWindowStatus(new ListenerWindowStatus() {
                    @Override
                    public void onOpened(int code) {}

                    @Override
                    public void onClosed(int code) {
                        SystemBarUtil.closeNavigationBar(getActivity());
                        // One click event summarizes the whole session, with the mode at close
                        // time; the flag is cleared first so the next opening starts clean.
                        if (BookBrowserFragment.this.brightnessChanged) {
                            BookBrowserFragment.setBrightnessChanged(BookBrowserFragment.this, false);
                            Map<String, String> map = new ArrayMap<String, String>();
                            map.put("bar", "mutil");

                            map.put("page_type", "reading");
                            map.put("cli_res_type", "change_brightness");
                            map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                            map.put("book_type", bookType);
                            //点击事件
                            BEvent.clickEvent(map, true, null);
                        }
                        BookBrowserFragment.setDialogWindow(BookBrowserFragment.this, null);
                    }
            });

            final float curBrightness;
            boolean isAuto;
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {// 夜间模式
                isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                curBrightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
            } else {// 白天模式
                isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                curBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
            }
            // Same 100/10 percent setup as the older window, with an extra true flag for this
            // variant.
            window.init(100, 10, (int)(curBrightness * 100), 1, isAuto, true);
            boolean nightMode = (ConfigMgr.getInstance().getReadConfig().mUseTheme).startsWith("theme_bg_yejian");
            ConfigMgr.getInstance().getGeneralConfig().changeNight(nightMode);
            if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
            }

            window.setListenerBright(new ListenerBright() {
                    @Override
                    public void onChangeBright(float brightness) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.neightBrightnessTo(brightness / 100);
                            configChanger.enableNeightAutoBrightness(false);
                        } else {
                            configChanger.brightnessTo(brightness / 100);
                            configChanger.enableAutoBrightness(false);
                        }

                        BookBrowserFragment.setBrightnessChanged(BookBrowserFragment.this, true);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("val", String.valueOf(brightness));
                        BEvent.event("bkmu0702", map);

                        BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    }

                    @Override
                    public void onSwitchNight(boolean isNight) {
                        configChanger.enableNightMode(isNight, bookController.getNightModeParam());

                        ArrayMap<String, String> map2 = new ArrayMap<>();
                        map2.put("tg", isNight ? "1" : "0");
                        // 夜间模式开关
                        BEvent.event("bkmu0701", map2);
                    }

                    @Override
                    public void onSwitchSys(boolean isAuto) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.enableNeightAutoBrightness(isAuto);
                        } else {
                            configChanger.enableAutoBrightness(isAuto);
                        }
                        if (isAuto) {
                            BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setBrightnessToSystem();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", "1");
                            BEvent.event("bkmu0703", map);
                        } else {
                            BookBrowserFragment.getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", "0");
                            BEvent.event("bkmu0703", map);
                        }
                    }

                    @Override
                    public void onSeekBright(float brightness) {
                    }
            });

            // 900000001 is the id this window is shown under in mControl.
            mControl.show(900000001, window);

        }

        public static void callHandleAction(BookBrowserFragment fragment, int action) {
            fragment.handleAction(action);
        }

        public static AbsWindow setSecondaryWindow(BookBrowserFragment fragment, AbsWindow window) {
            fragment.secondaryWindow = window;
            return window;
        }

        public static void callLoadChapter(BookBrowserFragment fragment, int bookID, int chapterID, boolean read) {
            fragment.loadChapter(bookID, chapterID, read);
        }

        public static void callUpdateToolbar(BookBrowserFragment fragment, boolean show) {
            fragment.updateToolbar(show);
        }

        public static boolean isBlocked(BookBrowserFragment fragment) {
            return fragment.isBlocked;
        }

        private final void openBookAt(final int bookID, final int chapterID, boolean read) {
            TWSManager manager = twsManager;
            // The TWS manager is notified of the chapter change first, even when opening later
            // stops early on the no-network or cached path.
            if (manager != null) {
                manager.setCurrentChapter(chapterID);
            }
            // The opening dialog only appears when a book is already open, for example when
            // switching chapters. Cancelling it sets hasReported, which keeps later open-failure
            // reporting from being sent for that attempt.
            if (bookOpened) {
                // Reset before each new open so a failure of this attempt can be reported again.
                hasReported = false;

                showProgressDialog(getResources().getString(R.string.opening_tip), new DownloadManager2.FeeCancelCallback() {

                        @Override
                        public void onCancel(Object obj) {
                            BookBrowserFragment.this.hasReported = true;
                            super.onCancel(obj);
                        }
                }, null);
            }
            // The book id is written before any early return, so both the no-network and cached
            // branches leave the book item pointing at the requested book.
            bookController.getBookItem().mBookID = bookID;
            // -1 from getNetTypeImmediately is treated as no network. The progress dialog is
            // closed, page state 6 is shown, and message 405 carries the chapter id to the handler
            // before giving up without a token request.
            if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
                hideProgressDialog();
                refreshPage(6);
                Message msg = new Message();
                msg.what = 405;
                msg.arg1 = chapterID;
                getHandler().sendMessage(msg);
                // mPresenter may be null here, so the coin countdown is only stopped when a
                // presenter exists.
                if (mPresenter != null) {
                    mPresenter.updateCoinCountDownState(false);
                }
                return;
            }
            // For a fee book only a repeat request for the chapter last tried counts as cached;
            // for other books the isFinished flag alone decides. Reaching this branch means no
            // token is requested and the current content is shown as is.
            boolean isCacheChapter = isFeeBook() ? lastChapterId == chapterID : isFinished;
            if (isCacheChapter) {
                hideProgressDialog();
                refreshPage(8);
                Message msg = new Message();
                msg.what = 405;
                msg.arg1 = chapterID;
                getHandler().sendMessage(msg);
                // Failure details are only reported when the book file passes the checker. Without
                // it, the cached branch returns silently.
                if (BookFileChecker.isValid(bookPath)) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("book_id", String.valueOf(bookID));
                    map.put("bookPath", bookPath);
                    ZLError zlError;
                    // A fee book reports the engine's last error plus the chapter id. Other books
                    // report the open error.
                    if (isFeeBook()) {
                        zlError = layoutCore.getLastError();
                        map.put("serialized_epub_mark", String.valueOf(1));
                        map.put("chapter_id", String.valueOf(chapterID));//章节ID
                    } else {
                        zlError = layoutCore.getOpenError();
                    }
                    if (zlError != null) {
                        map.put("scene_reason_code", String.valueOf(zlError.code));//场景原因码
                        String errorMsg = zlError.toString();
                        // For fee books the message joins both engine errors and adPosId. A null
                        // open error becomes an empty segment rather than "null".
                        if (isFeeBook()) {
                            errorMsg = "getLastError=" + errorMsg + " ; getOpenError=" + (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString()) + " ; " + adPosId;
                        }
                        map.put("error_msg", errorMsg);//场景原因描述
                    }
                    map.put("scene_reason", String.valueOf(3));
                    // "0" means the book was already open, and the report goes through
                    // BookReporter. "1" means a first open, and the report is sent as an OPEN_BOOK
                    // event.
                    map.put("isOpenBook", bookOpened ? "0" : "1");
                    if (bookOpened) {
                        BookReporter.getInstance().report(map);
                    } else {
                        ReportSender.send(ReportField.OPEN_BOOK, map);
                    }

                }
                return;
            }
            // A trace line goes into the reporter's log before the token request, so a later
            // failure report can be matched to this chapter.
            BookReporter.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId=" + bookID + ",chapter=" + chapterID);
            //获取章节token
            ChapterTokenTask task = new ChapterTokenTask(bookID, chapterID, read);
            // The token request is asynchronous; DrmCallback gets the chapter and book ids so the
            // reply can be tied back to this request.
            DownloadManager3.getInstance().requestToken(task, new DrmCallback(this, chapterID, bookID));
        }

    /**
     * Builds and shows the flip-mode picker. Choosing a mode checks each case that forbids it
     * before the effect and read mode are switched together.
     */
    private void showFlipModeWindow() {
        final WindowReadFlipMode flipWindow = new WindowReadFlipMode(getActivity(), bookController, isFreeAdModeNotDefault());
        flipWindow.isImmersive = isImmersive2();
        try {
            SensorsTracker.trackReadSettingsButton("翻页方式", "none", "翻页方式", buildSensorPageInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        flipWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                if (BookBrowserFragment.this.readMenuBar != null) {
                    BookBrowserFragment.this.readMenuBar.showBottomLayout(0);
                }
            }

            @Override
            public void onOpened(int id) {
            }
        });
        flipModeWindow = flipWindow;
        flipWindow.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The view tag holds the effect mode. Mode 3 is paired with scroll reading below
                // and every other value with page reading.
                final int effectMode = (Integer) view.getTag();
                boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                Configuration configuration = BookBrowserFragment.this.getResources().getConfiguration();
                // orientation 2 is Configuration.ORIENTATION_LANDSCAPE. A null configuration
                // counts as portrait.
                boolean isLandscape = configuration != null && configuration.orientation == 2;
                // In landscape with two-page layout on, only mode 1 is accepted; any other choice
                // shows a toast and leaves the current mode as it is.
                if (effectMode != 1 && isLandscape && enableTwoPage) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                }
                if (effectMode == 3 && bookController.isVerticalLayout()) {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                }
                if (effectMode == 3 && layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    return;
                }
                if (effectMode == 3 && bookController.isScrollForbidden()) {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }
                // When scrolling is restricted, the layout is refreshed and the mode is not
                // changed.
                if (effectMode == 3 && isScrollRestricted()) {
                    BookBrowserFragment.this.refreshReaderLayout();
                    return;
                }
                // A patch page on the current page is removed before switching to scroll mode. The
                // switch itself still goes ahead.
                if (effectMode == 3 && isPatchPage()) {
                    layoutCore.removeCurtPatchPage();
                }
                // 切换翻页效果与阅读模式
                Runnable applyEffect = new Runnable() {
                    @Override
                    public void run() {
                        // The effect and the read mode must change together: mode 3 needs Scroll,
                        // and everything else needs Read.
                        flipWindow.setPageItemSelector(view);
                        configChanger.turnBookEffectTo(effectMode);
                        if (effectMode == 3) {
                            configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        BookBrowserFragment.this.isFlipMode = false;
                        if (BookBrowserFragment.this.readMenuBar != null) {
                            BookBrowserFragment.this.readMenuBar.setFlipChanged();
                        }
                        ReadStatLogger.onFlipModeChanged(getBookIdString(), getBookName());
                    }
                };
                // The change runs through runOnFragment rather than directly inside the click
                // handler.
                BookBrowserFragment.this.getHandler().post(applyEffect);
            }
        });
        mControl.show(900000001, flipWindow);
        // If the "type_all" switch is off and the saved mode is 3, item 1 is shown as selected
        // instead, though the saved config keeps 3.
        flipWindow.setPageItemSelector(!FeatureSwitch.getInstance().isEnabled("type_all") && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3
                ? 1 : ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
        WindowReadMenu menu = readMenuBar;
        if (menu != null) {
            // 8 is View.GONE. The closed listener above sets the bottom layout back to 0, which is
            // View.VISIBLE.
            menu.showBottomLayout(8);
        }
        // This sends the "字体" click label even though the window shown is the flip-mode window.
        try {
            SensorsTracker.trackReadSettingsButton("字体", "none", "字体", buildSensorPageInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void refreshPage2(BookBrowserFragment fragment) {
        fragment.scheduleRefresh();
    }

    public static void applyTtsConfig(BookBrowserFragment fragment, WindowReadTTS tts, Config_Read read) {
        fragment.enterTtsMode(tts, read);
    }

    public static void reportEventParams(BookBrowserFragment fragment, String first, String second, String third) {
        fragment.reportUnderlineClick(first, second, third);
    }

    public static void resetLayout(BookBrowserFragment fragment) {
        fragment.loadReadAd();
    }

    public static boolean setBlocked(BookBrowserFragment fragment, boolean blocked) {
        fragment.isBlocked = blocked;
        return blocked;
    }


    /**
     * Returns true only for non-empty text that starts with the "JsonParam:" prefix. Null and
     * empty text both give false.
     */
    private boolean isJsonParam(String text) {
        if (!TextUtils.isEmpty(text) && text.startsWith("JsonParam:")) {
            return true;
        } else {
            return false;
        }
    }

    private final void notifyPageChanged(int id) {
        if (dividePageCallback != null) {
            dividePageCallback.onChange(id);
        }
    }


    private void refreshEyeProtect() {
        AbsWindow menuWindow = mControl.getMenuWindows();
        if (menuWindow != null && menuWindow instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) menuWindow).refreshEyeProtectImage();
        }
    }

    /**
     * Does nothing until layouts, themes and styles have all loaded, because the font window needs
     * all three lists.
     */
    private void showFontWindow() {
        if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0 ||
                ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }
        // Window level: 0 when the style can't be adjusted, 2 for an adjustable vertical layout,
        // and 1 for an adjustable horizontal one.
        int windowLevel = 0;
        if (bookController.isStyleAdjustable()) {
            if (bookController.isVerticalLayout()) {
                windowLevel = 2;
            } else {
                windowLevel = 1;
            }
        } else {
            windowLevel = 0;
        }
        final WindowReadFont windowFont = new WindowReadFont(getActivity(), bookController,
                layoutCore.getLanguageMode(), windowLevel, isFreeAdModeNotDefault());
        windowFont.setSerialBookManager(bookshelfAdHelper);
        windowBase = windowFont;
        String fontName = configChanger.getRenderConfig().getFontFamily();
        if (fontName != null) {
            fontName.equals("");
        }
        windowFont.isImmersive = isImmersive2();
        windowFont.setListener(configChanger.getRenderConfig().getFontSize(), fontListener);

        windowFont.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme,
                ConfigMgr.getInstance().getReadConfig().mUseLayout,
                ConfigMgr.getInstance().getReadConfig().mUseStyle);
        windowFont.setSummaryMap(ConfigMgr.getInstance().getThemes(),
                ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());


        windowFont.setListenerStyleItem(styleClickListener);


        setupReadTypeWindow(windowFont);


        windowFont.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int ID) {
            }

            @Override
            public void onClosed(int ID) {
                // The brightness flag is reset and the click event sent only when TTS is playing
                // as the window closes.
                if (BookBrowserFragment.this.isTtsRunning) {
                    BookBrowserFragment.this.brightnessChanged = false;
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", bookType);
                    BEvent.clickEvent(map, true, null);

                }
                SystemBarUtil.closeNavigationBar(getActivity());
                //隐藏字体工具窗口时关闭字体引导条
                if (getGuideUi(BookBrowserFragment.this) != null && getGuideUi(BookBrowserFragment.this).getGuideSN() == 19) {
                    getGuideUi(BookBrowserFragment.this).dismiss();
                }

                // Clears the reference stored in windowBase when this window was opened.
                BookBrowserFragment.this.windowBase = null;
            }

        });

        mControl.show(900000001, windowFont);

        updateReadTypeWindow(windowFont.getWindowReadType());

        showGuideOld19("guideOld19");
    }

    public static int getPageTurnCount(BookBrowserFragment fragment) {
        return fragment.currentChapterIndex;
    }

    public static void setReadState(BookBrowserFragment fragment, int readState) {
        fragment.clearBookRelationData(readState);
    }

    public static BookmarkMenu getSceneModel(BookBrowserFragment fragment) {
        return fragment.bookmarkMenu;
    }


    /**
     * Returns viewWidth, which starts at -1 until it is set.
     */
    public static int getLastPosition(BookBrowserFragment fragment) {
        return fragment.viewWidth;
    }

    public static void applyReadMenuBar(BookBrowserFragment fragment, ReadMenu_Bar menuBar) {
        fragment.setupReadMenuBar(menuBar);
    }

    @TargetApi(11)
    private float getTranslation(View view, boolean direction) {
        return direction ? view.getTranslationX() : view.getTranslationY();
    }

    /**
     * Runs after pagination: refreshes the info bar and, when needed, reports fonts the engine
     * cannot render. It then ends the divide-page callback, or schedules a refresh if no callback
     * is set.
     */
    private final void refreshReadInfo() {
        layoutCore.onRefreshInfobar();
        if (bookController.needsFontCheck()) {
            String[] unSupportFonts = layoutCore.getUnSupportFonts();
            // fixZYFontName is called before the null check below, so it receives the array even
            // when it is null.
            TypefaceManager.getInstance().fixZYFontName(unSupportFonts);
            if (unSupportFonts != null) {
                for (int i = 0; i < unSupportFonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupportFonts[i]);
                }
            }
            showLostFontsPrompt(unSupportFonts);
        }
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            sendRefreshMessageDelayed();
        }
    }

    /**
     * Sets autoFlag when the stored comma-separated list holds the hash of bookId plus userName,
     * for example "12,-345". The flag is left as it was when either the user name or the book id
     * is empty.
     */
    private void checkSerialNotify() {
        String numStr = SPHelperTemp
                .getInstance()
                .getString("serialNotify", "");
        if (StringUtil.isEmpty(numStr)) {
            autoFlag = false;
        } else {
            String[] numArr = numStr.split(",");
            if (numArr.length == 0) {
                autoFlag = false;
            } else {
                String userName = Account
                        .getInstance()
                        .getUserName();
                if (!StringUtil.isEmpty(userName) && !StringUtil.isEmpty(bookId)) {
                    // This uses String.hashCode, so it can be negative and different pairs can
                    // share the same value. The stored entries must be written with the same
                    // formula.
                    int num = (bookId + userName).hashCode();
                    for (String strInfo : numArr) {
                        if (strInfo.equals(String.valueOf(num))) {
                            autoFlag = true;
                            return;
                        }
                    }
                    autoFlag = false;
                }
            }
        }
    }

    /**
     * Opens the TTS or TWS control window only when a book is open. Playback is paused while the
     * window is open and resumed when it closes.
     */
    private void showTtsWindow(int type) {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            activity.setProgressDialogNeedHideNavBar(true);
            SystemBarUtil.closeNavigationBar(getActivity());
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", String.valueOf(type));
            BEvent.event("bkmu1302", params);

            if (AppState.isTtsMode()) {
                if (ttsController.isStatus(TTSStatus.Play)) {
                    // The controller is disabled around the pause and the countdown-state update,
                    // then enabled again, with the pause and update in between.
                    ttsController.setEnabled(false);
                    ttsController.pausePlayback();
                    if (mPresenter != null) {
                        ((BookBrowserPresenter) mPresenter).sendCountDownState(3, null);
                    }
                    ttsController.setEnabled(true);
                }
            } else if (AppState.isTwsMode()) {
                twsManager.pauseTws(false);
            }
            Config_Read config = ConfigMgr.getInstance().getReadConfig();

            // Any mTTSMode value other than 0 is shown as choice 1.
            int read = config.mTTSMode == 0 ? 0 : 1;

            final WindowReadTTS windowRead = new WindowReadTTS(getActivity().getApplicationContext());
            activeWindow = windowRead;
            windowRead.isImmersive = isImmersive2();
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                // With the system bar hidden in settings, TWS mode still shows the status bar. The
                // window is padded by the menu head height, or by the real status bar height in
                // multi-window mode.
                if (AppState.isTwsMode()) {
                    SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                    activity.showSystemStatusBar();
                    if (!APP.isInMultiWindowMode) {
                        windowRead.setBarPadding(IMenu.MENU_HEAD_HEI);
                    } else {
                        windowRead.setBarPadding(getStatusBarHeight(getActivity()));
                    }
                }
            }
            windowRead.setTwsListener(new TtsMenuListener(this, config,
                    windowRead));
            windowRead.setListenerWindowStatus(new ListenerWindowStatus() {
                @Override
                public void onOpened(int id) {
                }

                @Override
                public void onClosed(int id) {
                    // Playback resumes only when the closed id matches this window. The navigation
                    // bar and status-bar cleanup below run for any id.
                    if (windowRead.getId() == id) {
                        if (AppState.isTtsMode()) {
                            ttsController.resumeFromPause();
                        } else if (AppState.isTwsMode()) {
                            twsManager.resumeFromChapter(twsManager.bookId, twsManager.getChapterId());
                        }
                        if (isTtsPlaying() && presenterOf(BookBrowserFragment.this) != null) {
                            ((BookBrowserPresenter) presenterOf(BookBrowserFragment.this)).sendCountDownState(2, null);
                        }
                    }
                    getBookActivity(BookBrowserFragment.this).setProgressDialogNeedHideNavBar(false);
                    SystemBarUtil.closeNavigationBar(getActivity());

                    setSearchWindow(BookBrowserFragment.this, null);
                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        SystemBarUtil.setSystemBarEnabled(getSystemBarTint(BookBrowserFragment.this), false);
                        getBookActivity(BookBrowserFragment.this).hideSystemStatusBar();
                    }
                }
            });
            windowRead.setIsListenRead(isListenRead);
            windowRead.setIsAIRead(isAiMode);
            windowRead.setIsRelation(hasAd);
            windowRead.init(AppState.isTwsMode() ? twsManager.getSpeedLevel() : config.mTTSSpeed,
                    AppState.timeout, ttsController.getLocalVoiceIdArray(), ttsController.getLocalVoiceNameArray(),
                    ttsController.getOnlineVoiceIdArray(), ttsController.getOnlineVoiceNameArray(), ttsController.getSupplier());
            windowRead.setButtomBackground(R.color.color_FA1A1C20);
            windowRead.noPaddingBottom = true;

            mControl.show(900000004, windowRead);
            windowRead.setTitleBarVisible(AppState.isTwsMode() && (TWSManager.getPlayerModeOf(twsManager) || isListenRead));
            // Last argument: 3 for TTS mode, 2 for AI read, and 1 otherwise.
            windowRead.setCheckText(read, config.mTTSVoiceL, config.mTTSVoiceO, AppState.isTtsMode() ? 3 : isAiMode ? 2 : 1);
            windowRead.setDiscountDesc(twsManager.getDiscountDesc());
            windowRead.isShowBuyButton(!twsManager.isBookWholeFree());
            // Refresh the timeout before reading AppState.timeout into the window.
            AppState.refreshTimeout();
            windowRead.setTimeout(AppState.timeout, true);
            windowRead.setBackButtonVisible(TWSManager.getPlayerModeOf(twsManager));
            if (AppState.isTwsMode()) {
                windowRead.showTipPopWindow();
            }
            AppState.setCallback(new ListenCallback(BookBrowserFragment.this));

            // This only sends an exposure event. Any failure is swallowed so it cannot block the
            // TTS window.
            try {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookController.getBookItem().mName;
                data.page_key = bookId;
                data.cli_res_type = "expose";
                data.block_type = "window";
                data.block_name = "tts弹窗";
                Map<String, String> map = new ArrayMap<>();
                // read_listen is "0" outside TWS, "2" for AI read in TWS, and "1" for other TWS
                // reading.
                map.put("read_listen", AppState.isTwsMode() ? isAiMode ? "2" : "1" : "0");
                map.put("live_read", isListenRead || hasAd ? "1" : "0");
                map.put("down_voice", ((ttsController.getLocalVoiceIdArray() != null && ttsController.getLocalVoiceIdArray().length > 0) ? "0" : "1"));
                map.put("voice", (AppState.isTwsMode() ? "1" : ttsController.getVoiceCode()));
                data.ext = map;
                Util.showEvent(data);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 初始化触屏事件
     */
    public void initTouchListeners() {

        if (bookView != null) {

            bookView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });


            keyListener = new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            };

        }
    }


    public final void setLayoutMode(int mode) {
        bookController.applyMode(mode);
    }

    public boolean isCurrentModeBlocked() {

        if (bookController != null && bookController.isScrollForbidden()) {
            return true;
        } else {
            return false;
        }
    }


    public void closeNavigationBarIfNeeded() {
        if (isNoWindowShowing()) {
            SystemBarUtil.closeNavigationBar(getActivity());
        }
    }

    /**
     * True only on chapter 0 or lower, page 0 or lower, and with no previous page, such as a
     * leading page before the first chapter.
     */
    public boolean isAtBookStart() {
        return layoutCore.getChapIndexCur() <= 0 && layoutCore.getPageIndexCur() <= 0 && !layoutCore.hasPrevPage();
    }


    /**
     * Fee books go through the serialized-chapter path. Otherwise a chapter file already on disk
     * is appended right away, and a missing one is downloaded while a cancellable progress dialog
     * is shown.
     */
    public final void loadChapter(int bookId, int chapterId, boolean isInit, FinishCallback cb) {
        LOG.E("LOG", "CHapID:" + chapterId);
        if (isFeeBook()) {
            // turnSerializedChapter takes the chapter's index (from 0), chapterId counts from 1
            turnSerializedChapter(bookId, chapterId - 1, isInit, cb);
        } else {
            String chapPath = PATH.getChapPathName(bookId, chapterId);
            if (FILE.isExist(chapPath)) {
                ZLError error = new ZLError();
                boolean ret = layoutCore.appendChap(chapPath,
                        bookController.getBookItem().mType, error);
                // The engine is told the result whether the append worked or not, so it never
                // keeps waiting on this chapter.
                layoutCore.notifyDownLoadChapFinish(ret);
                // Failures with error code 205 are not reported. When a ".error" copy of the
                // chapter exists, the report points to that file.
                if (BookFileChecker.shouldReport(bookPath) && !ret && error.code != 205) {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("book_id", getBookIdString());
                    params.put("bookPath", bookPath);
                    chapPath = (FILE.isExist(chapPath + ".error") ? (chapPath + ".error") : chapPath);
                    params.put("chapPath", chapPath);
                    params.put("scene_reason_code", String.valueOf(error.code));
                    params.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                    params.put("scene_reason", String.valueOf(4));
                    ReportSender.send(ReportField.OPEN_BOOK, params);
                }
            } else {
                // A net type of -1 is treated as no connection: playback pauses, and the error
                // goes to TWS with a retry, or is shown as a toast.
                if (Device.getNetType() == -1) {
                    ttsController.pausePlayback();
                    if (AppState.isTwsMode() && twsManager != null) {
                        twsManager.showRetryError(1, "章节获取失败，请检查网络连接", new RetryAction(mPresenter));
                        twsManager.stopTts();
                    } else {
                        APP.showToast(R.string.chapter_accept_fail);
                    }
                } else {
                    // Keeps the requested chapter id in pageCount while it downloads.
                    pageCount = chapterId;
                    ChapDownloadTasks.getInstance().prepareBook(bookId, 1);
                    // Any earlier task under this chapter path is cancelled before a new download
                    // starts. The new task id is passed to the cancel listener.
                    ChapDownloadTasks.getInstance().cancel(chapPath);
                    String taskId = ChapDownloadTasks.getInstance().download(bookId, chapterId, 0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new DownloadCancelListener(), taskId);
                }
            }
        }
    }

    public void showChapterDeleteDialog() {
        // drmChecked is set before the dialog is shown, so the prompt appears at most once per
        // fragment instance even if this method is called again.
        if (drmChecked) {
            return;
        }
        // Only a book with the per-book flag "chapter_content_delete_dialog"+bookId set gets this
        // prompt; the flag is cleared after confirm, or after cancel when the checkbox is ticked,
        // so the prompt is not shown again for that book.
        if (!BookRelationStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId(), false)) {
            return;
        }
        // The dialog controller comes from ActivityBase, so any other host activity cannot show
        // this prompt.
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }
        // The prompt applies only to chapter-model books whose content failed to become ready.
        if (bookController instanceof BookChapterModel && !bookController.isContentReady()) {

            drmChecked = true;
            AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
            ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
            Util.applyAlertDialogCenterMargin(viewGroup);
            TextView mTvTips = (TextView) viewGroup.findViewById(R.id.delete_content_show);
            mTvTips.setText(R.string.read_chap_error_delete_content);
            final CheckBox deleteSourceCheckBox = (CheckBox) viewGroup.findViewById(R.id.delete_source_checkbox);
            deleteSourceCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener runs after the checkbox has toggled itself, so
                    // isChecked() here is the new state; the event is reported only when the box
                    // becomes ticked.
                    if (deleteSourceCheckBox.isChecked()) {
                        BookBrowserFragment.this.reportClickEvent("unshow");
                    }
                }
            });
            View checkbox_container = viewGroup.findViewById(R.id.checkbox_container);
            checkbox_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the state is read before it is flipped on the next line, so "not
                    // checked yet" means this click will tick it; both paths report the same tick.
                    if (!deleteSourceCheckBox.isChecked()) {
                        BookBrowserFragment.this.reportClickEvent("unshow");
                    }
                    deleteSourceCheckBox.setChecked(!deleteSourceCheckBox.isChecked());
                }
            });


            alertDialogController.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    // Event code 1 returns without reporting or clearing the flag, so the prompt
                    // can come back on a later fragment instance.
                    if (what == 1) {
                        return;
                    }
                    // Code 11 is the confirm button: the reader is closed first, then the
                    // serialized ".zycp" chapter files for this book are deleted.
                    if (what == 11) {
                        finish();
                        File serialFold = new File(PATH.getSerializedEpubBookDir(getBookId()));
                        if (serialFold.isDirectory()) {
                            FilenameFilter filter = new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return !TextUtils.isEmpty(filename) && filename.endsWith(".zycp");
                                }
                            };
                            // listFiles returns null if the directory cannot be read; the
                            // isDirectory check above is the only guard before iterating.
                            File[] fileChap = serialFold.listFiles(filter);
                            for (File file : fileChap) {
                                file.delete();
                                // serialFold was just confirmed to be a directory, so isFile() is
                                // false here and the folder itself is left in place.
                                if (serialFold.isFile() && serialFold.exists()) {
                                    serialFold.delete();
                                }
                            }

                        }
                        BookRelationStore.getInstance().remove("chapter_content_delete_dialog" + getBookId());
                        BookBrowserFragment.this.reportClickEvent("confirm");
                    } else {
                        // Cancel only drops the per-book flag when the "don't show again" checkbox
                        // is ticked; otherwise the prompt may reappear.
                        if (deleteSourceCheckBox.isChecked()) {
                            BookRelationStore.getInstance().remove("chapter_content_delete_dialog" + getBookId());
                        }
                        BookBrowserFragment.this.reportClickEvent("cancel");
                    }
                }
            });
            alertDialogController.showDialogSingle(getActivity(), viewGroup, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel), "", APP.getString(R.string.btn_ok), false, true);
        }

    }

    /**
     * 上传阅读任务数据
     */
    public void sendReadTaskData() {
        // New-user task time is accumulated before the ad plugin is asked for read task data, so
        // the plugin sees the up-to-date total.
        accumulateNewUserTaskTime();
        if (adView != null) {
            Bundle bd = new Bundle();
            bd.putString("transact_command", "command_read_task_data");
            adView.transact(bd, null);  // 将数据传输给广告插件
        }
    }

    /**
     * 免费或者限免的书
     */
    public boolean isFreeOrTimeFreeBook() {
        // Null-safe: returns false while the presenter or its free-book record is not yet
        // available.
        return mPresenter != null && mPresenter.freeBookRecord != null && (mPresenter.freeBookRecord.isFreeBook() || mPresenter.freeBookRecord.isTimeFree());
    }

    /**
     * 显示自动滚屏设置提示
     */
    public void showAutoScrollTip() {
        // The tip is counted against the current app update version; on a new version lastOrder
        // defaults to currentOrder, so it starts over.
        int currentOrder = Integer.parseInt(Device.APP_UPDATE_VERSION);
        int lastOrder = SPHelperTemp.getInstance().getInt("AutoScrollNum", currentOrder);
        // Shows the toast at most three times per version. Example: with version 100, stored
        // values 100, 101 and 102 pass and are bumped to 101, 102 and 103; at 103 the check fails.
        // A stored value from an older version is below 100 and never shows.
        if (lastOrder >= currentOrder && lastOrder < currentOrder + 3) {
            SPHelperTemp.getInstance().setInt("AutoScrollNum", ++lastOrder);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    /**
     * 加载到推荐数据回调
     */
    public void onRecommendData(JSONObject jParams, boolean isLoadMore) {
        // A null result means the request failed. On the first load the recommend dialog is
        // dismissed and the book released; on a load-more only a network toast is shown.
        if (jParams == null) {
            if (!isLoadMore) {
                if (chapterController != null) chapterController.dismissRecommendDialog();
                releaseBook();
            } else
                APP.showToast(R.string.tip_net_error);
            return;
        }
        JSONArray books = jParams.optJSONArray("books");
        // A load-more rebinds books into the existing view and returns, so the empty-list release
        // below applies only to the first load.
        if (contentContainer != null && isLoadMore) {
            try {
                // chapterController is not null-checked here; it is assumed to exist whenever
                // contentContainer has been built by a first load.
                chapterController.bindRecommendBooks(contentContainer, books, getBookIdString(), getBookName(), buildSensorPageInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // An empty first-load list is handled like a failure: the dialog is dismissed and the book
        // released.
        if (books == null || books.length() == 0) {
            if (chapterController != null) {
                chapterController.dismissRecommendDialog();
            }
            releaseBook();
            return;
        }
        // Each first load replaces the popup manager and the container view it creates.
        chapterController = new ReadPopupManager();
        try {
            contentContainer = chapterController.createRecommendView(getContext(), books, getBookIdString(), getBookName(), new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object arg) {
                    // In the recommend view, 12 restores the reading state and 11 asks the
                    // presenter for another batch with isLoadMore set to true.
                    if (what == 12) {
                        BookBrowserFragment.this.refreshReadView();
                    } else if (what == 11) {
                        ((BookBrowserPresenter) presenterOf(BookBrowserFragment.this)).loadReadRecommend(true);
                        ReadStatLogger.logRecommendChange(getBookIdString(), getBookName());
                    }

                }
            }, buildSensorPageInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The show time is recorded even if building the view threw a JSONException.
        SPHelper.getInstance().setLong("SP_LAST_SHOW_READ_RECOMMEND_TASK_DATE", System.currentTimeMillis());

    }


    public boolean isAdVisibleForFree() {
        // mPresenter is dereferenced without a null check, unlike in isFreeOrTimeFreeBook.
        if (mPresenter.freeBookRecord == null) return false;
        // Ads show for free or time-limited free books only when the global free-ad switch is off
        // and the record is not marked as an asset.
        return isFreeOrTimeFreeBook() && !FreeControl.getInstance().isFreeAd()
                && !mPresenter.freeBookRecord.isAsset();
    }

    public boolean isFreeAdMode() {
        return FreeControl.getInstance().isFreeModeAndShowAd();
    }

    public void showWebWindow(final String strURL) {
        commonWindow = new CommonWindow(getActivity());
        // The window is added hidden (GONE) and registered under id 4 with WebWindowManager, which
        // is expected to show it; the close icon dismisses it through the same id.
        commonWindow.setSize(3);
        commonWindow.setAnimationListener(windowStatusListener);
        commonWindow.setIClickCloseIconListener(new OnCloseIconClickListener() {
            @Override
            public void onCloseClick() {
                WebWindowManager.getInstance().dismissWindow(4, getCommonWindow(BookBrowserFragment.this));
            }
        });
        webView = commonWindow.getWebView();
        webView.setmIWbViewProgListener(webViewListener);
        String url = strURL;
        webView.loadUrl(url);
        WebWindowManager.getInstance().setJsCallbackListener(jsCallbackListener);
        // -1, -1 are MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams lp_common = new FrameLayout.LayoutParams(-1, -1);
        commonWindow.setVisibility(View.GONE);
        getActivity().addContentView(commonWindow, lp_common);
        WebWindowManager.getInstance().addWindow(4, commonWindow);
    }

    public boolean isWebMode() {
        return webMode;
    }

    public boolean isPatchPage() {
        if (layoutCore != null) {
            return layoutCore.isPatchPageCur();
        }
        return false;
    }

    public boolean isDefaultChapter() {
        String bookId = getBookIdString();
        // A book id of "0" is treated as the default chapter; isFreeAdModeNotDefault relies on
        // this.
        return "0".equals(bookId);
    }

    public void checkAndStartDownload() {
        final BookItem book = bookController.getBookItem();
        int mBookId = book.mBookID;
        ReadStatLogger.logDownloadClick(getBookIdString(), getBookName());
        boolean isDown = false;
        //检测是否在下载中
        if (book.mType == 24) {
            isDown = DownloadManager2.getInstance().isDownloading(ChapFeeChecker.getChapterPath(mBookId + ""))
                    || DownloadManager2.getInstance().isDownloading(ChapFeeChecker.getBookPath(mBookId + ""));
        } else {
            isDown = FileDownloadManager.getInstance().isDownloading(book.mFile);
        }
        if (isDown) {
            APP.showToast("正在下载");
            return;
        }
        // Without the download permission the request is made asynchronously, and the download
        // only starts when the reply bundle carries param_result true.
        if (!VipManager.getInstance().hasPermission("type_download")) {
            VipManager.getInstance().requestPermission("type_download", new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle != null && bundle.getBoolean("param_result", false)) {
                        BookBrowserFragment.this.downloadRemainingChapters();
                    }
                }
            });
            return;
        }
        downloadRemainingChapters();
    }

    public void showPushPermissionDialog() {
        AlertDialogController alertDialogController = new AlertDialogController();
        String message = getString(R.string.warn_push_permission);
        alertDialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object msg) {
                // 12 is the cancel button: only a click event is logged. 11 opens settings with
                // request code 36866 and logs a "set" click.
                if (what == 12) {
                    if (bookController != null && bookController.getBookItem() != null) {
                        ArrayMap<String, String> pageProperty = new ArrayMap<>();
                        pageProperty.put("page_type", "reading");
                        pageProperty.put("page_name", bookController.getBookItem().mName);
                        pageProperty.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                        pageProperty.put("cli_res_type", "cancel");
                        pageProperty.put("block_type", "window");
                        pageProperty.put("block_name", "禁用提示弹窗");
                        pageProperty.put("block_id", "");
                        pageProperty.put("block_pos", "");
                        PluginRely.clickEvent(pageProperty, true, null);
                    }
                    return;
                }
                // The callback can arrive after the fragment has detached, so it does nothing
                // without an activity.
                if (getActivity() == null) return;
                boolean mConfig = what == 11;
                if (mConfig) {
                    Intent intent = new Intent(getActivity(), ActivityMySetting.class);
                    getActivity().startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();
                    if (bookController != null && bookController.getBookItem() != null) {
                        ArrayMap<String, String> pageProperty = new ArrayMap<>();
                        pageProperty.put("page_type", "reading");
                        pageProperty.put("page_name", bookController.getBookItem().mName);
                        pageProperty.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                        pageProperty.put("cli_res_type", "set");
                        pageProperty.put("block_type", "window");
                        pageProperty.put("block_name", "禁用提示弹窗");
                        pageProperty.put("block_id", "");
                        pageProperty.put("block_pos", "");
                        PluginRely.clickEvent(pageProperty, true, null);
                    }
                }
            }
        });
        alertDialogController.showDialog(getActivity(), message, "", getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);
        // The exposure event is logged right after the dialog is requested, with the same page
        // fields as the click events.
        if (bookController != null && bookController.getBookItem() != null) {
            ArrayMap<String, String> pageProperty = new ArrayMap<>();
            pageProperty.put("page_type", "reading");
            pageProperty.put("page_name", bookController.getBookItem().mName);
            pageProperty.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            pageProperty.put("cli_res_type", "expose");
            pageProperty.put("block_type", "window");
            pageProperty.put("block_name", "禁用提示弹窗");
            pageProperty.put("block_id", "");
            pageProperty.put("block_pos", "");
            PluginRely.showEvent(pageProperty, true, null);
        }
    }

    public void restoreSystemStatusBar() {
        // The system status bar is restored only on API 18 and 30, and only when the reading
        // config hides it.
        if (Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 30) {
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                activity.showSystemStatusBar();
            }
        }
    }

    /**
     * tts是否在播放
     */
    public boolean isTtsPlaying() {
        return ttsController != null && ttsController.getStatus2() == TTSStatus.Play;
    }

    public void updateOnUiThread(boolean enable, int start, int end) {
        // start, end and enable are passed to a UiUpdateTask posted to the UI thread, so callers
        // may use this from any thread.
        IreaderApplication.getInstance().runOnUiThread(new UiUpdateTask(this, start, end, enable));
    }

    /**
     * tts是否可用
     */
    public boolean isTtsAvailable() {
        return ChapterAdManager.getInstance().canUseTts(ttsController, layoutCore, isFreeOrTimeFreeBook());
    }

    public boolean isFreeAdModeNotDefault() {
        return FreeControl.getInstance().isFreeModeAndShowAd() && !isDefaultChapter();

    }

    /**
     * 神策埋点的页面信息
     */
    public JSONObject buildSensorPageInfo() throws JSONException {
        JSONObject sensorPageInfo = getSensorPageInfo();
        if (sensorPageInfo == null) {
            sensorPageInfo = new JSONObject();
        }
        sensorPageInfo.put("book_name", getBookName());
        String chapterName = getCurrentChapterName();
        // An empty chapter name is reported as "none" so the field is never blank.
        sensorPageInfo.put("chapter", StringUtil.isEmpty(chapterName) ? "none" : chapterName);
        sensorPageInfo.put("cid", bookController.getChapterId());
        sensorPageInfo.put("progress", JNIPaintInfobar.sReadPercent);
        sensorPageInfo.put("tg", getBookType());
        // Book id 0 marks a local book; any other id is a store book.
        sensorPageInfo.put("book_type", getBookId() == 0 ? "本地书" : "书城书");
        return sensorPageInfo;
    }

    public boolean isTtsWindowShowing() {
        if (mControl != null) {
            // 900000004 is the id the TTS window is shown under; onTwsPageChanged dismisses the
            // same id.
            return mControl.isShowing(900000004);
        }
        return false;
    }

    public void resetScrollPosition() {
        if (bookController != null) {
            bookController.setScrollOffset(0.0F, 0.0F);
        }
    }

    /**
     * tts是否暂停中
     */
    public boolean isTtsPaused() {
        return ttsController != null && ttsController.isStatus(TTSStatus.Pause);
    }

    public void onTwsPageChanged(final int paraIndex, final int chapIndex) {
        // In language mode 1, TWS playback is not started. A pending auto-play flag is cleared;
        // otherwise, in AI mode or when the next chapter is voice-related, TTS is stopped and its
        // window closed. A not-supported toast is shown in every case.
        if (layoutCore.getLanguageMode() == 1) {
            if (twsManager != null) {
                if (twsManager.isPendingEnter) {
                    twsManager.isPendingEnter = false;
                } else if (isAiMode || chapterlimit.ChapterLimitChecker.getInstance().isReached(voiceRelation, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
                    clearBookRelationData(3);
                    ttsController.stopAndNotify(BID.TTSStopBy.notRecord, true);
                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                }
            }
            String res = getString(isAiMode ? R.string.tws_not_support_fanti_AI : R.string.tws_not_support_fanti);
            APP.showToast(res);
            return;
        }
        // twsManager is used unchecked from here on, although the branch above allows it to be
        // null.
        String twsId = twsManager.getBookIdText();
        // A missing or "0" TWS book id is replaced with this book's id before playback starts.
        if (TextUtils.isEmpty(twsId) || TextUtils.equals("0", twsId)) {
            twsManager.setBookIdString(getBookIdString());
        }
        twsManager.setPendingPosition(1);
        twsManager.resumeTws(paraIndex, chapIndex, true);
    }

    public void showDictUpdateDialog() {
        String dlgMsg = getString(R.string.dict_dlg_has_update_message);
        String dlgTitle = getString(R.string.ask_tital);
        APP.showDialog_custom(dlgTitle, dlgMsg, R.array.alert_btn_tip_update_tts, new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object arg) {

                if (what == 1) {
                    return;
                }
                if (what == 11) {
                    //跳转到dict插件页面
                    Plugin.startPluginDICT(getActivity());
                }
            }
        }, true, null);
    }

    /**
     * Returns 0 when no book is loaded; callers read 0 as a local or unknown book.
     */
    public int getBookId() {

        if (bookController != null && bookController.getBookItem() != null) {
            return bookController.getBookItem().mBookID;
        }
        return 0;
    }

    public String getBookIdString() {
        if (bookController != null && bookController.getBookItem() != null) {
            return String.valueOf(bookController.getBookItem().mBookID);
        }
        return "0";
    }

    public String getBookName() {
        if (bookController != null && bookController.getBookItem() != null) {
            return bookController.getBookItem().mName;
        }
        return "";
    }


    /**
     * Returns -1 when no book is loaded.
     */
    public int getBookType() {
        if (bookController != null && bookController.getBookItem() != null) {
            return bookController.getBookItem().mType;
        }
        return -1;

    }

    /**
     * Collects the bottom views of every open menu window; returns null instead of an empty list
     * when none has one.
     */
    public ArrayList<View> getBottomViews() {
        ArrayList<View> views = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getBottomView() != null) {
            views.add(readMenuBar.getBottomView());
        }
        if (windowBase != null && windowBase.getBottomView() != null) {
            views.add(windowBase.getBottomView());
        }
        if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null) {
            views.add(autoScrollWindow.getBottomView());
        }
        if (activeWindow != null && activeWindow.getBottomView() != null) {
            views.add(activeWindow.getBottomView());
        }
        if (backgroundThemeWindow != null && backgroundThemeWindow.getBottomView() != null) {
            views.add(backgroundThemeWindow.getBottomView());
        }
        if (currentWindow != null && currentWindow.getBottomView() != null) {
            views.add(currentWindow.getBottomView());
        }
        if (dialogWindow != null && dialogWindow.getBottomView() != null) {
            views.add(dialogWindow.getBottomView());
        }
        if (bookMenuWindow != null && bookMenuWindow.getBottomView() != null) {
            views.add(bookMenuWindow.getBottomView());
        }
        if (fontListWindow != null && fontListWindow.getBottomView() != null) {
            views.add(fontListWindow.getBottomView());
        }
        if (views.size() <= 0) {
            return null;
        }
        return views;
    }

    public PageLoader.PageDataInfo getPageDataInfo() {
        if (bookmarkView != null) {
            return bookmarkView.getPageDataInfo();
        }
        return null;
    }



    public void applyReadConfig() {
        ConfigMgr configMgr = ConfigMgr.getInstance();
        configMgr.load(isFreeAdModeNotDefault());
        Config_Read config_read = configMgr.getReadConfig();
        RenderConfig renderConfig = config_read.buildRenderConfig();
        // The core's minimum move distance is 1.5 times the system touch slop, so small finger
        // drift is not treated as a page drag.
        layoutCore.setTouchMinMoveDistance((int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 1.5));
        int bookEffectMode = config_read.mBookEffectMode;
        if (isFreeAdModeNotDefault()) {
            // 此模式下效果模式 3 改用 1
            if (bookEffectMode == 3) {
                bookEffectMode = 1;
            }
        }
        layoutCore.setConfigEffectMode(bookEffectMode);
        layoutCore.setConfigEnableFlag(config_read.getEnableFlag());
        layoutCore.setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());
        layoutCore.setConfigFontColor(renderConfig.getFontColor());
        // The inner line spacing is half the configured spacing, while the outer spacing uses the
        // full value.
        layoutCore.setConfigLineSpaceInnerPer(config_read.mRead_Style.lineSpace * 0.5f);
        layoutCore.setConfigLineSpacePer(config_read.mRead_Style.lineSpace);
        layoutCore.setConfigSectSpaceInnerPer(config_read.mRead_Style.sectSpace);
        layoutCore.setConfigSectSpacePer(config_read.mRead_Style.sectSpace);
        layoutCore.setConfigScrollMode(config_read.mAutoScrollMode);
        layoutCore.setConfigScrollSpeed(config_read.mAutoScrollSpeed);
        layoutCore.setConfigFontFamily(config_read.mFontFamily);
        // This label is a sentinel meaning the Latin font follows the main font family, so the
        // main family is passed instead.
        layoutCore.setConfigFontEnFamily("跟随中文".equals(config_read.mFontEnFamily) ? config_read.mFontFamily : config_read.mFontEnFamily);
        layoutCore.setConfigDefFontSize(renderConfig.getDefFontSize());
        layoutCore.setConfigFontSize(renderConfig.getFontSize());
        layoutCore.setConfigInfobarFontSize(renderConfig.getInfobarFontSize());
        layoutCore.setConfigActiveImageBorder(3.0f);
        layoutCore.setConfigMargin(renderConfig.getMarginLeft(), renderConfig.getMarginTop(), renderConfig.getMarginRight(), renderConfig.getMarginBottom());
        // In free-ad mode this starts true, but when the host is an ActivityBase it is replaced by
        // APP.isScreenPortrait below, so the activity check only matters for other hosts.
        boolean isLandscape = isFreeAdModeNotDefault() || activity.isScreenPortrait();
        boolean hasNavigationbar = false;
        if (getActivity() instanceof ActivityBase) {
            hasNavigationbar = ((ActivityBase) getActivity()).phoneHasNav();
            isLandscape = APP.isScreenPortrait;
        }
        // Top padding is raised to the notch height only when neither the top info bar nor the
        // system bar already covers the notch, and only in this orientation or in the top pane of
        // a split-screen window.
        boolean needTop = ScreenHelper.isNotchScreen && !config_read.mEnableShowTopInfobar && !config_read.mEnableShowSysBar && !isCurrentModeBlocked() && (isLandscape || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom);
        // Bottom padding takes the notch height only when no bottom info bar and no navigation bar
        // already occupy that edge.
        boolean needBottom = ScreenHelper.isNotchScreen && !config_read.mEnableShowBottomInfobar && !hasNavigationbar && !isCurrentModeBlocked() && isLandscape;
        boolean needRight = ScreenHelper.isNotchScreen && !hasNavigationbar && !isLandscape;
        int paddingLeft = renderConfig.getPaddingLeft();
        int paddingTop = renderConfig.getPaddingTop();
        int paddingRight = renderConfig.getPaddingRight();
        int paddingBottom = renderConfig.getPaddingBottom();
        // On a notch screen in the other orientation, left padding is at least 1.2 times the first
        // footer padding value; for example, a footer padding of 20 gives a minimum of 24.
        if (ScreenHelper.isNotchScreen && !isLandscape) {
            double left = footerPadding[0] * 1.2;
            paddingLeft = (int) Math.max(paddingLeft, left);
        }
        // Right padding on a notch screen without a navigation bar is at least two thirds of the
        // notch height; for example, a notch of 90 gives a minimum of 60.
        layoutCore.setConfigPadding(paddingLeft, needTop ? ScreenHelper.notchHeight : paddingTop, needRight ? Math.max(ScreenHelper.notchHeight * 2 / 3 , paddingRight) : paddingRight, needBottom ? ScreenHelper.notchHeight : paddingBottom);
        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), config_read.mMiddleRidgeWidth));
        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));
        // vivo 刘海屏竖屏且无导航栏时，底部信息栏额外加高
        boolean needVivoFix = ScreenHelper.isNotchScreen && Util.isVivoPhone() && isLandscape && !hasNavigationbar;
        if (needVivoFix) {
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarTopHeight(), renderConfig.getInfoBarHeight() + edgePadding);
        } else
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarTopHeight(), renderConfig.getInfoBarHeight());
        // A per-book vertical layout setting takes priority over the global read config.
        if (bookController != null && bookController.hasVerticalLayoutSetting()) {
            isDirty = bookController.isVerticalLayout();
        } else {
            isDirty = config_read.mIsVLayout;
        }
        // Vertical layout is always turned off in free-ad mode, even when isDirty is true; the
        // highlighter still receives the unmasked value.
        layoutCore.setConfigIsVerticalLayout(!isFreeAdModeNotDefault() && isDirty);
        if (highLighter != null) {
            highLighter.setIsVertical(isDirty);
            highLighter.setCurrentWidth(viewWidth, chapterIndex3);
        }
        // The assignment result is never null, so this check only serves to build a new changer
        // before the theme listener is attached.
        if ((configChanger = new ConfigChanger(layoutCore)) != null) {
            if (adView != null) {
                AdUtil.onThemeChangeAd(adView, 0, false);
            }
        }
        if (adPosManager3 != null) {
            AdUtil.onThemeChangeAd(adPosManager3, 0, false);
        }
        configChanger.setOnThemeChangeListener(new ConfigChanger.OnThemeChangeListener() {
            @Override
            public void onThemeChange() {
                if (BookBrowserFragment.this.readPanel != null) {
                    BookBrowserFragment.this.readPanel.refreshTheme();
                }
                if (BookBrowserFragment.this.recommendHelper != null) {
                    BookBrowserFragment.this.recommendHelper.onThemeChanged();
                }
                BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
                if (proxy != null) {
                    proxy.onThemeChange();
                }
            }
        });
        // The idea rect is centred horizontally and is txt_idea_bottom_width wide. When viewWidth
        // is unset (0 or less), the whole display width is halved and the dimension is not
        // subtracted first.
        float ideaRectStart = (viewWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : viewWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
        float ideaRectEnd = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + ideaRectStart;
        // chapterIndex3 is used as the view height when it is positive; otherwise the display
        // height is used, less the status bar if the system bar is shown.
        float ideaRectBottom = chapterIndex3 > 0 ? chapterIndex3 : DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0);
        // The rect spans the bottom info bar height, ending at the bottom edge.
        float ideaRectTop = ideaRectBottom - renderConfig.getInfoBarHeight();
        RectF rectF = new RectF(ideaRectStart, ideaRectTop, ideaRectEnd, ideaRectBottom);
        layoutCore.setInformationIdeaRectParam(rectF);
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
        LOG.D("mBook", new StringBuilder().append(bookController != null && bookController.getBookItem() != null ? String.valueOf(bookController.getBookItem().mBookID) : "null").append("|").append(getBookId2()).toString());
        // Preloading is turned off only in free mode when a real book id is known ("0" means
        // none).
        if (FreeControl.getInstance().isCurrentFreeMode() && !"0".equals(getBookId2())) {
            layoutCore.setEnablePreload(false);
        } else {
            layoutCore.setEnablePreload(true);
        }
        if ((isFreeAdModeNotDefault() && !"0".equals(getBookId2())) || IMenu.isSetReadProgPercent()) {
            layoutCore.setEnableBgDivide(false);
            layoutCore.setEnableAdMode(true);
        }
        // Page-based position display is switched off globally here, so it persists in the shared
        // read config.
        if (isFreeAdModeNotDefault() && !isDefaultChapter()) {
            ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage = false;
        }
    }

    public void setPaddings(int[] paddings) {
        footerPadding = paddings;
    }

    public ReceiveCallback getRenderer() {
        if (bookmarkView != null) {
            return bookmarkView.getReceiveCallback();
        }
        return null;
    }

    public void setFloatViewVisible(boolean gone) {
        // 知识树漂浮view
        if (knowledgeFloatView != null) {
            // Despite its name, passing true makes the view visible.
            knowledgeFloatView.setVisibility(gone ? View.VISIBLE : View.GONE);
        }
    }

    public boolean shouldShowRecommend() {
        if (!bookOpened) {
            return false;
        }
        // The recommend task shows at most once per calendar day, using the stored timestamp; 0
        // means it has never been shown.
        return !DATE.isSameDayOfMillis(System.currentTimeMillis(),
                SPHelper.getInstance().getLong("SP_LAST_SHOW_READ_RECOMMEND_TASK_DATE", 0L));
    }

    public String getChapterName(int position) {
        String txtChapName = "";
        // The upper bound is inclusive of getCatalogCount(); the instanceof check returns an empty
        // name for anything that is not a ChapterItem.
        if (position >= 0 && position <= layoutCore.getCatalogCount()) {
            Object object = layoutCore.getCatalogItemByPositon(position);
            if (object != null && object instanceof ChapterItem) {
                txtChapName = ((ChapterItem) object).getName();
            }
        }
        return txtChapName;
    }

    public void showIdeaList(ListView listView, TextView titleView, boolean isDesc, int id, int from, int kind, String text, boolean plural, View loadingBothView) {

        chapterFeeLocked = true;

        final IdeaListLoadHandler handler = new IdeaListLoadHandler(listView, titleView, getResources(), loadingBothView, isDesc);

        handleChapterImage(isDesc, id, from, kind, text, handler);

        handler.setCallback(new IdeaListCallback() {

            @Override
            public void onRetry() {
                // Each retry uses up one attempt before the footer switches from the failure text
                // back to the loading image.
                decrementRetryCount(BookBrowserFragment.this);
                loadingBothView.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.VISIBLE);
                loadingBothView.findViewById(R.id.idea_list_view_foot_fail_txt).setVisibility(View.INVISIBLE);

                processChapterImage(BookBrowserFragment.this, isDesc, id, from, kind, text, handler);
            }

            @Override
            public void onDataLoaded(ListView listView, ArrayList<HighlightItem> ideas) {
                BookBrowserFragment.this.resizeIdeaWindow(listView, plural);
            }
        });
    }

    public void setKeepFlag(boolean isKeep) {
        this.downloadDone = isKeep;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.restScreenOn();
        }
        // Back while the 900000000 window is shown closes that window first and finishes after 100
        // ms, which lets the dismissal run before the reader exits.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mControl.isShowing(900000000) && canExitFromWindow()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(900000000);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100L);
            return true;
        }
        if (guideUi != null && guideUi.isShowing()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                guideUi.dismiss();
                return true;
            }
            // While the guide is showing, volume keys are swallowed during TTS playback; every
            // other key is swallowed too, so input does not reach the reader behind the guide.
            if (ttsController.isStatus(TTSStatus.Play) && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
                return true;
            }
            if (guideUi != null && guideUi.isShowing()) {
                return true;
            }
        }
        if (mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchDown = true;
                touchDownY = event.getY();
                touchDownX = event.getX();
                activity.restScreenOn();
                hasMoved = false;
                isTouchConsumed = false;
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_UP:
                isTouchDown = false;
                isTouchDownHandled = false;
                getHandler().removeCallbacks(autoReadTask);
                float x = event.getX();
                // A tap in the left or right third of the screen, or any drag, counts as a side
                // action; a still tap in the middle third is left to other handlers.
                float third = PluginRely.getDisplayWidth() * 1.0f / 3.0f;
                // 点在屏幕左右三分之一区域，或手指移动过
                if (!isTouchConsumed && (x < third || x > third * 2.0f || hasMoved)) {
                    if (mControl == null || !mControl.hasShowMenu()) {
                        hideAd();
                    }
                }
                if (mControl == null || !mControl.hasShowWindow()) {
                    closeNavigationBarIfNeeded();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - touchDownX;
                float dy = event.getY() - touchDownY;
                // Movement is measured as straight-line distance from the down point; once it
                // exceeds touchSlop, the long press is cancelled for the rest of the gesture.
                if (Math.sqrt(dx * dx + dy * dy) > touchSlop) {
                    getHandler().removeCallbacks(autoReadTask);
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouchDown = false;
                isTouchDownHandled = false;
                getHandler().removeCallbacks(autoReadTask);
                break;
        }
        // A pending 8000 message is consumed on finger-up and its action runs at once instead of
        // waiting.
        if (event.getAction() == MotionEvent.ACTION_UP && getHandler() != null && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            handleMenuRequest(0);
        }
        return super.dispatchTouchEvent(event);
    }

    public String getBookId2() {
        String id = getBookIdString();
        // An id of "0" means none, so the locally stored bookId is used instead.
        return "0".equals(id) ? bookId : id;
    }

    @Override
    public void finish() {
        try {
            if (ttsController != null)
                ttsController.stopAndNotify(BID.TTSStopBy.back, true);
            // If the book never opened and is not ready, finish only stops TTS and returns, so
            // none of the exit flow runs.
            if (layoutCore != null && !layoutCore.isBookOpened() && !isBookReady) {
                return;
            }

            if (checkCacheBeforeExit()) return;

            ReadSession.getInstance().reset();

            // Cleanup of a temporary book happens only when the reader is paused and the book has
            // not fully loaded.
            boolean shouldExitNow = isPaused && bookController != null && bookController.isTemporary();
            BookItem item = bookController == null ? null : bookController.getBookItem();
            // When there is no book item, the fragment's hash code stands in as the download key.
            boolean isDownload = DownloadTaskManager.getInstance().isDownloading(item == null ? String.valueOf(hashCode()) : item.mFile);

            if (shouldExitNow && !isBookLoaded) {
                if (DownloadOpenState.getInstance().isOpenedFromDownload()) {
                    DownloadOpenState.getInstance().setOpenedFromDownload(false);
                } else if (!isDownload) {
                    BookItem itemByID = item == null ? null : DBAdapter.getInstance().queryBookIDWithoutPath(item.mBookID, item.mFile);
                    if (itemByID != null) {
                        DBAdapter.getInstance().deleteBook(itemByID.mID);
                    } else if (!hasPageAd()) {
                        if (!ConfigMgr.getInstance().mBakDBBookOpening && !addedToBookshelf) {
                            // After two or more chapters read, the user is offered to add the book
                            // to the shelf instead of losing it; the return leaves the exit
                            // pending.
                            int chapterType = bookController.getReadChapterCount(layoutCore.getChapIndexCur());

                            if (chapterType >= 2) {
                                showAddToShelfDialog();
                                return;
                            }

                            if (checkOneRedPacket()) {
                                LOG.E("tq", "checkOneRedPacket");
                                return;
                            }

                            if (checkExitReward()) {
                                return;
                            }

                            // The recommendation is loaded only when a network is present (-1
                            // means none); otherwise the temporary book data is deleted.
                            if (shouldShowRecommend() && Device.getNetType() != -1) {
                                mPresenter.loadReadRecommend(false);
                                return;
                            } else {
                                deleteBookData();
                            }
                        } else if (checkExitReward()) {
                            return;
                        }
                    }
                }
            }

            // Static fee orders are cleared on every exit path past this point, because they
            // outlive this fragment.
            if (BookBrowserPresenter.feeOrders != null)
                BookBrowserPresenter.feeOrders.clear();

            if (hasPageAd()) {
                if (canOpenMenu()) {
                    deleteBookData();
                }
                exitReader();
                return;
            } else if (checkExitReward()) {
                return;
            }
            if (shouldShowQuitBanner()) {
                LOG.E("退出阅读banner", "书架有这本书直接弹");
                showExitDialog(false, true);
            } else if (shouldShowReadAd()) {
                showExitDialog(false, false);
            } else {
                if (checkQuitTaskDialog()){
                    return;
                }
                exitReader();
            }

        } catch (Exception e) {
            APP.clearBookStatus();
            getActivity().finish();
        }
    }

    public int getCurrentChapterId2() {
        Object cat = layoutCore.getCatalogItemCur();
        // Chapter ids are returned 1-based; -1 means there is no current chapter.
        return (cat != null && cat instanceof ChapterItem) ? ((ChapterItem) cat).getId() + 1 : -1;
    }

    public void requestUpdateNotify() {
        if (StringUtil.isEmpty(bookId))
            return;
        // The set parameter is 0 when autoFlag is true and 1 otherwise.
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + (autoFlag ? 0 : 1);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int what, Object from, Object... args) {
                // For event 5, the response body arrives in from and is parsed as JSON; a code of
                // 0 means success.
                String url = String.valueOf(from);
                switch (what) {
                    // Toasts are posted to the application's main handler because this callback
                    // may run off the UI thread.
                    case 5:
                        if (url != null) {
                            try {
                                JSONObject obj = new JSONObject(url);
                                int code = obj.optInt("code");
                                if (code == 0) {
                                    JSONObject body = obj.optJSONObject("body");
                                    if (body != null) {
                                        // The next tap asks for the other state than the server's.
                                        setImmersiveMode(BookBrowserFragment.this, body.optBoolean("state"));
                                        UpdateNotifyStore.setUpdateNotify(BookBrowserFragment.this.getBookIdString(), isImmersiveMode(BookBrowserFragment.this));
                                        if (bookController != null && bookController.getBookItem() != null) {
                                            sendNoticeClick(BookBrowserFragment.this.getBookIdString(), bookController.getBookItem().mName, isImmersiveMode(BookBrowserFragment.this));
                                        }
                                    }
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(isImmersiveMode(BookBrowserFragment.this)?
                                                    R.string.toast_update_notify_on: R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                LOG.e(e);
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                    // Event 0 is handled as a network failure.
                    case 0:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, url = PluginRely.appendURLParam(url), listener, null);
    }

    public String getCurrentChapterName() {
        Object cat = layoutCore.getCatalogItemCur();
        return (cat != null && cat instanceof ChapterItem) ? ((ChapterItem) cat).getName() : "";
    }

    public boolean isFreeOrTrial() {
        return isFreeAdModeNotDefault() || isAdVisibleForFree();
    }

    public void jumpToPosition(int pageIndex) {
        openPackOrder(pageIndex, false);
    }

    // Shows the audio layout for the given play info when it has a positive id and a name.
    public void bindAudioLayout(final BookPlayInfo info, boolean flag) {
        // Integer.valueOf throws NumberFormatException on a non-numeric id, so an id like "abc" is
        // not filtered here but fails this check; only ids parsing to 1 or more pass.
        if (info == null || TextUtils.isEmpty(info.id) || Integer.valueOf(info.id).intValue() <= 0 || StringUtil.isEmpty(info.name)) {
            return;
        }
        // Validation runs before the layout check, so a null layout silently drops even valid info
        // without reporting exposure.
        if (this.audioLayout == null) {
            return;
        }
        this.audioLayout.setData(info);
        this.audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The club page link embeds id, name and try-play state as raw query values; a
                // name containing '&' or '=' is passed unescaped.
                BookOpener.open(BookBrowserFragment.this.getActivity(), "plugin://pluginwebdiff_bookstore/ClubDetailFragment?id=" + info.id + "&name=" + info.name + "&reqType=26&tryPlay=" + info.getTryPlay(), null, -1, true);
                ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).reportEarClubClick(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName(), info.id, info.name, "bk");
            }
        });
        this.audioLayout.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles: the current playing state of info decides between pause
                // and play, and each branch reports its own action label.
                if (info.isPlaying()) {
                    BookBrowserFragment.getAudioLayout(BookBrowserFragment.this).pausePlayback();
                    ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).reportEarClubClick(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName(), info.id, info.name, "pause");
                } else {
                    ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).reportEarClubClick(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName(), info.id, info.name, "play");
                    // A network type of -1 is treated as offline, so play is refused with a toast
                    // and nothing is loaded.
                    if (Device.getNetworkType() == -1) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                    } else if (!BookBrowserFragment.getAudioLayout(BookBrowserFragment.this).playLastChapter((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this))) {
                        ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).loadPlaylist(info, true);
                    }
                }
            }
        });
        // The layout becomes visible only after both click listeners are attached, so it is never
        // shown without handlers.
        this.audioLayout.setVisibility(View.VISIBLE);
        // Exposure is reported on every successful bind, so binding the same info twice reports
        // twice.
        this.mPresenter.reportListenExpose(getBookIdString(), getBookName(), info.id);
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
                if (bookController.hasCatalog()) {
                    layoutCore.setCatalogUpdated();
                    Object obj = msg.obj;
                    if (obj instanceof Boolean && (Boolean) obj) {
                        layoutCore.setCatalogUpdated();
                    }
                    if (twsManager != null) {
                        TWSManager.setChapterCountOf(twsManager, layoutCore.getCatalogCount());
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
                    TWSManager.removeDownloadingChapterOf(twsManager, msg.arg1);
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
                            if (!isPageLoadedFlag(BookBrowserFragment.this)) {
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
                            if (!isPageLoadedFlag(BookBrowserFragment.this)) {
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
                WebWindowManager.getInstance().removeCallback(jsUrlCallback);
                // The fee screen opens only while TTS is playing, or while the reader is active
                // and its view enabled. Otherwise pending auto-buy is cancelled.
                if (ttsController.isStatus(TTSStatus.Play) || !isStoped() && bookView.isEnabled()) {
                    if (ttsController.isStatus(TTSStatus.Play)) {

                        // Auto-resume is switched off only for the duration of this pause and then
                        // restored.
                        ttsController.setAutoResume(false);
                        ttsController.pausePlayback();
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
                    if (((Integer) obj).intValue() == getBookId()) {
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
                        layoutCore.setCatalogUpdated();
                        // Book-over status is 1 when the serialized book is finished and 0
                        // otherwise, and it is mirrored into the layout catalog.
                        int overStatus = ((BookChapterModel) bookController).isBookFinished() ? 1 : 0;
                        if (bookController.getBookItem() != null) {
                            bookController.getBookItem().mBookOverStatus = overStatus;
                        }
                        layoutCore.setCatalogStatus(overStatus != 0);
                        layoutCore.setCatalogUpdated();
                    }
                    refreshIdeaList();
                }
                if (bookmarkView != null) {
                    RenderConfig renderConfig = configChanger.getRenderConfig();
                    int width = contentView != null ? contentView.getWidth() : 0;
                    int height = contentView != null ? contentView.getHeight() : 0;
                    bookmarkView.update(this.mControl, bookController, layoutCore, renderConfig, width, height);
                }
                if (twsManager != null) {
                    TWSManager.setChapterCountOf(twsManager, layoutCore.getCatalogCount());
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
                exitHighlight(true);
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
                    exitHighlight(true);
                }
                if (bookChangeNotifier != null) {
                    bookChangeNotifier.refresh();
                }
                refreshIdeaList();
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
                onBookOpenSuccess();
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
                handleBookEnd(false);
                break;
            case 90008:
                handleBookEnd(true);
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
                    updateBookId(msg.arg1);
                }
                break;
            case 90017:
                keepScreenOn();
                break;
            case 90018:
                restoreScreenTimeout();
                break;
            case 90019:
                adjustScrollSpeed(-1);
                break;
            case 90020:
                adjustScrollSpeed(+1);
                break;
            case 90022:
                stopAutoScroll();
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
                showMessageTip((JNIMessageStrs) msg.obj, visibleRect);
                break;

            case 90026:
                handleCallbackMessage((JNIMessageStrs) msg.obj);
                break;

            case 90028:
                showSpeakerPopup((JNIMessageStrs) msg.obj, visibleRect);
                break;

            case 90029:
                showTextPopup((JNIMessageStrs) msg.obj, visibleRect);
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
                    onNavigationSuccess(msg.arg1 == 1);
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
                checkChapterChange(null);
                break;
            case 90041:
                // The flag suppresses exactly one stop message and is cleared on use.
                if (ignoreNextTtsStop) {
                    ignoreNextTtsStop = false;
                    break;
                }
                ttsController.stopAndNotify(BID.TTSStopBy.notRecord, false);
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
                        twsManager.exitTws(PluginRely.getAppContext().getString(R.string.tws_AI_has_exit), true, true);
                        break;
                    }
                    twsManager.stopTts();
                    break;
                }
                ttsController.stopAndNotify(BID.TTSStopBy.back, true);
                break;
            case 90043:
                ttsController.playPreviousSentence();
                break;
            case 90044:
                ttsController.playNextSentence();
                break;
            case 90045:
                if (AppState.isTwsMode()) {
                    TWSManager.setCurrentPositionOf(twsManager, layoutCore.getPosition());
                    twsManager.resumeTws(0, 1, false);
                    break;
                }
                ttsController.setAutoResume(false);
                ttsController.pausePlayback();
                ttsController.setAutoResume(true);
                break;
            case 90046:
                ttsController.resumeFromPause();
                break;
            case 90047:
                ttsController.pausePlayback();
                break;
            case 90048:
                dispatchSpeechMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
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
                    twsManager.setCurrentChapter(msg.arg2 + 1);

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
                                        twsManager.exitTwsInternal(null, true, true, TWSManager.ExitCode.NORMAL, false);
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
                showImageStrs((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90065:
                reportAdClick((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;

            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                configMgr.load(isFreeAdMode());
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
                                if (!isPageLoadedFlag(BookBrowserFragment.this) && !FILE.isExist(tempName) && ChapFeeChecker.isSerialBook(bookId)) {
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
                                    if (!isPageLoadedFlag(BookBrowserFragment.this)) {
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
                                if (!isPageLoadedFlag(BookBrowserFragment.this)) {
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
                    twsManager.setCurrentChapter(msg.arg1 + 1);
                } else {
                    if (ttsController != null) {
                        // Outside TWS, a chapter change stops TTS without recording it.
                        ttsController.stopAndNotify(BID.TTSStopBy.notRecord, true);
                    }
                }
                break;
            case 90070:
                stopAutoScroll();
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

                    if (notifyTws && twsManager != null && (AppState.isTwsMode() || twsManager.isPlaying())) {
                        ReadOrder order = (ReadOrder) msg.obj;
                        if (order != null) {
                            if (order.downloadInfo == null || order.downloadInfo.bookId != getBookId()) {
                                break;
                            }
                            twsManager.onReadOrderSuccess(order);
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
                    twsManager.onBookDownloadFailed(cid);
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
                loadCatalog();
                break;
            case 90100:
                refreshReadSettings();
                refreshTheme(true);
                refreshReaderLayout();
                refreshMenuState();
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
                        twsManager.onBookDownloadSuccess(chapter);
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
                    TWSManager.setChapterCountOf(twsManager, layoutCore.getCatalogCount());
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
                reloadFeeHtml(-1);
                break;
            case 920017:
                requestReadTask();
                break;
            case 920018:
                handleReadTaskMessage(msg);
                break;
            case 920034:
                if (twsManager != null) {
                    TWSManager.setChapterCountOf(twsManager, layoutCore.getCatalogCount());
                }
                bookController.getBookItem().mChapterCount = bookController.getChapterCount();
                break;
            case 920035:
                if (twsManager != null && msg.arg1 > 0) {
                    TWSManager.removeDownloadingChapterOf(twsManager, msg.arg1);
                    LOG.D("tws", "onBookDownloadFailed  4 ");
                    twsManager.onBookDownloadFailed(msg.arg1);
                }
                break;
            case 920036:
                if (twsManager != null && msg.obj instanceof Integer) {
                    twsManager.onBookDownloadSuccess((Integer) msg.obj);
                }
                break;
            case 920037:
                if (twsManager != null && msg.arg1 > 0) {
                    TWSManager.removeDownloadingChapterOf(twsManager, msg.arg1);
                    twsManager.onBookDownloadSuccess(msg.arg1);
                }
                break;
            case 920038:
                if (twsManager != null) {
                    twsManager.onBookChapterPageRefreshed(msg.arg1);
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
                APP.showToast(String.format(APP.getString(R.string.add_bookshelf_succ_with_book_name), getBookName()));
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

    /**
     * Reloads the read config only once layout is ready and the loaded config's portrait-only flag
     * differs from the current mode, so repeated calls with no mode change do nothing.
     */
    public void switchReadConfigIfNeeded() {
        if (isLayoutReady && isPortraitOnlyConfigLoaded() != isFreeAdMode()) {
            ConfigMgr configMgr = ConfigMgr.getInstance();
            configMgr.load(isFreeAdMode());
            Config_Read readConfig = configMgr.getReadConfig();
            // In portrait-only mode, effect mode 3 is replaced by 1; every other effect mode
            // passes through unchanged.
            layoutCore.setConfigEffectMode(isFreeAdMode() && readConfig.mBookEffectMode == 3 ? 1 : readConfig.mBookEffectMode);
            // A layout setting stored on the book takes priority over the global vertical-layout
            // setting.
            if (bookController != null && bookController.hasLayoutSetting()) {
                isVerticalLayout = bookController.isVerticalLayout();
            } else {
                isVerticalLayout = readConfig.mIsVLayout;
            }
            // Vertical layout is always switched off in portrait-only mode, whatever the book or
            // config says.
            layoutCore.setConfigIsVerticalLayout(!isFreeAdMode() && isVerticalLayout);
            // A new ConfigChanger is built because the layout core's config has just changed.
            configChanger = new ConfigChanger(layoutCore);
            // 只需切换一次竖屏
            if (isFreeAdMode() && !orientationLocked && isLayoutReady) {
                orientationLocked = true;
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBookActivity(BookBrowserFragment.this).setRequestedOrientation(1);
                        getBookActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
                    }
                }, 200L);
            }
            // Touch listeners and the reader are set up again after the new config is applied, so
            // they use the new effect and layout settings.
            initTouchListeners();
            initReader();
        }
    }

    /**
     * Opens the fee page for a chapter pack. The request code 4096 is handled in onActivityResult.
     */
    public void openPackOrder(int buyType, boolean downloadChapter) {
        // A network type of -1 is treated as offline. The method then shows a toast and opens
        // nothing.
        if (Device.getNetworkType() == -1) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        int currentBookId = layoutCore.getBookProperty().getBookId();
        String feeUrl;
        if (!isFeeBook()) {
            // Starts one chapter past the chapter index of the current position.
            int chapId = core.getPositionChapIndex(layoutCore.getPosition()) + 1;
            String chapDir = PATH.getChapDir();
            if (!new File(chapDir).exists()) {
                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.pack_accept_fail));
                return;
            }
            // 从当前章节往后找到第一个缺失的章节
            for (; bookController.getChapterCount() > chapId; chapId++) {
                String chapPathName = PATH.getChapPathName(currentBookId, chapId);
                LOG.I("LOG", "bookID:" + currentBookId + " chapID:" + chapId);
                if (layoutCore.isMissingChap(chapId) && !new File(chapPathName).exists()) {
                    break;
                }
            }
            feeUrl = URL.URL_PACKORDER + "&bid=" + currentBookId + "&cid=" + (chapId + 1) + "&pk=client_bkOrder&pca=ReadMenu&vBuy="
                    + buyType;
        } else {
            // Fee books order from the chapter after the current index. pendingChapterOrder
            // records that an order is outstanding.
            int chapId = bookController.getCurrentChapterIndex() + 1;
            pendingChapterOrder = true;
            // downloadChapter selects the pk tag sent to the server; it does not change the
            // chapter id.
            String pk = downloadChapter ? "client_downchapter" : "client_bkOrder";
            feeUrl = URL.URL_PACKORDER + "&bid=" + currentBookId + "&cid=" + chapId + "&pk=" + pk + "&pca=ReadMenu&vBuy=" + buyType;
        }
        WebWindowManager.getInstance().record(getBookIdString());
        intent.putExtra("feeUrl", feeUrl);
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.slide_in_bottom_500, 0);
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_key", bookId);
        map.put("cli_res_type", "buy");
        BEvent.clickEvent(map, true, null);
    }

    public void restoreSystemBar() {
        if (systemBarTintManager != null) {
            systemBarTintManager.setStatusBarTintColor(ThemeHelper.getStatusBarColor());
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
            activity.showSystemStatusBar();
        }
    }

    /**
     * Only true while the book is not on the bookshelf and needsDbRecovery() holds.
     */
    public boolean canOpenMenu() {
        return !addedToBookshelf && needsDbRecovery();
    }

    @Override
    public List<String> loadChapterGraphKeyword(int chapIdx) {
        // Returns null when keyword loading is disabled, when there is no book info, when the book
        // id is not positive, or when the chapter index is negative.
        if (!GraphKeywordManager.getInstance().isEnabled()) {
            return null;
        }
        if (bookController != null && bookController.getBookInfo() != null && bookController.getBookInfo().mBookID > 0 && chapIdx >= 0) {
            return GraphKeywordManager.getInstance().loadKeywords(bookController.getBookInfo().mBookID + "", chapIdx, bookController.getChapterCount());
        }
        return null;
    }

    @Override
    public byte[] loadToken(int bookID, int chapIdx) {
        final StringBuilder builder = new StringBuilder();
        byte[] tokenByte = TokenHelper.buildToken(bookID, chapIdx, builder);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCurrentTag(BookBrowserFragment.this, builder.toString());
            }
        });
        return tokenByte;
    }

    public void notifyPresenterState(boolean enable) {
        FragmentPresenter presenter = this.mPresenter;
        if (presenter != null) {
            ((BookBrowserPresenter) presenter).onReadStateChanged(enable);
        }
    }

    /**
     * When offline, only the serial notify check runs and no request is sent.
     */
    public void checkUpdateNotify() {
        if (Device.getNetworkType() == -1) {
            checkSerialNotify();
            return;
        }
        String url = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + this.bookId;

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object obj, Object... params) {
                String strReturn = String.valueOf(obj);
                // Only event id 5 with a body whose code is 0 changes immersive mode. Parse errors
                // are logged and ignored.
                if (eventId == 5 && strReturn != null) {
                    try {
                        JSONObject json = new JSONObject(strReturn);
                        if (json.optInt("code") == 0) {
                            JSONObject body = json.optJSONObject("body");
                            if (body != null) {
                                setImmersiveMode(BookBrowserFragment.this, body.optBoolean("state"));
                            }
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                    }
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url),
                httpListener, null);
    }

    /**
     * Keeps the window's bottom view at a fixed distance above the window bottom. That distance is
     * measured once, while bottomOffset is 0. For example, a window bottom of 1000 with a view
     * bottom of 900 stores 100. If the window bottom later becomes 1200, the view is shifted by
     * 1200 - 100 - 900 = 200.
     */
    public void adjustBottomView(View content) {
        if (content != null && content.findViewById(android.R.id.content) != null) {
            if (currentWindow != null && currentWindow.getBottomView() != null && ideaOpenedFromBottom) {
                // A measured gap of 0 leaves bottomOffset at 0, so it is measured again on the
                // next call.
                if (bottomOffset == 0) {
                    bottomOffset = (currentWindow.getBottom() - currentWindow.getBottomView().getBottom());
                }
                int oldOffset = currentWindow.getBottomView().getBottom();
                int offset = currentWindow.getBottom() - bottomOffset;
                int offsetY = offset - oldOffset;
                currentWindow.getBottomView().offsetTopAndBottom(offsetY);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Case 9 applies the read config and touch listeners before refreshing the custom
            // theme, so the font window shows the current theme summary.
            case 9:
                applyReadConfig();
                initTouchListeners();
                if (backgroundThemeWindow != null) {
                    backgroundThemeWindow.resetCurrentTheme();
                    WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                    if (windowReadFont != null) {
                        windowReadFont.changeThemeSelected(backgroundThemeWindow.getCustomSummary());
                    }
                }
                initReader();
                break;
            case 17:
            case 18:
                applyReadConfig();
                layoutCore.applyConfigChange();
                closeNavigationBarIfNeeded();
                initTouchListeners();
                updateStatusBarLightMode();
                bookView.requestLayout();
                initReader();
                // The screen direction is toggled only when the current orientation equals the
                // configured direction value. It is not toggled in a blocked mode, in multi-window
                // mode, or while the bookshelf ad helper is enabled.
                if (activity.getRequestedOrientation() == ConfigMgr.getInstance().getReadConfig().mScreenDirection && !isCurrentModeBlocked() && !APP.isInMultiWindowMode) {
                    if (bookshelfAdHelper == null || !bookshelfAdHelper.isEnabled()) {
                        toggleScreenDirection();
                    }
                }
                break;
            case 12289: {
                // Returning from the knowledge page closes the keyword view and leaves highlight
                // mode whatever the result code.
                if (GraphKeywordManager.getInstance().isOpen()) {
                    GraphKeywordManager.getInstance().close(getActivity());
                }
                if (layoutCore != null) {
                    // 退出划词
                    layoutCore.exitHighlight();
                }
                // Result 12290 shows the float view and tags it with the current position. The
                // jump runs 200 ms later, and the 1-based chapter id is passed as index
                // jumpChapter - 1. layoutCore is checked again inside the runnable because it can
                // be cleared during the delay.
                if (resultCode == 12290 && knowledgeFloatView != null && data != null) {
                    setFloatViewVisible(true);
                    if (layoutCore != null) {
                        knowledgeFloatView.setTag(layoutCore.getPosition());
                    }
                    final int jumpChapter = data.getIntExtra("intent_key_knowledge_jump_chap", getCurrentChapterId2());
                    if (layoutCore != null && getHandler() != null) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (layoutCore != null) {
                                    layoutCore.onGotoChap((jumpChapter - 1));
                                }
                            }
                        }, 200);
                    }
                }
                break;
            }

            case 8457: {
                if (-1 == resultCode) {
                    if (data != null && data.getStringExtra("gift") != null) {
                        try {
                            String gift = data.getStringExtra("gift");
                            JSONObject jsonObject = new JSONObject(gift);
                            IdeaGift.GiftItem item = new IdeaGift.GiftItem();
                            item.giftId = jsonObject.optInt("gift_id");
                            item.image = jsonObject.optString("image");
                            item.userName = jsonObject.optString("user_name");
                            item.userNick = jsonObject.optString("user_nick");
                            item.commentStyle = jsonObject.optInt("comment_style");
                            item.defaultComment = jsonObject.optString("default_comment");
                            item.giftName = jsonObject.optString("gift_name");
                            item.arc = jsonObject.optInt("arc");
                            // Malformed gift JSON is ignored, and no annotation callback runs.
                            setAnnotationCallback(item);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            break;

            case 37683: {
                if (recommendHelper == null) {
                    return;
                }
                ChapterRec.LocalBookRecommendBean recommendBean = recommendHelper.recommendBean;
                if (recommendBean == null || recommendBean.getChapterInterval() <= 0 || recommendHelper.recommendBean.getBooks() == null || recommendHelper.recommendBean.getBooks().size() == 0) {
                    return;
                }
                // DEFAULT_INDEX is read and reset to -1 so that each chosen recommendation is
                // handled only once.
                int resultState = ChapterFooterRec.DEFAULT_INDEX;
                ChapterFooterRec.DEFAULT_INDEX = -1;
                if (resultState >= 0) {
                    ChapterRec.LocalBookRecommendBean.BooksBean editData = ChapterFooterRec.findBookForChapter(resultState, recommendHelper.recommendBean);
                    if (editData != null) {
                        boolean addShelf;
                        if (editData.getRelationBookId() > 0) {
                            addShelf = DBAdapter.getInstance().queryBookIDIsExist(editData.getId()) || DBAdapter.getInstance().queryBookIDIsExist(editData.getRelationBookId());
                        } else {
                            addShelf = DBAdapter.getInstance().queryBookIDIsExist(editData.getId());
                        }
                        // If the shelf state has not changed, the method returns without reloading
                        // the chapter. The relation book counts as on the shelf too.
                        if (editData.isAddShelf() == addShelf) {
                            return;
                        }
                        editData.setAddShelf(addShelf);
                        //修改数据后，刷新页面
                        core core = layoutCore;
                        if (core != null) {
                            core.reloadChapterPatchItem(false);
                            scheduleRefresh();
                        }
                    }
                }
            }
            break;

            case 12291: {
                PluginRely.hideProgressDialog(getActivity());
                PluginRely.pauseBookClub();
                if (twsManager != null) {
                    // The TWS result is applied only when the app is active or TWS start is
                    // blocked. The DRM request and progress dialog are cleared in every case.
                    if (AppState.isActive() || TWSManager.getPlayerModeOf(twsManager)) {
                        String key = null;
                        if (data != null) {
                            key = data.getStringExtra("feeKey");
                        }
                        switch (resultCode) {
                            // Result 0 (cancel) marks the task done, and -1 (OK) resumes from the
                            // fee key. Other codes only clean up.
                            case 0:
                                twsManager.resumeFromKey(key);
                                break;
                            case -1:
                                twsManager.onPlayResume(key);
                                break;
                            default:
                                break;
                        }
                    }
                    twsManager.stopDrmRequest();
                    twsManager.hideProgressDialog2();
                }
            }
            break;
            case 12292:
                if (twsManager != null) {
                    twsManager.stopDrmRequest();
                }
                break;
            case 4096: {
                hideProgressDialog();
                // Cancelling the fee page stops auto scroll, TTS and the 900000004 window. If the
                // book was never opened, the reader closes. For an ad-triggered fee on a free
                // book, it also closes.
                if (resultCode == 0) {
                    if (twsManager != null) {
                        twsManager.onBookDrmErrorNeedBuy(getCurrentChapterId2());
                    }

                    layoutCore.onStopAutoScroll();

                    if (isBusy && isAnimationEnabled) {
                        getHandler().sendEmptyMessage(627);
                        isBusy = false;
                    }

                    ttsController.stopAndNotify(BID.TTSStopBy.fee, true);

                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                    if (isAdLoading) {
                        isAdLoading = false;
                        feeChapterIndex = -1;
                        if (!isFeeBook() || !bookOpened) {
                            finish();
                        }
                        return;
                    } else {
                        if (!bookOpened) {
                            finish();
                        }
                    }
                } else if (resultCode == -1) {
                    if (data != null) {
                        // Success may request the whole-book download before the EPUB order is
                        // retried with the saved chapter index.
                        boolean dlWholeBook = data.getBooleanExtra("downloadWholeBook", false);
                        if (dlWholeBook) {
                            downloadChapPack();
                        }
                    }
                    if (isAdLoading) {
                        if (!isFeeBook()) {
                            PluginRely.mRefreshBookDetail = true;
                        }
                    }
                    tryStartEpubOrder(isAdLoading, feeChapterIndex);
                    if (data != null) {
                        boolean isFromLogin = data.getBooleanExtra("from_login", false);
                        if (isFromLogin) {
                            // Coming back from login jumps to position 0.
                            jumpToPosition(0);
                        }
                    }
                    if (bookmarkView != null) {
                        DownloadManager2.getInstance().startDownload(getBookId());
                    }
                }
                // The ad and fee state is cleared on every non-returning path, and the reader is
                // unlocked for animation.
                isAdLoading = false;
                feeChapterIndex = -1;
                // 阅读器解锁
                isAnimationEnabled = true;
            }
            break;
            case 8451: {
                layoutCore.onStopAutoScroll();
                // A successful result (-1) ends the user session. While an ad is loading, success
                // sends message 413, and any other result may close the reader; both paths return
                // before TWS is told the result.
                if (-1 == resultCode) {
                    cleanupUserSession();
                }
                if (isAdLoading) {
                    if (-1 == resultCode) {
                        getHandler().sendEmptyMessage(413);
                    } else {
                        isAdLoading = false;
                        feeChapterIndex = -1;
                        if (!isFeeBook() || !bookOpened) {
                            finish();
                        }
                    }
                    return;
                }
                if (twsManager != null) {
                    if (-1 == resultCode) {
                        twsManager.resumeTws(twsManager.getChapterId(), 0, true);
                    } else {
                        twsManager.stopTts();
                    }
                }
            }
            break;
            case 28672: {
                if (-1 == resultCode) {
                    if (bottomMenu != null && bottomMenu.isShowing()) {
                        if (bottomMenu.dismissOnExit) {
                            bottomMenu.dismissIfNeeded();
                        }
                    }
                    cleanupUserSession();
                }
            }
            break;
            case 36866:
                if (-1 == resultCode) {
                    refreshAfterResult();
                }
                break;
            default:
                break;
        }
        // This checks the result code, not the request code, so an 8449 result from any request
        // reports ad statistics. It needs book info, because posid is built as
        // bookId_pos_chapterIndex.
        if (resultCode == 8449) {
            ArrayMap eventParams = DeviceInfor.getBaseParams(getActivity());
            eventParams.put("p1", Account.getInstance().getUserId());
            eventParams.put("user", Account.getInstance().getUserName());
            eventParams.put("type", String.valueOf(1));
            eventParams.put("adid", adId);
            eventParams.put("posid", bookController.getBookInfo().mBookID + "_pos_" + bookController.getCurrentChapterIndex());
            AdStatistics.getInstance().report(getActivity(), 4, eventParams);
        }
        // Every path that does not return schedules a refresh and reloads the fee HTML.
        postPendingRefresh();
        reloadFeeHtml(-2);
    }

    @Override
    public boolean onBackPress() {
        // Back always finishes the reader and consumes the event.
        finish();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside multi-window mode, auto read stops. Inside it, only the open options panel or
        // chapter navigator is hidden, and the options panel takes priority.
        if (!activity.isInMultiWindow()) {
            stopAutoRead();
        } else {
            if (readerHelper != null && readerHelper.isShowing()) {
                readerHelper.hide();
            } else if (chapterNavigator != null && chapterNavigator.isShowing()) {
                chapterNavigator.hide();
            }
        }
        initTouchListeners();
        // The delayed messages and runnables give the new configuration time to lay out before the
        // catalog, time and navigation bar are refreshed.
        getHandler().sendEmptyMessageDelayed(910038, 100);
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                BookBrowserFragment.this.loadCatalog();
                BookBrowserFragment.this.refreshReadInfo();
            }
        }, 500);
        if (readerHelper != null) {
            readerHelper.setMode(0);
        }
        // A selection made under the old layout is cleared because its geometry no longer matches.
        exitHighlight(true);
        if (readWidget != null) {
            readWidget.onConfigurationChanged(newConfig);
        }

        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.this.updateMultiWindow();
                closeNavigationBarIfNeeded();
            }
        }, 200);

        // Only in multi-window mode does the bookmark view get the new configuration.
        if (APP.isInMultiWindowMode) {
            if (bookmarkView != null){
                bookmarkView.onConfigChanged(newConfig);
            }
        }

        reloadFeeHtml(-1);
        super.onConfigurationChanged(newConfig);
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
        rootLayout = contentView.findViewById(R.id.brower_txt_id);
        insertPageAdContainer = contentView.findViewById(R.id.book_container);
        adContainer = contentView.findViewById(R.id.ad_container);
        knowledgeFloatView = contentView.findViewById(R.id.float_knowledge);
        knowledgeFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                BookBrowserFragment.this.openKnowledge(true, BookBrowserFragment.this.bookPath, "", "");
            }
        });
        knowledgeFloatView.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFloatViewVisible(false);
            }
        });
        insertPageAdContainer.setFragment(this);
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
            FileDownloadManager.getInstance().removeRecommedDb(bookPath, bookController.getBook().mType, getBookId());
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

            ttsController = new TtsController(APP.getAppContext(), layoutCore, bookController);
            registerTtsCallback();
            twsManager = new TWSManager(getBookIdString(), mPresenter);
            twsManager.initFromBundle(getArguments());
            bindTwsListener();

            RecentBookRecorder.getInstance().recordBook(bookController.getBook().mID);
        }

        // 旧版魅族机型隐藏导航栏
        if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 14 && !TextUtils.isEmpty(Build.BRAND) && "Meizu".equalsIgnoreCase(Build.BRAND)) {
            rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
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
        ideaManager = new IdeaManager(bookChangeNotifier, new IdeaChangeListener(this));
        IntentFilter filter = new IntentFilter("action_delete_idea");
        ActionManager.registerBroadcastReceiver(ideaActionReceiver, filter);
        // The flag is set only when the book is not opened at its default chapter.
        if (!isDefaultChapter()) {
            SPHelperTemp.getInstance().setBoolean("book_read_thirty", true);
        }

        /** 初始化readTime **/
        readDuration = ReadDuration.create().setReadType("read");
        listenDuration = ReadDuration.create().setReadType("TTS");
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
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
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
            prop.put("book_name", getBookName());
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
        WebWindowManager.getInstance().setListener(null);
        AutoBuyReporter.getInstance().reset();
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
        unregisterLocalReceiver();

        if (highLighter != null) {
            highLighter.recycle();
        }

        if (ttsController != null) {
            // TTS is stopped without recording, and TWS playback is stopped, before the engines
            // are released further down.
            ttsController.stopAndNotify(BID.TTSStopBy.notRecord, true);
        }

        if (twsManager != null) {
            twsManager.exitTws(null, true, false);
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
        if (layoutCore != null) {
            layoutCore.close();
        }
        if (mControl != null) {
            mControl.clear();
        }
        releaseSpeechTask();
        // Screen brightness goes back to the system value when the book closes.
        activity.setBrightnessToSystem();// --关闭书籍时，恢复系统屏幕亮度
        if (ttsController != null) {
            ttsController.unregisterReceiver();
            ttsController.clearNotification();
            ttsController.setCallback(null);

        }
        if (twsManager != null) {
            twsManager.releaseAll();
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
        if (adView != null) {
            adView.onDestroy();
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

    /**
     * 开始绘制阅读页广告
     */
    @Override
    public void onDrawPageAdItem(PageView canvas, JNIAdItem adItem) {
        if (adItem == null) {
            return;
        }
        View view = null;
        if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
            boolean isVideo = false;
            if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                view = AdUtil.getAdView(adPosManager2, getActivity(), adItem.adId, null);
                isVideo = AdUtil.isVideoAd(adPosManager2, getActivity(), adItem.adId);
            } else if (AdIdSpec.getAdType(adItem.adId) == 117440512) {
                if (recommendHelper != null) {
                    try {
                        view = recommendHelper.createRecLayout(getActivity(), getBookIdString(), getBookName(), new ChapterFooterRec
                                .ChapterRecCallback() {
                            @Override
                            public void onComplete() {
                                updateCurrentPage(BookBrowserFragment.this);
                            }
                        }, buildSensorPageInfo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isVideo = false;
            } else if (AdIdSpec.getAdType(adItem.adId) == 201326592) {
                if (getActivity() != null && mPresenter != null) {
                    view = mPresenter.getChapterRecommendView(getActivity());
                }
                isVideo = false;
            } else if (AdIdSpec.getAdType(adItem.adId) == 218103808) {
                if (getActivity() != null && mPresenter != null) {
                    view = mPresenter.getReadSignView(getActivity());
                }
                isVideo = false;
            } else if (AdIdSpec.getAdType(adItem.adId) == 150994944) {
                if (recommendHelper != null) {
                    int volunteerPos = bookController.getChapterPosition(layoutCore.getChapIndexCur());
                    view = recommendHelper.createRewardView(getActivity(), getBookIdString(), getBookName(),
                            volunteerPos, getAdController());
                }
                isVideo = true;
            } else if (AdIdSpec.getAdType(adItem.adId) == 33554432) {
                int chapterIndex = bookController.getChapterIndex() + 1;
                String chapterName = getChapterName(chapterIndex);
                LOG.E("JTY", "章节名称：" + chapterName);
                Bundle bundle = new Bundle();
                bundle.putInt("chapter_index", chapterIndex);
                bundle.putString("chapter_name", chapterName);
                view = AdUtil.getAdView(adPosManager, getActivity(), adItem.adId, bundle);
                isVideo = AdUtil.isVideoAd(adPosManager, getActivity(), adItem.adId);
            } else if (AdIdSpec.getAdType(adItem.adId) == 67108864) {
                view = AdUtil.getAdView(adPosManager3, getActivity(), adItem.adId, null);
                isVideo = AdUtil.isVideoAd(adPosManager3, getActivity(), adItem.adId);
            } else {
                view = AdUtil.getAdView(adPosManager, getActivity(), adItem.adId, null);
                isVideo = AdUtil.isVideoAd(adPosManager, getActivity(), adItem.adId);
            }
            // Every branch may yield no view, for example with no activity, no presenter or no
            // recommendation helper. The slot is then left empty.
            if (view == null) {
                return;
            }
            // Real-book mode copies the view's params, or uses match-parent ones, and sets the
            // right margin to the book side width.
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null) {
                FrameLayout.LayoutParams adParams;
                if (view.getLayoutParams() != null) {
                    adParams = new FrameLayout.LayoutParams(view.getLayoutParams());
                } else {
                    adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
                //真书阅读页模式，页面最右侧边距需要计算
                adParams.rightMargin = configChanger.getBookSideWidth();
                view.setLayoutParams(adParams);
            } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (adParams.rightMargin != 0) {
                    adParams.rightMargin = 0;
                }
                view.setLayoutParams(adParams);
            }

            canvas.addView(view);

            // The video bitmap callback is set only for video ads in effect mode 1. All other
            // cases end after the view is added.
            if (!isVideo || ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 1) {
                return;
            }
            canvas.setAdPageVideoBitmapCallback(videoBitmapCallback);

        } else if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value) {
            View v = detachAudioLayout();
            if (v == null) {
                return;
            }
            // The detached view's params are cast to FrameLayout.LayoutParams. The margin is 20dp,
            // plus the book side width in real-book mode.
            FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) (v.getLayoutParams());
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null) {
                //真书阅读页模式，页面最右侧边距需要计算
                adParams.rightMargin = configChanger.getBookSideWidth() + Util.dipToPixel2(20);
            } else {
                adParams.rightMargin = Util.dipToPixel2(20);
            }
            v.setLayoutParams(adParams);

            canvas.addView(v);

        } else if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value
                && AdIdSpec.getAdType(adItem.adId) == 134217728) {
            int adRectTop = (int) adItem.adRect.top;
            // The space from the ad rect's top down to the bottom of the page. The text is shown
            // only when this is more than 67dp, since it sits 52dp above the bottom edge.
            int height = canvas.getHeight() - adRectTop;
            if (height <= Util.dipToPixel2(67)) {
                return;
            }
            RenderConfig config = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            adParams.bottomMargin = Util.dipToPixel2(52);

            TextView tv = new TextView(getContext());
            tv.setText("成为会员无广告畅读");
            tv.setTextSize(14);
            // The text uses the render font colour at 65% alpha, and the arrow is tinted to match,
            // so both follow the current theme.
            int textColor = Util.getAlphaColor(0.65f, config.getFontColor());
            tv.setTextColor(textColor);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsTracker.trackButtonClick(null, "readMachineClickVip", "");

                    // Either path ends in a layout refresh; the login path refreshes only from its
                    // callback.
                    if (!PluginRely.isLoginSuccess()) {
                        PluginRely.login(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                BookBrowserFragment.this.refreshReaderLayout();
                            }
                        });
                    } else {
                        BookBrowserFragment.this.refreshReaderLayout();
                    }
                }
            });

            Drawable drawable = getResources().getDrawable(R.drawable.arrow_next);
            drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawablePadding(Util.dipToPixel2(6));
            tv.setCompoundDrawables(null, null, drawable, null);
            canvas.addView(tv, adParams);
        }
    }

    //选择字体
    @Override
    public void onEpubFontSwitchRefresh(boolean systemFont) {
        if (layoutCore != null) {
            // Both branches make the same call, so the condition does not change the result.
            if (bookController instanceof BookChapterModel && bookController.isFeeDisabled()) {
                layoutCore.setIsMainTextUseSystemFont(systemFont);
            } else {
                layoutCore.setIsMainTextUseSystemFont(systemFont);
            }
        }

        EventMapData data = new EventMapData();
        data.page_type = "font";
        data.cli_res_type = "font_change";
        ArrayMap<String, String> mapExt = new ArrayMap<>();
        mapExt.put("type", systemFont ? "open" : "close");
        data.ext = mapExt;
        Util.clickEvent(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the invoke type is 3 and the app is not active, every key is reported as unhandled.
        if ((twsManager != null && TWSManager.getPlayerModeOf(twsManager))
                && !AppState.isActive()) {
            return false;
        }

        if (galleryManager != null) {
            if (galleryManager.onKeyDown(keyCode, event))
                return true;
        }

        if (chapterNavigator != null) {
            if (chapterNavigator.onKeyDown(keyCode, event))
                return true;
        }

        if (readerHelper != null) {
            if (readerHelper.onKeyDown(keyCode, event))
                return true;
        }
        if (autoScrollHelper != null && autoScrollHelper.isRunning()) {
            if (autoScrollHelper.onKeyDown(keyCode, event))
                return true;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (commonWindow != null) {
            if (commonWindow.isShown()) {
                WebWindowManager.getInstance().closeWindow(4, commonWindow);
                return true;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && bookLoader != null) {
            if (bookLoader.isShowing()) {
                bookLoader.hide();
                return true;
            }
        }

        // While the volume-key option is on and no window is showing, a volume key opens the
        // "type_flip" prompt once instead of turning the page. It applies only when TTS is not
        // paused and the prompt is not already shown.
        if (!isTtsPaused() && !mControl.hasShowWindow() && ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey
                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                && !VipManager.getInstance().isShown("type_flip")) {
            VipManager.getInstance().show("type_flip", null);
            return true;
        }

        if (keyListener != null) {
            boolean ret = keyListener.onKey(null, keyCode, event);
            if (ret) {
                hideAd();
                // Only volume keys set hasPendingSerialInit, after the key listener has turned the
                // page.
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                    hasPendingSerialInit = true;
                }
                return ret;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mControl.hasShowWindow()) {
                showSearchWindow();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (readerHelper != null) {
            if (readerHelper.onKeyUp(keyCode, event))
                return true;
        }

        if (keyListener != null) {
            boolean ret = keyListener.onKey(null, keyCode, event);
            if (ret) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // The search-showing flag is cleared 500ms after a volume key up that the key
                    // listener consumed.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BookBrowserFragment.this.isSearchMode = false;
                        }
                    }, 500);
                }
                return ret;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 返回付费页的HTML代码，不需要付费页时返回null
     *
     * @param spinePos 章节位置
     */
    @Override
    public JNIHtmlItem onLoadFeeHtml(int spinePos) {
        if (!isFeePageEnabled && bookController.getReadingChapIndex() != spinePos) {
            return null;
        }
        if (!isFeeBook()) {
            return null;
        }
        if (isFreeOrTrial()) {
            return null;
        }
        if (bookController.isFeeDisabled()) {
            return null;
        }
        // The cast assumes a fee book's controller is a BookChapterModel.
        if (!((BookChapterModel) bookController).isFeeChapter(spinePos)) {
            return null;
        }
        if (AutoBuySettings.isAutoBuy(bookController.getBook().mBookID)) {
            return null;
        }
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return null;
        }
        return mPresenter.buildChapterHtml(String.valueOf(bookController.getBook().mBookID), spinePos,
                bookController.getReadingChapIndex());
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int chapIndex, float fromRel, int chapIndexCur, float paraRelAdjust) {
        if (chapIndex != chapIndexCur)
            paraRelAdjust = 1f;
        int count = 0;
        try {
            count = bookChangeNotifier.getIdeaCount(chapIndex + 1, fromRel, paraRelAdjust);
        } catch (Exception e) {
            LOG.e(e);
        }
        return String.valueOf(count);
    }

    @Override
    public JNIAdItem onLoadPageAdItem(int chapIndex, int elementReadPos, int pageIndex, int orientation, RectF recPage, RectF recText,
                                      int pageAdType, boolean isPageInChapterFirst) {
        // In simple layout the page-end item is returned only for page 0 with elementReadPos -1.
        // No adId is set, because drawing uses the detached audio layout instead.
        if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == pageAdType && isSimpleLayoutMode()) {
            if (elementReadPos == -1 && pageIndex == 0) {
                JNIAdItem adItem = new JNIAdItem();
                adItem.adType = pageAdType;
                return adItem;
            }
        }
        return null;
    }

    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(int chapIdx, int elementReadPos, int pageIndex, int orientation, boolean isChapterFirst, boolean isChapterLast) {

        countSearchPage(elementReadPos, pageIndex);

        boolean entryCheckSuishou = ChapterAdManager.getInstance().shouldShowChapterAd(bookDataHelper, layoutCore, isFreeOrTrial());

        Handler handler = getHandler();
        // The first chapNotifySkipCount calls (2 by default) skip the chapter notice. The counter
        // only counts down, so after two pages every later call posts one.
        if (chapNotifySkipCount > 0) {
            --chapNotifySkipCount;
        } else {
            if (handler != null) {
                // Posted to the handler rather than run inline, so the notice runs on the
                // handler's thread after this callback returns. With no handler the notice is
                // dropped, not deferred.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdUtil.notifyChapIndex2Ad(getAdView(BookBrowserFragment.this), elementReadPos, checkVersion(BookBrowserFragment.this, chapIdx), entryCheckSuishou);
                    }
                });
            }
        }

        // When adPosManager3 returns any id, its items alone are returned. Recommendations, the
        // chapter-start hook and adPosManager are all skipped for that page.
        if (adPosManager3 != null) {
            Bundle bundle = adPosManager3.needShowAd(buildCatalogBundle(chapIdx, elementReadPos, pageIndex, orientation,
                    isChapterFirst, isChapterLast));
            List<Integer> adIds = bundle != null ? bundle.getIntegerArrayList("param_ad_id") : null;
            if (adIds != null && adIds.size() > 0) {
                JNIAdItem[] adItems = new JNIAdItem[adIds.size()];
                for (int i = 0; i < adIds.size(); i++) {
                    JNIAdItem adItem = new LifecycleAdItem();
                    adItem.adId = adIds.get(i);
                    adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                    adItems[i] = adItem;
                }
                return adItems;
            }
        }
        JNIAdItem[] recItems = null;
        // Recommendations are skipped during auto scroll and in effect mode 3. In a blocked mode
        // they still run when isDefaultChapter() is true.
        if (!layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && (!isCurrentModeBlocked() || isDefaultChapter()) && recommendHelper != null) {
            int recType = -1;
            if (mPresenter != null) {
                recType = mPresenter.getRecAdId(bookId, elementReadPos, isChapterFirst, isChapterLast, layoutCore.getCatalogCount());
            }
            // A recType of 1 or 2 returns one fixed recommendation item at once. onChapterStart
            // and adPosManager are then skipped for this page.
            if (recType == 1) {
                JNIAdItem[] adItems = new JNIAdItem[1];
                JNIAdItem adItem = new LifecycleAdItem();
                adItem.adId = AdIdSpec.makeAdIdSpec(201326592, 0);
                adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                adItems[0] = adItem;
                return adItems;
            } else if (recType == 2) {
                JNIAdItem[] adItems = new JNIAdItem[1];
                JNIAdItem adItem = new LifecycleAdItem();
                adItem.adId = AdIdSpec.makeAdIdSpec(218103808, 0);
                adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                adItems[0] = adItem;
                return adItems;
            }
            recItems = recommendHelper.createChapterAd(elementReadPos, isChapterFirst, isChapterLast, layoutCore.getCatalogCount());
            if (recItems == null) {
                // The fallback items are asked for only when getPatchAdItems returns null.
                recItems = recommendHelper.createBetweenPageAd(elementReadPos, isChapterFirst, isChapterLast, layoutCore.getCatalogCount());
            }
        }

        // This runs on every chapter-first page that gets past the adPosManager3 branch, whether
        // or not any recommendation item was produced.
        if (isChapterFirst && recommendHelper != null) {
            recommendHelper.showRecCardAsync(getAdController(), getBookIdString(), elementReadPos + 1);
        }

        if (adPosManager != null) {
            String catalogName = getCurrentChapterName();
            List<Integer> adIds = AdUtil.adPosNeedShowAd(adPosManager, elementReadPos, catalogName, pageIndex, orientation,
                    isChapterFirst, isChapterLast, isChapterTokenInvalid(chapIdx), entryCheckSuishou);
            if (recItems != null) {
                // A null id list from adPosManager leaves the recommendation items as the whole
                // result.
                if (adIds == null) {
                    return recItems;
                }
                // Each item is inserted at index 0, so recommendations end up ahead of the
                // manager's ids in reverse order. For items [A, B] and ids [x], the result is [B',
                // A', x].
                for (int i = 0; i < recItems.length; i++) {
                    adIds.add(0, AdIdSpec.makeAdIdSpec(recItems[i].adId, 0));
                }
            }
            if (adIds != null && adIds.size() > 0) {
                JNIAdItem[] adItems = new JNIAdItem[adIds.size()];
                for (int i = 0; i < adIds.size(); i++) {
                    JNIAdItem adItem = new LifecycleAdItem();
                    adItem.adId = adIds.get(i);
                    adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                    adItems[i] = adItem;
                }
                return adItems;
            }
        } else {
            // Without adPosManager the presenter is told no page ad exists. Any recommendation
            // items are still returned below.
            mPresenter.onPageAdAbsent();
        }
        if (recItems != null) {
            return recItems;
        }

        return null;
    }



    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (readerHelper != null && readerHelper.isShowing()) {
            readerHelper.dismiss();
        }
        if (chapterNavigator != null && chapterNavigator.isShowing()) {
            chapterNavigator.dismiss();
        }
        updateMultiWindow();

        if (readWidget != null) {
            readWidget.onCustomMultiWindowChanged(isInMultiWindowMode);
        }

        if (bottomMenu != null && bottomMenu.isShowing()) {
            bottomMenu.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// The read event is sent only when the final read duration exceeds 30; the exit event
			// below is sent on every pause regardless of duration.
			if (readDuration.getFinalReadDuration() > 30L)
			{//超过30秒，上报阅读数据
				JSONObject o = new JSONObject();
				o.put("book_id", getBookIdString());
				o.put("book_name", getBookName());
				// Chapter id and name are added only when both this fragment's flag and the layout
				// core agree the book is open, so a half-opened book still reports book id and
				// name without chapter fields.
				if (bookOpened && layoutCore.isBookOpened())
				{//阅读器以及sdk正常打开情况下才需要上报
					o.put("chapter_id", getCurrentChapterIndex());
					o.put("chapter_name", getCurrentChapterName());
				}
				o.put("machine_bright", String.valueOf((int) (ConfigMgr.getInstance().getReadConfig().mBrightness * 100.0F)));
				o.put("machine_font", String.valueOf(Util.inToPixel(APP.getAppContext(), ConfigMgr.getInstance().getReadConfig().mFontSize)));
				String font = configChanger.getRenderConfig().getFontFamily();
				// A null or empty font family is reported as the system default label instead of
				// an empty value.
				o.put("machine_format", font == null || font.equals("") ? "系统默认" : font);
				o.put("machine_space", ConfigMgr.getInstance().getReadConfig().mUseStyle);
				o.put("machine_background", ThemeHelper.getReadingColorName());
				SensorsTracker.trackEvent("read_book", o);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		//退出阅读器仅上报
		try
		{
			JSONObject o = new JSONObject();
			o.put("book_id", getBookIdString());
			o.put("book_name", getBookName());
			// The duration is divided by 1000 before reporting, e.g. 95000 becomes "95".
			o.put("read_time", String.valueOf(readDuration.getFinalReadDuration() / 1000L));
			SensorsTracker.trackEvent("dropout_read_machine", o);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		isPaused = true;
		viewActive = false;
		cancelAutoReadTask();
		if (layoutCore != null)
		{
			layoutCore.onSuspendAutoScroll();
			layoutCore.exitHighlight();
		}

		if (mControl != null)
		{
			mControl.dissmiss(900000003);
		}

		if (bookController != null)
		{
			bookController.updateMovePercent(0.0F, 0.0F);
		}

		unregisterReceiver2();
		restoreScreenTimeout();
		if (ttsController != null && ttsController.isStatus(TTSStatus.Play))
		{
			BEvent.event("bkmu1304");
		}

		readDuration.pause();
		if (bottomMenu != null && bottomMenu.isShowing())
		{
			bottomMenu.pauseDialog();
		}

		AppStats.getInstance().update();
		readDuration.event(false);

		// When TTS is still reading, the reader panel and the presenter event are skipped so
		// listening continues in the background.
		if (!(ttsController != null && ttsController.isStatus(TTSStatus.Play)))
		{
			if (this.readerPanel != null)
			{
				this.readerPanel.pause();
			}

			if (mPresenter != null)
			{
				((BookBrowserPresenter) mPresenter).sendCountDownState(3, null);
			}
		}
		// A mark stays 0 when no between-page ad of that kind is on the current page. With several
		// of one kind, the last one in the list wins.
		int aMark = 0;
		int eMark = 0;
		int mMark = 0;
		if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0)
		{
			for (JNIAdItem item : layoutCore.getCurtPageAdList())
			{
				if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
				{
					// Each between-page ad is routed by its type from AdIdSpec to the manager that
					// owns that type. Any type not matched here goes to the insert-page manager.
					if (AdIdSpec.getAdType(item.adId) == 50331648)
					{
						aMark = item.adId;
					}
					else if (AdIdSpec.getAdType(item.adId) == 67108864)
					{
						mMark = item.adId;
					}
					else
					{
						eMark = item.adId;
					}
				}
			}
		}

		AdUtil.notifyAdPause(primaryInsertAdManager, aMark);
		AdUtil.notifyAdPause(insertPageAdManager, eMark);
		AdUtil.notifyAdPause(secondaryInsertAdManager, mMark);
		AdUtil.notifyAdPause(readerAdView);
		// Reading state is saved last, after timers, TTS state and ads have been paused.
		saveReadingState();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (isFinishing())
		{
			return;
		}

		// Page info is built once from the arguments and reused on later resumes. The page key
		// falls back to "none" when no book item is loaded yet.
		if (this.savedState == null)
		{
			this.savedState = getArguments();
			this.savedState.putString("page", "阅读器");
			this.savedState.putString("page_type", "reading");
			savedState.putString("page_key", bookController != null && bookController.getBookItem() != null ? String.valueOf(bookController.getBookItem().mBookID) : "none");
			PluginRely.setPageInfo(this.savedState);
		}
		isPaused = false;
		syncAutoOrder();
		initDict();
		// If this check reports a problem, the rest of resume is skipped.
		if (checkSdcardAndExit())
		{
			return;
		}

		// After a VIP status change, finishing no longer saves. When the status is invalid, the
		// book item is released and the status is reset after finish is requested.
		if (VipStatus.getInstance().isChanged())
		{
			saveOnFinish = false;
			if (!VipStatus.getInstance().isValid())
			{
				BookContent.release(bookController.getBookItem());
				finish();
				VipStatus.getInstance().reset();
				return;
			}
		}

		if (ChapterFeeState.getInstance().isPending())
		{
			this.needRefresh = true;

			if (ChapterFeeState.getInstance().isAutoOrder())
			{
				if (bookController.getBookItem() != null)
				{
					bookController.getBookItem().mAutoOrder = 1;
				}
			}

			boolean downLoading = ChapterFeeState.getInstance().isDownloading();
			String filePath = ChapterFeeState.getInstance().getFilePath();
			// With the unlock float pending, fee state is cleared and the reader jumps to chapter
			// -9527 of the same book; otherwise fee state is only reset.
			if (showUnlockFloat)
			{
				ChapterFeeState.getInstance().clear();
				BookReporter.getInstance().reset();
				BookReporter.getInstance().log("chapFee,onResume,bookId=" + bookController.getBookItem().mBookID + ",chapter=-9527");
				gotoPage(bookController.getBookItem().mBookID, -9527);
			}
			else
			{
				if (downLoading)
				{
					// Download fields are copied only for non-type-1 resources, or for type-1
					// resources whose file matches the pending file path.
					if (bookController.getBookItem().mResourceType != 1 || bookController.getBookItem().mFile.equals(filePath))
					{
						bookController.getBookItem().mDownStatus = 3;
						bookController.getBookItem().mDownUrl = ChapterFeeState.getInstance().getDownloadUrl();
					}
				}

				ChapterFeeState.getInstance().reset();
			}

			// A type-1 resource with a different file is reloaded in place. Otherwise, without the
			// unlock float, the reader finishes and resume stops here.
			if (downLoading)
			{
				if (bookController.getBookItem().mResourceType == 1 && !bookController.getBookItem().mFile.equals(filePath))
				{
					if (bookLoader != null)
					{
						bookLoader.refresh();
					}
				}
				else if (!showUnlockFloat)
				{
					finish();
					return;
				}
			}

			// The flag is cleared only inside the pending-fee branch, so it stays set until a fee
			// state is pending.
			showUnlockFloat = false;
		}
		else if (BookSwitchState.getInstance().isPending())
		{
			saveOnFinish = false;
			BookSwitchState.getInstance().setPending(false);
			finish();
			return;
		}

		// The global refresh request is consumed here, moving it into this fragment's own flag.
		if (ReadRefreshState.getInstance().needRefresh())
		{
			this.needRefresh = true;
			ReadRefreshState.getInstance().setNeedRefresh(false);
		}
		refreshEyeProtect();
		updateSystemBar();
		registerTimeBatteryReceiver();
		restoreScreenTimeout();
		bookView.setEnabled(true);
		closeNavigationBarIfNeeded();
		activity.setBrightnessToConfig();
		if (bookLoader != null)
		{
			bookLoader.refresh();
		}

		if (bookLoader != null)
		{
			if (bookLoader.actionButton != null)
			{
				bookLoader.actionButton.setEnabled(true);
			}
		}

		// Auto scroll resumes only while the menu dialog with this id is not showing.
		if (layoutCore != null && mControl != null && !mControl.isShowing(900000001))
		{
			layoutCore.onResumeAutoScroll();
		}

		// The translation is restored only when no 910038 message is queued and the view is still
		// offset.
		if (Build.VERSION.SDK_INT >= 14 && translationHelper != null && !getHandler().hasMessages(910038))
		{
			if (bookView != null && bookView.getTranslationY() != 0.0F)
			{
				translationHelper.restore(1);
			}
		}

		if (!(ttsController != null && ttsController.isStatus(TTSStatus.Play)))
		{
			// An empty bookId field falls back to the loaded book item's id.
			String bookId = TextUtils.isEmpty(this.bookId) ? String.valueOf(bookController.getBookItem().mBookID) : this.bookId;
			readDuration.setBookId(bookId)
			.setBookType(this.bookType)
			.setBookSrc(String.valueOf(bookController.getBookItem().mBookSrc))
			.setMoreJson(this.authorName);

			readDuration.start();
		}

		// The unlock runs before its flag and index are reset, so unlockChapter still sees them.
		if (pendingUnlock)
		{
			unlockChapter();
			pendingUnlock = false;
			unlockChapterIndex = -1;
		}
		checkSerialNotify();

		if (bottomMenu != null && bottomMenu.isShowing())
		{
			bottomMenu.resumeDialog();
		}

		if (this.readMenuBar != null && this.readMenuBar.isShown())
		{
			this.readMenuBar.refreshChapUI();
		}

		// The static flag is cleared at once, so the delayed layout reset runs only once per
		// command.
		if (BookBrowserPresenter.commandRunning)
		{
			BookBrowserPresenter.commandRunning = false;

			getHandler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setLayoutMode(bookController.getLayoutMode());
				}
			}, 1000);
		}
		AppStats.getInstance().update();
		// Failures while reloading patch items are swallowed so the rest of resume still runs.
		if (!isFreeAdMode())
		{
			try
			{
				layoutCore.reloadChapterPatchItem(false);
				refreshBookView();
				clearCache();
			}
			catch (Exception e)
			{

			}
		}

		if (this.bookshelfAdHelper != null && layoutCore != null)
		{
			boolean adShowing = this.bookshelfAdHelper.isShowing();
			boolean tempChapterCur = layoutCore.isTempChapterCur();
			if (adShowing && tempChapterCur)
			{
				this.bookshelfAdHelper.setAtBookStart(false);
				this.bookshelfAdHelper.refresh();
			}
		}

		if (!(ttsController != null && ttsController.isStatus(TTSStatus.Play)))
		{
			if (this.readerPanel != null)
			{
				this.readerPanel.resume();
			}
		}

		int aMark = 0;
		int eMark = 0;
		int mMark = 0;
		int fMark = 0;
		// Same routing as in pause, with one more type for the chapter footer. The footer is
		// resumed only when one of its ads is on the current page.
		if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0)
		{
			for (JNIAdItem item : layoutCore.getCurtPageAdList())
			{
				if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
				{
					if (AdIdSpec.getAdType(item.adId) == 50331648)
					{
						aMark = item.adId;
					}
					else if (AdIdSpec.getAdType(item.adId) == 67108864)
					{
						mMark = item.adId;
					}
					else if (AdIdSpec.getAdType(item.adId) == 150994944)
					{
						fMark = item.adId;
					}
					else
					{
						eMark = item.adId;
					}
				}
			}
		}
		LOG.E("JTY", "onResume");
		AdUtil.notifyAdResume(primaryInsertAdManager, aMark, new Callback()
		{
			@Override
			public void onReply(Bundle bundle, Object... objects)
			{
				BookBrowserFragment.this.onTransactCommand(bundle, objects);
			}
		});
		AdUtil.notifyAdResume(insertPageAdManager, eMark, new Callback()
		{
			@Override
			public void onReply(Bundle bundle, Object... objects)
			{
				BookBrowserFragment.this.onTransactCommand(bundle, objects);
			}
		});
		AdUtil.notifyAdResume(secondaryInsertAdManager, mMark, new Callback()
		{
			@Override
			public void onReply(Bundle bundle, Object... objects)
			{
				BookBrowserFragment.this.onTransactCommand(bundle, objects);
			}
		});
		AdUtil.notifyAdResume(readerAdView);
		if (recommendHelper != null && fMark != 0)
		{
			recommendHelper.resumeRewardAd();
		}

		setConfigEnableKeyTouchEvent(true);

		if (this.readMenuBar != null && this.readMenuBar.isShown())
		{
			this.readMenuBar.onResume();
		}

		showNewUserTask();
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				BookBrowserFragment.this.refreshReadView();
			}
		}, 1000 * 2);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			initBookView();
			initHighLighter();
		}
		catch (Throwable e)
		{
			// If the book view or highlighter fails to initialise, the host activity is closed
			// instead of showing a broken reader.
			getActivity().finish();
		}
	}

	public ReaderPanel getAdController()
	{
		return readerPanel;
	}

	/** 返回章末视频广告的位置标识 */
	public String getChapterEndAdPosition()
	{
		boolean currentFreeMode = FreeControl.getInstance().isCurrentFreeMode();
		String position = "VIDEO_CHAPTEREND";
		if (currentFreeMode)
		{
			position = "VIDEO_CHAPTEREND_FREE";
		}
		else if (!isOnlineBook())
		{
			if (!StringUtil.isEmpty(getBookSourceType()))
			{
				if ("0".equals(getBookSourceType()))
				{
					position = "LOCALBOOK_CHAPTEREND";
				}
			}
			else
			{
				position = "";
			}
		}
		return position;
	}

	/**
	 * Builds a key in the form chapter#offset, e.g. chapter 12, offset 3 gives "12#3".
	 */
	public String makeChapterKey(int chapterIndex, int pageOffset)
	{
		StringBuilder builder = new StringBuilder();

		builder.append(chapterIndex);
		builder.append("#");
		builder.append(pageOffset);
		return builder.toString();
	}

	@Override
	public void activeAdImageRect(RectF rect)
	{
		LOG.E("activeAdImageRect: ", "activeAdImageRect");
		// The rect is copied, so later changes to the caller's rect do not move the stored ad
		// area.
		if (rect != null)
		{
			adImageRect = new RectF(rect);
		}
		else
		{
			adImageRect = null;
		}
	}

	@Override
	public void setSensorPageInfo()
	{
		super.setSensorPageInfo("阅读器", "reading", getBookIdString());
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Landscape launches ask the target to skip its exit animation.
		int orientation = getResources().getConfiguration().orientation;
		intent.putExtra("disable_exit_anim", orientation == Configuration.ORIENTATION_LANDSCAPE);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		int orientation = getResources().getConfiguration().orientation;
		intent.putExtra("disable_exit_anim", orientation == Configuration.ORIENTATION_LANDSCAPE);
		super.startActivityForResult(intent, requestCode);
		// Unlike startActivity, this variant also records a read-duration event.
		readDuration.event(false);
	}

	/** 取高亮内容，按设置转换繁简 */
	public String getHighlightSummary()
	{
		LocalIdeaBean idea = bookHighLight;
		String summary;
		if (idea != null)
		{
			summary = idea.summary;
		}
		else
		{
			// Without a stored highlight, the content is read from the layout core with arguments
			// -1 and 0.
			summary = layoutCore.getHighlightContent(-1, 0);
		}
		// When the language setting is on, the text goes through the core's traditional/simplified
		// conversion with mode 1.
		return ConfigMgr.getInstance().getReadConfig().mLanguage ? core.convertStrFanJian(summary, 1) : summary;
	}

    /**
     * Toggles the read menu. If the menu can be closed it is dismissed. If it can be opened, a
     * fresh ReadMenu_Bar is built and shown after a delay. Nothing happens while no book is open
     * or a guide overlay is showing.
     */
    public void showReadMenu() {
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }

        if (guideUi != null && guideUi.isShowing()) {
            return;
        }
        // Schedules the idea-menu guide 200 ms later, whatever happens to the menu below. The
        // guide only appears for online books (book id not 0) whose current page accepts ideas,
        // and only while GuideUtil still wants to show that guide.
        rootLayout.postDelayed(new Runnable() {
            public void run() {
                if (bookController == null || bookController.getBookInfo() == null || bookController.getBookInfo().mBookID == 0) {
                    return;
                }


                if (!layoutCore.isCurtPageSupportWriteIdea()) {
                    return;
                }
                if (!GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
                    return;
                }
                // The GuideUI is created lazily and reused, so later guides share one instance.
                if (getGuideUi(BookBrowserFragment.this) == null) {
                    setGuideUi(BookBrowserFragment.this, new GuideUI());
                }
                getGuideUi(BookBrowserFragment.this).postShow(getActivity(), getRootLayout(BookBrowserFragment.this), "guide_idea_menu_bottom");
            }
        }, 200);

        releaseSpeechHelper();

        // First pass of the open/close decision. If the menu is up it is closed and we stop here.
        // If it can be opened we fall through. Otherwise we go on only if window 900000004 is
        // showing, and it is dismissed first.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        } else if (mControl.canOpenMenu()) {
        } else {
            if (!mControl.isShowing(900000004)) {
                return;
            }
            mControl.dissmiss(900000004);
        }


        // The navigation and status bar state is changed before the menu is built, so the menu
        // lays out against the bars as they will be once it is shown.
        SystemBarUtil.openNavigationBarForShowMenu(getActivity());
        updateStatusBarLightMode();

        // Captured once here, so the delayed runnable uses the immersive state from when the
        // request was made.
        final boolean immersive = isImmersive2();

        // The menu is built 100 ms later in immersive mode and on the next loop otherwise, which
        // gives the system bars time to appear.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The open/close check is repeated because menu state may have changed during the
                // delay. A second toggle within that window closes the menu instead of opening a
                // duplicate.
                if (mControl.canCloseMenu()) {
                    mControl.dissmiss(900000000);
                    return;
                }
                else if (mControl.canOpenMenu()) {
                }
                else {
                    if (!mControl.isShowing(900000004)) {
                        return;
                    }
                    mControl.dissmiss(900000004);

                }

                boolean isLock = false;
                // Lock state only applies to chapter-based content. Other BookContent types always
                // count as unlocked.
                if (bookController instanceof ChapterPage && ((ChapterPage) bookController).isChapterLocked()) {
                    isLock = true;
                }

                // The progress range of the previous menu instance is carried over to the new one,
                // so the slider keeps its position. On the first open all three values stay 0.
                int maxMenuProgress = 0, minMenuProgress = 0, curMenuProgress = 0;
                if (BookBrowserFragment.this.readMenuBar != null) {
                    maxMenuProgress = BookBrowserFragment.this.readMenuBar.mMaxValue;
                    minMenuProgress = BookBrowserFragment.this.readMenuBar.mMinValue;
                    curMenuProgress = BookBrowserFragment.this.readMenuBar.mCurProgress;
                }

                // A new ReadMenu_Bar is built on every open. Any per-menu state has to be set
                // again below, not cached on the old instance.
                setReadMenu(BookBrowserFragment.this, new ReadMenu_Bar(BookBrowserFragment.this.getActivity(), bookController.getBookInfo().mBookID, layoutCore.isCurtPageSupportWriteIdea(), isLock, hasPageAd()));
                BookBrowserFragment.this.readMenuBar.setProgress(maxMenuProgress, minMenuProgress, curMenuProgress);
                BookBrowserFragment.this.readMenuBar.setListenRead(isListenRead);
                BookBrowserFragment.this.readMenuBar.setIsAIRead(isAiMode);
                BookBrowserFragment.this.readMenuBar.isImmersive = immersive;
                BookBrowserFragment.this.readMenuBar.setAddBkVisible(!BookBrowserFragment.this.addedToBookshelf && needsDbRecovery());
                // Night theme is detected by the theme name prefix, not by a separate flag.
                BookBrowserFragment.this.isNightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
                BookBrowserFragment.this.readMenuBar.setNightCheck(BookBrowserFragment.this.isNightMode);
                String fontName = configChanger.getRenderConfig().getFontFamily();

                // An empty or null font family is shown under the default-font label.
                if (fontName == null || fontName.equals("")){
                    fontName = "系统默认";
                }
                BookBrowserFragment.this.readMenuBar.setListenerFont(configChanger.getRenderConfig().getFontSize(), fontListener, fontName);
                BookBrowserFragment.this.readMenuBar.setListenerStyleItem(BookBrowserFragment.this.styleClickListener);

                boolean enable = false;
                float brightness = 0f;
                // Night mode and day mode keep separate brightness and auto-brightness settings.
                // The menu shows whichever pair is active.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    enable = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                    brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
                } else {
                    enable = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                    brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
                }
                // The config stores brightness as 0..1 and the menu works in whole percent. For
                // example, 0.456 becomes 45, because the cast truncates.
                int d = (int) (brightness * 100);
                BookBrowserFragment.this.readMenuBar.initBright(d, enable);

                BookBrowserFragment.this.readMenuBar.setListenerBright(new ListenerBright() {

                    @Override
                    public void onSwitchSys(boolean isChecked) {
                        configChanger.enableAutoBrightness(isChecked);
                        // Reads the day auto-brightness flag after enableAutoBrightness has set
                        // it. In night mode this still checks the day flag.
                        if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness){
                            getBookActivity(BookBrowserFragment.this).setBrightnessToSystem();
                        }else{
                            getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                        }
                        ReadStatLogger.statBrightnessSwitch(getBookIdString(),getBookName());
                        try {
                            SensorsTracker.trackReadSettingsButton("系统亮度-" + (isChecked?"开":"关"), "none", "亮度", buildSensorPageInfo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSwitchNight(boolean isChecked) {
                        configChanger.enableNightMode(isChecked, bookController.isPreviewMode());
                        ArrayMap<String, String> maps = new ArrayMap<String, String>();
                        maps.put("tg", isChecked ? "1" : "0");
                        BEvent.event("bkmu0701", maps);
                    }

                    @Override
                    public void onChangeBright(float value) {

                        // The slider value comes back in percent and is divided by 100 to match
                        // the stored 0..1 scale. Moving the slider manually also turns off
                        // auto-brightness for the active mode, so the chosen value takes effect.
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.neightBrightnessTo(value / 100);
                            configChanger.enableNeightAutoBrightness(false);
                        } else {
                            configChanger.brightnessTo(value / 100);
                            configChanger.enableAutoBrightness(false);
                        }
                        BookBrowserFragment.this.brightnessChanged = true;
                        ArrayMap<String, String> maps = new ArrayMap<String, String>();
                        maps.put("val", String.valueOf(value));
                        BEvent.event("bkmu0702", maps);

                        // The new brightness is applied right away, after the config is updated,
                        // so the window reflects the stored value.
                        getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    }

                    @Override
                    public void onSeekBright(float value) {

                        try {
                            SensorsTracker.trackReadSettingsButton("亮度调节", String.valueOf(value / 100f), "亮度", buildSensorPageInfo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

                BookBrowserFragment.this.readMenuBar.setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
                    @Override
                    public void menuOpen(int windowId) {
                        // Opening the menu clears the blocked flag. The listen-button exposure is
                        // logged on every open.
                        if (isBlocked(BookBrowserFragment.this)) {
                            setBlocked(BookBrowserFragment.this, false);
                        }
                        EventMapData m = new EventMapData();
                        m.page_type = "reading";
                        m.page_key = BookBrowserFragment.this.bookPath;
                        m.cli_res_type = "expose";
                        m.block_type = "button";
                        m.block_name = "朗读按钮";
                        Map mapExt = new HashMap<>();
                        mapExt.put("read_listen", isListenRead ? "1" : "0");
                        m.ext = mapExt;
                        Util.showEvent(m);
                    }

                    @Override
                    public void menuClose(int windowId) {
                    }
                });

                applyReadMenuBar(BookBrowserFragment.this, BookBrowserFragment.this.readMenuBar);

                LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                // When system bars are normally hidden, they are shown only while the menu is
                // open. Outside multi-window mode the menu is padded by the header height to sit
                // below the status bar.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(getSystemBarTint(BookBrowserFragment.this), true);

                    getBookActivity(BookBrowserFragment.this).showSystemStatusBar();
                    if (!APP.isInMultiWindowMode) {
                        BookBrowserFragment.this.readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                    }
                    else {
                        applyMenuBar(BookBrowserFragment.this, BookBrowserFragment.this.readMenuBar);
                    }
                }

                BookBrowserFragment.this.readMenuBar.setMenus(IMenu.initReadMenuPortrait());

                // The page text is captured when the menu is built. A later idea click uses this
                // snapshot even if the page has changed since.
                final String pageContent = BookBrowserFragment.this.layoutCore.getPageContent();
                BookBrowserFragment.this.readMenuBar.setIdeaOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Ideas are refused on fee pages.
                        if (layoutCore.isHtmlFeePageCur()) {
                            APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_idea);
                            return;
                        }

                        String strIdea = pageContent;
                        boolean isOnlyMe = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
                        // A book counts as online only with a positive book id. Zero and negative
                        // ids are treated as local.
                        boolean isOnLineBook = bookController != null && bookController.getBookInfo() != null && bookController.getBookInfo().mBookID > 0;

                        Bundle args = IdeaDialog.buildArguments(strIdea, "", isOnlyMe, isOnLineBook);
                        restoreState(BookBrowserFragment.this, args);

                        BookBrowserFragment.this.bottomMenu = new IdeaDialog(getActivity(), new IdeaDialog.IdeaCallback() {
                            @Override
                            public void onIdeaCommit(String idea, String quoto, boolean isOnlyMe) {
                                BookBrowserFragment.this.mControl.dissmiss(900000002);
                                BookBrowserFragment.this.reportPopupEvent("idea_commit", idea, quoto);

                                // The chapter position is recorded before the empty check. Only a
                                // non-empty idea is posted as a remark.
                                if (TextUtils.isEmpty(idea)) {
                                    return;
                                }
                                BookBrowserFragment.this.addIdea(idea, quoto, isOnlyMe);
                            }
                        }, args);
                        BookBrowserFragment.this.bottomMenu.show();

                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("way", "0");

                        BEvent.event("bkmu_idea", map);
                        // The menu is closed after the idea dialog opens, so the dialog is not
                        // covered.
                        if (mControl.canCloseMenu()) {
                            mControl.dissmiss(900000000);
                        }
                    }
                });

                BookBrowserFragment.this.readMenuBar.setListenerWindowStatus(new ListenerWindowStatus() {

                    @Override
                    public void onOpened(int position) {
                    }

                    @Override
                    public void onClosed(int position) {

                        // Closing the menu undoes the bar changes made on open. The navigation bar
                        // is hidden again unless window 900000001 is still showing, and never once
                        // the activity is finishing.
                        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                            SystemBarUtil.setSystemBarEnabled(getSystemBarTint(BookBrowserFragment.this), false);
                            getBookActivity(BookBrowserFragment.this).hideSystemStatusBar();
                        }

                        if (!mControl.isShowing(900000001) && getActivity() != null && !getActivity().isFinishing()) {
                            SystemBarUtil.closeNavigationBar(getActivity());
                        }
                    }
                });
                BookBrowserFragment.this.readMenuBar.setListenerMenuBar(new ListenerMenuBar() {

                    // Dispatches top-bar actions by type code. Some branches return early so their
                    // trailing statistics are skipped.
                    public void onMenuBar(final int windowId, int type, int x, int y) {


                        switch (type) {
                            case 1:
                                BEvent.event("bkmu01");
                                mControl.dissmiss(windowId);
                                // Finishing is delayed 100 ms so the menu dismissal can run first.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BookBrowserFragment.this.finish();
                                    }
                                }, 100);
                                break;

                            case 4: {
                                BEvent.event("func_more");
                                // Screens with a density of 1.5 or less get a wider popup in dp:
                                // 170 instead of 150. The value is then converted to pixels.
                                int width = BookBrowserFragment.this.getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150;
                                width = Util.dipToPixel(APP.getAppContext(), width);
                                ReadMoreMenu m = new ReadMoreMenu(bookController);
                                // Several flags passed here read getBookInfo() without a null
                                // check, so bookController is expected to be non-null at this
                                // point.
                                m.show(getActivity(), mControl, this, bookController!=null && !bookController.isPreviewMode() && bookController.getBookInfo().mBookOverStatus == 0 && bookController.getBookInfo().mBookID != 0, isImmersiveMode(BookBrowserFragment.this), true, true, y, width, getHighLighter(BookBrowserFragment.this).currPageIsHasBookMark(), true, bookController.getBookInfo().mBookID != 0,bookController.getBookInfo().mBookID != 0, bookController);
                                try {
                                    m.trackShow(buildSensorPageInfo());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickMore", "");
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_Top_Content", "顶部", "功能盒子", buildSensorPageInfo());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case 3:
                                // Bookmarks are refused on fee pages, patch pages, temporary
                                // chapters and pages that only hold a chapter patch.
                                if (layoutCore.isHtmlFeePageCur()
                                        || layoutCore.isOnlyContainChapterPatchCur()
                                        || layoutCore.isTempChapterCur()
                                        || layoutCore.isPatchPageCur()) {
                                    APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_book_mark);
                                    return;
                                }

                                TaskMgr.getInstance().addFeatureTask(7);
                                // A mark that already exists at the current page is reported as a
                                // failure, the same as a failed add.
                                if (bookController.hasMarkAt(null, 0, 0)) {
                                    APP.showToast(BookBrowserFragment.this.getResources().getString(com.vellelor.iReaderFree.R.string.toast_read_add_mark_fail));
                                } else if (bookController.addMarkAt(null, 0, 0)) {
                                    if (getHighLighter(BookBrowserFragment.this) != null)
                                        getHighLighter(BookBrowserFragment.this).setBookMarks(bookController.getBookMarks());
                                    // In effect mode 3 the page is not redrawn unless two-page
                                    // layout is on.
                                    if ((layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage())) {
                                        layoutCore.onRefreshPage(false);
                                    }
                                    APP.showToast(BookBrowserFragment.this.getResources().getString(com.vellelor.iReaderFree.R.string.toast_read_add_mark_success));
                                } else {
                                    APP.showToast(BookBrowserFragment.this.getResources().getString(com.vellelor.iReaderFree.R.string.toast_read_add_mark_fail));
                                }

                                SystemBarUtil.closeNavigationBar(getActivity());
                                ReadStatLogger.statAddLabel(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineAddLabel", "1");
                                break;
                            case 2:
                                openSearchWindow(BookBrowserFragment.this);
                                ReadStatLogger.statSearch(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickSearch", "1");
                                break;
                            case 47:
                                checkAndStartDownload();
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickDownload", "");
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_Top_Content", "顶部", "下载", buildSensorPageInfo());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 21:
                                // Update reminders need a login. Without push permission, a
                                // permission dialog is shown instead, except in immersive mode,
                                // where the request goes ahead anyway.
                                if (!PluginRely.isLoginSuccess()) {
                                    PluginRely.login(getActivity());
                                    return;
                                }

                                if (!androidx.core.app.NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled()) {
                                    if (!isImmersiveMode(BookBrowserFragment.this)) {
                                        showPushPermissionDialog();
                                        return;
                                    }
                                }

                                requestUpdateNotify();
                                ReadStatLogger.statUpdateReminder(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickUpdateReminder", "1");
                                break;
                            case 38:
                                BookBrowserFragment.this.mControl.dissmiss(windowId);
                                BookBrowserFragment.this.showAutoScroll();
                                break;
                            case 39: {
                                BookBrowserFragment.this.mControl.dissmiss(windowId);
                                BookBrowserFragment.this.openVipPage();
                                ArrayMap m1 = new ArrayMap();
                                m1.put("page_type", "reading");
                                if (bookController != null && bookController.getBookInfo() != null) {
                                    m1.put("page_name", bookController.getBookInfo().mName);
                                    m1.put("page_key", bookController.getBookInfo().mBookID);
                                }
                                m1.put("cli_res_type", "open_vip");
                                BEvent.clickEvent(m1, true, null);
                                break;
                            }
                            case 8:
                                // Opening the book circle resets the stored recent count for this
                                // book, but only for online books.
                                if (bookController != null && bookController.getBookInfo() != null && bookController.getBookInfo().mBookID > 0) {
                                    SPHelper.getInstance().setInt("circle_recent_count" + bookController.getBookInfo().mBookID, 0);
                                }
                                BookBrowserFragment.this.openBookForum();
                                break;
                            case 9:
                                if (layoutCore.isHtmlFeePageCur()) {
                                    APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_tts);
                                    break;
                                }
                                // TTS is blocked on fee pages and for books that disable it.
                                // Authorization may be asynchronous, and the window is dismissed
                                // only once it succeeds. The statistics below are logged in either
                                // case.
                                if (bookController != null && !bookController.isTtsEnabled()) {
                                    APP.showToast(com.vellelor.iReaderFree.R.string.book_forbiden_tts);
                                    break;
                                }
                                if (FeatureAuthManager.getInstance().isAuthorized("type_tts")) {
                                    BookBrowserFragment.this.mControl.dissmiss(windowId);
                                    BookBrowserFragment.this.startTtsPlugin();
                                } else {
                                    FeatureAuthManager.getInstance().requestAuthorize("type_tts", new Callback() {
                                        @Override
                                        public void onReply(Bundle result, Object... args) {
                                            if (result != null && result.getBoolean("param_result", false)) {
                                                FeatureAuthManager.getInstance().onAuthSuccess("type_tts", result.getString("param_result_tip", ""));
                                                BookBrowserFragment.this.mControl.dissmiss(windowId);
                                                BookBrowserFragment.this.startTtsPlugin();
                                            }
                                        }
                                    });
                                }
                                ReadStatLogger.statTts(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickTTS", "");
                                break;
                            case 10:
                                BEvent.event("check_issues");
                                BookBrowserFragment.this.showBookErrorDialog();
                                break;
                            case 11:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 12: {
                                ArrayMap<String, String> map = new ArrayMap<String, String>();
                                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                                map.put("bid", String.valueOf(bookController.getBookInfo().mBookID));
                                // Chapter ids are sent 1-based. The layout core index is 0-based.
                                map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                                map.put("type", "book");
                                BEvent.event("bkReward", map);
                                String url = URL.URL_BOOK_REWARD + bookController.getBookInfo().mBookID + "&pk=client_reReward&type=book";
                                Browser.open(getActivity(), url, false, false);
                                break;
                            }
                            case 14:
                                SPHelper.getInstance().setIdeaSwitch(false);
                                BookBrowserFragment.this.refreshIdeaList();
                                APP.showToast(com.vellelor.iReaderFree.R.string.toast_close_idea);
                                ReadStatLogger.statComment(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickComment", "1");
                                break;
                            case 15:
                                SPHelper.getInstance().setIdeaSwitch(true);
                                // Turning ideas back on refreshes the count to one more than the
                                // stored comment count.
                                BookBrowserFragment.this.bookChangeNotifier.updateIdeaCount(BookBrowserFragment.this.chapterCount + 1, getConfigObserver(BookBrowserFragment.this));
                                BookBrowserFragment.this.refreshIdeaList();
                                APP.showToast(com.vellelor.iReaderFree.R.string.toast_open_idea);
                                ReadStatLogger.statComment(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickComment", "1");
                                break;
                            case 16: {
                                TaskMgr.getInstance().addFeatureTask(7);
                                ArrayList<BookMark> list = new ArrayList<>();
                                // Collects the bookmarks whose position lies on the current page.
                                // If there are none, nothing is deleted or redrawn.
                                for (BookMark mark : getHighLighter(BookBrowserFragment.this).getBookMarks()) {
                                    if (layoutCore.isPositionInCurPage(mark.mPositon)) {
                                        list.add(mark);
                                    }
                                }
                                if (list.size() > 0) {
                                    // On success the local list is trimmed to match. On failure it
                                    // is reloaded from the book, so it matches stored state.
                                    if (bookController.deleteBookMarks(list)) {
                                        getHighLighter(BookBrowserFragment.this).getBookMarks().removeAll(list);
                                        BookBrowserFragment.this.syncBookmarks(list);
                                        APP.showToast(BookBrowserFragment.this.getResources().getString(com.vellelor.iReaderFree.R.string.toast_read_del_mark_success));
                                    } else {
                                        getHighLighter(BookBrowserFragment.this).setBookMarks(bookController.getBookMarks());
                                    }
                                    if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
                                        layoutCore.onRefreshPage(false);
                                    }
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                                ReadStatLogger.statAddLabel(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineAddLabel", "1");
                                break;
                            }
                            case 42:
                                GraphKeywordManager.getInstance().open(getActivity());
                                layoutCore.setOpenGraphKeywordMode(GraphKeywordManager.getInstance().isOpen());
                                BookBrowserFragment.this.refreshIdeaList();
                                break;
                            case 22:
                                BookBrowserFragment.this.openPackOrder(0, true);
                                break;
                            case 43://书籍详情
                                // The book path is passed as the "bookid" argument. The detail
                                // page opens only when it is non-empty.
                                if (!TextUtils.isEmpty(BookBrowserFragment.this.bookPath)) {
                                    Bundle path = new Bundle();
                                    path.putString("bookid", String.valueOf(BookBrowserFragment.this.bookPath));
                                    BookOpener.openPlugin(getActivity(), "plugin://pluginwebdiff_bookdetail/BookDetailFragment", path, -1, true);
                                    ReadStatLogger.statBookDetail(getBookIdString(), getBookName());
                                    SensorsTracker.trackButtonClick("阅读器", "readMachineEnterBookDetail", "1");
                                }
                                break;
                            case 44://漂流瓶
                                Util.checkLoginOrExecute(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        BookOpener.openPlugin(getActivity(), "plugin://pluginwebdiff_social/DriftBottleListFragment", null, -1, true);
                                    }
                                });
                                break;
                            case 18:   //添加到书架
                                BookBrowserFragment.this.addedToBookshelf = true;
                                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.toast_add_bookshelf_success));
                                ReadStatLogger.statAddShelf(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickAddLibrary", "");
                                if (BookBrowserFragment.this.bookshelfAdHelper != null) {
                                    BookBrowserFragment.this.bookshelfAdHelper.refresh();
                                }
                                DBAdapter.getInstance().uploadAddBookshelfTask();

                                SensorsTracker.trackAddBookShelf(getBookIdString(), getBookName(), "阅读器添加");
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_Top_Content", "顶部", "加入书架", buildSensorPageInfo());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6:
                                mControl.dissmiss(windowId);
                                ((BookBrowserPresenter) presenterOf(BookBrowserFragment.this)).loadVipInfo();
                                break;
                            default:
                                break;
                        }
                    }

                });
                BookBrowserFragment.this.readMenuBar.setIWindowMenu(new IWindowMenu() {
                    @Override
                    public void onLongClickItem(MenuItem item, View view) {

                    }

                    // Handles the bottom function items. A null item is ignored.
                    public void onClickItem(MenuItem item, View view) {
                        if (item == null) {
                            return;
                        }

                        switch (item.mId) {
                            case 5:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                // The catalog opens 200 ms after the navigation bar is closed, so
                                // it lays out without the bar.
                                getHandler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        BookBrowserFragment.this.showCatalogWindow(false);
                                        ReadStatLogger.statDirectory(getBookIdString(), getBookName());
                                        SensorsTracker.trackButtonClick("阅读器", "readMachineClickDirectory", "");
                                    }
                                }, 200);

                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "目录", buildSensorPageInfo());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4:
                                BookBrowserFragment.this.setupReadMenuBar(BookBrowserFragment.this.readMenuBar);
                                break;
                            case 3:
                                BookBrowserFragment.this.refreshReaderLayout();
                                ReadStatLogger.statBrightness(getBookIdString(), getBookName());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineBrightAdjustment", "");
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "亮度", buildSensorPageInfo());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 7:
                                BookBrowserFragment.this.openMoreSettings();
                                break;
                            case 9:
                                refreshLayout2(BookBrowserFragment.this);
                                break;
                            case 14:
                                BookBrowserFragment.this.toggleNightMode();
                                break;
                            case 1:
                                BookBrowserFragment.this.openMoreSettings();
                                ReadStatLogger.statSettings(getBookIdString(), getBookName());
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "设置", buildSensorPageInfo());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 38:
                                BookBrowserFragment.this.showFlipModeWindow();
                                break;
                            default:
                                break;
                        }

                    }
                });

                BookBrowserFragment.this.readMenuBar.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {

                    @Override
                    public void onViewShow(int rid, View v) {
                        switch (rid) {
                            // Shows the red dot on "more" when there are fee items, or when graph
                            // keywords are available but not running for a book with a positive
                            // id.
                            case 4:
                                int fee = ReadMoreMenu.getFeeCount(getBookId());
                                if (fee > 0 || (getBookId() > 0 && GraphKeywordManager.getInstance().isAvailable() && !GraphKeywordManager.getInstance().isRunning())) {
                                    v.setVisibility(View.VISIBLE);
                                } else {
                                    v.setVisibility(View.GONE);
                                }
                                break;
                            case 9:
                                String downloadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
                                FileDownload task = FileDownloadManager.getInstance().getTask(downloadFullPath);
                                //已下载的版本号
                                float hasDownloadVer = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0f);
                                PluginBase pluginbase = new PluginInstaller("plugin_tts");
                                //远程最新版本号
                                double newVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
                                if (task != null && hasDownloadVer < newVersion && pluginbase.hasUpdate(newVersion)) {
                                    v.setVisibility(View.VISIBLE);
                                } else {
                                    v.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                BookBrowserFragment.this.readMenuBar.setAudioShowClickListener(new PlayTrendsView.IEventListener() {
                    @Override
                    public void onClick() {
                        Map<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_key", getBookIdString());
                        map.put("cli_res_type", "fn_play");
                        BEvent.clickEvent(map, true, null);
                    }

                    @Override
                    public void onFirstVisible() {
                        // The play-button exposure is logged only while audio is inactive, and the
                        // exit flag is then marked.
                        if (!isAudioActive(BookBrowserFragment.this)) {
                            Map<String, String> map = new ArrayMap<>();
                            map.put("page_type", "reading");
                            map.put("page_key", getBookIdString());
                            map.put("cli_res_type", "expose");
                            map.put("block_type", "fn_play");
                            BEvent.showEvent(map, true, null);
                            BookBrowserFragment.this.isExited = true;
                        }
                    }
                });
                BookBrowserFragment.this.mControl.show(900000000, BookBrowserFragment.this.readMenuBar);

                BookBrowserFragment.this.curChapterName = getCurrentChapterName();
                BookBrowserFragment.this.startProgress = JNIPaintInfobar.sReadPercent;

                SensorsTracker.trackButtonClick("阅读器", "readMachineClickEvokeMenu", "");

                BookBrowserFragment.this.readMenuBar.isMagazine(bookController.getBookInfo().mResourceType == 1);
                // The gift guide is scheduled 200 ms after the menu shows. It applies only to
                // locked chapters of online books without a page ad, and it is skipped once
                // "guide_send_gift" is set.
                getRootLayout(BookBrowserFragment.this).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (hasPageAd()) return;

                        if (bookController == null || bookController.getBookInfo() == null || bookController.getBookInfo().mBookID == 0) {
                            return;
                        }

                        if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false)) {
                            return;
                        }

                        boolean locked = false;
                        if (bookController instanceof ChapterPage) {
                            locked = ((ChapterPage) bookController).isChapterLocked();
                        }

                        if (!locked) {
                            return;
                        }

                        // The guide is shown when there is no menu or the gift is already shown on
                        // the menu.
                        if (BookBrowserFragment.this.readMenuBar == null || BookBrowserFragment.this.readMenuBar.isGiftShown()) {
                            if (getGuideUi(BookBrowserFragment.this) == null) {
                                setGuideUi(BookBrowserFragment.this, new GuideUI());
                            }
                            getGuideUi(BookBrowserFragment.this).postShow(getActivity(), getRootLayout(BookBrowserFragment.this), "guide_send_gift");
                        }
                    }
                }, 200);

                if (isFreeAdModeNotDefault()) {
                    BookBrowserFragment.this.readMenuBar.showFreeAdButton();
                } else {
                    BookBrowserFragment.this.readMenuBar.hideFreeAdButton();
                }
            }
        }, immersive ? 100 : 0);
    }

    public boolean hasPageAd() {
        if (layoutCore == null) {
            return false;
        }
        JNIAdItem[] curtPageAdList = layoutCore.getCurtPageAdList();
        if (curtPageAdList == null) {
            return false;
        }
        for (int i = 0; i < curtPageAdList.length; i++) {
            if (curtPageAdList[i] != null) {
                int type = AdIdSpec.getAdType(curtPageAdList[i].adId);
                // The loop stops at the first non-null ad whose type is 67108864. A null layout or
                // a null ad list returns false.
                if (type == 67108864) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshBookView() {
        bookView.requestLayout();
    }

    public int getStatusBarHeight(Context context) {
        // Returns 0 when the platform does not define the status_bar_height resource.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    public void reloadChapterPatch(final Runnable runnable) {
        setLayoutMode(bookController.getChapterIndex());
        // Both tasks are posted to the application handler and could run after the fragment has
        // been detached, so each one checks getActivity() first. The patch reload runs about 300
        // ms after the ad notification task.
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                layoutCore.reloadChapterPatchItem(false);
            }
        }, 300);
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                int chapterIndex = 0;
                try {
                    // A negative chapter index from the core falls back to chapter 0 before it is
                    // passed to the ad layer.
                    int tempIndex = core.getPositionChapIndex(bookController.getPosition());
                    chapterIndex = tempIndex>=0?tempIndex:chapterIndex;
                    AdUtil.notifyChapIndex2Ad(BookBrowserFragment.getAdView(BookBrowserFragment.this), chapterIndex, BookBrowserFragment.this.isChapTailLockFree(), ChapterAdManager.getInstance().getAdInfo(ttsController,layoutCore,isFreeOrTrial()));
                    refreshBookView();
                    BookBrowserFragment.this.getHandler().post(runnable);
                } catch (Exception e) {
                }
            }
        });
    }

    public ArrayList<View> getTopViews() {
        ArrayList<View> views = new ArrayList<View>();
        if (readMenuBar != null && readMenuBar.getTopView() != null) {
            views.add(readMenuBar.getTopView());
        }
        return views;
    }

    public boolean isTtsActive() {
        // This returns addedToBookshelf and does not query TTS state.
        return addedToBookshelf;
    }

    public void reloadFeeHtml(final int index) {
        // Local books have no fee pages, so nothing is reloaded for them.
        if (bookController.isLocalBook()) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int[] indexs = null;
                int nextChapIndex = index;
                // When index is -1, the current chapter is reloaded and the next chapter is the
                // current one plus 1. When it is -2, indexs stays null and the next chapter is the
                // current one plus 1. Any other value is treated as one past the target, so with
                // index 5 chapter 4 is reloaded and 5 is reported.
                if (index == -1) {
                    indexs = new int[1];
                    indexs[0] = bookController.getChapterIndex();
                    nextChapIndex = bookController.getChapterIndex() + 1;
                } else if (index == -2) {
                    nextChapIndex = bookController.getChapterIndex() + 1;
                } else {
                    indexs = new int[1];
                    indexs[0] = index - 1;
                }
                layoutCore.reloadFeeHtml(indexs);
                if (getHandler() != null) {
                    Message msg = new Message();
                    // Message 920038 carries the next chapter index in arg1.
                    msg.what = 920038;
                    msg.arg1 = nextChapIndex;
                    getHandler().sendMessage(msg);
                }
                BookBrowserFragment.this.updateChapterState(false, false);
            }
        });
    }

    public TtsController getReaderManager() {
        return ttsController;
    }

    public void updateVoiceInfo(BookPlayInfo info) {
        if (info == null) {
            realVoiceEnabled = false;
            aiVoiceEnabled = false;
            return;
        }
        int voiceId = -1;
        try {
            // A voiceId that is not numeric is logged and left at -1. With -1, the real-voice id,
            // name and type are not applied below.
            voiceId = Integer.parseInt(info.voiceId);
        } catch (NumberFormatException e) {
            LOG.e(e);
        }
        realVoiceEnabled = info.hasRealVoice();
        aiVoiceEnabled = info.hasAiVoice();
        int mode = voiceMode = info.mode;
        TWSManager manager = twsManager;
        if (manager != null) {
            manager.setListenType(mode);
        }
        if (aiVoiceEnabled) {
            TWSManager aiManager = twsManager;
            if (aiManager != null) {
                aiManager.setBookType(26);
            }
        }
        if (realVoiceEnabled) {
            TWSManager realManager = twsManager;
            if (realManager != null && voiceId > 0) {
                realManager.setBookId(info.voiceId);
                twsManager.setVoiceName(info.voiceName);
                twsManager.setBookType(info.voiceType);
            }
        }
        WindowControl control = this.mControl;
        // The TTS window is updated on the UI thread, and only while it is showing and some voice
        // is enabled.
        if (control != null && control.isShowing(900000004) && (realVoiceEnabled || aiVoiceEnabled)) {
            final AbsWindow window = this.mControl.getWindow(900000004);
            if (window instanceof WindowReadTTS) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((WindowReadTTS) window).showRealPersonVoice();
                    }
                });
            }
        }
    }

    public boolean needsDbRecovery() {
        BookItem book = bookController != null ? bookController.getBookItem() : null;
        // Looks up the database record without a path, so that a missing record can be detected
        // while a book is open.
        BookItem dbBook = book != null ? DBAdapter.getInstance().queryBookIDWithoutPath(bookController.getBookItem().mBookID, bookController.getBookItem().mFile) : null;
        // Recovery is needed only when the fragment is paused, the book is open but not yet
        // loaded, and no database record was found. Even then it is skipped while another open is
        // in progress, the recorder already marks the path as loaded, or a backup open is running.
        boolean needRecovery = isPaused && bookController != null && bookController.isOpened() && !isBookLoaded && dbBook == null;
        if (needRecovery) {
            if (bookController != null) {
                book = bookController.getBookItem();
            }
            // Without a book item the fragment's hash code is used in place of a path, so the
            // recorder lookup still has a key.
            String bookPath = (book == null) ? String.valueOf(hashCode()) : book.mFile;
            boolean loadBookStatus = BookOpenRecorder.getInstance().isLoaded(bookPath);
            if (BookOpenManager.getInstance().isOpening()) {
                return false;
            }
            if (loadBookStatus || ConfigMgr.getInstance().mBakDBBookOpening) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void resetViews() {
    }

    private void clearPendingState() {
    }

    private final void onMessageStrs(JNIMessageStrs msgStr, Rect msgRect) {
    }

    private void applyTextSetting(String setting, boolean isChecked, boolean isOpen) {
    }

    @Deprecated
    private void clearCache() {
    }

    private void setTtsVisible(boolean isVisible) {
    }

    private boolean isFeatureEnabled() {
        return true;
    }

    @Deprecated
    private void updateLegacyView() {
    }

    private void handlePageEvent(int event, int firstVisibleLine, boolean currentPageIndex, Bundle bundle) {
    }

    @Deprecated
    private void updateChapterState(boolean isChecked, boolean isOpen) {
    }

    private void setLoadingState(boolean isChecked) {
    }

    @Deprecated
    public String getLegacyText() {
        return null;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int htmlData, int imgWidth, RectF adLayout, RectF chapterLayout, int imgRatio, boolean isFullscreen) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int htmlData, int imgWidth, boolean isFullscreen, boolean isForH5) {
        return null;
    }

    @Override
    public void onNightChanged() {
    }

    @Override
    public void onPageEventChange(int event, int firstVisibleLine, int currentPageIndex, int totalPageCount, int fatalError) {
    }

    // ------------------------------------------------------------------
    // Members the merged pieces call and that none of them wrote.

    private boolean isOnlineBook() {
        return bookController instanceof OnlineBookContent || bookController instanceof BookChapterModel;
    }

    private boolean isSerializedEpub() {
        return bookController instanceof SerializedBookContent;
    }

    private String getBookSourceType() {
        return bookController == null || bookController.getBookItem() == null ? "" : String.valueOf(bookController.getBookItem().mBookSrc);
    }

    private int getBookDataType() {
        return bookController == null ? 0 : bookController.getBookType();
    }

    private boolean isBookInShelf() {
        BookItem item = DBAdapter.getInstance().queryBook(bookPath);
        return item != null && !item.mShelfHide;
    }

    private boolean isInBookshelf() {
        return addedToBookshelf || isBookInShelf();
    }

    private boolean canAddToBookshelf() {
        return bookController != null && bookController.getBookItem() != null && !isBookInShelf();
    }

    private void addToBookshelf() {
        BookItem item = bookController.getBookItem();
        item.mShelfHide = false;
        if (item.mID < 0) {
            item.mID = DBAdapter.getInstance().insertBook(item);
        } else {
            DBAdapter.getInstance().updateBook(item);
        }
        addedToBookshelf = true;
    }

    private boolean needClearBookData() {
        return bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mShelfHide
                && !addedToBookshelf;
    }

    private void saveReadingState() {
        if (bookController != null && layoutCore != null && layoutCore.isBookOpened()) {
            bookController.saveProgress(0.0F, 0.0F);
        }
    }

    private void releaseBook() {
        saveReadingState();
        if (layoutCore != null) {
            layoutCore.cancelOpen();
        }
        bookOpened = false;
    }

    private void reopenBook() {
        if (bookController == null || layoutCore == null) {
            return;
        }
        if (layoutCore.isBookOpened()) {
            bookController.setStartPosition(layoutCore.getPosition());
        }
        bookOpened = false;
        initReader();
    }

    private void resetState() {
        reopenBook();
    }

    private void refreshReadView() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.onRefreshPage(true);
        }
    }

    private void refreshReaderLayout() {
        if (layoutCore != null) {
            layoutCore.applyConfigChange();
        }
        refreshBookView();
    }

    private void refreshReadSettings() {
        applyReadConfig();
        refreshReaderLayout();
    }

    private void refreshTheme(boolean reloadPatch) {
        onReadThemeChanged();
        if (reloadPatch && layoutCore != null) {
            layoutCore.reloadChapterPatchItem(false);
        }
    }

    private void refreshReadTheme(int settingType) {
        onReadThemeChanged();
        onReadSettingChanged(settingType);
    }

    private void onReadThemeChanged() {
        if (readMenuBar != null) {
            readMenuBar.setReadTheme();
        }
        updateStatusBarLightMode();
        refreshReadView();
    }

    private void onReadSettingChanged(int settingType) {
        isConfigChanged = true;
        if (settingType == -1) {
            isPageStyleChanged = true;
        } else {
            isThemeChanged = true;
        }
        refreshReaderLayout();
        refreshMenuState();
    }

    private void refreshMenuState() {
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
    }

    private void refreshAdTheme() {
        if (readWidget != null) {
            readWidget.refresh(currentRefreshMode());
        }
    }

    private int currentRefreshMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 1 : 0;
    }

    public void refreshFreeStatus() {
        updateAdExtras();
        refreshReadView();
    }

    private void refreshPatchPage(boolean removed) {
        if (removed) {
            removeCurtPageAds();
        }
        refreshReadView();
    }

    private void refreshIdeaList() {
        if (bookChangeNotifier != null) {
            bookChangeNotifier.refresh();
        }
        if (layoutCore != null) {
            layoutCore.onRefreshInfobar();
        }
    }

    private void refreshWindow(boolean show) {
        if (readMenuBar != null) {
            readMenuBar.refreshChapUI();
        }
    }

    private void refreshUserState() {
        checkUserChanged();
        requestVipToast(getBookIdString());
    }

    private void refreshAfterResult() {
        refreshFreeStatus();
        refreshMenuState();
    }

    private void reloadPage() {
        refreshReadView();
    }

    private void reloadAds() {
        removeCurtPageAds();
        insertBetweenPageAds();
        refreshReadView();
    }

    private void resetPageEffect() {
        if (layoutCore != null) {
            layoutCore.reloadTurnEffect();
        }
    }

    public void closeMenus() {
        if (mControl != null) {
            mControl.dissmiss(900000000);
            mControl.dissmiss(900000001);
            mControl.dissmiss(900000002);
            mControl.dissmiss(900000003);
        }
        isMenuShown = false;
    }

    private void runAfterMenuDismiss(Runnable runnable) {
        if (mControl != null && mControl.hasShowMenu()) {
            closeMenus();
            getHandler().postDelayed(runnable, 200L);
        } else {
            runnable.run();
        }
    }

    private void resumeAfterHighlight() {
        if (layoutCore != null && layoutCore.mIsAutoScrolling) {
            layoutCore.onResumeAutoScroll();
        }
    }

    private void shareHighlight() {
        String summary = bookHighLight != null ? bookHighLight.summary : layoutCore.getHighlightContent(-1, 0);
        String remark = bookHighLight != null ? bookHighLight.remark : "";
        shareNote(summary, remark, bookHighLight != null && bookHighLight.mIdea != null ? bookHighLight.mIdea.noteType : 1);
        exitHighlight(true);
    }

    private String getNoteContent(String positionStart, String positionEnd, boolean remark) {
        BookHighLight highLight = bookHighLight;
        if (highLight != null && TextUtils.equals(highLight.positionS, positionStart) && TextUtils.equals(highLight.positionE, positionEnd)) {
            return remark ? highLight.remark : highLight.summary;
        }
        return layoutCore == null ? "" : layoutCore.getHighlightContent(-1, 0);
    }

    private void onNoteAction(int action, String start, String content) {
        if (action == 1) {
            deleteHighlight();
        } else if (action == 2) {
            copySummary();
        } else {
            shareNote(content, "", 1);
        }
    }

    private CustomSummary getCustomSummary(String name) {
        return name == null ? null : new CustomSummary(name);
    }

    private void reportUnderlineClick(String eventName, String content, String button) {
        reportPopupEvent(eventName, content, button);
    }

    private boolean checkBookMatch(String bookId, String path) {
        return TextUtils.equals(bookId, getBookIdString()) || TextUtils.equals(path, bookPath);
    }

    private void setSearchKeywords(String keyword, String position, boolean highlight) {
        searchKeyword = keyword;
        if (highlight && !TextUtils.isEmpty(keyword)) {
            layoutCore.enterSearchHighlight(keyword);
        }
        if (!TextUtils.isEmpty(position)) {
            bookController.jumpToPosition(position);
        }
    }

    private void processText(String text) {
        if (!TextUtils.isEmpty(text)) {
            setSearchKeywords(text, null, true);
        }
    }

    private void processAction(String action, boolean fromMenu) {
        if ("search".equals(action)) {
            showSearchWindow();
        } else if ("catalog".equals(action)) {
            showCatalogWindow(fromMenu);
        } else if ("menu".equals(action)) {
            showReadMenu();
        }
    }

    private void handleAction(int action) {
        handleMenuRequest(action);
    }

    private void openChapter(int bookId, int chapterIndex, boolean read, Bundle extras) {
        loadChapter(bookId, chapterIndex, read, null);
    }

    private void updateProgress(int value) {
        refreshMenuState();
        updateChapterIndex();
    }

    private void updateToolbar(boolean show) {
        if (show) {
            showReadMenu();
        } else {
            closeMenus();
        }
    }

    private void updateReadMode(boolean listen) {
        isListenRead = listen;
        if (readMenuBar != null) {
            readMenuBar.setListenRead(listen);
        }
    }

    private void onReadStateChanged() {
        notifyPresenterState(bookOpened);
    }

    private void releaseResources() {
        releaseSpeechHelper();
        releaseCommonWindow();
        unregisterReceiver2();
    }

    private boolean isScrollRestricted() {
        return bookController != null && bookController.isScrollRestricted();
    }

    private boolean isSimpleLayoutMode() {
        return t8.AppState.isSimpleMode();
    }

    private boolean isRejectAdSettingsClosed() {
        return !SPHelper.getInstance().getBoolean("reject_ad_settings_open", true);
    }

    private boolean shouldHideAd() {
        return isFreeOrTimeFreeBook() || isCurrentModeBlocked();
    }

    private int getBetweenPageAdCount() {
        return isFreeAdMode() ? 1 : 0;
    }

    private Bundle buildShelfAdParams() {
        if (bookController == null || bookController.getBookItem() == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("book_id", getBookIdString());
        bundle.putInt("chapter_index", bookController.getChapterIndex());
        return bundle;
    }

    private boolean canEnableEffect() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 0;
    }

    private boolean canExitFromWindow() {
        return !isExiting;
    }

    public boolean canShowTopInfobar() {
        return bookController != null && bookController.isBottomInfoShown();
    }

    private boolean checkOneRedPacket() {
        return false;
    }

    private boolean hasListenPosition() {
        return bookController != null && !TextUtils.isEmpty(bookController.getSavedPosition());
    }

    private boolean isPortraitOnlyConfigLoaded() {
        return hasForcedPortrait;
    }

    private void setOpenMode(int mode) {
        currentMode = mode;
        bookController.applyMode(mode);
    }

    private void loadBookExtras(String bookId) {
        if (!TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
            mPresenter.loadChapterContent(bookId, true);
        }
    }

    private void hideNewUserTask() {
        accumulateNewUserTaskTime();
        taskInfo = null;
    }

    private void startNewUserTaskTimer() {
        lastUpdateTime = System.currentTimeMillis();
    }

    private void checkPendingTask() {
        if (taskInfo != null) {
            showNewUserTask();
        }
    }

    private void cleanupUserSession() {
        if (userSession != null) {
            userSession.stop();
            userSession.release(true, false);
            userSession = null;
        }
    }

    private void showSideGuide() {
        if (guideUi == null) {
            guideUi = new GuideUI();
        }
        guideUi.showGuideReaderCenter(getActivity(), "guideSide");
    }

    private void showAutoScroll() {
        if (canAutoScroll()) {
            showAutoScrollWindow();
        }
    }

    private void onAutoScrollStopped(int reason) {
        isAutoScroll = false;
        activity.mForceScreenOn = false;
        restoreScreenTimeout();
    }

    private void showCommentError() {
        APP.showToast(R.string.tip_net_error);
    }

    private void showReadTask() {
        if (readTaskInfo == null) {
            return;
        }
        if (chapterController == null) {
            chapterController = new app.reader.popup.ReadPopupManager();
        }
        chapterController.setActivity(getActivity());
    }

    private void requestReadTask() {
        ChapterAdManager.getInstance().requestTaskInfo(getBookIdString(), null);
    }

    private void handleReadTaskMessage(Message msg) {
        if (msg.obj instanceof i9.ReadTaskInfo.Task) {
            readTaskInfo = (i9.ReadTaskInfo.Task) msg.obj;
            showReadTask();
        }
    }

    private void loadIdeaList(ListView listView, View footerView, IdeaListCallback callback) {
        showFooterLoading(listView, footerView);
        IdeaListLoadHandler handler = new IdeaListLoadHandler(listView,
                (TextView) footerView.findViewById(R.id.idea_list_view_foot_fail_txt), getResources(), footerView, true);
        handler.setCallback(callback);
        handleChapterImage(true, 0, 0, currentChapterIndex(), null, handler);
    }

    private void handleChapterImage(boolean isDesc, int paraIndex, int charIndex, int chapterIndex, String text,
            IdeaListLoadHandler handler) {
        if (bookChangeNotifier != null) {
            bookChangeNotifier.loadIdeas(chapterIndex + 1, paraIndex, charIndex, isDesc, text, handler);
        }
    }

    private void handlePatchPageIdea() {
        turnToNextPage();
    }

    private void onChapterNeedFee(int bookId, int chapterIndex, boolean listening) {
        feeChapterIndex = chapterIndex;
        if (listening) {
            twsManager.setCurrentChapter(chapterIndex + 1);
        }
        loadChapter(bookId, chapterIndex + 1, false, null);
    }

    private void resumeChapterFee(int bookId, int chapterIndex, boolean autoBuy) {
        ChapFeeChecker.clear(bookId);
        loadChapter(bookId, chapterIndex, autoBuy, null);
    }

    private void handleDrmTokenExpired(int bookId, int chapterIndex) {
        tokenChapterIndex = chapterIndex;
        if (chapterIndex == -9527) {
            downloadDrmTimestamp();
        } else {
            loadChapter(bookId, chapterIndex, false, null);
        }
    }

    private void onTtsRangeChanged(int chapterIndex, int offset, boolean listening, FinishCallback callback) {
        if (listening) {
            twsManager.setCurrentChapter(chapterIndex + 1);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void applyTtsSetting(boolean start) {
        if (ttsController == null) {
            return;
        }
        if (start) {
            startTtsPlugin();
        } else {
            ttsController.stopAndNotify(BID.TTSStopBy.menu, true);
        }
    }

    private String mergeSerializedRes(String tempPath, String path, boolean replace) {
        if (!FILE.isExist(tempPath)) {
            return "temp not exist";
        }
        if (FILE.isExist(path) && !replace) {
            return "exist";
        }
        return FILE.copy(tempPath, path) >= 0 ? "" : "copy failed";
    }

    private void dismissTextPopup() {
        if (textPopup != null) {
            textPopup.dismiss();
            textPopup = null;
        }
    }

    private void openVipPage() {
        Browser.open(getActivity(), Util.pinUrlParam(URL.appendURLParamNoSign(VipUrls.VIP_URL), "pk=CLI_my_vip&pca=reading"), false, false);
    }

    public static int getStatusOffset(BookBrowserFragment fragment, View view, boolean x) {
        if (view == null) {
            return 0;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x ? location[0] : location[1];
    }

    public static void showDrmError(BookBrowserFragment fragment, int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            APP.showToast(msg);
        } else if (fragment != null && fragment.getActivity() != null) {
            APP.showToast(fragment.getString(R.string.drm_error_dialog_positive) + " (" + code + ")");
        }
    }

    public void setAnnotationCallback(IdeaGift.GiftItem item) {
        if (item == null) {
            return;
        }
        String text = !TextUtils.isEmpty(item.defaultComment) ? item.defaultComment : item.giftName;
        if (!TextUtils.isEmpty(text)) {
            APP.showToast(text);
        }
    }

    public int getPreloadCount() {
        BookContent content = bookController;
        return content == null ? 0 : content.getChapterCount();
    }

    public void showPlayInfo(BookPlayInfo info) {
        updateVoiceInfo(info);
        bindAudioLayout(info, false);
    }

    public void setVipState(int state) {
        isVipBook = state != 0;
        isVipUser = false;
        isSvip = false;
    }

    public void showVipState(boolean svip, boolean vipUser, boolean vipBook) {
        isSvip = svip;
        isVipUser = vipUser;
        isVipBook = vipBook;
    }

    public TextPopup getPendantHelper() {
        return textPopup;
    }

    public static class ChapterGraphKeywordCallback implements JNIChapterGraphKeywordCallback {

        /**
         * A weak reference, so the native layer that holds this callback does not keep a closed
         * fragment alive. Once the fragment is collected, the call returns null.
         */
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterGraphKeywordCallback(BookBrowserFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<String> loadChapterGraphKeyword(int chapterIndex) {
            BookBrowserFragment fragment = fragmentRef.get();
            if (fragment != null) {
                return fragment.loadChapterGraphKeyword(chapterIndex);
            }
            return null;
        }
    }

    public static class IdeaChangeListener implements IdeaManager.OnIdeaChangeListener {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public IdeaChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onIdeaChanged(boolean changed, ArrayList<Integer> chapters) {
            WeakReference<BookBrowserFragment> ref = fragmentRef;
            // The layout is reapplied only if the changed chapters include the chapter now being
            // shown. A null chapters list would throw here.
            if (ref != null && ref.get() != null && fragmentRef.get().layoutCore != null && chapters.contains(BookBrowserFragment.accessCurrentChapterIndex(fragmentRef.get()))) {
                fragmentRef.get().layoutCore.applyConfigChange();
            }
        }
    }

    public class CallbackKeys {
        public static final String KEY_CALLBACK = "callback";
        public static final String KEY_LOCATION = "location";
        public static final String KEY_BEFORE_CLOSE = "before_close";
        public static final String KEY_DATA = "data";
    }

    // idea row holder，只用于idea dialog 直接显示文字
    public static class ExtraIdeaViewHolder extends IdeaViewHolder {
        public TextView extraText;

        public ExtraIdeaViewHolder() {
        }
    }

    public static class IdeaViewHolder {
        public ViewGroup container;
        public TextView nicknameView;
        public AnimateCircleImageView avatarView;
        public ImageView privateIcon;
        public ImageView likeIcon;
        public ImageView authorIcon;
        public ImageView vipIcon;
        public TextView likeCountView;
        public TextView levelView;
        public TextView remarkView;
        public View divider;
        public TextView countAnimView;
        public TextView replyView;
        public String topicKey;

        public IdeaViewHolder() {
        }
    }

    /**
     * 章节摘要项，显示对应评论的控制器
     */
    public class IdeaAdapter extends BaseAdapter {

        public class EmptyClickListener implements android.view.View.OnClickListener {

            @Override
            public void onClick(View v) {

            }

        }

        public EmptyClickListener clickListener = new EmptyClickListener();
        public ArrayList<HighlightItem> ideas;
        public boolean isDarkTheme;
        public boolean showDetails;

        public IdeaAdapter(ArrayList<HighlightItem> ideas, boolean isDark, boolean showDetail) {
            this.ideas = ideas;
            this.isDarkTheme = isDark;
            this.showDetails = showDetail;
        }

        public static void dispatchIdeaClick(IdeaAdapter adapter, HighlightItem idea, int position) {
            adapter.onIdeaClick(idea, position);
        }

        private void initHolder(IdeaViewHolder holder, View view) {
            holder.container = (ViewGroup) view.findViewById(com.vellelor.iReaderFree.R.id.layoutRoot);
            holder.nicknameView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_user);
            holder.avatarView = (AnimateCircleImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_avatar);
            holder.privateIcon = (ImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_permission);
            holder.likeCountView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_up);
            holder.likeIcon = (ImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_up);
            holder.vipIcon = (ImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_vip);
            holder.levelView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_level);
            holder.authorIcon = (ImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_author);
            holder.remarkView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_content);
            holder.divider = view.findViewById(com.vellelor.iReaderFree.R.id.divide_line);
            holder.countAnimView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_count_anim);
            Bitmap bitmap = VolleyLoader.getInstance()
                    .get(BookBrowserFragment.this.getActivity(), com.vellelor.iReaderFree.R.drawable.idea_default_avatar);
            DrawableCover cover = new DrawableCover(BookBrowserFragment.this.getActivity(), null, bitmap, null, -1);
            holder.avatarView.setImageDrawable(cover);
            view.setTag(holder);
        }

        private void onIdeaClick(final HighlightItem idea, int position) {
            // Repeated taps within the quick-click window are ignored, and no analytics event is
            // sent for them.
            if (Util.inQuickClick()) {
                return;
            }
            if (idea.isPrivate()) {
                // Inside this branch isPrivate() is true, so wasPublic is always false here. The
                // checks below that use it are worked out with that fixed value.
                final boolean wasPublic = !idea.isPrivate();
                final boolean remarkEmpty = TextUtils.isEmpty(idea.getRemark());
                String summary = idea.getSummary();
                String remark = idea.getRemark();
                BookContent content = bookController;
                Bundle bundle = IdeaDialog.buildArguments(summary, remark, true,
                        content != null && content.getBookItem() != null && bookController.getBookItem().mBookID > 0);
                BookBrowserFragment.this.savedState = bundle;
                BookBrowserFragment.this.bottomMenu = new IdeaDialog(BookBrowserFragment.this.getActivity(), new IdeaDialog.OnIdeaEditListener() {
                    @Override
                    public void onIdeaEdited(String newRemark, String newSummary, boolean isPrivate) {
                        // An edit that keeps a non-empty remark unchanged and keeps the same
                        // privacy changes nothing and is dropped. An empty remark always goes
                        // through, even when it is unchanged.
                        if (!TextUtils.isEmpty(newRemark) && newRemark.equals(idea.getRemark()) && idea.isPrivate() == isPrivate) {
                            return;
                        }
                        ((LocalIdeaBean) idea).summary = newSummary;
                        ((LocalIdeaBean) idea).style = System.currentTimeMillis();
                        boolean empty = TextUtils.isEmpty(newRemark);
                        if (idea.isPercent()) {
                            ((PercentIdeaBean) idea).noteType = isPrivate ? 1 : 2;
                            ((PercentIdeaBean) idea).style = System.currentTimeMillis();
                            ((PercentIdeaBean) idea).remark = newRemark;
                            PercentIdeaDB.getInstance().insert((PercentIdeaBean) idea);
                        } else {
                            ((BookHighLight) idea).mIdea.noteType = isPrivate ? 1 : 2;
                            bookController.updateIdeaRemark((LocalIdeaBean) idea, newRemark);
                        }
                        if (idea instanceof BookHighLight) {
                            BookBrowserFragment.this.ideaManager.refreshHighlight((BookHighLight) idea);
                        }
                        // Because wasPublic is false, choosing private again only refreshes the
                        // layout and returns. The list refresh and the save callback are then
                        // skipped.
                        if (!wasPublic && isPrivate) {
                            layoutCore.applyConfigChange();
                            return;
                        }
                        if (!isPrivate) {
                            // With wasPublic false, keepPublic is always true, so updateIdea is
                            // called with false on this path and the percent idea is updated with
                            // 1.
                            boolean keepPublic = (remarkEmpty && !empty) || !wasPublic;
                            BookBrowserFragment.this.ideaManager.updateIdea((LocalIdeaBean) idea, !keepPublic, null);
                            if (idea instanceof PercentIdeaBean && !wasPublic) {
                                BookBrowserFragment.this.ideaManager.updatePercentIdea((PercentIdeaBean) idea, 1);
                            }
                        } else {
                            BookBrowserFragment.this.ideaManager.updateIdea((LocalIdeaBean) idea, true, null);
                            // Only a non-empty remark is published. An empty one is updated
                            // locally and not sent.
                            if (!empty) {
                                BookBrowserFragment.this.ideaManager.publishIdea((LocalIdeaBean) idea, false);
                            }
                            if (idea instanceof PercentIdeaBean) {
                                BookBrowserFragment.this.ideaManager.updatePercentIdea((PercentIdeaBean) idea, 2);
                            }
                        }
                        BookBrowserFragment.this.refreshIdeaList();
                        BookBrowserFragment.this.addIdea(newRemark, newSummary, isPrivate);
                    }
                }, bundle);
                BookBrowserFragment.this.bottomMenu.show();
                // The dialog is shown first and window 900000002 is closed after it.
                BookBrowserFragment.this.mControl.dissmiss(900000002);
            } else {
                Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityOnline.class);
                if (idea.isOrthersIdea()) {
                    try {
                        String id = String.valueOf(idea.getId());
                        // The format string gets id, cycle id, book id and the encoded unique key
                        // in that order. Keep these arguments in step with the placeholders in
                        // URL_IDEA_OTHER_DETAIL.
                        intent.putExtra("url",
                                URL.appendURLParam(String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + id, id,
                                idea.getCycleId(), String.valueOf(bookController.getBookItem().mBookID),
                                URLEncoder.encode(idea.getUnique(), "utf-8"))));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                } else {
                    try {
                        String bookId = String.valueOf(bookController.getBookItem().mBookID);
                        intent.putExtra("url",
                                URL.appendURLParam(String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bookId, bookId,
                                URLEncoder.encode(idea.getUnique(), "utf-8"))));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                }
                // 4099 is the request code; the matching result handling has to use the same
                // value.
                BookBrowserFragment.this.startActivityForResult(intent, 4099);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                        com.vellelor.iReaderFree.R.anim.push_left_in, com.vellelor.iReaderFree.R.anim.push_left_out);
            }
            // Both events are sent for private and non-private ideas alike, once the dialog has
            // opened or the page has been launched.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("idear id", String.valueOf(idea.getId()));
            map.put("pca", "readingMenu");
            BEvent.event("contEntra_user", map);
            ArrayMap<String, String> clickMap = new ArrayMap<>();
            clickMap.put("page_type", "reading");
            clickMap.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
            clickMap.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            clickMap.put("cli_res_type", "note");
            clickMap.put("cli_res_name", "\u60f3\u6cd5");
            clickMap.put("block_type", "window");
            clickMap.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
            clickMap.put("cli_res_pos", String.valueOf(position));
            clickMap.put("cli_res_id", String.valueOf(idea.getId()));
            BEvent.clickEvent(clickMap, true, null);
        }

        private void bindIdeaDetails(final IdeaViewHolder holder, final HighlightItem idea) {
            String userIcon = idea.isOrthersIdea() ? idea.getUserIcon() : Account.getInstance().getUserIconUrl();
            String userFrame = idea.isOrthersIdea() ? idea.getUserAvatarUrl() : AvatarFrameManager.getInstance().getFrameInfo().frameUrl;
            // topicKey is recorded before the asynchronous load starts, so that the response check
            // has a key to compare against.
            holder.topicKey = PATH.getUsrHeadPicPath(userIcon);
            holder.avatarView.setImageResource(com.vellelor.iReaderFree.R.drawable.idea_default_avatar);
            holder.avatarView.setFrame(userFrame);
            // Another user's avatar is loaded whenever it has an icon URL; the current user's own
            // icon is loaded only while logged in. In every other case the default avatar set just
            // above stays.
            if (!StringUtil.isEmpty(userIcon) && (idea.isOrthersIdea() || Account.getInstance().isLoggedIn())) {
                VolleyLoader.getInstance().get(userIcon, holder.topicKey, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // Views are recycled, so the holder may already belong to another row by
                        // the time the image arrives. The bitmap is applied only if its cache key
                        // still matches the key stored for this row and the bitmap has not been
                        // recycled.
                        if (!BitmapUtil.isRecycled(response.mBitmap) && response.mCacheKey.equals(holder.topicKey)) {
                            holder.avatarView.setImageBitmap(response.mBitmap);
                        }
                    }
                });
            }
        }

        /*
         * 绑定点赞事件
         */
        private void updateLikeState(final ImageView likeIcon, final TextView likeCountView, final TextView anim, final HighlightItem idea, final int position) {
            likeIcon.setOnClickListener(new LikeClickListener(this, likeIcon, idea, likeCountView, anim, position));
        }

        public void setDarkTheme(boolean isDarkTheme) {
            this.isDarkTheme = isDarkTheme;
        }

        /**
         * Synchronized so that two batches arriving together cannot interleave their checks and
         * writes on the ideas list.
         */
        public synchronized void appendIdeas(ArrayList<HighlightItem> ideas, int inPageSize) {
            if (ideas != null) {
                if (this.ideas != null && this.ideas.size() != 0 && inPageSize != 1) {
                    // On later pages only the items that Util.getDifferent returns are appended,
                    // so a batch that repeats rows already shown does not add them twice. The
                    // incoming list is cloned before being passed, so the caller's list is not
                    // handed over.
                    this.ideas.addAll(Util.getDifferent(this.ideas, (ArrayList<HighlightItem>) ideas.clone()));
                } else if (ideas.size() > 0) {
                    // When the adapter is empty, or inPageSize is 1, a non-empty batch replaces
                    // the list with a shallow clone; an empty batch leaves the current list
                    // untouched. Cloning keeps later changes to the caller's list out of the
                    // adapter.
                    this.ideas = (ArrayList<HighlightItem>) ideas.clone();
                }
            } else {
                // A null batch clears the adapter entirely; an empty non-null batch does not.
                this.ideas = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (ideas == null) {
                return 0;
            } else {
                return ideas.size();
            }
        }

        /**
         * Returns the position itself, not the HighlightItem. Callers must look the item up in
         * ideas.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Assumes ideas is non-null whenever the list asks for a view. getCount reports 0 for
            // a null list, so no positions are requested then.
            final HighlightItem item = ideas.get(position);
            IdeaViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new IdeaViewHolder();
                convertView = View.inflate(getActivity(), R.layout.list_item_idea, null);
                initHolder(viewHolder, convertView);
            } else {
                viewHolder = (IdeaViewHolder) convertView.getTag();
            }
            if (isDarkTheme) {
                IdeaImageLoader.setNicknameStyle(viewHolder.nicknameView, item.userVipStatus, APP.getResources().getColor(R.color.color_dark_text_tertiary));
                viewHolder.remarkView.setTextColor(APP.getResources().getColor(R.color.color_dark_text_secondary));
            } else {
                IdeaImageLoader.setNicknameStyle(viewHolder.nicknameView, item.userVipStatus, APP.getResources().getColor(R.color.color_common_text_tertiary));
                viewHolder.remarkView.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
            }
            viewHolder.privateIcon.setVisibility(item.isPrivate() ? View.VISIBLE : View.INVISIBLE);
            if (!item.isPrivate() && showDetails) { // 私有书摘隐藏点赞
                viewHolder.vipIcon.setVisibility(View.VISIBLE);
                viewHolder.levelView.setVisibility(item.level > 0 ? View.VISIBLE : View.INVISIBLE);
                // Views are recycled, so every branch below resets visibility, margins and images
                // explicitly. Otherwise a row would keep state from the item it showed before.
                RelativeLayout.LayoutParams vipParams = (RelativeLayout.LayoutParams) viewHolder.vipIcon.getLayoutParams();
                // A VIP status of "1", or an empty one, shows no VIP badge and removes the 5dp
                // gap. Any other non-empty status loads its icon with that gap.
                if (!TextUtils.isEmpty(item.userVipStatus)) {
                    if (!item.userVipStatus.equals("1")) {
                        IdeaImageLoader.setVipIcon(viewHolder.vipIcon, item.userVipStatus);
                        vipParams.rightMargin = Util.dipToPixel2(getActivity(), 5);
                    } else {
                        viewHolder.vipIcon.setImageDrawable(null);
                        vipParams.rightMargin = 0;
                    }
                } else {
                    viewHolder.vipIcon.setImageDrawable(null);
                    vipParams.rightMargin = 0;
                }
                viewHolder.levelView.setText("LV" + item.level);
                // Likes are only shown when the item has both a cycle id and a topic id. Without
                // them the like icon and count stay hidden.
                if (TextUtils.isEmpty(item.getCycleId()) || TextUtils.isEmpty(item.getTopicId())) {
                    viewHolder.likeIcon.setVisibility(View.INVISIBLE);
                    viewHolder.likeCountView.setVisibility(View.INVISIBLE);
                    // 作者标记显示
                    if (item.isAuthor) {
                        viewHolder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) viewHolder.authorIcon.getLayoutParams();
                        // With no like icon, the author mark pins to the right edge of the row.
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        viewHolder.authorIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.likeIcon.setVisibility(View.VISIBLE);
                    viewHolder.likeCountView.setVisibility(View.VISIBLE);
                    // 作者标记显示
                    if (item.isAuthor) {
                        viewHolder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) viewHolder.authorIcon.getLayoutParams();
                        // Passing 0 clears the right-edge rule a recycled view may still carry, so
                        // the author mark sits left of the like icon instead.
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        layoutParam.addRule(RelativeLayout.LEFT_OF, viewHolder.likeIcon.getId());
                    } else {
                        viewHolder.authorIcon.setVisibility(View.INVISIBLE);
                    }

                    if (item.liked) {
                        viewHolder.likeIcon.setImageResource(R.drawable.up_press);
                        viewHolder.likeCountView.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                    } else {
                        viewHolder.likeIcon.setImageResource(R.drawable.up_default);
                        viewHolder.likeCountView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                    }
                    viewHolder.likeIcon.setClickable(true);
                    updateLikeState(viewHolder.likeIcon, viewHolder.likeCountView, viewHolder.replyView, item, position);
                    viewHolder.likeCountView.setText(Util.getFormatNum(item.likeNum));

                    // The tag carries the item, so the shared click listener can tell which row's
                    // badge was tapped.
                    viewHolder.levelView.setTag(item);
                    viewHolder.vipIcon.setTag(item);

                    viewHolder.levelView.setOnClickListener(clickListener);
                    viewHolder.vipIcon.setOnClickListener(clickListener);
                }
            } else {
                // Private ideas, or rows without details, hide all social decorations: likes,
                // author mark, VIP and level.
                viewHolder.likeIcon.setVisibility(View.INVISIBLE);
                viewHolder.likeCountView.setVisibility(View.INVISIBLE);
                viewHolder.authorIcon.setVisibility(View.INVISIBLE);
                viewHolder.vipIcon.setVisibility(View.INVISIBLE);
                viewHolder.levelView.setVisibility(View.INVISIBLE);
            }
            viewHolder.nicknameView.setText(item.getNickName());
            // The formatted remark is preferred. The plain remark is the fallback when no
            // formatted text exists.
            viewHolder.remarkView.setText(item.getRemarkFormat() == null ? item.getRemark() : item.getRemarkFormat());
            // The last row hides its divider only when the list has fewer than 15 items. This
            // matches the 15-item threshold used to show the "loading end" footer. When that
            // footer is present, the last divider separates the row from it.
            viewHolder.divider.setVisibility(position == getCount() - 1 && getCount() < 15 ? View.INVISIBLE : View.VISIBLE);
            bindIdeaDetails(viewHolder, item);

            viewHolder.nicknameView.setTag(item);
            viewHolder.avatarView.setTag(item);
            viewHolder.nicknameView.setOnClickListener(clickListener);
            viewHolder.avatarView.setOnClickListener(clickListener);

            // A new listener per bind captures this row's item and position. A recycled view would
            // otherwise report the previous row.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IdeaAdapter.dispatchIdeaClick(IdeaAdapter.this, item, position);
                }
            });
            return convertView;
        }


    }

    /**
     *章节摘要加载
     */
    public class IdeaListLoadHandler implements ChapterBanner.IdeaLoadObserver {
        public WeakReference<ListView> listViewRef;
        public WeakReference<TextView> tipViewRef;
        public WeakReference<Resources> resourcesRef;
        public WeakReference<View> footerRef;
        public boolean isAuthorList;

        public IdeaListLoadHandler(ListView list, TextView tip, Resources resources, View footer, boolean authorList) {
            listViewRef = new WeakReference<ListView>(list);
            tipViewRef = new WeakReference<TextView>(tip);
            resourcesRef = new WeakReference<Resources>(resources);
            footerRef = new WeakReference<View>(footer);
            isAuthorList = authorList;
        }

        @Override
        public void onIdeasLoaded(boolean isSuccess, ArrayList<HighlightItem> books, int pageNum, int curChapter, boolean over) {
            // The views and resources are held weakly, so a late network result cannot keep a
            // closed screen alive. If any of them has been collected, the result is dropped.
            if ((listViewRef == null) || (listViewRef.get() == null)) {
                return;
            }
            if ((tipViewRef == null)
                    || (tipViewRef.get() == null)) {
                return;
            }
            if ((resourcesRef == null)
                    || (resourcesRef.get() == null)) {
                return;
            }
            IdeaAdapter adapter;
            if (isSuccess) {
                adapter = BookBrowserFragment.this.getReadAdapter(listViewRef.get(), isAuthorList);
                if (adapter != null && null != books && books.size() > 0) {
                    // Emptiness is checked before appending, so the first-page callback fires only
                    // when page 1 fills an empty adapter. A reloaded page 1 on a populated list
                    // does not fire it again.
                    boolean isBookEmpty = (adapter.getCount() == 0);
                    adapter.appendIdeas(books, pageNum);
                    if (isBookEmpty && (pageNum == 1)) {
                        callback.onDataLoaded(listViewRef.get(), books);
                    }
                }

                // A first page that is not the last one triggers onListItemClick, which sets up
                // the footer for paging.
                if (!over && (pageNum == 1)) {
                    BookBrowserFragment.this.showFooterLoading(listViewRef.get(), footerRef.get());
                }

                // When the list is over, scroll-driven paging stops. Lists of 15 or more items
                // keep the footer with an end message. Shorter lists drop the footer entirely.
                if (over) {
                    BookBrowserFragment.this.isHighLightMode = true;
                    listViewRef.get().setOnScrollListener(null);
                    if (adapter.getCount() >= 15) {
                        BookBrowserFragment.this.showIdeaLoadFailed(listViewRef.get(), footerRef.get(), APP.getResources().getString(R.string.idea_loading_end));
                    } else {
                        if (listViewRef.get().getFooterViewsCount() > 0) {
                            // 移除失败时仅隐藏底部视图
                            try {
                                listViewRef.get().removeFooterView(footerRef.get());
                            } catch (Throwable e) {
                                if (footerRef.get() != null) {
                                    footerRef.get().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    BookBrowserFragment.this.isHighLightMode = false;
                }

                // The "all deleted" tip shows only when the first page came back empty and nothing
                // is already in the adapter. The list is made invisible so the tip stands alone.
                if ((null == books || books.size() == 0) && pageNum <= 1
                        && adapter.getCount() == 0) {
                    listViewRef.get().setVisibility(View.INVISIBLE);
                    tipViewRef.get().setText(resourcesRef.get().getString(R.string.idea_delete_all));
                } else {
                    tipViewRef.get().setText("");
                }
                // After a successful load, the tip is disabled so it no longer acts as a retry
                // target.
                tipViewRef.get().setEnabled(false);
            } else {
                BookBrowserFragment.this.isHighLightMode = true;
                if (listViewRef.get().getFooterViewsCount() > 0) {
                    BookBrowserFragment.this.setupFooterRetry(listViewRef.get(), footerRef.get(), callback);
                }
                // 第一页加载的时候出错, 显示对应报错信息
                if (pageNum <= 1) {
                    if (listViewRef.get().getAdapter().getCount() > 0) {
                        tipViewRef.get().setEnabled(false);
                        tipViewRef.get().setText("");
                    } else {
                        tipViewRef.get().setEnabled(true);
                        tipViewRef.get().setText(resourcesRef.get().getString(
                                R.string.idea_loading_error));
                    }
                }
            }
        }

        public void setCallback(IdeaListCallback cb) {
            callback = cb;
        }

        public IdeaListCallback callback;
    }

    /**
     * 通过反射设置 WindowManager.LayoutParams 的 buttonBrightness
     */
    public static class ScreenBrightnessHelper {
        public static Field buttonBrightnessField;

        /**
         * The reflective lookup runs once and the Field is cached in a static. This returns false,
         * and logs, when the platform has no public buttonBrightness field. Callers must check it
         * before relying on setButtonBrightness.
         */
        public static boolean ensureBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            } else {
                try {
                    Class clazz = Class.forName("android.view.WindowManager$LayoutParams");
                    buttonBrightnessField = clazz.getField("buttonBrightness");
                    return true;
                } catch (ClassNotFoundException ex) {
                    LOG.e(ex);
                } catch (NoSuchFieldException ex) {
                    LOG.e(ex);
                }
                return false;
            }
        }

        /**
         * Does nothing unless ensureBrightnessField has succeeded earlier. Reflection failures are
         * logged, not thrown, so brightness changes never crash the reader.
         */
        public static void setButtonBrightness(WindowManager.LayoutParams lp, float brightness) {
            if (buttonBrightnessField != null) {
                try {
                    buttonBrightnessField.setFloat(lp, brightness);
                } catch (IllegalArgumentException ex) {
                    LOG.e(ex);
                } catch (IllegalAccessException ex) {
                    LOG.e(ex);
                }
            }
        }
    }

    /**
     * 按键监听
     */
    public class BookKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is shown, volume keys return false so the system handles them. At
            // other times they go to the core, for example for page turning.
            if (mControl.hasShowWindow() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            }
            // Key events are translated into the core's own code and action values before
            // dispatch. The core's return value decides whether the key counts as consumed.
            final int jniKeyEventCode = Util.getJNIKeyEventCode(event);
            final int jniKeyEventAction = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(jniKeyEventCode, jniKeyEventAction);
        }
    }

    public class ExitCancelListener implements APP.CancelCallback {
        @Override
        public void onCancel(Object obj) {
            // Exit is reported with reason 2 before the activity finishes.
            BookBrowserFragment.this.refreshPage(2);
            getActivity().finish();
        }
    }

    /**
     * 在事件分发部分做出的处理
     */
    public class ReaderGestureDetector extends GestureDetector {
        public ReaderGestureDetector(OnGestureListener listener) {
            super(getActivity(), listener);
        }

        /**
         * Touch handling runs in a fixed order. An open guide overlay is dismissed and swallows
         * the event. Then the layout core may claim the event before gesture detection. Then the
         * standard detector runs. The core sees the event again only if no gesture consumed it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev == null) {
                return false;
            }
            // Tapping anywhere only dismisses the guide. The touch never reaches the page, so a
            // tap meant to close the guide cannot also turn a page.
            if (getGuideUi(BookBrowserFragment.this) != null && getGuideUi(BookBrowserFragment.this).isShowing()) {
                getGuideUi(BookBrowserFragment.this).dismiss();
                return true;
            }

            int action = Util.getJNIMotionEventAction(ev);

            int xDown = (int) ev.getX();
            int yDown = (int) ev.getY();

            // The core gets two coordinate pairs: raw view coordinates, and the same point shifted
            // by the status offset. On releases before ICE_CREAM_SANDWICH both pairs are
            // identical.
            int xStatus = xDown;
            int yStatus = yDown;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                xStatus += getStatusOffset(BookBrowserFragment.this, bookView, true);
                yStatus += getStatusOffset(BookBrowserFragment.this, bookView, false);

            }

            // A true result means the core has fully handled the event. Returning true here keeps
            // the gesture detector from also seeing it.
            boolean continueProcessing = layoutCore.onTouchEventBeforeGST(xDown, yDown, xStatus, yStatus, action);
            if (continueProcessing) return true;

            boolean result = false;
            // Any exception from the framework detector is logged and treated as "not consumed",
            // so the core still gets its after-gesture pass.
            try {
                result = super.onTouchEvent(ev);
            } catch (Exception e) {
                LOG.e(e);
            }
            if (result) return true;

            layoutCore.onTouchEventAfterGST(xDown, yDown, xStatus, yStatus, action);
            return false;
        }
    }

    /**
     * 所有手势监听
     */
    public class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Framework gesture callbacks can deliver null events; those are ignored rather than
            // forwarded to the core.
            if (e == null) return false;
            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }
            // a tap the engine leaves (the page's middle) asks for the menu
            handleMenuRequest(0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = false;
            if (e1 == null || e2 == null) return false;
            try {
                // Exceptions from the core during a fling or scroll are logged and treated as
                // unhandled. The default listener behaviour then applies.
                ret = layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY);
            } catch (Throwable e) {
                LOG.e(e);
            }
            if (ret) {
                return true;
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) return;
            // Long press is ignored entirely while blocked, so neither the core nor the default
            // handler sees it.
            if (isLongPressBlocked(BookBrowserFragment.this)) return;
            if (!layoutCore.onLongPress((int) e.getX(), (int) e.getY())) {
                // The default long-press handler runs only when the core declines the event.
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean ret = false;
            if (e1 == null || e2 == null) return false;
            try {
                ret = layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY);
            } catch (Throwable e) {
                LOG.e(e);
            }
            if (ret) {
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
