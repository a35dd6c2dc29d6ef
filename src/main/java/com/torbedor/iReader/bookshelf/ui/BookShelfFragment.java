package com.torbedor.iReader.bookshelf.ui;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookExposeEvent;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;
import com.torbedor.iReader.bookshelf.rec.adapter.ShelfRecBookPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.polyeye.TwoLevelLoading;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyPolyEyesFrameLayout;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyTwoLevel;
import com.torbedor.iReader.bookshelf.ui.view.SimilarFloatView;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.BookshelfMoreHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;


import app.analytics.BookJumper;
import app.analytics.SensorsTracker;
import com.torbedor.iReader.read.Book.BookItem;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import app.misc.BookShelf;

import shelfview.BookShelfView;


import app.bookshelf.ReadTimeRewardDialog;
import app.bookshelf.RecommendPanel;
import bookshelf.BookShelfManager;
import app.bookshelf.ShelfChangeNotifier;

import shelfhelper.DragHelper;
import listener.FolderChangeListener;

import app.fee.BookShelfRecPresenter;




import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.rec.bean.BookShelfRankBean;
import com.torbedor.iReader.bookshelf.rec.bean.ReadTimeTaskBean;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.bookshelf.ui.bookDetail.BookDetailPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.polyeye.ITouchEvent;
import com.torbedor.iReader.bookshelf.ui.polyeye.PolyEyeTool;
import com.torbedor.iReader.bookshelf.ui.view.CustomActionProvider;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.Ebk3Downloader;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.BSCircleTagTextView;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.HttpChannel;
import com.vellelor.iReaderFree.R;

import actionbar.BadgeActionProvider;
import apistat.StartupReporter;
import settings.AppSettings;
import app.book.BookItem2;
import app.bookshelf.BookCoverDrawable;
import app.bookshelf.BookFolderAdapter;
import app.bookshelf.BookShelfAdapter;
import app.bookshelf.BookshelfDialogs;
import app.bookshelf.LaunchRouter;
import app.bookshelf.NotificationSwitchHelper;
import app.bookshelf.ShelfTableInitializer;
import app.misc.BookDeleteThread;
import app.misc.BookPurchaseManager;
import app.misc.DialogManager;
import app.misc.TempAssetManager;
import app.misc.VoiceBookManager;
import app.readtime.ReadTimeDataSource;
import app.welfare.RewardInfo;
import book.BookManager;
import cartoon.CartoonCacheManager;
import bookdetail.BookDetailPanel;
import bookitem.ShelfSortInfo;
import bookmodel.BookCoverInfo;
import c5.BookOfflineHelper;
import com.torbedor.iReader.bookshelf.search.SearchDataManager;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.Platform.msg.channel.ChannelConfigManager;
import c6.DownloadManager2;
import download.DownloadStarter;
import e3.ShelfNavigator;
import e8.BookOpener;
import floating.FloatingViewManager;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowHelper;
import ia.BookDirProvider;
import shelf.BookContent;
import shelfevent.IBottomClickListener;
import loading.RingLoadingDrawable;
import notebook.HwnNoteInfo;
import notebook.NotebookManager;
import org.json.JSONException;
import org.json.JSONObject;
import player.BasePlayerListener;
import player.PluginManager2;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.DB.ReadRecordManager;
import s3.RequestSigner;
import com.torbedor.iReader.bookshelf.manager.BookShelfOpenHelper;
import shelfcore.ShelfDataSource;
import shelfhelper.DialogCallback;
import com.torbedor.iReader.bookshelf.item.BookShelfAnimBean;
import app.bookshelf.ShelfItem;
import startup.StartupManager;
import store.BookRelationStore;
import thread.ThreadPoolHelper;
import tracker.BookShelfTracker;
import tts.TtsSessionManager;
import u7.OfficeFileHelper;
import util.StringUtil;
import v7.ShelfRefreshListener;
import web.Browser;
import xa.AnimationHelper;
import app.support.TabStatistics;
import d6.SoftUpdateManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bookshelf screen. It forwards most listener work to static helpers that take the fragment as
 * their first argument, so each listener below only chooses which helper to call and when.
 */
public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginFinishListener, ShelfChangeNotifier.ShelfChangeListener {
    public boolean hasPendingTask = false;
    @Nullable
    public Runnable pendingTask = null;

    public interface ShelfCallback {
        void onBarHidden();

        void onEnd();
    }

    public enum OpenMode {
        NONE,
        Animation
    }

    // 书架编辑状态枚举
    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    public static final String EMPTY_STRING = "";
    public static final Object dialogToken = new Object();
    /**
     * These sizes are worked out once, when the class loads, from the application context. A later
     * density change does not update them.
     */
    public static final int PLAY_TREND_PADDING_H = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int MEDIUM_PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 10);
    public static final int LARGE_PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 52);
    public static final int gridSpacingPx = Util.dipToPixel2(APP.getAppContext(), 5);
    /**
     * Static fields are shared by every instance of this fragment.
     */
    public static boolean animationEnabled = true;
    /**
     * The plugin long-press listeners are static, so a registered listener outlives any single
     * fragment. HashSet ignores duplicate registrations.
     */
    public static HashSet<PluginRely.IPluginShelfLongClickListener> pluginLongClickListeners = new HashSet<>();
    public GuideUI guideUI;
    public Point firstPoint;
    public EditText classNameEdit;
    public android.view.MenuItem menuItem;
    public android.view.MenuItem deleteMenuItem;
    public FolderPagerAdapter folderPagerAdapter;
    public android.view.MenuItem editMenuItem;
    public PlayTrendsView playTrendsView;
    public TextView editDoneText;
    public TextView selectCountText;
    public TextView bottomTextView;
    public View clearInputView;
    public int topOffset;
    public View bottomView;
    public BookImageView animBookImage;
    public BookShelfMenuHelper menuHelper;
    public WindowControl windowControl;
    public int scrollOffset;
    public String folderName;
    public ZYDialog sortDialog;
    public DragHelper dragHelper;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * 记录时长
     */
    public ReadTimeLayout readTimeLayout;
    public Bitmap coverBitmap;
    public BookshelfMoreHelper moreHelper;
    public FrameLayoutWithListener rootLayout;
    /**
     * 上次点击时间，用于防止双击
     */
    public long lastClickTime;
    public ViewPager recPager;
    public ShelfRecBookPagerAdapter recPagerAdapter;
    public View newFolderLayout;
    public ObjectAnimator showAnimator;

    // 功能按钮相关
    public ZYToolbar toolbar;
    public ObjectAnimator hideAnimator;
    public SimilarFloatView similarFloatView;
    public View topView;
    public BookShelfFrameLayout shelfFrame;
    public static boolean sRefreshOnResume = true;
    public MyPolyEyesFrameLayout polyEyesLayout;
    public MyTwoLevel twoLevelView;
    public TwoLevelLoading twoLevelLoading;
    public BookReadTaskRewardView rewardView;
    public ViewShelfHeadParent shelfHeadParent;
    public ViewGridBookShelf gridShelf;
    public FolderViewPager folderPager;
    public OpenBookView openBookView;
    public ProgressDialogHelper progressHelper;
    public TitleBar titleBar;
    public ReadTimeRewardDialog readTimeRewardDialog;
    /**
     * Durations are in milliseconds.
     */
    public long animDuration = 250L;
    public long shortAnimDuration = 150L;
    /**
     * 页面当前模式，默认为普通页面
     */
    public ShelfMode shelfMode = ShelfMode.Normal;
    public BookItem2 currentBook = null;
    public boolean isAnimating = false;
    public boolean isFolderOpening = false;
    public boolean isDragging = false;
    public boolean isNeedRefresh = false;
    public boolean isClosing = false;
    public int selectedCount = 0;
    /**
     * 书架首页右上角更多菜单
     */
    public ArrayList<MenuItem> menuItems = null;
    public boolean isMenuShowing = false;
    public int sortType = 0;
    public boolean isFirstLoad = true;
    public int refreshCount = 0;
    public boolean isRecShowing = false;
    public boolean isGuideShowing = false;
    public boolean isTwoLevelOpened = false;
    public ViewGridBookShelf.DrawCompleteListener drawCompleteListener = new ViewGridBookShelf.DrawCompleteListener() {
        @Override
        public void onDrawComplete() {
            // The listener removes itself after the first completed draw, so it runs only once.
            BookShelfFragment.getGridView(BookShelfFragment.this).setDrawCompleteListener(null);
        }
    };
    public View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored until the presenter exists, and also while a quick repeat click
            // is in progress.
            if (BookShelfFragment.getFragmentPresenter(BookShelfFragment.this) != null && !Util.inQuickClick()) {
                if (BookShelfFragment.this.isClickIntercepted()) {
                    return;
                }
                // The view's Integer tag holds the action bar button id. Views with no tag, or a
                // tag of another type, are ignored.
                if (view.getTag() != null && view.getTag() instanceof Integer) {
                    switch ((Integer) view.getTag()) {
                        case com.vellelor.iReaderFree.R.id.actionbar_bookshelf_history:
                            BookShelfFragment.onHistoryClick(BookShelfFragment.this);
                            break;
                        case com.vellelor.iReaderFree.R.id.actionbar_bookshelf_plus:
                            BookShelfFragment.onPlusClick(BookShelfFragment.this);
                            break;
                        case com.vellelor.iReaderFree.R.id.actionbar_bookshelf_search:
                            BookShelfFragment.onSearchClick(BookShelfFragment.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    public float headScrollRatio = 1.0F;
    public ViewShelfHeadParent.OnHeadScrollChangedListener headScrollListener = new ViewShelfHeadParent.OnHeadScrollChangedListener() {
        @Override
        public void onScrollChanged(int scrollY) {
            // The head is pulled out with a negative scroll: ratio 1.0 is the head fully out.
            float ratio = Math.max(0f, Math.min(1f, -scrollY / (float) ViewShelfHeadParent.HEAD_HEIGHT));
            BookShelfFragment.setHeadScrollRatio(BookShelfFragment.this, ratio);
            BookShelfFragment fragment = BookShelfFragment.this;
            if (fragment.shelfMode == ShelfMode.Normal) {
                // The two backgrounds cross-fade in normal mode. At ratio 1.0 the background is
                // 255 and the overlay is 0; at 0.5 both are 127.
                BookShelfFragment.getTopBackgroundView(fragment).getBackground().setAlpha((int) (ratio * 255.0F));
                BookShelfFragment.getTopOverlayView(BookShelfFragment.this).getBackground().setAlpha((int) ((1.0F - ratio) * 255.0F));
            } else {
                // In edit modes the background only reaches 114 of 255 at ratio 1.0, and the
                // overlay stays fully transparent.
                BookShelfFragment.getTopBackgroundView(fragment).getBackground().setAlpha((int) (114.0F * ratio));
                BookShelfFragment.getTopOverlayView(BookShelfFragment.this).getBackground().setAlpha(0);
            }
            // fully expanded head
            if (1.0 == ratio) {
                BookShelfFragment.getShelfHeadParent(BookShelfFragment.this).onExpanded();
                // The global flag is cleared before the network check. When offline, the pending
                // refresh is dropped rather than kept for the next expansion.
                if (APP.mNeedRefreshReadTime) {
                    APP.mNeedRefreshReadTime = false;
                    if (!NetworkUtil.isNetworkUnavailable()) {
                        BookShelfFragment.getReadTimeLayout(BookShelfFragment.this).refresh(true);
                        // This return skips nothing, because it is already the last step in the
                        // expanded branch.
                        return;
                    }
                }
            } else {
                BookShelfFragment.getShelfHeadParent(BookShelfFragment.this).onCollapsed();
            }
        }
    };
    public View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sort buttons do nothing until the sort menu items exist. Without this check the
            // get below would throw.
            if (BookShelfFragment.getSortMenuItems(BookShelfFragment.this) == null) {
                return;
            }
            int id = view.getId();
            int sortIndex = 0;
            String sortName;
            switch (id) {
                case com.vellelor.iReaderFree.R.id.bookshelf_sort_by_folder:
                    sortIndex = 2;
                    sortName = APP.getString(com.vellelor.iReaderFree.R.string.bookshelf_sort_by_folder);
                    break;
                case com.vellelor.iReaderFree.R.id.bookshelf_sort_by_local:
                    sortIndex = 3;
                    sortName = APP.getString(com.vellelor.iReaderFree.R.string.bookshelf_sort_by_local);
                    break;
                case com.vellelor.iReaderFree.R.id.bookshelf_sort_by_name:
                    sortIndex = 1;
                    sortName = APP.getString(com.vellelor.iReaderFree.R.string.bookshelf_sort_by_name);
                    break;
                case com.vellelor.iReaderFree.R.id.bookshelf_sort_by_time:
                    sortName = APP.getString(com.vellelor.iReaderFree.R.string.bookshelf_sort_by_time);
                    break;
                default:
                    sortName = "";
                    break;
            }
            BookShelfFragment fragment = BookShelfFragment.this;
            // The sort index selects a position in menuItems. Name maps to 1, folder to 2 and
            // local to 3. Time, and any view id not listed, keep the default 0, so the list must
            // hold at least four items in that order.
            BookShelfFragment.applySortMenuItem(fragment, (MenuItem) BookShelfFragment.getSortMenuItems(fragment).get(sortIndex));
            ZYDialog dialog = BookShelfFragment.this.secondaryDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // The sort index is sent as text, so the time sort, and any unmatched id, is reported
            // as "0" with the matching label. An unmatched id sends an empty label.
            BookJumper.trackEvent("button", "" + sortIndex, sortName, "window", "\u6392\u5e8f\u5f39\u7a97", "edit");
        }
    };
    public ShelfItemClickListener itemClickListener = new ShelfItemClickListener() {
        @Override
        public void onItemClick(int type, BookImageView view) {
            // The grid reports taps only; long presses go to longClickListener. type tells the
            // main grid (0) from a folder grid (1).
            int clickType = 0;
            int position = view == null || view.getParent() == null ? -1
                    : ((android.widget.AdapterView<?>) view.getParent()).getPositionForView(view);
            if (view != null && MainTabConfig.isCurrentTabBookshelf()) {
                BookImageView bookImage = BookShelfFragment.findBookImageView(BookShelfFragment.this, view);
                if (bookImage == null) {
                    LOG.e(new Throwable());
                    return;
                }
                if (BookShelfFragment.this.isClickIntercepted()) {
                    return;
                }
                BookShelfFragment fragment = BookShelfFragment.this;
                ShelfMode mode = fragment.shelfMode;
                // Edit_Normal and Eidt_Drag both send clicks to edit handling. Only Normal mode
                // opens books and folders.
                if (mode != ShelfMode.Edit_Normal && mode != ShelfMode.Eidt_Drag) {
                    if (fragment.isOpenBlocked()) {
                        return;
                    }
                    if (BookShelfFragment.isFolderAnimating(BookShelfFragment.this)) {
                        return;
                    }
                    // A clickType of 0 is a normal tap. Any other value opens the book menu
                    // instead of opening the book.
                    if (clickType == 0) {
                        if (bookImage.isFolder) {
                            BookShelfFragment.openFolder(BookShelfFragment.this, bookImage);
                        } else {
                            // Exposure events that are pending are reported before a book opens,
                            // so they go out ahead of the click.
                            Map<String, BookExposeEvent> exposeEvents = BookShelfFragment.getExposeTracker(BookShelfFragment.this).getExposeEvents();
                            BookShelfFragment.this.reportExposeEvents(exposeEvents);
                            BookItem2 book = bookImage.getBookItem(0);
                            // The "add more" placeholder item jumps to the main page rather than
                            // opening anything.
                            if (BookShelfFragment.isAddMoreBookItem(BookShelfFragment.this, book)) {
                                PluginRely.jumpToMainPage(BookShelfFragment.this.getActivity(), 1);
                                SensorsTracker.trackButtonClick("\u4e66\u67b6\u9875", "libraryClickAddMoreBook", "");
                                return;
                            }
                            if (book != null && book.type == 29) {
                                EventMapData data = new EventMapData();
                                data.page_type = "bookshelf";
                                data.page_name = "\u4e66\u67b6\u9875";
                                data.cli_res_type = "note";
                                Util.clickEvent(data);
                            }
                            // The changed state is recorded and the clicked book cleared before
                            // canOpenBook runs. Both happen even when the book then does not open.
                            BookShelfFragment.setBookChanged(BookShelfFragment.this, BookShelf.getInstance().isBookChanged(book));
                            BookShelfFragment.setClickedBook(BookShelfFragment.this, null);
                            if (BookShelfFragment.canOpenBook(BookShelfFragment.this, book)) {
                                // PDF books ask for a plugin update first when one is pending
                                if (book != null && book.type == 12 && SlideManager.getInstance().needUpdatePdfPlugin()) {
                                    String tip = APP.getString(com.vellelor.iReaderFree.R.string.tip_confirm_update_pdf);
                                    APP.showDialog(APP.getString(com.vellelor.iReaderFree.R.string.update_tip), tip,
                                            com.vellelor.iReaderFree.R.array.alert_btn_d, new IDefaultFooterListener() {
                                        @Override
                                        public void onEvent(int event, Object data) {
                                            // Dialog event 1 leaves without opening the book.
                                            // Event 11 starts the PDF plugin. Any other event
                                            // opens the book as usual.
                                            if (event == 1) {
                                                return;
                                            }
                                            if (event == 11) {
                                                Plugin.startPluginPDF(APP.getCurrActivity());
                                            } else {
                                                BookShelfFragment fragment1 = BookShelfFragment.this;
                                                BookItem2 clickedBook = book;
                                                // book was already checked for null on the way into
                                                // this branch, so clickedBook.type cannot throw
                                                // here.
                                                BookShelfFragment.openBook(fragment1, clickedBook, view,
                                                        FileItem.isOffice(clickedBook.type) ? OpenMode.NONE : OpenMode.Animation);
                                            }
                                        }
                                    }, null);
                                } else if (book != null) {
                                    EventMapData data = new EventMapData();
                                    data.page_type = "bookshelf";
                                    data.page_name = "\u4e66\u67b6\u9875";
                                    data.cli_res_type = "bk";
                                    // The position is the adapter position as received, written as
                                    // text.
                                    data.cli_res_id = String.valueOf(book.bookId);
                                    data.cli_res_name = book.name;
                                    data.cli_res_pos = String.valueOf(position);
                                    ArrayMap<String, String> extras = new ArrayMap<>();
                                    extras.put("booktype", BookJumper.formatBookType(book.bookType));
                                    data.ext = extras;
                                    Util.clickEvent(data);
                                    BookShelfFragment.openBook(BookShelfFragment.this, book, view,
                                            FileItem.isOffice(book.type) ? OpenMode.NONE : OpenMode.Animation);
                                }
                            }
                        }
                    } else {
                        BookItem2 book = bookImage.getBookItem(0);
                        BookShelfFragment.setBookChanged(BookShelfFragment.this, BookShelf.getInstance().isBookChanged(book));
                        BookShelfFragment.onBookMenuClick(BookShelfFragment.this, book);
                    }
                } else {
                    BookShelfFragment.onEditModeItemClick(BookShelfFragment.this, type, bookImage);
                }
            }
        }
    };
    public View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Quick repeated clicks are dropped before any of the branches below.
            if (Util.inQuickClick()) {
                return;
            }
            if (view == BookShelfFragment.getNewFolderLayout(BookShelfFragment.this)) {
                // Folder creation is refused while the edit animation runs or another operation
                // holds the busy flag.
                if (BookShelfFragment.isEditAnimating(BookShelfFragment.this) || BookShelfFragment.isBusy(BookShelfFragment.this)) {
                    return;
                }
                BEvent.event("ps_newfile");
                BookShelfFragment fragment = BookShelfFragment.this;
                BookShelfFragment.createFolder(fragment, fragment.getActivity());
            } else if (view == BookShelfFragment.getEditDoneText(BookShelfFragment.this)) {
                BookShelfFragment.onEditDone(BookShelfFragment.this);
            } else if (view == BookShelfFragment.getSelectView(BookShelfFragment.this)) {
                BookShelfFragment.onSelectClick(BookShelfFragment.this);
            } else if (view == BookShelfFragment.getMaskView(BookShelfFragment.this)) {
                if (BookShelfFragment.getPopupView(BookShelfFragment.this).getVisibility() == View.VISIBLE) {
                    BookShelfFragment.hidePopup(BookShelfFragment.this);
                }
            } else if (view == BookShelfFragment.getClearInputView(BookShelfFragment.this)) {
                // Clears the folder name input box.
                BookShelfFragment.getSearchInput(BookShelfFragment.this).setText("");
            }
        }
    };
    public boolean isProcessingMove = false;
    public AdapterView.OnItemClickListener folderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The busy flag keeps two moves from running at once. It is set here and cleared only
            // after the shelf has returned to normal mode and the scroll has been posted.
            if (BookShelfFragment.isBusy(BookShelfFragment.this)) {
                return;
            }
            BookShelfFragment.setBusy(BookShelfFragment.this, true);
            // Clicks stay disabled while the move is in progress.
            BookShelfFragment.setClickable(BookShelfFragment.this, false);
            BookImageView bookImage = BookShelfFragment.findBookImageView(BookShelfFragment.this, view);
            // bookImage is used without a null check, unlike itemClickListener. A view with no
            // BookImageView would throw here.
            String targetFolder = bookImage.getFolderName();
            BookShelfFragment.setMoveStarted(BookShelfFragment.this, true);
            // back to normal mode and scroll to top once the books are moved
            Runnable onMoved = new Runnable() {
                @Override
                public void run() {
                    BookShelfFragment.this.changeShelfMode(ShelfMode.Normal, null, new ShelfCallback() {
                        @Override
                        public void onBarHidden() {
                            // The scroll and the busy reset are posted to the main looper, so they
                            // run after the bar-hidden callback returns.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    BookShelfFragment.getGridView(BookShelfFragment.this).smoothScrollToPosition(0);
                                    BookShelfFragment.setBusy(BookShelfFragment.this, false);
                                }
                            });
                        }

                        @Override
                        public void onEnd() {}
                    });
                }
            };
            // Logs the display mode and the target folder name with the move event.
            ArrayMap map = new ArrayMap<>();
            map.put("set", "" + BookShelfManager.getInstance().getDisplayMode());
            map.put("cag", "" + targetFolder);
            BEvent.event("mu0202", map);
            BookShelfFragment.showProgress(BookShelfFragment.this,
                    APP.getString(com.vellelor.iReaderFree.R.string.bksh_dialog_processing));
            // onMoved is passed in and is expected to run after the books have moved. The busy
            // flag is released only through that path.
            BookShelfFragment.moveBooksToFolder(BookShelfFragment.this, bookImage, targetFolder, onMoved);
        }
    };
    public BookShelfFrameLayout.ClickShadowAreaListener shadowAreaListener = new BookShelfFrameLayout.ClickShadowAreaListener() {
        @Override
        public void onShadowAreaClick(View view) {
            if (view == BookShelfFragment.getFolderFrame(BookShelfFragment.this)) {
                // A tap on the folder frame closes an open popup first. Only a later tap, with no
                // popup showing, closes the folder.
                if (BookShelfFragment.getPopupView(BookShelfFragment.this).getVisibility() == View.VISIBLE) {
                    BookShelfFragment.hidePopup(BookShelfFragment.this);
                    return;
                }
                // The folder closes only while its frame is on screen.
                if (BookShelfFragment.getFolderFrame(BookShelfFragment.this) != null
                        && BookShelfFragment.getFolderFrame(BookShelfFragment.this).isShown()) {
                    BookShelfFragment.closeFolder(BookShelfFragment.this, null, null);
                }
            } else if (view == BookShelfFragment.getEditFrame(BookShelfFragment.this)
                    && BookShelfFragment.getEditFrame(BookShelfFragment.this) != null
                    && BookShelfFragment.getEditFrame(BookShelfFragment.this).isShown()) {
                BookShelfFragment.closeEditFrame(BookShelfFragment.this, false, null);
            }
        }
    };
    public BookShelfManager.Listener shelfManagerListener = new BookShelfManager.Listener() {
        @Override
        public void onChanged(int state) {
            // Any shelf manager change reloads the shelf, whatever the state value is.
            BookShelfFragment.this.refreshShelf();
        }
    };
    public ShelfItemLongClickListener longClickListener = new ShelfItemLongClickListener() {
        @Override
        public void onItemLongClick(int clickType, BookImageView view) {
            if (view == null) {
                return;
            }
            // clickType 1 is logged as event type 2. Any other click type is logged as 1.
            int eventType = 1;
            if (clickType == 1) {
                eventType = 2;
            }
            // Drag mode is entered before plugin listeners are told, so they see the shelf already
            // in edit mode.
            BookShelfFragment.this.changeShelfMode(ShelfMode.Eidt_Drag, view, null);
            gridShelf.addDragView(null, new BookDragView(getActivity()));
            if (!BookShelfFragment.getPluginLongClickListeners().isEmpty()) {
                for (PluginRely.IPluginShelfLongClickListener listener : (HashSet<PluginRely.IPluginShelfLongClickListener>) BookShelfFragment.getPluginLongClickListeners()) {
                    listener.onLongClick(clickType);
                }
            }
            BookJumper.trackEvent("open", "", "", "", "", "edit");
            BEvent.event("mu02", eventType);
        }
    };
    public FolderChangeListener folderNameListener = new FolderChangeListener() {
        @Override
        public void onChangeFolder(String name) {
            BookShelfFragment.onFolderNameInput(BookShelfFragment.this, name);
        }
    };
    public TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The toast shows on every edit while the text is 10 or more characters long. The text
            // itself is never cut short.
            if (editable.length() >= 10) {
                APP.showToast(com.vellelor.iReaderFree.R.string.search_input_limit);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };
    public GuideUI guideView;
    public boolean guideFlag;
    public boolean isRefreshing;
    public TextView editButton;
    public View emptyView2;
    public View contentView2;
    public LinearLayout editBarLayout;
    public TextView refreshResultText;
    public FrameLayout bannerLayout;
    public EditShelfBottomLayout bottomLayout;
    public LinearLayout editBarLayout2;
    public View contentView;
    public View bottomBackground;
    public BookShelfFrameLayout shelfFrame2;
    public boolean isBusy = false;
    public boolean isRecResume = false;
    public boolean isBSRecResume = false;
    public boolean isBatchMode = false;
    public float editAlpha = 1.0F;

    public IDefaultFooterListener footerListener = new IDefaultFooterListener() {
        @Override
        public void onEvent(int what, final Object obj) {

            if (what == 11) {

                if (obj == null) {
                    return;
                }
                final String creatClassName = (String) obj;

                if (checkFolderName(BookShelfFragment.this, creatClassName)) {
                    return;
                }
                updateTitle(BookShelfFragment.this, APP.getString(R.string.bksh_dialog_processing));
                ThreadPoolHelper.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The new folder gets an order one below the current first order, so it
                        // sorts ahead of everything already on the shelf.
                        int nId = DBAdapter.getInstance().queryFirstOrder();
                        DBAdapter.getInstance().insertShelfItemFolder(creatClassName, nId - 1);


                        ConcurrentHashMap<Long, BookItem2> bookItemsMap = BookShelfManager.getInstance().getSelectedMap();

                        // Books moved into the new folder are numbered from 1000000 in the
                        // selected map's iteration order. A ConcurrentHashMap gives no particular
                        // iteration order.
                        final int START_INDEX = 1000000;
                        int order = START_INDEX;
                        String oldClass;
                        ArrayList<String> oldClassList = new ArrayList<>();
                        for (Map.Entry<Long, BookItem2> entry : bookItemsMap.entrySet()) {
                            Long bookId = entry.getKey();
                            oldClass = DBAdapter.getInstance().queryShelfItemClassById(bookId);
                            // Only the non-folder classes the books came from are collected,
                            // without duplicates, so each old folder is checked once for emptiness
                            // after the move.
                            if (!DBAdapter.isFolderTypeBookShelf(oldClass) && !oldClassList.contains(oldClass)) {
                                oldClassList.add(oldClass);
                            }
                            BookItem2 bookItem = entry.getValue();
                            if (bookItem != null) {
                                bookItem.className = creatClassName;
                            }
                            DBAdapter.getInstance().updateBookClass(bookId, creatClassName);
                            DBAdapter.getInstance().updateShelfItemAll(bookId, creatClassName, order, -1, 3);
                            order++;

                        }
                        // This runs only after every selected book has been reassigned, so a
                        // source folder that is now empty gets removed.
                        DBAdapter.getInstance().deleteFolderIfIsEmpty(oldClassList);

                        //聚合书籍至分类的在取消下动画
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The shelf reloads the new folder from the database (as the move
                                // to an existing folder does) before Normal mode redraws it.
                                BookShelf.getInstance().notifyShelfChanged();
                                changeShelfMode(ShelfMode.Normal, null, null);

                                // The two 300 ms delays let the return to Normal mode settle
                                // before the grid scrolls to the top and the books reload.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        /*********重排架子之后，要做到置顶和刷新页面*****/
                                        getGridView(BookShelfFragment.this).smoothScrollToPosition(0);
                                        reloadBooks(BookShelfFragment.this);
                                    }
                                }, 300);

                            }
                        }, 300);
                    }
                });

                // The feature task is recorded when the folder creation is started, before the
                // background insert has finished.
                TaskMgr.getInstance().addFeatureTask(2);
            }

        }
    };

    public IBottomClickListener toolbarClickListener = new IBottomClickListener() {

        @Override
        public void onClick(View v) {
            //文件夹图书详情遮罩
            if (isAnyCoverShown())
                return;

            if (Util.inQuickClick(100))
                return;

            BookShelfFrameLayout shelfFrameLayout = getShelfFrame(BookShelfFragment.this);
            if (shelfFrameLayout != null && shelfFrameLayout.hasShadow()) {
                getDismissListener(BookShelfFragment.this).onShadowAreaClick(shelfFrameLayout);
                return;
            }


            int count = BookShelfManager.getInstance().getSelectedCount();
            int id = (int)v.getTag();
            // Buttons 5, 12 and 17 work with an empty selection; every other button requires at
            // least one selected book.
            if (count == 0 && id != 5 && id != 12 && id != 17) {
                String toastTest = getResources().getString(R.string.bookshelf__toast__request_select_book);
                APP.showToast(toastTest);
                return;
            }

            final ArrayMap<String, String> usage = new ArrayMap<>();
            switch (id) {
                case 4:

                    updateBookInfo(BookShelfFragment.this, count, usage);

                    //bi
                    BookJumper.track("share", "", "", "", "", "edit");


                    break;
                case 1:

                    startBookOpen(BookShelfFragment.this, getActivity(), true, R.string.bookshelf_dialog_delete_book);


                    //bi
                    BookJumper.track("delete", "", "", "", "", "edit");

                    break;
                case 5:

                    if (getMoreHelper(BookShelfFragment.this) == null) {
                        BookShelfFragment.setMoreHelper(BookShelfFragment.this, new BookshelfMoreHelper(getActivity(), BookShelfFragment.getShelfManager(BookShelfFragment.this)));
                    }
                    getMoreHelper(BookShelfFragment.this).show();

                    //bi
                    BookJumper.track("more", "", "", "", "", "edit");

                    break;
                case 2:
                    setFirstPosition(BookShelfFragment.this, count);

                    //bi
                    usage.put("num", String.valueOf(count));
                    BEvent.event("ps0601", usage);
                    BookJumper.track("move", "", "", "", "", "edit");
                    break;

                case 3:

                    BEvent.event("mu0204");

                    // When the selection is empty, iterator().next() throws. The count check above
                    // rules that out only when the count covers the same map.
                    BookItem2 bookItem2 = BookShelfManager.getInstance().getSelectedMap().entrySet().iterator().next().getValue();
                    if ( bookItem2 == null ) {
                        return;
                    }

                    onBookMenuClick(BookShelfFragment.this, bookItem2);

                    BookJumper.track("details", "", "", "", "", "edit");
                    break;

                case 6:
                    BookShelfFragment.applyPlaceMap(BookShelfFragment.this, usage);

                    //bi
                    BookJumper.track("bl", "", "", "", "", "edit");

                    break;
                case 11:
                    bookItem2 = BookShelfManager.getInstance().getSelectedMap().entrySet().iterator().next().getValue();
                    if ( bookItem2 == null ) {
                        return;
                    }
                    BookContent.joinTable(bookItem2);

                    //bi
                    BookJumper.track("join_table", "", "", "", "", "edit");

                    break;
                case 12:
                    BookShelfFragment.showSortMenuFor(BookShelfFragment.this);
                    //bi
                    BookJumper.track("order", "", "", "", "", "edit");
                    break;
                case 13:
                    if(getShelfPresenter2(BookShelfFragment.this) == null){
                        return;
                    }
                    if (BookShelf.getInstance().getBookCount() <= 0) {
                        hideLoading(BookShelfFragment.this);
                        return;
                    }

                    // More than 100 selected books are rejected before the similar-book search is
                    // opened.
                    if (BookShelfManager.getInstance().getSelectedBookCount() > 100) {
                        APP.showToast("选中的书籍太多啦~");
                        return;
                    }

                    int selectedBookIndex = BookShelfManager.getInstance().getSelectedBookCount();

                    // With no books selected, the similar-book search opens in mode 1 with no
                    // specific book.
                    if(selectedBookIndex <= 0){

                        ((BookShelfRecPresenter)getListPresenter(BookShelfFragment.this)).openSimilarBook(1,-1);
                        return;

                    }

                    if(BookShelfManager.getInstance().hasUnsupportedBook()){
                        APP.showToast("该类型书不支持找相似");
                        return;
                    }

                    // A book id is passed only when exactly one book is selected; otherwise -1 is
                    // sent with mode 2.
                    int orderId = -1;
                    if(BookShelfManager.getInstance().getSelectedBookCount() == 1){
                        ConcurrentHashMap<Long, BookItem2> selectedList = BookShelfManager.getInstance().getSelectedBooks();
                        if(selectedList != null && selectedList.size() == 1){
                            orderId = selectedList.values().iterator().next().bookId;
                        }
                    }
                    ((BookShelfRecPresenter)getFragmentPresenter(BookShelfFragment.this)).openSimilarBook(2,orderId);



                    break;
                case 17:
                    refreshShelfLayout(BookShelfFragment.this);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 点击书籍
     */

    public Dialog loadingDialog = null;

    public DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onDialogDone() {
            //情况书架的“选择状态”
            if (getDragHelper(BookShelfFragment.this) != null) {
                // The drag target is cleared before the helper is dropped, so the helper no longer
                // refers to a view.
                getDragHelper(BookShelfFragment.this).setTarget(null);
                setDragHelper(BookShelfFragment.this, null);
            }

            refreshShelf();
        }
    };

    public View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Account.getInstance().hasToken() && Account.getInstance().isGuestUser()) {
                web.Browser.open(getActivity(), URL.appendURLParamNoSign(URL.URL_ONLINE_ACCOUNT + "&to=login"), "");
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("LauncherBy", LauncherByType.Person);
                startActivityForResult(intent, 28672);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.options_panel_out);
            }
        }
    };

    public Runnable removeTipRunnable = new Runnable() {
        @Override
        public void run() {
            // A tip that was never added, or has already been removed, has no parent and is left
            // alone.
            if (getContentView(BookShelfFragment.this) != null && getContentView(BookShelfFragment.this).getParent() != null) {
                BookShelfFragment.getShelfToolbar(BookShelfFragment.this).removeView(getContentView(BookShelfFragment.this));
                BookShelfFragment.setTipView(BookShelfFragment.this, null);

                if (BookShelfFragment.getReadTimeLayout(BookShelfFragment.this) != null) {
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Handler handler = getHandler();
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissFolderView(BookShelfFragment.this);
                                        setBookLoading(BookShelfFragment.this, false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    getReadTimeLayout(BookShelfFragment.this).startAnimation(animation);
                }
            }
        }
    };

    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // getAction() may return null; this call would throw on an intent that has no action.
            if (intent.getAction().equals("action_login")) {
                boolean isLogin = intent.getBooleanExtra("isLogin", false);
                if (isLogin) {
                    updateRecommendVisibility(BookShelfFragment.this, isLogin);
                }
            }
        }

    };

    public BroadcastReceiver freeModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.torbedor.iReader.free.FreeModeBroadCast")) {
                int intentChangeReason = intent.getIntExtra("intentChangeReason", 0);
                // A reason of 0 is also the default when the extra is missing, so broadcasts
                // without a reason update the empty state too.
                if (intentChangeReason == 2 || 0 == intentChangeReason) {
                    updateEmptyState(BookShelfFragment.this);
                }
            }
        }
    };

    public Observer dataSourceObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (!(data instanceof Bundle)) {
                return;
            }

            Bundle bundle = (Bundle) data;
            // Sticky initial notifications are ignored, so only later data changes are handled
            // here.
            if (bundle.getBoolean("isInitialSticky", false)) {
                return;
            }
            int action = bundle.getInt("dataType");
            String sourceType = bundle.getString("sourceType");
            if (action == 1) {
                "DATA_SOURCE_SHELF".equals(sourceType);
            }
        }
    };
    public boolean isFolderShowing = false;
    @Nullable
    public Runnable pendingAction = null;
    public boolean animating;
    public TextView titleText;
    public TextView mTitleTextView;
    public TextView mSubTitleTextView;
    public View backgroundView;
    public Bitmap blurBitmap;
    public LinearLayout dragContainer;
    public RelativeLayout contentLayout;
    public View emptyView;
    public ArrayList<String> classNames;
    public boolean folderShowing;
    public String currentClassName;
    public BookItem2 selectedItem = null;
    public boolean isAllChecked = false;
    public boolean hasLoaded = false;
    public boolean isRecBookShown = false;
    public boolean headerFlag = false;
    public boolean needRefresh = false;

    public BookShelfManager.BookShelfChangeListener bookChangeListener = new BookShelfManager.BookShelfChangeListener() {

        @Override
        public void onBookChanged(int status) {
            BookShelfFragment.this.refreshSelectedState();
        }
    };
    // 底边栏高度
    public int editBarHeight;
    public ZYDialog dialog;
    public String lastFolderName;
    public RecommendPanel folderController;
    public LinearLayout searchContainer;
    public RelativeLayout headLayout;
    public FrameLayout overlayLayout;
    public BookShelfAdapter shelfAdapter;
    public ShelfSortInfo currentSortInfo;
    public ImageView backgroundImage;
    public long animDuration2 = 150L;
    public boolean inTransition = false;
    public boolean isAllSelected = false;
    public boolean isMenuShown = false;
    public int menuState = 0;

    public BookShelfManager.OnSelectChangeListener selectChangeListener = new BookShelfManager.OnSelectChangeListener() {
        @Override
        public void onSelectChange(int count) {
            BookShelfFragment.this.onSelectCountChanged();
        }
    };
    // 打开书籍失败状态
    public int openFailCode;
    public ZYDialog primaryDialog;
    public ZYDialog secondaryDialog;
    public boolean isEditing;
    public View headerView;
    public GuideHelper guideHelper;
    public BookDeleteThread shelfDataManager;
    public boolean dragFlag = false;
    public int mOpenDelay = 0;
    public int lastReadTime = 0;
    public ZYDialog menuDialog;
    public LinearLayout folderContainer;
    public RelativeLayout bookshelfFolderOnlyLL;
    /**
     * true until the first creation has been handled.
     */
    public boolean mFirstCreate = true;
    public String currentFolderName;
    public boolean searching;
    public boolean stateFlag;
    public int folderState;
    public String welfareUrl;
    public FrameLayout backgroundLayout;
    public BookItem2 selectedBook = null;
    public View refreshView, refreshLoadContainer;
    public LinearLayout headerLayout, welfareLayout;
    public TextView coinTextView;
    public boolean isManualRefresh = false; // 手动控制刷新的标记
    public int currentState = 0;

    public FolderChangeListener folderNotifyListener = new FolderChangeListener() {

        @Override
        public void onChangeFolder(String str) {
            BookShelfFragment.onFolderNameInput(BookShelfFragment.this, str);

        }
    };

    public long timestamp;
    public boolean isPending = false;
    @Nullable
    public Runnable pendingRunnable = null;
    public int openBookId;
    public int statusBarHeight;
    public BookManager bookManager;
    public String currentCategory;
    public float contentAlpha = 1.0F;

    public RingLoadingDrawable bookShelfHelper;
    public boolean hasPendingLoad;
    public boolean isSortProcessing = false;

    public BookDetailPanel bookDetailPanel = null;
    public boolean isFolderShowing2;

    public View bottomSpacerView;
    public boolean guideShown;
    public ZYDialog popupDialog;
    public boolean inDrag;
    public String openFailMessage;
    public BasePlayerListener playerListener;
    public String openBookName;
    public BookShelfAnimBean openBookState;
    public boolean delayOpenAnim = false;
    public boolean showSimilarityFloat = false;
    public boolean resumedFromResult = false;
    public ZYDialog moreMenuDialog;
    public TextView titleView;
    public boolean dragFlag2 = false;
    public boolean hasGuide = false;

    /**
     * Cancelling, a media error or any player state change updates the shelf's playing state for
     * that book id.
     */
    public class PlaybackCallback extends BasePlayerListener {
        @Override
        public void cancel(int bookId, int chapterId) {
            super.cancel(bookId, chapterId);
            BookShelfFragment.updatePlayingState(BookShelfFragment.this, bookId, false);
        }

        @Override
        public void onMediaError(int bookId, int chapterId, Exception e) {
            super.onMediaError(bookId, chapterId, e);
            BookShelfFragment.updatePlayingState(BookShelfFragment.this, bookId, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean bean, String message, int state) {
            super.onPlayerStateChanged(bean, message, state);
            // Callbacks without a chapter carry no book id, so they are ignored.
            if (bean == null) {
                return;
            }
            // 状态 3 表示正在播放
            BookShelfFragment.updatePlayingState(BookShelfFragment.this, bean.mBookId, state == 3);
        }
    }

    public BookShelfFragment() {
        setPresenter(new BookShelfRecPresenter(this));
    }

    public static View setTipView(BookShelfFragment shelfFragment, View view) {
        shelfFragment.contentView2 = view;
        return view;
    }

    public static DragHelper getDragHelper(BookShelfFragment shelfFragment) {
        return shelfFragment.dragHelper;
    }

    public static boolean isSelectMode(BookShelfFragment shelfFragment) {
        return shelfFragment.isRefreshing;
    }

    public static boolean canCreateFolder(BookShelfFragment shelfFragment) {
        return shelfFragment.checkDoubleClick();
    }

    private void beginDragBook(BookItem2 item2, BookDragView bookDragView) {
        hideFolderAfterDrag(item2, bookDragView, true);
    }

    private void showMoveToFolderView(int selectCount) {

        initFolderOnlyLayout();
        adjustFolderTopMargin();
        String distinctByClass = getSharedFolderName();
        String sql;

        // With no shared folder name, every folder is listed. Otherwise the folder the books are
        // already in is left out, with single quotes doubled so the name can be placed in the SQL
        // literal.
        if (TextUtils.isEmpty(distinctByClass)) {
            sql = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else {
            if (DBAdapter.isFolderTypeBookShelf(distinctByClass)) {
                // When the shared name is a folder-type shelf name, the fixed built-in class names
                // are excluded instead of the shared name.
                sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '\u5168\u90e8\u5206\u7c7b' and shelfItemClass != '\u5168\u90e8\u56fe\u4e66' and shelfItemClass != '\u4e66\u67b6' order by shelfItemOrder";
            } else {
                sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '" + distinctByClass.replace("'", "''") + "' order by shelfItemOrder";
            }
        }

        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);

        // A null cursor ends the method before the folder grid or frame is touched.
        if (cursor == null) {
            return;
        }

        ViewGridMoveToFolder folderOnlyGridView = (ViewGridMoveToFolder) bookshelfFolderOnlyLL.findViewById(R.id.floder_only_grid_view);

        boolean showBlockAddon = true;
        if (!TextUtils.isEmpty(distinctByClass) && DBAdapter.isFolderTypeBookShelf(distinctByClass)) {
            showBlockAddon = false;
        }
        folderOnlyGridView.setAdapter(new BookFolderAdapter(APP.getAppContext(), folderOnlyGridView, cursor, showBlockAddon));

        if (shelfFrame2.getParent() == null) {
            FrameLayout.LayoutParams shelfFrameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            ViewGroup guideContainer = getGuideContainer();
            // If there is no guide container, the adapter is already set but the frame is not
            // shown.
            if (guideContainer == null) {
                return;
            }

            // Inserting at bottomLayout's index draws the frame beneath the bottom bar instead of
            // on top of it.
            if (bottomLayout != null && bottomLayout.isShown() && guideContainer.indexOfChild(bottomLayout) >= 0) {
                //把bookshelfFrameLayout插在bottomLayout前面
                guideContainer.addView(shelfFrame2, guideContainer.indexOfChild(bottomLayout), shelfFrameLp);

            } else {
                guideContainer.addView(shelfFrame2, shelfFrameLp);
            }
        }

        folderOnlyGridView.setOnItemClickListener(folderItemClickListener);
        animateShowBookList(showBlockAddon, cursor.getCount());
    }

    private void sortShelfItems(final int sortType) {

        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {


                String queryBookShelfSQL = "";
                // Reordered items are numbered upward from 1000000 in query order. Sort type 4
                // replaces this base with the value returned by resetShelfOrder.
                int startIndex = 1000000;
                switch (sortType) {
                    case 1:
                        queryBookShelfSQL = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";

                        break;
                    case 2:
                        // Sorting on shelfItemType descending puts folders (type 2) ahead of books
                        // (type 1), and each group is ordered by sortpinyin.
                        queryBookShelfSQL = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";
                        break;
                    case 3:
                        // A folder's "time" is the latest readlasttime among books whose class
                        // equals the folder's class, so folders sort by their most recently read
                        // book. Ties, and folders with no books (null time), fall back to
                        // sortpinyin.
                        queryBookShelfSQL = " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  time desc , sortpinyin";

                        break;
                    case 4:
                        startIndex = resetShelfOrder();
                        // Unlike sorts 1 to 3, this query keeps books only when bookid is nonzero,
                        // while folders (type 2) always pass the filter.
                        queryBookShelfSQL = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  order by  sortpinyin ";
                        break;
                    default:
                        break;
                }


                // The shelf-table lock is held across the whole transaction, so the reorder query
                // and the folder sort are committed together. Other writers that synchronize on
                // the same adapter cannot interleave their updates. If runShelfOrderQuery or
                // sortFolders throws, setTransactionSuccessful and endTransaction are skipped and
                // the lock is released by leaving the block.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    runShelfOrderQuery(BookShelfFragment.this, queryBookShelfSQL, startIndex);
                    sortFolders(BookShelfFragment.this, sortType);
                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }

                // getActivity() may be null if the fragment has been detached by the time the
                // background sort finishes.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissFolderView(BookShelfFragment.this);
                        reloadShelf(true);

                        getProgressDialog(BookShelfFragment.this).dismissDialog();
                        getGridView(BookShelfFragment.this).smoothScrollToPosition(0);

                        setBatchMode(BookShelfFragment.this, false);

                    }
                });

            }
        });
    }


    /**
     * Assigns consecutive order values, starting at startIndex, to the rows in the order the query
     * returns them. For example, with startIndex 1000000 and three rows, the orders become
     * 1000000, 1000001 and 1000002. Books (type 1) are updated by id and folders (type 2) by class
     * name. Other types still use up a number. An empty or null cursor changes nothing, and the
     * cursor is closed in both cases.
     */
    private void updateShelfOrders(String queryBookShelfSQL, int startIndex) {
        Cursor cursor = DBAdapter.getInstance().execRawQuery(queryBookShelfSQL);

        if (cursor != null && cursor.getCount() > 0) {
            int id = startIndex;
            int shelfItemIdIndex = -1;
            int typeIndex = -1;
            int folderClassIndex = -1;
            while (cursor.moveToNext()) {
                // Column indexes are looked up once, on the first row, and then reused for every
                // later row.
                if (shelfItemIdIndex == -1) {
                    shelfItemIdIndex = cursor.getColumnIndex("shelfItemId");
                }
                if (typeIndex == -1) {
                    typeIndex = cursor.getColumnIndex("shelfItemType");
                }
                if (folderClassIndex == -1) {
                    folderClassIndex = cursor.getColumnIndex("shelfItemClass");
                }
                int shelfItemId = cursor.getInt(shelfItemIdIndex);
                int type = cursor.getInt(typeIndex);
                String folderClassName = cursor.getString(folderClassIndex);

                if (type == 1) {
                    DBAdapter.getInstance().updateShelfOrderById(shelfItemId, id);
                } else if (type == 2) {
                    DBAdapter.getInstance().updateShelfOrderByClass(folderClassName, id);
                }
                id++;
            }
        }
        Util.close(cursor);
    }

    public static void runShelfOrderQuery(BookShelfFragment shelfFragment, String queryBookShelfSQL, int startIndex) {
        shelfFragment.updateShelfOrders(queryBookShelfSQL, startIndex);
    }

    public static DragHelper setDragHelper(BookShelfFragment shelfFragment, DragHelper dragHelper) {
        shelfFragment.dragHelper = dragHelper;
        return dragHelper;
    }

    public static boolean setSelectMode(BookShelfFragment shelfFragment, boolean isRefreshing) {
        shelfFragment.isRefreshing = isRefreshing;
        return isRefreshing;
    }

    public static void refreshBookCover(BookShelfFragment shelfFragment, BookImageView imageView) {
        shelfFragment.showFolderForBook(imageView);
    }

    /**
     * Closes the folder shelf after a drag has ended, adding the dragged book to its folder first.
     * Does nothing unless the folder frame exists and is visible.
     */
    private void hideFolderAfterDrag(final BookItem2 item, final BookDragView dragView, final boolean move) {

        if (shelfFrame == null || shelfFrame.getVisibility() != View.VISIBLE) {
            return;
        }
        hideSearchLayout();
        // The background is hidden right away, and the alpha animation below only fades out what
        // was visible.
        backgroundView.setVisibility(View.INVISIBLE);
        addBookToFolder(item, dragView);
        AnimationHelper.alpha(backgroundView, 1.0f, 0f, animDuration, Boolean.FALSE, null);
        AnimationHelper.translate(
                searchContainer,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, animDuration, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setSearching(BookShelfFragment.this, true);
                        BookShelfManager.getInstance().setShelfMode(shelfMode);
                        setBlurVisible(BookShelfFragment.this, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The frame is hidden only when the slide has finished, so the search
                        // layout stays visible while it moves down by its own height.
                        getShelfFrame(BookShelfFragment.this).setVisibility(View.INVISIBLE);
                        setSearching(BookShelfFragment.this, false);
                        selectBook(BookShelfFragment.this, item);
                        dismissFolderView(BookShelfFragment.this);
                        refreshShelfState(BookShelfFragment.this);
                        // When the book was moved, the item refresh is posted to the application
                        // handler so it runs after the current end-of-animation callback returns.
                        if (move) {
                            IreaderApplication
                                    .getInstance()
                                    .getHandler()
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshItems(BookShelfFragment.this);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Runs 1 s after the call, and only if the fragment is active at the time it is called. With a
     * network the read-time layout is shown; without one, the shelf head refreshes instead.
     */
    private void showReadTimeAfterDelay() { //延时1s加载
        if (isActive()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtil.isNetworkAvailable()) {
                        getReadTimeLayout(BookShelfFragment.this).setVisibility(View.VISIBLE);
                        getReadTimeLayout(BookShelfFragment.this).refresh(true);
                    } else {
                        getShelfHeadController(BookShelfFragment.this).refresh(true);
                    }
                }
            }, 1000L);
        }
    }

    /**
     * A grid child is either the cover view itself or a layout holding it.
     */
    private BookImageView findBookImageView(View gridItem) {
        return (gridItem instanceof BookImageView) ? (BookImageView) gridItem
                : ((BookImageView) gridItem.findViewById(com.vellelor.iReaderFree.R.id.iv_item_view_list));
    }

    /**
     * Finds the visible cover for fileName, first in the main grid and then in the open folder
     * grid. Only on-screen children are searched, so a book scrolled out of view is not found. An
     * empty or null name does nothing.
     */
    private void scrollToBook(String fileName, boolean highLight) {
        if (fileName != null && !fileName.equals("")) {
            GridView list;
            int firstPos;
            int lastPos;
            int i;
            View gridItem;
            BookImageView cover;

            if (gridShelf != null && gridShelf.isShown()) {
                list = gridShelf;
                firstPos = list.getFirstVisiblePosition();
                lastPos = list.getLastVisiblePosition();

                // Visible children run from index 0 to lastPos - firstPos, since getChildAt counts
                // from the first visible item.
                for (i = 0; i <= lastPos - firstPos; i++) {
                    gridItem = list.getChildAt(i);
                    cover = findBookImageView(gridItem);
                    if (tryPlaceBookOnShelf(cover, fileName, highLight)) {
                        break;
                    }
                }
            }

            if (shelfFrame != null && shelfFrame.isShown()) {
                list = getCurrentFolderGrid();
                // Without a current folder grid the method returns and does not search any
                // further.
                if (list == null) {
                    return;
                }
                firstPos = list.getFirstVisiblePosition();
                lastPos = list.getLastVisiblePosition();
                for (i = 0; i <= lastPos - firstPos; i++) {
                    gridItem = list.getChildAt(i);
                    cover = findBookImageView(gridItem);
                    if (tryPlaceBookOnShelf(cover, fileName, highLight)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The scroll to the top is delayed 300 ms so it starts after the refresh and the folder
     * closing have begun.
     */
    private void scrollToTopAndHideMask() {
        refreshShelf();
        hideFolderShelf(true, null);
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getGridView(BookShelfFragment.this).smoothScrollToPosition(0);
            }
        }, 300L);
    }

    private void releaseFolderShelf() {
        if (shelfFrame != null) {
            BookSHUtil.removeFromParent(shelfFrame);
            shelfFrame = null;
        }
    }

    private void refreshShelfData() {
        refreshAdapters(false);
    }

    private void removeBookFromShelf(BookItem2 book) {
        BookShelfManager.getInstance().removeBook(book);
    }

    private void unselectBook(BookItem2 book) {
        BookShelfManager.getInstance().unselectBook(book);
    }

    /**
     * Draws the top third of the root layout into a bitmap and blurs it with radius 20 into
     * blurBitmap. Needs both views, and the root needs a measured size.
     */
    private void captureBlurBackground() {
        if (rootLayout == null || gridShelf == null) {
            return;
        }
        int width = rootLayout.getMeasuredWidth();
        int height = rootLayout.getMeasuredHeight() / 3;
        recycleCoverBitmap();
        // Only the first two rows of the grid are cleared, at most numColumns * 2 children,
        // because only those fall in the top third that is captured.
        for (int j = 0, count = Math.min(gridShelf.getChildCount(), gridShelf.getNumColumns() * 2); j < count; j++) {
            View view = gridShelf.getChildAt(j);
            if (view != null) {
                view.destroyDrawingCache();
            }
        }
        // createBitmap throws when width or height is zero, for example when the root has height 1
        // or 2 so height / 3 is 0.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        rootLayout.draw(bitmapCanvas);
        blurBitmap = ImageBlur.blur(getActivity(), bitmap, 20);
    }

    /**
     * Returns true and collapses the head only when it exists and is expanded, so the caller can
     * treat the event as handled.
     */
    private boolean tryCloseHeadView() {
        if (shelfHeadParent == null || shelfHeadParent.getHeadLayout() == null ||
                shelfHeadParent.getHeadLayout().getStatus() != ViewHeadLayout.Status.STATUS_DEFAULT) {
            return false;
        }
        shelfHeadParent.getScrollY();
        scrollToTop();
        initViewPager();
        mPresenter.onHeadCollapsed();
        return true;
    }

    // 按排序方式重排各分类内书籍的顺序
    private void applySortOrder(int sortMode) {
        String orderSql1 = EMPTY_STRING;
        String orderSql2 = EMPTY_STRING;
        switch (sortMode) {
            // Mode 4 orders in two passes: first rows with bookid 0 and type other than 13, then
            // rows with a nonzero bookid, both by ext_txt3.
            case 4:
                orderSql1 = "select id , name , bookid from booklist where class == ? "
                        + " and bookid == 0 "
                        + " and type != 13 order by ext_txt3";
                orderSql2 = "select id , name , bookid from booklist where class == ? "
                        + " and bookid != 0 " + " order by ext_txt3";
                break;
            case 3:
                orderSql1 = "select id , name , readlasttime from booklist where class == ? "
                        + " order by readlasttime desc  , ext_txt3";
                break;
            case 1:
            case 2:
                orderSql1 = "select id , name , ext_txt3 from booklist where class == ? "
                        + " order by ext_txt3 , readlasttime desc ";
                break;
            default:
                break;
        }
        ArrayList<String> cg = DBAdapter.getInstance().queryShelfItemAllClass();
        // A null or empty class list leaves every stored order unchanged.
        if (cg != null && !cg.isEmpty()) {
            for (String clazz : cg) {
                // Numbering starts again at 1000000 for each class, so order values are only
                // meaningful within one class.
                int index = updateShelfOrder(orderSql1, clazz, 1000000);
                // Only mode 4 has a second query; it continues numbering where the first pass
                // stopped, so its rows always sort after the first group.
                if (sortMode == 4) {
                    updateShelfOrder(orderSql2, clazz, index);
                }
            }
        }
    }

    /**
     * Rewrites the shelf order of every row the query returns for one class, numbering them
     * consecutively from index in cursor order. Returns the next unused number, so a second call
     * can continue the sequence; with index 1000000 and three rows the rows get 1000000, 1000001,
     * 1000002 and 1000003 is returned.
     */
    private int updateShelfOrder(String orderSql, String clazz, int index) {
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(orderSql, new String[]{clazz});
        int columnIndex = -1;
        while (cursor.moveToNext()) {
            // The column index is looked up once, on the first row, and reused for the rest; an
            // empty cursor leaves it at -1 and never reads it.
            if (columnIndex == -1) {
                columnIndex = cursor.getColumnIndex("id");
            }
            int id = cursor.getInt(columnIndex);
            DBAdapter.getInstance().updateShelfOrderInFolderById(id, index++);
        }
        // The cursor is closed only after the loop, so an exception inside the loop skips this
        // close.
        Util.close(cursor);

        return index;
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.free.FreeModeBroadCast");
        localBroadcastManager = LocalBroadcastManager.getInstance(APP
                .getAppContext());
        localBroadcastManager.registerReceiver(freeModeReceiver, filter);
        // LoginActivity's own broadcast: from Android 13 on, a receiver for app broadcasts must say
        // it is not exported (targetSdk 34 refuses the registration otherwise).
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(loginReceiver, new IntentFilter("action_login"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(loginReceiver, new IntentFilter("action_login"));
        }
    }

    /**
     * When dataOnly is true the shelf is reloaded on the calling thread. Otherwise it is reloaded
     * on a worker thread only if it reports that it needs a reload, and the adapter is then
     * notified back on the fragment handler.
     */
    private void refreshAdapters(boolean dataOnly) {
        if (gridShelf == null) {
            return;
        }
        // This branch uses shelfAdapter without a null check, unlike the branch below.
        if (dataOnly) {
            BookShelf.getInstance().reloadShelf();
            shelfAdapter.notifyDataSetChanged();
        } else {
            if (BookShelf.getInstance().needsReload()) {
                ThreadPoolHelper.execute(new Runnable() {

                    @Override
                    public void run() {
                        BookShelf.getInstance().reloadShelf();
                        // Adapter updates and the folder search have to run on the handler thread,
                        // not the worker that reloaded the data.
                        BookShelfFragment.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getGroupManager(BookShelfFragment.this).notifyDataSetChanged();
                                onFolderNameInput(BookShelfFragment.this, getCurrentFolderName(BookShelfFragment.this));
                                updateEmptyView();
                            }
                        });

                    }
                });
            } else {
                if (shelfAdapter != null) {
                    shelfAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Leaves edit mode: clears select-all, stops listening for selection changes, removes the
     * bottom bar and the folder shelf, then redraws in Normal mode. The callback runs after the
     * refresh.
     */
    private void finishEditMode(ShelfCallback callBack) {
        isAllChecked = false;
        setSelectAllText(false);

        BookShelfManager.getInstance().unregisterListener(bookChangeListener);
        if (bottomLayout != null) {
            BookSHUtil.removeFromParent(bottomLayout);
            bottomLayout = null;
        }
        releaseFolderShelf();

        setShelfMode(ShelfMode.Normal);
        gridShelf.setEditable(false);
        BookShelfManager.getInstance().clearSelection();

        refreshShelf();
        if (callBack != null) {
            callBack.onBarHidden();
        }
        updateBackgroundAlpha();
        updateEditMode();
    }

    /**
     * Slides the folder content down by its own height and fades the background out. The frame is
     * removed only after the animation ends. Does nothing if the second folder frame is missing or
     * not shown.
     */
    private void hideFolderShelf(boolean withAnimation, final ShelfCallback callBack) {
        if (shelfFrame2 == null || !shelfFrame2.isShown()) {
            return;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
            AnimationHelper.alpha(emptyView, 1.0f, 0f, animDuration, Boolean.FALSE, null);
        }
        AnimationHelper.translate(
                bookshelfFolderOnlyLL,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, animDuration, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setFolderClosing(BookShelfFragment.this, true);
                        setBlurVisible(BookShelfFragment.this, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setFolderClosing(BookShelfFragment.this, false);
                        // Hiding and removing the frame are posted so they do not run inside the
                        // animation end callback; the caller's callback runs after the frame is
                        // removed.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getShelfFrame2(BookShelfFragment.this).setVisibility(View.INVISIBLE);
                                BookSHUtil.removeFromParent(getShelfFrame2(BookShelfFragment.this));
                                if (callBack != null) {
                                    callBack.onBarHidden();
                                }
                            }
                        });
                    }
                });
    }

    // 引导模式下头部逐步回弹到顶部
    private void scrollHeadToTop() {
        int scrollY = shelfHeadParent.getScrollY();
        // A scroll position of zero or more means the head is already at the top, so nothing is
        // scheduled.
        if (scrollY < 0) {
            int step = PLAY_TREND_PADDING_H;
            if (scrollY >= -step) {
                shelfHeadParent.scrollTo(0, 0);
                guideFlag = false;
                shelfHeadParent.setRecommendGuideVisible(false);
                SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
            } else {
                shelfHeadParent.scrollBy(0, step);
                getHandler().sendEmptyMessageDelayed(70100, 10L);
            }
        }
    }

    private void dismissProgressDialog() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getProgressDialog(BookShelfFragment.this).dismissDialog();
            }
        });
    }

    /**
     * A type 12 book is not opened when the pdf plugin is neither installed nor passes its check.
     * An office file without the office plugin shows the install prompt instead of opening.
     */
    private void tryOpenSelectedItem() {
        if (selectedItem != null && selectedItem.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")
                && !PluginInstallHelper.checkPdfPlugin()) {
            return;
        }
        BookItem2 item = selectedItem;
        if (item != null && FileItem.isOffice(item.type)
                && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
            PluginInstallHelper.promptOfficePlugin();
            return;
        }
        openSelectedItem(true);
    }

    private void removeDragContainer() {
        if (dragContainer != null) {
            BookSHUtil.removeFromParent(dragContainer);
            dragContainer = null;
        }
    }

    private void setSelectAllText(boolean allChecked) {
        isAllChecked = allChecked;
        if (bottomLayout != null) {
            bottomLayout.setCheckAll(allChecked);
        }
    }

    /**
     * The pending download for the temporary path is finished first, even when message.obj is
     * empty, and the shelf is refreshed only for a nonempty obj.
     */
    private void handleBookDownloaded(Message message) {
        if (message.getData() != null) {
            String path = message.getData().getString("cloudBookPathTmp");
            if (path != null) {
                Download download = DownloadManager2.getInstance().getDownload(path);
                if (download != null) {
                    download.finish();
                }
            }
        }
        if (StringUtil.isEmpty((String) message.obj)) {
            return;
        }
        refreshShelfData();
        // An open folder is rebuilt so it shows the new book.
        if (isFolderShown()) {
            showFolder(currentClassName, true);
        }
    }

    private void finishEdit() {
        // Only the two edit modes can be finished, and a running animation makes the call do
        // nothing.
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            if (isInAnimation()) {
                return;
            }
            hideAllBars(null, false);
            BookJumper.track("finish", "", "", "", "", "edit");
            BEvent.event("edit_finish");
        }
    }

    /**
     * Renames the open folder to the trimmed text. Empty text, an unchanged name or a name that
     * already exists is ignored.
     */
    private void renameFolder() {
        String name = classNameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name) && !name.equals(currentClassName)) {
            if (checkCategoryNameExist(name)) {
                return;
            }
            // The list entry is replaced only if the old name is in it. The title and database are
            // still updated even when it is not.
            int index = classNames.indexOf(currentClassName);
            if (index > -1 && index < classNames.size()) {
                classNames.set(index, name);
            }
            titleText.setText(name);
            DBAdapter.getInstance().updateShelfClassByClass(currentClassName, name);
            DBAdapter.getInstance().updateClass(currentClassName, name);
            // currentClassName is changed only after both database updates, since they look up
            // rows by the old name.
            currentClassName = name;
            getCurrentFolderGrid().renameFolder(name);
            refreshFolder(currentClassName);
        }
    }

    /**
     * Pushes the count to a CustomActionProvider and the badge count to a BadgeActionProvider. A
     * provider can be both, and then both are updated. A missing item or provider is skipped.
     */
    private void updateMenuItemProvider(android.view.MenuItem item, int count, int badgeCount) {
        if (item == null) {
            return;
        }
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
        if (actionProvider == null) {
            return;
        }
        if (actionProvider instanceof CustomActionProvider) {
            ((CustomActionProvider) actionProvider).update(count);
        }
        if (actionProvider instanceof BadgeActionProvider) {
            BadgeActionProvider badgeProvider = (BadgeActionProvider) actionProvider;
            badgeProvider.setOnClickListener(actionBarClickListener);
            badgeProvider.setBadgeCount(badgeCount);
            Util.setContentDesc(badgeProvider.getView(), String.valueOf(item.getTitle()));
        }
    }

    /**
     * Clicks are ignored while shouldIgnoreClick is true or while the guide is shown.
     */
    private void onMoreClick() {
        if (shouldIgnoreClick()) {
            return;
        }
        if (guideFlag) {
            return;
        }
        BookJumper.track("add", "", "", "", "", "");
        onMenuOpened();
        SensorsTracker.trackButtonClick("\u4e66\u67b6\u9875", "libraryClickMore", "");
    }

    public static void performApplySortOrder(BookShelfFragment fragment, int sortMode) {
        fragment.applySortOrder(sortMode);
    }

    public static ReadTimeLayout getReadTimeLayout(BookShelfFragment fragment) {
        return fragment.readTimeLayout;
    }

    public static boolean isFolderShowing(BookShelfFragment fragment) {
        return fragment.folderShowing;
    }

    public static ProgressDialogHelper getProgressDialog(BookShelfFragment fragment) {
        return fragment.progressHelper;
    }


    public static boolean isAnimating(BookShelfFragment fragment) {
        return fragment.animating;
    }

    public static boolean checkNetBookItem(BookShelfFragment fragment, BookItem2 item) {
        return fragment.isNetBookItem(item);
    }

    /**
     * Setters here return the assigned value so they can be used inside expressions.
     */
    public static boolean setHasLoaded(BookShelfFragment fragment, boolean loaded) {
        fragment.hasLoaded = loaded;
        return loaded;
    }

    public static ZYToolbar getShelfToolbar(BookShelfFragment fragment) {
        return fragment.toolbar;
    }

    public static boolean setAnimating(BookShelfFragment fragment, boolean value) {
        fragment.animating = value;
        return value;
    }

    public static boolean setHeaderFlag(BookShelfFragment fragment, boolean value) {
        fragment.headerFlag = value;
        return value;
    }

    public static RelativeLayout getContentLayout(BookShelfFragment fragment) {
        return fragment.contentLayout;
    }

    public static FragmentPresenter getFragmentPresenter(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }


    public static BookItem2 setSelectedItem(BookShelfFragment fragment, BookItem2 item) {
        fragment.selectedItem = item;
        return item;
    }

    public static TextView getEditButton(BookShelfFragment fragment) {
        return fragment.editButton;
    }

    public static boolean setRecBookShown(BookShelfFragment fragment, boolean shown) {
        fragment.isRecBookShown = shown;
        return shown;
    }


    public static boolean canOpenBook(BookShelfFragment fragment, BookItem2 item) {
        return fragment.canOpenBook(item);
    }


    public static void performRefreshCoverView(BookShelfFragment fragment, int position, boolean isNeedScroll) {
        fragment.refreshCoverView(position, isNeedScroll);
    }

    public static FolderViewPager getFolderPager(BookShelfFragment fragment) {
        return fragment.folderPager;
    }

    public static void openBook(BookShelfFragment fragment, BookItem2 item, View view, OpenMode mode) {
        fragment.openBook(item, view, mode);
    }



    public static FolderChangeListener getFolderNameListener(BookShelfFragment fragment) {
        return fragment.folderNameListener;
    }



    /**
     * Collects the ids of the selected shelf books that may go into a book list, logs the click
     * with page "4" put into the given map, and opens the add-to-book-list dialog.
     */
    private void addSelectedToBookList(ArrayMap<String, String> map) {
        ConcurrentHashMap<Long, BookItem2> selectedBooks = BookShelfManager.getInstance().getSelectedBooks();
        Iterator<Map.Entry<Long, BookItem2>> iterator = selectedBooks.entrySet().iterator();
        // Sized for every selected book; only the first count slots get filled, so copyOf below
        // trims the unused tail before the ids reach the dialog.
        String[] ids = new String[selectedBooks.size()];
        int count = 0;
        while (iterator.hasNext()) {
            BookItem2 item = iterator.next().getValue();
            if (item != null) {
                int bookId = item.bookId;
                if (bookId > 0) {
                    int type = item.type;
                    // books of these types can not be added to a book list
                    if (type != 26 && type != 27 && type != 29) {
                        ids[count] = String.valueOf(bookId);
                        count++;
                    }
                }
            }
        }
        // Nothing eligible remains, so a toast is shown and no event is logged and no login is
        // requested.
        if (count == 0) {
            APP.showToast(R.string.book_list__general__local_book_can_not_add_to_book_list);
            return;
        }
        // Trims the array to the ids actually collected, e.g. 5 selected books with 2 of an
        // excluded type or a non-positive id gives count 3 and a 3-element array.
        final String[] bookIds = Arrays.copyOf(ids, count);
        map.put("page", "4");
        BEvent.event("bklistPlus_click", map);
        // True when at least one selected book was skipped, so the dialog can tell the user that
        // some books were left out.
        final boolean hasExcluded = count < selectedBooks.size();
        // The dialog is only shown after login succeeds, because adding to a book list needs an
        // account.
        PluginRely.login(getActivity(), new Runnable() {
            @Override
            public void run() {
                APP.showAdd2BookListDialog(BookShelfFragment.this.getActivity(), hasExcluded, "", bookIds, null);
            }
        });
    }

    /**
     * Runs a presenter action that needs an account: directly when already logged in, otherwise
     * after the login flow finishes. Does nothing if there is no presenter.
     */
    private void performLoginAction(final String action) {
        if (mPresenter != null) {
            if (PluginRely.isLoginSuccess()) {
                mPresenter.onLoginAction(action);
            } else {
                PluginRely.login(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        ((BookShelfRecPresenter) BookShelfFragment.getFragmentPresenter(BookShelfFragment.this)).onLoginAction(action);
                    }
                });
            }
        }
    }

    /**
     * Adds feature task 27 only when notifications are turned off for this app; a missing context
     * skips the check.
     */
    private void checkNotificationTask() {
        if (getContext() != null && !Util.isNotificationEnabled(getContext())) {
            TaskMgr.getInstance().addFeatureTask(27);
        }
    }

    public static View accessFolderNameIcon(BookShelfFragment fragment) {
        return fragment.contentView;
    }


    /**
     * Creates the background image once and attaches it to the root layout only if it has no
     * parent yet, so repeated calls never add it twice. It starts hidden.
     */
    private void addBackgroundImage() {
        if (backgroundImage == null) {
            backgroundImage = new ImageView(getActivity());
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_START);
            backgroundImage.setVisibility(View.GONE);
        }
        if (backgroundImage.getParent() == null) {
            rootLayout.addView(backgroundImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private BookshelfFolderAdapter getFolderAdapter() {
        GridView gridView = getCurrentFolderGrid();
        if (gridView != null) {
            return (BookshelfFolderAdapter) gridView.getAdapter();
        }
        return null;
    }

    /**
     * Applies the sort info carried by the message, then, for sort type 1 with time sorting off,
     * works out the screen point the open-book animation starts from.
     */
    private void onSortMessage(Message message) {
        currentSortInfo = (ShelfSortInfo) message.obj;
        applySortInfo();
        if (!BookSHUtil.isTimeSort()) {
            ShelfSortInfo sortInfo = currentSortInfo;
            if (sortInfo.sortType == 1 && sortInfo.enabled) {
                GridView grid = gridShelf;
                if (grid != null && grid.getChildCount() > 0) {
                    firstPoint = new Point();
                    boolean found = false;
                    for (int i = 0; i < gridShelf.getChildCount(); i++) {
                        BookImageView view = findBookImageView(gridShelf.getChildAt(i));
                        ArrayList<BookItem2> books = view.bookList;
                        // Only the first book of a cell is compared, so a folder cell matches when
                        // its first book is the target.
                        if (books != null && books.get(0) != null) {
                            String bookKey = currentSortInfo.filePath;
                            if (bookKey != null && bookKey.equals(view.bookList.get(0).getKey())) {
                                int[] location = getBookLocation(view);
                                Point point = firstPoint;
                                point.x = location[0];
                                point.y = location[1];
                                openBookView.setFirstPoint(point);
                                found = true;
                            }
                        }
                    }
                    // The target book has no visible cell, so the order between it and the first
                    // visible book decides whether the animation comes from below or above the
                    // screen.
                    if (!found) {
                        // the book is not visible: start the animation from above or below the screen
                        String firstKey = DBAdapter.getInstance()
                                .compareOrderByBookId(currentSortInfo.filePath, findBookImageView(gridShelf.getChildAt(0)).bookList.get(0).getKey());
                        if (!TextUtils.isEmpty(firstKey)) {
                            if (firstKey.equals(currentSortInfo.filePath)) {
                                // The target sorts before the first visible book by this
                                // comparison, so it is placed one book height below the display
                                // bottom.
                                firstPoint.y = DeviceInfor.DisplayHeight() + BookImageView.mImageViewHeight;
                            } else {
                                firstPoint.y = -BookImageView.mImageViewHeight;
                            }
                            // Horizontally centered, e.g. a display 1080 wide and a book 200 wide
                            // gives x = 440.
                            firstPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.mImageViewWidth) / 2;
                            openBookView.setFirstPoint(firstPoint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles selection of every book on the shelf, including the books inside folders, in edit
     * mode only. It is ignored while the shelf or a folder is busy or a transition runs.
     */
    private void selectAll() {
        if (isShelfBusy()) {
            return;
        }
        if (isFolderBusy()) {
            return;
        }
        if (inTransition) {
            return;
        }
        if (shelfMode == ShelfMode.Edit_Normal) {
            BookShelf itemList = BookShelf.getInstance();
            // Recounted from zero on every call so that the count reflects the items just visited.
            selectedCount = 0;
            for (int i = 0; i < itemList.getEntryCount(); i++) {
                BookShelf.ShelfEntry item = itemList.getEntry(i);
                if (item != null) {
                    ShelfItem data = item.item;
                    if (data != null) {
                        BookItem2 book = item.book;
                        // Plain book entries (data type 1) are toggled directly; continue skips
                        // the folder branch below for them.
                        if (book != null && data.type == 1) {
                            selectedCount++;
                            if (isAllSelected) {
                                unselectBook(book);
                                continue;
                            }
                            selectBook(book);
                            continue;
                        }
                    }
                }
                if (BookShelf.isFolder(item)) {
                    CopyOnWriteArrayList<BookItem2> list = BookShelf.getInstance().getFolderBooks(item.item.name);
                    int size;
                    if (list == null) {
                        size = 0;
                    } else {
                        size = list.size();
                    }
                    for (int j = 0; j < size; j++) {
                        if (isAllSelected) {
                            unselectBook(list.get(j));
                        } else {
                            selectBook(list.get(j));
                        }
                    }
                    // Each book in a folder counts toward the total, e.g. two single books plus a
                    // folder of 3 gives selectedCount 5.
                    selectedCount += size;
                }
            }
            // Listeners are notified once after the whole loop, not once per book.
            BookShelfManager.getInstance().notifySelectChange();
            if (isAllSelected) {
                BookJumper.track("cancel_all", "", "", "", "", "edit");
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "0");
                BEvent.event("mu0201", map);
            } else {
                BookJumper.track("check_all", "", "", "", "", "edit");
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "1");
                BEvent.event("mu0201", map);
            }
            // The flag flips only after the statistics are logged, so the logged event reflects
            // the action taken, either cancel-all or check-all.
            setAllSelected(!isAllSelected);
            shelfAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Inflates the folder overlay once and inserts it into the guide container. Returns early when
     * there is no activity or no container.
     */
    @SuppressLint("InflateParams")
    private void createFolderView() {
        if (getActivity() == null) {
            return;
        }
        ViewGroup container = getGuideContainer();
        if (container == null) {
            return;
        }

        shelfFrame = (BookShelfFrameLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.bookshelf_folder_layout, null);
        shelfFrame.setClipToPadding(false);

        editButton = (TextView) shelfFrame.findViewById(R.id.tv_folder_select_all);
        editButton.setOnClickListener(clickListener);
        editButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white_selector)));

        titleText = (TextView) shelfFrame.findViewById(R.id.tv_folder_name);
        titleText.setOnClickListener(clickListener);

        classNameEdit = (EditText) shelfFrame.findViewById(R.id.etv_folder_name);
        classNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editBarLayout2 = (LinearLayout) shelfFrame.findViewById(R.id.ll_folder_name);
        contentView = shelfFrame.findViewById(R.id.iv_folder_name);
        shelfFrame.setClickShadowAreaListener(shadowAreaListener);

        mSubTitleTextView = (TextView) shelfFrame.findViewById(R.id.title_selected_books);

        // With a transparent status bar the header grows by the status-bar height, and the same
        // height is added as top padding below so the title text clears the status bar.
        if(((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height) + Util.getStatusBarHeight();
        }
        mSubTitleTextView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));

        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            mSubTitleTextView.setPadding(mSubTitleTextView.getPaddingLeft(), Util.getStatusBarHeight(), mSubTitleTextView.getPaddingRight(),
                    mSubTitleTextView.getPaddingBottom());
        }

        searchContainer = (LinearLayout) shelfFrame.findViewById(R.id.bookshelf_folder_ll);

        updateContentMargin();

        // When the bottom bar is visible in the container, the folder view is inserted just before
        // it so that the bar stays drawn on top.
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE && container.indexOfChild(bottomLayout) >= 0) {
            int p = container.indexOfChild(bottomLayout);
            container.addView(shelfFrame, p);
        } else {
            container.addView(shelfFrame);
        }
        // Syncs the subtitle with any selection that already exists when the view is created.
        updateSelectedCount(BookShelfManager.getInstance().getSelectedCount());

    }

    /**
     * Looks up the current page's grid by using the current item index as a view id. It also binds
     * this fragment to the grid it finds.
     */
    private ViewGridFolder getCurrentFolderGrid() {
        if (folderPager != null) {
            ViewGridFolder gridView = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
            return gridView;
        }
        return null;
    }

    /**
     * Opens the folder of the given book cell. The folder view and its search listeners are built
     * on first use only; later calls just refresh the margins.
     */
    private void showFolderForBook(BookImageView iv) {
        if (iv == null) {
            return;
        }

        if (shelfFrame == null) {
            createFolderView();
            initSearchListeners();
        } else {
            updateContentMargin();
        }

        loadFolderPages(iv.getFolderName());
        animateShowFolder();
    }

    /**
     * Registers for selection changes before the views are built, so changes made during setup are
     * not missed.
     */
    private void initShelf() {
        BookShelfManager.getInstance().addSelectChangeListener(selectChangeListener);
        BookShelfManager.getInstance().registerListener(bookChangeListener);
        initShelfViews();
        initShelfMenu();
        initBottomBar();
        refreshShelf();
    }

    /**
     * Builds the pull-down second-level panel and the recommend panel, and wraps the root layout
     * in the poly-eyes layout, which goes into the container's parent.
     */
    private void createPolyEyes(final ViewGroup container) {
        twoLevelView = new MyTwoLevel(getActivity());
        twoLevelLoading = twoLevelView.getTwoLevelLoad(getActivity());
        if (twoLevelLoading != null) {
            overlayLayout.addView(twoLevelLoading);
        }

        folderController = new RecommendPanel(rootLayout, getActivity(), mPresenter);
        if (folderController != null && folderController.getPanelLayout() != null) {
            overlayLayout.addView(folderController.getPanelLayout());
        }
        folderController.bindToolbar(this.toolbar);


        polyEyesLayout = new MyPolyEyesFrameLayout(getActivity());
        polyEyesLayout.setTransparentStatusBarAble(getIsImmersive());
        polyEyesLayout.setOnSupportPolyEye(new MyPolyEyesFrameLayout.OnSupportPolyEyeListener() {
            @Override
            public void supportPolyEye(boolean isSupport) {
                if (BookShelfFragment.getShelfHeadParent(BookShelfFragment.this) != null) {
                    LOG.i("shelf isSupport  :"+isSupport);
                    BookShelfFragment.getShelfHeadParent(BookShelfFragment.this).setPullShelfDisable(isSupport);
                    BookShelfFragment.getShelfHeadParent(BookShelfFragment.this).setDisableFirstAutoPlay(true);
                }
            }
        });

        polyEyesLayout.setTwoLevelVG(twoLevelView);

        polyEyesLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only after a real size change. The listener removes itself once the
                // translation has been initialised from the measured height.
                if (BookShelfFragment.accessTwoLevelView(BookShelfFragment.this) != null && (right - left) != (oldLeft - oldRight) && (bottom - top) != (oldBottom - oldTop)) {
                    ViewGroup outView = null;
                    if (container != null) {
                        outView = container;
                    } else {
                        // With no container, the host is taken three levels above the root layout;
                        // the cast assumes that view is a NightAnimateMainTabFrameLayout.
                        if (BookShelfFragment.accessRootLayout(BookShelfFragment.this) != null && BookShelfFragment.accessRootLayout(BookShelfFragment.this).getParent() != null &&
                                BookShelfFragment.accessRootLayout(BookShelfFragment.this).getParent().getParent() != null) {
                            outView = (ViewGroup) BookShelfFragment.accessRootLayout(BookShelfFragment.this).getParent().getParent().getParent();
                        }
                    }

                    if (outView != null) {
                        NightAnimateMainTabFrameLayout contentView = (NightAnimateMainTabFrameLayout) outView;
                        contentView.setOnPolyEyeMidAnimListener(BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this));
                        BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this).setOutViewGroup(contentView);
                    }
                    BookShelfFragment.accessTwoLevelView(BookShelfFragment.this)
                            .initTranslationY(BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this).getMeasuredHeight());
                    BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this).removeOnLayoutChangeListener(this);
                }
            }
        });
        polyEyesLayout.setInnerView(rootLayout);
        polyEyesLayout.setiTouchEvent(new ITouchEvent() {
            @Override
            public boolean canPullDown() {
                // Pulling down is allowed only with the shelf head fully revealed, no folder open,
                // not in edit mode and no visible empty view.
                return BookShelfFragment.getShelfHeadParent(BookShelfFragment.this).getScrollY() == -BookSHUtil.getHeadOffset()
                        && !BookShelfFragment.isFolderShowing(BookShelfFragment.this)
                        && BookShelfManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal
                        && (BookShelfFragment.getEmptyView2(BookShelfFragment.this) == null
                        || BookShelfFragment.getEmptyView2(BookShelfFragment.this).getVisibility() != View.VISIBLE);

            }

            @Override
            public boolean canPushUp() {
                return BookShelfFragment.accessRootLayout(BookShelfFragment.this).getTranslationY() != 0;
            }

            @Override
            public boolean isSupportTwoLevel() {
                return PolyEyeTool.isInBookShelf();
            }

            @Override
            public void onUpEvent(MotionEvent event) {
                if (BookShelfManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal && BookShelfFragment.getGridView(BookShelfFragment.this) != null) {
                    BookShelfFragment.getGridView(BookShelfFragment.this).onTouchEvent(event);
                }
            }
        });

        twoLevelView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        polyEyesLayout.addView(twoLevelView);
        LOG.E("zzz", " ==== container parent is no Null ==== " + (container != null && container.getParent() != null));
        // If the container is not attached yet, attachment waits until after layout via post,
        // using the overlay's great-grandparent as the host.
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).addView(polyEyesLayout);
            // Marks the poly-eyes layout as attached, in both branches, only after addView runs.
            PolyEyeTool.sIsPolyEyesCreated = true;
        } else {
            overlayLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (BookShelfFragment.this.overlayLayout.getParent() != null
                            && BookShelfFragment.this.overlayLayout.getParent().getParent() != null
                            && BookShelfFragment.this.overlayLayout.getParent().getParent().getParent() != null) {
                        ViewGroup parentContainer = (ViewGroup) BookShelfFragment.this.overlayLayout.getParent()
                                .getParent().getParent();
                        if (parentContainer != null) {
                            parentContainer.addView(BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this));
                            PolyEyeTool.sIsPolyEyesCreated = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the folder shared by all selected books, or null when they are mixed. Shelf-type
     * folder names count as one group, so any two of them are treated as the same.
     */
    private String getSharedFolderName() {
        String name = null;
        for (BookItem2 item : BookShelfManager.getInstance().getBooks().values()) {
            if (name == null) {
                name = item.folderName;
            } else {
                if (DBAdapter.isFolderTypeBookShelf(name)) {
                    if (!DBAdapter.isFolderTypeBookShelf(item.folderName)) {
                        return null;
                    }
                } else {
                    if (DBAdapter.isFolderTypeBookShelf(item.folderName)) {
                        return null;
                    } else if (!name.equals(item.folderName)) {
                        return null;
                    }
                }
            }
        }
        return name;
    }

    /**
     * Clears the cache now, but releases the view in a later handler pass so that work already
     * queued on it can finish first.
     */
    private void clearOpenBookCache() {
        guideFlag = false;
        if (openBookView != null) {
            openBookView.clearCache();
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (BookShelfFragment.accessOpenBookView(BookShelfFragment.this) != null) {
                    BookSHUtil.releaseOpenBookView(BookShelfFragment.accessOpenBookView(BookShelfFragment.this));
                    BookShelfFragment.setOpenBookView(BookShelfFragment.this, null);
                }
            }
        });
    }

    private void deleteEmptyFolder(BookItem2 item) {
        if (item != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(item.folderName);
            refreshShelf();
        }
    }


    public static MyTwoLevel accessTwoLevelView(BookShelfFragment fragment) {
        return fragment.twoLevelView;
    }

    public static View.OnClickListener accessClickListener(BookShelfFragment fragment) {
        return fragment.clickListener;
    }

    private void setupScrollListener() {
        APP.setPauseOnScrollListener(gridShelf, new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int top = (view.getChildAt(0) == null) ? 0 : view.getChildAt(0).getTop();
                int lastScrollY = 0;
                if (getEmptyView2(BookShelfFragment.this) != null) {
                    // Scroll distance of the grid content: rows above the first visible one times
                    // the cached item height, plus the head height, minus how far the first child
                    // has moved up. For example, row 2, item height 300, head 100, top -40 gives
                    // 2*300+100+40 = 740. It is clamped at 0 and the empty view is moved up by
                    // that amount.
                    lastScrollY = -top + view.getFirstVisiblePosition() * BookImageView.BKSH_IMAGE_VIEW_HEIGHT + getGridView(BookShelfFragment.this).getHeaderHeight();
                    if (lastScrollY < 0) {
                        lastScrollY = 0;
                    }

                    getEmptyView2(BookShelfFragment.this).setTranslationY(-lastScrollY);
                }

                // Negative tops are clamped only after the empty-view offset is computed, so that
                // offset still sees the real partial scroll of the first row.
                if (top < 0) {
                    top = 0;
                }

                int scorllY = BookShelfFragment.getShelfHeadParent(BookShelfFragment.this).getScrollY();
                // A negative head scroll resets the offset to 0; the offset is only recomputed
                // while the first item is visible.
                if (scorllY >= 0) {
                    if (firstVisibleItem == 0) {
                        // Progress is how far the first row has moved past the grid's top padding,
                        // relative to getFolderState. It is capped by the getSortType ratio and
                        // floored at 0, so the offset stays between -getSortType and 0 when
                        // getFolderState is positive.
                        float progress1 = (getGridView(BookShelfFragment.this).getPaddingTop() - top) * 1.0F / getFolderState(BookShelfFragment.this);
                        float progress2 = getSortType(BookShelfFragment.this) * 1.0F / getFolderState(BookShelfFragment.this);

                        progress1 = Math.min(progress2, progress1);
                        progress1 = Math.max(0.0F, progress1);

                        float offset = -progress1 * getFolderState(BookShelfFragment.this);
                        BookShelfFragment.setScrollOffset(BookShelfFragment.this, offset);
                    }
                } else {
                    BookShelfFragment.setScrollOffset(BookShelfFragment.this, 0.0F);
                }
                // 修改文件夹位置
                if (getFolderContainer2(BookShelfFragment.this) != null) {
                    // The folder container is moved up by the scroll offset, kept within 0 and its
                    // own height, so it never moves further than its height.
                    int child = getFolderContainer2(BookShelfFragment.this).getHeight();
                    int partialOffset = getScrollOffset();
                    partialOffset = Math.max(0, partialOffset);
                    partialOffset = Math.min(child, partialOffset);
                    partialOffset = -partialOffset;

                    BookShelfFragment.applyScrollOffset(BookShelfFragment.this, partialOffset);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The guide bubble is only considered once scrolling stops, never while the user
                // is dragging or flinging.
                if (scrollState == SCROLL_STATE_IDLE) {
                    //如果新手展示不弹气泡
                    if (BookShelfTracker.getInstance().isGuideShowing()) return;
                    if (!isTFlagSet(BookShelfFragment.this)) return;
                    //新功能引导
                    if (GuideUtil.needShowGuide("guide10")) {
                        if (BookShelfFragment.this.shelfMode == ShelfMode.Normal
                                && getGridView(BookShelfFragment.this).getNumColumns() > 0
                                && view.getFirstVisiblePosition() >= getGridView(BookShelfFragment.this).getNumColumns() * 2) {
                            // The GuideUI is created on first use and reused for later shows.
                            if (getGuideUi(BookShelfFragment.this) == null) {
                                setGuideUi(BookShelfFragment.this, new GuideUI());
                            }
                            getGuideUi(BookShelfFragment.this).postShow(getActivity(), accessRootLayout(BookShelfFragment.this), "guide10");
                        }
                    }
                }
            }
        });
    }

    private void showOkDialog(String title, String message, IDefaultFooterListener listener) {
        progressHelper.dismissDialog();
        APP.showDialog_OK_new(title, message, listener, true);
    }

    private void addBookToFolder(BookItem2 item, BookDragView dragView) {
        if (item == null || dragView == null) {
            return;
        }

        // The book's shelf type is stored as 4 before the grid gets folder info, and the drag view
        // is then marked as bound to a folder.
        DBAdapter.getInstance().updateShelftype(item.id, 4);
        refreshShelf();
        dragView.dragged = true;
    }

    public static boolean setEditFlag(BookShelfFragment fragment, boolean value) {
        fragment.guideFlag = value;
        return value;
    }

    public static FrameLayoutWithListener accessRootLayout(BookShelfFragment fragment) {
        return fragment.rootLayout;
    }

    private void selectBook(BookItem2 item) {
        BookShelfManager.getInstance().selectBook(item);
    }

    /**
     * Deleting books that still have files to read needs an SD card; without one an OK dialog is
     * shown and nothing is deleted.
     */
    private void showConfirmDialog(final boolean isNeedRead) {

        if (!BookDirProvider.hasSdcard() && isNeedRead) {
            String title = APP.getString(com.vellelor.iReaderFree.R.string.no_sdcard);
            String tip = APP.getString(com.vellelor.iReaderFree.R.string.tip_sdcard_file_not_can);

            showOkDialog(title, tip, null);
            return;
        }

        // TTS or voice playback is stopped first, because the book being deleted may be the one
        // playing.
        if (BookShelfManager.getInstance().isTtsPlaying() || BookShelfManager.getInstance().isVoicePlaying()) {
            TtsSessionManager.getInstance().stop();
        }

        // Cancelling the progress dialog with dialogToken cancels the running delete thread. The
        // field is cleared on any cancel, so a later dialog never sees a stale thread.
        progressHelper.setDialogListener(new APP.CancelCallback() {

            @Override
            public void onCancel(Object tag) {
                if (tag.equals(dialogToken)) {
                    if (shelfDataManager != null) {
                        shelfDataManager.cancel();
                    }
                }
                shelfDataManager = null;
            }
        }, dialogToken);
        // The listener is set before the thread starts, so a cancel during execution can always
        // reach it.
        shelfDataManager = new BookDeleteThread(getHandler(), isNeedRead);
        shelfDataManager.startTask();
    }

    private void selectBooksInView(BookImageView v) {
        if (v == null) {
            return;
        }

        // Selecting a folder selects every book in it; a folder with no list selects nothing. Null
        // entries are skipped.
        if (v.isFolder) {
            String folderName = v.getFolderName();
            CopyOnWriteArrayList<BookItem2> list = BookShelf.getInstance().getBooksInFolder(folderName);
            int size;
            if (list == null) {
                size = 0;
            } else {
                size = list.size();
            }

            for (int i = 0; i < size; i++) {
                BookItem2 item = list.get(i);
                if (item != null) {
                    selectBook(item);
                }
            }
        } else {
            BookItem2 item = v.getBookItem(0);
            if (item != null) {
                selectBook(item);
            }
        }
    }

    public static void showDialogStatic(BookShelfFragment fragment, boolean isNeedRead) {
        fragment.showConfirmDialog(isNeedRead);
    }

    public static MyPolyEyesFrameLayout accessPolyEyesLayout(BookShelfFragment fragment) {
        return fragment.polyEyesLayout;
    }

    public static LinearLayout getTopBar(BookShelfFragment fragment) {
        return fragment.searchContainer;
    }

    private void deselectBook(BookItem2 item) {
        BookShelfManager.getInstance().unselectBook(item);
    }

    private ViewGroup getGuideContainer() {
        // The folder, move-to-folder and edit-bar layers go over the whole window (above the main
        // tabs): the activity's content frame. Null before the fragment is attached.
        if (guideHelper == null) {
            if (getActivity() == null) {
                return null;
            }
            guideHelper = new GuideHelper();
            guideHelper.setContainer((ViewGroup) getActivity().findViewById(android.R.id.content));
        }

        return guideHelper.getContainer();
    }

    /**
     * Only acts in Edit_Normal mode. Items of type 13 and views with no book item are ignored.
     */
    private void handleEditClick(int posStart, BookImageView imageView) {
        if (BookShelfManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal) {
            return;
        }
        final BookItem2 item = imageView.getBookItem(0);
        if (item == null || item.type == 13) {
            return;
        }

        if (imageView.isFolder) {
            // Quick repeat taps on a folder are dropped so it is not opened twice.
            if (Util.inQuickClick())
                return;
            // Style 1 is the list layout: the folder's books are selected in place instead of
            // opening the folder view. The default style is 2.
            int shelfStyle = SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2);
            if (shelfStyle == 1) {
                shelfAdapter.selectAllInFolder(imageView.getFolderName());
            } else {
                showFolderForBook(imageView);
            }
        } else {
            if (imageView.isFolder) {
                selectAllBooks2();
            } else {
                BookImageView.ImageStatus status = imageView.getmImageStatus();
                // Tapping a selected book deselects it (tg 0), and tapping an unselected one
                // selects it (tg 1). For source type 1 the event reports mediaId as bid, otherwise
                // bookId.
                if (status == BookImageView.ImageStatus.Selected) {
                    ArrayMap<String, String> arg = new ArrayMap<>();
                    if (item.audioType == 1){
                        arg.put("bid", String.valueOf(item.audioId));
                    } else {
                        arg.put("bid", String.valueOf(item.bookId));
                    }
                    arg.put("tg", String.valueOf(0));
                    BEvent.event("mu020101", arg);

                    imageView.setmImageStatus(BookImageView.ImageStatus.Edit);
                    imageView.scaleView(0.0F, 1.0F, 0.0F, 1.0F, 255.0F, 255.0F, null);

                    removeBookFromShelf(imageView.getBookItem(0));
                } else if (status == BookImageView.ImageStatus.Edit) {
                    ArrayMap<String, String> arg = new ArrayMap<>();
                    if (item.audioType == 1){
                        arg.put("bid", String.valueOf(item.audioId));
                    } else {
                        arg.put("bid", String.valueOf(item.bookId));
                    }
                    arg.put("tg", String.valueOf(1));
                    BEvent.event("mu020101", arg);

                    imageView.setmImageStatus(BookImageView.ImageStatus.Selected);
                    imageView.scaleView(0.0F, 1.0F, 0.0F, 1.0F, 255.0F, 255.0F, null);
                    selectBook(imageView.getBookItem(0));
                }
            }

            refreshSelectedState();

            // posStart 1 means the tap came from inside a folder. The folder's cover on the main
            // grid is updated to match and redrawn, and the select-all label is updated.
            if (posStart == 1) {
                BookImageView b = gridShelf.getFolderView(imageView.getFolderName());
                if (b != null) {
                    if (imageView.getmImageStatus() == BookImageView.ImageStatus.Edit) {
                        b.decFolderSelectedBookCounts();
                    } else {
                        b.incFolderSelectedBookCounts();
                    }
                    b.invalidate();
                }
                updateSelectAllText();
            }

            if (posStart == 0) {
                refreshEditState();
            }
        }
    }

    private void scrollListToTop(long delay) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main grid scrolls back to the top only under time sorting. An open folder
                // grid always does.
                if (BookSHUtil.isTimeSort()){
                    getGridView(BookShelfFragment.this).smoothScrollToPosition(0);
                }
                GridView folderView = getFolderGridView(BookShelfFragment.this);
                if (folderView != null) {
                    folderView.smoothScrollToPosition(0);
                }
            }
        }, delay);
    }

    public static Object getDialogToken() {
        return dialogToken;
    }

    public static View getHeaderView(BookShelfFragment fragment) {
        return fragment.headerView;
    }

    public static EditText getSearchInput(BookShelfFragment fragment) {
        return fragment.classNameEdit;
    }

    /**
     * Null listeners are ignored. The set is static, so registrations are shared by all instances
     * of this fragment.
     */
    public static void addShelfLongClickListener(PluginRely.IPluginShelfLongClickListener listener) {
        if (listener != null)
            pluginLongClickListeners.add(listener);
    }

    private void openBookDetail(int id, int reqType) {
        // An id of 0 means there is nothing to open.
        if (id == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        // Request types 26 and 27 open the club detail page by URL; all others open the book
        // detail fragment with the id as a string.
        if (26 == reqType || 27 == reqType) {
            String url = "plugin://pluginwebdiff_bookstore/ClubDetailFragment?id=" + id + "&reqType=" + reqType + "&tryPlay=false";
            BookOpener.openUrl(getActivity(), url, null, -1, true);
        } else {
            bundle.putString("bookid", String.valueOf(id));
            BookOpener.openFragment((Activity) getContext(), "plugin://pluginwebdiff_bookdetail/BookDetailFragment", bundle);
        }
    }

    private void enterDragMode() {
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    private void updatePaddingTop() {
        // The top padding starts at -14dp for the grid style and 9dp for the list style. It then
        // adds the head height, plus the status bar height when the status bar is transparent, so
        // content starts below it.
        int top = -Util.dipToPixel2(14);
        int shelfStyle = SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2);
        if (shelfStyle == 1) {
            top = Util.dipToPixel2(9);
        }
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            gridShelf.setPadding(gridShelf.getPaddingLeft(), top + gridShelf.getHeaderHeight() + Util.getStatusBarHeight(),
                    gridShelf.getPaddingRight(), gridShelf.getPaddingBottom());
        } else {
            gridShelf.setPadding(gridShelf.getPaddingLeft(), top + gridShelf.getHeaderHeight(),
                    gridShelf.getPaddingRight(), gridShelf.getPaddingBottom());
        }
    }

    public static BookDeleteThread getShelfDataManager(BookShelfFragment fragment) {
        return fragment.shelfDataManager;
    }

    public static View getBottomView(BookShelfFragment fragment) {
        return fragment.bottomView;
    }

    public static boolean setTouchFlag(BookShelfFragment fragment, boolean value) {
        fragment.isAnimating = value;
        return value;
    }

    private void initGridView() {
        FrameLayout.LayoutParams gridShelfParams = new FrameLayout.LayoutParams(-1, -1);
        // The grid is pulled up by the head height with a negative top margin; the padding set in
        // updatePaddingTop puts the first row back below the head.
        gridShelfParams.topMargin = -ViewShelfHeadParent.HEAD_HEIGHT;
        gridShelf = new ViewGridBookShelf(getActivity());
        gridShelf.setLayoutParams(gridShelfParams);
        gridShelf.setCacheColorHint(0);
        gridShelf.setClipChildren(false);
        gridShelf.setClipToPadding(false);
        // With STRETCH_COLUMN_WIDTH this column width is the minimum; extra space is shared among
        // columns.
        gridShelf.setColumnWidth(IreaderApplication.getInstance().getResources().getDimensionPixelSize(com.vellelor.iReaderFree.R.dimen.bookshelf_gridview_item_with));

        gridShelf.setFadingEdgeLength(0);
        gridShelf.setSelector(com.vellelor.iReaderFree.R.color.transparent);
        gridShelf.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridShelf.setFastScrollEnabled(false);

        gridShelf.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        gridShelf.setDrawCompleteListener(drawCompleteListener);
        gridShelf.setOnShelfItemClickListener(this.itemClickListener);
        gridShelf.setOnShelfItemLongClickListener(this.longClickListener);
        gridShelf.setScrollingCacheEnabled(false);
        //设置不显示竖直方向的滚动条
        gridShelf.setVerticalScrollBarEnabled(false);
        gridShelf.setHorizontalScrollBarEnabled(false);
        gridShelf.setHeadParent(shelfHeadParent);

        shelfAdapter = new BookShelfAdapter(getActivity());
        gridShelf.setAdapter(shelfAdapter);
        gridShelf.setRefreshListener(new ShelfRefreshListener() {
            @Override
            public void onRefresh() {
                reloadShelf(true);
            }
        });

        shelfHeadParent.addView(gridShelf, gridShelfParams);

        // The column count has to match the adapter's item view type: one column for the list
        // style (1), auto-fit columns for the grid style (2).
        int shelfStyle = SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2);
        if (shelfStyle == 1) {
            gridShelf.setNumColumns(1);
            shelfAdapter.setItemViewType(1);
        } else {
            gridShelf.setNumColumns(GridView.AUTO_FIT);
            shelfAdapter.setItemViewType(2);
        }
    }

    private void openAlbum(final int id, final String dk, final int reqType) {
        if (getActivity() == null) {
            return;
        }
        // A net type of -1 means no network, so a toast is shown and nothing is requested.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
            return;
        }
        // Types 26 and 27 open the club player directly and start downloads. Other types without a
        // dk open the detail page; with a dk, the read-book URL is fetched from the network only.
        if (26 == reqType || 27 == reqType) {
            Bundle bundle = new Bundle();
            bundle.putInt("albumId", id);
            bundle.putInt("reqType", reqType);
            bundle.putBoolean("isPlay", true);
            bundle.putInt("plugin_version", 0);
            BookOpener.openFragment(getActivity(), BookOpener.getPluginPath("pluginwebdiff_bookstore") + "/ClubPlayerFragment", bundle);

            DownloadStarter.startDownload();
        } else {
            if (StringUtil.isEmpty(dk)) {
                openBookDetail(id, reqType);
            } else {
                PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int tag, Object instance, Object... params) {
                        switch (tag) {
                            // Tag 5 is a response and tag 0 a failure. Either way the progress
                            // dialog is hidden. A nonzero code, a parse error or a failure falls
                            // back to relayoutFolder with the same id and type.
                            case 5:
                                PluginRely.hideProgressDialog();
                                try {
                                    JSONObject obj = new JSONObject(String.valueOf(instance));
                                    int code = obj.getInt("code");
                                    if (code == 0) {
                                        JSONObject body = obj.optJSONObject("body");
                                        // Downloads start and the command runs only when code is 0
                                        // and a body is present; a missing body does nothing.
                                        if (body != null) {
                                            DownloadStarter.startDownload();
                                            PluginRely.invokeJavascriptActionDoCommend(body.toString());
                                        }
                                    } else {
                                        relayoutFolder(BookShelfFragment.this, id, reqType);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    relayoutFolder(BookShelfFragment.this, id, reqType);
                                }
                                break;
                            case 0:
                                PluginRely.hideProgressDialog();
                                relayoutFolder(BookShelfFragment.this, id, reqType);
                                break;
                            default:
                                break;
                        }
                    }
                };

                String url = URL.URL_READ_BOOK + "?dk=" + dk;
                PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), PluginRely.appendURLParam(url), listener, null);
            }
        }
    }

    private void startDragMode(BookImageView imageView) {
        if (imageView == null) {
            return;
        }

        // The mode is set before selecting and initShelf, so both already see drag mode.
        setShelfMode(ShelfMode.Eidt_Drag);

        selectBooksInView(imageView);

        initShelf();
    }

    /**
     * The local mode and the shared BookShelfManager mode must always be changed together, because
     * other code reads the manager's copy.
     */
    private void setShelfMode(ShelfMode mode) {
        shelfMode = mode;
        BookShelfManager.getInstance().setShelfMode(mode);
    }

    public static BookDeleteThread setLoadTask(BookShelfFragment fragment, BookDeleteThread value) {
        fragment.shelfDataManager = value;
        return value;
    }

    public static FrameLayout getBannerLayout(BookShelfFragment fragment) {
        return fragment.bannerLayout;
    }

    public static EditShelfBottomLayout getBottomLayout(BookShelfFragment fragment) {
        return fragment.bottomLayout;
    }

    private void setOverlayTranslationY(float translationY) {
        overlayLayout.setTranslationY(translationY);
    }

    private void enterEditMode(BookImageView imageView) {
        // From Normal, entering edit mode needs a tapped view whose books are selected at once.
        // Coming from drag mode only switches the mode back, keeping the current selection.
        ShelfMode mode = shelfMode;
        if (mode == ShelfMode.Normal) {
            if (imageView == null) {
                return;
            }
            setShelfMode(ShelfMode.Edit_Normal);
            selectBooksInView(imageView);
            initShelf();
        } else if (mode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }
        gridShelf.setEditable(true);
        // A visible folder page is also switched to edit mode. The current item index is used as
        // the view id to find the page.
        if (folderPager != null && folderPager.getVisibility() == View.VISIBLE) {
            if (folderPager.findViewById(folderPager.getCurrentItem()) != null) {
                ((ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem())).setEditable(true);
            }
        }
    }

    public static boolean isHeaderFlag(BookShelfFragment fragment) {
        return fragment.headerFlag;
    }


    private void dismissDialogAndRun(Runnable runnable) {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    private void selectAllBooks2() {
        // Does nothing while a cover page is shown on top.
        if (isCoverShown()) {
            return;
        }
        String str = editButton.getText().toString();
        CopyOnWriteArrayList<BookItem2> books = BookShelf.getInstance().getFolderBooks(currentClassName);
        ArrayMap<String, String> map = new ArrayMap<>();
        // The button's current label decides the action. Showing "select all" means select every
        // book, and any other label means clear. The label is swapped at the end so the next tap
        // does the opposite.
        if (getResources().getString(R.string.public_select_all).equals(str)) {
            map.put("tg", "1");
            // size stays 0 when the folder has no book list, so the folder badge then shows 0
            // selected.
            int size = 0;
            if (books != null) {
                size = books.size();
                // The size is read on each pass. CopyOnWriteArrayList gives a consistent get()
                // even if the list changes meanwhile. Null entries are skipped but still counted
                // in size.
                for (int i = 0; i < books.size(); i++) {
                    BookItem2 bookItem = books.get(i);
                    if (bookItem != null) {
                        selectBook(bookItem);
                    }
                }
            }
            //设置文件夹内已选书籍数量
            BookImageView bookImageView = gridShelf.getFolderView(currentClassName);
            if (bookImageView != null) {
                bookImageView.setFolderSelectedBookCounts(size);
                bookImageView.invalidate();
            }
            editButton.setText(R.string.public_cancel_select_all);
        } else {
            map.put("tg", "2");
            if (books != null) {
                for (int i = 0; i < books.size(); i++) {
                    BookItem2 bookItem2 = books.get(i);
                    if (bookItem2 != null) {
                        removeBookFromShelf(bookItem2);
                    }
                }
            }

            //设置文件夹内已选书籍数量
            BookImageView folderView = gridShelf.getFolderView(currentClassName);
            if (folderView != null) {
                folderView.setFolderSelectedBookCounts(0);
                folderView.invalidate();
            }
            editButton.setText(R.string.public_select_all);
        }
        BEvent.event("selectAll", map);
        // The folder adapter may not exist yet. Without this refresh, the visible check marks
        // would not follow the new selection.
        BaseAdapter adapter = getFolderAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 多窗口模式下使用较小的上边距
     */
    private void adjustFolderTopMargin() {
        if (bookshelfFolderOnlyLL == null) {
            return;
        }
        // Assumes the view sits in a FrameLayout, or this cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookshelfFolderOnlyLL.getLayoutParams();
        // Multi-window mode gets a 60dp top margin instead of 120dp. The value is converted to
        // pixels, e.g. 120dp at density 2.0 is 240px.
        params.topMargin = Util.dipToPixel(APP.getAppContext(), APP.isInMultiWindowMode ? 60 : 120);
        bookshelfFolderOnlyLL.setLayoutParams(params);
    }

    public static void onSearchClick(BookShelfFragment bookShelfFragment) {
        bookShelfFragment.onSearchClick();
    }

    public static LinearLayout getTopLayout(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.editBarLayout;
    }

    private void openOnlineUrl(String url) {
        Intent intent = new Intent(getActivity(), ActivityOnline.class);
        // An empty or null url is left out of the intent. ActivityOnline then starts without one.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        // Request code 4099 identifies this launch when the result comes back.
        startActivityForResult(intent, 4099);
        Util.overridePendingTransition(getActivity(),
                R.anim.push_left_in,
                R.anim.push_left_out);
    }

    private void setControllerFlag(boolean flag) {
        if (folderController != null) {
            folderController.setPanelVisible(flag);
        }
    }

    public static void updateTitle(BookShelfFragment bookShelfFragment, String str) {
        bookShelfFragment.showProgressDialog2(str);
    }

    public static void onPlusClick(BookShelfFragment bookShelfFragment) {
        bookShelfFragment.onAddMenuClicked();
    }

    public static LinearLayout setTopLayout(BookShelfFragment bookShelfFragment, LinearLayout linearLayout) {
        bookShelfFragment.editBarLayout = linearLayout;
        return linearLayout;
    }

    private void trackCalendarClick() {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "digest";
        mapData.page_name = "日历";
        mapData.page_key = "";
        mapData.cli_res_type = "calendar";
        mapData.cli_res_name = "日历";
        Util.clickEvent(mapData);
    }

    private void openReadHistory() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "bookshelf");
        ReadHistoryFragment readHistoryRecordFragment = new ReadHistoryFragment();
        getCoverFragmentManager().startFragment(readHistoryRecordFragment, bundle);

        EventMapData mapData = new EventMapData();
        mapData.page_type = "book_shelf";
        mapData.cli_res_type = "read_history";
        Util.clickEvent(mapData);
        SensorsTracker.trackButtonClick("书架页", "libraryClickReadHistory", "");
    }

    @SuppressLint("RtlHardcoded")
    private void showMoreMenu() {
        menuHelper = new BookShelfMenuHelper(getActivity());
        menuHelper.setIBottomClickListener(new IBottomClickListener() {
            @Override
            public void onClick(View view) {
                //防抖
                if (Util.inQuickClick()) {
                    return;
                }
                // The tag must be an Integer. A view without one makes this unboxing throw.
                int id = (Integer) view.getTag();
                Runnable runnable = null;
                // Ids not listed here leave runnable null, and null is still passed to
                // postShelfTask.
                switch (id) {
                    case 7:
                        runnable = () -> {
                            BEvent.event("bkRec");
                            String recbookURL = URL.appendURLParam(URL.URL_ONLINE_SPECIAL_BOOK) + "&pk=bkRec";
                            Browser.open(getActivity(), recbookURL, false);
                        };
                        break;
                    case 8:
                        runnable = () -> {
                            // WLAN transfer and local import act only on Wi-Fi. On mobile data or
                            // offline, the tap does nothing and logs no event.
                            if (NetworkUtil.isWifiConnected(getActivity())) {
                                BookJumper.trackEntry("button", "", "WLAN传书", "add", "添加", "");
                                refreshPanel(BookShelfFragment.this);
                                SensorsTracker.trackButtonClick("书架页", "libraryClickWlanTransmission", "");
                            }
                        };
                        break;
                    case 9:
                        runnable = () -> {
                            if (NetworkUtil.isWifiConnected(getActivity())) {
                                BookJumper.trackEntry("button", "", "本机导入", "add", "添加", "");
                                refreshLayout(BookShelfFragment.this);
                                SensorsTracker.trackButtonClick("书架页", "libraryClickNativeImport", "");
                            }
                        };
                        break;
                    case 10:
                        runnable = () -> {
                            BookJumper.trackEntry("button", "", "我的书籍", "add", "添加", "");
                            ShelfNavigator.openMyBooks(getActivity());
                        };
                        break;
                    case 13:
                        runnable = () -> {
                            EventMapData mapData = new EventMapData();
                            mapData.page_type = "bookshelf";
                            mapData.page_name = "书架";
                            mapData.page_key = "";
                            mapData.cli_res_type = "find_similar";
                            ArrayMap<String, String> extMap = new ArrayMap<>();
                            extMap.put("is_bubble", getSimilarFloatView(BookShelfFragment.this) != null && getSimilarFloatView(BookShelfFragment.this).getVisibility() == View.VISIBLE ? "1" : "0");
                            mapData.ext = extMap;
                            Util.clickEvent(mapData, false);

                            List<SimilarityBook> similarityBooks = BookShelf.getInstance().getSimilarBooks(1);
                            // When similar books exist, the first set is opened directly.
                            // Otherwise the user is sent to the insert-book page with an empty
                            // selected id.
                            if (similarityBooks != null && similarityBooks.size() > 0) {
                                ((BookShelfRecPresenter) getFragmentPresenter(BookShelfFragment.this)).openSimilarBook(1, -1);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("jumpFrom", 2);
                                bundle.putString("selectedBookId", "");
                                PluginRely.startActivityOrFragment(getActivity(), "plugin://pluginwebdiff_group/InsertBookFragment", bundle);
                            }
                        };
                        break;
                    case 14:
                        runnable = () -> {
                            if (getActivity() != null) {
                                BookJumper.trackEntry("button", "", "我的书单", "add", "添加", "");
                                ShelfNavigator.openMyBookList(getActivity());
                            }
                        };
                        break;
                    case 15://书架风格变化更新
                    {
                        runnable = () -> {
                            int style;
                            // Style 1 is the list layout, and any other stored value, including
                            // the default 2, counts as grid. The toggle therefore always writes 1
                            // or 2, never a third value.
                            if (SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2) != 1) {
                                SPHelper.getInstance().setInt("sp_key_bookshelf_style", 1);
                                updateShelfAfterPull(BookShelfFragment.this);
                                getGroupManager(BookShelfFragment.this).setItemViewType(1);
                                // A single column gives the list layout. The -1 in the other
                                // branch is GridView's AUTO_FIT, which lets the grid pick its
                                // column count from the width.
                                getGridView(BookShelfFragment.this).setNumColumns(1);
                                SensorsTracker.setProfile("library_display_type", "列表");
                                style = 1;
                            } else {
                                SPHelper.getInstance().setInt("sp_key_bookshelf_style", 2);
                                updateShelfAfterPull(BookShelfFragment.this);
                                getGroupManager(BookShelfFragment.this).setItemViewType(2);
                                getGridView(BookShelfFragment.this).setNumColumns(-1);
                                style = 0;
                                SensorsTracker.setProfile("library_display_type", "宫格");
                            }
                            // Both cached item heights are reset to -1 because they were measured
                            // for the previous layout. Stale values would size the cells for the
                            // old style.
                            BookImageView.BKSH_IMAGE_VIEW_HEIGHT = -1;
                            BookImageFolderView.folderHeightCache = -1;

                            //SA
                            EventMapData mapData = new EventMapData();
                            mapData.page_type = "bookshelf";
                            mapData.page_name = "书架";
                            mapData.page_key = "";
                            mapData.cli_res_type = "switch_mode";
                            // style is 1 after switching to the list layout, yet the name reads
                            // "切换宫格模式". This is the same wording the menu now shows for the next
                            // action, so the label names the new menu text rather than the mode
                            // just chosen.
                            mapData.cli_res_name = style != 0 ? "切换宫格模式" : "切换列表模式";
                            mapData.block_type = "window";
                            mapData.block_name = "书架更多设置弹窗";
                            Util.clickEvent(mapData, true);
                            SensorsTracker.trackButtonClick("书架页", "libraryClickSwitchMode", "");
                        };
                        break;
                    }
                    case 16: {
                        runnable = () -> {
                            changeShelfMode(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                            EventMapData mapData = new EventMapData();
                            mapData.page_type = "bookshelf";
                            mapData.page_name = "书架";
                            mapData.page_key = "";
                            mapData.cli_res_type = "bk_manage";
                            mapData.cli_res_name = "书籍管理";
                            mapData.block_type = "window";
                            mapData.block_name = "书架更多设置弹窗";
                            Util.clickEvent(mapData, true);
                            SensorsTracker.trackButtonClick("书架页", "libraryClickBookManagement", "");
                        };
                        break;
                    }
                    default:
                        break;
                }
                postShelfTask(BookShelfFragment.this, runnable);
            }
        });
        // The dialog is built once and kept until it is dismissed. The dismiss listener clears
        // both the dialog and the menu helper, so the next call rebuilds them.
        if (menuDialog == null) {
            menuDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.search_Dialog).setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim).setGravity(Gravity.RIGHT | Gravity.TOP)
                    .setTransparent(true).setDimAmount(0.0f)
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)//设置宽度
                    .setRootView(menuHelper.getRootView())
                    .setOffsetX(Util.dipToPixel2(getActivity(), 8))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 45))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                            // 菜单键抬起时关闭弹窗
                            if (menuDialog != null
                                    && event.getKeyCode() == KeyEvent.KEYCODE_MENU
                                    && 1 == event.getAction()) {
                                menuDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }).create();
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setMenuHelper(BookShelfFragment.this, null);
                    menuDialog = null;
                }
            });
        } else {
            if (menuDialog.getRootView() != null) {
                TextView tv = (TextView) menuDialog.getRootView().findViewById(R.id.bookshelf_menu_change_style);
                if (tv != null) {
                    boolean isList = SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2) == 1;
                    tv.setText(isList ? "切换宫格模式" : "切换列表模式");
                    Drawable drawable = getResources().getDrawable(isList ? R.drawable.ic_bookshelf_menu_grid : R.drawable.ic_bookshelf_menu_list);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set to its intrinsic minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }
        menuDialog.show();
    }

    public static ViewPager getViewPager(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.recPager;
    }

    public static boolean isTFlagSet(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.isEditing;
    }

    public static ArrayList getSortMenuItems(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.menuItems;
    }

    private boolean checkDoubleClick() {
        long curClick = System.currentTimeMillis();
        // Counts as a double click only when the gap is strictly between 0 and 500 ms. A zero or
        // negative gap, as after a clock change, never counts. lastClickTime is updated on every
        // call, so a third quick tap is measured from the second tap, not the first.
        boolean seqClick = ((curClick - lastClickTime) > 0 && (curClick - lastClickTime) < 500);
        lastClickTime = curClick;
        return seqClick;
    }

    private void showGuideIfNeeded() {
        // Returns early so a guide that is already visible is not stacked with a second
        // DragHelper.
        if (guideView != null && guideView.isShowing()) {
            return;
        }
        int oldUsrToFetMsg = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        if (BookCityWindowHelper.canShow()) {
            // The guide is never shown while the shelf is in either edit mode, so it cannot
            // overlay a drag or a selection.
            if (shelfMode != ShelfMode.Edit_Normal && shelfMode != ShelfMode.Eidt_Drag) {
                // Bit 0 of oldUsrAndFirstShow selects the "10oduf" config entry first and falls
                // back to "10". Value 3 has bit 0 set, so it is already taken by this branch. The
                // (oldUsrToFetMsg & 3) == 3 test in the else branch can therefore never match, and
                // only 0 reaches it.
                if ((oldUsrToFetMsg & 1) == 1) {
                    // A network type of -1 is treated as offline. Without a network, no guide is
                    // shown even when config text exists.
                    if (!TextUtils.isEmpty(ChannelConfigManager.getInstance().getConfig("10oduf")) && Device.getNetworkType() != -1) {
                        showGuide(0);
                    } else if (!TextUtils.isEmpty(ChannelConfigManager.getInstance().getConfig("10")) && Device.getNetworkType() != -1) {
                        showGuide(1);
                    }
                } else if (oldUsrToFetMsg == 0 || (oldUsrToFetMsg & 3) == 3) {
                    if (!TextUtils.isEmpty(ChannelConfigManager.getInstance().getConfig("10")) && Device.getNetworkType() != -1) {
                        showGuide(1);
                    }
                }
            }
        }
    }

    public static GuideUI getGuideView(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.guideView;
    }

    public static ArrayList setMenuItems(BookShelfFragment bookShelfFragment, ArrayList newMenuItems) {
        bookShelfFragment.menuItems = newMenuItems;
        return newMenuItems;
    }

    /**
     * 获取书籍是否可以移动，状态为 1 或 3 的书籍不可移动
     *
     * @param book
     * @return
     */
    private boolean isBookMovable(BookItem2 book) {
        // A book must pass the shelf's own move check and also not have status 1 or 3.
        return BookShelf.getInstance().canMoveBook(book) && !(book.status == 3 ||
                book.status == 1);
    }

    private void showGuide(final int type) {
        dragHelper = new DragHelper(this);
        // The callback clears dragHelper when the guide is hidden and then refreshes the shelf.
        dragHelper.setCallback(dialogCallback);
        // Type 0 hides the panel and type 1 shows it. Any other value only attaches the callback.
        if (type == 0) {
            dragHelper.hidePanel();
        } else if (type == 1) {
            dragHelper.showPanel();
        }
    }

    private void openLocalBooks() {
        getCoverFragmentManager().startFragment(new LocalBookFragment());
    }

    private void releaseController() {
        if (folderController != null) {
            folderController.refreshRecommend();
        }
    }

    public static void reloadBooks(BookShelfFragment bookShelfFragment) {
        bookShelfFragment.dismissProgressDialog();
    }

    public static GuideUI setGuideView(BookShelfFragment bookShelfFragment, GuideUI guideUI) {
        bookShelfFragment.guideView = guideUI;
        return guideUI;
    }

    public static TitleBar setTitleBar(BookShelfFragment bookShelfFragment, TitleBar bar) {
        bookShelfFragment.titleBar = bar;
        return bar;
    }

    private void refreshBookStatus(int i, boolean z) {
        // Does nothing until shelfAdapter exists. getActivity() must be non-null here, or this
        // call throws.
        if (shelfAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any existing shelf helper is released before the status changes, and the
                    // group list is redrawn afterwards.
                    if (getBookShelfHelper(BookShelfFragment.this) != null) {
                        getBookShelfHelper(BookShelfFragment.this).stopAnimation();
                        setBookShelfHelper(BookShelfFragment.this, null);
                    }

                    BookShelf.getInstance().setBookStatus(i, z);

                    if (getGroupManager(BookShelfFragment.this) != null) {
                        getGroupManager(BookShelfFragment.this).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    private void initFolderOnlyLayout() {
        // Inflated only once. Later calls keep the existing views and listeners.
        if (shelfFrame2 != null) {
            return;
        }
        // Inflated with the application context and no parent. Layout params are set by hand below
        // for that reason.
        LayoutInflater inflater = (LayoutInflater) APP.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        shelfFrame2 = (BookShelfFrameLayout) inflater.inflate(R.layout.bookshelf_folder_only, null, false);
        bookshelfFolderOnlyLL = (RelativeLayout) shelfFrame2.findViewById(R.id.bookshelf_folder_only_ll);

        emptyView = shelfFrame2.findViewById(R.id.move_to_folder_view_bg);

        selectCountText = (TextView) shelfFrame2.findViewById(R.id.title_selected_books);
        // The count title takes the edit bar's height, so editBarHeight must already be set when
        // this runs.
        selectCountText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));
        // 沉浸状态栏处理
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            selectCountText.setPadding(selectCountText.getPaddingLeft(), Util.getStatusBarHeight(), selectCountText.getPaddingRight(), selectCountText.getPaddingBottom());
        }
        shelfFrame2.setClickShadowAreaListener(shadowAreaListener);
        contentLayout = (RelativeLayout) bookshelfFolderOnlyLL.findViewById(R.id.folder_only_top_bar);
        contentLayout.setOnClickListener(folderTopBarClickListener);
        newFolderLayout = bookshelfFolderOnlyLL.findViewById(R.id.tv_folder_create);
        newFolderLayout.setOnClickListener(viewClickListener);
    }

    private void onSearchClick() {
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        // In either edit mode the search button hides the bars instead of searching, and does
        // nothing while a cover is shown.
        if (shelfMode == ShelfMode.Edit_Normal ||
                shelfMode == ShelfMode.Eidt_Drag) {
            if (isAnyCoverShown()) return;

            hideAllBars(null, false);
        } else {
            String from = "search";
            String ext = "";
            String itemID = "";
            String itemType = "";
            String pageID = "";
            String pageType = "";
            BookJumper.report(from, ext, itemID, itemType, pageID, pageType);
            PluginFactory.launchSearchPlugin(getActivity(), 1);
            //sensor数据收集
            SensorsTracker.trackButtonClick("书架页", "libraryClickSearch", "");
        }
    }

    private void updateTvTitleMenuBadge(android.view.MenuItem item, int messageCount) {
        if (item != null) {
            ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
            if (actionProvider != null && actionProvider instanceof  actionbar.BadgeActionProvider) {
                // Both branches set the same count, so a count of 0 is passed through to the badge
                // provider as well.
                if (messageCount != 0) {
                    ((actionbar.BadgeActionProvider) actionProvider).setBadgeCount(messageCount);
                } else {
                    ((actionbar.BadgeActionProvider) actionProvider).setBadgeCount(messageCount);
                }
            }
        }
    }

   
    private void showBottomMenu() {
        if (bottomLayout == null) {
            LayoutInflater inflater = (LayoutInflater) APP
                    .getAppContext()
                    .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(
                    R.layout.bookshelf_bottom_linearlayout, null, false);
            bottomLayout = (EditShelfBottomLayout) view.findViewById(R.id.bottom_ll);
            bottomLayout.setOnBottomClickListener(toolbarClickListener);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height),
                            Gravity.BOTTOM);

            ViewGroup guideLayout = getGuideContainer();
            // Without a guide container the view is inflated but never attached; bottomLayout
            // stays set, so the next call takes the INVISIBLE branch instead of inflating again.
            if (guideLayout == null) {
                return;
            }

            guideLayout.addView(view, params);

            refreshSelectedState();

            // The bottom bar slides up from one full height below its final position to its
            // resting place over animDuration (150 ms by default).
            AnimationHelper.translate(bottomLayout, 1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f, animDuration, null);
        } else if (bottomLayout.getVisibility() == View.INVISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
            AnimationHelper.translate(bottomLayout, 1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f, animDuration, null);
        }
    }

    public static void startBookDrag(BookShelfFragment shelfFragment, BookItem2 book, BookDragView dragView) {
        shelfFragment.beginDragBook(book, dragView);
    }

    public static View getEmptyView2(BookShelfFragment shelfFragment) {
        return shelfFragment.emptyView;
    }

    public static void setBlurVisible(BookShelfFragment shelfFragment, boolean visible) {
        shelfFragment.setBlurVisible(visible);
    }

    private void setBlurVisible(boolean visible) {
        // The blurred cover is shown only when a bitmap exists and has not been recycled; an image
        // view that is already visible is not reassigned.
        if (visible) {
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                if (backgroundImage.getVisibility() != View.VISIBLE) {
                    backgroundImage.setImageBitmap(coverBitmap);
                    backgroundImage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Hiding recycles the cover bitmap first, so a later show does nothing until a new
            // coverBitmap is set.
            recycleCoverBitmap();
            backgroundImage.setVisibility(View.GONE);
            if (backgroundImage.getParent() != null) {
                ViewParent parent = backgroundImage.getParent();
                // The background image is removed only when rootLayout is its direct parent; any
                // other parent keeps it.
                if (parent == rootLayout) {
                    rootLayout.removeView(backgroundImage);
                }
            }
        }
    }

    
    private void refreshEditState() {
        // Edit state is only refreshed outside Normal mode and once the title bar exists.
        if (shelfMode == ShelfMode.Normal || titleBar == null) {
            return;
        }
        int bookCount = BookShelf.getInstance().getBookCount();
        if (bookCount == 0) {
            if (titleBar.getTitleView() != null) {
                titleBar.getTitleView().setEnabled(false);
            }
        } else {
            if (titleBar.getTitleView() != null) {
                titleBar.getTitleView().setEnabled(true);
            }
        }
        boolean isAllSelected;
        isAllSelected = BookShelfManager.getInstance().getSelectedCount() == bookCount;

        //拖拽模式下允许选中数多出一项
        if (shelfMode == ShelfMode.Eidt_Drag && !isAllSelected) {
            isAllSelected = BookShelfManager.getInstance().getSelectedCount() == bookCount + 1;

        }
        // An empty shelf never shows the "all selected" state, even though a selected count of 0
        // equals a book count of 0.
        if (bookCount == 0 || !isAllSelected) {
            setSelectAllText(false);
        } else {
            setSelectAllText(true);
        }

    }

    private void finishDrag(final ShelfCallback shelfCallback) {
        hideFolderShelf(true, shelfCallback);

        // Clearing the dragged book before refreshing keeps the refreshed grid from drawing the
        // book as still being dragged.
        beginDragBook(null,null);
        refreshShelf();

        // An empty shelf leaves nothing to edit, so all bars are hidden once the drag ends.
        if (BookShelf.getInstance().getItemCount() == 0) {
            hideAllBars(null, false);
        }
    }

   
    public static void setDragCallback(BookShelfFragment fragment, boolean hide, ShelfCallback callback) {
        fragment.hideFolderShelf(hide, callback);
    }

    public static int getFolderState(BookShelfFragment fragment) {
        return fragment.folderState;
    }

    public static BookShelfFrameLayout getFrameLayout(BookShelfFragment fragment) {
        return fragment.shelfFrame;
    }

    private void initWelfareView() {
        // The welfare entry is built only once; later calls reuse welfareLayout even if the
        // welfare setting changes.
        if (!FreeControl.getInstance().isShowWelfare()) {
            return;
        }

        if (welfareLayout == null) {
            welfareLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsContaner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(24));
            paramsContaner.leftMargin = Util.dipToPixel2(10);
            welfareLayout.setLayoutParams(paramsContaner);
            welfareLayout.setOrientation(LinearLayout.HORIZONTAL);
            welfareLayout.setGravity(Gravity.CENTER_VERTICAL);

            welfareLayout.setBackgroundResource(R.drawable.bookshelf_title_gold_bg);

            ImageView lightningIconView = new ImageView(getContext());
            lightningIconView.setImageResource(R.drawable.bookshelf_reword_lightning_icon);
            TextView titleView = new TextView(getContext());
            titleView.setText("账户余额:");
            titleView.setTextSize(11);
            titleView.setGravity(Gravity.CENTER);
            // Color string in ARGB form, so A6 gives the text partial transparency.
            titleView.setTextColor(Color.parseColor("#A6181A22"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = Util.dipToPixel2(5);
            params.leftMargin = Util.dipToPixel2(3);

            coinTextView = new TextView(getContext());
            coinTextView.setId(R.id.id_book_shelf_coin);
            coinTextView.setText("0金币");
            coinTextView.setTypeface(Typeface.DEFAULT_BOLD);
            coinTextView.setTextSize(12);
            coinTextView.setTextColor(getContext().getResources().getColor(R.color.color_FF6F2D));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params2.leftMargin = Util.dipToPixel2(6);
            params2.rightMargin = Util.dipToPixel2(8);
            ImageView imageView = new ImageView(getContext());
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.arrow_next));
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.color_FF6F2D));
            imageView.setImageDrawable(drawable);

            welfareLayout.addView(lightningIconView);
            welfareLayout.addView(titleView, params);
            welfareLayout.addView(coinTextView);
            welfareLayout.addView(imageView, params2);

            toolbar.addView(welfareLayout);

            if (welfareLayout != null) {
                welfareLayout.setOnClickListener(v -> {
                    // Quick repeated taps and blocked states are dropped before any login or
                    // navigation.
                    if (PluginRely.inQuickClick()) {
                        return;
                    }
                    if (isOperationBlocked()) return;

                    if (PluginRely.isLoginSuccess()) {
                        if (PluginRely.getNetType() == -1) {
                            //无网络
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        // Without a welfare route the tap does nothing, but the balance click
                        // event below is still recorded for a logged-in user.
                        if (TextUtils.isEmpty(welfareUrl)) {
                            //福利路由为空
                            return;
                        }

                        PluginRely.startActivityOrFragmentForResult(getActivity(), welfareUrl, null, -1, true);
                    } else {
                        // A user who is not logged in is sent to login first; the route is read
                        // again after login because it may have been set meanwhile.
                        PluginRely.login(getActivity(), () -> {

                            if (TextUtils.isEmpty(welfareUrl)) {
                                //福利路由为空
                                return;
                            }

                            PluginRely.startActivityOrFragmentForResult(getActivity(), welfareUrl, null, -1, true);

                        });
                    }
                    SensorsTracker.trackButtonClick(null, "libraryTopBalance", null);
                });
            }
        }
    }

    private void onTabBarClick() {
        Map<String, String> args = new ArrayMap<>();
        args.put("page_type", "tab_bar");
        args.put("cli_res_type", "fn_tab");
        args.put("cli_res_id", "0");
        // The first tap while the list is scrolled, or while a manual refresh is running, scrolls
        // back to the top; only a tap at the top with no refresh in progress starts a new refresh.
        if (!gridShelf.isAtTop() || isManualRefresh) {
            gridShelf.smoothScrollToPosition(0);
            args.put("act_type", "top");
        } else {
            // A net type of -1 means no connection; the refresh is abandoned before
            // isManualRefresh is set and no click event is recorded.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.reminder_update_fail);
                return;
            }
            isManualRefresh = true;
            if (refreshView == null) {
                refreshView = View.inflate(getActivity(), R.layout.bookshelf_refresh_layout, null);
                refreshLoadContainer = refreshView.findViewById(R.id.bookshelf_refresh_load_container);
                refreshResultText = (TextView) refreshView.findViewById(R.id.bookshelf_refresh_result_text);

            }
            // Loading state is reset only while the refresh view is detached, so a view already on
            // screen keeps its current result text.
            if (refreshView.getParent() == null) {
                refreshLoadContainer.setVisibility(View.VISIBLE);
                refreshResultText.setVisibility(View.GONE);
                readTimeLayout.setVisibility(View.GONE);
            }
            badge.BadgeManager.getInstance().setManual(true);
            badge.BadgeManager.getInstance().refresh();
            args.put("act_type", "refresh");
        }
        BEvent.clickEvent(args, true, null);
        ShelfDataSource.getInstance().recordClick("DATA_SOURCE_SHELF");
    }

    private void setDragInfo(BookItem2 item) {
    
        if (shelfMode == ShelfMode.Eidt_Drag) {
            return;
        }
        // Books with no path and the "Net_Book_Path" placeholder never open the detail dialog, and
        // nothing happens during drag mode.
        if (item == null || null == item.path) {
            return;
        }
        if (item.path.equals("Net_Book_Path")) {
            return;
        }

        this.selectedBook = null;
        this.selectedBook = item;
        BEvent.event("mu0204");
        if (this.selectedBook != null) {
            showBookDetailDialog();
        }

    }

    public static void exitEditMode(BookShelfFragment fragment) {
        fragment.exitEditMode(null, true);
    }

    public static int getSortType(BookShelfFragment fragment) {
        return fragment.sortType;
    }

    public static void onHistoryClick(BookShelfFragment fragment) {
        fragment.openReadHistory();
    }

    private void updateBackground() {
        boolean isGradientBg = ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient);
        // A gradient theme draws on a separate background layer inserted at index 0 behind all
        // content; other themes remove that layer and colour rootLayout directly.
        if (isGradientBg) {
            if (backgroundLayout == null) {
                backgroundLayout = new FrameLayout(getActivity());
            }
            ThemeUtil.setViewBackground(backgroundLayout);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_window_background_color));
            if (backgroundLayout.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // With a transparent status bar the background layer starts below the status bar
                // so it does not cover it.
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {//透明状态栏时，内容布局下移，不占用状态栏位置
                    params.topMargin = Util.getStatusBarHeight();
                }
                rootLayout.addView(backgroundLayout, 0, params);
            }
        } else {
            if (ThemeManager.getInstance().isDefaultTheme()
                    || ThemeManager.getInstance().getBoolean(R.bool.is_wood)) {    //默认皮肤，或者木纹皮肤
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                ThemeUtil.setViewBackground(rootLayout);
            }
            if (backgroundLayout != null) {
                rootLayout.removeView(backgroundLayout);
            }
        }
    }


    private void showDeleteDialog(final String path, String id, final int bid) {
        String btnLeft = APP.getString(R.string.btn_ok);
        // A positive bid marks a book with an online id, which changes the confirm button to offer
        // redownloading.
        if (bid > 0) {
            btnLeft = APP.getString(R.string.dialog_bookshelf_del_redownload);
        }

        BookshelfDialogs.showDeleteDialog(getActivity(), APP.getString(R.string.clear_book_byBookshelf), APP.getString(R.string.clear_other_book),
                APP.getString(R.string.btn_cancel), btnLeft, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int what, Object object) {
                        // A what of 1 is the cancel button; any other value needs a Boolean in
                        // object telling whether to delete the book file.
                        if (what != 1 && object != null) {
                            boolean isDeleteRead;
                            // Only what == 11 carries out the deletion; any other non-cancel event
                            // is ignored.
                            isDeleteRead = what == 11;
                            boolean isDeleteBookFile = (Boolean) object;

                            if (isDeleteRead) {
                                if (bid > 0) {
                                    BookOpener.openUrl(getActivity(), URL.URL_BOOK_ONLINE_DETAIL + bid, null);
                                }
                                if (isDeleteBookFile) {
                                    BookShelfFragment.deleteSelectedBooks(BookShelfFragment.this);
                                } else {
                                    String folderName = DBAdapter.getInstance().queryBookListClassById(path);
                                    DBAdapter.getInstance().deleteBook(path);
                                    SearchDataManager.getInstance().removeBook(path);
                                    if (!TextUtils.isEmpty(folderName)) {
                                        DBAdapter.getInstance().deleteFolderIfIsEmpty(folderName);
                                    }
                                    changeShelfMode(ShelfMode.Normal, null, null);
                                }
                            }
                        }
                    }
                });
    }

    public static void endBookDrag(BookShelfFragment fragment, BookItem2 bookItem, BookDragView bookDragView, boolean isFolder) {
        fragment.hideFolderAfterDrag(bookItem, bookDragView, isFolder);
    }

    public static TextView getRefreshResultText(BookShelfFragment fragment) {
        return fragment.refreshResultText;
    }

    public static boolean isSearching(BookShelfFragment fragment) {
        return fragment.searching;
    }

    private void updateContentMargin() {
        if (searchContainer != null) {
            FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            // 多窗口模式下顶部边距较小
            bodyParams.topMargin = Util.dipToPixel(APP.getAppContext(), APP.isInMultiWindowMode ? 60 : 120);
            searchContainer.setLayoutParams(bodyParams);
        }
    }

    private void initSearchListeners() {
        contentView.setOnClickListener(searchBgClickListener);

        // editText添加焦点变化监听器
        classNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus closes the keyboard and refreshes the shelf only while the search
                // bar is on screen.
                if (!hasFocus && getSearchBarLayout(BookShelfFragment.this) != null && getSearchBarLayout(BookShelfFragment.this).isShown()) {
                    UiUtil.hideVirtualKeyboard(getActivity(), getSearchInput(BookShelfFragment.this));
                    updateEditBarState(BookShelfFragment.this);
                    refreshShelf();
                }
                if (getShelfFrame(BookShelfFragment.this) != null) {
                    getShelfFrame(BookShelfFragment.this).setEditFocused(hasFocus);
                }
            }
        });
        // 显示的key盘的确认键点击监听器
        classNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED is accepted too, since some keyboards send it for the
                // Enter key; the event is always consumed.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    refreshFolderLayout(BookShelfFragment.this);
                }
                return true;
            }
        });
    }

    public static HashSet getPluginLongClickListeners() {
        return pluginLongClickListeners;
    }

    public static void applyScrollOffset(BookShelfFragment fragment, float offset) {
        fragment.applyOffset(offset);
    }

    public static boolean setSearching(BookShelfFragment fragment, boolean isSearching) {
        fragment.searching = isSearching;
        // Returns the value it stored, so callers can set and test the flag in one expression.
        return isSearching;
    }

    private void showFolder(String folder) {
        refreshFolderBooks(folder, false);
    }

    private void initFolder() {
        // The folder grid gets the fragment's listeners each time it is opened; without a current
        // folder grid only the select-all text is updated.
        ViewGridFolder folderGrid = getCurrentFolderGrid();
        if (folderGrid != null) {
            this.currentFolderName = folderGrid.getFolderName();

            folderGrid.setFolderChangeListener(folderNotifyListener);
            folderGrid.setDismissListener(dismissFolderListener);
            folderGrid.setLongClickListener(longClickListener);
            folderGrid.setClickItemListener(itemClickListener);
            BookshelfFolderAdapter adapter = (BookshelfFolderAdapter) folderGrid.getAdapter();
            // Only Edit_Normal puts the folder grid into edit mode; drag mode shows it in normal
            // mode.
            if (BookShelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) {
                folderGrid.setEditable(true);
                adapter.notifyDataSetChanged();
            } else {
                folderGrid.setEditable(false);
            }
        }

        updateSelectAllText();
    }


    private void addEmptyView() {
        if (dragContainer == null) {
            dragContainer = new LinearLayout(APP.getAppContext());
            dragContainer.setOrientation(LinearLayout.VERTICAL);
            dragContainer.setGravity(Gravity.CENTER);
            // The top padding scales with screen height relative to a 1920 px reference; for
            // example, on a 1280 px tall screen, 300 × 1280 / 1920 = 200 px are added.
            dragContainer.setPadding(0, statusBarHeight + sortType + DeviceInfor.DisplayHeight() * 300 / 1920, 0, 0);
            ImageView imageView = new ImageView(APP.getAppContext());
            imageView.setImageResource(R.drawable.bookshelf_no_book_img);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Util.dipToPixel2
                    (APP.getAppContext(), 150), Util.dipToPixel2
                    (APP.getAppContext(), 100));
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            dragContainer.addView(imageView, params1);

            TextView textView = new TextView(APP.getAppContext());
            textView.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            textView.setText(getResources().getString(R.string.bookshelf_none_book_tip));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            params2.topMargin = Util.dipToPixel2(APP.getAppContext(), 3);
            dragContainer.addView(textView, params2);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                    .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            shelfHeadParent.addView(dragContainer, params);
        } else if (dragContainer.getVisibility() == View.INVISIBLE) {
            dragContainer.setVisibility(View.VISIBLE);
        }
    }




    //是否执行openbook的动画
    private void openBookSimple(boolean isNeedAnim) {
        openBook(isNeedAnim, true);
    }

    private void changeCursor(int type) {
        try {
            // Any exception from the edit-state refresh or the sort is logged and swallowed, so
            // the shelf keeps its previous order.
            refreshEditState();

            sortShelfItems(type);
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }


    private void trackShelfView() {
        if (playTrendsView != null && playTrendsView.getVisibility() == View.VISIBLE) {
            if (MainTabConfig.isCurrentTabBookshelf()) {
                FloatingViewManager.trackExposure("bookshelf", "书架", "S155175812238650");
            }
        }

    }

    private void openBook(boolean isNeedAnim, boolean autoPlayAudio) {
        if (selectedItem == null) {
            return;
        }
        if (BookOpener.interceptOpen(getActivity(), selectedItem.bookId, selectedItem.filePath, selectedItem.type,
                BookOfflineHelper.isCartoon(selectedItem.cartoonTag))) {
            return;
        }
        TabStatistics.setRecoverState(2);
        // In multi-window mode the open animation is always skipped, even when the caller asks for
        // it.
        boolean hasAnim = isNeedAnim && !APP.isInMultiWindowMode;// 多窗口不做打开动画
        // The id and the time are stored before the reader starts so that shelf state can be
        // restored when it returns.
        SPHelperTemp.getInstance().setLong("state_recover_key_id", selectedItem.id);
        SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
        // Clearing the cached sort info makes the next refresh re-read the sort order instead of
        // reusing a stale one.
        currentSortInfo = null;
        // The request code tells the result handler whether the open animation ran: 4 with
        // animation, 6 without.
        int reqCode = hasAnim ? 4 : 6;
        // Cartoon items take their own path and return early: they are opened with the parsed read
        // position and never reach the type switch or the generic intent below.
        if (BookOfflineHelper.isCartoon(selectedItem.cartoonTag)) {
            int[] xy = BookOfflineHelper.parseReadPosition(selectedItem.readPosition);
            BookOfflineHelper.openCartoon(selectedItem.bookId, xy[0], xy[1], reqCode);
            Util.overridePendingTransition(getActivity(), 0, 0);
            if (autoPlayAudio) {
                VoiceBookManager.getInstance().saveBook(String.valueOf(selectedItem.bookId));
            }
            scrollListToTop(500L);
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(selectedItem.bookId));
            map.put("src", String.valueOf(selectedItem.src));
            map.put("bookname", selectedItem.bookName);
            BEvent.event("bkCartoon", map);

            return;
        }

        Intent intent;
        boolean isTing = false;
        int bookType = selectedItem.type;
        ArrayMap<String, String> map = new ArrayMap<>();
        switch (bookType) {
            case 12:
                map.put("tg", "pdf");
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class<?> clazz;
                    clazz = IreaderApplication.getInstance().getClassLoader().loadClass(
                            "com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(getActivity(), clazz);
                } catch (Throwable throwable) {
                    LOG.E("log", throwable.getMessage());
                    CrashHandler.throwCustomCrash(throwable);
                    if (openBookView != null) {
                        endOpenBookAnimation(false, false);
                    }
                    return;
                }
                break;
            case 4:
                map.put("tg", "htm");
                intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                break;
            case 3:
                map.put("tg", "chm");
                intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                break;
            case 29:
                intent = new Intent(getActivity(), ActivityBookBrowserNotebook.class);
                map.put("tg", "hwn");
                break;
            case 26:
            case 27:
                // Types 26 and 27 share the player screen; only 26 is logged as an "openTing"
                // event.
                isTing = bookType == 26;
                intent = new Intent(getActivity(), ClubPlayerActivity.class);
                intent.putExtra("reqType", selectedItem.type);
                intent.putExtra("albumId", selectedItem.bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;
            // Office types 14 to 22 are handed to the office helper and return here, skipping the
            // statistics event, the FilePath extra and the scroll to top.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                TabStatistics.setRecoverState(1);
                OfficeFileHelper.openFile(selectedItem.filePath, selectedItem.src);
                return;
            default:
                intent = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
                break;
        }
        // An event is sent only when a format tag was set or the item is type 26; the default TXT
        // branch and type 27 send nothing.
        if (map.size() > 0 || isTing) {
            // When resourceKind is 1 the event logs the related book id instead of the item's own
            // id.
            if (selectedItem.resourceKind == 1) {
                map.put("bid", String.valueOf(selectedItem.relatedBookId));
            } else {
                map.put("bid", String.valueOf(selectedItem.bookId));
            }
            map.put("src", String.valueOf(selectedItem.src));
            map.put("bookname", selectedItem.bookName);
            BEvent.event(isTing ? "openTing" : "bk", map);
        }
        intent.putExtra("FilePath", selectedItem.filePath);
        try {
            // Player items open a plugin page with request code 0x18, so the 4/6 request code and
            // the audio auto-play below do not apply to them.
            if (selectedItem.type == 26 || selectedItem.type == 27) {
                // 播放器
                BookOpener.openForResult(
                        getActivity(), BookOpener.getPluginPath("pluginwebdiff_bookstore") + "/ClubPlayerFragment",
                        intent.getExtras(), 0x18, true);
                PluginRely.resumeBookClub(selectedItem.bookId, -1, selectedItem.type, true);
            } else {
                if (selectedItem.resourceKind == 0) {
                    PluginRely.fetchSameAudioInfo(String.valueOf(selectedItem.bookId));
                }
                startActivityForResult(intent, reqCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                if (autoPlayAudio) {
                    boolean hasFetchAudio = VoiceBookManager.getInstance().saveBook(String.valueOf(selectedItem.bookId));
                    // When no audio is confirmed for this book, the audio asset is prepared
                    // instead.
                    if (!hasFetchAudio) {
                        TempAssetManager.getInstance().checkBlockedAndNotify(String.valueOf(selectedItem.bookId));
                    }

                }
            }
            scrollListToTop(500L);
        } catch (Throwable throwable) {
            LOG.E("log", throwable.getMessage());
        }
    }

    private void showDialog(String msg, DialogInterface.OnDismissListener dismissListener) {
        progressHelper.showDialog(msg, dismissListener);
    }

    private boolean canOpenBook(BookItem2 item) {//根据当前选择的book来判断能否打开
        // selectedItem is assigned before any check, so it changes even when this method returns
        // false.
        selectedItem = item;
        // 检测是否在下载中
        if (item != null && item.coverInfo.status != 0) {
            if (item.type == 29) {
                DownloadManager2.getInstance().handleDownload(selectedItem.filePath);
            } else {
                DownloadManager2.getInstance().handleDownload(selectedItem.filePath);
            }
            scrollToBook(selectedItem.filePath, false);
            return false;
        }
        // 笔记文件检查
        if (selectedItem != null && selectedItem.type == 29 && new File(selectedItem.filePath).exists()) {
            HwnNoteInfo hwnInfo = NotebookManager.parseNoteInfo(selectedItem.filePath);
            // Note types above 2 cannot be opened directly; a dialog with the note's description
            // and code is shown instead.
            if (hwnInfo != null && hwnInfo.type > 2) {
                BookshelfDialogs.showNotebookOpenFailDialog(
                        (ActivityBase) getActivity(),
                        hwnInfo.description, String.valueOf(hwnInfo.code), "书架页");//弹出提示框
                return false;
            }
        }

        // This check applies only to items whose file path is set but whose file is missing, and
        // never to cartoons or types 26 and 27.
        if (selectedItem != null && !TextUtils.isEmpty(selectedItem.filePath) && !new File(selectedItem.filePath).exists()
                && !BookOfflineHelper.isCartoon(selectedItem.cartoonTag)) {
            int bookType = selectedItem.type;
            if (bookType != 26 && bookType != 27) {
                // A bookId of 0 marks a local import that cannot be fetched again, so the user is
                // offered deletion; online books are dispatched to the presenter to be downloaded
                // again.
                if (item.bookId == 0 && bookType != 29) {//本地导入
                    showDeleteDialog(selectedItem.filePath, selectedItem.bookName, selectedItem.bookId);
                } else {//在线书籍
                    mPresenter.dispatchBookEvent(item);
                    scrollToBook(item.filePath, false);
                }
                return false;
            }
        }
        //判断插件是否安装
        if (selectedItem != null && selectedItem.type == 12) {
            if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
                // When the PDF plugin is not installed, the result of the plugin check decides
                // whether opening goes ahead.
                return LaunchRouter.checkPdfPlugin();
            }
        }
        if (selectedItem != null && FileItem.isOffice(selectedItem.type)) {
            if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                LaunchRouter.showOfficePluginDialog();
                return false;
            }
        }
        return true;
    }


    private void addOpenBookView() {
        if (openBookView == null) {
            openBookView = new OpenBookView(APP.getAppContext());
            ViewGroup parent = getGuideContainer();
            // If there is no guide container, the view stays referenced but unattached, and later
            // calls only toggle its visibility.
            if (parent == null) {
                return;
            }
            parent.addView(openBookView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (openBookView.getVisibility() != View.VISIBLE) {
            openBookView.setVisibility(View.VISIBLE);
        }
    }

    //open book需要案例的view视图处理
    private void openBook(final BookItem2 item, final View view, OpenMode openType) {
        // Multi-window mode and audio types always fall back to opening without animation,
        // whatever mode the caller asked for.
        if (APP.isInMultiWindowMode) {
            openType = OpenMode.NONE;//多窗口直接跳转
        } else if (item != null) {
            if (item.type == 26 || item.type == 27) {
                openType = OpenMode.NONE;//音频文件直接跳转
            }
        }//2.无动画方式直接跳转
        switch (openType) {
            case NONE: {
                firstPoint = new Point();
                //gridview可见
                if (gridShelf != null && gridShelf.getChildCount() > 0) {
                    View view1 = gridShelf.getChildAt(0);//获取可见的第一个页面，然后计算左边点
                    firstPoint.x = computeBookLeft(view1);
                }
                // The y value sums the grid and header offsets plus the cover margins, minus the
                // header's scroll, to give the top of the first cover row relative to the root.
                // gridShelf is dereferenced here without a null check.
                firstPoint.y = gridShelf.getTop() + gridShelf.getPaddingTop() + shelfHeadParent.getTop() + BookImageView.mPaddingTop + BookImageView.mInnerBookPaddingTop - shelfHeadParent.getScrollY();//这个是当前页面的gridview最上方相对于root的view距离
                if (openBookView != null) {
                    openBookView.setFirstPoint(firstPoint);
                }
                openBookSimple(false);
            }
            break;
            case Animation: {//3.动画方式
                animateOpenBook(item, view);
            }
            break;
            default:
                break;
        }
    }

    private void showPullGuide(boolean showSimilar, String bookName) {
        if (getView() != null) {
            if (shelfHeadParent != null) {
                // The tip stays up longer (1300 instead of 500) when the open-book view exists.
                shelfHeadParent.showPullTip(showSimilar, showSimilar ? "\u53d1\u73b0\u300a" + bookName + "\u300b\u7684\u76f8\u4f3c\u4e66"
                        : "\u4e0b\u62c9\u53d1\u73b0\u66f4\u591a\u597d\u4e66", openBookView != null ? 1300 : 500);
                BookJumper.track("show", "", "pull_guide", "", "", "bookshelf");
            }
        }
    }

    // 名称为文件夹类型、"未分类"或已有分类时提示并返回true
    private boolean checkCategoryNameExist(String name) {
        String noCategory = getResources().getString(R.string.bookshelf__general__without_category);
        // Folder-type names and the "no category" label are always treated as taken; any other
        // name is taken only if it matches an existing category exactly.
        if (!DBAdapter.isFolderTypeBookShelf(name) && !name.equals(noCategory)) {
            LinkedList<String> categories = DBAdapter.getInstance().queryAllClassfy();
            for (int i = 0; i < categories.size(); i++) {
                if (name.equals(categories.get(i))) {
                    APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
                    return true;
                }
            }
            return false;
        }
        APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
        return true;
    }

    private void openBookChecked(final BookItem2 item, final View view, final OpenMode openType) {
        if (item == null) {
            return;
        }
        // For types 9 and 10, a leftover "open failed" marker file means the last open did not
        // finish, so the user is offered a repair before the book opens.
        if (item.type == 9 || item.type == 10) {
            if (FILE.isExist(PATH.getBookNameCheckOpenFail(item.filePath))) {
                APP.showDialog(getString(R.string.title_fix_lastopen),
                        getString(R.string.tips_lastopen_fail),
                        R.array.alert_btn_fix_openfail,
                        new IDefaultFooterListener() {

                            @Override
                            public void onEvent(final int which, final Object msg) {
                                // Button 11 starts the repair; any other button opens the book as
                                // it is.
                                if (which == 11) {
                                    if (Device.getNetType() == -1) {
                                        APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                        return;
                                    }
                                    // The cached copy and the book file are deleted before the
                                    // download, so a failed repair leaves the book without a local
                                    // file.
                                    FILE.delete(PATH.getBookCachePathNamePostfix(item.filePath));
                                    FILE.delete(item.filePath);
                                    final BookItem bookItem = DBAdapter.getInstance().queryBook(item.filePath);
                                    // A repair is possible only for books with a positive book id;
                                    // chapter 1 is downloaded again from the server.
                                    if (bookItem != null && bookItem.mBookID > 0) {
                                        final String savePathName = PATH
                                                .getChapPathName(bookItem.mBookID, 1);
                                        String url = Util.getBookChapTmpDownloadURL(
                                                bookItem.mBookID, 1);
                                        url = URL.appendURLParam(url);
                                        final ChapDownload_Block block = new ChapDownload_Block(url, item.filePath,
                                                savePathName, bookItem.mBookID, 1);
                                        final APP.CancelCallback cancel = new APP.CancelCallback() {

                                            @Override
                                            public void onCancel(Object msg) {
                                                block.cancel();
                                            }
                                        };
                                        block.setListener(new ChapDownloadListener() {

                                            @Override
                                            public void onSuccess() {
                                                APP.hideProgressDialog();

                                                FILE.delete(PATH
                                                        .getBookNameCheckOpenFail(item.filePath));
                                                APP.showToast(R.string.tips_fix_success);
                                            }

                                            @Override
                                            public void onStart() {
                                                APP.showProgressDialog("", cancel, block);
                                            }

                                            @Override
                                            public void onFail() {
                                                APP.hideProgressDialog();
                                                APP.showToast(R.string.tips_fix_fail);
                                            }
                                        });
                                        block.start();
                                    } else {
                                        APP.showToast(R.string.tips_cannot_fix);
                                    }
                                } else {
                                    BookShelfFragment.openBook(BookShelfFragment.this, item, view, openType);
                                }
                            }
                        }, null);// lastopen fail
                return;
            }
        }
        openBook(item, view, openType);
    }

    // 每天最多提示一次，同一本书7天内不重复提示
    private void showPullGuideIfNeeded() {
        // A negative scroll offset means the header is pulled down; at zero or above, the guide is
        // skipped.
        if (shelfHeadParent != null && shelfHeadParent.getScrollY() >= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long lastShowTime = BookRelationStore.getInstance().getLong("sp_key_shelf_pull_guide_time_stamp", 0L);
        // Compares calendar dates rather than elapsed time, so a guide shown at 23:59 still allows
        // another one at 00:01 the next day.
        if (lastShowTime > 0L && DATE.getDateYMD(now).equals(DATE.getDateYMD(lastShowTime))) {
            return;
        }
        BookItem2 item = selectedItem;
        if (!isBookMovable(item)) {
            return;
        }
        int bookId = item.bookId;
        String bookName = item.bookName;
        long lastBookShowTime = BookRelationStore.getInstance().getLong("sp_key_shelf_pull_guide_by_exit_reader_" + bookId, 0L);
        // 604800000 ms is 7 days (7 × 24 × 3600 × 1000), so the same book's guide shows again only
        // after a full week, or the first time when no timestamp is stored.
        if (lastBookShowTime <= 0L || now - lastBookShowTime > 604800000L) {
            showPullGuide(true, bookName);
            // Both the per-book and the daily timestamp are written only after the guide is shown,
            // so a book that was skipped does not use up the day's single prompt.
            BookRelationStore.getInstance().setLong("sp_key_shelf_pull_guide_by_exit_reader_" + bookId, now);
            BookRelationStore.getInstance().setLong("sp_key_shelf_pull_guide_time_stamp", now);
        }
    }

    private void showTipMessage(Message msg) {
        int bookId = 0;
        // msg.obj carries the book id only when it is an Integer; otherwise 0 is used and no shelf
        // refresh is triggered.
        if (msg.obj instanceof Integer) {
            bookId = (int) msg.obj;
        }

        if (contentView2 != null && contentView2.getParent() != null) {
            Animation anim = new AlphaAnimation(1.0f, 0);
            anim.setAnimationListener(new TipAnimationListener(this, bookId));
            anim.setDuration(300);
            contentView2.startAnimation(anim);
            // The tip header is removed 2 seconds after its fade starts, whatever the fade
            // listener does.
            getHandler().postDelayed(removeTipRunnable, 2000);
        } else if (bookId > 0) {
            refreshShelfData();
        }
    }

    private void checkShowFolderGuide() {
        if (rootLayout == null) {
            return;
        }
        if (BookShelfTracker.getInstance().isEnabled() || isTwoLevelShown()) {
            return;
        }
        LOG.E("bk_polyEyeOther", " 1. checkShowFolderGuide " + isTwoLevelShown());
        if (!GuideUtil.needShowGuide("guideNew2", 1001)) {
            return;
        }
        // The guide is shown after an 800 ms delay so layout has settled before positions are
        // measured; the tracker and two-level checks are repeated inside because either may have
        // changed during the delay.
        rootLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getGuideUi(BookShelfFragment.this) == null) {
                    setGuideUi(BookShelfFragment.this, new GuideUI());
                }
                LOG.E("bk_polyEyeOther", " 2. checkShowFolderGuide " + isTwoLevelShown());
                if (BookShelfTracker.getInstance().isEnabled() || isTwoLevelShown()) {
                    return;
                }
                int[] position = computeBookPosition(BookShelfFragment.this, getDraggedBookView(BookShelfFragment.this));
                // With time sort the guide is anchored to the first grid child instead of the
                // dragged view. The top is the grid's top plus its padding, plus the header's top
                // and the cover offsets, minus the header's scroll.
                if (BookSHUtil.isTimeSort() && getGridView(BookShelfFragment.this) != null && getGridView(BookShelfFragment.this).getChildCount() > 0) {
                    View childView = getGridView(BookShelfFragment.this).getChildAt(0);
                    position[0] = getBookLeftPosition(BookShelfFragment.this, childView);
                    position[1] = getGridView(BookShelfFragment.this).getTop() + getGridView(BookShelfFragment.this).getPaddingTop()
                            + getShelfHeadParent(BookShelfFragment.this).getTop() + BookImageView.mPaddingTop
                            + BookImageView.mInnerBookPaddingTop - getShelfHeadParent(BookShelfFragment.this).getScrollY();
                }
                // Without a transparent status bar, window coordinates are shifted down by the
                // status bar height.
                position[1] += (((ActivityBase) getActivity()).isTransparentStatusBarAble()) ? 0 : Util.getStatusBarHeight();
                getGuideUi(BookShelfFragment.this).postShow(getActivity(), getDraggedBookView(BookShelfFragment.this), "guideNew2");

            }
        }, 800);
    }

    private boolean isNetBookItem(BookItem2 item) {
        return item != null && item.path != null && item.path.equals("Net_Book_Path");
    }

    private void showFolderDialog(int resid, final String folderName, int themeBgId) {
        if (getActivity() == null) {
            return;
        }
        BookshelfDialogs.showReadTimeRewardDialog(getActivity(), resid, themeBgId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategory(BookShelfFragment.this, folderName);
            }
        });
    }

    public static IBottomClickListener getShelfManager(BookShelfFragment instance) {
        return instance.toolbarClickListener;
    }

    public static ViewShelfHeadParent getShelfHeadParent(BookShelfFragment instance) {
        return instance.shelfHeadParent;
    }

    public static void refreshPanel(BookShelfFragment instance) {
        instance.openWifiSendPage();
    }

    /**
     * 书架有书且未展示过时，展示下拉引导
     */
    private void checkShowPullGuide() {
        long currentTimeMillis = System.currentTimeMillis();
        List list = BookShelf.getInstance().getBooks(1);
        // The pull guide is shown once per user name: the key stores the time it was first shown,
        // and 0 means it has never been shown. A shared timestamp is stored as well.
        if (list != null && !list.isEmpty() && list.get(0) != null
                && BookRelationStore.getInstance().getLong("sp_key_shelf_pull_guide_new_feature_" + Account.getInstance().getUserName(), 0L) <= 0L) {
            showPullGuide(false, "");
            BookRelationStore.getInstance().setLong("sp_key_shelf_pull_guide_new_feature_" + Account.getInstance().getUserName(), currentTimeMillis);
            BookRelationStore.getInstance().setLong("sp_key_shelf_pull_guide_time_stamp", currentTimeMillis);
        }
    }

    private void openBookItem(final BookItem2 item) {
        // Network placeholder items are never opened.
        if (isNetBookItem(item)) {
            return;
        }
        if (isBookOpenable(item)) {
            // PDF books (type 12) check for a plugin update first. The dialog's event 1 does
            // nothing, event 11 starts the plugin update, and any other event opens the book
            // anyway.
            if (item != null && item.type == 12 && SlideManager.getInstance().needUpdatePdfPlugin()) {
                String message = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.ask_tital), message, R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object data) {
                        if (eventType == 1) {
                            return;
                        }
                        if (eventType == 11) {
                            Plugin.startPluginPDF(APP.getCurrActivity());
                        } else {
                            startOpenBook(BookShelfFragment.this, item, null, OpenMode.NONE);
                        }
                    }
                }, null);
            } else {
                openBook(item, null, OpenMode.NONE);
            }
        }
    }

    public static void openSortMenu(BookShelfFragment instance) {
        instance.showSortMenu();
    }


    public static SimilarFloatView getSimilarFloatView(BookShelfFragment instance) {
        return instance.similarFloatView;
    }

    /**
     * 清理本地文件已不存在的书籍
     */
    private void deleteMissingBooks() {
        try {
            Cursor cursor = new ShelfBookQuery().queryBooks();
            while (cursor != null && cursor.moveToNext()) {
                int downTotalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // Rows whose download size marks them online-only, and types 26 and 27, are
                // skipped because they have no local file to check.
                if (!BookOfflineHelper.isOnlineOnly(downTotalSize) && type != 26 && type != 27) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    // A row is purged only when its file is missing, it is not the network
                    // placeholder path, and neither download manager is still writing it; this
                    // keeps a book being downloaded from being wiped before its file appears.
                    if (!FILE.isExist(path) && !path.equals("Net_Book_Path") && !Ebk3Downloader.getInstance().isDownloading(path)
                            && !DownloadManager2.getInstance().isDownloading(path)) {
                        // Cleanup spreads across the search data, database row, book and cover
                        // files, chapter list, read records, cartoon cache and relation store,
                        // all keyed by path or book id; a new per-book store needs a matching
                        // line here.
                        SearchDataManager.getInstance().removeBook(path);
                        String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                        int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                        DBAdapter.getInstance().deleteBook(path);
                        FILE.delete(path);
                        FILE.delete(coverPath);
                        FILE.delete(PATH.getChapListPathName_New(bookId));
                        FILE.clearChapCache(bookId);
                        ReadRecordManager.getInstance().deleteByBookId(String.valueOf(bookId));
                        CartoonCacheManager.getInstance().removeBook(String.valueOf(bookId));
                        BookRelationStore.getInstance().remove(String.valueOf(bookId));
                    }
                }
            }
            // The shelf is reset to normal mode after the scan, even when nothing was removed. Any
            // failure, including a missing column, is caught and logged so that startup continues.
            changeShelfMode(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }


    private void requestReadTaskInfo() {
        // A net type of -1 stops the request before any click event is recorded, so the statistic
        // counts only attempts made with a connection.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }
        EventMapData data = new EventMapData();
        data.page_type = "bookshelf";
        data.cli_res_type = "read_time";
        data.cli_res_name = "\u70b9\u51fb\u4eca\u65e5\u9605\u8bfb\u65f6\u957f";
        data.page_name = "\u4e66\u67b6\u9875";
        data.block_name = "";
        data.station_uid = "S162494739398947";
        Util.clickEvent(data);
        String userName = Account.getInstance().getUserName();
        Map map = new HashMap<>();
        map.put("usr", userName);
        // The parameter map is signed before it is turned into the query string, so any key added
        // after this call would not be covered by the signature.
        RequestSigner.sign(map);
        String url = URL.appendURLParam(URL.READ_TASK_URL + Util.getUrledParamStr(map));
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventType, final Object result, Object... args) {
                // Event type 0 is logged as an error and 5 is handled as success; every other
                // event type is ignored.
                if (eventType != 0) {
                    if (eventType == 5) {
                        LOG.D("", "getReadTaskInfo succ data = " + result);
                        Activity activity = BookShelfFragment.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The HTTP callback may arrive off the main thread, so parsing and showing
                        // the dialog are posted to the UI thread; a null activity means the
                        // fragment has been detached and the response is dropped.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Object response = result;
                                if (response != null && response instanceof String && !TextUtils.isEmpty((String) response)) {
                                    try {
                                        JSONObject object = new JSONObject((String) result);
                                        // The body is used only when "code" is present and equals
                                        // 0 and a "body" object exists; any other shape is
                                        // silently skipped, and malformed JSON only prints a stack
                                        // trace.
                                        if (object.has("code") && object.getInt("code") == 0 && object.has("body")) {
                                            JSONObject body = object.getJSONObject("body");
                                            if (body.has("readTask")) {
                                                List list = JSON.parseArray(body.getString("readTask"), ReadTimeTaskBean.class);
                                                // A new reward dialog is created only when the task
                                                // list is non-empty and no earlier dialog is still
                                                // showing, so repeated responses never stack two
                                                // dialogs on screen.
                                                if (list != null && list.size() > 0
                                                        && (getReadTimeDialog(BookShelfFragment.this) == null
                                                        || getReadTimeDialog(BookShelfFragment.this) != null
                                                        && !getReadTimeDialog(BookShelfFragment.this).isShowing())) {
                                                    setReadTimeDialog(BookShelfFragment.this,
                                                            new ReadTimeRewardDialog(BookShelfFragment.this.getActivity()));
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("body", body.toString());
                                                    getReadTimeDialog(BookShelfFragment.this).setData(bundle);
                                                    getReadTimeDialog(BookShelfFragment.this).show();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    LOG.D("", "getReadTaskInfo error data = " + result);
                }
            }
        };
        LOG.D("", "request url = " + url);
        try {
            PluginRely.getUrlString(false, url, listener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RingLoadingDrawable getBookShelfHelper(BookShelfFragment instance) {
        return instance.bookShelfHelper;
    }

    private void stopDragIfNeeded() {
        if (dragHelper != null && dragHelper.isShowing()) {
            dragHelper.cancelDrag();
        }
    }


    public static RingLoadingDrawable setBookShelfHelper(BookShelfFragment instance, RingLoadingDrawable helper) {
        instance.bookShelfHelper = helper;
        return helper;
    }

    public static void requestReload(BookShelfFragment instance) {
        instance.reloadShelf(false);
    }

    private void showAddFolderDialog(Activity activity) {
        BookshelfDialogs.showNewFolderDialog(activity, APP.getString(R.string.add_new_folder_name), footerListener);
    }

    private void releaseBackground() {
        // The image view is detached from the bitmap before recycling, so it never draws a
        // recycled bitmap.
        backgroundImage.setImageBitmap(null);
        Bitmap bitmap = blurBitmap;
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                blurBitmap.recycle();
            }
            blurBitmap = null;
        }
    }

    private void onSortItemClick(MenuItem item) {
        // This flag blocks reentry while a sort is running; it is set here and must be cleared
        // elsewhere, otherwise every later sort click is ignored.
        if (isSortProcessing) {
            return;
        }
        isSortProcessing = true;
        progressHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);
        ArrayMap<String, String> map = new ArrayMap<>();
        int mId = item.mId;
        // Menu ids map to sort modes and statistic tags that are not the same numbers: id 1 gives
        // mode 1 and tag 2, id 2 gives mode 2 and tag 3, id 3 gives mode 4 and tag 4, and id 4
        // gives mode 3 and tag 1. Any other id still shows the progress dialog and logs the event,
        // but does not sort.
        if (mId != 1) {
            if (mId != 2) {
                if (mId != 3) {
                    if (mId == 4) {
                        map.put("tg", "1");
                        sortShelf(3);
                        ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                    }
                } else {
                    map.put("tg", "4");
                    sortShelf(4);
                    ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                }
            } else {
                map.put("tg", "3");
                sortShelf(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
            }
        } else {
            map.put("tg", "2");
            sortShelf(1);
            ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
        }
        BEvent.event("mu04", map);
    }

    public static BookShelfAdapter getGroupManager(BookShelfFragment instance) {
        return instance.shelfAdapter;
    }

    public static void postShelfTask(BookShelfFragment instance, Runnable task) {
        instance.dismissDialogAndRun(task);
    }

    private boolean deleteAdBook() {
        // The shelf cache is refreshed only when a row was actually deleted.
        boolean delBook = DBAdapter.getInstance().deleteBook("Ad_Book_Path");
        if (delBook) {
            BookShelf.getInstance().refreshCache();
        }
        return delBook;
    }

    private boolean tryPlaceBookOnShelf(BookImageView childView, String bookPath, boolean placeLast) {
        boolean isPlaced = false;
        if (childView != null) {

            if (childView.isFolder) {
                // A folder is tried on at most its first four slots, or fewer when it holds fewer
                // books; the first slot that accepts the book ends the search.
                int count = 4;
                if (childView.getBookCount() <= 4) {
                    count = childView.getBookCount();
                }
                for (int j = 0; j < count; j++) {
                    isPlaced = refreshBookImageState(childView, bookPath, placeLast, j);
                    if (isPlaced) {
                        return isPlaced;
                    }
                }
            } else {
                return refreshBookImageState(childView, bookPath, placeLast, 0);
            }
        }
        return isPlaced;
    }

    private void showSortMenu() {
        if (menuItems == null) {
            menuItems = IMenu.initBookShelSortfMenu();
        }
        if (secondaryDialog == null) {
            View root = View.inflate(getActivity(), R.layout.bookshelf_menu_sort, null);
            if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                root.setBackgroundResource(R.drawable.pop_list_shadow_neight);
            } else {
                root.setBackgroundResource(R.drawable.pop_list_shadow);
            }
            BSCircleTagTextView time = (BSCircleTagTextView) root.findViewById(R.id.bookshelf_sort_by_time);
            BSCircleTagTextView name = (BSCircleTagTextView) root.findViewById(R.id.bookshelf_sort_by_name);
            BSCircleTagTextView folder = (BSCircleTagTextView) root.findViewById(R.id.bookshelf_sort_by_folder);
            BSCircleTagTextView write = (BSCircleTagTextView) root.findViewById(R.id.bookshelf_sort_by_local);

            // These tags are sort mode numbers that match the values stored by
            // setBookShelfSortMode, and each view compares its tag with the current mode to show
            // its selected state.
            time.setTag(3);
            name.setTag(1);
            folder.setTag(2);
            write.setTag(4);
            int mode = ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode;
            int color = Util.getNightColor(ThemeManager.getInstance().getColor(R.color.color_A6222222));
            time.setTextColor(color);
            name.setTextColor(color);
            folder.setTextColor(color);
            write.setTextColor(color);

            time.setSortMode(mode);
            name.setSortMode(mode);
            folder.setSortMode(mode);
            write.setSortMode(mode);

            time.setOnClickListener(sortClickListener);
            name.setOnClickListener(sortClickListener);
            folder.setOnClickListener(sortClickListener);
            write.setOnClickListener(sortClickListener);
            // The dialog width is the display width minus 20 dp on each side.
            secondaryDialog = ZYDialog.newDialog(getActivity())
                    .setGravity(Gravity.CENTER)
                    .setWindowWidth(PluginRely.getDisplayWidth() - Util.dipToPixel(getResources(), 20) * 2)
                    .setRootView(root)
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                            // The menu key closes the dialog only on key up, so the down event
                            // that opened it cannot close it at once.
                            if (secondaryDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                                secondaryDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }).create();
            secondaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The reference is cleared when the dialog is dismissed so the next call
                    // builds a fresh dialog with current night mode and sort mode.
                    secondaryDialog = null;
                }
            });
        }
        secondaryDialog.show();
    }

    /**
     * 新用户加载书架的统计
     */
    private void markNewUserShelfLoaded() {
        // This is recorded once per install, and only for users who are not logged in. The flag is
        // set after the event, so later loads skip it.
        if (!Account.getInstance().isLogin()) {
            if (! SPHelper.getInstance().getBoolean("newuser_first_loadshelf", false)) {
                BEvent.event("newuser_bkshelf");
                SPHelper.getInstance().setBoolean("newuser_first_loadshelf", true);
            }
        }
    }

    public static ArrayList getSelectedBookPaths(BookShelfFragment instance) {
        return instance.classNames;
    }

    public static BookShelfMenuHelper setMenuHelper(BookShelfFragment instance, BookShelfMenuHelper newMenuHelper) {
        instance.menuHelper = newMenuHelper;
        return newMenuHelper;
    }

    private int[] getBookLocation(BookImageView bookIv) {
        int[] poi = new int[2];
        // A null view yields {0, 0} and not null, so callers can always index the array.
        if (bookIv == null) {
            return poi;
        }
        bookIv.getLocationInWindow(poi);
        int statusBar = (((ActivityBase) getActivity()).isTransparentStatusBarAble()) ? 0 : Util.getStatusBarHeight();
        // The window location is moved from the view's corner to the cover: down by the top offset
        // and cover margin, right by the left margin. For example, a view at y=300 with a
        // topOffset of 10, a margin of 8 and a status bar of 24 gives 294; with a transparent
        // status bar it gives 318.
        poi[1] = poi[1] + BookImageView.BKSH_PADDING_TOP + BookImageView.mInnerBookPaddingTop - statusBar;
        poi[0] = poi[0] + BookImageView.mInnerBookPaddingLeft;
        return poi;
    }

    private boolean refreshBookImageState(BookImageView view, String bookPath, boolean animate,
                                          int index) {
        BookItem2 item = view.getBookItem(index);
        // Only the item whose path matches bookPath is refreshed; an empty or different path
        // returns false so the caller can try another index or view.
        if (item != null && !TextUtils.isEmpty(item.getFilePath()) && item.getFilePath().equals(bookPath)) {
            // Status and progress are copied from the database into the existing cover info rather
            // than replacing the object, so other holders of coverInfo see the update.
            BookCoverInfo coverInfo = DBAdapter.getInstance().initState(item.getFilePath());
            item.coverInfo.status = coverInfo.status;
            item.coverInfo.progress = coverInfo.progress;
            BookCoverDrawable cover = view.getPostionDrawable(index);
            if (cover == null) {
                // The cover at the requested index may be absent, so slot 10 is tried as a
                // fallback before giving up on the animation flag.
                cover = view.getPostionDrawable(10);
            }
            if (cover != null && animate) {
                cover.setNeedAnim(true);
            }
            // postInvalidate is used so the redraw is queued and this method can be called off the
            // UI thread.
            view.postInvalidate();
            return true;
        } else {
            return false;
        }
    }

    private void openWifiSendPage() {
        Intent intent = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(intent);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    private void applyThemeChange() {
        boolean isDefaultTheme = ThemeManager.getInstance().isDefaultTheme();
        // The stored theme mode is compared with the live theme; work is done only when they
        // differ, i.e. the theme switched since the value was last written.
        int lastThemeType = SPHelperTemp.getInstance().getInt("themeMode", 0);
        boolean isWhite = lastThemeType == 0;
        if (isDefaultTheme != isWhite) {
            gridShelf.setPadding(gridShelf.getPaddingLeft(), gridShelf.getPaddingTop(), gridShelf.getPaddingRight(),
                    ThemeManager.getInstance().isDefaultTheme() ? ViewGridBookShelf.PADDING_BOTTOM_DEFAULT_THEME :
                            ViewGridBookShelf.PADDING_BOTTOM_OTHER_THEME);
            // Both measured-height caches are reset to -1 so the next measure recomputes item
            // heights under the new bottom padding.
            BookImageView.BKSH_IMAGE_VIEW_HEIGHT = -1;
            BookImageFolderView.folderMeasuredHeightCache = -1;
            // 通过反射清空回收池并重新布局子项，失败时重建适配器
            Object obj = Util.getField(gridShelf, "mRecycler");
            boolean allViewsRemoved = false;
            if (obj != null) {
                Method m = Util.getMethod(obj.getClass(), "clear");
                if (m != null) {
                    m.setAccessible(true);
                    try {
                        m.invoke(obj);
                        // After the recycled views are dropped, every attached child is asked to
                        // lay out again so it picks up the new sizes.
                        for (int i = 0; i < gridShelf.getChildCount(); i++) {
                            gridShelf.getChildAt(i).requestLayout();
                        }
                        allViewsRemoved = true;
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    } catch (InvocationTargetException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Creating a new adapter is the fallback path and replaces shelfAdapter, so anything
            // holding the old adapter no longer drives the grid.
            if (!allViewsRemoved) {
                shelfAdapter = new BookShelfAdapter(getActivity());
                gridShelf.setAdapter(shelfAdapter);
            }
        }
    }

    public static TextView getFolderTitleView(BookShelfFragment fragment) {
        return fragment.titleText;
    }

    public static LinearLayout getSearchBarLayout(BookShelfFragment fragment) {
        return fragment.editBarLayout2;
    }

    private int computeBookLeft(View bookImageView) {
        // The left edge is in the shelf's parent coordinates: grid offset plus item offset plus
        // the fixed cover margin.
        int left = gridShelf.getLeft() + bookImageView.getLeft() +
                BookImageView.mInnerBookPaddingLeft;
        return left;
    }

    private void refreshFolderView() {
        ViewGridFolder grid = getCurrentFolderGrid();
        if (grid != null) {
            // The null check here repeats the outer one; the real gate is isShown, so a hidden
            // folder grid is left alone.
            if (grid == null || !grid.isShown()) return;
            updateSelectAllText();
            showFolder(grid.getFolderName());
        }
    }

    private void unregisterReceiver() {
        // The free-mode receiver is local and the login receiver is registered on the activity, so
        // each must be removed through its own manager.
        if (this.localBroadcastManager != null) {
            this.localBroadcastManager.unregisterReceiver(this.freeModeReceiver);
        }

        // The login receiver is unregistered only while both the view and the activity exist.
        if (this.getView() != null) {
            if (this.getActivity() != null) {
                this.getActivity().unregisterReceiver(this.loginReceiver);
            }
        }
    }

    public static ViewGridBookShelf getGridView(BookShelfFragment fragment) {
        return fragment.gridShelf;
    }

    public static void refreshShelfLayout(BookShelfFragment fragment) {
        fragment.selectAllBooks();
    }

    public static void refreshFolderTitle2(BookShelfFragment fragment) {
        fragment.initFolder();
    }

    public static void updateEditBarState(BookShelfFragment fragment) {
        fragment.commitClassRename();
    }

    /**
     * 书摘卡点击上报
     */
    private void reportDigestClick(DigestData data) {
        EventMapData map = new EventMapData();
        map.page_type = "digest";
        map.page_name = data.mDigest;
        map.page_key = data.mID;
        map.cli_res_type = "digest";
        map.cli_res_name = "书摘";
        Util.clickEvent(map);
    }

    private void updateSelectAllText() {
        if (this.editButton == null) {
            return;
        } else {
            // The select-all button shows in both edit modes; its text flips between select all
            // and cancel depending on the folder adapter's state.
            if (this.shelfMode == ShelfMode.Edit_Normal || this.shelfMode == ShelfMode.Eidt_Drag) {
                this.editButton.setVisibility(View.VISIBLE);
                BookshelfFolderAdapter adapter = getFolderAdapter();
                if (adapter != null) {
                    if (adapter.isAllSelected()) {
                        editButton.setText(R.string.public_cancel_select_all);
                    } else {
                        editButton.setText(R.string.public_select_all);
                    }
                }
            } else {
                this.editButton.setVisibility(View.GONE);
            }
        }
    }

    private void openDigestFragment(DigestData data, DigestData nextData, int index) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("data_digest", data);
        bundle.putSerializable("data_calendar", nextData);
        bundle.putInt("location_where", index);
        BaseFragment fragment = BookOpener.createFragment(BookOpener.getPluginPath("pluginwebdiff_bookshelfcard") + "/DigestFragment", bundle);
        if (fragment != null) {
            this.getCoverFragmentManager().startFragment(fragment);
        }
    }

    public static View getContentView(BookShelfFragment fragment) {
        return fragment.contentView2;
    }

    public static Dialog getDetailDialog(BookShelfFragment fragment) {
        return fragment.loadingDialog;
    }

    public static ViewGridFolder getFolderGridView(BookShelfFragment fragment) {
        return fragment.getCurrentFolderGrid();
    }

    public static void refreshFolderLayout(BookShelfFragment fragment) {
        fragment.refreshShelfMode();
    }

    private void hideBottomBar(BookShelfFragment.ShelfCallback cb, boolean animate) {
        if (this.bottomLayout != null && this.bottomLayout.isShown()) {
            // If an animation is already running the call returns without hiding and without
            // calling refreshShelf, so callers must not rely on the callback firing.
            if (this.isAnimating) {
                return;
            }
            // Relative translation with Y going from 0 to 1.0 slides the bar down by its own
            // height; BottomBarHideListener runs the follow-up.
            AnimationHelper.translate(this.bottomLayout, 1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F, animDuration2, new BottomBarHideListener(this, animate, cb));
        } else {
            // When the bar is already hidden the shelf is refreshed directly so the caller's flow
            // still continues.
            this.refreshShelf();
        }
    }

    private void updateSelectedCount(int selectCount) {
        if (this.mSubTitleTextView != null) {
            if (this.shelfMode == ShelfMode.Normal) {
                this.mSubTitleTextView.setVisibility(View.GONE);
            } else {
                this.mSubTitleTextView.setVisibility(View.VISIBLE);
                // A zero or negative count shows the generic selected label instead of a number.
                if (selectCount <= 0) {
                    this.mSubTitleTextView.setText(this.getResources().getString(R.string.selected_book));
                } else {
                    this.mSubTitleTextView.setText(this.getResources().getString(R.string.fold_selected_num, new Object[]{selectCount}));
                }
            }
        }

        this.updateSelectAllText();
    }

    private void endOpenBookAnimation(final boolean needNotify, final boolean notifyFlag) {
        if (this.openBookView == null) {
            return;
        }

        // When the open-book animation never got its start point there is nothing to reverse, so
        // the cache is cleared at once; otherwise clearing waits for the end animation.
        if (!this.openBookView.isFirstPointSetted()) {
            this.clearOpenBookCache();
        } else {
            this.openBookView.endAnim(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    BookShelfFragment.callClearOpenBookCache(BookShelfFragment.this);
                    // The opened notification is sent only after the closing animation ends, and
                    // only when needNotify is set.
                    if (needNotify) {
                        BookShelfOpenHelper.checkAfterRead(getActivity(), notifyFlag);
                    }

                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            }, this.currentSortInfo);
        }
    }

    public static BookImageView getDraggedBookView(BookShelfFragment fragment) {
        return fragment.animBookImage;
    }

    public static OpenBookView accessOpenBookView(BookShelfFragment fragment) {
        return fragment.openBookView;
    }

    public static BookImageView findBookImageView(BookShelfFragment fragment, View view) {
        return fragment.findBookImageView(view);
    }

    private void hideHeaderLayout(BookShelfFragment.ShelfCallback cb, boolean animate) {
        if (this.editBarLayout != null && this.editBarLayout.getVisibility() == View.VISIBLE) {
            if (this.isAnimating) {
                return;
            }

            // Y from 0 to -1.0 slides the header up by its own height.
            AnimationHelper.translate(this.editBarLayout, 1, 0.0F, 1, 0.0F, 1, 0.0F, 1, -1.0F, this.animDuration2, new HeaderHideListener(this, animate));
            // The banner is faded only while it is attached directly to the root layout.
            if (this.bannerLayout != null && this.bannerLayout.getParent() == this.rootLayout) {
                AnimationHelper.alpha(this.bannerLayout, 0.0F, 1.0F, this.animDuration2, true, (Animation.AnimationListener) null);
            }

            if (this.bottomSpacerView != null) {
                this.bottomSpacerView.setVisibility(View.VISIBLE);
            }
        } else {
            this.refreshShelf();
        }
    }

    public void showBookDetailDialog() {
        this.bookDetailPanel = new BookDetailPanel(this.getActivity());
        this.loadingDialog = ZYDialog.newDialog(this.getActivity()).
                setGravity(Gravity.BOTTOM).
                setContent(this.bookDetailPanel.getContentView()).
                setOnZYKeyCallbackListener(
                        new OnZYKeyListener() {
                            public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                                // Returns true only for key code 82 on action 1, consuming that
                                // key release while the dialog shows.
                                return event.getKeyCode() == 82 && 1 == event.getAction();
                            }
                        }).create();
        // The panel's dismiss goes through the static accessor to reach the dialog field built
        // above.
        this.bookDetailPanel.setDismissListener(new BookDetailPagerAdapter.OnDismissListener() {
            public void onDismiss() {
                getDetailDialog(BookShelfFragment.this).dismiss();
            }
        });

        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }

    }

    private void sendHideNotificationMessage() {
        // The hide message is sent only when a tip was shown earlier, and the flag is cleared so
        // repeat calls send nothing.
        if (isFolderShowing) {
            Handler handler = getHandler();
            Message msg = handler.obtainMessage(130002);
            Bundle data = new Bundle();
            data.putInt("id", R.id.book_shelf_content_container);
            data.putInt("notification_view_id", R.id.notification_switch_view);
            msg.setData(data);
            handler.sendMessage(msg);
            isFolderShowing = false;
        }
    }

    public void updateHeaderPadding(boolean paddingFlag) {
        // The status bar height is read again each time because it can change with the transparent
        // status bar setting.
        this.statusBarHeight = BookSHUtil.getStatusBarHeight();
        this.refreshShelfAfterChange();
        if (this.shelfHeadParent != null && this.shelfHeadParent.getHeadLayout() != null) {
            ViewHeadLayout headLayout = this.shelfHeadParent.getHeadLayout();
            // Head height is status bar height plus sortType plus the default top padding; -1 is
            // MATCH_PARENT width.
            headLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, this.statusBarHeight + this.sortType + this.getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding)));
            headLayout.updateDecoration();
        }

        if (this.dragContainer != null) {
            // The extra top padding scales with screen height against a 1920 baseline, e.g. a
            // 1280-pixel screen gives 1280 * 300 / 1920 = 200 pixels.
            this.dragContainer.setPadding(0, this.statusBarHeight + this.sortType + DeviceInfor.DisplayHeight() * 300 / 1920, 0, 0);
        }

        if (this.shelfHeadParent != null && paddingFlag) {
            this.shelfHeadParent.setTransparentStatusBar(((ActivityBase) this.getActivity()).isTransparentStatusBarAble());
        }

    }

    public int getScrollOffset() {
        int firstVisiblePosition = this.gridShelf.getFirstVisiblePosition();
        // The offset assumes every row has the cached item height: with 3 columns and first
        // visible position 7, row is 2, so the result is 2 * cachedItemHeight plus how far the
        // first child is scrolled off plus top padding.
        int row = firstVisiblePosition / this.gridShelf.getNumColumns();
        View view = this.gridShelf.getChildAt(0);
        int y = 0;
        if (view != null) {
            // The first child's top is zero or negative when partly scrolled off, so subtracting
            // it adds the hidden part.
            y -= view.getTop();
        }

        return y + row * BookImageView.BKSH_IMAGE_VIEW_HEIGHT + this.gridShelf.getPaddingTop();
    }

    public int getHeadHeight() {
        return this.shelfHeadParent.getHeadHeight();
    }

    public void scrollToTop() {
        // Scrolling is skipped when the grid has one child or none.
        if (this.gridShelf.getChildCount() > 1) {
            this.gridShelf.smoothScrollToPosition(0);
        }
    }

    private void refreshCoverView(int index, boolean shouldRemove) {
        if (this.shelfFrame != null) {
            if (this.shelfFrame.getVisibility() == View.VISIBLE) {
                if (this.mSubTitleTextView != null) {
                    BookImageView bookImageView = this.gridShelf.getFolderView(this.currentClassName);
                    if (bookImageView != null) {
                        // shouldRemove true adds a book to the folder view and false removes one;
                        // the name reads opposite to the effect.
                        if (shouldRemove) {
                            bookImageView.incFolderSelectedBookCounts();
                        } else {
                            bookImageView.decFolderSelectedBookCounts();
                        }

                        bookImageView.invalidate();
                    }
                }
            }
        }
    }

    private void cancelAnimators() {
        if (this.showAnimator != null && this.showAnimator.isRunning()) {
            this.showAnimator.cancel();
        }

        if (this.similarFloatView != null) {
            this.similarFloatView.setVisibility(View.GONE);
        }

        if (this.hideAnimator != null && this.hideAnimator.isRunning()) {
            this.hideAnimator.cancel();
        }

    }

    public static String getCurrentFolderName(BookShelfFragment fragment) {
        return fragment.currentClassName;
    }

    public static int[] computeBookPosition(BookShelfFragment fragment, BookImageView view) {
        return fragment.getBookLocation(view);
    }

    public static OpenBookView setOpenBookView(BookShelfFragment fragment, OpenBookView view) {
        fragment.openBookView = view;
        return view;
    }

    private void hideAllBars(BookShelfFragment.ShelfCallback cb, boolean animate) {
        // Header and bottom bar are hidden independently; each one falls back to refreshShelf when
        // it is already hidden.
        hideHeaderLayout(cb, animate);
        hideBottomBar(cb, animate);
        setControllerFlag(true);
    }

    private void refreshSelectedText(int bookCount) {
        if (this.shelfFrame2 != null && this.shelfFrame2.getVisibility() == View.VISIBLE) {
            if (this.selectCountText != null) {
                String text;
                if (bookCount <= 0) {
                    text = this.getResources().getString(R.string.selected_book);
                } else {
                    text = this.getResources().getString(R.string.fold_selected_num, bookCount);
                }

                this.selectCountText.setText(text);
            }
        }
    }

    private void showFooterDialog(Activity activity, final boolean shouldShow, int flag) {
        BookshelfDialogs.showRemoveBookDialog(activity, new IDefaultFooterListener() {
            public void onEvent(int i, Object obj) {
                // The dialog result is forwarded only for event 11 with a non-null Boolean
                // payload, and only when shouldShow was requested.
                boolean needShow = i == 11;
                if (needShow && obj != null && shouldShow) {
                    BookShelfFragment.showDialogStatic(BookShelfFragment.this, (Boolean) obj);
                }

            }
        });
    }

    public static void onFolderNameInput(BookShelfFragment fragment, String className) {
        fragment.showFolder(className);
    }

    public static int getBookLeftPosition(BookShelfFragment fragment, View view) {
        return fragment.computeBookLeft(view);
    }

    public static void refreshSelectedCount(BookShelfFragment fragment, int count) {
        fragment.refreshSelectedText(count);
    }

    public static void updateBookOnPosition(BookShelfFragment fragment, int position, BookImageView view) {
        fragment.handleEditClick(position, view);
    }

    private void hideSearchLayout() {
        LinearLayout layout = this.editBarLayout2;
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            this.searchContainer.setOnClickListener(null);
            this.classNameEdit.removeTextChangedListener(this.searchWatcher);
            this.titleText.setVisibility(View.VISIBLE);
            this.editBarLayout2.setVisibility(View.INVISIBLE);
            AnimationHelper.startScale(this.editBarLayout2, 1.0F, 0.0F, 1.0F, 1.0F, 200L, false, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    BookShelfFragment.getSearchInput(BookShelfFragment.this).post(new Runnable() {
                        public void run() {
                            UiUtil.hideVirtualKeyboard(BookShelfFragment.this.getActivity(), BookShelfFragment.getSearchInput(BookShelfFragment.this));
                        }
                    });
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

    }

    private void sendNotificationMessage() {
        if (getContext() == null) {
            return;
        }
        // The notification tip is skipped while another bookshelf dialog is showing or when the
        // helper says not to show it.
        if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
            return;
        }
        if (!NotificationSwitchHelper.shouldShowNotificationTip()) {
            return;
        }
        Handler handler = getHandler();
        Message msg = handler.obtainMessage(130001);
        // The tip spans the width with wrap height, anchored to the bottom 41dp above the edge
        // with 10dp side margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = Util.dipToPixel2(41);
        layoutParams.rightMargin = layoutParams.leftMargin = Util.dipToPixel2(10);
        msg.obj = layoutParams;
        Bundle data = new Bundle();
        data.putInt("id", R.id.book_shelf_content_container);
        data.putInt("notification_view_id", R.id.notification_switch_view);
        data.putString("page", "bookshelf");
        msg.setData(data);
        handler.sendMessage(msg);
        // Records that a tip was requested so sendHideNotificationMessage knows to send the hide
        // message.
        isFolderShowing = true;
    }

    private void refreshShelfAfterChange() {
        try {
            if ((this.getActivity() != null) && ((this.getActivity()) instanceof ActivityBookShelf)) {
                ((ActivityBookShelf) (this.getActivity())).initStatusBarView();
            }
        } catch (Throwable e) {

        }

        FreeControl.getInstance().getCurrentMode();
        this.shelfHeadParent.updateStatusBar(this.getActivity());
        this.updatePaddingTop();
    }

    private void refreshTimeSortHeader() {
        if (BookSHUtil.isTimeSort()) {
            if (this.shelfFrame != null) {
                if (this.shelfFrame.getVisibility() == View.VISIBLE) {
                    this.loadFolderPages((String) null);
                }
            }
        }
    }

    public void refreshSelectedState() {
        if (this.bottomLayout == null) {
            return;
        }
        int count = BookShelfManager.getInstance().getSelectedCount();
        // Select-all is marked only when the selected count equals the total book count on the
        // shelf.
        if (count == BookShelf.getInstance().getBookCount()) {
            this.setSelectAllText(true);
        } else {
            this.setSelectAllText(false);
        }

        this.updateSelectedCount(count);
        this.refreshSelectedText(count);
        this.bottomLayout.updateSelectedNum(count);
    }

    public void loadFolderPages(String className) {
        this.backgroundView = this.shelfFrame.findViewById(R.id.view_bg);
        this.gridShelf.resetTouchState();
        this.classNames = DBAdapter.getInstance().queryShelfItemAllClass();
        int index = 0;
        // A null name opens the first class; the list must not be empty here or get(0) throws.
        if (className == null) {
            this.currentClassName = this.classNames.get(0);
        } else {
            this.currentClassName = className;
            // indexOf gives -1 for an unknown name, which is then passed to setCurrentItem.
            index = this.classNames.indexOf(className);
        }

        this.titleText.setText(this.currentClassName);
        this.folderPager = (FolderViewPager) this.shelfFrame.findViewById(R.id.folder_view_pager);
        this.folderPager.setBookShelfFragment(this);
        if (this.folderPagerAdapter == null) {
            this.folderPagerAdapter = new FolderPagerAdapter(this.getActivity(), this.classNames);
        } else {
            this.folderPagerAdapter.setFolderNames(this.classNames);
        }

        this.folderPager.setAdapter(this.folderPagerAdapter);
        // initFolder is called directly for index 0 because setCurrentItem to the already-current
        // page does not fire onPageSelected.
        if (index == 0) {
            this.initFolder();
        }


        this.folderPager.setCurrentItem(index);
        this.folderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int index) {
                // The page title is looked up by the selected index through the static accessor,
                // so that list must match the adapter's class order.
                getFolderTitleView(BookShelfFragment.this).setText((CharSequence) getSelectedBookPaths(BookShelfFragment.this).get(index));
                BookShelfFragment.refreshFolderTitle2(BookShelfFragment.this);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void refreshLayoutWithStatusBar() {
        this.updateHeaderPadding(true);
    }

    public void updateRecBooks(List<ShelfRecBookData> items) {
        if (recPagerAdapter != null) {
            recPagerAdapter.setData(items);
        }
        // The pager is moved to the presenter's saved position without animation after the data is
        // replaced, and that position is then reported as exposed.
        if (recPager != null && mPresenter != null) {
            recPager.setCurrentItem(((BookShelfRecPresenter) mPresenter).position, false);
        }
        if (mPresenter != null) {
            ((BookShelfRecPresenter) mPresenter).reportRecBlockExpose(((BookShelfRecPresenter) mPresenter).position);
        }
    }

    /**
     * Expands the head at most once per fragment instance. It does nothing until the reward view
     * exists.
     */
    public void showGuideOnce() {
        if (rewardView == null) {
            return;
        }
        if (shelfHeadParent != null && shelfHeadParent.getHeadLayout() != null && !guideShown) {
            shelfHeadParent.expandHead(false);
            guideShown = true;
        }
    }

    @Override
    public void startGuide() {
        if (shelfHeadParent == null)
            return;
        // Scrolls the grid to the top before guide mode starts so the head area is visible. It
        // assumes gridShelf is already set whenever shelfHeadParent is.
        gridShelf.smoothScrollToPosition(0);
        shelfHeadParent.setRecommendGuideVisible(true);
        shelfHeadParent.showGuide(((ActivityBase) getActivity()).isTransparentStatusBarAble());
    }

    /**
     * Closes open layers from the innermost out: the folder shelf, the second edit panel, drag
     * mode, the bottom or top bars, then the dialog. Only one bar hide runs, because the top edit
     * bar is hidden by the same call as the bottom layout.
     */
    public void dismissAllPopups() {
        if (shelfFrame2 != null && shelfFrame2.getVisibility() == View.VISIBLE) {
            hideFolderShelf(false, null);
        }
        if (editBarLayout2 != null && editBarLayout2.getVisibility() == View.VISIBLE) {
            refreshShelfMode();
        }
        if (shelfFrame != null && shelfFrame.getVisibility() == View.VISIBLE) {
            beginDragBook(null, null);
        }
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            hideAllBars(null, false);
        } else if (editBarLayout != null && editBarLayout.getVisibility() == View.VISIBLE) {
            hideAllBars(null, false);
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            dismissDialogAndRun(null);
        }
    }

    public boolean isPopupShowing() {
        return dragHelper != null && dragHelper.isShowing();
    }

    public void pauseTwoLevel() {
        if (polyEyesLayout != null && twoLevelView != null) {
            twoLevelView.onLevelPause();
        }
    }

    /**
     * A dialog is shown only when the saved flag is on, giftCount is positive, and total read time
     * has grown by more than 30 since the last call. For example, with lastReadTime 100 and a
     * total of 140, the gap is 40 and the dialog opens. lastReadTime is advanced on every call
     * that gets past the null check, so each gap is measured from the previous call rather than
     * from the last dialog.
     */
    public void showCoinReward(String amount, String title, int giftCount, String prizeTitle) {
        if (this.coinTextView == null)
            return;
        // The amount is shown in a fixed orange color with the coin suffix appended.
        coinTextView.setTextColor(Color.parseColor("#FFFF6F2D"));
        coinTextView.setText(amount + "金币");
        lastFolderName = title;
        boolean showDialog = SPHelperTemp.getInstance().getBoolean("book_read_thirty", false);
        int totalTime = app.readtime.ReadTimeDataSource.getInstance().getReadTimeBean().getCurReadTotalTime();
        if (getActivity() != null && giftCount > 0 && showDialog && (totalTime - lastReadTime) > 30) {
            showFolderDialog(giftCount, prizeTitle, totalTime - lastReadTime);
        }
        lastReadTime = totalTime;
    }

    @Override
    public boolean isHeadScrolledDown() {
        // Negative scrollY means the head area is pulled down past its resting position.
        return shelfHeadParent == null ? false : shelfHeadParent.getScrollY() < 0;
    }

    @Override
    public void onFinishWithAnimation(boolean keepScroll) {
        refreshOnFinish(keepScroll);
    }

    public void refreshShelf() {
        reloadShelf(false);
    }

    @Override
    public void onFinishImmediately(boolean keepScroll) {
        refreshOnFinish(keepScroll);
    }

    /**
     * Any failure while rebuilding the adapters is logged and swallowed, so a bad cursor does not
     * crash the shelf.
     */
    public void reloadShelf(boolean edit) {
        try {
            refreshEditState();
            refreshAdapters(edit);
            updateEmptyView();
        } catch (Throwable t) {
            LOG.E("log", t.getMessage());
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    /**
     * The first call builds the edit bar and inserts it just above the toolbar in rootLayout.
     * Later calls only re-show it if it was left INVISIBLE. The shelf decoration is hidden in both
     * cases.
     */
    public void initEditBar() {
        if (editBarLayout == null) {
            // 书架编辑栏
            editBarLayout = new LinearLayout(APP.getAppContext());
            editBarLayout.setOrientation(LinearLayout.VERTICAL);
            titleBar = new TitleBar(APP.getAppContext());
            // With a transparent status bar, the bar grows by the status bar height and the title
            // is padded down by the same amount so it sits below the status bar.
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height) + Util.getStatusBarHeight();
                titleBar.setPadding(titleBar.getPaddingLeft(), Util.getStatusBarHeight(), titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            }
            editBarLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes every touch on the edit bar so taps cannot reach the shelf beneath
                    // it.
                    return true; // 如果不返回true，会让事件继续传递，导致点击事件穿透。
                }
            });

            titleBar.setTitlePadding(Util.dipToPixel(APP.getAppContext(), 10));
            TextMenu menu = new TextMenu.Builder()
                    .setText(APP.getString(
                            R.string.plugin_finish))
                    .setPadding(Util.dipToPixel(APP.getAppContext(), 10))
                    .setTextSize(16)
                    .setTextColor(getResources().getColorStateList(R.color.bookshelf_select_all_selector))
                    .setOnMenuClickListener(new Menu.OnMenuClickListener() {
                @Override
                public void onClick(View v) {
                    BookShelfFragment.refreshBooks(BookShelfFragment.this);
                }
            }).build();
            titleBar.addMenu(menu);
            ThemeUtil.setViewBackground(titleBar);
            addThemeView(titleBar.getTitleView(), "textColor", R.color.theme_big_title_color);
            addThemeView(menu.getMenuView(), "textColor", R.color.theme_big_title_color);
            mTitleTextView = new TextView(APP.getAppContext());
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mTitleTextView.setSingleLine();
            mTitleTextView.setTextColor(getResources().getColor(R.color.color_FF4A4A4A));
            mTitleTextView.setGravity(Gravity.CENTER);
            // The selected count is read before the title view is added so the label starts with
            // the current selection.
            int count = BookShelfManager.getInstance().getSelectedCount();
            mTitleTextView.setText("书籍管理");
            updateSelectedCount(count);
            titleBar.addView(mTitleTextView, new TitleBar.LayoutParams(Gravity.CENTER));
            editBarLayout.addView(titleBar,
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));
            bottomView = new View(APP.getAppContext());
            Drawable mDrawable = ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer);
            bottomView.setBackgroundDrawable(mDrawable);
            editBarLayout.addView(bottomView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height)));

            // Inserting at index + 1 places the edit bar directly above the toolbar in drawing
            // order. The extra 6dp of height leaves room for the shadow view below the title bar.
            int index = rootLayout.indexOfChild(toolbar);
            // 书架顶部显示编辑栏
            rootLayout.addView(editBarLayout, index + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight
                    + Util.dipToPixel2(APP.getAppContext(), 6)));

            // 从顶部滑入
            AnimationHelper.translate(editBarLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, animDuration2, new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });

            // The banner fades out only while it is a direct child of rootLayout.
            if (bannerLayout != null && bannerLayout.getParent() == rootLayout) {
                AnimationHelper.alpha(bannerLayout, 1, 0,
                        animDuration2, true, null);
            }
        } else if (editBarLayout.getVisibility() == View.INVISIBLE) {
            editBarLayout.setVisibility(View.VISIBLE);
            AnimationHelper.translate(editBarLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, animDuration2, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });

            if (bannerLayout != null && bannerLayout.getParent() == rootLayout) {
                AnimationHelper.alpha(bannerLayout, 1, 0,
                        animDuration2, true, null);
            }
        }

        if (bottomSpacerView != null) {
            bottomSpacerView.setVisibility(View.GONE);
        }
    }

    /**
     * Renumbers the sort order of every shelf item whose type is 1 and that has no matching
     * booklist row with a book id other than 0. Rows are visited in ext_txt3 order and given
     * consecutive values starting at 1000000. Returns the next unused value, so 3 matching rows
     * yield 1000000, 1000001 and 1000002 and the method returns 1000003. With no rows it returns
     * 1000000 unchanged.
     */
    public int resetShelfOrder() {
        Cursor cu = DBAdapter.getInstance().execRawQuery(
                " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  "
                        + "(select * from shelfitem where shelfItemType == 1 ) "
                        + " a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3");
        int orderBase = 1000000;
        if (cu != null && cu.getCount() > 0) {
            int mIndex = -1;
            // The column index is looked up once on the first row and reused for the remaining
            // rows.
            while (cu.moveToNext()) {
                if (mIndex == -1) {
                    mIndex = cu.getColumnIndex("shelfItemId");
                }
                int mShelfItemId = cu.getInt(mIndex);
                DBAdapter.getInstance().updateShelfOrderById(mShelfItemId, orderBase);
                orderBase++;
            }
        }
        // Runs whether or not the query returned rows, so the cursor is released on the empty path
        // too.
        Util.close(cu);
        return orderBase;
    }

    /**
     * View lookups are scoped to rootLayout, so this only works after the root layout has been
     * built.
     */
    @Override
    public View findViewById(int resId) {
        return rootLayout.findViewById(resId);
    }

    public void addRankList(ArrayList<BookShelfRankBean> rankList) {
        if (folderController != null) {
            folderController.updateData(rankList);
        }
    }

    public void updateRankList(ArrayList<BookShelfRankBean> rankList) {
        if (folderController != null) {
            folderController.bindRankList(rankList);
        }
    }

    @Override
    public void showMenuTips() {
        // Each hint is shown only once, and only for tab style 0. The history hint comes first,
        // and the local book hint is shown on a later call after the first flag is saved.
        if (MainTabConfig.tabStyle == 0 && !AppSettings.getInstance().getBoolean("read_history", false)) {
            ShelfChangeNotifier tip = new ShelfChangeNotifier(getContext(), 16, "点击可查看历史浏览记录",
                    this);
            tip.setArrowPosition(3);
            tip.showAsDropDown(menuItem.getActionView(), 0, 0);
            AppSettings.getInstance().putBoolean("read_history", true);
        } else if (MainTabConfig.tabStyle == 0 && !AppSettings.getInstance().getBoolean("local_book", false)) {
            ShelfChangeNotifier tip = new ShelfChangeNotifier(getContext(), 4,
                    "列表模式、本地书上传都在这", this);
            tip.showAsDropDown(menuItem.getActionView(), 0, 0);
            AppSettings.getInstance().putBoolean("local_book", true);
            tip.setArrowPosition(2);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean result = false;
        switch (msg.what) {
            case 25:
                scrollToTopAndHideMask();
                result = true;
                break;
            case 26:
            case 204:
            case 3003:
                result = true;
                break;
            case 116:
                showTipMessage(msg);
                result = true;
                break;
            case 121:
            case 920021:
                // Both download codes carry a DOWNLOAD_INFO under the "downloadInfo" key in the
                // message data. The shelf scrolls to the book at its file path.
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                scrollToBook(info.filePathName, false);
                result = true;
                break;
            case 122:
            case 920022:
                handleCloudDownloadMessage(msg);
                result = true;
                break;
            case 123:
            case 920026:
                // For these codes msg.obj holds the book file name. Its extension is stripped
                // before the completion toast is shown.
                String bookName = (String) msg.obj;
                String fmt = getResources().getString(R.string.download_complete);
                APP.showToast(FILE.getNameNoPostfix(bookName) + fmt);
                result = true;
                break;
            case 124:
            case 920024:
                com.torbedor.iReader.bookshelf.manager.BookSyncManager.getInstance().refresh();
                refreshShelfData();
                result = true;
                break;
            case 201:
                showDialog(APP.getString(
                        R.string.tip_bookshelf_removeAll_book), null);
                result = true;
                break;
            case 202:
                changeShelfMode(ShelfMode.Normal, null, null);
                progressHelper.dismissDialog();
                result = true;
                break;
            case 203:
                openBookWithPlugin();
                result = true;
                break;
            case 207:
                refreshShelf();
                progressHelper.dismissDialog();
                result = true;
                break;
            case 208:
                showDialog((String) msg.obj, null);
                result = true;
                break;
            case 3002:
                refreshShelf();
                result = true;
                break;
            case 3004:
                refreshShelf();
                result = true;
                break;
            case 8005:
                // When the folder view is open, its contents are reloaded for the current class
                // before the main shelf refreshes, so both grids stay in step.
                if (shelfFrame != null && shelfFrame.isShown()) {
                    refreshFolderBooks(currentClassName, true);
                }
                refreshShelf();
                result = true;
                break;
            case 10010:
                if (shelfFrame != null && shelfFrame.isShown()) {
                    refreshFolderBooks(currentClassName, true);
                }
                refreshShelf();
                result = true;
                break;
            case 10110:
            case 10111:
            case 10112:
            case 920006:
                refreshShelf();
                result = true;
                break;
            case 70100:
                snapHeadToGuide();
                result = true;
                break;
            case 910030:
                onTabBarClick();
                result = true;
                break;
            case 920045:
                endOpenBookAnimation(true, false);
                result = true;
                break;
            case 1111113:
                SoftUpdateManager.checkUpdate();
                result = true;
                break;
            case 1111115:
                onSortMessage(msg);
                result = true;
                break;
            case 1800000:
                if (shelfHeadParent != null) {
                    shelfHeadParent.playShowAnimation();
                }
                result = true;
                break;
        }
        // Codes not matched above fall through to the base class, which decides whether the
        // message is consumed.
        return result ? result : super.handleMessage(msg);
    }

    public void updateDecoration() {
        gridShelf.applyTheme();
        shelfHeadParent.applyTheme();

        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_decoration)) {
            // A new decoration view is created only when none is attached, so repeated theme
            // changes do not stack duplicates.
            if (bottomSpacerView == null || bottomSpacerView.getParent() == null) {
                bottomSpacerView = new View(getContext());
                Drawable mDrawable = ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration);
                bottomSpacerView.setBackgroundDrawable(mDrawable);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width), ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));
                lp.gravity = Gravity.LEFT;
                lp.leftMargin = Util.dipToPixel(getResources(), 100);
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    lp.topMargin = Util.getStatusBarHeight();
                }
                rootLayout.addView(bottomSpacerView, lp);
                // 初始化
                if (gridShelf != null) {
                    View topView = gridShelf.getChildAt(0);
                    // Estimates how far the grid has scrolled: the first visible position times
                    // the cached item height, plus the header offset, minus the top of the first
                    // child. The decoration is shifted up by that amount so it tracks the shelf.
                    // For example, position 2 with an item height of 300, a header offset of 0 and
                    // a child top of -50 gives 650. Negative results are clamped to 0 so the
                    // decoration never moves below its resting place.
                    int translationY = -(topView == null ? 0 : topView.getTop()) + (gridShelf.getFirstVisiblePosition() * BookImageView.BKSH_IMAGE_VIEW_HEIGHT) + gridShelf.getHeaderHeight();
                    if (translationY < 0) {
                        translationY = 0;
                    }
                    bottomSpacerView.setTranslationY(-translationY);
                }
            }
        } else {
            // When the theme drops the decoration, the view is detached and the field cleared, so
            // a later theme can add a fresh one.
            if (bottomSpacerView != null && bottomSpacerView.getParent() != null) {
                rootLayout.removeView(bottomSpacerView);
                bottomSpacerView = null;
            }
        }
        if (shelfHeadParent.getHeadLayout() != null) {
            shelfHeadParent.getHeadLayout().updateDecoration();
        }
    }

    /**
     * Click timing is reset before and after the switch so taps made during the transition are not
     * treated as rapid repeats. Entering drag mode goes through different paths from edit mode and
     * from normal mode. Both edit modes then clear the controller flag and update the background
     * and edit state, in that order.
     */
    public void changeShelfMode(ShelfMode mode, BookImageView liftImage, ShelfCallback callback) {
        Util.resetLastClickTime();
        if (mode == ShelfMode.Normal) {
            finishDrag(callback);
        } else if (mode == ShelfMode.Eidt_Drag) {
            if (shelfMode == ShelfMode.Edit_Normal) {
                enterDragMode();
            } else if (shelfMode == ShelfMode.Normal) {
                startDragMode(liftImage);
            }
            setControllerFlag(false);
            updateBackgroundAlpha();
            updateEditMode();
        } else if (mode == ShelfMode.Edit_Normal) {
            handleSelectionChange(liftImage);
            if (bookShelfHelper != null && shelfAdapter != null) {
                shelfAdapter.notifyDataSetChanged();
            }
            setControllerFlag(false);
            updateBackgroundAlpha();
            updateEditMode();
        }
        Util.resetLastClickTime();
    }

    /**
     * Checks the main grid's cover first, then the current folder grid's cover.
     */
    public boolean isAnyCoverShown() {
        if (gridShelf != null && gridShelf.coverView != null && gridShelf.coverView.isShown())
            return true;// 首页书架打开show item
        ViewGridFolder folder = getCurrentFolderGrid();
        if (folder != null && folder.coverView != null
                && folder.coverView.isShown()) {
            return true;// 二级书架打开show item
        }
        return false;
    }

    public boolean isCoverShown() {
        ViewGridFolder folder = getCurrentFolderGrid();
        return folder != null
                && folder.coverView != null && folder.coverView.isShown();
    }

    /**
     * The rec pager adapter is refreshed only while the pager shows page 0 or 1.
     */
    @Override
    public void onDataChanged(int flags) {
        // Both pieces are required here, since either may be absent before the view is built.
        if (recPager != null && recPagerAdapter != null && recPager.getCurrentItem() < 2) {
            recPagerAdapter.notifyDataSetChanged();
        }
        // 标志位 2 表示需要刷新阅读时长
        if ((flags & 2) == 2) {
            if (readTimeLayout != null) {
                readTimeLayout.refresh(false);
            }
        }
    }

    /**
     * Pulling the head down marks the load as pending, which stops the automatic expand below. The
     * head is expanded at most once, when it is ready and nothing is pending. After that,
     * hasPendingLoad stays set.
     */
    public void updateRewardData(JSONObject jsonObject) {
        if (shelfHeadParent != null && shelfHeadParent.getHeadLayout() != null) {
            if (shelfHeadParent.getScrollY() < 0) {
                hasPendingLoad = true;
            }
            if (shelfHeadParent.getHeadLayout().hasTaskReward() && !hasPendingLoad) {
                shelfHeadParent.expandHead(true);
                hasPendingLoad = true;
            }
        }

        if (rewardView != null) {
            rewardView.bindData(jsonObject);
        }
    }

    public boolean isPopupShown() {
        return shelfFrame != null && shelfFrame.isShown();
    }

    public boolean isEditBarShown() {
        return editBarLayout != null && editBarLayout.isShown();
    }

    public boolean isEditPanelShown() {
        return editBarLayout2 != null && editBarLayout2.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true while the head is scrolled down but not resting exactly at the full head
     * height. This covers the state of being partly pulled.
     */
    public boolean isHeadPulledDown() {
        int scrollY = shelfHeadParent.getScrollY();
        return scrollY < 0 && scrollY != -ViewShelfHeadParent.HEAD_HEIGHT;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (openBookView != null && openBookView.getVisibility() == View.VISIBLE) {
                openBookView.clearAnimation();
                openBookView.setVisibility(View.INVISIBLE);
            }
            boolean isOverStatus;
            if (data != null) {
                isOverStatus = data.getBooleanExtra("isOverStatus", true);
                showSimilarityFloat = data.getBooleanExtra("isShowSimilarityFloat", false);
                openBookId = data.getIntExtra("bookId", 0);
                openBookName = data.getStringExtra("bookName");
            } else {
                // With no result intent the status bar is restored as overlaid. The other extras
                // keep their previous values.
                isOverStatus = true;
            }
            switch (requestCode) {
                case 4: {
                    // The static flag is copied first because the closing branch below resets
                    // animationEnabled to true. onReturnFromReading later runs only if animations
                    // were on when the result arrived, not after that reset.
                    boolean animEnabled = animationEnabled;
                    resumedFromResult = true;
                    if (openBookView != null) {
                        if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation
                                && (openBookState == null || !openBookState.needAnim)) {
                            delayOpenAnim = false;
                            if (data != null) {
                                openFailCode = data.getIntExtra("OpenFailCode", 0);
                            } else {
                                openFailCode = 0;
                                openFailMessage = null;
                            }
                            BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                        } else {
                            if (data != null) {
                                openFailCode = data.getIntExtra("OpenFailCode", 0);
                                openFailMessage = data.getStringExtra("OpenFailMessage");
                            } else {
                                openFailCode = 0;
                                openFailMessage = null;
                            }
                            // The delayed close runs only in main-tab mode, outside multi-window,
                            // when the tab state is 2 and animations were enabled on entry.
                            // mOpenDelay must be set before delayCloseBookAnim is called.
                            if (MainTabConfig.isCurrentTabBookshelf() && !APP.isInMultiWindowMode
                                    && TabStatistics.getRecoverState() == 2 && animEnabled) {
                                delayOpenAnim = true;
                                mOpenDelay = 850;
                                delayCloseBookAnim(true, isOverStatus);
                            } else {
                                if (MainTabConfig.isCurrentTabBookshelf()) {
                                    BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                                }
                                closeBookAnim();
                                animationEnabled = true;
                            }
                        }
                    } else {
                        BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                    }
                    if (animEnabled) {
                        onReturnFromReading();
                    } else {
                        animationEnabled = true;
                    }
                    refreshShelf();
                    updateShelfState();
                    refreshShelfData();
                    break;
                }
                case 6:
                    if (data != null) {
                        openFailCode = data.getIntExtra("OpenFailCode", 0);
                        openFailMessage = data.getStringExtra("OpenFailMessage");
                    } else {
                        openFailCode = 0;
                        openFailMessage = null;
                    }
                    refreshShelf();
                    // For request 6 the delayed close runs only when animations are disabled in
                    // the config and the book view is still open. The shelf layout is also
                    // dismissed so the close does not play over an open group.
                    if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation && openBookState != null
                            && openBookState.needAnim && !APP.isInMultiWindowMode) {
                        delayOpenAnim = true;
                        mOpenDelay = 850;
                        delayCloseBookAnim(false, false);
                        dismissShelfLayout(null, null);
                    }
                    updateShelfState();
                    BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                    break;
                case 19:
                    refreshShelf();
                    break;
                case 24:
                    resumedFromResult = true;
                    refreshShelfData();
                    break;
                case 8448:
                    PushManager.getInstance().setStatus(0);
                    break;
                case 8453:
                    // Books are refreshed here only when no network is available.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        refreshShelfData();
                    }
                    break;
                case 8464:
                    BookShelfOpenHelper.checkAfterRead(getActivity(), true);
                    break;
                case 28672:
                    // The shelf reloads only on RESULT_OK. Cancelled results leave it unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        refreshShelf();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure while handling a result cancels the pending delayed close. Otherwise
            // onBackPress would keep returning true through delayOpenAnim.
            delayOpenAnim = false;
        } finally {
            // This runs even when the switch throws, so the tab state always goes back to 1 after
            // any result. The open-animation check for state 2 in request 4 must therefore read
            // the value before this point.
            TabStatistics.setRecoverState(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast has no guard: the host activity must be an ActivityBase or attaching throws
        // ClassCastException.
        windowControl = ((ActivityBase) activity).getWindowControl();
    }

    @Override
    public boolean onBackPress() {
        // A non-zero translation means the root has been pulled down to the second level. Back
        // closes that level first and is always consumed, even if twoLevelView is null.
        if (rootLayout.getTranslationY() != 0.0F) {
            if (twoLevelView != null) {
                twoLevelView.handleCloseBtn(twoLevelView.animIsRunning(), true);
            }
            return true;
        }
        if (isBusy) {
            return true;
        }
        if (guideView != null && guideView.isShowing()) {
            guideView.dismiss();
            return true;
        }
        if (dragHelper != null && dragHelper.handleBackPress()) {
            return true;
        }
        if (closeTopLayer()) {
            return true;
        }
        if (onBackInEditMode()) {
            return true;
        }
        if (isBusy) {
            return true;
        }
        if (inDrag) {
            return true;
        }
        if (shelfFrame != null && shelfFrame.isShown()) {
            hideFolderLayout(false, null);
            return true;
        }
        if (dragContainer != null && dragContainer.isShown()) {
            closeDragContainer();
            return true;
        }
        if (shelfFrame2 != null && shelfFrame2.isShown()) {
            dismissShelfLayout(null, null);
            return true;
        }
        if ((bottomLayout != null && bottomLayout.isShown())
                || (editBarLayout2 != null && editBarLayout2.isShown())) {
            exitEditMode(null, false);
            return true;
        }
        if (dialog != null && dialog.isShowing()) {
            dismissDialog(null);
            return true;
        }
        // Once every layer above has been skipped, back is still consumed while a delayed close
        // animation is pending. It passes through only when delayOpenAnim is false.
        return delayOpenAnim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHelper = new ProgressDialogHelper(getActivity());
        bookManager = BookManager.getInstance();
        bookManager.setShelfView(this);
        bookManager.attachActivity(getActivity());
        playerListener = new PlaybackCallback();
        // Any Throwable from registering the listener is logged and swallowed, so a player plugin
        // that fails to load does not stop the shelf from being created.
        try {
            PluginManager2.getInstance().registerListener(playerListener);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
        // This is the initial open delay. Results from reading later lower it to 850 before a
        // delayed close.
        mOpenDelay = 1000;
        StartupManager.getInstance().init();

        StartupReporter.report(null);
        // the day's read time, which 我的 shows and the reader's read-time rewards count, is the server's
        ReadTimeDataSource.getInstance().fetchReadTime();

        BookPurchaseManager.getInstance().checkPendingOrders();
        ShelfDataSource.getInstance().register(dataSourceObserver);
        BookShelfManager.getInstance().addListener(shelfManagerListener);
        promptNotificationSetting();
        deleteAdBook();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("Fragmetn onCreateView");
        // The shared shelf state is reset and forced to Normal each time the view is created.
        BookShelfManager.getInstance().reset();
        BookShelfManager.getInstance().setShelfMode(ShelfMode.Normal);
        registerReceivers();

        // This marks the view as freshly created.
        mFirstCreate = true;

        // ===== 最底层：ROOT / CONTENT / SHELF_HEAD / SHELF
        rootLayout = new FrameLayoutWithListener(getActivity());
        rootLayout.setId(R.id.book_shelf_content_container);
        // The shelf head follows the root's vertical translation so that it moves together with
        // the two-level pull.
        rootLayout.setTranslationYListener(new FrameLayoutWithListener.TranslationYListener() {
            @Override
            public void onTranslationYChanged(float translationY) {
                if (BookShelfFragment.getShelfHeadParent(BookShelfFragment.this) != null) {
                    BookShelfFragment.getShelfHeadParent(BookShelfFragment.this).updateTranslationY(translationY);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams2);
        // the hidden image that the folders' blur and onStop's release use
        addBackgroundImage();


        bannerLayout = new FrameLayout(getActivity());
        bannerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // shelfHead
        shelfHeadParent = new ViewShelfHeadParent(getActivity());
        shelfHeadParent.setLayoutParams(layoutParams);
        shelfHeadParent.setScrollChangedListener(headScrollListener);
        shelfHeadParent.initView(getActivity());
        rootLayout.addView(shelfHeadParent, layoutParams);
        // shelf
        this.initGridView();
        // Despite its name, sortType holds the title bar height in pixels. It grows by the status
        // bar height below and then sizes the spacer, the background and the toolbar.
        sortType = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height);
        // 底边栏高度
        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        statusBarHeight = BookSHUtil.getShelfHeadHeight();

        //书架下拉查找控件
        PullShelfRefreshView pullShelfRefreshView = new PullShelfRefreshView(getActivity());
        pullShelfRefreshView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewShelfHeadParent.PULL_VIEW_HEIGHT));
        shelfHeadParent.addView(pullShelfRefreshView);
        shelfHeadParent.setViewShelfPullToSearch(pullShelfRefreshView);
        pullShelfRefreshView.setOnShelfRefreshFinishListener(new PullShelfRefreshView.OnShelfRefreshFinishListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRefreshFinish(int[] color) {
                // Quick repeat triggers are dropped. Nothing opens unless isFolderVisible returns
                // true, or when SimilarityBookFragment is already on top.
                if (Util.inQuickClick()) {
                    return;
                }
                if (!BookShelfFragment.isFolderVisible(BookShelfFragment.this)) {
                    return;
                }
                BaseFragment basefg = PluginRely.getTopFragment(BookShelfFragment.this);
                if(basefg!=null && basefg.getClass().getSimpleName().equals("SimilarityBookFragment")){
                    return;
                }
                List<SimilarityBook> books = BookShelf.getInstance().querySimilarityBooks(1);

                // If at least one similar book is stored, the presenter shows them with the pull's
                // colors. Otherwise the insert-book page opens with an empty selected id.
                if (books != null && books.size() > 0) {
                    ((BookShelfRecPresenter) BookShelfFragment.getFragmentPresenter(BookShelfFragment.this)).openSimilarBookWithAnim(1, -1, true, color);
                } else {
                    Bundle arg = new Bundle();
                    arg.putInt("jumpFrom", 2);
                    arg.putString("selectedBookId", "");
                    PluginRely.startActivityOrFragment(getActivity(), "plugin://pluginwebdiff_group/InsertBookFragment", arg);
                }
                BookJumper.markJump(true);
            }
        });

        // headLayout 淡化背景颜色层
        ViewHeadLayout viewHeadLayout = new ViewHeadLayout(getActivity());
        viewHeadLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.parseColor("#FFE9C0"),
                        Color.parseColor("#F7F8FA")}));
        // This height uses sortType before the status bar height is added. With a 48px title bar,
        // 60px status head and 12px top padding it is 120px.
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight + sortType + getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding));
        shelfHeadParent.addView(viewHeadLayout, layoutParams3);
        shelfHeadParent.setViewHeadLayout(viewHeadLayout);
        shelfHeadParent.setGridShelf(gridShelf);
        // If an item was already selected before the view was built, the head's first auto-play is
        // disabled.
        if (selectedItem != null) {
            shelfHeadParent.setDisableFirstAutoPlay(true);
        }

        //标题栏
        toolbar = new ZYToolbar(getActivity());

        // 无Logo
        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.menu_bookshelf_normal);
        // Only the right padding is replaced, with 8dp. The other sides keep the toolbar's own
        // padding.
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(), Util.dipToPixel(getActivity(), 8), toolbar.getPaddingBottom());
        menuItem = toolbar.getMenu().findItem(R.id.actionbar_bookshelf_history);
        bindMenuActionProvider(menuItem, R.drawable.title_bar_icon_history, R.id.actionbar_bookshelf_history);
        editMenuItem = toolbar.getMenu().findItem(R.id.actionbar_bookshelf_search);
        bindMenuActionProvider(editMenuItem, R.drawable.title_bar_icon_search, R.id.actionbar_bookshelf_search);
        deleteMenuItem = toolbar.getMenu().findItem(R.id.actionbar_bookshelf_plus);
        bindMenuActionProvider(deleteMenuItem, R.drawable.title_bar_icon_add, R.id.actionbar_bookshelf_plus);

        //听书趋势
        playTrendsView = new PlayTrendsView(getActivity());
        playTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(getResources().getColor(R.color.bookshelf_icon_selector));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        // The right padding is reduced by the item spacing. With 8px horizontal padding and 2px
        // spacing it is 6px.
        playTrendsView.setPadding(PLAY_TREND_PADDING_H, MEDIUM_PADDING_DP, PLAY_TREND_PADDING_H - getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad), MEDIUM_PADDING_DP);
        playTrendsView.setEventListener(new PlayTrendsView.IEventListener() {
            @Override
            public void onFirstVisible() {

            }

            @Override
            public void onClick() {
                FloatingViewManager.onTrendClick("bookshelf", "书架", "S155175854326611", false);
            }
        });

        // The trend view is 39dp wide and as tall as the general title bar.
        int h = (int) getResources().getDimension(R.dimen.general_titlebar_height);
        int w = Util.dipToPixel2(39);
        Toolbar.LayoutParams lp2 = new Toolbar.LayoutParams(w, h);
        lp2.gravity = Gravity.END;
        toolbar.addCustomView(playTrendsView, lp2);
        FloatingViewManager.bindView(playTrendsView);

        //阅读记录
        int readRecordH = (int) getResources().getDimension(R.dimen.general_titlebar_height) - Util.dipToPixel(getResources(), 10);
        Toolbar.LayoutParams lp3 = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, readRecordH);
        bottomTextView = new TextView(getActivity());
        bottomTextView.setText("阅读记录");
        bottomTextView.setGravity(Gravity.CENTER);
        bottomTextView.setTextColor(getResources().getColor(R.color.color_F36A11));
        lp3.gravity = Gravity.END;
        bottomTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad), 0,
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad), 0);
        bottomTextView.setVisibility(View.GONE);
        // This stores the current total read time when the view is created.
        lastReadTime = ReadTimeDataSource.getInstance().getReadTimeBean().getCurReadTotalTime();

        // The ripple color stays 0 below API 21, when the theme is null, or if resolving the
        // highlight attribute throws.
        int color = 0;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                final TypedValue value = new TypedValue();
                Resources.Theme theme = getContext().getTheme();
                if (theme != null) {
                    theme.resolveAttribute(android.R.attr.colorControlHighlight, value, true);
                    color = getResources().getColor(value.resourceId);
                }
            } catch (Throwable ex) {
                // ignore
            }
        }
        Util.setRectRippleBackground(bottomTextView, 0, 0, color, Util.dipToPixel(getResources(), 10));
        toolbar.addCustomView(bottomTextView, lp3);
        bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookShelfFragment.onHistoryClick(BookShelfFragment.this);
            }
        });

        // With a transparent status bar, the title area, toolbar padding and grid top padding all
        // grow by the status bar height. This must run before layoutParams6, layoutParams7 and
        // layoutParams8 read sortType.
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            sortType += Util.getStatusBarHeight();
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + Util.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            gridShelf.setPadding(gridShelf.getPaddingLeft(), gridShelf.getPaddingTop() + Util.getStatusBarHeight(),
                    gridShelf.getPaddingRight(), gridShelf.getPaddingBottom());
        }

        readTimeLayout = new ReadTimeLayout(getActivity());
        readTimeLayout.setVisibility(View.GONE);
        readTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                // Taps do nothing in free-control mode 5. Outside that mode the click event is
                // always reported, even when there is no reward info to open.
                if (FreeControl.getInstance().getCurrentMode() == 5) {
                    return;
                }
                RewardInfo rewardInfo = BookManager.getInstance().getRewardInfo();
                if (rewardInfo != null) {
                    Intent intent = new Intent(getActivity(), ActivityWeb.class);
                    intent.putExtra("url", rewardInfo.url);
                    intent.putExtra("hideRightIcon", true);
                    startActivityForResult(intent, 8453);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                }

                Map<String, String> params = new ArrayMap<>();
                params.put("page_type", "digest");
                params.put("cli_res_type", "read_time");
                BEvent.clickEvent(params, true, null);

            }
        });

        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dipToPixel2(20);
        toolbar.addCustomView(readTimeLayout, lp);
        readTimeLayout.refresh(false);

        emptyView2 = new View(getContext());
        emptyView2.setBackgroundColor(Color.TRANSPARENT);
        // The spacer, background and toolbar all share the adjusted sortType height and are
        // stacked in this order. The toolbar is added last, so it draws on top.
        FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sortType);
        rootLayout.addView(emptyView2, layoutParams6);

        bottomBackground = new View(getContext());
        bottomBackground.setBackgroundColor(getResources().getColor(R.color.color_F7F8FA));
        // The background starts fully transparent. Its alpha is the only thing that makes it
        // visible.
        bottomBackground.getBackground().setAlpha(0);
        FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sortType);
        rootLayout.addView(bottomBackground, layoutParams7);

        FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sortType);
        rootLayout.addView(toolbar, layoutParams8);

        initRewardView();

        // The shelf views are built only outside lite mode.
        if (!FreeControl.getInstance().isCurrentLiteMode()) {
            initShelfViews();

        }

        overlayLayout = new FrameLayout(getActivity());
        overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        createPolyEyes(container);

        updateDecoration();

        registerForContextMenu(gridShelf);

        showGuideIfNeeded();
        ShelfTableInitializer.initShelfTableIfMissing(true);
        // When a guide is needed in normal mode, the grid scrolls to the top and the head enters
        // guide mode. Otherwise the head is reset to offset 0.
        if (bookManager.needGuide() && shelfMode == ShelfMode.Normal) {
            gridShelf.smoothScrollToPosition(0);
            shelfHeadParent.setRecommendGuideVisible(true);
            shelfHeadParent.showGuide(((ActivityBase) getActivity()).isTransparentStatusBarAble());
        } else {
            shelfHeadParent.scrollTo(0, 0);
        }

        // isEditing is set from whether the "guide10" guide still needs showing.
        isEditing = GuideUtil.needShowGuide("guide10");
        setupScrollListener();
        initThemeViews();

        initWelfareView();

        LOG.time("Fragmetn onCreateView End");

        // The fragment's view is overlayLayout, not rootLayout.
        return overlayLayout;
    }

    @Override
    public void onDestroy() {
        DialogManager.getInstance().clearDialogs();
        bookManager.release(getActivity());
        PluginManager2.getInstance().removeListener(playerListener);
        BookPurchaseManager.getInstance().release();
        unregisterReceiver();
        ShelfDataSource.getInstance().removeObserver(dataSourceObserver);
        BookShelfManager.getInstance().removeListener(shelfManagerListener);
        if (twoLevelView != null) {
            twoLevelView.onLevelDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        FloatingViewManager.release(playTrendsView);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {

        // Any exception thrown while reading the extras or handling the result is swallowed, so
        // super.onFragmentResult is still reached.
        try {
            // The extras are read for every request code, before the switch, so they are current
            // even when only request 24 is acted on.
            if (intent != null) {
                hasGuide = intent.getBooleanExtra("isShowSimilarityFloat", false);
                openBookId = intent.getIntExtra("bookId", 0);
                currentCategory = intent.getStringExtra("bookName");
            }

            switch (requestCode) {
                case 24:
                    // This flag is read in onResume to pick showPullGuide over checkPullGuide, and
                    // is reset there.
                    isRecBookShown = true;
                    onFragmentReturn();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        super.onFragmentResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onMenuOpened() {
        // While any shelf frame, the bottom layout or the guide is visible, the menu key is
        // consumed without opening the menu.
        if (shelfFrame2 != null && shelfFrame2.isShown()) {
            return true;
        }
        if (shelfFrame != null && shelfFrame.isShown()) {
            return true;
        }
        if (bottomLayout != null && bottomLayout.isShown()) {
            return true;
        } else if (guideView != null && guideView.isShowing()) {
            return true;
        } else if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
            // A second menu press while the menu dialog is open closes it instead of opening
            // another one, so the key toggles the menu.
            dismissDialogAndRun(null);
            return true;
        }
        showMoreMenu();
        // The method always returns true, so the menu event never falls through to the default
        // handling.
        return true;

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        updateContentMargin();
        adjustFolderTopMargin();
    }

    /**
     * 书架暂停的时候
     */
    @Override
    public void onPause() {
        super.onPause();
        isFolderShowing2 = false;
        ShelfDataManager.getInstance().pauseSync();
        if (bookShelfHelper != null) {
            bookShelfHelper.stopAnimation();
        }

        // The tip view is only removed when it is still attached and the toolbar exists; it is
        // then nulled so the next resume cannot remove it twice.
        if (contentView2 != null && contentView2.getParent() != null && toolbar != null) {
            if (headerView != null) {
                headerView.clearAnimation();
            }

            // The pending removal is cancelled first, so it cannot run after the view has already
            // been detached here.
            if (removeTipRunnable != null) {
                getHandler().removeCallbacks(removeTipRunnable);
            }
            dragFlag2 = false;
            toolbar.removeView(contentView2);
            contentView2 = null;
        }
        BookPurchaseManager.getInstance().onShelfPause();
        if (shelfHeadParent != null) {
            shelfHeadParent.onShelfPause();
        }
        sendHideNotificationMessage();
        LOG.D("devlog", "BookShelfFragment onPause（）");
        pauseTwoLevel();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFolderShowing2 = true;
        // The result is used below: if resuming just closed the head view, its data is not
        // refreshed.
        boolean closedHeadView = tryCloseHeadView();

        if (shelfHeadParent != null) {
            if (!closedHeadView && (shelfHeadParent.getScrollY() < 0)) {
                updateShelfHead();
            }
            if (MainTabConfig.currentTabType == 0) {
                shelfHeadParent.onShelfResume();
            }

            // This is a one-shot flag: it is cleared before the refresh, so a later resume does
            // not refresh the read time again.
            if (APP.mNeedRefreshReadTime) {
                APP.mNeedRefreshReadTime = false;
                if (readTimeLayout != null) {
                    readTimeLayout.refresh(true);
                }
            }
        }
        if (recPagerAdapter != null) {
            // A position of -1 leaves no recommendation page marked as selected on return to the
            // shelf.
            recPagerAdapter.setSelectedPosition(-1);
        }

        ShelfDataSource.getInstance().setCurrentSource("DATA_SOURCE_SHELF");

        // Free mode is pushed to the adapter only for users who are not signed in, and only while
        // the first recommendation page is current and the head is shown.
        if (!BookManager.getInstance().getUserInfo().is_signed && FreeControl.getInstance().isCurrentFreeMode()) {
            if (recPager != null && recPagerAdapter != null && recPager.getCurrentItem() == 0 && shelfHeadParent != null && (shelfHeadParent.getScrollY() < 0)) {
                recPagerAdapter.setFreeMode(true);
                recPagerAdapter.notifyDataSetChanged();
            }
        }
        // The database is opened before refreshShelf, which reads the shelf from it.
        DBAdapter.getInstance().open();
        LOG.time("changeCursor");
        // A reader that opens a page over the shelf on exit clears sRefreshOnResume: that one
        // resume skips the reload, later ones reload again.
        if (sRefreshOnResume) {
            refreshShelf();
        }
        sRefreshOnResume = true;
        LOG.time("changeCursor2");
        // An open folder is refreshed as well, so its contents match the shelf just reloaded.
        if (shelfFrame != null && shelfFrame.getVisibility() == View.VISIBLE) {
            refreshFolderBooks(currentClassName, true);
        }

        guideFlag = false;
        isAnimating = false;
        stopPolyEyeAnimation();

        mOpenDelay = 0;
        bookManager.onShelfResume();
        if (bookShelfHelper != null) {
            bookShelfHelper.startAnimation();
        }

        // This is another one-shot flag, cleared before use. The loading dialog is closed, and the
        // detail dialog appears only if the manager holds at least one item.
        if (BookShelfManager.getInstance().needRefresh) {
            BookShelfManager.getInstance().needRefresh = false;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                if (BookShelfManager.getInstance().getCount() > 0) {
                    showBookDetailDialog();
                }

            }
        }

        DownloadManager2.getInstance().setPaused(false);
        BookShelfOpenHelper.handleResume(getActivity());

        BookPurchaseManager.getInstance().onShelfResume();

        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "bookshelf");
        params.put("page_name", "书架页");
        params.put("cli_res_type", "show");
        BEvent.showEvent(params, true, null);

        PluginRely.setPageInfo(getArguments());
        releaseController();
        trackShelfView();

        // refreshShelfAfterChange runs on the first resume after creation only.
        if (mFirstCreate) {
            refreshShelfAfterChange();
            mFirstCreate = false;
        }
        if (BookShelf.getInstance().isPullShelfEnabled()) {
            // The pull-down shelf is disabled when the poly-eyes layout supports only poly eyes,
            // even if pulling is enabled globally.
            if (polyEyesLayout == null || !polyEyesLayout.isSupportPolyEyesOnly()) {
                shelfHeadParent.setPullShelfDisable(false);
                if (isRecBookShown) {
                    showPullGuide();
                } else {
                    checkPullGuide();
                }
            } else {
                shelfHeadParent.setPullShelfDisable(true);
            }
        } else {
            shelfHeadParent.setPullShelfDisable(true);
        }

        // Reset after its single use above, so the pull guide is shown only on the resume that
        // follows request 24.
        isRecBookShown = false;
        // A deferred action runs once on the next resume and is then dropped.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

        SensorsTracker.setProfile("library_total_quantity", BookShelf.getInstance().getBookCount(true));
        // a cloud backup found since the shelf was last shown is offered now
        ShelfDataManager.getInstance().reloadIfDirty();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header refresh is delayed by 500 ms and is skipped entirely when the fragment has no
        // view yet.
        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshHeader(BookShelfFragment.this);
                }
            }, 500L);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        isFolderShowing2 = false;
        // The open-book view is hidden on stop, so it is not left visible mid-animation when the
        // shelf comes back.
        if (openBookView != null) {
            openBookView.clearAnimation();
            openBookView.setVisibility(View.INVISIBLE);
        }
        releaseResources();
    }

    @Override
    public void onThemeChanged(boolean isChange) {
        super.onThemeChanged(isChange);
        updateBackground();
        ThemeUtil.setViewBackground(titleBar);
        updateMenuBadge(editMenuItem,
                ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        updateMenuBadge(deleteMenuItem,
                ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        if (playTrendsView != null) {
            playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        }
        // The edit bar background is themed only while both views exist; the edit bar reference is
        // cleared afterwards.
        if (bottomView != null && editBarLayout != null) {
            bottomView.setBackgroundDrawable(ThemeManager.getInstance().
                    getDrawable(R.drawable.cloud_slid_bar_layer));
        }
        editBarLayout = null;
        applyThemeChange();
        updateDecoration();
    }

    public boolean isPolyEyesSupported() {
        if (polyEyesLayout != null) {
            return polyEyesLayout.isSupportPolyEyes();
        }
        return false;
    }

    /**
     * 用于推荐文件夹，关闭文件夹
     *
     * @return 文件夹是否打开
     */
    public boolean closeRecPanel() {
        if (folderController != null && folderController.getPanelLayout() != null && folderController.isPanelExpanded()) {
            folderController.collapsePanel(false);
            return true;
        }
        return false;
    }

    public void setShelfTouchEnabled(boolean enable) {
        shelfHeadParent.setTouchBSHLF(enable);
    }

    @Override
    public void resetHead() {
        if (shelfHeadParent != null) {
            shelfHeadParent.smoothScrollToY(0);
        }
    }

    public boolean isRootLayoutShifted() {
        // Any nonzero vertical translation, up or down, counts as shifted.
        return rootLayout != null && rootLayout.getTranslationY() != 0;
    }

    @Override
    public void setSensorPageInfo() {
        super.setSensorPageInfo("书架", "bookshelf", "none");
    }

    /**
     * Besides answering, this may move the head: a fully pulled head is scrolled back to 0 and
     * false is returned. True is returned only when the scroll is exactly 0.
     */
    public boolean isShelfAtTop() {
        // fully pulled head: scroll it back and report not at top
        if (shelfHeadParent.getScrollY() == -ViewShelfHeadParent.HEAD_HEIGHT) {
            shelfHeadParent.smoothScrollToY(0);
            return false;
        }
        return shelfHeadParent.getScrollY() == 0;
    }

    private void hidePlaceholder() {

    }

    private void applyOffset(float offset) {
    }

    private void bindHeaderView(View header) {


    }

    private void onFragmentReturn() {

    }

    private void hideGuide() {

    }

    private void setGuideVisible(boolean visible) {

    }

    public void setEditMode(boolean edit) {

    }

    public void tryShowBigBangEggGesture() {

    }

    // ---- Members the merged pieces call under these names ----

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                return;
            }
            if (v == editButton) {
                selectAllBooks2();
            } else if (v == titleText) {
                // The folder title turns into the name input; hideSearchLayout turns it back.
                titleText.setVisibility(View.INVISIBLE);
                editBarLayout2.setVisibility(View.VISIBLE);
                classNameEdit.setText(currentClassName);
                classNameEdit.addTextChangedListener(searchWatcher);
                classNameEdit.requestFocus();
            }
        }
    };

    public TextWatcher searchWatcher = inputWatcher;

    public View.OnClickListener folderTopBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFolderShelf(true, null);
        }
    };

    public View.OnClickListener searchBgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commitClassRename();
        }
    };

    public ViewGridFolder.DismissListener dismissFolderListener = new ViewGridFolder.DismissListener() {
        @Override
        public void onDismiss(BookItemHolder holder, BookDragView dragView) {
            hideFolderLayout(true, null);
        }
    };


    public static void setHeadScrollRatio(BookShelfFragment fragment, float ratio) {
        fragment.headScrollRatio = ratio;
    }

    public static View getTopBackgroundView(BookShelfFragment fragment) {
        return fragment.bottomBackground;
    }

    public static View getTopOverlayView(BookShelfFragment fragment) {
        return fragment.emptyView2;
    }

    public static void applySortMenuItem(BookShelfFragment fragment, MenuItem item) {
        fragment.onSortItemClick(item);
    }

    public static void showSortMenuFor(BookShelfFragment fragment) {
        fragment.showSortMenu();
    }

    public static boolean isFolderAnimating(BookShelfFragment fragment) {
        return fragment.isFolderOpening || fragment.isClosing;
    }

    public static void openFolder(BookShelfFragment fragment, BookImageView bookImage) {
        fragment.showFolderForBook(bookImage);
    }

    public static BookShelfAdapter getExposeTracker(BookShelfFragment fragment) {
        return fragment.shelfAdapter;
    }

    private void reportExposeEvents(Map<String, BookExposeEvent> exposeEvents) {
        if (exposeEvents == null || exposeEvents.isEmpty()) {
            return;
        }
        for (BookExposeEvent event : exposeEvents.values()) {
            Map<String, String> params = new ArrayMap<>();
            params.put("page_type", "bookshelf");
            params.put("cli_res_type", "bk");
            params.put("cli_res_id", String.valueOf(event.mBookId));
            params.put("cli_res_name", event.mBookName);
            params.put("cli_res_pos", String.valueOf(event.mPosition));
            BEvent.showEvent(params, false, null);
        }
        exposeEvents.clear();
    }

    public static boolean isAddMoreBookItem(BookShelfFragment fragment, BookItem2 book) {
        return fragment.isNetBookItem(book);
    }

    public static void setBookChanged(BookShelfFragment fragment, boolean changed) {
        fragment.isNeedRefresh = changed;
    }

    public static void setClickedBook(BookShelfFragment fragment, BookItem2 book) {
        fragment.currentBook = book;
    }

    public static void onBookMenuClick(BookShelfFragment fragment, BookItem2 book) {
        fragment.showBookDetail(book);
    }

    public static void onEditModeItemClick(BookShelfFragment fragment, int posStart, BookImageView bookImage) {
        fragment.handleEditClick(posStart, bookImage);
    }

    public static View getNewFolderLayout(BookShelfFragment fragment) {
        return fragment.newFolderLayout;
    }

    public static boolean isEditAnimating(BookShelfFragment fragment) {
        return fragment.isAnimating;
    }

    public static boolean isBusy(BookShelfFragment fragment) {
        return fragment.isBusy;
    }

    public static void setBusy(BookShelfFragment fragment, boolean busy) {
        fragment.isBusy = busy;
    }

    public static void createFolder(BookShelfFragment fragment, Activity activity) {
        fragment.showAddFolderDialog(activity);
    }

    public static TextView getEditDoneText(BookShelfFragment fragment) {
        return fragment.editDoneText;
    }

    public static void onEditDone(BookShelfFragment fragment) {
        fragment.finishEdit();
    }

    public static View getSelectView(BookShelfFragment fragment) {
        return fragment.editButton;
    }

    public static void onSelectClick(BookShelfFragment fragment) {
        fragment.selectAllBooks2();
    }

    public static View getMaskView(BookShelfFragment fragment) {
        return fragment.contentView;
    }

    public static View getPopupView(BookShelfFragment fragment) {
        return fragment.editBarLayout2;
    }

    public static void hidePopup(BookShelfFragment fragment) {
        fragment.hideSearchLayout();
    }

    public static View getClearInputView(BookShelfFragment fragment) {
        return fragment.clearInputView;
    }

    public static void setClickable(BookShelfFragment fragment, boolean clickable) {
        if (fragment.gridShelf != null) {
            fragment.gridShelf.setEnabled(clickable);
        }
    }

    public static void setMoveStarted(BookShelfFragment fragment, boolean started) {
        fragment.isProcessingMove = started;
    }

    public static void showProgress(BookShelfFragment fragment, String message) {
        fragment.showProgressDialog2(message);
    }

    private void showProgressDialog2(String message) {
        progressHelper.showDialog(message, null);
    }

    public static void moveBooksToFolder(final BookShelfFragment fragment, BookImageView bookImage, final String folderName,
                                         final Runnable onMoved) {
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> oldClassList = new ArrayList<>();
                int order = 1000000;
                for (Map.Entry<Long, BookItem2> entry : BookShelfManager.getInstance().getSelectedMap().entrySet()) {
                    long bookId = entry.getKey();
                    String oldClass = DBAdapter.getInstance().queryShelfItemClassById(bookId);
                    if (!DBAdapter.isFolderTypeBookShelf(oldClass) && !oldClassList.contains(oldClass)) {
                        oldClassList.add(oldClass);
                    }
                    // the general folder (未分类) is the shelf itself: its books go back onto the shelf, first
                    if (APP.getString(R.string.bookshelf__general__without_category).equals(folderName)) {
                        DBAdapter.getInstance().updateBookClass(bookId, DBAdapter.CLASS_SHELF);
                        DBAdapter.getInstance().updateShelfItemAll(bookId, DBAdapter.CLASS_SHELF, -1, DBAdapter.getInstance().queryFirstOrder() - 1, 1);
                        continue;
                    }
                    DBAdapter.getInstance().updateBookClass(bookId, folderName);
                    DBAdapter.getInstance().updateShelfItemAll(bookId, folderName, order++, -1, 3);
                }
                DBAdapter.getInstance().deleteFolderIfIsEmpty(oldClassList);
                fragment.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.progressHelper.dismissDialog();
                        BookShelf.getInstance().notifyShelfChanged();
                        if (onMoved != null) {
                            onMoved.run();
                        }
                    }
                });
            }
        });
    }

    public static BookShelfFrameLayout getFolderFrame(BookShelfFragment fragment) {
        return fragment.shelfFrame;
    }

    public static BookShelfFrameLayout getShelfFrame(BookShelfFragment fragment) {
        return fragment.shelfFrame;
    }

    public static BookShelfFrameLayout getEditFrame(BookShelfFragment fragment) {
        return fragment.shelfFrame2;
    }

    public static BookShelfFrameLayout getShelfFrame2(BookShelfFragment fragment) {
        return fragment.shelfFrame2;
    }

    public static void closeFolder(BookShelfFragment fragment, ShelfCallback callback, Runnable onClosed) {
        fragment.hideFolderLayout(true, callback);
        if (onClosed != null) {
            onClosed.run();
        }
    }

    public static void closeEditFrame(BookShelfFragment fragment, boolean animate, ShelfCallback callback) {
        fragment.hideFolderShelf(animate, callback);
    }

    public static BookShelfFrameLayout.ClickShadowAreaListener getDismissListener(BookShelfFragment fragment) {
        return fragment.shadowAreaListener;
    }

    public static void dismissFolderView(BookShelfFragment fragment) {
        fragment.hideFolderLayout(false, null);
    }

    public static void setFolderClosing(BookShelfFragment fragment, boolean closing) {
        fragment.isClosing = closing;
    }

    private void animateShowFolder() {
        if (shelfFrame == null) {
            return;
        }
        folderShowing = true;
        isFolderOpening = true;
        shelfFrame.setVisibility(View.VISIBLE);
        initFolder();
        AnimationHelper.alpha(shelfFrame, 0f, 1f, animDuration, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isFolderOpening = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void hideFolderLayout(boolean animate, final ShelfCallback callback) {
        if (shelfFrame == null || !shelfFrame.isShown()) {
            if (callback != null) {
                callback.onBarHidden();
            }
            return;
        }
        folderShowing = false;
        shelfFrame.setVisibility(View.GONE);
        if (animate) {
            AnimationHelper.alpha(shelfFrame, 1f, 0f, animDuration, false, null);
        }
        hideSearchLayout();
        refreshShelf();
        if (callback != null) {
            callback.onBarHidden();
        }
    }

    private void animateShowBookList(boolean showBlockAddon, int folderCount) {
        shelfFrame2.setVisibility(View.VISIBLE);
        updateSelectedCount(BookShelfManager.getInstance().getSelectedCount());
        AnimationHelper.translate(bookshelfFolderOnlyLL, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, animDuration, null);
    }

    private void dismissShelfLayout(ShelfCallback callback, Runnable onDismissed) {
        hideFolderShelf(true, callback);
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    public static void setFirstPosition(BookShelfFragment fragment, int selectedCount) {
        fragment.showMoveToFolderView(selectedCount);
    }

    public static void updateBookInfo(BookShelfFragment fragment, int count, ArrayMap<String, String> usage) {
        fragment.addSelectedToBookList(usage);
    }

    public static void startBookOpen(final BookShelfFragment fragment, Activity activity, final boolean isForever, int messageRes) {
        BookshelfDialogs.showConfirmDialog(activity, APP.getString(R.string.remove_book), APP.getString(messageRes),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int what, Object extra) {
                        if (what == 11 && extra != null && isForever) {
                            fragment.showConfirmDialog((Boolean) extra);
                        }
                    }
                });
    }

    public static void deleteSelectedBooks(BookShelfFragment fragment) {
        fragment.showConfirmDialog(true);
    }

    public static BookshelfMoreHelper getMoreHelper(BookShelfFragment fragment) {
        return fragment.moreHelper;
    }

    public static void setMoreHelper(BookShelfFragment fragment, BookshelfMoreHelper helper) {
        fragment.moreHelper = helper;
    }

    public static void applyPlaceMap(BookShelfFragment fragment, ArrayMap<String, String> usage) {
        fragment.addSelectedToBookList(usage);
    }

    public static FragmentPresenter getShelfPresenter2(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter getListPresenter(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static void hideLoading(BookShelfFragment fragment) {
        fragment.progressHelper.dismissDialog();
    }

    public static void setBookLoading(BookShelfFragment fragment, boolean loading) {
        fragment.hasPendingLoad = loading;
    }

    public static boolean checkFolderName(BookShelfFragment fragment, String name) {
        return fragment.checkCategoryNameExist(name);
    }

    public static void updateRecommendVisibility(BookShelfFragment fragment, boolean isLogin) {
        fragment.refreshAfterLogin();
    }

    public static void updateEmptyState(BookShelfFragment fragment) {
        fragment.updateEmptyView();
    }

    private void onSelectCountChanged() {
        refreshSelectedState();
        updateSelectAllText();
    }

    public static void updatePlayingState(BookShelfFragment fragment, int bookId, boolean playing) {
        BookShelf.getInstance().setBookStatus(bookId, playing);
        if (fragment.shelfAdapter != null) {
            fragment.shelfAdapter.notifyDataSetChanged();
        }
    }

    public static void sortFolders(BookShelfFragment fragment, int sortType) {
        fragment.applySortOrder(sortType);
    }

    public static void setBatchMode(BookShelfFragment fragment, boolean batchMode) {
        fragment.isSortProcessing = batchMode;
    }

    public static void selectBook(BookShelfFragment fragment, BookItem2 item) {
        fragment.selectBook(item);
    }

    public static void refreshShelfState(BookShelfFragment fragment) {
        fragment.refreshSelectedState();
    }

    public static void refreshItems(BookShelfFragment fragment) {
        fragment.refreshShelf();
    }

    public static ReadTimeLayout getShelfHeadController(BookShelfFragment fragment) {
        return fragment.readTimeLayout;
    }

    public static GuideUI getGuideUi(BookShelfFragment fragment) {
        return fragment.guideView;
    }

    public static GuideUI setGuideUi(BookShelfFragment fragment, GuideUI guideUI) {
        fragment.guideView = guideUI;
        return guideUI;
    }

    public static ReadTimeRewardDialog getReadTimeDialog(BookShelfFragment fragment) {
        return fragment.readTimeRewardDialog;
    }

    public static ReadTimeRewardDialog setReadTimeDialog(BookShelfFragment fragment, ReadTimeRewardDialog dialog) {
        fragment.readTimeRewardDialog = dialog;
        return dialog;
    }

    public static void showCategory(BookShelfFragment fragment, String folderName) {
        fragment.refreshFolderBooks(folderName, false);
    }

    public static void startOpenBook(BookShelfFragment fragment, BookItem2 item, View view, OpenMode openMode) {
        fragment.openBookChecked(item, view, openMode);
    }

    public static void updateShelfAfterPull(BookShelfFragment fragment) {
        fragment.updatePaddingTop();
    }

    public static void refreshHeader(BookShelfFragment fragment) {
        fragment.updateShelfHead();
    }

    public static void refreshLayout(BookShelfFragment fragment) {
        fragment.openLocalBooks();
    }

    public static View getFolderContainer2(BookShelfFragment fragment) {
        return fragment.folderContainer;
    }

    public static void relayoutFolder(BookShelfFragment fragment, int id, int reqType) {
        fragment.openBookDetail(id, reqType);
    }

    private void initBottomBar() {
        showBottomMenu();
    }

    private void initShelfMenu() {
        initEditBar();
    }

    private void initShelfViews() {
        updateEmptyView();
    }

    private void initRewardView() {
        if (rewardView == null) {
            rewardView = new BookReadTaskRewardView(getActivity());
            rewardView.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = sortType;
            rootLayout.addView(rewardView, params);
        }
    }

    private void initThemeViews() {
        applyThemeChange();
    }

    private void initViewPager() {
        if (recPager != null) {
            recPager.setCurrentItem(0, false);
        }
    }

    private boolean isActive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    private boolean isBookOpenable(BookItem2 item) {
        return canOpenBook(item);
    }

    private boolean isFolderBusy() {
        return isFolderOpening || isClosing;
    }

    private boolean isShelfBusy() {
        return isBusy || isAnimating;
    }

    private boolean isInAnimation() {
        return isAnimating || isFolderOpening || isClosing;
    }

    private boolean isOpenBlocked() {
        return isBusy || isAnimating;
    }

    private boolean isOperationBlocked() {
        return isBusy;
    }

    private boolean isClickIntercepted() {
        return isAnyCoverShown() || (guideView != null && guideView.isShowing());
    }

    private boolean isFolderShown() {
        return shelfFrame != null && shelfFrame.isShown();
    }

    public static boolean isFolderVisible(BookShelfFragment fragment) {
        return fragment.isFolderShowing2 && !fragment.isFolderShown();
    }

    private boolean isTwoLevelShown() {
        return isRootLayoutShifted();
    }

    private void updateShelfHead() {
        if (readTimeLayout != null) {
            readTimeLayout.refresh(false);
        }
        if (shelfHeadParent != null) {
            shelfHeadParent.refreshHead();
        }
    }

    private void onAddMenuClicked() {
        showMoreMenu();
    }

    private boolean onBackInEditMode() {
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            hideAllBars(null, true);
            return true;
        }
        return false;
    }

    private void exitEditMode(ShelfCallback callback, boolean animate) {
        hideAllBars(callback, animate);
    }

    private void onReturnFromReading() {
        checkShowFolderGuide();
    }

    private void openBookWithPlugin() {
        tryOpenSelectedItem();
    }

    private void openSelectedItem(boolean isNeedAnim) {
        openBook(isNeedAnim, false);
    }

    private void animateOpenBook(BookItem2 item, View view) {
        addOpenBookView();
        BookImageView imageView = findBookImageView(view);
        if (imageView != null && openBookView != null) {
            int[] location = getBookLocation(imageView);
            firstPoint = new Point(location[0], location[1]);
            openBookView.setFirstPoint(firstPoint);
        }
        openBookSimple(true);
    }

    private void promptNotificationSetting() {
        checkNotificationTask();
    }

    private void recycleCoverBitmap() {
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }
        coverBitmap = null;
    }

    private void refreshAfterLogin() {
        refreshShelfData();
    }

    public static void refreshBooks(BookShelfFragment fragment) {
        fragment.refreshShelfData();
    }

    private void refreshFolder(String className) {
        refreshFolderBooks(className, true);
    }

    private void refreshFolderBooks(String className, boolean keepPosition) {
        if (shelfFrame == null) {
            return;
        }
        loadFolderPages(keepPosition ? currentClassName : className);
    }

    private void showFolder(String className, boolean keepPosition) {
        refreshFolderBooks(className, keepPosition);
    }

    private void refreshOnFinish(boolean keepScroll) {
        refreshShelf();
        if (!keepScroll) {
            scrollToTop();
        }
    }

    private void refreshShelfMode() {
        refreshEditState();
    }

    private void releaseResources() {
        recycleCoverBitmap();
        releaseBackground();
    }

    private void selectAllBooks() {
        selectAll();
    }

    private void setAllSelected(boolean allSelected) {
        isAllSelected = allSelected;
        setSelectAllText(allSelected);
    }

    public void setRecommendPanelExpanded(boolean expanded) {
        isRecShowing = expanded;
    }

    public static void setScrollOffset(BookShelfFragment fragment, float offset) {
        fragment.scrollOffset = (int) offset;
        fragment.applyOffset(offset);
    }

    private boolean shouldIgnoreClick() {
        return Util.inQuickClick() || isAnimating;
    }

    private void showBookDetail(BookItem2 item) {
        if (item == null) {
            return;
        }
        BookShelfManager.getInstance().select(item);
        showBookDetailDialog();
    }

    private void snapHeadToGuide() {
        scrollHeadToTop();
    }

    private void sortShelf(int sortType) {
        sortShelfItems(sortType);
    }

    private void stopPolyEyeAnimation() {
        if (twoLevelView != null) {
            twoLevelView.onLevelPause();
        }
    }

    private void updateBackgroundAlpha() {
        if (shelfHeadParent != null && bottomBackground != null && emptyView2 != null) {
            headScrollListener.onScrollChanged(shelfHeadParent.getScrollY());
        }
    }

    private void updateEditMode() {
        boolean normal = shelfMode == ShelfMode.Normal;
        if (gridShelf != null) {
            gridShelf.setEditable(!normal);
        }
        if (shelfHeadParent != null) {
            shelfHeadParent.setNormalMode(normal);
        }
    }

    private void updateEmptyView() {
        if (BookShelf.getInstance().getBookCount(true) == 0) {
            addEmptyView();
        } else if (dragContainer != null) {
            dragContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void updateMenuBadge(android.view.MenuItem item, int color) {
        if (item != null && item.getIcon() != null) {
            item.getIcon().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    private void updateShelfState() {
        refreshEditState();
    }

    private void handleCloudDownloadMessage(Message msg) {
        handleBookDownloaded(msg);
    }

    private void handleSelectionChange(BookImageView liftImage) {
        enterEditMode(liftImage);
    }

    private void closeBookAnim() {
        endOpenBookAnimation(false, false);
    }

    private void delayCloseBookAnim(final boolean needNotify, final boolean notifyFlag) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                endOpenBookAnimation(needNotify, notifyFlag);
                delayOpenAnim = false;
            }
        }, mOpenDelay);
    }

    public static void callClearOpenBookCache(BookShelfFragment fragment) {
        fragment.clearOpenBookCache();
    }

    private void checkPullGuide() {
        checkShowPullGuide();
    }

    private void showPullGuide() {
        showPullGuide(showSimilarityFloat, openBookName);
    }

    private void closeDragContainer() {
        removeDragContainer();
    }

    private boolean closeTopLayer() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            return true;
        }
        return false;
    }

    private void commitClassRename() {
        renameFolder();
        hideSearchLayout();
    }

    private void applySortInfo() {
        addOpenBookView();
    }

    private void bindMenuActionProvider(android.view.MenuItem item, int iconRes, int actionId) {
        if (item == null) {
            return;
        }
        BadgeActionProvider provider = new BadgeActionProvider(getActivity());
        provider.setIcon(iconRes);
        provider.getView().setTag(actionId);
        provider.setOnClickListener(actionBarClickListener);
        item.setActionView(provider.getView());
    }

    private void dismissDialog(Runnable then) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (then != null) {
            then.run();
        }
    }

    private static class TipAnimationListener implements Animation.AnimationListener {
        private final BookShelfFragment mFragment;
        private final int mBookId;

        TipAnimationListener(BookShelfFragment fragment, int bookId) {
            mFragment = fragment;
            mBookId = bookId;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mBookId > 0) {
                mFragment.refreshShelfData();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private static class BottomBarHideListener implements Animation.AnimationListener {
        private final BookShelfFragment mFragment;
        private final ShelfCallback mCallback;

        BottomBarHideListener(BookShelfFragment fragment, boolean animate, ShelfCallback callback) {
            mFragment = fragment;
            mCallback = callback;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mFragment.isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mFragment.isAnimating = false;
            if (mFragment.bottomLayout != null) {
                mFragment.bottomLayout.setVisibility(View.INVISIBLE);
            }
            mFragment.finishEditMode(mCallback);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private static class HeaderHideListener implements Animation.AnimationListener {
        private final BookShelfFragment mFragment;

        HeaderHideListener(BookShelfFragment fragment, boolean animate) {
            mFragment = fragment;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mFragment.isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mFragment.isAnimating = false;
            if (mFragment.editBarLayout != null) {
                mFragment.editBarLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
