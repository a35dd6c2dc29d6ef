package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.BookJumper;
import apistat.StartupReporter;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyTwoLevel;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.ChapterBean;

import common.ShelfSync;

import floatview.FloatingViewManager;

import java.util.List;
import java.util.Map;

import loading.RingLoadingDrawable;

import network.NetworkUtil2;

import player.BasePlayerListener;
import player.PluginManager2;

import app.fee.BookShelfRecPresenter;

import app.readtime.ReadTimeDataSource;

import app.misc.BookPurchaseManager;
import shelfbook.BookSelectHelper;
import app.misc.BookShelf;
import shelfbook.StatusBarHelper;

import shelfcore.BookManager;
import shelfcore.BookShelfView;
import shelfcore.DataSourceCenter;
import shelfcore.ReadTimeBinder;
import shelfcore.RewardInfo;

import shelfdrag.ShelfDragHelper;

import shelfguide.GuideHost;

import shelfitem.BookItem2;
import shelfitem.OpenBookState;

import shelfstate.BookShelfManager;
import app.bookshelf.ShelfChangeNotifier;
import shelfstate.ShelfRecommend;
import app.bookshelf.ShelfTableInitializer;

import startup.StartupManager;

import tab.TabStatistics;

public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginFinishListener,
        ShelfChangeNotifier.ShelfChangeListener {

    /**
     * These are computed once when the class loads, from the application context, so they ignore
     * later density changes.
     */
    public static final int PLAY_TREND_PADDING_H = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int MEDIUM_PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 10);
    /**
     * This flag is static, so it is shared by every instance of the fragment. Request 4 always
     * sets it back to true.
     */
    public static boolean animationEnabled = true;

    public GuideUI guideView;
    public android.view.MenuItem menuItem;
    public boolean inDrag;
    public RingLoadingDrawable bookShelfHelper;
    public android.view.MenuItem editMenuItem;
    public boolean isRefreshing;
    public android.view.MenuItem deleteMenuItem;
    public PlayTrendsView playTrendsView;
    public TextView mTitleTextView;
    public TextView mSubTitleTextView;
    public int sortType;
    public View contentView;
    // 底边栏高度
    public int editBarHeight;
    public int statusBarHeight;
    public WindowControl windowControl;
    // 打开书籍失败状态
    public int openFailCode;
    public ZYDialog dialog;
    public String openFailMessage;
    public ShelfDragHelper dragHelper;
    public boolean isEditing;
    public View contentView2;
    public BasePlayerListener playerListener;
    public GuideHost guideUi;
    /**
     * 记录时长
     */
    public ReadTimeLayout readTimeLayout;
    public FrameLayoutWithListener rootLayout;
    public FrameLayout bannerLayout;
    public BottomRelativeLayout bottomContainer;
    public LinearLayout editBarLayout2;
    public LinearLayout dragContainer;
    public LinearLayout bottomBarLayout;
    public String openBookName;
    public RelativeLayout readBookTime;
    public int openBookId;
    public ZYToolbar toolbar;
    public View emptyView2;
    public View bottomBackground;
    public FrameLayout overlayLayout;
    public BookShelfFrameLayout shelfLayout;
    public BookShelfFrameLayout folderShelfLayout;
    public MyTwoLevel twoLevel;
    public TextView bottomTextView;
    public ShelfRecommend shelfRecommend;
    public ViewShelfHeadParent shelfHeadParent;
    public ViewGridBookShelf gridShelf;
    public OpenBookState openBookState;
    public BookManager bookManager;
    public OpenBookView openBookView;
    public ProgressDialogHelper progressHelper;
    public TitleBar titleBar;

    public long animDuration = 250L;
    public long animDuration2 = 150L;

    public ShelfMode shelfMode = ShelfMode.Normal;

    public BookItem2 selectedItem = null;
    public boolean isBusy = false;
    public boolean delayOpenAnim = false;
    public int mOpenDelay = 0;
    public boolean mFirstCreate = true;
    public int lastReadTime = 0;
    public boolean showSimilarityFloat = false;
    public boolean resumedFromResult = false;
    public boolean isFolderShowing = false;
    public BookSelectHelper bookSelectHelper;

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

    // 书架模式：普通模式；编辑模式；拖拽模式
    public enum ShelfMode {Normal, Edit_Normal, Eidt_Drag}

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
                                && (openBookState == null || !openBookState.isOpened)) {
                            delayOpenAnim = false;
                            if (data != null) {
                                openFailCode = data.getIntExtra("OpenFailCode", 0);
                            } else {
                                openFailCode = 0;
                                openFailMessage = null;
                            }
                            StatusBarHelper.restore(getActivity(), isOverStatus);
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
                            if (MainTabConfig.isMainTabMode() && !APP.isInMultiWindowMode
                                    && TabStatistics.getState() == 2 && animEnabled) {
                                delayOpenAnim = true;
                                mOpenDelay = 850;
                                delayCloseBookAnim(true, isOverStatus);
                            } else {
                                if (MainTabConfig.isMainTabMode()) {
                                    StatusBarHelper.restore(getActivity(), isOverStatus);
                                }
                                closeBookAnim();
                                animationEnabled = true;
                            }
                        }
                    } else {
                        StatusBarHelper.restore(getActivity(), isOverStatus);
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
                            && openBookState.isOpened && !APP.isInMultiWindowMode) {
                        delayOpenAnim = true;
                        mOpenDelay = 850;
                        delayCloseBookAnim(false, false);
                        dismissShelfLayout(null, null);
                    }
                    updateShelfState();
                    StatusBarHelper.restore(getActivity(), isOverStatus);
                    break;
                case 19:
                    refreshShelf();
                    break;
                case 24:
                    resumedFromResult = true;
                    refreshShelfData();
                    break;
                case 8448:
                    ShelfSync.getInstance().refresh(0);
                    break;
                case 8453:
                    // Books are refreshed here only when no network is available.
                    if (!NetworkUtil2.isAvailable()) {
                        bookManager.refreshBooks(true);
                    }
                    break;
                case 8464:
                    StatusBarHelper.restore(getActivity(), true);
                    break;
                case 28672:
                    // The shelf reloads only on RESULT_OK. Cancelled results leave it unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        bookManager.reload();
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
            TabStatistics.setState(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GuideHost) {
            guideUi = (GuideHost) activity;
        }
        // This cast has no guard: the host activity must be an ActivityBase or attaching throws
        // ClassCastException. GuideHost, by contrast, is optional and guideUi stays null without
        // it.
        windowControl = ((ActivityBase) activity).getWindowControl();
    }

    @Override
    public boolean onBackPress() {
        // A non-zero translation means the root has been pulled down to the second level. Back
        // closes that level first and is always consumed, even if twoLevel is null.
        if (rootLayout.getTranslationY() != 0.0F) {
            if (twoLevel != null) {
                twoLevel.handleCloseBtn(twoLevel.animIsRunning(), true);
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
        if (folderShelfLayout != null && folderShelfLayout.isShown()) {
            hideFolderLayout(false, null);
            return true;
        }
        if (dragContainer != null && dragContainer.isShown()) {
            closeDragContainer();
            return true;
        }
        if (shelfLayout != null && shelfLayout.isShown()) {
            dismissShelfLayout(null, null);
            return true;
        }
        if ((bottomContainer != null && bottomContainer.isShown())
                || (editBarLayout2 != null && editBarLayout2.isShown())) {
            exitEditMode(null, false);
            return true;
        }
        if (dialog != null && dialog.isShowing()) {
            dismissDialog(null);
            return true;
        }
        if (shelfRecommend != null && bookSelectHelper != null) {
            return delayOpenAnim;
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

        BookPurchaseManager.getInstance().checkPendingOrders();
        DataSourceCenter.getInstance().register(dataSourceObserver);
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


        bannerLayout = new FrameLayout(getActivity());
        bannerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // shelfHead
        shelfHeadParent = new ViewShelfHeadParent(getActivity());
        shelfHeadParent.setLayoutParams(layoutParams);
        shelfHeadParent.setHeadChangedListener(headChangedListener);
        shelfHeadParent.init(getActivity());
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
                    ((BookShelfRecPresenter) BookShelfFragment.getFragmentPresenter2(BookShelfFragment.this)).showSimilarBooks(1, -1, true, color);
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
        shelfHeadParent.setmGridBookShelf(gridShelf);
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
                BookShelfFragment.refreshGrid(BookShelfFragment.this);
            }
        });

        // With a transparent status bar, the title area, toolbar padding and grid top padding all
        // grow by the status bar height. This must run before layoutParams6, layoutParams7 and
        // layoutParams8 read sortType.
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            sortType += Util.getStatusBarHeight();
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + Util.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            gridShelf.setPaddingTop(gridShelf.getTopPadding() + Util.getStatusBarHeight());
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
        ReadTimeBinder.attach(readTimeLayout);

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
            shelfHeadParent.setGuideMode(true);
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




}
