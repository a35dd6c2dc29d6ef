package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import b9.BookPageListener;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.function.FunctionManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.window.WindowReadType;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.HttpChannel;

import hc.HttpEvent;
import hc.HttpEventListener2;

import i9.ChapterAdManager;

import ia.BitmapUtil;
import ia.StringUtil;

import app.analytics.SensorsTracker;
import java.util.ArrayList;

import k8.BookContent;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fee.BookBrowserPresenter;

/**
 * 类描述: 文本阅读业务类
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public static boolean isDefaultAdShown;
    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static final long AD_SHORT_INTERVAL_MS = 90 * 1000L;
    public static final long AD_MEDIUM_INTERVAL_MS = 60 * 1000L;
    public static final long AD_LONG_INTERVAL_MS = 10 * 60 * 1000L;
    public static long lastUpdateTime;
    public View contentView;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public HighLighter highLighter;
    public Searcher searcher;
    public app.tts.ReadPageManager readPageManager;
    public TWSManager twsManager;
    public ReadDuration readDuration;
    public boolean hasLayoutInit;
    public IAdView adView;
    public JNIDividePageCallback dividePageCallback;
    public IAdPosManager loadAdPosManager;
    public JNINavigationCallback navigationCallback;
    public IAdPosManager shelfAdPosManager;
    public BroadcastReceiver broadcastReceiver;
    public IAdPosManager pageAdPosManager;
    /**
     * 阅读text view
     */
    public BookView bookView;
    public FrameLayout rootLayout;
    /**
     * 书本评论
     */
    public x6.IdeaDialog ideaDialog;
    public footer.recommend.ReadTaskHelper readTaskHelper;
    public boolean isPaused;
    public d9.BookmarkView bookmarkView;
    public boolean isAudioLoaded;
    public VIPBookToastView vipToastView;
    public int lastSubPageIndex;
    public x6.ChapterBanner chapterBanner;
    /**
     * 管理书架广告
     */
    public o5.BookshelfAdHelper bookshelfAdHelper;
    public int chapterIndex;
    public Relation voiceRelation;
    public boolean isTtsRunning;
    public boolean hasPendingSerialInit;
    public boolean isAutoScrolling;
    public boolean hasPendingRefresh;
    public String bookId;
    public RectF adImageRect;
    /**
     * 活动对象
     */
    public Activity_BookBrowser_TXT activity;
    public boolean isFirstLayout;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int pendingChapterIndex = -1;
    public boolean needReportEnterRead = true;
    public boolean preloadConfigured = false;
    public float brightnessLevel = 0.0F;

    /**
     * 上报广告点击
     */
    private final void reportAdClick(JNIMessageStrs strs, int arg1, int arg2) {
        String adId = strs.str1;
        // The clicked ad ID is recorded only on ad-capable book content; the report itself is sent
        // for any non-empty ID.
        if (bookController instanceof k8.AdBookContent && !TextUtils.isEmpty(adId)) {
            ((k8.AdBookContent) bookController).setClickedAdId(adId);
        }
        if (!TextUtils.isEmpty(adId)) {
            ArrayMap baseParams = DeviceInfor.getBaseParams(getActivity());
            baseParams.put("p1", Account.getInstance().getP1());
            baseParams.put("user", Account.getInstance().getUserName());
            baseParams.put("type", String.valueOf(2));
            baseParams.put("adid", adId);
            // posid combines the book ID and current position, e.g. "123_pos_45".
            baseParams.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getPosition());
            s2.AdReporter.getInstance().report(getActivity(), 0, baseParams);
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
        if (!screenPortrait && !isPortraitMode()) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
        // Without the "type_all" feature, the disabled screen icon is shown.
        type.setAdjustScreenStatus(isPortrait,
                !m6.FeatureSwitch.getInstance().isEnabled("type_all") ? com.vellelor.iReaderFree.R.drawable.menu_screen_icon_h_disable
                : com.vellelor.iReaderFree.R.drawable.menu_screen_icon_h,
                APP.getString(isPortrait ? com.vellelor.iReaderFree.R.string.dialog_menu_read_screen_H
                : com.vellelor.iReaderFree.R.string.dialog_menu_read_screen_V));
        // 功能受限时，效果模式3替换为默认模式
        type.setPageItemSelector(m6.FeatureSwitch.getInstance().isEnabled("type_all")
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
            String bookKey = p5.CloudKeyUtil.getBookKey(bookController.getBookItem());
            if (StringUtil.isEmpty(bookKey)) {
                return;
            }
            ArrayList<String> markKeys = new ArrayList<>();
            // A null list counts as empty, so an empty key list is still submitted for the book.
            int count = list == null ? 0 : list.size();
            for (int index = 0; index < count; index++) {
                markKeys.add(p5.CloudKeyUtil.getMarkKey(bookKey, list.get(index).mPositon));
            }
            p5.CloudSyncManager.getInstance().submit(1, bookKey, markKeys);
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
            initEngineConfig();
        }
        layoutCore.setFineBook(bookController.isFineBook());
        readPageManager.setLayoutCore(layoutCore);
        twsManager.setLayoutCore(layoutCore);
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            setupSearcher();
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
                BookBrowserFragment.setSurfaceChangedFlag(BookBrowserFragment.this, false);
                // Work runs only when the size actually changes, so repeated surfaceChanged calls
                // with the same size do not re-lay out the book.
                if (BookBrowserFragment.getSurfaceWidth(BookBrowserFragment.this) != width
                        || BookBrowserFragment.getSurfaceHeight(BookBrowserFragment.this) != height) {
                    // 尺寸变化时通知广告重新测量
                    if (BookBrowserFragment.getPageAdManager(BookBrowserFragment.this) != null
                            && !TextUtils.isEmpty(BookBrowserFragment.getLoadToken(BookBrowserFragment.this))) {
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
                        BookBrowserFragment.getPageAdManager(BookBrowserFragment.this).transact(bundle, null);
                    }
                    // The new size is stored before the config is re-applied and the engine
                    // notified, so later size checks see the current values.
                    BookBrowserFragment.setSurfaceWidth(BookBrowserFragment.this, width);
                    BookBrowserFragment.setSurfaceHeight(BookBrowserFragment.this, height);
                    BookBrowserFragment.this.applyReadConfig();
                    BookBrowserFragment.refreshAfterResize(BookBrowserFragment.this);
                    BookBrowserFragment.this.layoutCore.onSurfaceChange(width, height);
                    LOG.E("JTY", "onSurfaceChange");
                    // The layout is marked ready only after the engine has received the new
                    // surface size.
                    BookBrowserFragment.setLayoutReady(BookBrowserFragment.this, true);
                }
            }

            @Override
            public void onSurfaceCreated() {}

            @Override
            public void onSurfaceDestroyed() {}
        });
    }

    private final void showMenuWithEvent() {
        showBookMenu();
        BEvent.event("bkmu");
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
            bundle.putString("book_id", getBookId());
            bundle.putBoolean("is_finebook", isFineBook());
            // The engine's current chapter index is mapped through bookController before being
            // sent to the ad loader.
            bundle.putInt("chapter_index", bookController.getChapterIndex(layoutCore.getChapIndexCur()));
            bundle.putBoolean("is_tokenExpireTime", isTokenExpired());
            bundle.putBoolean("is_RejectADSettingsClose", isRejectAdSettingsClosed());
            loadAdPosManager.loadAd(getActivity(), bundle);
        }
    }

    /**
     * 上报进入阅读页（只上报一次）
     */
    private void reportEnterReadPage() {
        if (!SensorsTracker.enabled) {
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
                JSONObject object = buildSensorsBaseJson();
                // is_first is 1 only when the book ID is 0 and the current chapter maps to index
                // 0.
                if (bookController.getBookItem().mBookID == 0 && bookController.getChapterIndex(getCurrentChapIndex()) == 0) {
                    object.put("is_first", 1);
                } else {
                    object.put("is_first", 0);
                }
                object.put("book_id", bookId);
                object.put("block", "none");
                object.put("position", "none");
                SensorsTracker.track("enter_Read_Page", object);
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
                        if (BookBrowserFragment.getBookmarkView(BookBrowserFragment.this) != null) {
                            BookBrowserFragment.getBookmarkView(BookBrowserFragment.this).refreshTime();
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
                            if (BookBrowserFragment.this.bookController != null && BookBrowserFragment.this.bookController instanceof k8.OnlineBook) {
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
            showBookMenu();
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
        AdUtil.notifyChapIndex2Ad(adView, chapIndex, isTokenExpired(),
                ChapterAdManager.getInstance().getAdStatus(readPageManager, layoutCore, shouldHideAd()));
    }

    private boolean isNormalReadMode() {
        TWSManager manager = twsManager;
        // Normal reading needs no TTS auto-play, no auto-scroll, effect mode other than 3, and
        // screen direction 0, and must not be in lite mode; layoutCore must be non-null here.
        return (manager == null || !manager.isAutoPlay) && !layoutCore.mIsAutoScrolling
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
        if (adCount > 0 && (manager = pageAdPosManager) != null && (bundle = manager.needShowAd(buildPageAdParams())) != null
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
            clearPageAds();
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
}
