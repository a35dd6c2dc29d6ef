/*
 * Runs the comic reader screen. It opens a CartoonReader for the comic id in the intent and asks
 * it for chapters. Loaded chapter heads come back as handler messages, and onHeadLoaded stores
 * them in headMap and adds their pages to the pager adapter or the list adapter; refreshAdapters
 * then places the view. Page bitmaps, paid-chapter sale data, DRM errors and barrage events also
 * arrive in handleMessage. The flags loadingChapter, switchingChapter and pendingRefresh are
 * shared by those handlers and by onActivityResult, and together they decide whether message 600
 * shows the sale page or opens the fee activity. switchReadView must have created the visible
 * adapter before any refresh or page-turn code reads it.
 */
package com.torbedor.iReader.cartoon.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.report.AutoBuyReporter;
import b9.CartoonMoreHelper;

import c5.BookOfflineHelper;
import c5.CartoonHeader;
import c5.CartoonReader;
import c5.ChapterInfo;
import c5.ReadStateInfo;
import c5.ReadStateStore;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.DanmuInfoView;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.HwDisplayRegionExUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowPdfReadMore;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.net.HttpChannel;

import web.Browser;
import e5.BarrageHelper;
import e8.BookOpener;

import app.push.PushDataUtil;
import com.torbedor.utils.ToastUtil;

import h5.ChapterCache;
import h5.DownloadCenter;
import h7.VipUrls;
import app.reader.popup.ReadPopupManager;

import http.HttpEvent;
import http.HttpEventListener2;

import i5.BookContent;
import i5.CartoonListAdapter;
import i5.CartoonListener;
import i5.ChapterAdapterBase;

import i8.OrderNotifier;

import ia.HwCompat;
import util.ScreenHelper;
import util.StringUtil;

import app.analytics.EventLogger;
import j5.OverScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import app.misc.ReadSyncManager;

import l5.ReadStats;

import org.json.JSONObject;

import p5.ReadTimeReporter;

import app.bookshelf.VipRenewTip;

import s3.LoginDelay;

import sa.PendantLoader;

import pendant.PendantData;

import z5.AutoBuySettings;

import app.readtime.ReaderPanel;

/**
 * Comic reader activity. As CartoonSaleView.FeeListener it receives onBuy and onBatchBuy from the
 * sale panel of a paid chapter. It also takes onDownloadProgress, which only updates the download
 * count in the open menu.
 */
public class ActivityCartoon extends BookContent implements CartoonListener, CartoonSaleView.FeeListener {
    public static final String TAG = "ActivityCartoon";
    public static final int MODE_PAGE = 1;
    public static final int MODE_LIST = 2;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ORIENTATION_REVERSE = 3;
    public static final long REST_WINDOW_MS = 90000L;
    /**
     * Time of the last latest-chapter toast raised by overscrolling past the end. It is static, so
     * every instance shares it; -1 means no toast has shown yet.
     */
    public static long sLastToastTime = -1L;
    /**
     * Static paging switch, read through isPagingEnabled. Each chapter-head message sets it to
     * true, and an OK result from request 8451 or 28672 sets it to false.
     */
    public static boolean pagingEnabled = true;
    /**
     * The page view whose sale panel is on screen. An OK fee result and a successful API order
     * reload it.
     */
    public CartoonPageView salePageView;
    /**
     * The "more" window while it is open, cleared in its onClosed. getBottomView and
     * refreshMoreWindow read it.
     */
    public WindowBase currentWindow;
    public CartoonInfoView infoView;
    public ZyEditorView editorView;
    public DanmuInfoView danmuInfoView;
    public BarrageHelper barrageHelper;
    public RelativeLayout bottomLayout;
    public GuideUI guideUI;
    /**
     * Paging adapter, created on first use by switchReadView. It shares its page data with
     * listAdapter through setData, so switching modes keeps the loaded chapters.
     */
    public CartoonPagerAdaper pagerAdapter;
    /**
     * Sale data of the paid chapter, taken from AutoBuySettings when message 600 arrives.
     * bindSaleView, showSaleView and onBuy read it.
     */
    public ChapterInfo chapterInfo;
    public CartoonListAdapter listAdapter;
    public OrientationEventListener orientationListener;
    /**
     * True while a Pre/Next chapter jump from the menu is under way. While it is set, onHeadLoaded
     * jumps to switchPaintId instead of keeping the position, and message 600 opens the fee
     * activity instead of showing a sale.
     */
    public boolean switchingChapter;
    // the chapter that 上一话 or 下一话 goes to
    public int switchPaintId;
    public Display display;
    public NightShadowFrameLayout nightLayout;
    public ReadDuration readDuration;
    public boolean nightMode;
    /**
     * True when the DRM dialog has only one button (status 3). The dialog listener then logs the
     * press as "know" instead of "buy".
     */
    public boolean drmSingleButton;
    public boolean danmuOpen;
    public boolean finishedReading;
    public PendantData.FeeInfo feeInfo;
    /**
     * Set once the head marker has been added to the adapter, so onFirstChapter adds it only once.
     * Top overscroll toasts only while it is set, and openCartoon clears it.
     */
    public boolean firstChapterHit;
    public PendantData.PendantItem pendantItem;
    /**
     * Set once the tail marker has been added. Bottom overscroll then opens the chapter tail page,
     * and exitReading asks for the similar-books float. openCartoon clears it.
     */
    public boolean lastChapterHit;
    public PendantLoader pendantLoader;
    public boolean chapterListUpdated;
    public View messageView;
    /**
     * True after an order succeeded in this session, which onResume reads from AutoBuySettings.
     * needAskAddShelf then skips the add-to-shelf prompt.
     */
    public boolean orderedInReading;
    /**
     * Set by each pendant load that returns items. performShowMessage runs only while it is true
     * and then clears it, so each load animates the floating message at most once.
     */
    public boolean performAnim;
    /**
     * Set when the pendant's fee page is opened. The next successful pendant load then schedules a
     * float check, and onResume reloads pendants while it stays set.
     */
    public boolean pendantReloadPending;
    /**
     * Read type of the comic, taken from the first chapter head (0 for line comics). With pageMode
     * and the screen orientation, CartoonHelper decides from it whether the pager or the list is
     * active.
     */
    public int readType;
    public String pendantBookId;
    public int openType;
    /**
     * Runs loadPendant again for pendantBookId. It is posted every 10 minutes on the application
     * handler and removed in onDestroy.
     */
    public Runnable pendantReloadRunnable;
    /**
     * Created once and reused, so checkShowFloatMessage can cancel the pending check before
     * posting a new one.
     */
    public Runnable checkFloatRunnable;
    public int screenOffTimeout;
    public PendantLoader.PendantLoadCallback pendantCallback;
    public ConfigChanger configChanger;
    public boolean vipRenewShown;
    public CartoonReader mCartoonReader;
    public PendantData.PendantHint pendantHint;
    /**
     * The page last passed to updatePageInfo. reportBook takes the chapter name and page index
     * from it.
     */
    public PageInfo currentPage;
    /**
     * Time the pendant load began for a book that may be prompted to join the shelf. finish shows
     * the pendant exit confirm only within 90 seconds of it.
     */
    public long backConfirmStartTime;
    public WindowCartoonRead readWindow;
    /**
     * Loaded chapter heads keyed by chapter id. The Pre/Next buttons use it to decide between
     * jumping locally and loading. onConfigurationChanged and showLoadError also check whether it
     * is empty.
     */
    public SparseArray<CartoonPaintHead> headMap;
    public ReaderPanel statsHelper;
    /**
     * Last list scroll state. ListScrollListener.onScroll repositions onto a paid row only while
     * it is 0.
     */
    public int listScrollState;
    public SystemBarTintManager systemBarManager;
    public BroadcastReceiver timeReceiver;
    public String netInfoText;
    public View emptyView;
    public CartoonViewPager pagerView;
    /**
     * Set when the DRM dialog opens a VIP page. The next onResume clears the loading flags and
     * reloads the current page.
     */
    public boolean returnFromVip;
    public CartoonListView listView;
    public boolean hasAddedShelf;
    /**
     * Full-screen page view used while no chapter page is on screen. It shows loading and errors,
     * and it shows the sale when no visible child can take it.
     */
    public CartoonPageView errorPageView;
    public boolean audioExposed;
    /**
     * Lets the page-load-error toast of message 910016 show once per activity.
     */
    public boolean showLoadError = true;
    public boolean brightnessChanged = false;
    public int pageMode = -1;
    /**
     * The adapters observe this through setObservable. It is notified TRUE when scrolling settles
     * and on resume, and FALSE during a fling and on pause.
     */
    public ObservableFlag observable = new ObservableFlag();
    /**
     * True while a DRM failure is being handled. It stops a second DRM dialog from opening and
     * keeps message 600 from showing a sale. Chapter-head messages 910017/910018, fee results and
     * dialog cancels clear it.
     */
    public boolean loadingChapter = false;
    /**
     * Set when the DRM dialog opens. The next message 600 then binds the sale to the current view
     * through showSaleView(true) instead of searching the children, and clears the flag.
     */
    public boolean pendingRefresh = false;
    public int orientationMode = -1;
    /**
     * Read from preferences in onCreate. When false, message 600 never shows a sale page and
     * always starts the fee activity with request 4096.
     */
    public boolean readFeeEnabled = true;
    /**
     * 挂件浮层的回调
     */
    public com.torbedor.iReader.module.idriver.Callback pendantReplyCallback = new com.torbedor.iReader.module.idriver.Callback() {
        @Override
        public void onReply(Bundle bundle, Object... os) {
            // A reply bundle either asks to drop the pendant item or carries a fee url. Nothing
            // happens while the activity is finishing or when no pendant item is held.
            if (bundle != null) {
                if (bundle.getBoolean("clearData")) {
                    clearPendant();
                } else {
                    String feeUrl = bundle.getString("feeUrl", "");
                    if (!TextUtils.isEmpty(feeUrl) && !ActivityCartoon.this.isFinishing()) {
                        pendantReloadPending = true;
                        if (pendantItem != null) {
                            // full_h5 items open the url as a full page; any other action resets
                            // the auto-buy fee state and opens the fee activity with request 4096,
                            // which onActivityResult handles.
                            if ("full_h5".equals(pendantItem.action)) {
                                Bundle titleBundle = new Bundle();
                                titleBundle.putBoolean("newActivity", true);
                                titleBundle.putBoolean("hideRightIcon", true);
                                PluginRely.startActivityOrFragment(ActivityCartoon.this, feeUrl, titleBundle);
                            } else {
                                AutoBuySettings.getInstance().clearFeeState();
                                Intent intent = new Intent(ActivityCartoon.this, ActivityFee.class);
                                intent.putExtra("feeUrl", feeUrl);
                                intent.putExtra("start_from", 1);
                                ActivityCartoon.this.startActivityForResult(intent, 4096);
                                Util.overridePendingTransition(ActivityCartoon.this, R.anim.slide_in_bottom_500, 0);
                            }
                        }
                    }
                }
            }
        }
    };
    public OverScrollListener overScrollListener = new OverScrollListener() {
        @Override
        public void onOverScrollBottom() {
            // Throttled to one toast per second: with the last toast at t, an overscroll at t+400
            // ms shows nothing and one at t+1200 ms shows. A stamp in the future makes the
            // difference negative, and then the toast also shows.
            if (lastChapterHit && !(System.currentTimeMillis() - sLastToastTime > 0L
                    && System.currentTimeMillis() - sLastToastTime < 1000L)) {
                APP.showToast(R.string.cartoon_read_lastest_chapter);
                // Opens the chapter tail page each time the toast shows, so it is throttled with
                // the toast.
                openChapterTail();
                sLastToastTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onOverScrollTop() {
            if (firstChapterHit) {
                APP.showToast(R.string.tip_already_first_chapter);
            }
        }
    };
    public CartoonPageView.ReloadListener reloadListener = new CartoonPageView.ReloadListener() {
        @Override
        public void onReloadPage(PageInfo page) {
            // Without network it only warns; the reload still runs, so a page error can show
            // again.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            // Resets the loader before asking again so the page is requested anew; 11 is the load
            // type every load in this class uses.
            mCartoonReader.mLoader.reset();
            mCartoonReader.loadPage(page, 11);
        }

        @Override
        public void onReloadChapter(int paintId) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            loadPaint(paintId, 11);
        }
    };

    /**
     * Clears headMap and both adapters and binds them to the current reader. openCartoon calls it
     * so that a new or reopened comic starts with no pages. Adapters not yet created are left
     * alone.
     */
    private void resetAdapters() {
        SparseArray<CartoonPaintHead> heads = headMap;
        if (heads != null) {
            heads.clear();
        }
        CartoonPagerAdaper adapter = pagerAdapter;
        if (adapter != null) {
            adapter.reset();
            pagerAdapter.setReader(mCartoonReader);
            pagerView.setAdapter(pagerAdapter);
        }
        CartoonListAdapter listAdapter1 = listAdapter;
        if (listAdapter1 != null) {
            listAdapter1.reset();
            listAdapter.setReader(mCartoonReader);
            listView.setAdapter(listAdapter);
        }
    }

    private void refreshMoreWindow(boolean needRefresh) {
        WindowBase window = currentWindow;
        // Refreshes the "more" window only while it is the open window and shown.
        if (window != null && window instanceof WindowPdfReadMore && window.isShown()) {
            ((WindowPdfReadMore) currentWindow).setNeedRefresh(needRefresh);
            ((WindowPdfReadMore) currentWindow).refreshLayout();
        }
    }

    private void removeMessageView() {
        // Removal is posted to the application handler, so callers on other paths can ask for it
        // and it still runs in handler order.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (messageView != null && messageView.getParent() != null) {
                    messageView.clearAnimation();
                    ((ViewGroup) messageView.getParent()).removeView(messageView);
                }
            }
        });
    }

    private void refreshReadWindowPadding(boolean needAdjust) {
        WindowCartoonRead window = readWindow;
        if (window != null && window.isShown()) {
            // Only acts while the menu window is shown. Otherwise the padding choice is applied
            // when toggleMenu builds a new menu from orientationMode.
            readWindow.setNeedAdjustPadding(needAdjust);
            readWindow.updateIvAddBookshelf();
        }
    }

    private void clearPendant() {
        if (pendantItem != null) {
            pendantItem = null;
        }
    }

    private void restoreLandscape() {
        // Called from onResume. It asks for landscape again when the screen is not portrait: 6
        // (sensor landscape) when the sensor setting is on, else 0 (fixed landscape). The request
        // is made only when it differs from the current one.
        if (!isScreenPortrait()) {
            int orientation;
            if (CartoonHelper.isSensorEnable()) {
                orientation = 6;
            } else {
                orientation = 0;
            }
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
                APP.isScreenPortrait = false;
            }
        }
    }

    private void onClickEvent(String pageType, String pageName, String pageKey, String cliResType, Object ext) {
        EventMapData data = new EventMapData();
        data.page_type = pageType;
        data.page_name = pageName;
        data.page_key = pageKey;
        data.cli_res_type = cliResType;
        // ext must be a Map or null; the cast is unchecked. Callers pass null or an ArrayMap.
        data.ext = (Map<String, String>) ext;
        Util.clickEvent(data);
    }

    private void adjustMenuForMultiWindow() {
        WindowControl control = this.mControl;
        // Runs only while a window is open. It reopens the navigation bar, lets the control
        // relayout, and with system bars hidden pads the menu either by the menu head height or,
        // at the bottom of a split screen, through adjustBarPadding.
        if (control != null && control.hasShowWindow()) {
            SystemBarUtil.openNavigationBar(this);
            this.mControl.resetByMultiWindow(isEnableImmersive());
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                WindowCartoonRead window = readWindow;
                if (window != null) {
                    if (!APP.isInMultiWindowBottom) {
                        SystemBarUtil.setSystemBarEnabled(systemBarManager, true);
                        showSystemStatusBar();
                        readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
                    } else {
                        adjustBarPadding(window);
                    }
                }
            }
        }
    }

    private void reloadCurrentPage() {
        CartoonReader reader = mCartoonReader;
        if (reader != null) {
            SparseArray<CartoonPaintHead> heads = headMap;
            if (heads != null) {
                CartoonPaintHead head = heads.get(reader.getPaintId());
                if (head == null) {
                    return;
                }
                // Page ids are 1-based and the head's pages 0-based, so page 3 is getPage(2). A
                // missing head or page leaves nothing to reload.
                PageInfo page = head.getPage(mCartoonReader.getPageId() - 1);
                if (page == null) {
                    return;
                }
                // The page is stored as the view tag, which is what the error view's reload reads
                // to know what to load.
                errorPageView.setTag(R.id.tag_key, page);
                errorPageView.reload();
            }
        }
    }

    /**
     * 真正退出阅读器
     */
    private void exitReading() {
        // Clears the shared auto-buy and open-source state first, since the next reader would read
        // it.
        AutoBuySettings.getInstance().reset();
        CartoonHelper.setFromBookStore(false);
        CartoonHelper.setOpenFromShelf(false);
        AutoBuyReporter.getInstance().clear();
        orderedInReading = false;
        if (mCartoonReader != null) {
            ReadTimeReporter reporter = ReadTimeReporter.getInstance();
            CartoonReader reader = mCartoonReader;
            // Reports reading time from the reader's start time with a device string built from
            // brand and model.
            reporter.report(reader == null ? -1L : reader.getReadStartTime(), DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            // Books tracked for sync get their position and chapter pushed before progress is
            // saved locally and the reader released.
            if (ReadSyncManager.getInstance().contains(mCartoonReader.getBookItem().mFile)) {
                ReadSyncManager.getInstance().updateProgress(mCartoonReader.getBookItem().mFile,
                        mCartoonReader.getReadPosition(), mCartoonReader.getPaintId());
            }
            mCartoonReader.saveProgress();
            mCartoonReader.release();
        }
        ReaderPanel panel = statsHelper;
        if (panel != null) {
            panel.stop(true, false);
        }
        Intent intent = new Intent();
        // The similar-books float is requested only when the tail was reached, the book has a name
        // and the reader says the book is over.
        if (lastChapterHit) {
            CartoonReader reader = mCartoonReader;
            if (reader != null && reader.getBookItem() != null && !TextUtils.isEmpty(mCartoonReader.getBookItem().mName)
                    && mCartoonReader.isBookOver()) {
                intent.putExtra("isShowSimilarityFloat", true);
                intent.putExtra("bookId", mCartoonReader.getBookItem().mBookID);
                intent.putExtra("bookName", mCartoonReader.getBookItem().mName);
            }
        }
        intent.putExtra("isOverStatus", isBookOverStatus());
        // Result code 4 always carries isOverStatus, plus the float extras when they apply.
        setResult(4, intent);
        observable.deleteObservers();
        ChapterCache.getInstance().retryChapters.clear();
        // Calls super.finish directly because this class's finish may show prompts instead of
        // leaving.
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.anim_book_read_out);
    }

    private void reportPayClick(String cliResType, String cliResId) {
        if (mCartoonReader == null) {
            return;
        }
        // Logs a pay-page click with the book id as the key; nothing is logged without a reader.
        EventLogger.reportPayPage("cartoon_pay", "\u6f2b\u753b\u4ed8\u8d39\u9875", "" + mCartoonReader.getBookId(), cliResType,
                cliResId);
    }

    private ChapterAdapterBase getCurrentAdapter() {
        // The pager adapter is current when CartoonHelper says the mode is paging for this read
        // type and orientation; otherwise the list adapter is.
        if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
            return pagerAdapter;
        }
        return listAdapter;
    }

    private void bindSaleView(CartoonPageView view) {
        if (view == null) {
            return;
        }
        // Shows the sale on the given view with the page from its tag, hides the barrage info bar,
        // and turns the screen to the orientation the chapter's read type asks for.
        updatePageInfo((PageInfo) view.getTag(R.id.tag_key));
        view.showSale(mCartoonReader, chapterInfo, this);
        setDanmuInfoVisibility(View.GONE);
        boolean portrait = CartoonHelper.isPortraitMode(chapterInfo.readType);
        setScreenOrientation(portrait);
        view.setScreenPortrait(portrait);
        salePageView = view;
    }

    public static boolean isPagingEnabled() {
        return pagingEnabled;
    }

    private void saveReadState() {
        ReadStateInfo info = new ReadStateInfo();
        // Saves the mode choice per book so toggleOrientation and onHeadLoaded can restore it;
        // orientation is 1 for portrait and 2 for landscape.
        info.bookId = mCartoonReader.getBookId();
        info.openType = openType;
        info.pageMode = pageMode;
        info.readType = readType;
        boolean screenPortrait = isScreenPortrait();
        info.orientation = screenPortrait ? 1 : 2;
        ArrayMap<String, String> map = new ArrayMap<>();
        // tg is "0" in portrait and "1" in landscape.
        map.put("tg", screenPortrait ? "0" : "1");
        BEvent.event("bkmu_Screen_Rotation", map);
        ReadStateStore.getInstance().save(info);
    }

    private Bitmap getCurrentBitmap() {
        ViewGroup group = getCurrentContainer();
        if (group != null) {
            // Searches the visible children from the last one for the view whose tag matches the
            // current chapter and page. It returns null when the page is not on screen.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                CartoonPageView child = (CartoonPageView) group.getChildAt(i);
                PageInfo tag = (PageInfo) child.getTag(R.id.tag_key);
                if (tag != null && tag.pageIndex == mCartoonReader.getPageId()
                        && tag.paintHead.mChapID == mCartoonReader.getPaintId()) {
                    return child.getBitmap();
                }
            }
        }
        return null;
    }

    public static void setPagingEnabled(boolean enabled) {
        ActivityCartoon.pagingEnabled = enabled;
    }

    private ViewGroup getCurrentContainer() {
        if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
            return pagerView;
        }
        return listView;
    }

    private void setScreenOrientation(boolean isScreenPortrait) {
        // 1 is portrait; landscape uses 6 (sensor landscape) or 0 (fixed landscape) as in
        // restoreLandscape. The portrait choice is also stored per read type.
        int orientation = 1;
        if (isScreenPortrait) {
            CartoonHelper.setScreenPortrait(readType, true);
        } else {
            orientation = CartoonHelper.isSensorEnable() ? 6 : 0;
            CartoonHelper.setScreenPortrait(readType, false);
        }
        // APP.isScreenPortrait is set before the padding is adjusted because adjustInfoPadding
        // reads it. Exceptions from the orientation request are ignored.
        try {
            APP.isScreenPortrait = isScreenPortrait;
            adjustInfoPadding();
            super.setRequestedOrientation(orientation);
        } catch (Exception e) {}
    }

    private int getDisplayRotation() {
        // The Display is fetched once and cached. The result is the rotation 0 to 3, where 1 is 90
        // degrees and 3 is 270, or -1 without a display.
        if (display == null) {
            display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        }
        Display current = display;
        return current != null ? current.getRotation() : -1;
    }

    private void switchPageMode(boolean byPage) {
        boolean screenPortrait = isScreenPortrait();
        int type = 2;
        if (byPage) {
            // Paging uses direction 1 in portrait and 4 in landscape, and the list uses 2 and 8. A
            // mode is switched only when it is not already active and CartoonHelper enables that
            // direction for the read type.
            if (!CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
                int direction;
                if (screenPortrait) {
                    direction = 1;
                } else {
                    direction = 4;
                }
                if (CartoonHelper.isModeEnabled(readType, direction)) {
                    pageMode = 1;
                    switchReadView(direction);
                    CartoonHelper.saveReadDirection(screenPortrait, readType, direction);
                }
            }
        } else if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
            int direction;
            if (screenPortrait) {
                direction = 2;
            } else {
                direction = 8;
            }
            if (CartoonHelper.isModeEnabled(readType, direction)) {
                pageMode = 1;
                switchReadView(direction);
                CartoonHelper.saveReadDirection(screenPortrait, pageMode, direction);
            }
        }
        // The feature task and the event are recorded on every call, even when nothing switched.
        TaskMgr.getInstance().addFeatureTask(12);
        ArrayMap<String, String> map = new ArrayMap<>();
        // set is 2 for paging and 1 for the list, tg is 2 when openType is 0 and 1 otherwise, and
        // type is 1 for read type 0 and 2 otherwise.
        map.put("set", String.valueOf(byPage ? 2 : 1));
        map.put("tg", String.valueOf(openType == 0 ? 2 : 1));
        map.put("type", String.valueOf(readType == 0 ? 1 : type));
        BEvent.event("pageTurn_mode", map);
    }

    private void showBackConfirm(final boolean addToShelf) {
        // Saves today's date first, so the confirm shows at most once a day whichever button is
        // pressed.
        ReadPopupManager.saveConfirmDay();
        final WindowBackConfirm window = new WindowBackConfirm(this);
        window.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
            @Override
            public void onExitClick() {
                // Each button adds the book to the shelf when asked, logs the choice with the hint
                // id and name, and leaves through exitReading. The two look buttons first open the
                // hint url.
                if (addToShelf) {
                    mCartoonReader.addToShelf();
                }
                ReadPopupManager.reportExitClick(true, String.valueOf(mCartoonReader.getBookItem().mBookID),
                        mCartoonReader.getBookItem().mName, String.valueOf(pendantHint.id), pendantHint.name, "");
                window.close();
                exitReading();
            }

            @Override
            public void onGoLookClick() {
                if (addToShelf) {
                    mCartoonReader.addToShelf();
                }
                ReadPopupManager.reportExitClick(false, String.valueOf(mCartoonReader.getBookItem().mBookID),
                        mCartoonReader.getBookItem().mName, String.valueOf(pendantHint.id), pendantHint.name, "confirm");
                BookShelfFragment.sRefreshOnResume = false;
                BookOpener.startFragment(true, ActivityCartoon.this, pendantHint.url, null, -1, true);
                exitReading();
            }

            @Override
            public void onPicClick() {
                if (addToShelf) {
                    mCartoonReader.addToShelf();
                }
                ReadPopupManager.reportExitClick(false, String.valueOf(mCartoonReader.getBookItem().mBookID),
                        mCartoonReader.getBookItem().mName, String.valueOf(pendantHint.id), pendantHint.name, "pic");
                BookShelfFragment.sRefreshOnResume = false;
                BookOpener.startFragment(true, ActivityCartoon.this, pendantHint.url, null, -1, true);
                exitReading();
            }
        });
        mControl.show(900000001, window);
        ReadPopupManager.reportExitExpose(String.valueOf(mCartoonReader.getBookItem().mBookID),
                mCartoonReader.getBookItem().mName, String.valueOf(pendantHint.id), pendantHint.name);
        window.setTvTitle(pendantHint.title);
        window.setImageResource(pendantHint.image);
        // Posted so the navigation bar is closed after the window has been shown.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }
        });
    }

    private void onDrmError(Message message) {
        if (isFinishing()) {
            return;
        }
        // Only one DRM dialog at a time; further failures while loadingChapter is set are dropped.
        if (loadingChapter) {
            return;
        }
        final int paintId = message.arg1;
        CartoonReader reader = mCartoonReader;
        // A failure for a chapter other than the reader's current one is stale and ignored.
        if (reader.paintId != paintId) {
            return;
        }
        loadingChapter = true;
        // Auto-buy books skip the dialog: the chapter is marked for retry and loaded again, and
        // loadingChapter stays set until a chapter-head message clears it.
        if (AutoBuySettings.isAutoBuyBook(reader.getBookItem().mBookID)) {
            ChapterCache.getInstance().retryChapters.add(paintId);
            loadPaint(paintId, 11);
            return;
        }
        Object obj = message.obj;
        String neutral = "";
        String content;
        if (obj != null) {
            content = obj.toString();
        } else {
            content = "";
        }
        // An empty message text falls back to the default invalid-user DRM string.
        String msgContent = StringUtil.isEmpty(content) ? getString(R.string.tip_openbook_fail_drm_usr_invalid) : content;
        final int resId = message.arg2;
        int status;
        if (message.getData() == null) {
            status = 0;
        } else {
            // The DRM status in the message data picks the buttons; without data it counts as 0.
            status = message.getData().getInt("KEY_DRM_STATUS");
        }
        final int drmStatus = status;
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                // Every button resumes the barrage 5 seconds later.
                barrageHelper.resumeDelayed(5000L);
                // Results 1 and 12 only clear loadingChapter; nothing is retried.
                if (which != 1 && which != 12) {
                    if (which == 13) {
                        Map<String, String> map1 = new ArrayMap<>();
                        map1.put("page_type", "reading");
                        map1.put("page_key", mCartoonReader.getBookId());
                        map1.put("cli_res_type", "buy_vip");
                        map1.put("cli_res_name", "drm\u5f39\u7a97");
                        BEvent.clickEvent(map1, true, null);
                        returnFromVip = true;
                        // Status 4 opens the SVIP page and any other status opens the VIP page,
                        // each with its own source parameters. returnFromVip makes onResume reload
                        // the page afterwards.
                        String url = 4 == drmStatus
                                ? Util.pinUrlParam(URL.appendURLParamNoSign(VipUrls.URL_SVIP), "pk=svip&pca=reading")
                                : Util.pinUrlParam(URL.appendURLParamNoSign(VipUrls.URL_VIP), "pk=CLI_my_vip&pca=reading");
                        Browser.openWithOptions(ActivityCartoon.this, url, false, false);
                        return;
                    }
                    Boolean buy = which == 11;
                    // A buy from the two-button dialog retries with loadingChapter still true, so
                    // message 600 does not show a sale for the reloaded chapter until the new head
                    // clears the flag.
                    if (buy && !drmSingleButton) {
                        Map<String, String> map1 = new ArrayMap<>();
                        map1.put("page_type", "reading");
                        map1.put("page_key", mCartoonReader.getBookId());
                        map1.put("cli_res_type", "buy");
                        map1.put("cli_res_name", "drm\u5f39\u7a97");
                        BEvent.clickEvent(map1, true, null);
                        ChapterCache.getInstance().retryChapters.add(paintId);
                        loadPaint(paintId, 11);
                    } else {
                        if (buy && drmSingleButton) {
                            Map<String, String> map1 = new ArrayMap<>();
                            map1.put("page_type", "reading");
                            map1.put("page_key", mCartoonReader.getBookId());
                            if (mCartoonReader.getBookItem() != null
                                    && !StringUtil.isEmpty(mCartoonReader.getBookItem().mName)) {
                                map1.put("page_name", mCartoonReader.getBookItem().mName);
                            }
                            map1.put("cli_res_type", "know");
                            map1.put("cli_res_id", String.valueOf(resId));
                            map1.put("cli_res_name", "drm\u5f39\u7a97");
                            BEvent.clickEvent(map1, true, null);
                        } else {
                            Map<String, String> map1 = new ArrayMap<>();
                            map1.put("page_type", "reading");
                            map1.put("page_key", mCartoonReader.getBookId());
                            map1.put("cli_res_type", "cancel");
                            map1.put("cli_res_name", "drm\u5f39\u7a97");
                            BEvent.clickEvent(map1, true, null);
                        }
                        // The single-button press and other results clear loadingChapter first,
                        // then retry the chapter.
                        loadingChapter = false;
                        ChapterCache.getInstance().retryChapters.add(paintId);
                        loadPaint(paintId, 11);
                    }
                    return;
                }
                loadingChapter = false;
            }
        });
        String left = getString(R.string.btn_cancel);
        String right = getString(R.string.drm_error_dialog_positive);
        // Status 1 and 4 add different neutral buttons. Status 3 turns the dialog into one button
        // by blanking the left and neutral labels. Any other status keeps cancel and positive
        // only.
        drmSingleButton = false;
        if (1 == status) {
            neutral = getString(R.string.drm_error_dialog_neutral);
        } else if (4 == status) {
            neutral = getString(R.string.drm_error_dialog_neutral1);
        } else if (3 == status) {
            right = getString(R.string.drm_error_dialog_single_btn);
            drmSingleButton = true;
            left = "";
            neutral = "";
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_key", String.valueOf(mCartoonReader.getBookId()));
        if (mCartoonReader.getBookItem() != null && !StringUtil.isEmpty(mCartoonReader.getBookItem().mName)) {
            map.put("page_name", String.valueOf(mCartoonReader.getBookItem().mName));
        }
        map.put("cli_res_type", "expose");
        map.put("cli_res_name", "drm\u5f39\u7a97");
        BEvent.showEvent(map, true, null);
        // Makes the next message 600 bind the sale to the current view.
        pendingRefresh = true;
        getAlertDialogController()
                .showDialog(this, msgContent, getString(R.string.ask_tital), left, neutral, right, true, false);
    }

    private void showFloatMessage() {
        // Shows the floating message only while a pendant item is held and the activity is alive;
        // otherwise any existing message view is removed.
        if (pendantItem != null && !isFinishing()) {
            PluginManager.installAssetPlugin("pluginweb_bookbrowser");
            BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
            // Without a book browser proxy nothing is shown and the old view is kept.
            if (proxy == null) {
                return;
            }
            LOG.E("ActivityCartoon", "showFloatMessageView");
            addMessageView(this, proxy);
            performShowMessage(pendantItem, proxy);
        } else {
            removeMessageView();
        }
    }

    private void onDanmuPublished() {
        APP.hideProgressDialog();
        APP.showToast(R.string.publish_danmu_success);
        ZyEditorView view = editorView;
        if (view != null) {
            // Closes the editor after a barrage post succeeded; message 920014 then goes on to
            // refresh the barrage.
            view.disapear();
        }
    }

    private void initBrightWindow(final WindowReadBright window) {
        // Night and day keep separate brightness values and auto switches, both stored as
        // fractions from 0 to 1. The window works in percent, so 0.35 shows as 35.
        window.isImmersive = isEnableImmersive();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }

            @Override
            public void onOpened(int windowId) {}
        });
        boolean autoBrightness;
        float brightness;
        // The values for the current mode feed the window's initial state; the night branch
        // records feature task 9.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        window.init(100, 10, (int) (brightness * 100.0F), 1, autoBrightness);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig()
                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        } else {
            TaskMgr.getInstance().addFeatureTask(9);
        }
        window.setListenerBright(new ListenerBright() {
            @Override
            public void onChangeBright(float percent) {
                // Dragging sets a manual brightness for the current mode, turns that mode's auto
                // brightness off and applies the configured value at once; onClosed of the more
                // window logs it.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(percent / 100.0F);
                    configChanger.enableNeightAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                } else {
                    configChanger.brightnessTo(percent / 100.0F);
                    configChanger.enableAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                }
                window.setEnableSysBright(false);
                ActivityCartoon.this.setBrightnessToConfig();
                brightnessChanged = true;
            }

            @Override
            public void onSwitchSys(boolean open) {
                // Switching auto on hands brightness back to the system; switching it off applies
                // the configured value.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(open);
                } else {
                    configChanger.enableAutoBrightness(open);
                }
                if (open) {
                    ActivityCartoon.this.setBrightnessToSystem();
                } else {
                    ActivityCartoon.this.setBrightnessToConfig();
                }
            }

            @Override
            public void onSeekBright(float percent) {}

            @Override
            public void onSwitchNight(boolean open) {}
        });
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayMap<String, String> map = new ArrayMap<>();
                // tg is "1" when protection is being turned on. The event is logged before the
                // toggle, so the flag read afterwards is the new state.
                map.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                map.put("bid", mCartoonReader.getBookId());
                BEvent.event("eyeProtec_open", map);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    TaskMgr.getInstance().addFeatureTask(4);
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#999999");
                }
            }
        });
        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press closes the window and opens the eye-protection settings.
                mControl.dissmiss(window.getId());
                APP.startActivity(new Intent(ActivityCartoon.this, ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    private void hideSoftInput() {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService("input_method");
            if (manager.isActive()) {
                // Flag 2 is HIDE_NOT_ALWAYS. Failures, such as no input manager, are only logged.
                manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 2);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void showNetAlert() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.cartoon_window_net_alert, null);
        Util.applyAlertDialogCenterMargin(group);
        ((TextView) group.findViewById(R.id.delete_source_show)).setText(R.string.chapter_net_not_remind);
        ((CheckBox) group.findViewById(R.id.delete_source_checkbox)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                CartoonHelper.setNetAlertEnabled(!view.isSelected());
            }
        });
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                barrageHelper.resumeDelayed(5000L);
                String notAllowed = "2";
                // Result 1 refuses mobile data and hides the barrage info bar. Result 11 allows
                // mobile data; any other result refuses it. Each path logs set 1 or 2.
                if (which == 1) {
                    mCartoonReader.mLoader.setMobileDataAllowed(false);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("set", "2");
                    BEvent.event("readTip_click", map);
                    setDanmuInfoVisibility(View.GONE);
                    return;
                }
                boolean allowed = which == 11;
                if (allowed) {
                    mCartoonReader.mLoader.setMobileDataAllowed(true);
                    setDanmuInfoVisibility(View.VISIBLE);
                } else {
                    mCartoonReader.mLoader.setMobileDataAllowed(false);
                }
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("set", allowed ? "1" : notAllowed);
                BEvent.event("readTip_click", map);
            }
        });
        getAlertDialogController().showDialog(this, group, "", R.array.cartoon_net_alert, true, false);
    }

    private void initSystemBar() {
        // Skipped while the menu is open, since the menu manages the bars itself.
        if (mControl.hasShowMenu()) {
            return;
        }
        // With system bars hidden the window uses FLAG_FULLSCREEN (1024) and gets a tint manager.
        // Otherwise it uses FLAG_FORCE_NOT_FULLSCREEN (2048). Each branch clears the other flag
        // first.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getWindow().clearFlags(2048);
            getWindow().setFlags(1024, 1024);
            systemBarManager = SystemBarUtil.getSystemBar(this, false);
        } else {
            getWindow().clearFlags(1024);
            getWindow().setFlags(2048, 2048);
            SystemBarUtil.setSystemBarNoFull(this);
        }
    }

    /**
     * 弹幕信息条始终隐藏，参数不起作用
     */
    private void setDanmuInfoVisibility(int visibility) {
        View view = danmuInfoView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void syncAutoOrder() {
        CartoonReader reader = mCartoonReader;
        if (reader != null && reader.getBookItem() != null) {
            int bookId = mCartoonReader.getBookItem().mBookID;
            // Only books the auto-buy reporter knows are synced; updateAutoOrder then persists a
            // changed value.
            if (AutoBuyReporter.getInstance().contains(bookId)) {
                if (AutoBuyReporter.getInstance().isAutoBuy(bookId)) {
                    updateAutoOrder(1);
                } else {
                    updateAutoOrder(0);
                }
            }
        }
    }

    private void registerTimeReceiver() {
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Time ticks refresh the clock in the info bar every minute. Battery changes pass
                // level and scale, with scale defaulting to 100.
                if ("android.intent.action.TIME_TICK".equals(action)) {
                    infoView.refreshTime();
                } else if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    infoView.setBattery(level, scale);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        registerReceiver(timeReceiver, filter);
    }

    private void showSaleView(boolean refresh) {
        ViewGroup group = getCurrentContainer();
        if (group != null) {
            // With refresh set, the sale goes to the current view: the pager's current view or the
            // list's first child.
            if (refresh) {
                if (group instanceof CartoonViewPager) {
                    bindSaleView(pagerAdapter.getCurrentView());
                } else if (group instanceof CartoonListView) {
                    bindSaleView((CartoonPageView) listView.getChildAt(0));
                }
            } else {
                // Without refresh, visible children are searched from the last. The first child
                // whose page passes isFeePage and belongs to chapterInfo's chapter gets the sale,
                // and the search stops there.
                int childCount = group.getChildCount();
                if (childCount > 0) {
                    childCount--;
                    for (; childCount >= 0; childCount--) {
                        CartoonPageView child = (CartoonPageView) group.getChildAt(childCount);
                        PageInfo tag = (PageInfo) child.getTag(R.id.tag_key);
                        // Every child searched also updates the page info, so the info bar ends on
                        // the last child searched.
                        updatePageInfo(tag);
                        if (!refresh && BookOfflineHelper.isFeePage(tag)) {
                            int paintId = child.getPaintId();
                            ChapterInfo info = chapterInfo;
                            if (paintId == info.paintId) {
                                child.showSale(mCartoonReader, info, this);
                                setDanmuInfoVisibility(View.GONE);
                                boolean portrait = CartoonHelper.isPortraitMode(chapterInfo.readType);
                                setScreenOrientation(portrait);
                                child.setScreenPortrait(portrait);
                                salePageView = child;
                                return;
                            }
                        }
                    }
                } else {
                    bindSaleView(errorPageView);
                }
            }
        } else {
            bindSaleView(errorPageView);
        }
    }

    private void initDanmuInfoClick() {
        danmuInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks within 800 ms of the last one are ignored.
                if (Util.inQuickClick(800L)) {
                    return;
                }
                if (mCartoonReader != null && mCartoonReader.getBookItem() != null) {
                    onClickEvent("reading", mCartoonReader.getBookItem().mName, mCartoonReader.getBookId(),
                            danmuOpen ? "danmaku_edit" : "danmaku_open", null);
                }
                // With barrage on, the click opens the editor (login first when needed); with it
                // off, it only turns the barrage on.
                if (danmuOpen) {
                    if (PluginRely.isLoginSuccess()) {
                        editorView.setVisibility(View.VISIBLE);
                    } else {
                        LoginDelay.login(ActivityCartoon.this);
                    }
                } else {
                    toggleDanmu();
                }
            }
        });
    }

    /**
     * 切换翻页/滚动视图，direction 为 1、4 时使用翻页，2、8 时使用列表
     */
    private void switchReadView(int direction) {
        // The views are looked up once, and each gets the shared overscroll listener.
        if (pagerView == null) {
            (pagerView = (CartoonViewPager) findViewById(R.id.cartoon_content_vp)).setOverScrollListener(overScrollListener);
        }
        if (listView == null) {
            (listView = (CartoonListView) findViewById(R.id.cartoon_content_lv)).setOverScrollListener(overScrollListener);
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Masked actions: a second pointer down (5) pauses the barrage, and up (1),
                    // cancel (3) or a pointer up (6) resumes it. The listener returns false, so
                    // the list still scrolls.
                    int action = event.getAction() & 0xff;
                    if (action != 1 && action != 3) {
                        if (action == 5) {
                            barrageHelper.setActive(false);
                            return false;
                        }
                        if (action != 6) {
                            return false;
                        }
                    }
                    barrageHelper.setActive(true);
                    return false;
                }
            });
        }
        ViewGroup pager = pagerView;
        ChapterAdapterBase adapter;
        // The visible container's adapter is read before switching, so its position and pages can
        // be carried over.
        if (pager != null && pager.getVisibility() == View.VISIBLE) {
            adapter = pagerAdapter;
        } else {
            adapter = listAdapter;
        }
        if (direction == 2 || direction == 8) {
            // The position of the current chapter and page is looked up in the old adapter;
            // without one it is 0.
            int position = adapter == null ? 0 : adapter.getPosition(mCartoonReader.getPaintId(), mCartoonReader.getPageId());
            pagerView.setVisibility(View.GONE);
            pagerView.setOnPageChangeListener(null);
            listView.setVisibility(View.VISIBLE);
            barrageHelper.attachView(listView);
            if (listAdapter == null) {
                (listAdapter = new CartoonListAdapter(getApplicationContext(), mCartoonReader, reloadListener))
                        .setObservable(observable);
                listView.setAdapter(listAdapter);
            }
            listView.setOnScrollListener(new ListScrollListener());
            // The new adapter takes the old adapter's page list, so both modes show the same
            // loaded chapters.
            listAdapter.setData(adapter != null ? adapter.getData() : null);
            listAdapter.notifyDataSetChanged();
            listView.setSelection(position);
            // The barrage is attached again after the list has laid out its new selection.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    barrageHelper.attachView(listView);
                }
            });
            return;
        }
        // Directions other than 1, 2, 4 and 8 change nothing.
        if (direction != 1 && direction != 4) {
            return;
        }
        int position = adapter == null ? 0 : adapter.getPosition(mCartoonReader.getPaintId(), mCartoonReader.getPageId());
        listView.setVisibility(View.GONE);
        listView.setOnScrollListener((CartoonListView.ScrollListener) null);
        pagerView.setVisibility(View.VISIBLE);
        barrageHelper.attachView(pagerView);
        if (pagerAdapter == null) {
            (pagerAdapter = new CartoonPagerAdaper(getApplicationContext(), mCartoonReader, reloadListener))
                    .setObservable(observable);
            pagerView.setAdapter(pagerAdapter);
        }
        // A new page listener is set each time; the list's scroll listener was removed above, so
        // only the visible view reports positions.
        pagerView.setOnPageChangeListener(new PageChangeListener());
        pagerAdapter.setData(adapter != null ? adapter.getData() : null);
        pagerAdapter.notifyDataSetChanged();
        pagerView.setCurrentItem(position, false);
        barrageHelper.attachView(pagerView);
    }

    private void initStatsHelper() {
        if (statsHelper == null) {
            CartoonReader reader = mCartoonReader;
            if (reader != null) {
                // Built once, with the reader's chapter when first needed; without a reader it
                // stays null and callers skip it.
                int paintId = reader.paintId;
                statsHelper = new ReaderPanel(28, Util.getIntValue(reader.getBookId()), paintId, 0, 0.0F, 0.0F);
            }
        }
    }

    private void unregisterTimeReceiver() {
        try {
            // Unregistering fails when no receiver is registered; that is only logged.
            unregisterReceiver(timeReceiver);
            timeReceiver = null;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void startRestMinder() {
        // Any pending reminder is dropped first, so calls never stack up.
        getHandler().removeMessages(451);
        long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        // mRestMindTime is in minutes, so 30 schedules message 451 after 1,800,000 ms;
        // handleMessage schedules the next one. 0 turns the reminder off.
        if (restMindTime > 0L) {
            getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000L);
        }
        try {
            // The system screen-off timeout is stored before restScreenOn runs; without that
            // setting both are skipped and the error is logged.
            screenOffTimeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
            restScreenOn();
        } catch (Settings.SettingNotFoundException e) {
            LOG.e(e);
        }
    }

    private void stopRestMinder() {
        getHandler().removeMessages(451);
    }

    private void initViews() {
        NightShadowFrameLayout layout = nightLayout = (NightShadowFrameLayout) findViewById(R.id.layout_cartoon_browser);
        // Insets listeners exist from API 20.
        if (Build.VERSION.SDK_INT >= 20) {
            layout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    boolean changed = false;
                    if (insets != null) {
                        // changed is true only when both the left and the right inset differ from
                        // the stored values, and only then does the menu relayout. The new values
                        // are stored either way.
                        if (Config_Read.mSystemWindowInsetRight != insets.getSystemWindowInsetRight()
                                && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft()) {
                            changed = true;
                        }
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    } else {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (readWindow != null && changed) {
                        readWindow.adjustPadding();
                    }
                    // On notch screens reported by HwCompat, the insets also go to the
                    // display-region helper and the info bar padding is redone.
                    if (HwCompat.isHwNotchScreen()) {
                        HwDisplayRegionExUtil.getInstance().setWindowInsets(insets);
                        adjustInfoPadding();
                    }
                    return insets;
                }
            });
        }
        infoView = (CartoonInfoView) findViewById(R.id.cartoon_bottom_info_layout);
        danmuInfoView = (DanmuInfoView) findViewById(R.id.tv_cartoon_bottom_danmu_info);
        errorPageView = (CartoonPageView) findViewById(R.id.cartoon_loading_error_view);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        barrageHelper = new BarrageHelper();
        // The barrage starts in the state saved in the read config.
        boolean opened = danmuOpen = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
        danmuInfoView.setDanmuClosed(!opened);
        initDanmuInfoClick();
    }

    private void updateAutoOrder(int autoOrder) {
        // Writes to the book database only when the value changed.
        if (mCartoonReader.getBookItem().mAutoOrder != autoOrder) {
            mCartoonReader.getBookItem().mAutoOrder = autoOrder;
            BookOfflineHelper.updateBookItem(mCartoonReader.getBookItem());
        }
    }

    private void initReadProgress(final WindowCartoonRead window) {
        final String path = mCartoonReader.getBookPath();
        CartoonPaintHead head = headMap.get(mCartoonReader.getPaintId());
        // Without a loaded head the progress bar starts at 1 of 1.
        if (head == null) {
            window.initWindowReadProgress(1, 1, 1, 1);
        } else {
            window.initWindowReadProgress(head.getPageSize(), 1, mCartoonReader.getPageId(), 1);
        }
        window.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View view, int percent, int max) {
                // Seek values are the page number times 100, so percent 500 with max 2000 shows
                // page 5 of 20 while dragging.
                if (headMap != null && headMap.size() >= 1 && percent >= 0 && max > 0) {
                    CartoonPaintHead current = headMap.get(mCartoonReader.getPaintId());
                    if (current != null) {
                        window.setRemindVisible(View.VISIBLE);
                        window.setChapName(current.mChapName);
                        window.setPagePercent(percent / 100, max / 100);
                    }
                }
            }

            @Override
            public void onSeek(View view, int percent, int max) {
                if (headMap != null) {
                    int size = headMap.size();
                    if (size >= 1) {
                        int page = percent / 100;
                        window.setPagePercent(page, max / 100);
                        // Releasing jumps to that page in the current chapter. The reset button is
                        // enabled when the position now differs from the saved one.
                        refreshAdapters(1, mCartoonReader.getPaintId(), page, 0);
                        int[] position = BookOfflineHelper.parseReadPosition(path);
                        window.setResetButtonStatus(!(mCartoonReader.getPaintId() == position[0]
                                && mCartoonReader.getPageId() == position[1]));
                        if (mCartoonReader != null && mCartoonReader.getBookItem() != null) {
                            EventLogger.clickEvent("reading", mCartoonReader.getBookItem().mName,
                                    "" + mCartoonReader.getBookItem().mBookID, "slide", "", "", "", null);
                        }
                    }
                }
            }
        });
        readWindow.setAddBkVisible(needAskAddShelf());
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                // Reset returns to the position saved in the book path when it differs from the
                // current one.
                if (tag.equalsIgnoreCase("Reset")) {
                    if (headMap == null || headMap.size() < 1) {
                        return;
                    }
                    int[] position = BookOfflineHelper.parseReadPosition(path);
                    if (mCartoonReader.getPaintId() != position[0] || mCartoonReader.getPageId() != position[1]) {
                        refreshAdapters(1, position[0], position[1], 0);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    // Pre and Next store the target chapter in switchPaintId. A cached chapter is
                    // jumped to at page 1; otherwise it is loaded and onHeadLoaded jumps to it on
                    // arrival.
                    switchingChapter = true;
                    ChapterAdapterBase adapter = getCurrentAdapter();
                    if (adapter != null) {
                        PageInfo page = adapter.get(adapter.getPosition(mCartoonReader.getPaintId(),
                                mCartoonReader.getPageId()));
                        updateMenuProgress(page);
                    }
                    int paintId = mCartoonReader.getPaintId() - 1;
                    switchPaintId = paintId;
                    if (headMap.indexOfKey(paintId) >= 0) {
                        refreshAdapters(1, paintId, 1, 0);
                    } else {
                        loadPaint(paintId, 11);
                    }
                } else if (tag.equalsIgnoreCase("Next")) {
                    switchingChapter = true;
                    ChapterAdapterBase adapter = getCurrentAdapter();
                    if (adapter != null) {
                        PageInfo page = adapter.get(adapter.getPosition(mCartoonReader.getPaintId(),
                                mCartoonReader.getPageId()));
                        updateMenuProgress(page);
                    }
                    int paintId = mCartoonReader.getPaintId() + 1;
                    switchPaintId = paintId;
                    if (headMap.indexOfKey(paintId) >= 0) {
                        refreshAdapters(1, paintId, 1, 0);
                    } else {
                        loadPaint(paintId, 11);
                    }
                    AutoBuySettings.getInstance().setOrderFrom("CLI_chapter_switch", "ReadMenu");
                }
                // After any button, the reset button is enabled when the current position differs
                // from the saved one.
                int[] position = BookOfflineHelper.parseReadPosition(path);
                window.setResetButtonStatus(mCartoonReader.getPaintId() != position[0]
                        || mCartoonReader.getPageId() != position[1]);
            }
        });
    }

    private void updatePageInfo(PageInfo page) {
        currentPage = page;
        barrageHelper.setPage(page);
        updateDanmuCount(page);
        if (page != null && page.paintHead != null) {
            // Builds "name (index/size)", e.g. "Ch (3/20)" for page 3 of a 20-page chapter.
            // Without a page head it shows the sale chapter's name, or clears the label.
            String info = page.paintHead.mChapName + " (" + page.pageIndex + "/" + page.paintHead.getPageSize() + ")";
            infoView.setPageInfo(info);
            return;
        }
        ChapterInfo chapter = chapterInfo;
        if (chapter != null && !TextUtils.isEmpty(chapter.chapterName)) {
            String name = chapterInfo.chapterName;
            infoView.setPageInfo(name);
            return;
        }
        infoView.setPageInfo("");
    }

    private boolean needAskAddShelf() {
        // Asks only for books opened from the store with shelf prompts on, not yet added here or
        // already on the shelf, and not ordered in this session.
        return !hasAddedShelf && CartoonHelper.isAddShelfEnabled() && CartoonHelper.isFromBookStore() && !orderedInReading
                && !CartoonHelper.isInShelf();
    }

    private void updateNetInfo() {
        CartoonReader reader = mCartoonReader;
        if (reader == null) {
            return;
        }
        // A chapter file on disk makes the label say offline reading whatever the network is.
        if (FILE.isExist(PATH.getPaintPath(String.valueOf(reader.getBookId()), String.valueOf(mCartoonReader.getPaintId())))) {
            infoView.setNetInfo(APP.getString(R.string.chapter_read_offline));
            return;
        }
        if (StringUtil.isNull(netInfoText)) {
            netInfoText = "";
        }
        CartoonInfoView view = infoView;
        if (view != null) {
            view.setNetInfo(netInfoText);
        }
    }

    private void updateDanmuCount(PageInfo page) {
        if (page != null && page.paintHead != null) {
            // Negative counts show as 0.
            danmuInfoView.setDanmuCount(Math.max(page.getDanmuCount(), 0));
        }
    }

    private boolean isBookOverStatus() {
        CartoonReader reader = mCartoonReader;
        // Without a reader or book item the book counts as over.
        return reader == null || reader.getBookItem() == null || mCartoonReader.getBookItem().mBookOverStatus == 1;
    }

    private void updateMenuProgress(PageInfo page) {
        // Only the open read menu (window 900000000) is updated.
        if (mControl.isShowing(900000000) && page != null && page.paintHead != null) {
            WindowCartoonRead window = readWindow;
            if (window != null) {
                window.setRemindVisible(View.VISIBLE);
                readWindow.setProgressParam(page.paintHead.getPageSize(), 1, page.pageIndex);
                readWindow.setChapName(page.paintHead.mChapName);
                readWindow.setPagePercent(page.pageIndex, page.paintHead.getPageSize());
            }
        }
    }

    private boolean isPageModeSupported(boolean byPage) {
        boolean screenPortrait = isScreenPortrait();
        if (byPage) {
            int direction = screenPortrait ? 2 : 8;
            return CartoonHelper.isModeEnabled(readType, direction);
        }
        int direction = screenPortrait ? 1 : 4;
        return CartoonHelper.isModeEnabled(readType, direction);
    }

    private boolean isAnonymousPayAllowed() {
        ChapterInfo info = chapterInfo;
        if (info != null) {
            ChapterInfo.PayInfo payInfo = info.payInfo;
            // Only an explicit guest-free flag on the pay info lets onBuy skip login.
            if (payInfo != null && payInfo.freeForGuest) {
                return true;
            }
        }
        return false;
    }

    /**
     * mode 1：跳到指定章节页；2：在前面插入章节后保持位置；3：刷新数据
     */
    private void refreshAdapters(int mode, int paintId, int pageId, int offset) {
        if (mode != 1) {
            if (mode != 2) {
                // Mode 3 only tells the visible adapter its data changed, as after pages were
                // appended.
                if (mode == 3) {
                    if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } else if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
                int current = pagerView.getCurrentPosition();
                // Mode 2 keeps the reader on the same page after pages were put in front: base is
                // the current position, or pageId-1 at position 0, plus the inserted count. For
                // example, position 4 with 20 pages added goes to 24.
                int base = current == 0 ? mCartoonReader.getPageId() - 1 : current;
                pagerAdapter.notifyDataSetChanged();
                CartoonViewPager pager = pagerView;
                int target = base + offset;
                pager.setCurrentItem(target, false);
                // Rebinds the page at the new position when it is in range, so its content and
                // sale show.
                if (pagerAdapter.getData() != null && target < pagerAdapter.getData().size() && target >= 0) {
                    CartoonPagerAdaper adapter = pagerAdapter;
                    adapter.showPage((PageInfo) adapter.getData().get(target), pagerAdapter.getCurrentView());
                }
            } else {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int base = firstVisiblePosition == 0 ? mCartoonReader.getPageId() - 1 : firstVisiblePosition;
                listAdapter.notifyDataSetChanged();
                listView.setSelection(base + offset);
                // The barrage is told about the new layout 700 ms later, once the list has
                // settled.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        barrageHelper.onScrollStateChanged(0);
                        barrageHelper.setVisibleCount(listView.getChildCount());
                    }
                }, 700L);
            }
        } else {
            ChapterAdapterBase adapter = getCurrentAdapter();
            // Mode 1 jumps to the given chapter and page. The position comes from the adapter that
            // matches the current mode.
            int position = adapter.getPosition(paintId, pageId);
            if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
                // When the target is already current, the pager first moves to the saved reading
                // position and back, so the target is set again and rebound.
                if (position == pagerView.getCurrentPosition()) {
                    String path = mCartoonReader.getBookPath();
                    int readPosition = adapter.getPosition(mCartoonReader.getPaintIdFromPath(path),
                            mCartoonReader.getPageIdFromPath(path));
                    pagerAdapter.notifyDataSetChanged();
                    pagerView.setCurrentItem(readPosition, false);
                }
                pagerAdapter.notifyDataSetChanged();
                pagerView.setCurrentItem(position, false);
                if (pagerAdapter.getData() != null && position < pagerAdapter.getData().size() && position >= 0) {
                    CartoonPagerAdaper pager = pagerAdapter;
                    pager.showPage((PageInfo) pager.getData().get(position), pagerAdapter.getCurrentView());
                }
            } else {
                listAdapter.notifyDataSetChanged();
                listView.setSelection(position);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        barrageHelper.onScrollStateChanged(0);
                        barrageHelper.setVisibleCount(listView.getChildCount());
                    }
                }, 700L);
            }
            // a chapter switch ends on the free chapter it lands on; a paid one's sale still comes as the switch's
            if (adapter.get(position) == null || !adapter.get(position).feePage) {
                switchingChapter = false;
            }
            // The reader's position always follows the jump, and the open menu's progress is
            // updated to the target page.
            mCartoonReader.setPosition(paintId, pageId);
            updateMenuProgress(adapter.get(position));
        }
    }

    /**
     * 书圈最近评论数，12 小时内只请求一次
     */
    private void updateCircleCount(final String bookId) {
        // The check time is stored per book before the request, so a failed request also waits the
        // full 43,200,000 ms (12 hours).
        long lastTime = SPHelper.getInstance().getLong("circle_update_time" + bookId, 0L);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTime > 43200000L) {
            SPHelper.getInstance().setLong("circle_update_time" + bookId, currentTimeMillis);
            HttpChannel channel = new HttpChannel();
            channel.setListener(new HttpEventListener2() {
                @Override
                public void onHttpEvent(HttpEvent event, int type, Object data) {
                    // Event type 5 with a body stores recentCount; parse errors are ignored and
                    // the old count stays.
                    if (type == 5 && data != null) {
                        String json = (String) data;
                        try {
                            int recentCount = new JSONObject(json).optInt("recentCount");
                            SPHelper.getInstance().setInt("circle_recent_count" + bookId, recentCount);
                        } catch (Exception e) {}
                    }
                }
            });
            channel.getUrlString(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bookId));
        }
    }

    private void loadPaint(int paintId, int type) {
        // The chapter path is built from the book id and the chapter id;
        // AutoBuySettings.prepareLoad runs before every chapter request.
        String paintPath = PATH.getPaintPath(mCartoonReader.getBookId(), String.valueOf(paintId));
        AutoBuySettings.getInstance().prepareLoad();
        mCartoonReader.loadPaint(paintPath, paintId, 1, type);
    }

    private void toggleOrientation() {
        // Multi-window mode blocks rotation with a toast.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        boolean portrait = !isScreenPortrait();
        setScreenOrientation(portrait);
        // The mode saved for the new orientation is restored; without one, pageMode falls back to
        // openType.
        ReadStateInfo info = ReadStateStore.getInstance().find(mCartoonReader.getBookId(), portrait);
        if (info == null) {
            pageMode = openType;
        } else {
            openType = info.openType;
            pageMode = info.pageMode;
        }
        switchReadView(CartoonHelper.getReadDirection(readType, pageMode, portrait));
        saveReadState();
    }

    private void handleTapAction(int action) {
        switch (action) {
            case 910022:
                turnNextPage();
                break;
            case 910023:
                toggleMenu();
                break;
            case 910024:
                turnPrevPage();
                break;
            default:
                break;
        }
    }

    private void openReadSetting() {
        // Delayed 200 ms so the closing menu finishes first.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityCartoon.this.showStatusBarIfNeed();
                BEvent.event("moreSetup");
                Intent intent = new Intent(ActivityCartoon.this, ActivityReaderSetting.class);
                intent.putExtra("setting_type", "cartoon");
                ActivityCartoon.this.startActivity(intent);
                Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
            }
        }, 200L);
    }

    private void showLoadError(int paintId) {
        ViewGroup group = getCurrentContainer();
        if (group != null) {
            int childCount = group.getChildCount();
            if (childCount > 0) {
                for (int i = childCount - 1; i >= 0; i--) {
                    CartoonPageView child = (CartoonPageView) group.getChildAt(i);
                    // Only visible children of the given chapter whose page passes isFeePage, and
                    // which do not show an error yet, get one.
                    if (BookOfflineHelper.isFeePage((PageInfo) child.getTag(R.id.tag_key))
                            && child.getPaintId() == paintId && !child.isErrorShowing()) {
                        child.showError();
                        setDanmuInfoVisibility(View.VISIBLE);
                    }
                }
            } else if (!errorPageView.isErrorShowing()) {
                errorPageView.showError();
                setDanmuInfoVisibility(View.VISIBLE);
            }
        } else {
            // Without a container, the error view is used only when no chapter head has loaded.
            SparseArray<CartoonPaintHead> heads = headMap;
            if (heads != null && heads.size() < 1 && !errorPageView.isErrorShowing()) {
                errorPageView.showError();
                setDanmuInfoVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleDanmu() {
        // Flips the flag, saves it to the read config and updates the barrage, the info bar and
        // the open menu's check box.
        danmuOpen ^= true;
        ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(danmuOpen);
        barrageHelper.setEnabled(danmuOpen);
        danmuInfoView.setDanmuClosed(!danmuOpen);
        WindowCartoonRead window = readWindow;
        if (window != null && window.isShown()) {
            readWindow.setCartoonDanmuCheck(danmuOpen);
        }
        APP.showToast(danmuOpen ? R.string.menu_setting_cartoon_danmu_open : R.string.menu_setting_cartoon_danmu_close);
    }

    private void toggleNightMode() {
        // Flips nightMode and applies it through the config changer. Brightness is reapplied
        // afterwards because night and day keep separate values.
        boolean night = nightMode ^= true;
        configChanger.enableNightMode(night, false);
        WindowCartoonRead window = readWindow;
        if (window != null) {
            window.refreshWhenNightChanged();
        }
        TaskMgr.getInstance().addFeatureTask(9);
        nightLayout.startNightAnim(nightMode);
        WindowCartoonRead window1 = readWindow;
        if (window1 != null) {
            window1.setNightCheck(nightMode);
        }
        setBrightnessToConfig();
        Map<String, String> map = new ArrayMap<>();
        map.put("bar", "mutil");
        map.put("page_type", "reading");
        map.put("cli_res_type", "switch_day_and_night");
        map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
        map.put("book_type", "cartoon");
        BEvent.clickEvent(map, true, null);
    }

    private void toggleProtectEyes(WindowPdfReadMore window) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // Same toggle and logging as the bright window's click, but it updates this more window's
        // switch.
        map.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
        map.put("bid", mCartoonReader.getBookId());
        BEvent.event("eyeProtec_open", map);
        Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            TaskMgr.getInstance().addFeatureTask(4);
            window.switchProtectEyesStatus(true);
        } else {
            window.switchProtectEyesStatus(false);
        }
    }

    private int getRoundCornerPadding() {
        if (HwCompat.isHwNotchScreen()) {
            // On notch screens the padding is the right edge of the left-bottom round corner plus
            // 10 dp, so the info bar clears the corner. It is 0 elsewhere or without a region.
            Rect rect = HwDisplayRegionExUtil.getInstance()
                    .getDisplayRegion(HwDisplayRegionExUtil.DisplayAreaType.DISPLAY_AREA_TYPE_ROUND_CORNER,
                            HwDisplayRegionExUtil.DisplayRegionType.LEFT_BOTTOM);
            if (rect != null) {
                return rect.right + Util.dipToPixel2(10);
            }
        }
        return 0;
    }

    private void showMoreWindow() {
        CartoonReader reader = mCartoonReader;
        if (reader != null && reader.getBookItem() != null) {
            EventLogger.clickEvent("reading", mCartoonReader.getBookItem().mName, "" + mCartoonReader.getBookItem().mBookID,
                    "set_up", "\u8bbe\u7f6e", "button_bar", "\u5e95\u90e8\u6309\u94ae\u680f", null);
        }
        // The window is kept in currentWindow until its onClosed clears it.
        final WindowPdfReadMore window = new WindowPdfReadMore(this);
        currentWindow = window;
        window.isImmersive = isEnableImmersive();
        window.setOnMenuOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("PROTECT_EYES".equals(tag)) {
                    toggleProtectEyes(window);
                } else if ("LEFT_RIGHT".equals(tag)) {
                    // Each mode button switches the view, then sets pageMode to 0 (LEFT_RIGHT) or
                    // 1 (UP_DOWN) before the state is saved, and updates the window's mode
                    // buttons.
                    switchPageMode(true);
                    pageMode = 0;
                    saveReadState();
                    window.setReadModeByPage(true, isPageModeSupported(true));
                } else if ("UP_DOWN".equals(tag)) {
                    switchPageMode(false);
                    pageMode = 1;
                    saveReadState();
                    window.setReadModeByPage(false, isPageModeSupported(false));
                } else if ("ADJUST_SCREEN_LL".equals(tag)) {
                    toggleOrientation();
                    mControl.dissmiss(window.getId());
                } else if ("SETTING".equals(tag)) {
                    openReadSetting();
                    mControl.dissmiss(window.getId());
                }
            }
        });
        window.setOnMenuLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if ("PROTECT_EYES".equals((String) view.getTag())) {
                    mControl.dissmiss(window.getId());
                    APP.startActivity(new Intent(ActivityCartoon.this, ActivitySettingProtectEyes.class));
                    Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
                }
                return false;
            }
        });
        initBrightWindow(window.getWindowReadBright());
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // The brightness change is logged once, on close, however many drags there were.
                if (brightnessChanged) {
                    brightnessChanged = false;
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", "cartoon");
                    BEvent.clickEvent(map, true, null);
                }
                currentWindow = null;
                // With system bars hidden they are hidden again after the window closes.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
                    ActivityCartoon.this.hideSystemStatusBar();
                }
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }

            @Override
            public void onOpened(int windowId) {
                if (mCartoonReader != null && mCartoonReader.getBookItem() != null) {
                    EventLogger.showMoreMenuEvent(mCartoonReader.getBookItem().mName,
                            "" + mCartoonReader.getBookItem().mBookID, "1");
                }
            }
        });
        // The window is told to refresh its layout when the screen is landscape.
        window.setNeedRefresh(!APP.isScreenPortrait);
        mControl.show(900000001, window);
        window.getWindowReadBright().showPDFSystemLight();
        window.switchAdjustScreenStatus(isScreenPortrait());
        // The mode buttons show the current mode and whether it is supported.
        boolean byPage = CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait());
        window.setReadModeByPage(byPage, isPageModeSupported(byPage));
    }

    private void adjustBarPadding(WindowCartoonRead window) {
        if (window == null) {
            return;
        }
        if (getWindow() == null) {
            return;
        }
        // A decor view at least as wide as the display is padded by the status bar height. A
        // narrower one, such as a split-screen window, gets no padding and no tinted system bar.
        if (getWindow().getDecorView().getWidth() >= DeviceInfor.DisplayWidth()) {
            window.setBarPadding(getStatusBarHeight(this));
        } else {
            SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
            window.setBarPadding(0);
        }
    }

    private void reportBook() {
        if (mCartoonReader != null) {
            PageInfo page = currentPage;
            CartoonPaintHead head;
            String bookName;
            // The book name comes from the current page's head, else from the book item; chapter
            // name and page index stay empty without a page.
            if (page != null && (head = page.paintHead) != null) {
                bookName = head.mBookName;
            } else {
                bookName = mCartoonReader.getBookItem().mName;
            }
            PageInfo page1 = currentPage;
            String pageIndex = "";
            CartoonPaintHead head1;
            String chapterName;
            if (page1 != null && (head1 = page1.paintHead) != null) {
                chapterName = head1.mChapName;
            } else {
                chapterName = "";
            }
            PageInfo page2 = currentPage;
            if (page2 != null) {
                pageIndex = String.valueOf(page2.pageIndex);
            }
            Map<String, String> map = new HashMap<>();
            map.put("bid", mCartoonReader.getBookId());
            map.put("bname", bookName);
            map.put("btype", "2");
            map.put("cid", pageIndex);
            map.put("cname", chapterName);
            map.put("page", pageIndex);
            Bundle bundle = new Bundle();
            bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
            // Parameters are posted as a sorted parameter string to the report page, which opens
            // in a new activity.
            bundle.putString("postData", Util.getSortedParamStr(map));
            bundle.putBoolean("newActivity", true);
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = bookName;
            data.page_key = mCartoonReader.getBookId();
            data.cli_res_type = "report";
            data.cli_res_name = "\u4e3e\u62a5";
            data.block_id = "window";
            data.block_pos = "\u67e5\u770b\u66f4\u591a\u5f39\u7a97";
            Util.clickEvent(data);
            BookOpener.openReport(this, URL.URL_BOOK_REPORT, bundle);
        }
    }

    private void addBookmark() {
        TaskMgr.getInstance().addFeatureTask(7);
        CartoonPaintHead head = headMap.get(mCartoonReader.getPaintId());
        String chapterName = head == null ? "" : head.mChapName;
        // An existing bookmark shows the failure toast, as does a failed add.
        if (mCartoonReader.hasBookmark()) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        } else if (!mCartoonReader.addBookmark(chapterName)) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        }
    }

    private void onNetChanged() {
        int netType = DeviceInfor.getNetTypeImmediately(getApplicationContext());
        // The label is refreshed on every change. Pages are reloaded only when the immediate net
        // type is 3.
        netInfoText = BookOfflineHelper.getNetTypeName();
        updateNetInfo();
        if (netType == 3) {
            boolean needRefresh = false;
            ViewGroup group = getCurrentContainer();
            if (group != null) {
                int childCount = group.getChildCount();
                if (childCount > 0) {
                    for (int i = childCount - 1; i >= 0; i--) {
                        CartoonPageView child = (CartoonPageView) group.getChildAt(i);
                        // A refresh is needed when any visible page that does not pass isFeePage
                        // has no bitmap yet.
                        if (!BookOfflineHelper.isFeePage((PageInfo) child.getTag(R.id.tag_key))
                                && child.getBitmap() == null) {
                            needRefresh = true;
                            break;
                        }
                    }
                }
            }
            if (needRefresh) {
                if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    private void addMessageView(Activity activity, BookBrowserProxy proxy) {
        // The proxy supplies the view. A view that is already attached is left as it is, so
        // repeated checks do not add it twice.
        View view = proxy.getMessageView(activity, getHandler());
        messageView = view;
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            return;
        }
        messageView.clearAnimation();
        if (bottomLayout != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed at the right above the barrage info bar, 5 dp up.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ABOVE, R.id.tv_cartoon_bottom_danmu_info);
            params.bottomMargin = Util.dipToPixel2(5);
            bottomLayout.addView(messageView, params);
            bottomLayout.requestLayout();
        }
    }

    private void turnPrevPage() {
        if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
            CartoonViewPager pager = pagerView;
            if (pager != null) {
                pager.prevPage();
            }
        } else {
            CartoonListView list = listView;
            if (list != null) {
                // In list mode one press scrolls up half the list height in 200 ms; a 1600 px list
                // moves 800 px.
                list.scrollPage(-list.getHeight() / 2, 200);
            }
        }
    }

    private void adjustInfoPadding() {
        // Only notch screens need this.
        if (!ScreenHelper.sIsNotch) {
            return;
        }
        CartoonInfoView view = infoView;
        if (view != null) {
            // In portrait the left padding clears the round corner. On phones matched by Util's
            // device check, a post sets 12 dp without a navigation bar or 0 with one.
            if (APP.isScreenPortrait) {
                view.setPadding(getRoundCornerPadding(), 0, 0, 0);
                if (!Util.isVivoPhone()) {
                    return;
                }
                infoView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                        if (!ActivityCartoon.this.phoneHasNav()) {
                            infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
                        } else {
                            infoView.setPadding(0, 0, 0, 0);
                        }
                        infoView.setLayoutParams(layoutParams);
                    }
                });
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                infoView.setLayoutParams(layoutParams);
                infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
            }
        }
        // The side is taken from the display rotation once: 90 degrees gives mode 1 and 270 gives
        // mode 2. The orientation listener updates it later.
        if (orientationMode == -1) {
            if (getDisplayRotation() == 1) {
                orientationMode = 1;
            } else if (getDisplayRotation() == 3) {
                orientationMode = 2;
            }
        }
        int mode = orientationMode;
        // Mode 2 pads the read menu and mode 1 does not. Both refresh the more window, and -1
        // changes nothing.
        if (mode != 1) {
            if (mode == 2) {
                refreshReadWindowPadding(true);
                refreshMoreWindow(true);
            }
        } else {
            refreshReadWindowPadding(false);
            refreshMoreWindow(true);
        }
    }

    private void toggleMenu() {
        // A second call closes an open menu; nothing happens when the control will not open one.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }
        if (!mControl.canOpenMenu()) {
            return;
        }
        SystemBarUtil.openNavigationBar(this);
        CartoonReader reader;
        CartoonReader reader1;
        (readWindow = new WindowCartoonRead(this, (reader = mCartoonReader) == null ? "" : reader.getBookId(),
                (reader1 = mCartoonReader) != null && reader1.isOnlineBook())).setNeedAdjustPadding(orientationMode == 2);
        readWindow.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
            @Override
            public void onViewShow(int id, View view) {
                if (id == 36) {
                    // The red point on item 36 shows when the book has comments.
                    if (CartoonMoreHelper.getCommentCount(Integer.parseInt(mCartoonReader.getBookId())) > 0) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
        // With system bars hidden, they are shown under the menu and it is padded; in multi-window
        // the padding depends on the window width.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarManager, true);
            showSystemStatusBar();
            if (!APP.isInMultiWindowMode) {
                readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
            } else {
                adjustBarPadding(readWindow);
            }
        }
        nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        TaskMgr.getInstance().addFeatureTask(9);
        readWindow.isImmersive = isEnableImmersive();
        readWindow.setCol(4);
        readWindow.setMenus(IMenu.initCartoonReadMenu());
        readWindow.setNightCheck(nightMode);
        readWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
                    ActivityCartoon.this.hideSystemStatusBar();
                }
                if (!mControl.isShowing(900000001)) {
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                }
                switchingChapter = false;
                readWindow = null;
            }

            @Override
            public void onOpened(int windowId) {}
        });
        readWindow.setListenerMenuBar(new ListenerMenuBar() {
            @Override
            public void onMenuBar(int windowId, int menuId, int position, int offsetY) {
                // Menu bar ids 3 and 16 add and remove bookmarks, and 8, 12, 22 and 43 open web
                // pages or plugins for the book. 36 opens the more popup, 19 toggles night mode,
                // 21 toggles update subscription, and 33 closes the reader after 200 ms.
                switch (menuId) {
                    case 3: {
                        addBookmark();
                        if (mCartoonReader != null && mCartoonReader.getBookItem() != null) {
                            SimpleArrayMap<String, String> map = new ArrayMap<>();
                            map.put("type", "open");
                            EventLogger.clickEventExt("reading", mCartoonReader.getBookItem().mName,
                                    "" + mCartoonReader.getBookItem().mBookID, "mark", "\u4e66\u7b7e", "window",
                                    "\u67e5\u770b\u66f4\u591a\u5f39\u7a97", null, map);
                        }
                        break;
                    }
                    case 8: {
                        if (mCartoonReader != null) {
                            // Opening the circle resets its stored recent count to 0.
                            SPHelper.getInstance().setInt("circle_recent_count" + mCartoonReader.getBookId(), 0);
                            if (mCartoonReader.getBookItem() != null) {
                                EventLogger.clickEvent("reading", mCartoonReader.getBookItem().mName,
                                        "" + mCartoonReader.getBookItem().mBookID, "circle", "\u4e66\u5708", "window",
                                        "\u67e5\u770b\u66f4\u591a\u5f39\u7a97", null);
                            }
                        }
                        final String url = URL.URL_BOOK_BBS + mCartoonReader.getBookId() + "&cid="
                                + mCartoonReader.getPaintId() + "&pk=client_Cartoon";
                        // Opened after 250 ms so the menu closes first.
                        ActivityCartoon.this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Browser.open(ActivityCartoon.this, url, false);
                            }
                        }, 250L);
                        break;
                    }
                    case 12: {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("type", "cartoon");
                        BEvent.event("bkReward", map);
                        String url = URL.URL_BOOK_REWARD + mCartoonReader.getBookId() + "&pk=client_reReward&type=cartoon";
                        Browser.open(ActivityCartoon.this, url, false);
                        break;
                    }
                    case 16: {
                        if (mCartoonReader.removeBookmark() && mCartoonReader.getBookItem() != null) {
                            SimpleArrayMap<String, String> map = new ArrayMap<>();
                            map.put("type", "close");
                            EventLogger.clickEventExt("reading", mCartoonReader.getBookItem().mName,
                                    "" + mCartoonReader.getBookItem().mBookID, "mark", "\u4e66\u7b7e", "window",
                                    "\u67e5\u770b\u66f4\u591a\u5f39\u7a97", null, map);
                        }
                        break;
                    }
                    case 36: {
                        BEvent.event("func_more");
                        // The popup is 170 dp wide at density 1.5 or below and 150 dp above. The
                        // old share image is deleted before the current page bitmap is captured.
                        int width = Util.dipToPixel(APP.getAppContext(),
                                ActivityCartoon.this.getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150);
                        FILE.delete(BookOfflineHelper.getShareImagePath(mCartoonReader.getBookPath()));
                        Bitmap bitmap = getCurrentBitmap();
                        CartoonMoreHelper helper = new CartoonMoreHelper(Integer.parseInt(mCartoonReader.getBookId()));
                        helper.show(ActivityCartoon.this, mControl, this, !mCartoonReader.isBookOver(),
                                mCartoonReader.isUpdateSubscribed(), false, false, offsetY, width, bitmap,
                                mCartoonReader.hasBookmark(), false, true);
                        break;
                    }
                    case 38:
                        mControl.dissmiss(windowId);
                        openSendGift();
                        break;
                    case 18: {
                        // Only marks the book as added here and logs it; the flag keeps
                        // needAskAddShelf from prompting on exit.
                        hasAddedShelf = true;
                        APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_key", mCartoonReader.getBookId());
                        map.put("cli_res_type", "fn_join_bookshelf");
                        PluginRely.clickEvent(map, true, null);
                        break;
                    }
                    case 19:
                        toggleNightMode();
                        break;
                    case 21:
                        // Subscribing needs a login. Subscribing with notifications off first
                        // shows the permission dialog; unsubscribing does not.
                        if (!PluginRely.isLoginSuccess()) {
                            PluginRely.login(ActivityCartoon.this);
                            return;
                        }
                        if (!PushDataUtil.isNotificationEnabled() && !mCartoonReader.isUpdateSubscribed()) {
                            ActivityCartoon.this.showPushPermissionDialog();
                            return;
                        }
                        mCartoonReader.toggleUpdateSubscription();
                        break;
                    case 22:
                        reportBook();
                        break;
                    case 33:
                        mControl.dissmiss(windowId);
                        ActivityCartoon.this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCartoon.this.finish();
                            }
                        }, 200L);
                        break;
                    case 34:
                        mControl.dissmiss(windowId);
                        DownloadCenter.getInstance().downloadBook(mCartoonReader.getBookId());
                        BEvent.event("dwnBar_click");
                        break;
                    case 43:
                        if (mCartoonReader != null && !TextUtils.isEmpty(mCartoonReader.getBookId())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("bookid", String.valueOf(mCartoonReader.getBookId()));
                            BookOpener.openPlugin(ActivityCartoon.this,
                                    "plugin://pluginwebdiff_bookdetail/BookDetailFragment", bundle, -1, true);
                        }
                        break;
                    case 44:
                        Util.checkLoginOrExecute(ActivityCartoon.this, new Runnable() {
                            @Override
                            public void run() {
                                BookOpener.openPlugin(ActivityCartoon.this,
                                        "plugin://pluginwebdiff_social/DriftBottleListFragment", null, -1, true);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        readWindow.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem item, View view) {
                if (item == null) {
                    return;
                }
                // Menu item 1 opens the chapter list after 200 ms, 4 opens the more window, 14
                // toggles night mode and 15 toggles the barrage.
                int id = item.mId;
                if (id == 1) {
                    if (mControl != null && readWindow != null) {
                        mControl.dissmiss(readWindow.getId());
                    }
                    BEvent.event("catalog");
                    ActivityCartoon.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ActivityCartoon.this, ActivityCartoonChapters.class);
                            intent.putExtra("cartoonId", mCartoonReader.getBookId());
                            intent.putExtra("bookName", mCartoonReader.getBookItem().mName);
                            intent.putExtra("readingChapterId", mCartoonReader.getPaintId());
                            ActivityCartoon.this.startActivity(intent);
                            BEvent.event("catalog_view");
                        }
                    }, 200L);
                } else if (id == 4) {
                    if (mControl != null && readWindow != null) {
                        mControl.dissmiss(readWindow.getId());
                    }
                    showMoreWindow();
                } else if (id == 14) {
                    toggleNightMode();
                } else if (id == 15) {
                    if (mCartoonReader != null && mCartoonReader.getBookItem() != null) {
                        SimpleArrayMap<String, String> map = new ArrayMap<>();
                        // The event records the state being switched to.
                        map.put("type", !danmuOpen ? "open" : "close");
                        onClickEvent("reading", mCartoonReader.getBookItem().mName, mCartoonReader.getBookId(),
                                "danmaku_set", map);
                    }
                    toggleDanmu();
                }
            }

            @Override
            public void onLongClickItem(MenuItem item, View view) {}
        });
        initReadProgress(readWindow);
        readWindow.setAudioShowClickListener(new PlayTrendsView.IEventListener() {
            @Override
            public void onClick() {
                Map<String, String> map = new ArrayMap<>();
                map.put("page_type", "reading");
                map.put("page_key", mCartoonReader.getBookId());
                map.put("cli_res_type", "fn_play");
                BEvent.clickEvent(map, true, null);
            }

            @Override
            public void onFirstVisible() {
                // The audio entry's exposure is logged once per activity.
                if (!audioExposed) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("page_type", "reading");
                    map.put("page_key", mCartoonReader.getBookId());
                    map.put("cli_res_type", "expose");
                    map.put("block_type", "fn_play");
                    BEvent.showEvent(map, true, null);
                    audioExposed = true;
                }
            }
        });
        // With immersive mode the menu shows 100 ms later. The open and close checks run again
        // when it fires, so a second toggle before then wins.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl.canCloseMenu()) {
                    mControl.dissmiss(900000000);
                    return;
                }
                if (!mControl.canOpenMenu()) {
                    return;
                }
                mControl.show(900000000, readWindow);
            }
        }, readWindow.isImmersive ? 100L : 0L);
        nightLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The gift guide shows once per install, only for online books whose menu shows
                // the gift entry.
                if (mCartoonReader != null && mCartoonReader.getBookItem() != null
                        && mCartoonReader.getBookItem().mBookID != 0) {
                    if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false)) {
                        return;
                    }
                    if (!mCartoonReader.isOnlineBook()) {
                        return;
                    }
                    if (readWindow != null && !readWindow.isGiftShown()) {
                        return;
                    }
                    if (guideUI == null) {
                        guideUI = new GuideUI();
                    }
                    guideUI.postShow(ActivityCartoon.this, nightLayout, "guide_send_gift_cartoon");
                }
            }
        }, 200L);
    }

    private void openChapterTail() {
        try {
            // The book name is URL-encoded as UTF-8; the encoding exception cannot happen for
            // UTF-8 but must be caught.
            String url = URL.appendURLParam(URL.URL_MORE_BOOK + mCartoonReader.getBookId() + "&bn="
                    + URLEncoder.encode(mCartoonReader.getBookItem().mName, "UTF-8"));
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (CartoonHelper.isFromBookStore()) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            }
            // The store origin is cleared here, so later exits do not count the book as opened
            // from the store.
            CartoonHelper.setFromBookStore(false);
            Bundle bundle = new Bundle();
            bundle.putString("id", mCartoonReader.getBookId());
            bundle.putInt("chapterId", mCartoonReader.paintId);
            bundle.putInt("fromType", 1);
            if (mCartoonReader.getBookItem() != null) {
                bundle.putString("name", mCartoonReader.getBookItem().mName);
            }
            // overStatus is 1 when the reader says the book is over.
            if (!mCartoonReader.isBookOver()) {
                bundle.putInt("overStatus", 0);
            } else {
                bundle.putInt("overStatus", 1);
            }
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            BookOpener.startFragment(true, this, BookOpener.getPluginPath("pluginwebdiff_bookstore2") + "/ChapterTailFragment",
                    bundle, -1, true);
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

    private void setPageBitmap(Bitmap bitmap, int paintId, int pageId) {
        ViewGroup group = getCurrentContainer();
        if (group != null) {
            // Searches visible children for the matching chapter and page. A bitmap for a page no
            // longer on screen is dropped.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                CartoonPageView child = (CartoonPageView) group.getChildAt(i);
                PageInfo tag = (PageInfo) child.getTag(R.id.tag_key);
                if (tag != null && tag.pageIndex == pageId && tag.paintHead.mChapID == paintId) {
                    child.setImageBitmap(bitmap);
                    setDanmuInfoVisibility(View.VISIBLE);
                    return;
                }
            }
            return;
        }
    }

    private void onFirstChapter() {
        // The toast shows on every call; the head marker and repositioning happen once.
        APP.showToast(R.string.tip_already_first_chapter);
        if (firstChapterHit) {
            return;
        }
        ChapterAdapterBase adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.addHeadMark();
            boolean byPage = CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait());
            int min = 0;
            if (byPage) {
                // The target is one position before the current one, not below 0: current 5 goes
                // to 4, and current 0 stays at 0.
                int position = pagerView.getCurrentPosition() - 1;
                int target = position >= 0 ? position : min;
                pagerAdapter.notifyDataSetChanged();
                pagerView.setCurrentItem(target);
            } else {
                int position = listView.getFirstVisiblePosition() - 1;
                int target = position >= 0 ? position : min;
                listView.setSelection(target);
            }
        }
        firstChapterHit = true;
    }

    private void turnNextPage() {
        if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
            CartoonViewPager pager = pagerView;
            if (pager != null) {
                pager.nextPage();
            }
        } else {
            CartoonListView list = listView;
            if (list != null) {
                list.scrollPage(list.getHeight() / 2, 200);
            }
        }
    }

    private void onLastChapter(boolean showToast) {
        // Marks the book as finished on every call; the toast shows only when the message asks.
        finishedReading = true;
        if (showToast) {
            APP.showToast(R.string.cartoon_read_over);
        }
        if (lastChapterHit) {
            return;
        }
        ChapterAdapterBase adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.addTailMark();
            if (CartoonHelper.isPageMode(pageMode, readType, isScreenPortrait())) {
                int current = pagerView.getCurrentPosition();
                // The pager stays on its position, clamped to the last item: position 12 in an
                // 11-item adapter goes to 10.
                int target = current >= adapter.getSize() ? adapter.getSize() - 1 : current;
                pagerAdapter.notifyDataSetChanged();
                pagerView.setCurrentItem(target);
            } else {
                if (listView.getFirstVisiblePosition() >= adapter.getSize()) {
                    adapter.getSize();
                }
                listAdapter.notifyDataSetChanged();
            }
        }
        lastChapterHit = true;
    }

    private void onHeadLoaded(CartoonHeadResult result) {
        CartoonPaintHead head = result == null ? null : result.mHead;
        List<PageInfo> pages;
        // Only a head with at least one page is used; otherwise the header's chapter shows a load
        // error.
        if (head != null && (pages = head.mPages) != null && pages.size() > 0) {
            ChapterAdapterBase adapter = getCurrentAdapter();
            int mode = 0;
            // The first chapter into an empty adapter sets up the reader. openType and readType
            // come from the head, with line comics forced to read type 0, and the screen turns to
            // the matching orientation.
            if (adapter == null || adapter.getSize() == 0) {
                openType = head.mOpenType;
                int type;
                if (head.isCartoonLine()) {
                    type = 0;
                } else {
                    type = head.mReadType;
                }
                readType = type;
                boolean portrait = CartoonHelper.isPortraitMode(type);
                setScreenOrientation(portrait);
                ReadStateInfo info = ReadStateStore.getInstance().find(head.mBookId, portrait);
                // A saved state for this book and orientation is used only when its openType
                // matches the head's; otherwise the head's open type becomes the mode.
                if (info != null) {
                    int currentOpenType = openType;
                    int headOpenType = head.mOpenType;
                    if (currentOpenType != headOpenType) {
                        openType = headOpenType;
                        pageMode = headOpenType;
                    } else {
                        openType = info.openType;
                        pageMode = info.pageMode;
                        readType = info.readType;
                    }
                } else {
                    pageMode = openType;
                }
                // switchReadView may create the adapter, so it is fetched again afterwards.
                switchReadView(CartoonHelper.getReadDirection(readType, pageMode, isScreenPortrait()));
                if (pageMode == -1) {
                    pageMode = openType;
                }
                saveReadState();
                adapter = getCurrentAdapter();
            }
            if (result.mHead.isCartoonLine()) {
                // Line comics get no gap between pages.
                listView.setDividerHeight(0);
            }
            if (errorPageView.getVisibility() != View.GONE) {
                errorPageView.setVisibility(View.GONE);
            }
            List<PageInfo> chapterPages = head.mPages;
            headMap.put(head.mChapID, head);
            if (adapter == null) {
                if (result != null) {
                    CartoonHeader.HeaderInfo header = result.mHeader;
                    if (header != null) {
                        showLoadError(header.paintId);
                    }
                }
            } else {
                int size = adapter.getSize();
                int pageId = 1;
                int paintId;
                int offset;
                if (size != 0) {
                    // Adjacent chapters only: with the adapter holding chapters 5 to 7, chapter 4
                    // goes in front and chapter 8 at the end. Chapter 6, or any gap, adds nothing,
                    // and refresh mode 0 changes nothing.
                    if (adapter.getFirstPaintId() == head.mChapID + 1) {
                        adapter.addPagesFirst(chapterPages);
                        // 第1话 put in front gets the head marker, as when it is loaded first
                        if (head.mChapID == 1) {
                            adapter.addHeadMark();
                            firstChapterHit = true;
                        }
                        // When switching chapters onto this chapter, the view jumps to it instead
                        // of keeping the position.
                        if (!switchingChapter || head.mChapID != switchPaintId) {
                            paintId = mCartoonReader.getPaintId();
                            pageId = mCartoonReader.getPageId();
                            // The offset is the number of items added, counting the head marker:
                            // 10 items before and 31 after give 21.
                            offset = adapter.getSize() - size;
                            mode = 2;
                        } else {
                            paintId = head.mChapID;
                            offset = chapterPages.size();
                            mode = 1;
                        }
                    } else if (adapter.getLastPaintId() + 1 != head.mChapID) {
                        paintId = 0;
                        offset = 0;
                        pageId = 0;
                    } else {
                        adapter.addPagesLast(chapterPages);
                        if (!switchingChapter || head.mChapID != switchPaintId) {
                            // Mode 3 only notifies the adapter, because pages added at the end do
                            // not move the current one.
                            mode = 3;
                            paintId = mCartoonReader.getPaintId();
                            pageId = mCartoonReader.getPageId();
                            offset = chapterPages.size();
                        } else {
                            paintId = head.mChapID;
                            offset = chapterPages.size();
                            mode = 1;
                        }
                    }
                } else {
                    // For the first chapter, the head marker shifts the pages by one, so mode is 1
                    // there, and that value is reused as the offset in the final mode-2 refresh:
                    // offset is 1 with the marker and 0 without.
                    adapter.clear();
                    if (head.mChapID == 1) {
                        adapter.addHeadMark();
                        firstChapterHit = true;
                        mode = 1;
                    }
                    adapter.addPagesFirst(chapterPages);
                    paintId = mCartoonReader.getPaintId();
                    pageId = mCartoonReader.getPageId();
                    // The first chapter's page at the reader's position updates the menu and the
                    // info bar before the refresh.
                    PageInfo page = adapter.get(adapter.getPosition(paintId, pageId));
                    updateMenuProgress(page);
                    updatePageInfo(page);
                    offset = mode;
                    mode = 2;
                }
                refreshAdapters(mode, paintId, pageId, offset);
                // the sale of the paid chapter the reader stays on, a chapter put in front, shows on its page made anew
                if (size != 0 && mode == 2 && readFeeEnabled && BookOfflineHelper.isFeePage(adapter.get(adapter.getPosition(paintId, pageId)))) {
                    getHandler().sendEmptyMessage(600);
                }
            }
        } else if (result != null) {
            CartoonHeader.HeaderInfo header = result.mHeader;
            if (header != null) {
                showLoadError(header.paintId);
            }
        }
        // The network label is refreshed after every head message.
        updateNetInfo();
    }

    private Bundle buildPendantBundle(PendantData.PendantItem item) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCartoon", true);
        // The bundle gives the browser plugin the item's text, url, type and action, with the
        // reader's font and background colors so the float matches the page theme.
        bundle.putBoolean("performAnim", performAnim);
        bundle.putString("text", item.text);
        bundle.putString("url", item.url);
        bundle.putString("type", item.type);
        bundle.putString("action", item.action);
        bundle.putString("adItemId", "" + item.id);
        bundle.putString("bookId", pendantBookId);
        CartoonReader reader = mCartoonReader;
        if (reader != null && reader.getBookItem() != null) {
            bundle.putString("bookName", mCartoonReader.getBookItem().mName);
        }
        RenderConfig config = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        bundle.putInt("textColor", config.getFontColor());
        bundle.putInt("textBgColor", config.getBgColor());
        return bundle;
    }

    private void onPageDownloaded(CartoonDownloadResult result) {
        // Results for another comic, such as one still downloading after a switch, are ignored.
        if (result != null && result.mCartoonId.equals(mCartoonReader.getBookId())) {
            setPageBitmap(result.mBitmap, result.mPaintId, result.mPageId);
            CartoonPaintHead head = headMap.get(result.mPaintId);
            mCartoonReader.onPageDownloaded(head, result.mCartoonId, result.mPaintId, result.mPageId);
            // Each downloaded page adds its chapter to the reading-duration record.
            readDuration.appendChapter(String.valueOf(result.mPaintId));
            Bitmap bitmap = result.mBitmap;
            // Only a live bitmap refreshes the barrage over the page.
            if (bitmap != null && !bitmap.isRecycled()) {
                barrageHelper.refresh(this, nightLayout, 2);
            }
        }
    }

    private void syncBookAutoOrder() {
        CartoonReader reader = mCartoonReader;
        if (reader != null) {
            BookItem item = reader.getBookItem();
            if (item != null && AutoBuyReporter.getInstance().contains(item.mBookID)) {
                // Updates the book item in memory only; updateAutoOrder also writes it to the
                // database.
                item.mAutoOrder = AutoBuyReporter.getInstance().isAutoBuy(item.mBookID) ? 1 : 0;
            }
        }
    }

    private void openSendGift() {
        // Ignores calls within 1500 ms of the last one.
        if (Util.inQuickClick(1500L)) {
            return;
        }
        Bundle bundle = new Bundle();
        CartoonReader reader = mCartoonReader;
        if (reader != null && reader.getBookItem() != null) {
            bundle.putString("id", String.valueOf(mCartoonReader.getBookItem().mBookID));
            bundle.putInt("chapterId", mCartoonReader.paintId);
            bundle.putInt("fromType", 1);
            bundle.putString("name", mCartoonReader.getBookItem().mName);
            ReadStats.onSendGift(String.valueOf(mCartoonReader.getBookItem().mBookID), mCartoonReader.getBookItem().mName);
        }
        // Opens the gift page with request 8457; without a book item the bundle is empty.
        BookOpener.startFragment(true, this, BookOpener.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment",
                bundle, 8457, true);
    }

    private boolean canShowBackConfirm() {
        // expireTime is compared in seconds, so a hint that expired at t shows nothing once
        // now/1000 reaches t. It also needs portrait, a complete hint and no confirm today.
        return ReadPopupManager.isNotConfirmedToday() && hasPendantHint() && APP.isScreenPortrait
                && System.currentTimeMillis() / 1000L < pendantHint.expireTime;
    }

    private void performShowMessage(PendantData.PendantItem item, BookBrowserProxy proxy) {
        if (performAnim) {
            LOG.E("ActivityCartoon", "performShowFloatMessageView");
            Bundle bundle = buildPendantBundle(item);
            proxy.showMessageView(bundle);
            // The reply callback gets the browser's answers, such as a fee url or a request to
            // clear the item.
            proxy.transact(bundle, pendantReplyCallback);
            performAnim = false;
        }
    }

    private void checkShowFloatMessage() {
        if (checkFloatRunnable == null) {
            checkFloatRunnable = new Runnable() {
                @Override
                public void run() {
                    LOG.E("ActivityCartoon", "checkShowFloatMessage");
                    showFloatMessage();
                }
            };
        } else {
            // Each call cancels the pending check and posts a new one for 1 second later, so three
            // pages arriving within a second lead to one check.
            IreaderApplication.getInstance().getHandler().removeCallbacks(checkFloatRunnable);
        }
        IreaderApplication.getInstance().getHandler().postDelayed(checkFloatRunnable, 1000L);
    }

    /**
     * 打开指定漫画
     */
    private void openCartoon(String cartoonId, int paintId, int pageId) {
        if (TextUtils.isEmpty(cartoonId)) {
            return;
        }
        // Clears the chapter-end flags and the info label so the new comic starts clean.
        finishedReading = false;
        firstChapterHit = false;
        lastChapterHit = false;
        updatePageInfo(null);
        LOG.e("!bookId.equals(mCartoonReader.getBookId()) = " + !cartoonId.equals(mCartoonReader.getBookId()));
        // A different comic releases the old reader and starts a new one; the same comic is
        // reopened.
        if (!cartoonId.equals(mCartoonReader.getBookId())) {
            mCartoonReader.release();
            (mCartoonReader = new CartoonReader(cartoonId, paintId, pageId)).open();
            mCartoonReader.mLoader.start();
        } else {
            mCartoonReader.reopen();
        }
        resetAdapters();
        // Chapter and page ids below 1 are clamped to 1, so an intent without them starts at
        // chapter 1 page 1.
        int startPaintId = paintId < 1 ? 1 : paintId;
        mCartoonReader.setPosition(startPaintId, pageId < 1 ? 1 : pageId);
        // The error view shows loading for the chapter until its head arrives and onHeadLoaded
        // hides it.
        errorPageView.setVisibility(View.VISIBLE);
        errorPageView.showLoading(mCartoonReader.getPaintId());
        errorPageView.setReloadListener(reloadListener);
        loadPaint(mCartoonReader.getPaintId(), 11);
    }

    public void showStatusBarIfNeed() {
        // Only API 18 with system bars hidden needs the status bar shown before opening settings.
        if (Build.VERSION.SDK_INT == 18 && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            showSystemStatusBar();
        }
    }

    public void closeNavigationIfIdle() {
        // The navigation bar is closed only when neither read window nor window 800000000 is
        // showing and the barrage editor is hidden.
        if (!mControl.isShowing(900000001) && !mControl.isShowing(900000000) && !mControl.isShowing(800000000)
                && editorView.getVisibility() != View.VISIBLE) {
            SystemBarUtil.closeNavigationBar(this);
        }
    }

    public int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height resource.
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
    }

    public void showVipRenewTip() {
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tip shows once per activity, 800 ms after the call, and only when fee
                    // info was loaded.
                    if (!vipRenewShown && feeInfo != null) {
                        vipRenewShown = true;
                        feeInfo.bookId = mCartoonReader.getBookId();
                        VipRenewTip.show(ActivityCartoon.this, feeInfo, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(feeInfo.renewUrl)) {
                                    Intent intent = new Intent(ActivityCartoon.this, ActivityFee.class);
                                    intent.putExtra("feeUrl", feeInfo.renewUrl);
                                    intent.putExtra("feetype", "vipRenew");
                                    intent.putExtra("start_from", 1);
                                    ActivityCartoon.this.startActivityForResult(intent, 4096);
                                    Util.overridePendingTransition(ActivityCartoon.this, R.anim.slide_in_bottom_500, 0);
                                }
                            }
                        });
                    }
                }
            }, 800L);
        }
    }

    /**
     * 加载挂件，每 10 分钟刷新一次
     */
    public void loadPendant(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // Once the renew tip has shown, pendants are no longer loaded or rescheduled.
        if (vipRenewShown) {
            return;
        }
        pendantBookId = bookId;
        // Starts the 90-second window for the exit confirm when the book may be prompted to join
        // the shelf.
        if (ReadPopupManager.isNotConfirmedToday() && needAskAddShelf()) {
            backConfirmStartTime = System.currentTimeMillis();
        }
        // The callback and loader are made once; later calls only load again.
        if (feeInfo == null && pendantLoader == null) {
            pendantCallback = new PendantLoader.PendantLoadCallback() {
                @Override
                public void onLoaded(PendantData.FeeInfo fee, PendantData.PendantMeta meta, PendantData.PendantHint hint,
                        List<PendantData.PendantItem> list) {
                    feeInfo = fee;
                    pendantHint = hint;
                    // The first item becomes the pendant, and an empty list removes the shown
                    // message.
                    if (list != null && list.size() > 0) {
                        performAnim = true;
                        pendantItem = list.get(0);
                        if (pendantReloadPending) {
                            checkShowFloatMessage();
                            pendantReloadPending = false;
                        }
                        LOG.E("ActivityCartoon", "mPendants type = " + pendantItem.type);
                    } else {
                        pendantItem = null;
                        removeMessageView();
                    }
                }

                @Override
                public void onLoadFail() {
                    pendantReloadPending = false;
                }
            };
            pendantLoader = new PendantLoader(pendantCallback);
        }
        pendantLoader.load(bookId);
        if (pendantReloadRunnable == null) {
            pendantReloadRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!ActivityCartoon.this.isFinishing() && pendantLoader != null && !TextUtils.isEmpty(pendantBookId)) {
                        loadPendant(pendantBookId);
                    }
                }
            };
        } else {
            IreaderApplication.getInstance().getHandler().removeCallbacks(pendantReloadRunnable);
        }
        // Reloads every 600,000 ms (10 minutes); the earlier post is removed first, so only one
        // reload is pending.
        IreaderApplication.getInstance().getHandler().postDelayed(pendantReloadRunnable, 600000L);
        initStatsHelper();
        ReaderPanel panel = statsHelper;
        if (panel != null) {
            panel.start();
        }
    }

    public void showPushPermissionDialog() {
        AlertDialogController controller = new AlertDialogController();
        String message = getString(R.string.warn_push_permission);
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                // Result 12 logs the cancel. Result 11 opens settings with request 36866, and an
                // OK result there subscribes through onActivityResult.
                if (which == 12) {
                    if (mCartoonReader == null) {
                        return;
                    }
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("page_type", "reading");
                    map.put("page_name", mCartoonReader.getBookItem().mName);
                    map.put("page_key", String.valueOf(mCartoonReader.getBookItem().mBookID));
                    map.put("cli_res_type", "cancel");
                    map.put("block_type", "window");
                    map.put("block_name", "\u7981\u7528\u63d0\u793a\u5f39\u7a97");
                    map.put("block_id", "");
                    map.put("block_pos", "");
                    PluginRely.clickEvent(map, true, null);
                    return;
                }
                if (which == 11) {
                    Intent intent = new Intent(ActivityCartoon.this, ActivityMySetting.class);
                    ActivityCartoon.this.startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("page_type", "reading");
                    map.put("page_name", mCartoonReader.getBookItem().mName);
                    map.put("page_key", String.valueOf(mCartoonReader.getBookItem().mBookID));
                    map.put("cli_res_type", "set");
                    map.put("block_type", "window");
                    map.put("block_name", "\u7981\u7528\u63d0\u793a\u5f39\u7a97");
                    map.put("block_id", "");
                    map.put("block_pos", "");
                    PluginRely.clickEvent(map, true, null);
                }
            }
        });
        controller.showDialog(this, message, "", getString(R.string.op_no), getString(R.string.op_go_to_settings), true,
                true);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_name", mCartoonReader.getBookItem().mName);
        map.put("page_key", String.valueOf(mCartoonReader.getBookItem().mBookID));
        map.put("cli_res_type", "expose");
        map.put("block_type", "window");
        map.put("block_name", "\u7981\u7528\u63d0\u793a\u5f39\u7a97");
        map.put("block_id", "");
        map.put("block_pos", "");
        PluginRely.showEvent(map, true, null);
    }

    public boolean hasPendantHint() {
        PendantData.PendantHint hint = pendantHint;
        // A hint counts only when its url, title and image are all non-empty.
        return hint != null && !TextUtils.isEmpty(hint.url) && !TextUtils.isEmpty(pendantHint.title)
                && !TextUtils.isEmpty(pendantHint.image);
    }

    @Override
    public void onBuy() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        // Buying needs a login unless the chapter is free for guests.
        if (!isAnonymousPayAllowed() && !PluginRely.isLoginSuccess()) {
            PluginRely.login(this);
        } else {
            ChapterInfo info = chapterInfo;
            if (info != null) {
                // Fee type 10 logs a buy-all click with no chapter id; other types log the chapter
                // id.
                boolean buyAll = info.feeType == 10;
                reportPayClick(buyAll ? "buy_all" : "buy", !buyAll ? "" + chapterInfo.paintId : "");
            }
            ChapterInfo info1 = chapterInfo;
            if (info1 != null) {
                ChapterInfo.PayInfo payInfo = info1.payInfo;
                if (payInfo != null) {
                    List<ChapterInfo.PayInfo.PayAction> actions = payInfo.actions;
                    if (actions != null) {
                        // Only the first pay action is used. api_command orders in place and
                        // reloads the sale page on success; half_h5 opens the fee page with the
                        // action url. Other action types do nothing.
                        ChapterInfo.PayInfo.PayAction action = actions.get(0);
                        if ("api_command".equals(action.type)) {
                            CartoonReader reader = mCartoonReader;
                            if (reader != null) {
                                reader.orderByApi(action.url, new CartoonReader.OrderCallback() {
                                    @Override
                                    public void onSuccess() {
                                        OrderNotifier.sInstance.onBookPaid(chapterInfo.bookId);
                                        PluginRely.mRefreshBookDetail = true;
                                        if (salePageView != null) {
                                            salePageView.reload();
                                        }
                                    }

                                    @Override
                                    public void onLoginRequired() {
                                        if (!PluginRely.isLoginSuccess()) {
                                            PluginRely.login(ActivityCartoon.this);
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        // A failed order reloads the error view 200 ms later when
                                        // sale pages are on, and clears the loading flags.
                                        if (readFeeEnabled && ActivityCartoon.this.getHandler() != null) {
                                            ActivityCartoon.this.getHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (errorPageView != null) {
                                                        errorPageView.reload();
                                                    }
                                                }
                                            }, 200L);
                                        }
                                        loadingChapter = false;
                                        pendingRefresh = false;
                                    }
                                });
                            }
                            return;
                        }
                        if ("half_h5".equals(action.type)) {
                            Intent intent = new Intent(this, ActivityFee.class);
                            intent.putExtra("feeUrl", action.url);
                            startActivityForResult(intent, 4096);
                            Util.overridePendingTransition(this, R.anim.slide_in_bottom_500, 0);
                            return;
                        }
                    }
                    return;
                }
            }
            // Without pay info the plain fee activity opens with request 4096.
            startActivityForResult(new Intent(this, ActivityFee.class), 4096);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key press keeps the screen on.
        if (event.getAction() == 0) {
            restScreenOn();
        }
        // A web page opened over the comic (书圈, 打赏, 举报) takes the back key: it goes back, or closes.
        BaseFragment page = getCoverFragmentManager().getTopFragment();
        // Key code 4 is BACK. The event is consumed on both down and up, and the page acts only on
        // the up.
        if (page != null && event.getKeyCode() == 4) {
            if (event.getAction() == 1 && !page.onBackPress()) {
                getCoverFragmentManager().finishFragmentWithAnimation(page);
            }
            return true;
        }
        boolean showing = mControl.isShowing(900000000);
        // Back with the read menu open in immersive mode drops the menu without animation and
        // leaves 100 ms later.
        if (showing && isEnableImmersive() && event.getKeyCode() == 4) {
            mControl.dismissWithoutAnimation(900000000);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityCartoon.this.finish();
                }
            }, 100L);
            return true;
        }
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == 0) {
            restScreenOn();
        }
        // Down (0) holds the barrage. Up (1), cancel (3) and outside (4) release it.
        int action = event.getAction() & 0xff;
        if (action != 0) {
            if (action == 1 || action == 3 || action == 4) {
                BarrageHelper.onTouchRelease();
            }
        } else {
            BarrageHelper.onTouchPress();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        if (needAskAddShelf()) {
            // The pendant exit confirm takes over when it applies and the pendant load began less
            // than 90 seconds ago; otherwise a plain add-to-shelf dialog asks.
            if (canShowBackConfirm() && System.currentTimeMillis() - backConfirmStartTime < 90000L) {
                showBackConfirm(true);
            } else {
                APP.showDialog(APP.getString(R.string.add_to_bookshelf), APP.getString(R.string.wether_add_shelf),
                        new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object data) {
                        // Result 1 keeps the reader open. Results 12 and 13 add the book before
                        // leaving, and any other result leaves without adding it.
                        if (which != 1) {
                            if ((which == 12 || which == 13) && mCartoonReader != null) {
                                mCartoonReader.addToShelf();
                            }
                            exitReading();
                        }
                    }
                }, null);
            }
            return;
        }
        // Books that are not prompted still get the pendant confirm when it applies, without
        // adding to the shelf.
        if (canShowBackConfirm()) {
            showBackConfirm(false);
        } else {
            exitReading();
        }
    }

    @Override
    public void onBatchBuy() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        if (!isAnonymousPayAllowed() && !PluginRely.isLoginSuccess()) {
            PluginRely.login(this);
        } else {
            reportPayClick("buy_batch", "");
            // The batch order page gets the book and the current chapter.
            BookOfflineHelper.openBatchOrder(this, URL.appendURLParam(URL.URL_CARTOON_ORDER_CREATEBATCH + "&bid="
                    + mCartoonReader.getBookId() + "&cid=" + mCartoonReader.paintId));
        }
    }

    @Override
    public ArrayList<View> getBottomView() {
        ArrayList<View> list = new ArrayList<>(2);
        WindowBase window = readWindow;
        if (window != null && window.getBottomView() != null) {
            list.add(readWindow.getBottomView());
        }
        WindowBase window1 = currentWindow;
        if (window1 != null && window1.getBottomView() != null) {
            list.add(currentWindow.getBottomView());
        }
        RelativeLayout layout = bottomLayout;
        if (layout != null) {
            list.add(layout);
        }
        // Returns null rather than an empty list when there is no bottom view.
        return list.size() == 0 ? null : list;
    }

    @Override
    public void onDismiss() {
        closeNavigationIfIdle();
    }

    @Override
    public boolean handleMessage(Message message) {
        LOG.E("ActivityCartoon", "handleMessage " + message.what);
        int what = message.what;
        boolean handled;
        switch (what) {
            // Message 412 shows or retries the DRM failure. 451 opens the rest reminder and
            // schedules the next one from the current setting.
            case 412:
                onDrmError(message);
                handled = true;
                break;
            case 451: {
                Intent intent = new Intent();
                intent.setClass(this, Activity_RestMinder.class);
                startActivity(intent);
                getHandler().removeMessages(451);
                long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (restMindTime > 0L) {
                    getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000L);
                }
                handled = true;
                break;
            }
            case 600:
                // Message 600 shows a sale only when no DRM retry or chapter jump is under way and
                // sale pages are on; otherwise it opens the fee activity with request 4096 and
                // ends the jump.
                if (!loadingChapter && !switchingChapter && readFeeEnabled) {
                    APP.hideProgressDialog();
                    // Without chapter info from AutoBuySettings, the error view shows instead.
                    if ((chapterInfo = AutoBuySettings.getInstance().getChapterInfo()) != null) {
                        showSaleView(pendingRefresh);
                        showVipRenewTip();
                    } else {
                        CartoonPageView view = errorPageView;
                        if (view != null) {
                            view.showError();
                            setDanmuInfoVisibility(View.VISIBLE);
                        }
                    }
                    if (pendingRefresh) {
                        pendingRefresh = false;
                    }
                    handled = true;
                    break;
                }
                startActivityForResult(new Intent(this, ActivityFee.class), 4096);
                if (switchingChapter) {
                    switchingChapter = false;
                }
                handled = true;
                break;
            case 90061:
                APP.showToast(R.string.book_parse_error);
                hideProgressDialog();
                finish();
                handled = true;
                break;
            case 910008:
            case 910011:
                // 910008 and 910011 are consumed, but only the first 910008 calls
                // onChapterListUpdated.
                if (mCartoonReader != null && 910008 == what && !chapterListUpdated) {
                    chapterListUpdated = true;
                    onChapterListUpdated();
                }
                handled = true;
                break;
            case 910009:
                ToastUtil.show(APP.getString(R.string.chapterlist_update_fail));
                handled = true;
                break;
            case 910012:
            case 910017:
            case 910018: {
                // Each head message turns paging on again before the head is handled.
                setPagingEnabled(true);
                hideProgressDialog();
                CartoonHeadResult result = (CartoonHeadResult) message.obj;
                onHeadLoaded(result);
                // After a retried chapter (910017/910018), the reader's page is loaded again from
                // the new head when it is in range: page 3 of a 10-page chapter loads item 2.
                // 910012 skips this.
                if (910012 != message.what && loadingChapter) {
                    loadingChapter = false;
                    pendingRefresh = false;
                    if (result != null) {
                        CartoonPaintHead head = result.mHead;
                        if (head != null) {
                            List<PageInfo> pages = head.mPages;
                            if (pages != null) {
                                int size = pages.size();
                                CartoonReader reader = mCartoonReader;
                                if (size >= reader.pageId) {
                                    reader.mLoader.reset();
                                    CartoonReader reader1 = mCartoonReader;
                                    reader1.loadPage(result.mHead.mPages.get(reader1.pageId - 1), 11);
                                }
                            }
                        }
                    }
                }
                handled = true;
                break;
            }
            case 910015:
                onPageDownloaded((CartoonDownloadResult) message.obj);
                // Each downloaded page also schedules a floating-message check.
                checkShowFloatMessage();
                handled = true;
                break;
            case 910016:
                // 910016 is handled as a download too, but toasts a page error once per activity
                // when no DRM retry is running.
                if (showLoadError && !loadingChapter) {
                    APP.showToast(R.string.chapter_page_load_error);
                    showLoadError = false;
                }
                onPageDownloaded((CartoonDownloadResult) message.obj);
                handled = true;
                break;
            case 910019:
                onLastChapter((Boolean) message.obj);
                handled = true;
                break;
            case 910020:
                onFirstChapter();
                handled = true;
                break;
            case 910021: {
                Object obj = message.obj;
                // A missing tap action counts as 0, which does nothing.
                handleTapAction(obj == null ? 0 : ((Integer) obj).intValue());
                handled = true;
                break;
            }
            case 910025:
                showNetAlert();
                handled = true;
                break;
            case 910026:
                onNetChanged();
                handled = true;
                break;
            case 920008:
                closeNavigationIfIdle();
                handled = true;
                break;
            case 920014:
                onDanmuPublished();
                // 发布成功后继续刷新弹幕
            case 920015:
                updateDanmuCount(barrageHelper.getPage());
                barrageHelper.refresh(this, nightLayout, 1);
                handled = true;
                break;
            case 920027: {
                barrageHelper.setBarrageVisibility(View.GONE);
                barrageHelper.clear();
                EventMapData data = new EventMapData();
                BookItem item = mCartoonReader.getBookItem();
                String bookName = "";
                CartoonReader reader;
                String bookId;
                // Book name and id in the close-barrage event are empty without a book item.
                if (item != null && (reader = mCartoonReader) != null) {
                    bookName = reader.getBookItem().mName;
                    bookId = mCartoonReader.getBookId();
                } else {
                    bookId = "";
                }
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "close_barrage";
                data.cli_res_name = "\u957f\u6309\u5173\u95ed\u5f39\u5e55";
                Util.clickEvent(data);
                handled = true;
                break;
            }
            case 920028:
                barrageHelper.setBarrageVisibility(View.VISIBLE);
                handled = true;
                break;
            case 920029:
                barrageHelper.setActive(false);
                handled = true;
                break;
            case 920030:
                barrageHelper.playFrom(0, true);
                handled = true;
                break;
            case 920031:
                // The barrage is cleared only while no dialog is shown.
                if (!isShowDialog()) {
                    barrageHelper.clear();
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Unhandled messages go to the base class.
        return handled || super.handleMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 4096) {
            // Requests 8451 and 28672 end a fee flow. The loading flags are cleared, the chapter
            // cache is told, and an OK result turns paging off and reloads the error view.
            if (requestCode != 8451 && requestCode != 28672) {
                // An OK result from the settings opened by the push dialog turns the update
                // subscription on.
                if (requestCode == 36866 && -1 == resultCode) {
                    CartoonReader reader = mCartoonReader;
                    if (reader != null) {
                        reader.toggleUpdateSubscription();
                    }
                }
            } else {
                loadingChapter = false;
                pendingRefresh = false;
                ChapterCache.getInstance().onFeeFinished();
                if (-1 == resultCode) {
                    pagingEnabled = false;
                    errorPageView.reload();
                }
            }
        } else if (-1 == resultCode) {
            PluginRely.mRefreshBookDetail = true;
            CartoonPageView view = salePageView;
            if (view != null) {
                view.reload();
            }
        } else {
            if (resultCode == 0 && readFeeEnabled && getHandler() != null) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (errorPageView != null) {
                            reloadCurrentPage();
                        }
                    }
                }, 200L);
            }
            loadingChapter = false;
            pendingRefresh = false;
        }
    }

    @Override
    public void onBackPressed() {
        BarrageHelper helper = barrageHelper;
        if (helper != null) {
            helper.dismissPanel();
        }
        // Back first closes an open barrage editor and goes no further.
        if (editorView.getVisibility() == View.VISIBLE) {
            editorView.setVisibility(View.INVISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean screenPortrait = isScreenPortrait();
        CartoonPageView view = salePageView;
        if (view != null) {
            view.setScreenPortrait(screenPortrait);
        }
        adjustInfoPadding();
        // The orientation listener runs only in landscape, where the notch side can change.
        OrientationEventListener listener = orientationListener;
        if (listener != null) {
            if (screenPortrait) {
                listener.disable();
            } else {
                listener.enable();
            }
        }
        SparseArray<CartoonPaintHead> heads = headMap;
        // Bars and the barrage adjust only after a chapter has loaded.
        if (heads != null && heads.size() != 0) {
            if (screenPortrait) {
                SystemBarUtil.closeNavigationBar(this);
            }
            barrageHelper.onConfigChanged();
            ZyEditorView editor = editorView;
            if (editor != null) {
                editor.onConfigurationChanged(configuration);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The window is set up before super.onCreate, as the layout depends on it.
        ScreenHelper.initWindow(getWindow());
        super.onCreate(bundle);
        readFeeEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        hideSoftInput();
        setContentView(R.layout.browser_cartoon);
        // Soft input mode 32 is SOFT_INPUT_ADJUST_RESIZE, so the barrage editor resizes the
        // window.
        getWindow().setSoftInputMode(32);
        (editorView = (ZyEditorView) findViewById(R.id.cartoon_page_editor))
                .initControlBar(3, 30, new ZyEditorHelper.IInteractListener() {
            @Override
            public void submit(ZyEditorView view, String content) {
                barrageHelper.publish(content);
            }

            @Override
            public void insertBook(ZyEditorView view, String content) {}

            @Override
            public void insertImg(ZyEditorView view) {}
        });
        editorView.updateEditTextHint("", getString(R.string.editor_danmu_hint));
        editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void hide() {
                ActivityCartoon.this.closeNavigationIfIdle();
            }

            @Override
            public void show(int width, int height) {}
        });
        editorView.setVisibility(View.INVISIBLE);
        restScreenOn();
        // Stale head and download results left by an earlier reader are cleared before loading.
        CartoonHelper.setHeadResult(null);
        CartoonHelper.clearDownloadResults();
        orderedInReading = false;
        audioExposed = false;
        headMap = new SparseArray<>();
        chapterListUpdated = false;
        configChanger = new ConfigChanger();
        initViews();
        Bundle extras = getIntent().getExtras();
        // An intent without extras or a comic id finishes at once.
        if (extras == null) {
            finish();
            return;
        }
        ChapterCache.getInstance().retryChapters.clear();
        String cartoonId = extras.getString("cartoonId");
        int paintId = extras.getInt("paintId");
        int pageId = extras.getInt("pageId");
        if (StringUtil.isEmpty(cartoonId)) {
            APP.showToast(R.string.book_open_error);
            finish();
            return;
        }
        (mCartoonReader = new CartoonReader(cartoonId, paintId, pageId)).open();
        mCartoonReader.mLoader.start();
        openCartoon(cartoonId, paintId, pageId);
        updateCircleCount(cartoonId);
        loadPendant(cartoonId);
        APP.mNeedRefreshReadTime = true;
        mStartOpenBookTime = System.currentTimeMillis();
        if (mCartoonReader.getBookItem() != null) {
            editorView.initBEvent(cartoonId, mCartoonReader.getBookItem().mName, 3);
            FileDownloadManager.getInstance().removeRecommedDb(mCartoonReader.getBookItem().mFile,
                    mCartoonReader.getBookItem().mType, mCartoonReader.getBookItem().mBookID);
        }
        if (ScreenHelper.sIsNotch) {
            (orientationListener = new OrientationEventListener(this, 1) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Near 270 degrees (260 to 315), with display rotation 1, the mode becomes 1.
                    // Near 90 degrees (80 to 135), with rotation 3, it becomes 2. Each change
                    // redoes the info padding.
                    int degree = orientation % 360;
                    if (degree > 260 && degree < 315) {
                        if ((orientationMode == 2 || orientationMode == -1) && getDisplayRotation() == 1) {
                            orientationMode = 1;
                            adjustInfoPadding();
                        }
                    } else if (degree > 80 && degree < 135 && (orientationMode == 1 || orientationMode == -1)
                            && getDisplayRotation() == 3) {
                        orientationMode = 2;
                        adjustInfoPadding();
                    }
                }
            }).enable();
        }
    }

    @Override
    public void onCustomMultiWindowChanged(boolean inMultiWindow) {
        super.onCustomMultiWindowChanged(inMultiWindow);
        // The menu bars are fitted to the new window before the editor is told.
        adjustMenuForMultiWindow();
        ZyEditorView view = editorView;
        if (view != null) {
            view.onMultiWindowModeChanged(inMultiWindow);
        }
    }

    @Override
    public void onDestroy() {
        // The system brightness is restored before the reader's state is torn down.
        setBrightnessToSystem();
        AutoBuySettings.getInstance().clear();
        dealWithRefreshReadTime();
        barrageHelper.setActive(false);
        // The barrage releases its hold on both adapters.
        barrageHelper.release(listAdapter, pagerAdapter);
        orientationListener = null;
        if (pendantReloadRunnable != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(pendantReloadRunnable);
        }
        removeMessageView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key 25 is volume down and turns back a page, and key 24 is volume up and turns forward.
        // They work only with the volume-key setting on, no window open and pages loaded.
        if (keyCode == 25) {
            if (mControl.hasShowWindow()) {
                return false;
            }
            ChapterAdapterBase adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                turnPrevPage();
                return true;
            }
        } else if (keyCode == 24) {
            if (mControl.hasShowWindow()) {
                return false;
            }
            ChapterAdapterBase adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                turnNextPage();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key 82 is MENU and toggles the read menu.
        if (keyCode == 82) {
            toggleMenu();
            return true;
        }
        if (keyCode == 25) {
            if (mControl.hasShowWindow()) {
                return super.onKeyUp(keyCode, event);
            }
            ChapterAdapterBase adapter = getCurrentAdapter();
            // Volume keys that turned a page are also consumed on release, so the system volume
            // does not change.
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                return true;
            }
        } else if (keyCode == 24) {
            if (mControl.hasShowWindow()) {
                return super.onKeyUp(keyCode, event);
            }
            ChapterAdapterBase adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCurrAcvitity();
        Bundle extras = intent.getExtras();
        // An intent without extras finishes; otherwise the comic in it opens in this activity.
        if (extras == null) {
            finish();
            return;
        }
        String cartoonId = extras.getString("cartoonId");
        int paintId = extras.getInt("paintId");
        int pageId = extras.getInt("pageId");
        AutoBuySettings.getInstance().prepareLoad();
        openCartoon(cartoonId, paintId, pageId);
    }

    @Override
    public void onPause() {
        // Observers hear FALSE before the activity pauses.
        observable.notifyObservers(Boolean.FALSE);
        super.onPause();
        unregisterTimeReceiver();
        stopRestMinder();
        CartoonReader reader = mCartoonReader;
        if (reader != null) {
            reader.saveProgress();
        }
        editorView.onPause();
        barrageHelper.setActive(false);
        OrientationEventListener listener = orientationListener;
        if (listener != null) {
            listener.disable();
        }
        // Reading time, barrage and stats pause together.
        readDuration.pause();
        barrageHelper.setPaused(true);
        ReaderPanel panel = statsHelper;
        if (panel != null) {
            panel.pause();
        }
    }

    @Override
    public void onResume() {
        // Observers hear TRUE before the rest of resume.
        adjustInfoPadding();
        observable.notifyObservers(Boolean.TRUE);
        super.onResume();
        netInfoText = BookOfflineHelper.getNetTypeName();
        updateNetInfo();
        registerTimeReceiver();
        startRestMinder();
        initSystemBar();
        closeNavigationIfIdle();
        // A successful order during the pause counts as ordered in reading.
        if (AutoBuySettings.getInstance().isOrderSuccess()) {
            orderedInReading = true;
        }
        syncAutoOrder();
        restoreLandscape();
        setBrightnessToConfig();
        // A head or download result stored by CartoonHelper is applied now. Only the download for
        // the current page is used, and the rest are cleared.
        CartoonHeadResult result = CartoonHelper.getHeadResult();
        if (result != null) {
            onHeadLoaded(result);
            CartoonHelper.setHeadResult(null);
        }
        List<CartoonDownloadResult> list = CartoonHelper.getDownloadResults();
        if (list != null && list.size() > 0) {
            for (CartoonDownloadResult downloadResult : list) {
                if (downloadResult != null && downloadResult.mPaintId == mCartoonReader.getPaintId()
                        && downloadResult.mPageId == mCartoonReader.getPageId()) {
                    onPageDownloaded(downloadResult);
                    break;
                }
            }
            CartoonHelper.clearDownloadResults();
        }
        // Coming back from the VIP page ends the DRM retry and reloads the current page.
        if (returnFromVip) {
            loadingChapter = false;
            pendingRefresh = false;
            reloadCurrentPage();
            returnFromVip = false;
        }
        // The duration tracker is made once and restarted on each resume.
        if (readDuration == null) {
            readDuration = ReadDuration.create();
        }
        readDuration.setReadType("read").setBookId(mCartoonReader.getBookId()).setBookSrc(mCartoonReader.getBookSource())
                .setBookType("epub");
        readDuration.start();
        editorView.onResume();
        mCartoonReader.onResume();
        barrageHelper.setActive(true);
        if (orientationListener != null && ScreenHelper.sIsNotch && !isScreenPortrait()) {
            orientationListener.enable();
        }
        // With the top info bar turned off the floating message view is removed; otherwise a
        // pending pendant reload runs now.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar) {
            View view = messageView;
            if (view == null) {
                return;
            }
            if (view.getParent() != null) {
                ((ViewGroup) messageView.getParent()).removeView(messageView);
            }
        } else if (pendantReloadPending && !TextUtils.isEmpty(pendantBookId)) {
            loadPendant(pendantBookId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends the reading-duration event when the activity stops.
        readDuration.event(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus refits the menu bars.
        if (hasFocus) {
            adjustMenuForMultiWindow();
        }
        CartoonReader reader = mCartoonReader;
        // Losing focus saves progress.
        if (reader != null && !hasFocus) {
            reader.saveProgress();
        }
    }

    @Override
    public void onDownloadProgress(CartoonDownloadResult result) {
        // Only the open read menu shows the downloading count.
        if (mControl.isShowing(900000000)) {
            WindowCartoonRead window = readWindow;
            if (window != null && mCartoonReader != null) {
                window.changeDownloadNum(DownloadCenter.getInstance().getDownloadingCount(mCartoonReader.getBookId()));
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    private void onChapterListUpdated() {}

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isReadingPage() {
        return true;
    }

    @Override
    public boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public void onNightChanged() {}

    public class ObservableFlag extends Observable {
        /**
         * Observable notifies only after setChanged, so it is set on every call and each
         * notification reaches the adapters.
         */
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    }

    /**
     * ViewPager 的翻页监听
     */
    public class PageChangeListener implements CartoonViewPager.PageListener {
        public PageChangeListener() {}

        @Override
        public void onPageScrollStateChanged(int state) {
            // States 0 and 1 notify TRUE and state 2 notifies FALSE; every state goes to the
            // barrage.
            if (state != 0 && state != 1) {
                if (state == 2) {
                    observable.notifyObservers(Boolean.FALSE);
                }
            } else {
                observable.notifyObservers(Boolean.TRUE);
            }
            barrageHelper.onScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            PageInfo page = pagerAdapter.get(position);
            if (page == null) {
                return;
            }
            // A page with a head becomes the reader's position and updates the labels.
            if (page.paintHead != null) {
                mCartoonReader.setPosition(page.paintHead.mChapID, page.pageIndex);
                updatePageInfo(page);
                updateNetInfo();
            }
            int pageIndex = page.pageIndex;
            // Selecting the head marker (Integer.MIN_VALUE) loads the chapter before the first
            // one. The tail marker (Integer.MAX_VALUE) loads the one after the last.
            if (pageIndex == Integer.MIN_VALUE) {
                loadPaint(pagerAdapter.getFirstPaintId() - 1, 11);
                return;
            }
            if (pageIndex == Integer.MAX_VALUE) {
                loadPaint(pagerAdapter.getLastPaintId() + 1, 11);
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {}
    }

    /**
     * 列表模式的滚动监听
     */
    public class ListScrollListener implements CartoonListView.ScrollListener {
        public ListScrollListener() {}

        @Override
        public void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            CartoonPageView firstChild = (CartoonPageView) view.getChildAt(0);
            int position;
            // The row below becomes current once the first row's bottom is above mid-list: with
            // height 1000 and a first bottom at 300, it is firstVisibleItem+1.
            if (firstChild != null && firstChild.getBottom() < view.getHeight() / 2) {
                position = firstVisibleItem + 1;
            } else {
                position = firstVisibleItem;
            }
            PageInfo item = (PageInfo) listAdapter.getItem(position);
            int recyclePosition = firstVisibleItem - 2;
            // When a row exists two above the first visible one, the page two rows above the
            // chosen row is recycled.
            if (recyclePosition >= 0 && listAdapter.getItem(recyclePosition) != null) {
                CartoonListAdapter adapter = listAdapter;
                position -= 2;
                if ((PageInfo) adapter.getItem(position) != null) {
                    ((PageInfo) listAdapter.getItem(position)).recycle();
                }
            }
            // at the list's end its last row is the current one: a paid chapter's row there goes no higher
            final PageInfo last = (PageInfo) listAdapter.getItem(totalItemCount - 1);
            if (!listView.canScrollList(1)) {
                item = last;
            } else if (listScrollState == 0 && BookOfflineHelper.isFeePage(last) && mCartoonReader.paintId == last.paintHead.mChapID) {
                // pages come in above the paid row the reader is on, or its sale, push it off the end: the list goes back there, its sale with it
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listAdapter.getPosition(last.paintHead.mChapID, last.pageIndex));
                        getHandler().sendEmptyMessage(600);
                    }
                });
                return;
            }
            // The reader's position and labels change only when the current row's page differs
            // from the reader's.
            if (item != null && item.paintHead != null && (mCartoonReader.paintId != item.paintHead.mChapID
                    || mCartoonReader.pageId != item.pageIndex)) {
                mCartoonReader.setPosition(item.paintHead.mChapID, item.pageIndex);
                updatePageInfo(item);
            }
            // The barrage is nudged with state -1 while it is idle.
            if (barrageHelper.getScrollState() == 0) {
                barrageHelper.onScrollStateChanged(-1);
            }
        }

        @Override
        public void onScrollStateChanged(AdapterView view, int scrollState) {
            // Every state goes to the barrage. 0 and 1 notify TRUE and 2 notifies FALSE.
            listScrollState = scrollState;
            barrageHelper.onScrollStateChanged(scrollState);
            if (scrollState != 0) {
                if (scrollState != 1) {
                    if (scrollState == 2) {
                        observable.notifyObservers(Boolean.FALSE);
                    }
                } else {
                    observable.notifyObservers(Boolean.TRUE);
                }
            } else {
                observable.notifyObservers(Boolean.TRUE);
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int childCount = listView.getChildCount();
                int count = listAdapter.getCount();
                int lastVisiblePosition = firstVisiblePosition + childCount - 1;
                int paintId = mCartoonReader.getPaintId();
                updateNetInfo();
                // Settling is handled only when the first and last visible rows are inside the
                // adapter.
                if (firstVisiblePosition >= 0 && firstVisiblePosition < count && lastVisiblePosition >= 0
                        && lastVisiblePosition < count) {
                    PageInfo first = (PageInfo) listAdapter.getItem(firstVisiblePosition);
                    PageInfo last = (PageInfo) listAdapter.getItem(lastVisiblePosition);
                    if (first != null && last != null) {
                        barrageHelper.setVisibleCount(childCount);
                        boolean shouldLoad = false;
                        CartoonPageView firstChild = (CartoonPageView) view.getChildAt(0);
                        // The current row is chosen as in onScroll; at the end of the list it is
                        // the last row.
                        int position = firstChild != null && firstChild.getBottom() < view.getHeight() / 2
                                ? firstVisiblePosition + 1 : firstVisiblePosition;
                        PageInfo current = (PageInfo) listAdapter.getItem(position);
                        if (!listView.canScrollList(1)) {
                            current = last;
                        }
                        if (current != null && current.paintHead != null) {
                            updatePageInfo(current);
                            mCartoonReader.setPosition(current.paintHead.mChapID, current.pageIndex);
                        }
                        CartoonPaintHead head;
                        // Loading is allowed when the first row has no page head, or is the last
                        // page of its chapter.
                        if (first == null || (head = first.paintHead) == null || head.getPageSize() == first.pageIndex) {
                            shouldLoad = true;
                        }
                        // With the head marker visible, the chapter before the reader's is loaded.
                        if (first.pageIndex == Integer.MIN_VALUE && shouldLoad) {
                            loadPaint(paintId - 1, 11);
                            return;
                        }
                        if (last.pageIndex == Integer.MAX_VALUE && shouldLoad) {
                            if (view.getChildCount() > 0) {
                                CartoonPageView lastChild = (CartoonPageView) view.getChildAt(view.getChildCount() - 1);
                                // With the tail marker visible, the next chapter is loaded only
                                // when the last child starts above the list's bottom, or when the
                                // list has no children.
                                if (lastChild != null && lastChild.getTop() < view.getHeight()) {
                                    loadPaint(paintId + 1, 11);
                                }
                            } else {
                                loadPaint(paintId + 1, 11);
                            }
                        }
                    }
                }
            }
        }
    }
}
