/*
 * Runs the bookshelf screen. The shelf shows as a grid or as a list, and in edit mode books can be
 * selected, deleted or grouped into folders; the screen also manages a folder overlay, a
 * move-to-folder overlay, book open and close animations, floating operation and ad views, guides,
 * and the sign and task header. Mode state lives in mShelfMode and is mirrored into
 * ShelfEditManager through setShelfMode; changeStatus is the entry point for every mode switch.
 * changeCursor and notifyAdapter reload BookCoverManager data and refresh whichever adapter
 * isListShelf selects. Database writes for folders and sorting run on plain threads and post back
 * through getHandler, while handleMessage and handlerReceive react to download, sync, refresh and
 * broadcast events. onCreateView builds the views in a fixed order because later builders attach
 * to mViewShelfHeadParent and read mTitleBarHeight.
 */
package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorScreenSize;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment.OpenMode;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment.ShelfMode;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.history.ui.SpaceItemDecoration;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.DefaultShelfTitleBar;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import shelfview.BookShelfView;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.ReadRecordManager;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.msg.channel.ChannelConfigManager;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ShelfReturnState;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbum;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.bookshelf.item.BookShelfAnimBean;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager.ShelfEntry;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.manager.BookDeleteThread;
import com.torbedor.iReader.bookshelf.manager.BookInfoUpdateManager;
import com.torbedor.iReader.bookshelf.manager.BookShelfOpenHelper;
import com.torbedor.iReader.bookshelf.manager.BookSyncManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfNotifier;
import com.torbedor.iReader.bookshelf.manager.FolderBookManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.SelectedBookManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRefreshManager;
import com.torbedor.iReader.bookshelf.search.SearchDataManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView.ImageStatus;
import com.torbedor.iReader.bookshelf.ui.view.OperateFloatView;
import com.torbedor.iReader.bookshelf.window.ShelfWindowManager;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.ebk3.Ebk3Downloader;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuidePopupWindow;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import u7.OfficeFileHelper;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import e8.BookOpener;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomDialogContentView;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadEvaluationHelper;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.sign.SignReporter;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.task.BaseGoldTask;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.task.GoldTaskListener;
import com.torbedor.iReader.task.read.ReadTaskProgressNotifier;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FeatureFlags;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import app.storage.StorageUtil;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fetcher.FloatWindowItem;
import com.torbedor.iReader.ui.fetcher.OperateFloatFetcher;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.view.DialogButtonListener;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowControl;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowHelper;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.NotificationManager;
import player.BasePlayerListener;
import com.torbedor.iReader.widget.BookWidgetHelper;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.iReader.widget.LoginTipsView;
import privacy.PrivacyPolicy;
import com.weaver.BitmapFactoryReplace;

import animutil.AnimationUtil;
import app.bookshelf.BookFolderAdapter;
import app.bookshelf.BookCoverDrawable;
import app.bookshelf.BookshelfDialogs;
import bookadd.BookAddedChecker;
import bookmodel.BookCoverInfo;
import cartoon.CartoonCacheManager;
import d6.SoftUpdateManager;
import download.BatchDownloadManager;
import listener.FolderChangeListener;
import org.json.JSONObject;
import preload.Preloader;
import shelfaction.ShelfActionListener;
import shelfcallback.GridFolderDismissListener;
import shelfevent.IBottomClickListener;
import shelflistener.AnimationEndCallback;
import signbar.SignData;
import task.CoinTaskManager;
import v7.DataDeliverListener;
import v7.ShelfRefreshListener;
import voice.PlayVoiceDrawable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the presenter's BookShelfView, as the ShelfActionListener given to both the grid and the
 * list adapter, and as an ITTSStatusListener so TTS state changes refresh the play-voice icon on
 * covers. The presenter is created in the constructor, so mPresenter exists before any lifecycle
 * callback or view builder uses it.
 */
public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView,
                                                                                ShelfActionListener, ITTSStatusListener
{
    //悬浮窗是否显示
    private boolean isNeedShowFloatView;
    /**
     * Wrapper created by addFloatView that holds either the operation float or the ad float. It
     * starts INVISIBLE and is toggled by showFloatView and hideFloatView. It is set to GONE when
     * the user closes the operation float.
     */
    private FrameLayout mAdFloatContainer;
    /**
     * 显示书架Recycler列表的Adapter
     */
    protected AdapterRecyclerList mAdapterRecyclerList;

    /**
     * 书城悬浮窗
     */
    private BookCityWindowControl mBkWdControl;
    /**
     * Set in onAttach only when the host activity implements DataDeliverListener. When its
     * getRootView returns a view, the folder overlay and the open-book view are added there;
     * otherwise they go into the window decor view.
     */
    private DataDeliverListener mDataDeliverListener;
    /**
     * Content panel of the folder overlay. It is found in addFolderView, so it stays null until a
     * folder is first opened. While the name is being edited, its click listener is swapped so
     * that a tap on it commits the new name.
     */
    private LinearLayout mFoldContentView;
    /**
     * Rename field for the open folder. showEditView fills it from the title and caps its input at
     * 10 characters.
     */
    private EditText mFoldNameEtv;
    /**
     * Clear button for the rename field. mTextWatcher shows it only while the field holds text.
     */
    private View mFoldNameIv;
    /**
     * Row that wraps the rename field. Its visibility is the test for "name is being edited" in
     * exitFolder, onBackPress and isEditingFolderName.
     */
    private LinearLayout mFoldNameLL;
    private TextView mFoldNameTv;
    private TextView mFoldTitle;

    /**
     * 文件夹布局容器
     */
    private BookShelfFrameLayout mFolderViewFl;
    /**
     * Layout manager of the list-mode RecyclerView. The list scroll listener asks it for the view
     * at adapter position 0 to compute the header offset.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Read once in onCreateView from GuideHelper.needShowGuide("guide10"). If it is false there,
     * the idle-scroll guide check in addScrollListener is skipped for the life of this view.
     */
    private boolean mNeedShow;
    /**
     * Pull-to-refresh wrapper around mViewShelfHeadParent. It is created only when isBookShelf()
     * is true, so every use checks it for null.
     */
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Root FrameLayout with id id_shelf_root_view. addFolderView searches sibling views for that
     * id to choose an insert index, and the overridden findViewById searches only inside this
     * view.
     */
    private FrameLayout mRootView;
    /**
     * 书架Grid列表
     */
    protected ViewGridBookShelf mViewGridShelf;
    /**
     * 书架的头部父View
     */
    private ViewShelfHeadParent mViewShelfHeadParent;

    /** 书架Recycler列表 */
    private RecyclerViewBookSelf recyclerViewBookSelf;
    /**
     * Controls the task status strip. It is created on demand by addTaskStatusLayout from
     * resumeTaskLayout. Its read-task status view's visibility is one input to
     * getViewGridShelfTopMargin.
     */
    private TaskStatusLayoutManager taskStatusLayoutManager;
    /**
     * 书架模式
     */
    public ShelfMode mShelfMode = ShelfMode.Normal;

    /**
     * Shared guide overlay, created by whichever guide is shown first and then reused. onBackPress
     * and onMainTabOtherClick dismiss it, and the shelf window and menu checks stay quiet while it
     * is showing.
     */
    private GuideUI mGuideUI;


    /**
     * Height of the fixed title bar: ViewShelfHeadParent.TITLE_BAR_HEIGHT, plus the status-bar
     * height when the activity draws under a transparent status bar. It is used as the top margin
     * of the shelf content, the folder content and the move-to-folder content.
     */
    private int mTitleBarHeight;
    /**
     * Edit title bar height. It is first read from resources in onCreateView, then replaced in
     * showEditTitleBar with the title-bar dimension plus the status-bar height for a transparent
     * status bar. The grid scroll listener divides by it.
     */
    private int mEditTitleBarHeight;
    /**
     * 书架顶部布局,标题签到控件
     */
    private ShelfTopSignBar mShelfTopBar;
    /**
     * Fixed title bar, built only for the bookshelf in addShelfTitleBar. Its menu view anchors the
     * subscribe-guide popup, and resumeBookShelf makes it visible again.
     */
    private BaseShelfTitleBar mBaseShelfTitleBarLayout;



    /**
     * Creates the presenter before anything else so that views and listeners built later can call
     * mPresenter.
     */
    public BaseFAVFragment()
    {
        setPresenter(new BookShelfPresener(this));
    }

    /**
     * Reports newuser_bkshelf once for a logged-out user. The shared-preference flag is set after
     * the event, so later calls return early. A logged-in user never reports the event and never
     * sets the flag.
     */
    private void BEventFirstLoad()
    {
        if (!Account.getInstance().hasLogin())//未登录
        {
            if (SPHelper.getInstance().getBoolean("newuser_first_loadshelf", false)) { return; }
            BEvent.event("newuser_bkshelf");
            SPHelper.getInstance().setBoolean("newuser_first_loadshelf", true);
        }

    }

    /**
     * Puts the given view in a 100 x 100 dp box at the bottom-right of the root, 104 dp above the
     * bottom and 2 dp from the right edge, and marks the float as wanted. The box starts
     * invisible, and showFloatView then decides whether to show it: it stays hidden while the
     * login tip or the ad-wall float is visible.
     */
    private void addFloatView(View floatView)
    {
        isNeedShowFloatView = true;
        FragmentActivity activity = getActivity();
        mAdFloatContainer = new FrameLayout(activity);
        mAdFloatContainer.setVisibility(View.INVISIBLE);
        // Passing -1 for both sizes means MATCH_PARENT, so the float view fills the 100 dp box.
        mAdFloatContainer.addView(floatView, -1, -1);

        int width = Util.dipToPixel2(100);
        int height = Util.dipToPixel2(100);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = Util.dipToPixel2(104);
        params.rightMargin = Util.dipToPixel2(2);
        mRootView.addView(mAdFloatContainer, params);
        showFloatView();
    }

    @SuppressLint("InflateParams")
    private void addFolderView()
    {
        // A detached fragment has no window to attach to, so nothing is built.
        if (getActivity() == null) { return; }

        ViewGroup viewPager = mDataDeliverListener == null ? null : mDataDeliverListener.getRootView();
        if (viewPager == null) {
            viewPager = (ViewGroup) getActivity().getWindow().getDecorView();
        }
        mFolderViewFl = (BookShelfFrameLayout) LayoutInflater.from(APP.getAppContext()).inflate(
                R.layout.bookshelf_folder_layout, null);
        mFolderViewFl.setClipToPadding(false);
        // The close button's id is not Id_close_folder_only, so mFolderCloseClickListener routes
        // it to exitFolder.
        mFolderViewFl.findViewById(R.id.Id_close_folder).setOnClickListener(mFolderCloseClickListener);
        mFoldNameTv = (TextView) mFolderViewFl.findViewById(R.id.tv_folder_name);
        // Tapping the folder title opens the inline rename editor through mBookShelfClickListener.
        mFoldNameTv.setOnClickListener(mBookShelfClickListener);
        mFoldNameEtv = (EditText) mFolderViewFl.findViewById(R.id.etv_folder_name);
        // Shows a Done key on the keyboard. initFoldNameEtvListener treats Done, Go and
        // unspecified actions as "commit name".
        mFoldNameEtv.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mFoldNameLL = (LinearLayout) mFolderViewFl.findViewById(R.id.ll_folder_name);
        mFoldNameIv = mFolderViewFl.findViewById(R.id.iv_folder_name);
        // A tap on the dimmed area outside the content reaches mIClickShadowAreaListener, which
        // calls exitFolder because this view is not mMoveToFolderFl.
        mFolderViewFl.setClickShadowAreaListener(mIClickShadowAreaListener);
        mFoldTitle = (TextView) mFolderViewFl.findViewById(R.id.title_selected_books);
        mFoldContentView = (LinearLayout) mFolderViewFl.findViewById(R.id.bookshelf_folder_ll);
        // Consumes clicks on the folder content so they don't reach the shadow area behind it
        mFoldContentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Places the content panel at the bottom, with a top margin of mTitleBarHeight so the
        // folder never covers the title bar.
        changeFoldContentViewParams();

        // Remembers the last child of the container that holds the shelf root view. If no child
        // holds it, index stays 0, so in an edit mode the overlay is inserted at position 1.
        int index = 0;
        for (int i = 0; i < viewPager.getChildCount(); i++)
        {
            View rootView = viewPager.getChildAt(i);
            if (rootView.findViewById(R.id.id_shelf_root_view) != null)
            {
                index = i;
            }
        }

        // In an edit mode the overlay is inserted directly after the shelf's child; in Normal mode
        // it is appended on top of every existing child.
        if (mShelfMode != ShelfMode.Normal)
        {
            viewPager.addView(mFolderViewFl, index + 1);
        }
        else
        {
            viewPager.addView(mFolderViewFl);
        }
        // refreshFolderSelectAllTv only calls updateBottomBarStatus, which does nothing until the
        // edit bottom bar exists.
        refreshFolderSelectAllTv();
    }


    private void addRecyclerView()
    {
        if (!isBookShelf()) { return; }

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) layoutParams).topMargin = getViewGridShelfTopMargin();

        recyclerViewBookSelf = new RecyclerViewBookSelf(getActivity());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewBookSelf.setLayoutManager(mLinearLayoutManager);
        recyclerViewBookSelf.addItemDecoration(new SpaceItemDecoration(0, 0, 0, Util.dipToPixel2(4)));
        mAdapterRecyclerList = new AdapterRecyclerList(getActivity());
        recyclerViewBookSelf.setAdapter(mAdapterRecyclerList);
        recyclerViewBookSelf.setLayoutParams(layoutParams);

        // The list shares the grid's click listener, so onItemClick handles taps from either
        // layout the same way.
        mAdapterRecyclerList.setOnItemClickListener(mListener_ClickItem);
        mAdapterRecyclerList.setShelfActionListener(this);

        mViewShelfHeadParent.setRecyclerView(recyclerViewBookSelf);
        if (isListShelf())
        {
            mViewShelfHeadParent.addView(recyclerViewBookSelf);
            // The shelf type is reported only for the layout actually attached; addViewGridShelf
            // reports the grid case.
            BehaviorScreenSize.reportListShelf(isListShelf());
        }

    }


    private void addRrefreshLayout()
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        params.topMargin = mTitleBarHeight;
        mRootView.setLayoutParams(params);

        mViewShelfHeadParent = new ViewShelfHeadParent(getActivity());
        FrameLayout.LayoutParams headParentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        mViewShelfHeadParent.setLayoutParams(headParentParams);
        mViewShelfHeadParent.setScrollChangedListener(headScrollChangedListener);
        // initView is called before the head parent is placed in the refresh layout or the root,
        // so its children exist before any layout pass.
        mViewShelfHeadParent.initView(getActivity());

        if (isBookShelf())
        {
            mRefreshLayout = new SmartRefreshLayout(APP.getAppContext());
            // The pull gesture on the head parent fires mOnRefreshListener, which starts
            // ShelfRefreshManager; later handler messages 10113 and 10114 finish the refresh.
            mRefreshLayout.setRefreshContent(mViewShelfHeadParent);
            mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
            mRootView.addView(mRefreshLayout, params);
            mRefreshLayout.setHeaderMaxDragRate(Util.dipToPixel2(270));
            MaterialHeader header = new MaterialHeader(APP.getAppContext());
            mRefreshLayout.setRefreshHeader(header);
        }
        else
        {
            // Without the bookshelf flag there is no pull-to-refresh, and the head parent is added
            // straight to the root.
            mRootView.addView(mViewShelfHeadParent, params);
        }

    }

    private void addScrollListener()
    {
        APP.setPauseOnScrollListener(mViewGridShelf, new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Takes the top of the first visible child and clamps it at 0, so a row partly
                // scrolled above the top counts as 0 and a gap below the padding stays positive.
                int scrollDur = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
                if (scrollDur < 0)
                {
                    scrollDur = 0;
                }
                if (mViewShelfHeadParent.getScrollY() >= 0)
                {
                    if (firstVisibleItem == 0)
                    {
                        // Fraction of the edit bar height, capped at mTitleBarHeight /
                        // mEditTitleBarHeight. Example: padding 300, scrollDur 100, edit height
                        // 150, title height 120 gives min(200/150, 0.8) = 0.8, so -120 is passed
                        // on, never more than the title height.
                        float percent = Math.max(0, Math.min((mViewGridShelf.getPaddingTop() - scrollDur) * 1.0f / mEditTitleBarHeight, mTitleBarHeight * 1.0f / mEditTitleBarHeight));

                        adjustTitleBarVertical(-percent * mEditTitleBarHeight);
                    }
                }
                else
                {
                    // Pulled down: reset the title bar
                    adjustTitleBarVertical(0);
                }
                mViewGridShelf.setScrollOffset(scrollDur);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The guide checks run only when scrolling stops, not on every frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // The guide is not shown over an open shelf window.
                    if (com.torbedor.iReader.bookshelf.window.ShelfWindowManager.getInstance().isShowing())
                    {
                        return;
                    }

                    if (!mNeedShow)
                    {
                        return;
                    }

                    // Show guide10 once the shelf is scrolled past its first two rows
                    if (com.torbedor.iReader.guide.GuideHelper.needShowGuide("guide10"))
                    {
                        // Normal mode only, once the first visible position is at least two rows
                        // down. Example: with 3 columns the guide needs position 6 or later. The
                        // column check skips the test while the grid has not yet reported a
                        // positive column count.
                        if (mShelfMode == ShelfMode.Normal && mViewGridShelf.getNumColumns() > 0 && view.getFirstVisiblePosition() >= mViewGridShelf.getNumColumns() * 2)
                        {
                            if (mGuideUI == null)
                            {
                                mGuideUI = new GuideUI();
                            }
                            mGuideUI.postShow(getActivity(), mRootView, "guide10");
                        }
                    }
                }
            }
        });

        if (isBookShelf())
        {
            recyclerViewBookSelf.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    // Uses the top of the item at adapter position 0 only when it is on screen and
                    // below the top edge; otherwise the offset is 0.
                    View firstVisibleItem = mLinearLayoutManager.findViewByPosition(0);
                    int scrollDur = firstVisibleItem != null && firstVisibleItem.getTop() > 0 ? firstVisibleItem.getTop() : 0;
                    recyclerViewBookSelf.setScrollOffset(scrollDur);
                }
            });
        }

    }

    private void addSelectedEditBook(BookItemHolder bookItemHolder)
    {
        // Selection is kept only in ShelfEditManager, so the grid, the list and the folder
        // adapters all read the same set.
        ShelfEditManager.getInstance().addSelected(bookItemHolder);

    }

    private void addShelfBar()
    {
        if (!isBookShelf()) { return; }

        mShelfTopBar = new ShelfTopSignBar(getActivity());
        mViewShelfHeadParent.addView(mShelfTopBar);
    }

    private void addShelfTitleBar()
    {
        if (!isBookShelf()) { return; }
        mBaseShelfTitleBarLayout = new DefaultShelfTitleBar(getActivity());

        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTitleBarHeight);

        // Leave room for the status bar
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble())
        {
            // Adds the status-bar height to the top padding, because mTitleBarHeight already
            // includes that height and the content must start below the status bar.
            mBaseShelfTitleBarLayout.setPadding(mBaseShelfTitleBarLayout.getPaddingLeft(),
                    mBaseShelfTitleBarLayout.getPaddingTop() + Util.getStatusBarHeight(), mBaseShelfTitleBarLayout.getPaddingRight(),
                    mBaseShelfTitleBarLayout.getPaddingBottom());
        }

        mBaseShelfTitleBarLayout.setPadding(mBaseShelfTitleBarLayout.getPaddingLeft(), mBaseShelfTitleBarLayout.getPaddingTop(), mBaseShelfTitleBarLayout.getPaddingRight(), mBaseShelfTitleBarLayout.getPaddingBottom());

        // Menu taps go to mMenuListener, which maps the menu index to menu, search, history, game
        // or sign actions.
        mBaseShelfTitleBarLayout.setOnMenuClickListener(mMenuListener);
        mRootView.addView(mBaseShelfTitleBarLayout, titleBarParams);
    }

    private void addTaskStatusLayout()
    {
        if (!isBookShelf()) { return; }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Util.dipToPixel2(80);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout taskStatusLayout = (LinearLayout) inflater.inflate(R.layout.layout_top_task_status, null, false);
        taskStatusLayout.setLayoutParams(layoutParams);
        taskStatusLayoutManager = new TaskStatusLayoutManager(this, taskStatusLayout);
        taskStatusLayoutManager.init();
        taskStatusLayoutManager.showTaskList(false);
        mViewShelfHeadParent.addView(taskStatusLayout);
    }


    /**
     * Result of the new-folder dialog opened by createFolder. Only event type 11 with a non-null
     * name proceeds. It creates the folder, moves every selected book into it in the background,
     * removes source folders left empty, then leaves edit mode and scrolls to the top.
     */
    private IDefaultFooterListener mCreateFolderListener = new IDefaultFooterListener()
    {
        @Override
        public void onEvent(int eventType, Object data)
        {
            if (eventType == 11 && data != null)
            {
                final String folderName = (String) data;
                // A reserved name, the "without category" name or an existing class shows a toast
                // inside isFolderExist and stops here, so nothing is written.
                if (isFolderExist(folderName)) { return; }
                showLoadProgressBar(APP.getString(R.string.bksh_dialog_processing));
                // Database work runs on a plain thread; UI updates come back through getHandler().
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int firstOrder = DBAdapter.getInstance().queryFirstOrder();
                        // The folder's order is one below the current first order, so it sorts
                        // before every existing item. Example: a first order of 1000000 gives the
                        // folder 999999.
                        DBAdapter.getInstance().insertShelfItemFolder(folderName, firstOrder - 1);
                        ConcurrentHashMap<Long, BookItemHolder> selectedBooks = ShelfEditManager.getInstance().getSelectedBooks();
                        ArrayList<String> sourceClasses = new ArrayList<>();
                        // Books inside the new folder get consecutive orders starting at 1000000,
                        // in the iteration order of the selected-books map.
                        int order = 1000000;
                        for (Map.Entry<Long, BookItemHolder> entry : selectedBooks.entrySet())
                        {
                            Long bookId = entry.getKey();
                            String sourceClass = DBAdapter.getInstance().queryShelfItemClassById(bookId);
                            // Collects each distinct, non-shelf-type source class once, so
                            // deleteFolderIfIsEmpty can remove folders that this move empties.
                            if (!DBAdapter.isFolderTypeBookShelf(sourceClass) && !sourceClasses.contains(sourceClass))
                            {
                                sourceClasses.add(sourceClass);
                            }
                            BookItemHolder holder = entry.getValue();
                            if (holder != null)
                            {
                                // Updates the in-memory holder as well, so covers show the new
                                // folder before the next reload.
                                holder.folderName = folderName;
                            }
                            DBAdapter.getInstance().updateBookClass(bookId, folderName);
                            DBAdapter.getInstance().updateShelfItemAll(bookId, folderName, order, -1, 3);
                            order++;
                        }
                        DBAdapter.getInstance().deleteFolderIfIsEmpty(sourceClasses);
                        // Two steps 300 ms apart: first leave edit mode, which reloads the shelf,
                        // then scroll to the top and close the progress dialog.
                        getHandler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                changeStatus(ShelfMode.Normal, null, null);
                                getHandler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mViewGridShelf.smoothScrollToPosition(0);
                                        dissmissLoad();
                                    }
                                }, 300L);
                            }
                        }, 300L);
                    }
                }).start();
                // Runs on the UI thread right after the worker starts, not after the database
                // writes finish.
                TaskMgr.getInstance().addFeatureTask(2);
            }
        }
    };

    /**
     * When the book-city window recycles itself, the reference and its listener are dropped so
     * canGoBack and onBackPress stop using it, and the shelf is reloaded.
     */
    private com.torbedor.iReader.ui.view.bookCityWindow.RecycleBkWdcListener mIRecyleBkWDCListener = new com.torbedor.iReader.ui.view.bookCityWindow.RecycleBkWdcListener()
    {

        @Override
        public void onRecycle()
        {
            if (mBkWdControl != null)
            {
                mBkWdControl.setRecycleListener(null);
                mBkWdControl = null;
            }
            BaseFAVFragment.this.changeCursor();
        }
    };

    private BaseShelfTitleBar.OnMenuClickListener mMenuListener = new BaseShelfTitleBar.OnMenuClickListener()
    {
        @Override
        public void onMenuItemClick(View view, int menuIndex)
        {
            if (Util.inQuickClick()) { return; }
            if (mShelfMode == ShelfMode.Edit_Normal) { return; }
            switch (menuIndex)
            {
                case 0:
                    showBookShelfMenu();
                    break;
                case 1:
                    onSearchClick();
                    break;
                // A game click opens only the game center.
                case 3://点击游戏，打开游戏中心。
                    PluginRely.startActivityOrFragment(getActivity(), "plugin://pluginwebdiff_djad/GameYiZhiMainFragment?launch=outside", null);
                    ThirdPartyTracker.reportEvent("bookshelf_click", "书架", "游戏按钮");
                    break;
                case 4:
                    if (mPresenter.getSignDataDJ() != null)
                    {
                        PluginRely.startActivityOrFragment(getActivity(), mPresenter.getSignDataDJ().jumpUrl, null);
                    }
                    break;
                case 2:
                    Bundle bundle = new Bundle();
                    bundle.putString("argument_pageType", "书架");
                    PluginRely.startActivityOrFragment(getActivity(), "page://main/ReadHistoryFragment", bundle);
                    BehaviorScreenSize.reportClick("reading_log");
                    break;
            }
        }
    };

    private View.OnClickListener mLoginListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view)
        {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "书架登录引导弹窗");
            AccountHelper.login(getActivity(), bundle,null);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    /**
     * 显示书架Grid列表的Adapter
     */
    protected BookshelfGridAdapter mAdapterGridList;
    /**
     * Cover view used by the last open animation. checkShowFolderGuide also anchors the folder
     * guide to it.
     */
    private BookImageView mOpenBook;
    /**
     * Continue-reading popup, created by initContinueView only for the bookshelf. onViewCreated
     * asks it whether read history exists.
     */
    private ColdOpenBookPopView mOpenBookPop;
    /**
     * Full-screen overlay that plays the open and close book animations. checkOpenBookViewNull
     * creates it; onCloseBookAnimationEnd posts its recycle and clears the field.
     */
    private OpenBookView mOpenBookView;
    /**
     * 文件夹Class name
     */
    private String mFolderClassName;
    /**
     * Chapter-update count saved by chapHaveNew while a sync is running. Refresh-finish messages
     * 10113 and 10114 replay it unless mIsUpdateCorner is set.
     */
    private int mUpdateCount;
    /**
     * True while a user-started refresh (pull or tab re-tap) is running. chapHaveNew then notifies
     * the adapter once and clears it.
     */
    private boolean mBookRefreshing = false;
    /**
     * Animated icon of the book that is playing audio, set through onVoicePlaying. It is paused
     * and resumed with the fragment, and stopped and cleared by cancelPlayVoiceIcon.
     */
    private PlayVoiceDrawable mPlayVoiceDrawable;
    /**
     * Captured in onViewCreated. When checkContinueReadView is called with toast false, the popup
     * is shown only if this was true.
     */
    private boolean mHasReadHistoryWhenFragmentCreated;

    private ViewGridBookShelf.DrawCompleteListener mIdrawCompleteListener = new ViewGridBookShelf.DrawCompleteListener() {
        // Clears itself on the first callback, so the listener runs once per grid.
        @Override
        public void onDrawComplete() {
            // 只在首次绘制完成后回调一次
            mViewGridShelf.setDrawCompleteListener(null);
        }
    };
    private PermissionUtils.PermissionResultListener mPermissonListener = new PermissionUtils.PermissionResultListener() {
        // Removes the phone-state announcement view and reports the grant result once the async
        // request finishes.
        @Override
        public void onResult(boolean result) {
            PermissionUtils.removePhoneAnnounceView();
            BehaviorTracker.onPhoneStatePermissionResult(result);
        }
    };
    /**
     * 书架设置
     */
    protected ZYDialog mAddDialog;
    /**
     * 编辑模式下底部布局
     */
    EditShelfBottomLayout mBottomLl;
    /**
     * Inflated edit title. initCheckAll uses its non-null state to mean "the edit UI exists"
     * before touching check-all.
     */
    ViewGroup mEditTitleLayout;
    /**
     * Container added to the activity content by showEditTitleBar. onThemeChanged clears it, so
     * the next edit session builds a fresh one with the new theme.
     */
    LinearLayout mEditTopLayout;
    // 当前选中的书籍的holder
    private BookItemHolder mCurrSelectedBookHolder = null;
    /**
     * Pager with one page per folder name. Each page's grid is found by a view id equal to the
     * page index (findViewById(getCurrentItem())).
     */
    private FolderViewPager mFolderViewPager;
    /**
     * Bottom container for the continue-reading popup. setColdPopGone hides both it and the popup.
     */
    private FrameLayout mColdParent;

    /**
     * True while the move-to-folder overlay's close animation runs. onBackPress consumes Back
     * during it, and showMoveToFolderAnimation will not auto-open the create dialog.
     */
    private boolean mIsDismissFolderOnlyStart;
    private TextView mMoveToFolderTitle;
    /**
     * 新建文件夹
     */
    private TextView mCreateFolderClassTV;
    /**
     * 移动到文件夹布局
     */
    private BookShelfFrameLayout mMoveToFolderFl;
    /**
     * Sliding panel of the move-to-folder overlay. It holds the folder grid and the create-folder
     * button.
     */
    private RelativeLayout mMoveToFolderContentView;
    /**
     * Dimmed background of the move-to-folder overlay. It fades out on dismiss.
     */
    private View mMoveToFolderViewBg;

    /**
     * Created in onCreate and shared by sorting, deleting, folder creation and handler messages
     * 201, 202, 207 and 208.
     */
    private ProgressDialogHelper mProgressDialogHelper;

    /**
     * While true, dismissEditTitleBar and dismissBottomBar return without animating.
     * resumeBookShelf resets it to false.
     */
    boolean mEditTopBottomAnimationRun = false;
    /**
     * Theme decoration drawn over the header. It follows the head scroll through
     * headScrollChangedListener, is hidden in edit mode and shown again when the edit title bar
     * slides out.
     */
    private View mDecorationView;
    /**
     * Book whose download was started by a tap. When that download finishes while the fragment is
     * resumed, ebkDownloadFinish opens it; message 120 clears it when the failed file name
     * matches.
     */
    private BookItemHolder mLastClickBookHolder;

    private Bitmap mBlurBitmap;
    private IAdView mAdFloat;
    private IAdView mAdWallFloat;
    private AdProxy mAdProxy;

    /**
     * Duration in ms of the folder and move-to-folder slide and fade animations.
     */
    private long ANIMATION_DURATION = 250L;
    /**
     * Duration in ms of the edit title bar and bottom bar slides.
     */
    private long ANIMATION_BOTTOMBAR_DURATION = 150L;

    private LoginTipsView mLoginTips;
    /**
     * Target of the close-book animation, delivered by message 1111115 and used by
     * startOpenBookViewEndAnim. openBook clears it before each open.
     */
    private BookShelfAnimBean mBookShelfAnimBean;
    /**
     * Tag given to the progress dialog during deletion. The cancel listener cancels the delete
     * thread only when the dialog carries this tag.
     */
    private static final Object BOOK_DELETE = new Object();
    /**
     * While true, onAddClick, selectAll and onBackPress do nothing. msgHeadRecommendGuide sets it
     * back to false.
     */
    private boolean mIsScrolling = false;
    /**
     * Step in pixels (8 dp) used by msgHeadRecommendGuide to ease the header back to the top.
     */
    private static final int MOVE_UNIT_DISTANCE = Util.dipToPixel2(APP.getAppContext(), 8);
    /**
     * Delete worker started by onDeleteSelctedBook. The progress dialog's cancel listener cancels
     * it and clears the field.
     */
    private BookDeleteThread mThread_DeleteBook;
    /**
     * Blocks item taps and a second openAnimation while an open or close animation runs. It is
     * cleared 200 ms after the open animation, in onCloseBookAnimationEnd, on resume, and when
     * onActivityResult throws.
     */
    private boolean mOpenBookAnimationRun = false;
    /**
     * Screen point where the close animation lands: the tapped cover, the first book in time sort,
     * or a point just off screen.
     */
    private Point mFristPoint;
    private FolderChangeListener mINotifyFolderListener = new FolderChangeListener() {

        @Override
        public void onChangeFolder(String currentTitle) {
            changeFolderCursor(currentTitle);
        }
    };

    /**
     * Grid ad view, created on first request by getShelfBookAdView. Lifecycle, load and destroy
     * calls check it for null.
     */
    IAdView mShelfBookAdView;
    /**
     * Set when a tab re-tap forces a refresh, so the refresh-finish messages do not replay
     * mUpdateCount. Message 116 clears it.
     */
    private boolean mIsUpdateCorner = false;
    private GridFolderDismissListener mIGridFolderDismissListener;
    /**
     * 是否已全选
     */
    private boolean isCheckAll = false;//多选 全选 选中状态

    /**
     * Set by toChangeSort and showSort and cleared on the UI thread when refreshSort finishes; a
     * second sort request meanwhile is dropped.
     */
    private boolean mIsSorting = false;

    /**
     * Written in onCreate (1000), before a close animation (850) and on resume (0).
     */
    private int mShowRecommendDelayed = 0;

    /**
     * Registered in setDataEditMode and removed in restoreNormal. Each selection change updates
     * the bottom bar counts and check-all state.
     */
    private ShelfEditManager.SelectCountChangeListener mSelectCountChangeListener = new ShelfEditManager.SelectCountChangeListener() {

        @Override
        public void onSelectCountChanged(final int countSelect) {
            updateBottomBarStatus();
        }
    };

    /**
     * Blocks a second folder pick while a move runs. It is also set when the create-folder button
     * is tapped, so the dialog that showMoveToFolderAnimation would open is skipped.
     * showMoveToFolderAnimation resets it each time the overlay opens.
     */
    private boolean isMoveToFolderProcessing;
    /**
     * Time of the last onResume; leavePage reports the stay time from it.
     */
    private long mResumeTime;

    private ShelfItemClickListener mListener_ClickItem = new ShelfItemClickListener() {
        // Order matters: null views, running open animations and active drags are ignored first.
        // Edit_Normal goes to onEditClick and Eidt_Drag ignores taps. A folder opens the overlay
        // (debounced), the "Net_Book_Path" placeholder jumps to the store, and any other book
        // opens with animation only after openBookCheckTool approves it.
        @Override
        public void onItemClick(int type, BookImageView view) {
            if (view == null || mOpenBookAnimationRun || isDragShow()) {
                return;
            }
            if (mShelfMode == ShelfMode.Edit_Normal) {
                onEditClick(type, view);
                return;
            }
            if (mShelfMode == ShelfMode.Eidt_Drag) {
                return;
            }
            if (view.isFolder) {
                if (!Util.inQuickClick()) {
                    onClickFolder(view);
                }
                return;
            }
            BookItemHolder holder = view.getChildHolderAt(0);
            if (holder == null || openBookNet(holder)) {
                return;
            }
            if (openBookCheckTool(holder)) {
                openBookCheckFail(holder, view, OpenMode.Animation);
            }
        }
    };

    private ShelfItemLongClickListener mILongClickListener = new ShelfItemLongClickListener() {
        // A long press enters Edit_Normal only from Normal mode and pre-selects the pressed cover.
        @Override
        public void onItemLongClick(int type, BookImageView view) {
            if (mShelfMode == ShelfMode.Normal && view != null) {
                changeStatus(ShelfMode.Edit_Normal, view, null);
            }
        }
    };

    private ViewGridFolder.DismissListener mIDismissFolderLitener = new ViewGridFolder.DismissListener() {
        // A folder grid reports a drag out of the folder; the overlay closes and the dragged
        // holder is handed to the shelf grid.
        @Override
        public void onDismiss(BookItemHolder holder, BookDragView dragView) {
            dismissFolderAnimation(holder, dragView);
        }
    };

    private BookShelfFrameLayout.ClickShadowAreaListener mIClickShadowAreaListener = new BookShelfFrameLayout.ClickShadowAreaListener() {
        // The move-to-folder overlay closes its own sheet; any other shadow tap closes the folder
        // overlay.
        @Override
        public void onShadowAreaClick(View view) {
            if (view != null && view == mMoveToFolderFl) {
                exitMoveToFolder();
            } else {
                exitFolder();
            }
        }
    };

    private View.OnClickListener mBookShelfClickListener = new View.OnClickListener() {
        // Dispatches by the tapped view. The content panel commits a rename only while the editor
        // is open, because showEditView installs this listener on it and dismissEditView removes
        // it.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == mFoldNameTv) {
                showEditView();
            } else if (v == mFoldNameIv) {
                mFoldNameEtv.setText("");
            } else if (v == mFoldContentView) {
                changeFolderName();
            } else if (v == mCreateFolderClassTV) {
                // Set before the dialog opens so the pending auto-open in
                // showMoveToFolderAnimation skips and grid picks are ignored.
                isMoveToFolderProcessing = true;
                createFolder(getActivity());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener mFolderCloseClickListener = new View.OnClickListener() {
        // One listener serves both overlays; the view id tells which one to close.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.Id_close_folder_only) {
                exitMoveToFolder();
            } else {
                exitFolder();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private AdapterView.OnItemClickListener mMoveToFolderItemClickListener = new AdapterView.OnItemClickListener() {
        // Position 0 of an adapter that shows the general folder moves the books back to
        // DBAdapter.CLASS_SHELF. Other positions take the name from the tapped BookImageView, and
        // an empty name is ignored. The processing flag stays set until the overlay is opened
        // again.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isMoveToFolderProcessing) {
                return;
            }
            String folderName;
            if (parent.getAdapter() instanceof BookFolderAdapter && ((BookFolderAdapter) parent.getAdapter()).showGeneralFolder && position == 0) {
                folderName = DBAdapter.CLASS_SHELF;
            } else {
                folderName = view instanceof BookImageView ? ((BookImageView) view).getFolderName() : null;
            }
            if (TextUtils.isEmpty(folderName)) {
                return;
            }
            isMoveToFolderProcessing = true;
            // After the move, edit mode ends and the grids scroll to the top after 300 ms
            // (setFrsitToTop).
            moveToFolderItem(view instanceof BookImageView ? (BookImageView) view : null, folderName, new Runnable() {
                @Override
                public void run() {
                    changeStatus(ShelfMode.Normal, null, null);
                    setFrsitToTop(300L);
                }
            });
        }
    };

    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
        // Marks the refresh as user-started, so chapHaveNew notifies once, then asks
        // ShelfRefreshManager to refresh with this fragment's handler.
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            mBookRefreshing = true;
            ShelfRefreshManager.getInstance().refresh(getHandler());
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mFoldNameIv != null) {
                mFoldNameIv.setVisibility(s == null || s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    private ViewShelfHeadParent.OnHeadScrollChangedListener headScrollChangedListener = new ViewShelfHeadParent.OnHeadScrollChangedListener() {
        // Moves the theme decoration up by the header's scroll so it scrolls with the header.
        @Override
        public void onScrollChanged(int scrollY) {
            if (mDecorationView != null) {
                mDecorationView.setTranslationY(-scrollY);
            }
        }
    };
    /**
     * Folder names in pager order, reloaded from the database by notifyFolderViewPager.
     * updateFolderName replaces the renamed entry in place.
     */
    private ArrayList<String> mFolderNamelist;

    /**
     * Dimmed background of the folder overlay. It is looked up in notifyFolderViewPager, which
     * must run before showFolderAnimation or dismissFolderAnimation touch it.
     */
    private View mFoldViewBg;

    boolean mIsLoading = false;
    private        TextView                mTitleSelectedNum;  // 编辑模式已选书籍数 ，无选的情况显示默认标题
    /**
     * Created once and reused; later opens only replace its folder names.
     */
    FolderPagerAdapter mFolderPagerAdapter;
    /**
     * Window control of the host activity, taken in onAttach.
     */
    protected WindowControl mControl;
    /**
     * Guards against requesting the operation float twice. A failed fetch resets it, so the next
     * resume tries again.
     */
    protected boolean mIsInitOperateFloatAd;
    /**
     * Failure code and message returned by the reader for the last open (request codes 4 and 6);
     * they are reset when no result data comes back.
     */
    private int mOpenFailCode;
    private String mOpenFailMsg;

    private TextView mTitleMoveToFolder;
    private View mTopShadow;
    private int mBooksCount = 0;
    private boolean mIsFolderDismissing;
    private GuidePopupWindow mSubscribeGuide;
    private BookShelfMenuHelper mWindowMenu;

    /**
     * 语音播放状态监听，驱动听书的阅读时长与金币任务
     */
    protected class VoiceTaskListener extends BasePlayerListener {
        /**
         * Created lazily by startGoldTask and reused for later plays. The read-duration task is
         * created once in the constructor.
         */
        GoldTask goldTask;
        ReadDuration readTask;

        public VoiceTaskListener() {
            // One read-duration tracker per listener, restarted for each chapter by
            // startReadTaskForChapter.
            this.readTask = ReadDuration.create();
        }

        private void stopReadTask(ChapterBean chapterBean) {
            // Always finishes with false, whichever chapter is passed.
            this.readTask.finish(false);
        }

        public void pauseReadProgress() {
            // Pauses the shared read-progress notifier, not this listener's own tracker.
            ReadTaskProgressNotifier.getInstance().pauseReadTask();
        }

        public void startGoldTask(int i2) {
            // Creates the gold task with key "2" on the first call only. The listener, listening
            // flag and book id are set again on every start.
            GoldTask task = this.goldTask;
            if (task == null) {
                this.goldTask = GoldTask.create("2");
            }
            this.goldTask.setListener(new GoldTaskListener());
            this.goldTask.setListening(true);
            this.goldTask.setBookId(i2);
            this.goldTask.start();
        }

        @Override
        public void cancel(int i2, int i3) {
            super.cancel(i2, i3);
            BaseFAVFragment.this.cancelPlayVoiceIcon(i2, false);
        }

        public void startReadTaskForChapter(ChapterBean chapterBean) {
            // Book id 0 becomes an empty string. Type 27 is tracked as "club", anything else as
            // "listen". A chapter whose file exists is "local", otherwise "online". Example: id 0,
            // type 27, no file gives book "", type club, chapter online.
            int i2 = chapterBean.mBookId;
            String str = i2 == 0 ? "" : String.valueOf(i2);
            String valueOf = String.valueOf(chapterBean.mChapterId);
            String str2 = chapterBean.mType == 27 ? "club" : "listen";
            this.readTask.setReadType(str2).setBookId(str).setSourceType("abk").setChapter(FILE.isExist(chapterBean.mFilePath) ? "local" : "online", valueOf);
            this.readTask.start();
        }

        public void resumeReadTask() {
            // Hands the tracker to the shared notifier before starting it, so progress is counted
            // against this chapter.
            ReadTaskProgressNotifier.getInstance().setReadTaskReadDuration(this.readTask);
            ReadTaskProgressNotifier.getInstance().startReadTask();
        }

        @Override
        public void onMediaError(int i2, int i3, Exception exc) {
            super.onMediaError(i2, i3, exc);
            BaseFAVFragment.this.cancelPlayVoiceIcon(i2, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean chapterBean, String str, int i2) {
            super.onPlayerStateChanged(chapterBean, str, i2);
            if (chapterBean == null) {
                return;
            }

            switch (i2) {

                case 0:
                    BaseGoldTask task = this.goldTask;
                    if (task != null) {
                        task.stop();
                    }
                    GoldHelper.getInstance().pushTask(null);
                    stopReadTask(chapterBean);
                    pauseReadProgress();
                    break;
                case 3:
                    startReadTaskForChapter(chapterBean);
                    startGoldTask(chapterBean.mBookId);
                    resumeReadTask();
                    break;
                case 4:
                    BaseGoldTask pausedTask = this.goldTask;
                    if (pausedTask != null) {
                        pausedTask.pause();
                        stopReadTask(chapterBean);
                        break;
                    }
                    break;
            }
            if (chapterBean == null) {
                return;
            }
            cancelPlayVoiceIcon(chapterBean.mBookId, i2 == 3);
        }
    }

    private void addViewGridShelf() {
        // Configures the grid: auto-fit columns of a fixed width, stretched to fill; no clipping,
        // so covers and drags can draw outside their cells; no scroll bars or over-scroll. The
        // grid and the head parent are linked both ways. Subclasses choose the grid and adapter
        // through getViewGridShelf and getAdapterGridList.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = getViewGridShelfTopMargin();
        mViewGridShelf = getViewGridShelf();
        mViewGridShelf.setLayoutParams(params);
        // A cache color hint of 0 (transparent) avoids a solid fill behind rows while scrolling
        // over a themed background.
        mViewGridShelf.setCacheColorHint(0);
        mViewGridShelf.setClipChildren(false);
        mViewGridShelf.setClipToPadding(false);
        mViewGridShelf.setColumnWidth(IreaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_with));
        mViewGridShelf.setFadingEdgeLength(0);
        mViewGridShelf.setHorizontalSpacing(IreaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.bookshelf_gridview_item_horizontalSpacing));
        mViewGridShelf.setSelector(R.color.transparent);
        mViewGridShelf.setNumColumns(GridView.AUTO_FIT);
        mViewGridShelf.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mViewGridShelf.setFastScrollEnabled(false);
        mViewGridShelf.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        mViewGridShelf.setShelfListener(this);
        mViewGridShelf.setDrawCompleteListener(mIdrawCompleteListener);
        mViewGridShelf.setOnShelfItemClickListener(mListener_ClickItem);
        mViewGridShelf.setOnShelfItemLongClickListener(mILongClickListener);
        mViewGridShelf.setScrollingCacheEnabled(false);
        mViewGridShelf.setVerticalScrollBarEnabled(false);
        mViewGridShelf.setHorizontalScrollBarEnabled(false);
        mViewShelfHeadParent.setGridShelf(mViewGridShelf);
        mViewGridShelf.setHeadParent(mViewShelfHeadParent);
        mAdapterGridList = getAdapterGridList();
        mViewGridShelf.setAdapter(mAdapterGridList);
        // The grid's own refresh callback reloads shelf data synchronously through
        // changeCursor(true) before notifying.
        mViewGridShelf.setRefreshListener(new ShelfRefreshListener() {
            @Override
            public void onRefresh() {
                changeCursor(true);
            }
        });
        // Attached only in grid mode; in list mode the grid stays built but off screen until the
        // menu switches layout.
        if (!isListShelf()) {
            mViewShelfHeadParent.addView(mViewGridShelf, params);
            BehaviorScreenSize.reportListShelf(isListShelf());
        }
    }

    private void buttonClickEvent(int btn) {
        // Button 11 is reported as the confirm label and anything else as cancel. JSON errors are
        // swallowed, so tracking never interrupts deletion.
        try {
            JSONObject object = new JSONObject();
            object.put("window_name", "书架短剧删除");
            object.put("button", btn == 11 ? "确定" : "取消");
            ThirdPartyTracker.trackEvent("click_Window", object);
        } catch (Exception e) {
        }
    }

    private void cancelPlayVoiceIcon(int pos, boolean needRefreshUI) {
        // Does nothing until the grid adapter exists. On the UI thread it stops and drops the
        // running voice icon, updates BookCoverManager's play state for that id, then refreshes
        // the grid and any visible folder page, or the list in list mode.
        if (mAdapterGridList != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mPlayVoiceDrawable) {
                        mPlayVoiceDrawable.stop();
                        mPlayVoiceDrawable = null;
                    }
                    BookCoverManager.getInstance().updatePlayVoiceState(pos, needRefreshUI);
                    if (!isListShelf()) {
                        if (mAdapterGridList != null) {
                            mAdapterGridList.notifyDataSetChanged();
                        }
                        if (mFolderViewFl != null) {
                            if (mFolderViewFl.getVisibility() == View.VISIBLE) {
                                notifyFolderViewPager(mFolderClassName);
                            }
                        }
                    } else {
                        if (mAdapterRecyclerList != null) {
                            mAdapterRecyclerList.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private void changeFoldContentViewParams() {
        // Re-applied on each folder open and multi-window change, so the bottom-anchored content
        // keeps mTitleBarHeight of space at the top.
        if (mFoldContentView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.topMargin = mTitleBarHeight;
            mFoldContentView.setLayoutParams(params);
        }
    }

    private void changeFolderCursor(String folderName) {
        changeFolderCursor(folderName, false);
    }

    private void changeFolderName() {
        // Closes the editor, writes the new name if it is valid, then reloads the shelf so the
        // folder cover shows the new name.
        dismissEditView();

        updateFolderName();
        if (mShelfMode != ShelfMode.Edit_Normal) {
            if (mShelfMode != ShelfMode.Eidt_Drag) {
            }
        }
        changeCursor();
    }

    /**
     * 根据书架模式切换头部布局状态
     */
    private void changeHeadLayoutStatus() {
        // Any edit mode puts the header and sign bar in non-normal display; Normal restores both.
        if (mShelfMode != ShelfMode.Normal) {
            mViewShelfHeadParent.setNormalMode(false);
            if (mShelfTopBar != null) {
                mShelfTopBar.setNormalMode(false);
            }
        } else {
            mViewShelfHeadParent.setNormalMode(true);
            if (mShelfTopBar != null) {
                mShelfTopBar.setNormalMode(true);
            }
        }
    }

    private void changeSort(int sort) {
        // Updates check-all state, then starts the background re-sort. Exceptions are logged so a
        // failed sort does not crash the menu tap.
        try {
            initCheckAll();
            refreshSort(sort);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    private void chapHaveNew(int update) {
        // During a sync the count is only saved. Otherwise it resets the saved count; a
        // user-started refresh is notified once and cleared, and any other call notifies only when
        // update > 0. Example: sync running with update 3 saves 3; after the sync, a 10113 message
        // with mIsUpdateCorner false replays chapHaveNew(3).
        if (BookSyncManager.getInstance().isSyncing()) {
            mUpdateCount = update;
            return;
        }
        mUpdateCount = 0;
        if (mBookRefreshing && mShelfTopBar != null) {
            notifyAdapter();
            mBookRefreshing = false;
            return;
        }

        if (update > 0) {
            notifyAdapter();
        }
    }

    private void checkContinueReadView(boolean toast) {
        // Skipped once the popup has been shown in this run, while the login tip shows, or when
        // logged out and the login tip has not yet shown today. With toast false it also needs
        // read history at creation; with toast true it shows whenever the earlier checks pass.
        if (APP.isContinueReadHasShow) {
            return;
        }
        if (isShowingLoginGuide()) {
            return;
        }
        if (!PluginRely.isLoginSuccess()) {
            if (AdUtil.getTodayCount("sp_key_login_guide") < 1) {
                return;
            }
        }
        if (!toast) {
            if (mHasReadHistoryWhenFragmentCreated) {
                if (getActivity() instanceof ActivityBookShelf) {
                    mOpenBookPop.bindActivity((ActivityBookShelf) getActivity());
                }
                mOpenBookPop.show();
            }
        } else {
            if (getActivity() instanceof ActivityBookShelf) {
                mOpenBookPop.bindActivity((ActivityBookShelf) getActivity());
            }
            mOpenBookPop.show();
        }
    }

    private void checkOpenBookViewNull() {
        // Creates the animation overlay on first use in the delivered root or the decor view.
        // Later calls only make it visible again.
        if (mOpenBookView == null) {
            mOpenBookView = new OpenBookView(APP.getAppContext());
            ViewGroup rootView = null;
            if (mDataDeliverListener != null) {
                rootView = mDataDeliverListener.getRootView();
            }
            if (rootView == null) {
                rootView = (ViewGroup) getActivity().getWindow().getDecorView();
            }
            rootView.addView(mOpenBookView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            if (mOpenBookView.getVisibility() != View.VISIBLE) {
                mOpenBookView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkPermission() {
        // Asks for phone state only when it is not granted, at least 48 hours after the last
        // refusal record, after privacy consent, and on API 28 or lower. The refusal time is
        // recorded before asking, so a dismissed request waits another 48 hours.
        final String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        boolean granted = PermissionUtils.checkPermission(Manifest.permission.READ_PHONE_STATE);
        if (!granted && PermissionUtils.isOut48HourDisagreePermission("disagree_phone_state_time")
                && PrivacyPolicy.isAgreed() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            BehaviorTracker.onPhoneStatePermissionRequest();
            PermissionUtils.recordDisagreePermission("disagree_phone_state_time");
            PermissionUtils.showPhoneAnnounceView(mRootView, getString(R.string.request_phone_state_tip));
            PermissionUtils.alertNecessaryPermisson(permissions, new Runnable() {

                @Override
                public void run() {
                    PermissionUtils.requestPermissionAsync(permissions, 0, mPermissonListener);
                }
            });
        } else if (PermissionUtils.mPhoneAnnounceView != null) {
            PermissionUtils.removePhoneAnnounceView();
            BehaviorTracker.onPhoneStatePermissionResult(granted);
        }
    }

    // 检测是否显示AdWall浮窗
    private void checkShowAdWallFloat() {
        // Bookshelf only. Shows the ad-wall float when isShowAdWallFloatView allows it, otherwise
        // hides it. Each branch also decides the operation float, which is hidden while the ad
        // wall shows.
        if (isBookShelf()) {
            if (isShowAdWallFloatView()) {
                showAdWallFloatView();
            } else {
                hideAdWallFloatView();
            }
        }
    }

    private void checkShowFolderGuide() {
        // Shows guideNew2 800 ms later, anchored to the last opened cover, unless the root is
        // missing, a shelf window shows, or the guide is not due. In time sort the x position
        // comes from the first book child, because the opened book moves to the front; y always
        // comes from the grid's top.
        if (mRootView == null) {
            return;
        }
        if (ShelfWindowManager.getInstance().isShowing()) {
            return;
        }

        if (!GuideHelper.needShowGuide("guideNew2", 1001)) {
            return;
        }

        // The window check is repeated inside the delayed task because a shelf window may open
        // during the 800 ms wait.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGuideUI == null) {
                    mGuideUI = new GuideUI();
                }
                if (ShelfWindowManager.getInstance().isShowing()) {
                    return;
                }
                int[] pos = determinPosition(mOpenBook);
                if (BookSHUtil.isTimeSort()) {
                    if (mViewGridShelf != null && mViewGridShelf.getChildCount() > 0) {
                        View childView = getChildBook();
                        if (childView != null) {
                            pos[0] = determinWidthPosition(childView);
                        }
                    }
                }
                pos[1] = determinYPosition();
                mGuideUI.show(getActivity(), mOpenBook, pos, "guideNew2");
            }
        }, 800);
    }

    private void checkToShowSynchronizationTips() {
        // Shows a bottom dialog when unsynced books exist and no other shelf dialog is showing.
        // The right button starts a sync, or shows a no-network toast. Setting
        // GlobalFieldRely.isShowShelfGuide while the dialog is up and clearing it on dismiss lets
        // other shelf dialogs see it.
        if (BookSyncManager.getInstance().getUnsyncedCount() <= 0) {
            return;
        }
        if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !(activity instanceof ActivityBase)) {
            return;
        }
        BottomDialogContentView contentView = new BottomDialogContentView(activity);
        contentView.updateDescText(
                String.format(APP.getString(R.string.bkshelf_synchronization_tips), BookSyncManager.getInstance().getUnsyncedCount()),
                "暂不操作", "加入书架");
        contentView.updateTitle("发现书籍未同步");
        final Dialog dialog = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setWindowFormat(PixelFormat.TRANSLUCENT)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setWindowWidth(-1).create();
        contentView.setListener(new DialogButtonListener() {

            @Override
            public void onClickClose(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickLeftBtn(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickRightBtn(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (NetworkUtil.isNetInvalid()) {
                    APP.showToast(APP.getString(R.string.open_book_drm_no_net));
                    return;
                }
                BookSyncManager.getInstance().startSync(true);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowShelfGuide = false;
                BookSyncManager.getInstance().onSyncTipsDismissed();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
        GlobalFieldRely.isShowShelfGuide = true;
    }

    private void clearInvalidBook() {
        // Walks every shelf book and removes those whose file is missing, that are not the
        // "Net_Book_Path" placeholder, and that are not downloading. For each removed book it
        // deletes the database row, file, cover, chapter list, chapter cache, cartoon cache and
        // read record. Cartoon download states and types 26 and 27 are skipped. It then returns to
        // Normal mode; any Throwable is only printed.
        try {
            Cursor c = new ShelfBookQuery().queryBooks();
            while (c != null && c.moveToNext()) {
                // The downtotalsize column is passed to CartoonTool.isCartoonType as the download
                // state.
                int downloadState = c.getInt(c.getColumnIndex("downtotalsize"));
                int fileType = c.getInt(c.getColumnIndex("type"));
                if (CartoonTool.isCartoonType(downloadState) || fileType == 26 || fileType == 27) {
                    continue;
                }
                String filePath = c.getString(c.getColumnIndex("path"));
                if (!FILE.isExist(filePath) && !filePath.equals("Net_Book_Path") && !Ebk3Downloader.getInstance().isDownloading(filePath) && !Ebk3DownloadManager.getInstance().isDownloading(filePath)) {
                    SearchDataManager.getInstance().removeBook(filePath);
                    String coverPath = c.getString(c.getColumnIndex("coverpath"));
                    int bid = c.getInt(c.getColumnIndex("bookid"));
                    DBAdapter.getInstance().deleteBook(filePath);
                    FILE.delete(filePath);
                    FILE.delete(coverPath);
                    FILE.delete(PATH.getChapListPathName_New(bid));
                    FILE.clearChapCache(bid);
                    CartoonCacheManager.getInstance().removeBook(String.valueOf(bid));
                    ReadRecordManager.getInstance().deleteByBookId(String.valueOf(bid));
                }
            }
            changeStatus(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createFolder(Activity activity) {
        // Opens the new-folder dialog; its result arrives in mCreateFolderListener.
        BookshelfDialogs.showNewFolderDialog(activity, APP.getString(R.string.add_new_folder_name),
                mCreateFolderListener);
    }

    private View createOperateFloatView(final FloatWindowItem floatWindowItem) {
        // A tap opens the item's URL and reports a click. Close hides the container for good by
        // setting it to GONE and clearing isNeedShowFloatView, records the item's event value for
        // today, and reports the close.
        OperateFloatView floatView = new OperateFloatView(getActivity());
        floatView.setId(R.id.id_operate_float);
        floatView.setFloatItem(floatWindowItem);
        floatView.setOnFloatClickListener(new OperateFloatView.OnFloatClickListener() {
            @Override
            public void onFloatClick(OperateFloatView floatView, FloatWindowItem floatWindowItem) {
                PluginRely.startActivityOrFragment(getActivity(), floatWindowItem.getUrl(), null);
                Map<String, String> bEventProperty = new HashMap<>();
                bEventProperty.put("page_type", "float_window");
                bEventProperty.put("page_key", "BookShelf");
                bEventProperty.put("cli_res_type", "float_window");
                bEventProperty.put("cli_res_name", floatWindowItem.getName());
                bEventProperty.put("cli_res_id", String.valueOf(floatWindowItem.getId()));
                bEventProperty.put("block_type", "float_window");
                bEventProperty.put("block_name", floatWindowItem.getBlockName());
                bEventProperty.put("block_id", String.valueOf(floatWindowItem.getBlockId()));
                BEvent.clickEvent(bEventProperty, true, null);
                ThirdPartyTracker.trackClick("书架浮层", String.valueOf(floatWindowItem.getId()), String.valueOf(floatWindowItem.getBlockId()), "浮层");
            }

            @Override
            public void onFloatClose(OperateFloatView floatView, FloatWindowItem floatWindowItem) {
                mAdFloatContainer.setVisibility(View.GONE);
                isNeedShowFloatView = false;
                AdUtil.setTodayEvent("sp_bookstore_float_today_show_event", floatWindowItem.getEventValue());

                Map<String, String> bEventProperty = new HashMap<>();
                bEventProperty.put("page_type", "float_window");
                bEventProperty.put("page_key", "BookShelf");
                bEventProperty.put("cli_res_type", "close");
                bEventProperty.put("cli_res_name", floatWindowItem.getName());
                bEventProperty.put("cli_res_id", String.valueOf(floatWindowItem.getId()));
                bEventProperty.put("block_type", "float_window");
                bEventProperty.put("block_name", floatWindowItem.getBlockName());
                bEventProperty.put("block_id", String.valueOf(floatWindowItem.getBlockId()));
                BEvent.clickEvent(bEventProperty, true, null);
                ThirdPartyTracker.trackClick("书架浮层", String.valueOf(floatWindowItem.getId()), String.valueOf(floatWindowItem.getBlockId()), "关闭");
            }
        });
        return floatView;
    }

    private int[] determinPosition(BookImageView iconView) {
        // Returns the icon's window position. y is moved down by the cover paddings and, when the
        // status bar is not transparent, up by the status-bar height; x is moved right by the
        // outer padding. A null icon returns {0, 0}.
        int[] result = new int[2];
        if (iconView == null) {
            return result;
        }
        iconView.getLocationInWindow(result);
        int statusBarHeight = 0;
        if (!((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            statusBarHeight = Util.getStatusBarHeight();
        }
        int guideYPosition = result[1] + BookImageView.BKSH_PADDING_TOP + BookImageView.mBookPaddingBGTop - statusBarHeight;
        result[1] = guideYPosition;
        result[0] = result[0] + ShelfSpacing.outerPadding;
        return result;
    }

    private int determinWidthPosition(View childView) {
        // Left edge of a grid child in the same frame as determinPosition, including the outer
        // padding.
        return mViewGridShelf.getLeft() + childView.getLeft() + ShelfSpacing.outerPadding;
    }

    private int determinYPosition() {
        // Top of the first cover row in window coordinates: the grid's window y plus its top
        // padding plus the cover paddings.
        int[] gridViewPos = new int[2];
        mViewGridShelf.getLocationInWindow(gridViewPos);
        return BookImageView.mPaddingTop + BookImageView.mBookPaddingBGTop + mViewGridShelf.getPaddingTop() + gridViewPos[1];
    }

    private void dismissBottomBar(final AnimationEndCallback callBack, final boolean isNoAnim) {
        // A visible bar slides down by its own height over 150 ms, and BottomBarDismissListener
        // finishes the exit. The call is dropped while another edit-bar animation runs; with no
        // visible bar it only reloads.
        if (mBottomLl != null && (mBottomLl.isShown() || mBottomLl.getVisibility() == View.VISIBLE)) {
            if (mEditTopBottomAnimationRun)
                return;
            animutil.AnimationUtil.translate(mBottomLl, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, ANIMATION_BOTTOMBAR_DURATION, new BottomBarDismissListener(this, isNoAnim, callBack));
        } else {
            changeCursor();
        }
    }

    /**
     * Slides the edit title bar up by its own height (-1f relative to itself).
     */
    private void dismissEditTitleBar(final AnimationEndCallback callBack, final boolean isNoAnim) {
        if (mEditTopLayout != null && (mEditTopLayout.isShown() || mEditTopLayout.getVisibility() == View.VISIBLE)) {
            // A running edit-bar animation blocks this call. The theme decoration is shown again
            // because showEditTitleBar hid it.
            if (mEditTopBottomAnimationRun)
                return;
            animutil.AnimationUtil.translate(mEditTopLayout, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, ANIMATION_BOTTOMBAR_DURATION, new EditTitleDismissListener(this, isNoAnim));
            if (mDecorationView != null) {
                mDecorationView.setVisibility(View.VISIBLE);
            }
        } else {
            changeCursor();
        }
    }

    private void dismissEditTopBottomBar(final AnimationEndCallback callBack, boolean isNoAnim) {
        // Both bars get the same callback. With neither visible, each branch calls changeCursor,
        // so the shelf reloads twice.
        dismissEditTitleBar(callBack, isNoAnim);
        dismissBottomBar(callBack, isNoAnim);
    }

    private void dismissEditView() {
        // Reverses showEditView: removes the content tap that commits the rename, stops watching
        // text, shows the title, then hides the keyboard after the scale-out so focus is not lost
        // mid-animation.
        if (mFoldNameLL != null && mFoldNameLL.getVisibility() == View.VISIBLE) {
            mFoldContentView.setOnClickListener(null);
            mFoldNameEtv.removeTextChangedListener(mTextWatcher);
            mFoldNameTv.setVisibility(View.VISIBLE);
            mFoldNameLL.setVisibility(View.INVISIBLE);
            animutil.AnimationUtil.scale(mFoldNameLL, 1.0F, 0, 1.0F, 1.0F, 200, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mFoldNameEtv.post(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.hideVirtualKeyboard(getActivity(), mFoldNameEtv);
                        }
                    });
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void dismissMoveToFolderAnimation(final boolean isNoAnim, final AnimationEndCallback callBack) {
        // Only when the overlay is on screen. The background fades and the sheet slides down;
        // mIsDismissFolderOnlyStart is true during the animation. After it ends, removal from the
        // parent and the callback are posted so they run outside the animation callback.
        if (mMoveToFolderFl != null && mMoveToFolderFl.isShown()) {
            mMoveToFolderViewBg.setVisibility(View.INVISIBLE);
            animutil.AnimationUtil.alpha(mMoveToFolderViewBg, 1.0F, 0.0F, ANIMATION_DURATION, false, null);
            animutil.AnimationUtil.translate(mMoveToFolderContentView, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, ANIMATION_DURATION, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsDismissFolderOnlyStart = false;
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mMoveToFolderFl.setVisibility(View.INVISIBLE);

                            BookSHUtil.removeFromParent(mMoveToFolderFl);
                            if (callBack != null) {
                                callBack.onAnimationEnd();
                            }
                        }
                    });
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    mIsDismissFolderOnlyStart = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    final void dissmissLoad() {
        // Posted to the handler so it can be called from worker threads, such as the
        // folder-creation thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mProgressDialogHelper.dismissDialog();
            }
        });
    }

    /**
     * 书本下载成功
     */
    private void ebkDownloadFinish(Message msg) {
        // Finishes the temporary cloud download named in the data, refreshes the shelf and any
        // open folder (closing it if now empty), then opens the last tapped book if the finished
        // path matches it. Example: a holder with book id 123 matches any finished path containing
        // "123".
        String bookPath = null;
        if (msg.getData() != null) {
            String cloudBookPath = msg.getData().getString("cloudBookPathTmp");
            if (cloudBookPath != null) {
                Download download = Ebk3Downloader.getInstance().getDownload(cloudBookPath);
                if (download != null)
                    download.finish();
            }
        }

        bookPath = (String) msg.obj;
        if (StringUtils.isEmpty(bookPath))
            return;

        notifyAdapter();
        //刷新文件夹
        if (isFolderShow()) {
            changeFolderCursor(mFolderClassName, true);
        }

        if (mLastClickBookHolder != null && ((TextUtils.equals(mLastClickBookHolder.filePath, bookPath)) || bookPath.contains(String.valueOf(mLastClickBookHolder.bookId)))) {
            // Opening is attempted only while the fragment is resumed. The path is copied to the
            // holder only when it is still the current selection. The holder is cleared in either
            // case, so the book opens at most once.
            if (mIsOnResume) {
                if (mLastClickBookHolder == mCurrSelectedBookHolder) {
                    mLastClickBookHolder.filePath = bookPath;
                }
                openBookCheckFail(mLastClickBookHolder, null, OpenMode.NONE);
            }

            mLastClickBookHolder = null;
        }
    }

    private void editDone() {
        // Leaves edit mode through the bar exit animations. It is ignored while a drag is in
        // progress, because dropping mid-drag would lose the dragged cover.
        if (mShelfMode == ShelfMode.Edit_Normal || mShelfMode == ShelfMode.Eidt_Drag) {
//   判断状态
            if (isDragShow()) {
                return;
            }
            ThirdPartyTracker.trackClick("bookshelf_click", "书架", "完成");
            BEvent.event("edit_finish");
            dismissEditTopBottomBar(null, false);
        }
    }

    private void eventShowFloat() {
        // Reports exposure only for a visible container that holds an operation float with an
        // item. The ad float has no id_operate_float child, so no exposure is reported for it.
        if (mAdFloatContainer == null) {
            return;
        }

        if (mAdFloatContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        OperateFloatView floatView = (OperateFloatView) mAdFloatContainer.findViewById(R.id.id_operate_float);
        if (floatView == null) {
            return;
        }

        FloatWindowItem item = floatView.getFloatItem();
        if (item == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page_type", "float_window");
        params.put("page_key", "BookShelf");

        params.put("cli_res_type", "expose");
        params.put("cli_res_name", item.getName());
        params.put("cli_res_id", String.valueOf(item.getId()));

        params.put("block_type", "float_window");
        params.put("block_name", item.getBlockName());
        params.put("block_id", String.valueOf(item.getBlockId()));

        BEvent.showEvent(params, false, null);

        ThirdPartyTracker.trackExpose("书架浮层", String.valueOf(item.getId()), String.valueOf(item.getBlockId()));
    }

    // 退出文件夹
    private void exitFolder() {
        // When the name editor is open, the first tap commits the name and keeps the folder open;
        // a second tap closes the overlay.
        if (mFoldNameLL.getVisibility() == View.VISIBLE) { // 文件夹名编辑弹出
            changeFolderName();
            return;
        }
        if (mFolderViewFl != null && mFolderViewFl.isShown()) {
            dismissFolderAnimation(null, null);
        }
    }

    private void exitMoveToFolder() {
        // Closes the move-to-folder sheet with its animation and no callback.
        if (mMoveToFolderFl != null && mMoveToFolderFl.isShown()) {
            dismissMoveToFolderAnimation(false, null);
        }
    }

    private void getBlurBitmap() {
        // Renders the top third of the root into a new bitmap and blurs it with radius 20,
        // replacing any previous blur bitmap.
        int w = mRootView.getMeasuredWidth();
        int h = mRootView.getMeasuredHeight() / 3;

        recycleBlurBmp();
        Bitmap bkg = BitmapFactoryReplace.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bkg);
        mRootView.draw(canvas);
        mBlurBitmap = ImageBlur.doBlurJniBitMap(getActivity(), bkg, 20);
    }

    private View getChildBook() {
        // First real book cell in the grid. When the video-book entry is shown, child 0 is skipped
        // and child 1 is used. Returns null when the grid has too few children.
        View childView = null;
        int count = mViewGridShelf.getChildCount();
        if (VideoBookShelfMgr.isShowVideoBookShel() && isShowVideoBook()) {
            if (count > 1) {
                childView = mViewGridShelf.getChildAt(1);
            } else {
                childView = null;
            }
        } else {
            if (count > 0) {
                childView = mViewGridShelf.getChildAt(0);
            } else {
                childView = null;
            }
        }
        return childView;
    }

    private BookshelfFolderAdapter getCurrentFolderAdapter() {
        // Adapter of the folder page currently shown, or null when no folder pager exists.
        GridView gridView = getCurrentFolderGrid();
        if (gridView != null) {
            return (BookshelfFolderAdapter) gridView.getAdapter();
        }
        return null;
    }

    private ViewGridFolder getCurrentFolderGrid() {
        // The page's grid is looked up by an id equal to the current page index. Each lookup also
        // points the grid back at this fragment.
        if (mFolderViewPager != null) {
            ViewGridFolder gridFolder = (ViewGridFolder) mFolderViewPager.findViewById(mFolderViewPager.getCurrentItem());
            if (gridFolder != null) {
                gridFolder.setBaseFragment(this);
            }
            return gridFolder;
        }
        return null;
    }

    //判断已选书是否在同一个文件夹下
    private String getEditSameFolder() {
        // Returns the class shared by every selected book, counting all shelf-type classes as one
        // group; mixed classes or no selection give null. Example: two books in "Novels" return
        // "Novels", while one in "Novels" and one in a shelf-type class return null.
        String folderTmp = null;
        for (BookItemHolder itemHolder : ShelfEditManager.getInstance().getSelectedBooks().values()) {
            if (folderTmp == null) {
                folderTmp = itemHolder.className;
            } else {
                if (DBAdapter.isFolderTypeBookShelf(folderTmp)) {
                    if (!DBAdapter.isFolderTypeBookShelf(itemHolder.className)) {
                        return null;
                    }
                } else if (DBAdapter.isFolderTypeBookShelf(itemHolder.className)) {
                    return null;
                } else if (!folderTmp.equals(itemHolder.className)) {
                    return null;
                }
            }
        }
        return folderTmp;
    }

    private void trackWelfareButton(String text) {
        // Tracks and opens the welfare tab only with a network; otherwise a retry toast is shown
        // and nothing is tracked.
        if (!NetworkUtil.isNetInvalid()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("block", "Item");
                jsonObject.put("content", "福利页快捷按钮");
                jsonObject.put("position", "福利页快捷按钮");
                jsonObject.put("button", text);
                MineRely.sensorsTrack("click_Item", jsonObject);
            } catch (Exception e) {
            }
            jumpToWelfare();
        } else {
            APP.showToast(R.string.net_error_retry_tips);
        }
    }

    private void hideAdWallFloatView() {
        // Hiding the ad wall lets showFloatView bring the operation float back.
        if (mAdWallFloat != null && ((View) mAdWallFloat).getVisibility() == View.VISIBLE) {
            ((View) mAdWallFloat).setVisibility(View.INVISIBLE);
        }
        showFloatView();
    }

    private void hideBookShelfMenu(Runnable action) {
        // Dismisses the menu dialog first, so the chosen action runs with the dialog gone; its
        // dismiss listener clears mAddDialog and mWindowMenu.
        if (mAddDialog != null) {
            mAddDialog.dismiss();
        }
        if (action != null) {
            action.run();
        }
    }

    private void hideFloatView() {
        // Only a visible container is hidden; a GONE container, closed by the user, stays GONE.
        if (mAdFloatContainer != null && mAdFloatContainer.getVisibility() == View.VISIBLE) {
            mAdFloatContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void initAd() {
        // Falls back to a plain AdProxy when the factory returns null, so later ad calls always
        // have a proxy.
        if (mAdProxy == null) {
            mAdProxy = ProxyFactory.createProxy(AdProxy.class);
            if (mAdProxy == null) {
                mAdProxy = new AdProxy();
            }
        }

    }

    private void initAdFloat() {
        // Created at most once, and only when the ad rules allow the float slot. The view is told
        // its ad key before being wrapped by addFloatView.
        if (mAdFloat != null) {
            return;
        }

        if (!AdUtil.isShowAd(mAdProxy, "BOOKSHELFFLOAT")) {
            return;
        }

        mAdFloat = mAdProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFFLOAT");
        if (mAdFloat == null) {
            return;
        }

        Bundle params1 = new Bundle();
        params1.putString("transact_command", "set_ad_key");
        params1.putString("param_ad_key", "book_shelf");
        mAdFloat.transact(params1, null);

        addFloatView((View) mAdFloat);
    }

    private void initAdWallFloat() {
        // Created at most once and added to the root as-is; checkShowAdWallFloat controls its
        // visibility.
        if (mAdWallFloat != null)
            return;

        mAdWallFloat = mAdProxy.getAdView(getActivity(), getHandler(), "AD_WALL_SHELF_FLOAT");
        if (mAdWallFloat == null)
            return;

        mRootView.addView((View) mAdWallFloat);
    }

    private void initBookShelfOhter() {
        // Bookshelf-only parts: login tips, sign click wiring, widget refresh, ad-wall float and
        // the continue-reading popup. onViewCreated relies on the popup created here.
        if (isBookShelf()) {
            initTips();
            setShelfTop();
            BookWidgetHelper.refresh();
            initAdWallFloat();
            initContinueView();
        }
    }

    private void initBookShelfWindow(int which) {
        // Choice 0 shows the default window and 1 the update window; other values only create the
        // control. The recycle listener clears the control when the window goes away.
        mBkWdControl = new BookCityWindowControl(this);
        mBkWdControl.setRecycleListener(mIRecyleBkWDCListener);
        switch (which) {
            case 0:
                mBkWdControl.showDefault();
                break;
            case 1:
                mBkWdControl.showUpdate();
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void initCategoryGridView() {
        // Built once and reused. moveToFolder attaches it to the activity content the first time
        // it is shown.
        if (mMoveToFolderFl != null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMoveToFolderFl = (BookShelfFrameLayout) inflater.inflate(R.layout.bookshelf_folder_only, null, false);
        mMoveToFolderContentView = (RelativeLayout) mMoveToFolderFl.findViewById(R.id.bookshelf_folder_only_ll);
        mMoveToFolderContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mMoveToFolderViewBg = mMoveToFolderFl.findViewById(R.id.move_to_folder_view_bg);
        mMoveToFolderTitle = (TextView) mMoveToFolderFl.findViewById(R.id.title_selected_books);
        mMoveToFolderFl.findViewById(R.id.Id_close_folder_only).setOnClickListener(mFolderCloseClickListener);


        mMoveToFolderFl.setClickShadowAreaListener(mIClickShadowAreaListener);
        mCreateFolderClassTV = (TextView) mMoveToFolderContentView.findViewById(R.id.tv_folder_create);
        mCreateFolderClassTV.setOnClickListener(mBookShelfClickListener);
    }

    private void initCheckAll() {
        // Only in an edit mode with the edit title built. Check-all is on when every book is
        // selected and the shelf is not empty. Example: 0 books and 0 selected give false, so an
        // empty shelf never shows "all selected".
        if (mShelfMode != ShelfMode.Normal) {
            if (mEditTitleLayout != null) {
                int allCount = BookCoverManager.getInstance().getBookCount();
                if (allCount != 0 && ShelfEditManager.getInstance().getSelectedCount() == allCount) {
                    updateCheckStatus(true);
                } else {
                    updateCheckStatus(false);
                }
            }
        }
    }

    private void initContinueView() {
        // Hidden container 4 dp above the bottom with 12 dp side margins. The cold-open popup
        // fills its width.
        mColdParent = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = Util.dipToPixel2(4);
        params.leftMargin = Util.dipToPixel2(12);
        params.rightMargin = Util.dipToPixel2(12);
        mColdParent.setVisibility(View.GONE);
        mRootView.addView(mColdParent, params);

        mOpenBookPop = new ColdOpenBookPopView(getActivity());
        mColdParent.addView(mOpenBookPop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initFoldNameEtvListener() {
        // Losing focus while the editor is visible commits the name and reloads. The editor's
        // focus is also passed to the folder frame, so it can react while typing.
        mFoldNameIv.setOnClickListener(mBookShelfClickListener);
        mFoldNameEtv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mFoldNameLL != null && mFoldNameLL.isShown()) {
                        UiUtil.hideVirtualKeyboard(getActivity(), mFoldNameEtv);
                        updateFolderName();
                        changeCursor();
                    }
                }
                if (mFolderViewFl != null) {
                    mFolderViewFl.setEditFocused(hasFocus);
                }
            }

        });
        mFoldNameEtv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go, Done and unspecified actions commit the name; every action is consumed so
                // the keyboard never moves focus elsewhere.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    changeFolderName();
                }
                return true;
            }
        });
    }

    private void initFolder() {

        ViewGridFolder topView = getCurrentFolderGrid();
        if (topView != null) {
            mFolderClassName = topView.getFolderName();
            topView.setFolderChangeListener(mINotifyFolderListener);
            topView.setDismissListener(mIDismissFolderLitener);
            topView.setLongClickListener(mILongClickListener);
            topView.setClickItemListener(mListener_ClickItem);
            BaseAdapter adapter = (BookshelfFolderAdapter) topView.getAdapter();
            if (ShelfEditManager.getInstance().getMode() == ShelfMode.Edit_Normal) {
                topView.setEditable(true);
                adapter.notifyDataSetChanged();
            } else
                topView.setEditable(false);
        }
        refreshFolderSelectAllTv();
    }

    private void leavePage() {
        // Reports the time since the last onResume, clamped to at least 0, for example after a
        // clock change.
        try {
            long stayTime = System.currentTimeMillis() - mResumeTime;
            if (stayTime <= 0) {
                stayTime = 0;
            }
            JSONObject property = new JSONObject();
            property.put("stay_time", stayTime);
            MineRely.sensorsTrack("leave_Page", property);
        } catch (Exception e) {
        }
    }

    private boolean isShowAdWallFloatView() {
        // Needs the bookshelf, an ad wall allowed by the ad rules, and no ad-free privilege.
        final boolean isStateFloatOk = AdUtil.isShowAd(mAdWallFloat, null);
        return isBookShelf() && (isStateFloatOk && !PrivilegeControl.getInstance().hasAdFreePrivilege(false));
    }

    private void loadAdShelfBook() {
        if (!isListShelf() && mShelfBookAdView != null) {
            mShelfBookAdView.loadAd();
        }
    }

    private void loadFloatAd() {
        if (mAdFloat != null) {
            mAdFloat.loadAd();
        }
    }

    private boolean isTTSBookIsDeleted(String ttsBookPath) {
        // True when any selected book's path equals the TTS book's path; the loop checks every
        // entry.
        boolean isDelete = false;
        Map<Long, BookItemHolder> books = ShelfEditManager.getInstance().getSelectedBooks();
        Iterator<Map.Entry<Long, BookItemHolder>> iterator = books.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, BookItemHolder> entry = iterator.next();
            if (ttsBookPath.equals(entry.getValue().path)) {
                isDelete = true;
            }
        }
        return isDelete;
    }

    private boolean isShowingLoginGuide() {
        return mLoginTips != null && mLoginTips.isShowing();
    }

    private void notifyAdapter() {
        notifyAdapter(false);
    }

    private void onBookShelfAnim(Message msg) {
        // Works out where the close animation should land for the returned book. It runs only in
        // non-time sort for type 1 beans with hasAnim and a populated grid. A visible cover with
        // the same path supplies the point. Otherwise the order against the first book decides:
        // the target sorting first lands below the screen, else above it, centred horizontally.
        // Example: width 1080 with 200-pixel covers gives x 440.
        mBookShelfAnimBean = (BookShelfAnimBean) msg.obj;
        checkOpenBookViewNull();
        ArrayList<BookItemHolder> bookItems;
        boolean open = false;
        if (!BookSHUtil.isTimeSort() && mBookShelfAnimBean.type == 1 &&
                mBookShelfAnimBean.hasAnim && mViewGridShelf != null && mViewGridShelf.getChildCount() > 0) {
            mFristPoint = new Point();
            for (int i = 0; i < mViewGridShelf.getChildCount(); i++) {
                View view = mViewGridShelf.getChildAt(i);
                // Header cells hold no books and are skipped. Ad positions are skipped only when
                // they actually hold an ad view.
                if (BookSHUtil.isHeaderPosition(i))
                    continue;

                BookImageView biv = null;
                if (BookSHUtil.isAdPosition(i)) {
                    if (view instanceof IAdView) {
                        continue;
                    }
                    biv = (BookImageView) view;
                } else {
                    biv = (BookImageView) view;
                }

                bookItems = biv.mChildrenHolder;
                if (bookItems != null && bookItems.get(0) != null && (mBookShelfAnimBean.bookId != null) && mBookShelfAnimBean.bookId.equals(biv.mChildrenHolder.get(0).getPath())) {
                    open = true;
                    int[] res = determinPosition(biv);
                    mFristPoint.x = res[0];
                    mFristPoint.y = res[1];
                    mOpenBookView.setFirstPoint(mFristPoint);
                }
            }
            if (!open) {
                View childBook = getChildBook();
                if (childBook != null && childBook instanceof BookImageView) {
                    BookItemHolder firstItem = ((BookImageView) getChildBook()).mChildrenHolder.get(0);
                    String compareOrderByBookId = DBAdapter.getInstance().compareOrderByBookId(mBookShelfAnimBean.bookId, firstItem.getPath());
                    if (!TextUtils.isEmpty(compareOrderByBookId)) {
                        if (compareOrderByBookId.equals(mBookShelfAnimBean.bookId)) {
                            mFristPoint.y = DeviceInfor.DisplayHeight() + BookImageView.BKSH_IMAGE_VIEW_HEIGHT;
                        } else
                            mFristPoint.y = -BookImageView.BKSH_IMAGE_VIEW_HEIGHT;
                        mFristPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.mSingleBookWidth) / 2;
                        mOpenBookView.setFirstPoint(mFristPoint);
                    }
                }
            }
        }
    }

    private void onCloseBookAnimationEnd() {
        // Clears the running flag and overlay caches at once, and posts the recycle so the overlay
        // is removed after the current animation callback returns.
        mOpenBookAnimationRun = false;
        if (mOpenBookView != null) {
            mOpenBookView.clearCache();
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                BookSHUtil.recycleOpenBookView(mOpenBookView);
                mOpenBookView = null;
            }
        });
    }

    private void onAddClick() {
        // Ignored while the header is being pulled or the header is easing back, so the menu does
        // not open mid-gesture.
        if (isPullingHead()) {
            return;
        }
        if (mIsScrolling) {
            return;
        }
        BehaviorTracker.onEvent("add", "", "", "", "", "");
        onMenuOpened();
    }

    private void onEditDragAgainMode() {
        // From Edit_Normal into drag, the selection stays and only the mode changes.
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    private void onEditNormalMode(BookImageView view) {
        // From Normal a cover is required: the mode switches, the cover is pre-selected in grid
        // mode, and the edit UI is built. From drag only the mode returns to Edit_Normal. Both
        // paths make the main grid and any visible folder page editable.
        ShelfMode mode = mShelfMode;
        if (mode == ShelfMode.Normal) {
            if (view == null)
                return;
            setShelfMode(ShelfMode.Edit_Normal);
            if (!isListShelf())
                setDragViewSelected(view);
            setDataEditMode();
        } else if (mode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }
        mViewGridShelf.setEditable(true);
        // 为文件夹中的GridView设置为可编辑状态
        if (mFolderViewPager != null && mFolderViewPager.getVisibility() == View.VISIBLE) {
            View folderView = mFolderViewPager.findViewById(mFolderViewPager.getCurrentItem());
            if (folderView != null) {
                ((ViewGridFolder) mFolderViewPager.findViewById(mFolderViewPager.getCurrentItem())).setEditable(true);
            }
        }
    }

    private void onEditDragMode(BookImageView view) {
        // Normal straight into drag selects the dragged cover and builds the edit UI, as entering
        // Edit_Normal does.
        if (view == null)
            return;
        setShelfMode(ShelfMode.Eidt_Drag);
        setDragViewSelected(view);
        setDataEditMode();
    }

    private void onClickFolder(BookImageView view) {
        // The overlay is built on the first open; later opens only re-apply the content margins.
        // The pager must be filled before the show animation, because the animation reads the
        // current page.
        if (view == null)
            return;
        if (mFolderViewFl == null) {
            addFolderView();
            initFoldNameEtvListener();
        } else {
            changeFoldContentViewParams();
        }
        notifyFolderViewPager(view.getFolderName());
        showFolderAnimation();
    }

    private void onEditClick(int type, BookImageView view) {
        // Active only when ShelfEditManager is in Edit_Normal. Holders of types 13 and 30 cannot
        // be selected. A folder opens its overlay. A book toggles between Selected and Edit with a
        // bounce and reports the choice. Taps from a folder grid (type 1) update that folder's
        // selected count; shelf taps (type 0) refresh check-all.
        if (ShelfEditManager.getInstance().getMode() != ShelfMode.Edit_Normal) {
            return;
        }
        BookItemHolder itemHolder = view.getChildHolderAt(0);
        if (itemHolder == null) {
            return;
        }
        if (itemHolder.type == 13 || itemHolder.type == 30) {
            return;
        }
        if (view.isFolder) {
            if (Util.inQuickClick()) {
                return;
            }
            onClickFolder(view);
            // 打点
            ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "选择文件夹");
        } else {
            if (!view.isFolder) {
                // Selected becomes Edit, which deselects the book; Edit becomes Selected.
                if (view.getmImageStatus() == ImageStatus.Selected) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    if (itemHolder.sourceType == 1) {
                        map.put("bid", String.valueOf(itemHolder.netBookId));
                    } else {
                        map.put("bid", String.valueOf(itemHolder.bookId));
                    }
                    map.put("tg", String.valueOf(0));
                    BEvent.event("mu020101", map);
                    view.setmImageStatus(ImageStatus.Edit);
                    view.scaleView(0, 1, 0, 1, 255, 255, null);
                    removeSelectedEditBook(view.getChildHolderAt(0));
                } else if (view.getmImageStatus() == ImageStatus.Edit) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    if (itemHolder.sourceType == 1) {
                        map.put("bid", String.valueOf(itemHolder.netBookId));
                    } else {
                        map.put("bid", String.valueOf(itemHolder.bookId));
                    }
                    map.put("tg", String.valueOf(1));
                    BEvent.event("mu020101", map);
                    view.setmImageStatus(ImageStatus.Selected);
                    view.scaleView(0, 1, 0, 1, 255, 255, null);
                    addSelectedEditBook(view.getChildHolderAt(0));
                    // 打点
                    ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "选择书籍");
                }
            } else {
                onFolderSelectAll();
            }
            updateBottomBarStatus();
            if (type == 0x01) {
                // The folder cover counts its own selected books, so its badge and the folder
                // title stay in step with the toggle.
                BookImageView folder = mViewGridShelf.getFolderView(view.getFolderName());
                if (folder != null) {
                    if (view.getmImageStatus() == ImageStatus.Edit) {
                        folder.decFolderSelectedBookCounts();
                    } else {
                        folder.incFolderSelectedBookCounts();
                    }
                    folder.invalidate();
                    refreshFolderTitleSelectCounts(folder.mFolderSelectedBookCounts);
                }
                refreshFolderSelectAllTv();
            }
            if (type == 0x00) {
                initCheckAll();
            }
        }
    }

    private void localRefreshShelfTopBar() {
        // Refreshes the sign and title header, for example when the user returns to the shelf tab.
        if (mShelfTopBar != null) {
            mShelfTopBar.refresh();
        }
    }

    private void onDeleteSelctedBook(boolean isReservedFiles) {
        // Keeping files needs an SD card; without one an OK dialog explains why and nothing is
        // deleted. Any playing or paused TTS is stopped first, so the player is not left reading a
        // deleted file.
        if (!StorageUtil.isSdcardAvailable() && isReservedFiles) {
            onConfirm(APP.getString(R.string.no_sdcard), APP.getString(R.string.tip_sdcard_file_not_can), null);
            return;
        }
        if (TTSEntryUtils.isTTSPlaying() || TTSEntryUtils.isTTSPaused()) {
            NotificationManager.getInstance().stop();
        }
        // The cancel listener stops the delete thread only for the BOOK_DELETE tag, and always
        // clears the field.
        mProgressDialogHelper.setDialogListener(new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object tag) {
                if (tag.equals(BOOK_DELETE)) {
                    if (mThread_DeleteBook != null) {
                        mThread_DeleteBook.cancel();
                    }
                }
                mThread_DeleteBook = null;
            }
        }, BOOK_DELETE);

        mThread_DeleteBook = getDeleteThread(isReservedFiles);
        mThread_DeleteBook.execute();

        // Runs right after the delete thread starts. The TTS book is released only when the flag
        // passed in is true and that book is among the selected ones.
        stopAndReleaseTTSWhenBookIsDeleted(isReservedFiles);
    }

    private void onConfirm(String title, String msg, IDefaultFooterListener listener) {
        // Closes any progress dialog before the OK dialog so the two never stack.
        mProgressDialogHelper.dismissDialog();
        APP.showDialog_OK_new(title, msg, listener, Boolean.TRUE);
    }

    private void moveToFolderItem(BookImageView bookImageView, String newFolderName, Runnable runnable) {
        // Moves the selected books on a worker thread; the runnable runs when the task completes.
        MoveToFolderTask moveToFolderTask = new MoveToFolderTask(
                this, newFolderName, bookImageView, runnable);
        new Thread(moveToFolderTask).start();
    }

    private void moveToFolder(int type) {

        initCategoryGridView();
        sheMoveToFolderParams();

        String queryWhereStr = null;
        final String selectedFolder = getEditSameFolder();
        if (TextUtils.isEmpty(selectedFolder)) {
            queryWhereStr = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else {
            if (DBAdapter.isFolderTypeBookShelf(selectedFolder)) {
                queryWhereStr = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '\u5168\u90e8\u5206\u7c7b' and shelfItemClass != '\u5168\u90e8\u56fe\u4e66' and shelfItemClass != '\u4e66\u67b6' order by shelfItemOrder";
            } else {
                // 转义单引号，避免文件夹名破坏查询语句
                queryWhereStr = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '" + selectedFolder.replace("'", "''") + "' order by shelfItemOrder";
            }
        }

        final Cursor cursor = DBAdapter.getInstance().execRawQuery(queryWhereStr);
        // A failed query leaves the overlay closed.
        if (cursor == null) {
            return;
        }
        ViewGridMoveToFolder gv = mMoveToFolderContentView.findViewById(R.id.floder_only_grid_view);
        boolean isCanCreateFolder = true;
        // A new folder can be created from this dialog unless the selected books already sit in a
        // shelf-type class; the flag is passed to the adapter and, negated, to the show animation.
        if (TextUtils.isEmpty(selectedFolder) || !DBAdapter.isFolderTypeBookShelf(selectedFolder)) {
            isCanCreateFolder = true;
        } else {
            isCanCreateFolder = false;
        }
        BookFolderAdapter adapter = new BookFolderAdapter(APP.getAppContext(), gv, cursor, isCanCreateFolder);
        gv.setAdapter(adapter);
        // Attached to the activity content only once; later calls reuse the attached overlay.
        if (mMoveToFolderFl.getParent() == null) {
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            getActivity().addContentView(mMoveToFolderFl, lParams);
        }
        gv.setOnItemClickListener(mMoveToFolderItemClickListener);
        // Passes the folder count. When it is 0 and creating is allowed, the create dialog opens
        // by itself after the slide-in.
        showMoveToFolderAnimation(!isCanCreateFolder, cursor.getCount());
    }

    private boolean isFolderExist(String newFolderName) {
        // Rejects shelf-type names, the "without category" label and any existing class with a
        // toast. Names are compared exactly, so "Books" and "books" are different folders.
        String notSetFolder = getResources().getString(R.string.bookshelf__general__without_category);
        if (DBAdapter.isFolderTypeBookShelf(newFolderName) || newFolderName.equals(notSetFolder)) {
            APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
            return true;
        }

        LinkedList<String> folders = DBAdapter.getInstance().queryAllClassfy();
        for (int i = 0; i < folders.size(); i++) {
            if (newFolderName.equals(folders.get(i))) {
                APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
                return true;
            }
        }
        return false;
    }

    private void msgHeadRecommendGuide() {
        // Eases a pulled-down header back by 8 dp every 10 ms, repeating through message 70100,
        // then snaps to 0 once within one step and marks the recommend guide as seen. Example: -20
        // dp steps to -12 dp, then -4 dp, then snaps to 0.
        int sy = mViewShelfHeadParent.getScrollY();
        if (sy < 0 && sy >= -MOVE_UNIT_DISTANCE) {
            mViewShelfHeadParent.scrollTo(0, 0);
            mIsScrolling = false;
            mViewShelfHeadParent.setRecommendGuideVisible(false);
            SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
        } else if (sy < 0) {
            mViewShelfHeadParent.scrollBy(0, MOVE_UNIT_DISTANCE);
            getHandler().sendEmptyMessageDelayed(70100, 10);
        }
    }

    private void msgMoveToFirst() {
        // Reloads, closes the move-to-folder sheet, then scrolls the grid to the top after 300 ms
        // so the moved items are visible.
        changeCursor();
        dismissMoveToFolderAnimation(true, null);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewGridShelf.smoothScrollToPosition(0);
            }
        }, 300);
    }

    private void msgOpenBook() {
        // PDF (type 12) and office types are opened only when their plugin is installed; otherwise
        // the missing plugin is tracked and nothing opens.
        if (mCurrSelectedBookHolder.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")) {
            PluginTipHelper.trackPdfPluginMissing();
            return;
        }
        if (mCurrSelectedBookHolder != null && FileItem.isOffice(mCurrSelectedBookHolder.type) && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
            PluginTipHelper.trackOfficePluginMissing();
            return;
        }
        openBook(true);
    }

    private void initThemeView() {
        // Registers the head parent, the title bar and the grid's bottom padding with the theme
        // system so a theme switch restyles them.
        addThemeView(mViewShelfHeadParent);
        addThemeView(mBaseShelfTitleBarLayout);
        addThemeView(mViewGridShelf, "paddingBottom", R.dimen.bookshelf_content_padding_bottom);
    }

    private void initTips() {
        // Shows the login tip at the bottom with 12 dp side and 4 dp bottom margins, with no
        // auto-hide (duration -1); its tap starts login.
        mLoginTips = new LoginTipsView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Util.dipToPixel2(12);
        params.rightMargin = Util.dipToPixel2(12);
        params.bottomMargin = Util.dipToPixel2(4);
        params.gravity = Gravity.BOTTOM;
        mLoginTips.setDuration(-1L);
        mLoginTips.show(mRootView, params);
        mLoginTips.setLoginClickListener(mLoginListener);
    }

    private void onBookClick(BookEvent event) {
        try {
            JSONObject property = new JSONObject();
            property.put("item_type", "book");
            property.put("item_id", event.getItemId());
            property.put("content_number", event.getPosNumber());
            property.put("content_style", event.getContentStyle());
            property.put("position", event.getShowLocation());
            property.put("book_source", event.getBookSource());
            MineRely.sensorsTrack("click_Item", property);
        } catch (Exception e) {
        }
    }

    private void onFolderSelectAll() {
        // Ignored while a folder drag is active. When not all books are selected, every book in
        // the current folder is added; otherwise every one is removed. The folder badge, folder
        // title, bottom check-all and adapter then follow, and the choice is reported as "1" or
        // "2".
        if (isFoldDraging()) {
            return;
        }
        BookshelfFolderAdapter folderAdapter = getCurrentFolderAdapter();
        CopyOnWriteArrayList<BookItemHolder> folderBooks = BookCoverManager.getInstance()
                .getFolderBooks(mFolderClassName);
        ArrayMap<String, String> propertys = new ArrayMap<>();
        boolean isAllSelected = folderAdapter.isAllSelected();
        int selectCounts = 0;
        if (!isAllSelected) {
            propertys.put("tg", "1");
            if (folderBooks != null) {
                int size = folderBooks.size();
                for (int i = 0; i < folderBooks.size(); i++) {
                    BookItemHolder holder = folderBooks.get(i);
                    if (holder != null) {
                        addSelectedEditBook(holder);
                    }
                }
                selectCounts = size;
            }
            BookImageView folderView = mViewGridShelf.getFolderView(mFolderClassName);
            if (folderView != null) {
                folderView.setFolderSelectedBookCounts(selectCounts);
                folderView.invalidate();
                refreshFolderTitleSelectCounts(folderView.mFolderSelectedBookCounts);
            }
            if (mBottomLl != null) {
                mBottomLl.setCheckAll(true);
            }
            ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "文件夹内全选");
        } else {
            propertys.put("tg", "2");
            if (folderBooks != null) {
                for (int i = 0; i < folderBooks.size(); i++) {
                    BookItemHolder holder = folderBooks.get(i);
                    if (holder != null) {
                        removeSelectedEditBook(holder);
                    }
                }
            }
            BookImageView folderView = mViewGridShelf.getFolderView(mFolderClassName);
            if (folderView != null) {
                folderView.setFolderSelectedBookCounts(0);
                folderView.invalidate();
                refreshFolderTitleSelectCounts(folderView.mFolderSelectedBookCounts);
            }
            if (mBottomLl != null) {
                mBottomLl.setCheckAll(false);
            }
            ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "文件夹内取消全选");
        }
        BEvent.event("selectAll", propertys);
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    private void onMenuOpenLocal() {
        // Opens the local-file picker as a cover fragment over the shelf.
        LocalBookFragment localBookFragment = new LocalBookFragment();
        getCoverFragmentManager().startFragment(localBookFragment);
    }

    private void onNormalMode(AnimationEndCallback callback) {
        // Closes both overlays without a callback, reloads, and hides the edit bars only when
        // nothing remains selected.
        dismissMoveToFolderAnimation(true, callback);
        dismissFolderAnimation(null, null);
        changeCursor();
        if (BookCoverManager.getInstance().getSelectedCount(isBookShelf()) == 0) {
            dismissEditTopBottomBar(null, false);
        }
    }

    private void onSearchClick() {
        onSearchClick("");
    }

    private void onNviAgain() {
        Map<String, String> propertys = new ArrayMap<>();
        propertys.put("page_type", "tab_bar");
        propertys.put("cli_res_type", "fn_tab");
        propertys.put("cli_res_id", "0");
        // Re-tapping the shelf tab at the top, with no refresh running, starts a refresh and stops
        // saved chapter counts from replaying; otherwise it scrolls to the top. The action is
        // reported as "refresh" or "top".
        if (mViewGridShelf.isAtTop() && mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mBookRefreshing = true;
            mRefreshLayout.autoRefresh();
            mIsUpdateCorner = true;
            mUpdateCount = 0;
            propertys.put("act_type", "refresh");
        } else {
            mViewGridShelf.smoothScrollToPosition(0);
            propertys.put("act_type", "top");
        }
        BEvent.clickEvent(propertys, true, null);
    }

    private void onRelatedBook(final String path, String bookName, final int id) {
        // Offered when a book's file is missing. With a positive id the right button offers to
        // re-download and opens the book detail page. Event 1 is ignored; event 11 with a Boolean
        // extra removes either every invalid book or only this one, and in the single case a
        // folder left empty is also deleted.
        String btnRight = id > 0 ? (APP
                .getString(R.string.dialog_bookshelf_del_redownload)) : APP.getString(R.string.btn_ok);
        BookshelfDialogs.showDeleteDialog(getActivity(), APP.getString(R.string.clear_book_byBookshelf),
                APP.getString(R.string.clear_other_book), APP.getString(R.string.btn_cancel), btnRight, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int msg, Object obj) {
                        if (msg == 1) {
                            return;
                        }
                        boolean isClear = msg == 11;
                        if (obj != null && isClear) {
                            boolean isClearAll = (Boolean) obj;
                            if (id > 0) {
                                BookOpener.openUrl(getActivity(), URL.URL_BOOK_ONLINE_DETAIL + id, null);
                            }
                            if (isClearAll) {
                                clearInvalidBook();
                            } else {
                                String classifyId = DBAdapter.getInstance().queryBookListClassById(path);
                                DBAdapter.getInstance().deleteBook(path);
                                SearchDataManager.getInstance().removeBook(path);
                                // 书籍删除后，所在文件夹若已为空则一并删除
                                if (!TextUtils.isEmpty(classifyId)) {
                                    DBAdapter.getInstance().deleteFolderIfIsEmpty(classifyId);
                                }
                                changeStatus(ShelfMode.Normal, null, null);
                            }
                        }
                    }
                });
    }

    private void openAnimation(final BookItemHolder holder, View view) {
        // When the config flag mDisableAnimation is false, message 203 is sent and msgOpenBook
        // opens without the cover animation. Otherwise the animation runs, unless one is already
        // running or BookOpener intercepts the open.
        final boolean coverAnimation = ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation;
        if (!coverAnimation) {
            getHandler().sendEmptyMessage(203);
            return;
        }
        if (mOpenBookAnimationRun) {
            return;
        }
        if (BookOpener.interceptOpen(getActivity(), mCurrSelectedBookHolder.bookId, mCurrSelectedBookHolder.bookPath,
                mCurrSelectedBookHolder.bookType, CartoonTool.isOnlineCartoon(mCurrSelectedBookHolder.extraData))) {
            return;
        }
        checkOpenBookViewNull();
        mOpenBook = (BookImageView) view;
        int[] origin = determinPosition(mOpenBook);
        // In time sort the opened book moves to the front, so the landing point is the first cover
        // slot rather than the tapped cover's position.
        if (BookSHUtil.isTimeSort()) {
            mFristPoint = new Point();
            if (mViewGridShelf != null && mViewGridShelf.getChildCount() > 0) {
                View child = getChildBook();
                if (child != null) {
                    mFristPoint.x = determinWidthPosition(child);
                }
            }
            mFristPoint.y = determinYPosition();
            mOpenBookView.setFirstPoint(mFristPoint);
        } else {
            mFristPoint = new Point();
            mFristPoint.x = origin[0];
            mFristPoint.y = origin[1];
            mOpenBookView.setFirstPoint(mFristPoint);
        }
        mOpenBookAnimationRun = true;
        BookCoverDrawable coverDrawable = mOpenBook.getBookCoverDrawable();
        mOpenBookView.startAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The book opens when the animation ends; the running flag is cleared 200 ms later
                // so a quick second tap cannot start another open.
                openBook(true);
                getHandler().postDelayed(new Runnable() {
                    public void run() {
                        mOpenBookAnimationRun = false;
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }, coverDrawable.getCoverBitmap(), coverDrawable.getCoverWidth(), coverDrawable.getCoverHeight(), origin[0], origin[1], holder.coverColor);
    }

    private void openBook(boolean coverAnimation) {
        openBook(coverAnimation, true);
    }

    private void openBookByType(final BookItemHolder bookHolder, View view, OpenMode openMode) {
        // Types 26 and 27, and multi-window mode, always open without the cover animation.
        if (!APP.isInMultiWindowMode) {
            if (bookHolder != null && (bookHolder.bookType == 26 || bookHolder.bookType == 27)) {
                openMode = OpenMode.NONE;
            }
        } else {
            openMode = OpenMode.NONE;
        }
        APP.mCurOpenReadFrom = "书架";
        APP.mCurOpenReadBillboard = null;
        switch (openMode) {
            case NONE:
                // In NONE mode the landing point is still set from grid child 1 and the grid top,
                // so a close animation after returning has a target.
                mFristPoint = new Point();
                if (mViewGridShelf != null && mViewGridShelf.getChildCount() > 1) {
                    View child = mViewGridShelf.getChildAt(1);
                    mFristPoint.x = determinWidthPosition(child);
                }
                mFristPoint.y = determinYPosition();
                if (mOpenBookView != null) {
                    mOpenBookView.setFirstPoint(mFristPoint);
                }
                openBook(false);
                break;
            case Animation:
                openAnimation(bookHolder, view);
                break;
            default:
                break;
        }
    }

    private void openBookCheckFail(final BookItemHolder holder, View view, final OpenMode openMode) {
        // Types 9 and 10 with a recorded open-failure marker get a repair dialog first; other
        // books open directly. Button 11 needs a network and deletes the cached and local files.
        // It then downloads chapter 1 again and removes the marker on success; a missing or
        // non-positive book id cannot be repaired. Any other button opens the book anyway.
        if (holder == null) {
            return;
        }
        if ((holder.bookType == 9 || holder.bookType == 10)
                && FILE.isExist(PATH.getBookNameCheckOpenFail(holder.bookPath))) {
            APP.showDialog(getString(R.string.title_fix_lastopen), getString(R.string.tips_lastopen_fail),
                    R.array.alert_btn_fix_openfail, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int msg, Object obj) {
                            if (msg == 11) {
                                if (Device.getNetType() == -1) {
                                    APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                    return;
                                }

                                FILE.delete(PATH.getBookCachePathNamePostfix(holder.bookPath));
                                FILE.delete(holder.bookPath);
                                BookItem item = DBAdapter.getInstance().queryBook(holder.bookPath);
                                if (item == null || item.mBookID <= 0) {
                                    APP.showToast(R.string.tips_cannot_fix);
                                    return;
                                }
                                String chapPath = PATH.getChapPathName(item.mBookID, 1);
                                String url = URL.appendURLParam(Util.getBookChapTmpDownloadURL(item.mBookID, 1));
                                final ChapDownload_Block downloader = new ChapDownload_Block(url, holder.bookPath,
                                        chapPath, item.mBookID, 1);
                                // Cancelling the progress dialog cancels this chapter download.
                                APP.DialogCancelListener cancelListener = new APP.DialogCancelListener() {
                                    public void onCancel(Object obj) {
                                        downloader.cancel();
                                    }
                                };
                                downloader.setListener(new ChapDownloadListener() {
                                    @Override
                                    public void onFail() {
                                        APP.hideProgressDialog();
                                        APP.showToast(R.string.tips_fix_fail);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        APP.hideProgressDialog();
                                        FILE.delete(PATH.getBookNameCheckOpenFail(holder.bookPath));
                                        APP.showToast(R.string.tips_fix_success);
                                    }

                                    @Override
                                    public void onStart() {
                                        APP.showProgressDialog("", cancelListener, downloader);
                                    }
                                });
                                downloader.start();
                            } else {
                                openBookByType(holder, view, openMode);
                            }
                        }
                    }, null);
            return;
        }
        openBookByType(holder, view, openMode);
    }

    private boolean openBookCheckTool(BookItemHolder holder) {
        // Returns true only when the book can be opened now. A book with a non-zero download
        // status toggles its download and refreshes its cover. A missing local file, not an online
        // cartoon nor type 26 or 27, opens the related-book dialog when its id is 0 and its type
        // is not 29; otherwise it goes to the cloud-book flow. PDF and office books also need
        // their plugins. The current selection is updated on every call.
        mCurrSelectedBookHolder = holder;
        mLastClickBookHolder = null;

        if (mCurrSelectedBookHolder != null && mCurrSelectedBookHolder.downloadInfo.downloadStatus != 0) {
            Ebk3Downloader.getInstance().changeDownloadStatus(mCurrSelectedBookHolder.bookPath);
            updateBookCover(mCurrSelectedBookHolder.bookPath, false);
            // Only books with a server id are remembered, so ebkDownloadFinish can open them when
            // their download completes.
            if (mCurrSelectedBookHolder.bookId > 0) {
                mLastClickBookHolder = mCurrSelectedBookHolder;
            }
            return false;
        } else if (mCurrSelectedBookHolder != null
                && !TextUtils.isEmpty(mCurrSelectedBookHolder.bookPath)
                && !new File(mCurrSelectedBookHolder.bookPath).exists()
                && !CartoonTool.isOnlineCartoon(mCurrSelectedBookHolder.extraData)) {
            if (mCurrSelectedBookHolder.bookType != 26
                    && mCurrSelectedBookHolder.bookType != 27) {
                if (mCurrSelectedBookHolder.bookId == 0
                        && mCurrSelectedBookHolder.bookType != 29) {
                    onRelatedBook(mCurrSelectedBookHolder.bookPath, mCurrSelectedBookHolder.bookName,
                            mCurrSelectedBookHolder.bookId);
                    return false;
                } else {
                    mPresenter.onClickCloudBook(mCurrSelectedBookHolder);
                    updateBookCover(mCurrSelectedBookHolder.bookPath, false);
                    if (mCurrSelectedBookHolder.bookId > 0) {
                        mLastClickBookHolder = mCurrSelectedBookHolder;
                    }
                    return false;
                }
            }
        }
        if (mCurrSelectedBookHolder != null
                && mCurrSelectedBookHolder.bookType == 12) {
            if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
                PluginInstallDialog.showPdfPluginDialog();
                return false;
            }
        }

        if (mCurrSelectedBookHolder != null
                && FileItem.isOffice(mCurrSelectedBookHolder.bookType)) {
            // 检查插件是否已安装
            if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                PluginInstallDialog.showOfficePluginDialog();
                return false;
            }
        }
        return true;
    }

    private boolean openBookNet(BookItemHolder holder) {
        // The "Net_Book_Path" placeholder is the add-books cell; tapping it reports the event,
        // jumps to the store and consumes the tap.
        if (holder != null && holder.bookPath != null
                && holder.bookPath.equals("Net_Book_Path")) {
            BehaviorScreenSize.logEvent("add_book", "书架页添加书籍", false);
            mPresenter.onClickEvent("更多书籍");
            jumpToBookStore();
            return true;
        }
        return false;
    }

    private void openBookWithoutAnimation(final BookItemHolder holder) {
        // Opens without animation for callers outside the grid. A PDF needing a plugin update asks
        // first: event 1 is ignored, 11 starts the PDF plugin, and anything else opens with the
        // current plugin.
        if (openBookNet(holder)) {
            return;
        }
        if (openBookCheckTool(holder)) {
            if (holder != null && holder.bookType == 12 && SlideManager.getInstance().needUpdatePdfPlugin()) {
                String msg = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_d,
                        new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int msg, Object obj) {
                                if (msg == 1) {
                                    return;
                                }
                                if (msg == 11) {
                                    Plugin.startPluginPDF(APP.getCurrActivity());
                                } else {
                                    openBookCheckFail(holder, null, OpenMode.NONE);
                                }
                            }
                        }, null);
            } else {
                openBookCheckFail(holder, null, OpenMode.NONE);
            }
        }
    }

    private void reallyShow() {
        // Shows the book-city window only when one was created and the helper allows showing now.
        if (mBkWdControl != null && BookCityWindowHelper.canShow()) {
            mBkWdControl.show();
        }
    }

    /**
     * 处理文件夹封面
     */
    private boolean refreshCover(BookImageView fBook, String bookPath, boolean intercept) {
        // A single book checks only index 0; a folder checks up to its first four children, the
        // ones its cover shows. It stops at the first match.
        boolean isVerticalImage = false;
        if (fBook != null) {
            if (!fBook.isFolder) {
                return refreshCover(fBook, bookPath, intercept, 0);
            } else {
                int count = 4;
                count = fBook.getChildHolderCount() > 4 ? 4 : fBook.getChildHolderCount();
                for (int i = 0; i < count; i++) {
                    isVerticalImage = refreshCover(fBook, bookPath, intercept, i);
                    if (isVerticalImage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 刷新当前打开文件夹的选择状态与标题
     */
    private void refreshFolderAndTitle() {
        ViewGridFolder currentFolder = getCurrentFolderGrid();
        // Only for a shown folder page: refreshes the bottom bar, the folder title count from the
        // shelf's folder cover, and the folder's book list.
        if (currentFolder != null && currentFolder != null && currentFolder.isShown()) {
            refreshFolderSelectAllTv();
            if (mViewGridShelf != null) {
                BookImageView bookImageView = mViewGridShelf.getFolderView(currentFolder.getFolderName());
                if (bookImageView != null) {
                    refreshFolderTitleSelectCounts(bookImageView.mFolderSelectedBookCounts);
                }
            }
            changeFolderCursor(currentFolder.getFolderName());
        }
    }

    private void refreshFolderSelectAllTv() {
        // Kept as a named step; the bottom bar update already covers the folder select-all text.
        updateBottomBarStatus();
    }

    private void refreshFolderTitleSelectCounts(int folderSelectCounts) {
        // In edit modes the bottom bar also shows the folder's selected count.
        if (mFoldTitle != null) {
            if (mShelfMode == ShelfMode.Normal) {
                mFoldTitle.setVisibility(View.VISIBLE);
            } else {
                mFoldTitle.setVisibility(View.VISIBLE);
                mBottomLl.updateSelectedNum(folderSelectCounts);

            }
        }
    }

    /**
     * 更新移动到已有文件夹中的 title 显示
     */
    private void refreshMoveFolderTitle(int selectCounts) {
        // Only while the move-to-folder overlay is visible: the title reads "selected books" for 0
        // and the formatted count otherwise.
        if (mMoveToFolderFl != null && mMoveToFolderFl.getVisibility() == View.VISIBLE) {
            if (mMoveToFolderTitle != null) {
                mMoveToFolderTitle.setText(selectCounts <= 0 ? getResources()
                        .getString(R.string.selected_book) : getResources()
                        .getString(R.string.fold_selected_num, selectCounts));
            }
        }
    }

    /*
     * 按所选排序方式重新排列书架
     */
    private void refreshSort(final int sortType) {
        // Rewrites shelf order on a worker thread. Type 1 sorts by sort pinyin; 2 puts folders
        // first; 3 sorts by last read time, with a folder using its latest book; 4 puts local
        // books first (onSortByLocal), then online books and folders. Orders start at 1000000, or
        // right after the local books for type 4.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 选择排序
                String sql = "";
                int order = 1000000;
                switch (sortType) {
                    // 选择排序
                    case 1:
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";
                        break;
                    // 选择排序
                    case 2:
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";
                        break;
                    // 选择排序
                    case 3:
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  time desc , sortpinyin";
                        break;
                    // 选择排序
                    case 4:
                        // onSortByLocal writes local books from 1000000 upward and returns the
                        // next free order, so online books and folders follow them.
                        order = onSortByLocal();
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  order by  sortpinyin ";
                        break;
                    default: {
                        break;
                    }
                }

                // Holds the adapter lock for the whole transaction, so the shelf and folder order
                // writes commit together and other synchronized database users wait.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    //不分部门，一起排序。
                    updateBookAndFolderOrder(sql, order);
                    updateBooksInFolderSort(sortType);
                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }

                // Back on the UI thread: refresh, close the progress dialog, scroll to the top and
                // allow the next sort.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        notifyAdapter();
                        mProgressDialogHelper.dismissDialog();
                        mViewGridShelf.smoothScrollToPosition(0);
                        mIsSorting = false;
                    }
                });
            }
        }).start();
    }

    private void refreshTaskInfo() {
        // After the coin tasks refresh, the task strip is redrawn and the shelf is moved, because
        // the strip's height may change the top margin.
        CoinTaskManager.refresh(new CoinTaskManager.TaskRewardCallback() {
            @Override
            public void onSuccess(final int bottomTxtType, int coins) {
                if (taskStatusLayoutManager != null) {
                    taskStatusLayoutManager.refreshView(false);
                    //任务区域刷新后重新调整书架位置
                    setOtherPosition();
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    private void refreshTime() {        //关书后延迟刷新阅读时长
        // One second after the reader closes: offline it only refreshes the read time locally;
        // online it requests sign data, which later calls onUpate.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetInvalid() == true) {
                    LOG.D("readTimeHelper", "关书后刷新阅读时长  NetUtil.isNetInvalid()==true  ");
                    updateTodayReadTime();
                } else {
                    mPresenter.requestSign();
                }
            }
        }, 1000);

    }

    private void removeFolderView() {
        // Removes the overlay and clears the field, so the next folder tap rebuilds it through
        // addFolderView.
        if (mFolderViewFl != null) {
            BookSHUtil.removeFromParent(mFolderViewFl);
            mFolderViewFl = null;
        }
    }

    private void removeSelectedEditBook(BookItemHolder bookItemHolder) {
        ShelfEditManager.getInstance().removeSelected(bookItemHolder);
    }

    final void restoreNormal(AnimationEndCallback callback) {
        //管理：属于从编辑中恢复到初始状态
        isCheckAll = false;
        updateCheckStatus(isCheckAll);
        setEnableRefresh40(true);
        ShelfEditManager.getInstance().removeSelectCountChangeListener(mSelectCountChangeListener);
        if (mBottomLl != null) {
            BookSHUtil.removeFromParent(mBottomLl);
            mBottomLl = null;
        }
        removeFolderView();
        setShelfMode(ShelfMode.Normal);
        mViewGridShelf.setEditable(false);
        ShelfEditManager.getInstance().clearSelected();
        changeCursor();
        if (callback != null) {
            callback.onAnimationEnd();
        }
        changeHeadLayoutStatus();
    }

    private void resumeBookShelf() {
        // Bookshelf only. Closes a refresh spinner left over with no refresh running, re-registers
        // for TTS status, reloads ad and folder state, clears animation guards, and restarts the
        // float, guide and tracking logic. A phone-state permission check is posted 2 seconds
        // later and runs only if still resumed.
        if (!isBookShelf()) return;

        if (!ShelfRefreshManager.getInstance().isRefreshing()) {
            // The spinner is finished only when ShelfRefreshManager has no refresh running, so a
            // refresh in progress keeps its indicator.
            if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                mRefreshLayout.finishRefresh();
            }
        }
        TTSEntryUtils.addStatusListener(this);
        loadAdShelfBook();
        if (null != mFolderViewFl && mFolderViewFl.getVisibility() == View.VISIBLE) {
            changeFolderCursor(mFolderClassName, true);
        }
        mOpenBookAnimationRun = false;
        mEditTopBottomAnimationRun = false;
        reallyShow();

        mShowRecommendDelayed = 0;

        if (mPlayVoiceDrawable != null) {
            mPlayVoiceDrawable.resume();
        }
        BatchDownloadManager.getInstance().start(false);
        BookShelfOpenHelper.handleResume(getActivity());

        if (mBaseShelfTitleBarLayout != null && mBaseShelfTitleBarLayout.getVisibility() != View.VISIBLE) {
            mBaseShelfTitleBarLayout.setVisibility(View.VISIBLE);
        }

        BookshelfNotifier.getInstance().check();

        initOperateFloat();//操作入口

        loadFloatAd();


        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "bookshelf");
        params.put("page_name", "书架页");
        params.put("cli_res_type", "show");
        BEvent.showEvent(params, true, null);

        //广告监播
        if (mShelfBookAdView != null) {
            AdUtil.setLifecycle(mShelfBookAdView, "lifecycle_on_resume");
        }

        if (mAdapterRecyclerList != null) {
            AdUtil.setLifecycle(mAdapterRecyclerList.getFirstAdView(), "lifecycle_on_resume");
            AdUtil.setLifecycle(mAdapterRecyclerList.getSecondAdView(), "lifecycle_on_resume");
        }
        showLoginGuide();

        checkShowAdWallFloat();

        //书架悬浮窗
        showFloatView();
        eventShowFloat();

        showSubscribeGuide();

        if (isShowingLoginGuide()) {
            // While the login tip is visible, message 102002 is sent to the app handler.
            APP.sendEmptyMessage(102002);
        }
        //延迟检查权限
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsOnResume) {
                    checkPermission();
                }
            }
        }, 2000);

        if (PermissionUtils.mPhoneAnnounceView != null) {
            PermissionUtils.removePhoneAnnounceView();
        }

        VideoBookShelfMgr.resetAndReportEntrance();

        checkContinueReadView(false);
    }

    
    /**
     * 恢复任务栏状态
     */
    private void resumeTaskLayout(boolean isRefreshTaskInfo) {
        if (!(isBookShelf())) return;
        // Bookshelf only. When the task layout test is on and the strip has not been closed, the
        // first call with isRefreshTaskInfo true builds the strip; later calls refresh it and
        // reload coin tasks. The shelf is repositioned only when the strip exists and the
        // shelf-activity test does not apply.
        if (ABTestUtil.isTaskLayoutEnabled() && !TaskStatusLayoutManager.Companion.isClosed()) {
            // 初始化或刷新任务栏
            if (taskStatusLayoutManager == null) {
                if (isRefreshTaskInfo) {
                    addTaskStatusLayout();
                    setOtherPosition();
                }
            } else {
                taskStatusLayoutManager.initTaskTop(isRefreshTaskInfo);
                taskStatusLayoutManager.showTaskList(false);
                refreshTaskInfo();
            }
        }
        if (ABTestUtil.isShelfActivityEnabled() && !TaskStatusLayoutManager.Companion.isClosed()) {
            return;
        }
        if (taskStatusLayoutManager == null) return;
        setOtherPosition();
    }

    
    
    private void setDataEditMode() {
        // Starts listening to the selection count, sends messages 920046 and 102002, builds or
        // shows both edit bars, reloads, and refreshes an open folder's selection.
        ShelfEditManager.getInstance().addSelectCountChangeListener(mSelectCountChangeListener);
        // The earlier 920046 is removed first, so only one is pending.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);
        showEditTitleBar();
        showBottomBar();
        changeCursor();
        refreshFolderAndTitle();
    }

    //拖拽解散文件夹结束时，删除空文件夹
    private void setDataForDragDismissFolderEnd(BookItemHolder holder) {
        // Deletes the source folder if the drag emptied it and reloads. The folder-dismiss
        // listener is told on the next pre-draw, after the grid has laid out the new data, and the
        // listener removes itself.
        if (holder != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(holder.folderId);
            changeCursor();
            ViewTreeObserver observer = mViewGridShelf.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    mViewGridShelf.folderDismissing = false;
                    if (mIGridFolderDismissListener != null) {
                        mIGridFolderDismissListener.onDismiss(2);
                    }
                    return true;
                }
            });
        }
    }

    private void setDataForDragDismissFolderStart(BookItemHolder holder, BookDragView dragView) {
        // Marks the dragged item with shelf type 4 and hands its drag view to the main grid, so
        // the drag continues outside the closing folder.
        if (holder != null && dragView != null) {
            DBAdapter.getInstance().updateShelftype(holder.itemId, 4);
            mViewGridShelf.addDragView(holder, dragView);
            dragView.dragged = true;
        }
    }

    private void setDragViewSelected(BookImageView bookImageView) {
        // A folder selects every book inside it, and a book selects its first holder; each reports
        // its own click label.
        if (bookImageView != null) {
            if (bookImageView.isFolder) {
                CopyOnWriteArrayList<BookItemHolder> items = BookCoverManager.getInstance().getBooksInFolder(bookImageView.mClassName);
                int size = items == null ? 0 : items.size();
                for (int i = 0; i < size; i++) {
                    BookItemHolder itemHolder = items.get(i);
                    if (itemHolder != null) {
                        ShelfEditManager.getInstance().addSelected(itemHolder);
                    }
                }
                ThirdPartyTracker.reportClick("bookshelf_click", "书架", "选择文件夹");
            } else {
                BookItemHolder itemHolder = bookImageView.getChildHolderAt(0);
                if (itemHolder != null) {
                    ShelfEditManager.getInstance().addSelected(itemHolder);
                    ThirdPartyTracker.reportClick("bookshelf_click", "书架", "选择书籍");
                }
            }
        }
    }

    private void setEnableRefresh40(boolean enable) {
        // Turning refresh off also finishes a running refresh, so edit and drag modes never show a
        // live spinner.
        if (mRefreshLayout != null) {
            if (!enable && mRefreshLayout.isRefreshing()) {
                mRefreshLayout.finishRefresh();
            }
            mRefreshLayout.setEnableRefresh(enable);
        }
    }

    private void setFrsitToTop(long delayed) {
        // 延迟滚动到顶部
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BookSHUtil.isTimeSort()) {
                    mViewGridShelf.smoothScrollToPosition(0);
                    if (recyclerViewBookSelf != null) {
                        recyclerViewBookSelf.smoothScrollToPosition(0);
                    }
                }
                GridView currentFolderGrid = getCurrentFolderGrid();
                if (currentFolderGrid != null) {
                    currentFolderGrid.smoothScrollToPosition(0);
                }
            }
        }, delayed);
    }

    private void setOtherPosition() {
        // Re-applies the top margin to both layouts, for example after the task strip changes
        // height. Both margins come from getViewGridShelfTopMargin.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp.topMargin = getViewGridShelfTopMargin();
        mViewGridShelf.setLayoutParams(flp);
        FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp1.topMargin = getViewGridShelfTopMargin();
        recyclerViewBookSelf.setLayoutParams(flp1);
    }

    private void setShelfMode(ShelfMode newMode) {
        // The fragment and ShelfEditManager must agree on the mode, because adapters and folder
        // grids read it from the manager.
        mShelfMode = newMode;
        ShelfEditManager.getInstance().setShelfMode(mShelfMode);
    }

    private void sheMoveToFolderParams() {
        // Keeps the move-to-folder sheet below the title bar after multi-window changes.
        if (mMoveToFolderContentView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMoveToFolderContentView.getLayoutParams();
            lp.topMargin = mTitleBarHeight;
            mMoveToFolderContentView.setLayoutParams(lp);
        }
    }

    private void showAdWallFloatView() {
        // Shows the ad wall, reports its exposure, and hides the operation float so the two never
        // show together.
        if (null != mAdWallFloat && ((View) mAdWallFloat).getVisibility() != View.VISIBLE) {
            ((View) mAdWallFloat).setVisibility(View.VISIBLE);
        }

        // 广告墙浮层显示了
        ThirdPartyTracker.reportShow("\u4e66\u67b6", "item", "\u6d6e\u5c42\u5e7f\u544a\u5899",
                "\u5e7f\u544a\u5899", "\u5165\u53e3");

        hideFloatView();
    }

    private void showBookShelfMenu() {
        showBookShelfMenu(false);
    }

    private void showBookShelfWindow() {
        // Bookshelf only, never over a guide, and never in an edit mode. With bit 0 of the stored
        // flag set, it tries the "10oduf" config for the default window, then "10" for the update
        // window. With bit 0 clear, only flag 0 shows the update window. Example: flag 2 shows
        // nothing. Both need a network.
        if (!isBookShelf()) return;
        //引导蒙层显示时不弹窗
        if (mGuideUI != null && mGuideUI.isShowing()) {
            return;
        }
        int flag = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        if (!BookCityWindowHelper.canShow()) {
            return;
        }
        if (mShelfMode == ShelfMode.Edit_Normal
                || mShelfMode == ShelfMode.Eidt_Drag) {
            return;
        } else {
            if ((flag & 1) == 1) {
                String config = ChannelConfigManager.getInstance().getConfig("10oduf");
                //不为空，不为关闭
                if (!TextUtils.isEmpty(config) && Device.getNetType() != -1) {
                    initBookShelfWindow(0);
                } else {
                    config = ChannelConfigManager.getInstance().getConfig("10");
                    if (!TextUtils.isEmpty(config) && Device.getNetType() != -1) {
                        initBookShelfWindow(1);
                    }
                }
            } else if (flag == 0 || (flag & 3) == 3) {
                String nowConfig = ChannelConfigManager.getInstance().getConfig("10");
                if (!TextUtils.isEmpty(nowConfig) && Device.getNetType() != -1) {
                    initBookShelfWindow(1);
                }
            }
        }
    }

    private void showBottomBar() {
        // Built on first use in the activity content, then it slides up from below over 150 ms.
        // Later calls animate only if the bar is INVISIBLE, so a visible bar is not re-animated.
        boolean needAnim = true;
        if (mBottomLl == null) {
            LinearLayout shelfBottom = (LinearLayout) ((LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_bottom_linearlayout, null, false);
            mBottomLl = (EditShelfBottomLayout) shelfBottom.findViewById(R.id.bottom_ll);
            mBottomLl.setPresenter(mPresenter);
            mBottomLl.setOnBottomClickListener(mPresenter);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height),
                    Gravity.BOTTOM);
            getActivity().addContentView(shelfBottom, layoutParams);
            updateBottomBarStatus();
        } else {
            needAnim = mBottomLl.getVisibility() == View.INVISIBLE;
        }
        if (needAnim) {
            mBottomLl.setVisibility(View.VISIBLE);
            AnimationUtil.translate(mBottomLl, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, ANIMATION_BOTTOMBAR_DURATION, null);
        }
    }

    private void updateBookCover(String url, boolean isCache) {
        // Refreshes covers whose path matches, first among the grid's visible children and then in
        // an open folder page, stopping at the first match in each. Empty or null paths are
        // ignored.
        if (url == null || url.equals("")) {
            return;
        }

        if (mViewGridShelf != null && mViewGridShelf.isShown()) {
            int firstPos = mViewGridShelf.getFirstVisiblePosition();
            int lastPos = mViewGridShelf.getLastVisiblePosition();
            BookImageView bView = null;
            for (int index = 0; index <= (lastPos - firstPos); index++) {
                // Index runs from 0 over visible children. Skipped indexes and real ad cells are
                // passed over; a cell that is neither a book nor an ad keeps the previous bView.
                if (BookSHUtil.isSkippedPosition(index)) {
                    continue;
                } else if (BookSHUtil.isAdPosition(index)) {
                    if (mViewGridShelf.getChildAt(index) instanceof IAdView) {
                        continue;
                    }
                } else if (mViewGridShelf.getChildAt(index) instanceof BookImageView) {
                    bView = (BookImageView) mViewGridShelf.getChildAt(index);
                }
                if (refreshCover(bView, url, isCache)) {
                    break;
                }
            }
        }

        if (mFolderViewFl != null && mFolderViewFl.isShown()) {
            ViewGridFolder folderGrid = getCurrentFolderGrid();
            if (folderGrid != null) {
                int firstPos = folderGrid.getFirstVisiblePosition();
                int lastPos = folderGrid.getLastVisiblePosition();
                for (int i = 0; i <= (lastPos - firstPos); i++) {
                    BookImageView bView = (BookImageView) folderGrid.getChildAt(i);
                    if (refreshCover(bView, url, isCache)) {
                        break;
                    }
                }
            }
        }
    }

    private void updateEditFolderSelectCounts() {
        // Only with a folder page on screen: its title count is copied from the matching folder
        // cover on the shelf.
        if (isFolderShow()) {
            ViewGridFolder folderGrid = getCurrentFolderGrid();
            if (folderGrid != null) {
                BookImageView folderView = mViewGridShelf.getFolderView(folderGrid.getFolderName());
                if (folderView != null) {
                    refreshFolderTitleSelectCounts(folderView.mFolderSelectedBookCounts);
                }
            }
        }
    }

    private void startOpenBookViewEndAnim(final boolean isStart, final boolean sameBook) {
        // Without an overlay there is nothing to do. Without a landing point the overlay is
        // cleared at once; otherwise the close animation runs and, with isStart set, asks
        // BookShelfOpenHelper to open the book.
        if (mOpenBookView == null)
            return;

        if (!mOpenBookView.isFirstPointSetted()) {
            onCloseBookAnimationEnd();
        } else {
            mOpenBookView.endAnim(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    onCloseBookAnimationEnd();
                    if (isStart) {
                        BookShelfOpenHelper.openBook(getActivity(), sameBook);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            }, mBookShelfAnimBean);

        }
    }

    private void showFolderAnimation() {
        // Shows the overlay, scales in the background and slides the content up. When the slide
        // ends, the current page is wired and the folder title shows the selected count from its
        // shelf cover.
        mFolderViewFl.setVisibility(View.VISIBLE);
        mFoldViewBg.setVisibility(View.VISIBLE);

        AnimationUtil.scaleIn(mFoldViewBg, 0.0f, 1.0f, ANIMATION_DURATION, false, null);

        AnimationUtil.translateIn(mFoldContentView, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f, ANIMATION_DURATION,
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        refreshFolderSelectAllTv();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewGridFolder gridView = (ViewGridFolder) mFolderViewPager.findViewById(mFolderViewPager.getCurrentItem());
                        if (gridView != null) {
                            gridView.setBaseFragment(BaseFAVFragment.this);
                            gridView.setFolderChangeListener(mINotifyFolderListener);
                            gridView.setDismissListener(mIDismissFolderLitener);
                            gridView.setLongClickListener(mILongClickListener);
                            gridView.setClickItemListener(mListener_ClickItem);

                            // Follows the edit mode in ShelfEditManager, so a folder opened during
                            // Edit_Normal has selectable covers.
                            gridView.setEditable(ShelfEditManager.getInstance().getMode() == ShelfMode.Edit_Normal);

                            BookshelfFolderAdapter adapter = (BookshelfFolderAdapter) gridView.getAdapter();
                            if (mViewGridShelf != null) {
                                BookImageView folderView = mViewGridShelf.getFolderView(gridView.getFolderName());
                                if (folderView != null) {
                                    int folderSelectCount = folderView.mFolderSelectedBookCounts;
                                    refreshFolderTitleSelectCounts(folderSelectCount);
                                }
                            }
                        }
                    }
                });
        refreshFolderSelectAllTv();
    }

    private void showMoveToFolderAnimation(boolean isFolderEmpty, final int clickIndex) {
        // Resets the processing flag, fades in and slides up. On start the title shows the
        // selected count. On end, with no folders, with creation allowed, with no dismiss running
        // and with nothing processing, the create dialog opens automatically.
        isMoveToFolderProcessing = false;
        mMoveToFolderFl.setVisibility(View.VISIBLE);
        mMoveToFolderViewBg.setVisibility(View.VISIBLE);
        AnimationUtil.scaleIn(mMoveToFolderViewBg, 0.0f, 1.0f, ANIMATION_DURATION, false, null);

        AnimationUtil.translateIn(mMoveToFolderContentView, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f, ANIMATION_DURATION, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        int selectCount = ShelfEditManager.getInstance().getSelectedCount();
                        refreshMoveFolderTitle(selectCount);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (clickIndex == 0 && !isFolderEmpty && mIsDismissFolderOnlyStart == false && !isMoveToFolderProcessing)
                            createFolder(getActivity());
                    }

                });
    }

    private void showEditView() {
        // Not available during a folder drag. Replaces the title with the editor, then after the
        // fade focuses it, cuts text over 10 characters, limits input to 10, selects everything
        // and raises the keyboard. Example: "ABCDEFGHIJKL" becomes "ABCDEFGHIJ".
        if (isFoldDraging()) {
            return;
        }
        String folderName = mFoldNameTv.getText().toString();
        mFoldNameEtv.setText(folderName);
        mFoldNameTv.setVisibility(View.INVISIBLE);
        mFoldNameLL.setVisibility(View.VISIBLE);
        mFoldNameEtv.addTextChangedListener(mTextWatcher);
        AnimationUtil.fadeIn(mFoldNameLL, 0.0f, 1.0f, 1.0f, 1.0f, 200, true, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFoldNameEtv.post(new Runnable() {
                    @Override
                    public void run() {
                        mFoldContentView.setOnClickListener(mBookShelfClickListener);
                        mFoldNameEtv.setFocusableInTouchMode(true);
                        mFoldNameEtv.requestFocus();

                        String editStr;
                        if (mFoldNameEtv.getText() == null) {
                            editStr = "";
                        } else {
                            editStr = mFoldNameEtv.getText().toString();
                        }

                        if (editStr.length() > 10) {
                            editStr = editStr.substring(0, 10);
                            mFoldNameEtv.setText(editStr);
                        }
                        try {
                            Util.limitInputLength(mFoldNameEtv, 10);
                            mFoldNameEtv.setSelection(mFoldNameEtv.getText().length());
                            mFoldNameEtv.selectAll();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        mFoldNameEtv.setHighlightColor(ThemeManager.getInstance().getColor(R.color.shelf_fodler_name_edit_hight));

                        // Raising the keyboard is posted once more, so it happens after focus has
                        // been applied.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtil.requestVirtualKeyboard(getActivity(), mFoldNameEtv);
                            }
                        });
                    }
                });
            }
        });

    }

    private void updateFolderName() {
        // A trimmed, non-empty, changed name that passes isFolderExist renames the folder in the
        // name list, title, shelf items and book classes, then re-binds the page. Empty or
        // unchanged text leaves everything as is.
        String editStr = mFoldNameEtv.getText().toString().trim();
        if (!TextUtils.isEmpty(editStr) && !editStr.equals(mFolderClassName)) {
            if (isFolderExist(editStr)) {
                return;
            }
            int index = mFolderNamelist.indexOf(mFolderClassName);
            mFolderNamelist.set(index, editStr);
            mFoldNameTv.setText(editStr);
            DBAdapter.getInstance().updateShelfClassByClass(mFolderClassName, editStr);
            DBAdapter.getInstance().updateClass(mFolderClassName, editStr);
            mFolderClassName = editStr;
            ViewGridFolder folder = getCurrentFolderGrid();
            folder.renameFolder(mFolderClassName);
            changeFolderCursor(mFolderClassName);
        }

    }

    private void showFloatView() {
        // Shows the float only when wanted, when the login tip is hidden and when the ad wall is
        // not allowed. A float closed by the user stays hidden because closing clears
        // isNeedShowFloatView.
        if (!isNeedShowFloatView) {
            return;
        }

        if (isShowingLoginGuide()) {
            return;
        }

        if (isShowAdWallFloatView()) {
            return;
        }

        if (mAdFloatContainer != null && mAdFloatContainer.getVisibility() != View.VISIBLE) {
            mAdFloatContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateCheckStatus(boolean isCheckAll) {
        // Keeps the field and the bottom bar's check box the same; mBottomLl may not exist yet.
        this.isCheckAll = isCheckAll;
        if (mBottomLl != null)
            mBottomLl.setCheckAll(isCheckAll);
    }

    private void tryDeleteBook(final Activity context, final boolean isForever, int countSelected) {
        // Deletion starts only when event 11 brings a Boolean extra and isForever is set; that
        // extra becomes the keep-files flag. Every button is reported, and outside the bookshelf a
        // shown dialog is also reported as a popup.
        boolean isShowDialog = BookshelfDialogs.showConfirmDialog(context, getDeleteDialogTitle(), getDeleteDialogMsg(), new IDefaultFooterListener() {

            @Override
            public void onEvent(int buttonClickType, Object extra) {
                boolean isClickConfirmButton = buttonClickType == 11;

                if (isClickConfirmButton && (null != extra) && isForever) {
                    //删除
                    onDeleteSelctedBook(((Boolean) extra).booleanValue());
                }

                buttonClickEvent(buttonClickType);
            }
        });

        if (!isBookShelf() && isShowDialog) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("window_name", "书架短剧删除");
                ThirdPartyTracker.trackEvent("pop_window", jo);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    private void stopAndReleaseTTSWhenBookIsDeleted(boolean needRelease) {
        // Reads the saved TTS book and, when it is among the selected books and needRelease is
        // true, releases TTS. Any error is logged so deletion still goes on.
        try {
            TTSSaveBean ttsSaveBean = UtilTools.getTTSBeanFromSp();
            if (ttsSaveBean == null || TextUtils.isEmpty(ttsSaveBean.getFilePath())) {
                return;
            }
            if (!isTTSBookIsDeleted(ttsSaveBean.getFilePath())) {
                return;
            }
            if (needRelease) {
                TTSEntryUtils.releaseWhenSpecialStatusIsOccured();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void showLoadProgressBar(final String msg) {
        // The dismiss listener clears mIsLoading whichever way the dialog closes.
        mProgressDialogHelper.showDialog(msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsLoading = false;
            }
        });
    }

    private void showProgressDialog2(final String msg,
                                     DialogInterface.OnDismissListener dis) {
        mProgressDialogHelper.showDialog(msg, dis);
    }

    private void tryNotifyViewPager() {
        // In time sort an open folder reloads from its first folder name, because the order may
        // have changed while reading.
        if (BookSHUtil.isTimeSort()) {
            if (mFolderViewFl != null && mFolderViewFl.getVisibility() == View.VISIBLE) {
                notifyFolderViewPager(null);
            }
        }
    }


    private void toChangeSort(int sortType) {
        // Maps the menu choice to a stored sort mode: 1 to 1, 2 to 2, 3 to 4 and 4 to 3. The
        // re-sort runs in the background while the mode is saved and reported. A sort already
        // running drops the request.
        if (mIsSorting) return;
        mIsSorting = true;
        mProgressDialogHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);

        ArrayMap<String, String> param = new ArrayMap<String, String>();
        switch (sortType) {
            case 1:
                param.put("tg", "2");
                changeSort(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                param.put("tg", "3");
                changeSort(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                param.put("tg", "4");
                changeSort(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                param.put("tg", "1");
                changeSort(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
        }

        BEvent.event("mu04", param);
    }

    private void showSort(MenuItem item) {
        // Same mapping as toChangeSort, keyed by the menu item's id.
        if (mIsSorting) return;
        mIsSorting = true;
        mProgressDialogHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);

        ArrayMap<String, String> param = new ArrayMap<String, String>();
        switch (item.mId) {
            case 1:
                param.put("tg", "2");
                changeSort(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                param.put("tg", "3");
                changeSort(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                param.put("tg", "4");
                changeSort(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                param.put("tg", "1");
                changeSort(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
        }
        BEvent.event("mu04", param);
    }

    private void showWifiSendBookActivity() {
        // Opens Wi-Fi transfer with a left-push transition.
        Intent intent = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(intent);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    private void updateBooksInFolderSort(int sortType) {
        // Re-orders the books inside every folder in the same transaction as the shelf sort. Types
        // 1 and 2 sort by pinyin, then by read time; type 3 by read time; type 4 puts local books
        // (id 0, excluding type 13) before online ones. Each folder starts at 1000000.
        String sortSql = "";
        String sortSql_books = "";
        switch (sortType) {
            case 1:
            case 2:
                sortSql = "select id , name , ext_txt3 from booklist where class == ?  order by ext_txt3 , readlasttime desc ";
                break;
            case 3:
                sortSql = "select id , name , readlasttime from booklist where class == ?  order by readlasttime desc  , ext_txt3";
                break;
            case 4:
                sortSql = "select id , name , bookid from booklist where class == ?  and bookid == 0  and type != 13 order by ext_txt3";
                sortSql_books = "select id , name , bookid from booklist where class == ?  and bookid != 0  order by ext_txt3";
                break;
            default:
                break;

        }

        // With no folders there is nothing to re-order.
        ArrayList<String> flist = DBAdapter.getInstance().queryShelfItemAllClass();
        if (flist == null || flist.isEmpty()) {
            return;
        }
        for (String fname : flist) {
            int insertorder = updateFolderBookOrder(sortSql, fname, 1000000);

            if (sortType == 4) {
                updateFolderBookOrder(sortSql_books, fname, insertorder);
            }
        }
    }

    private int updateFolderBookOrder(String sortSql, String fname, int insertorder) {
        // Writes consecutive orders from insertorder to each book of the folder in query order and
        // returns the next free order, so a second query can continue from there. Example: three
        // books from 1000000 return 1000003.
        String[] params = {fname};

        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(sortSql, params);
        int _id = -1;
        while (cursor.moveToNext()) {
            if (_id == -1) {
                _id = cursor.getColumnIndex("id");
            }
            int id = cursor.getInt(_id);
            DBAdapter.getInstance().updateShelfOrderInFolderById(id, insertorder);
            insertorder++;
        }
        Util.close(cursor);
        return insertorder;
    }

    /**
     * 按查询结果的顺序重新编排书架上图书和文件夹的顺序
     */
    private void updateBookAndFolderOrder(String sql, int orderid) {
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        // Writes consecutive orders in query order: type 1 rows update a book by id, type 2 rows
        // update a whole folder by class. Other types are skipped, but the counter still advances.
        if (cursor != null && cursor.getCount() > 0) {
            int _id = -1;
            int _type = -1;
            int _class = -1;
            int tempid = orderid;
            while (cursor.moveToNext()) {
                if (_id == -1) {
                    _id = cursor.getColumnIndex("shelfItemId");
                }
                if (_type == -1) {
                    _type = cursor.getColumnIndex("shelfItemType");
                }
                if (_class == -1) {
                    _class = cursor.getColumnIndex("shelfItemClass");
                }
                int bid = cursor.getInt(_id);
                int type = cursor.getInt(_type);
                String className = cursor.getString(_class);
                if (type == 1) {
                    DBAdapter.getInstance().updateShelfOrderById(bid, tempid);
                } else if (type == 2) {
                    DBAdapter.getInstance().updateShelfOrderByClass(className, tempid);
                }
                tempid++;
            }
        }

        Util.close(cursor);
    }

    /**
     * 更新阅读任务
     */
    private void updateTodayReadTime() {
        // With a task strip, the task layout is refreshed before the sign bar updates its read
        // time.
        if (isBookShelf() && taskStatusLayoutManager != null) {
            resumeTaskLayout(false);
        }
        if (mShelfTopBar != null) {
            mShelfTopBar.updateReadTime();
        } else {
            LOG.D("readTimeHelper", "mShelfTitleBarLayout is null  ");
        }
    }

    private void updateTopEditLayoutSelectedNum(int num) {
        // Shows "N selected" for a positive count and the default title otherwise.
        if (mTitleSelectedNum != null) {
            mTitleSelectedNum.setText(num > 0 ? getSelectString(num) : getSelectTitleString());
        }

    }

    public boolean canGoBack() {
        // True only while a book-city window exists and can handle Back itself.
        return mBkWdControl != null && mBkWdControl.canGoBack();
    }

    public void changeCursor() {
        changeCursor(false);
    }


    /**
     * 进入/退出编辑模式
     * 主动退出的时候参数都为null
     */
    public void changeStatus(ShelfMode newMode, BookImageView imgv, AnimationEndCallback endCallback) {
        // Entry point for every mode switch; the quick-click timer is reset before and after.
        // Normal closes overlays and bars. Drag disables refresh and goes from Edit_Normal or
        // Normal. Edit_Normal disables refresh, builds the edit UI and refreshes the visible
        // layout.
        Util.resetLastClickTime();
        if (newMode == ShelfMode.Normal) {  // 普通模式
            onNormalMode(endCallback);
        } else if (newMode == ShelfMode.Eidt_Drag) {  // 拖动
            setEnableRefresh40(false); // 拖动模式屏蔽刷新功能
            if (mShelfMode == ShelfMode.Edit_Normal) {  // 编辑模式转拖动模式
                onEditDragAgainMode();
            } else if (mShelfMode == ShelfMode.Normal) {   // 普通模式转拖动模式
                onEditDragMode(imgv);
            }
            changeHeadLayoutStatus();
        } else if (newMode == ShelfMode.Edit_Normal) {    // 编辑模式
            setEnableRefresh40(false); // 编辑模式屏蔽刷新功能
            onEditNormalMode(imgv);
            if (!isListShelf()) {
                // In grid mode the adapter is refreshed only when a voice icon is active, so its
                // cover redraws in edit state.
                if (mPlayVoiceDrawable != null && mAdapterGridList != null) {
                    mAdapterGridList.notifyDataSetChanged();
                }
                updateEditFolderSelectCounts();
            } else {
                if (mAdapterRecyclerList != null) {
                    mAdapterRecyclerList.notifyDataSetChanged();
                }
            }
            changeHeadLayoutStatus();
        }
        Util.resetLastClickTime();
    }

    protected boolean dataChange() {
        return BookCoverManager.getInstance().isDataChanged();
    }

    public void dismissEditTopBottomBarIfShow() {
        // Closes the edit bars when either one is visible; Back and other external callers use
        // this.
        boolean bottomShown = mBottomLl != null
                && (mBottomLl.isShown() || mBottomLl.getVisibility() == View.VISIBLE);
        boolean topShown = mEditTopLayout != null
                && (mEditTopLayout.isShown() || mEditTopLayout.getVisibility() == View.VISIBLE);
        if (bottomShown || topShown) {
            dismissEditTopBottomBar(null, false);
        }
    }

    // 埋点：进入书架页
    protected void enterPage() {
        // Reports entering the page; JSON errors are ignored.
        try {
            JSONObject object = new JSONObject();
            object.put("position", "书架");
            MineRely.sensorsTrack("enter_Page", object);
        } catch (Exception e) {
        }
    }

    public void hideLoginGuide() {
        // 关闭登录提示
        if (mLoginTips != null && mLoginTips.isShowing()) {
            mLoginTips.dismiss();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.todayReadTimeBroadCast",
                "com.torbedor.iReader.dj.signBroadCast", "dj.action.preference_sex_change",
                "dj.action.ad_strategy_change", "dj.action.ad.wall.destroy",
                "com.torbedor.iReader.dj.privilegeBroadCast", "com.torbedor.iReader.dj.unlockprivilegeBroadCast",
                "action_has_real_read");
    }

    public void dismissFolderAnimation(BookItemHolder holder, BookDragView dragView) {
        // Closes the overlay and removes it once it has closed.
        dismissFolderAnimation(holder, dragView, true);
    }

    @Override
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected ViewGridBookShelf getViewGridShelf() {
        // Subclasses can return a different grid; addViewGridShelf configures whatever comes back.
        return new ViewGridBookShelf(getActivity());
    }

    public BookshelfGridAdapter getAdapterGridList() {
        // Subclasses can supply their own grid adapter; this fragment is passed as the action
        // listener.
        return new BookshelfGridAdapter(getActivity(), this);
    }

    protected String getSelectString(int num){
        return getResources().getString(R.string.shelf_fold_selected_num, num);
    }

    protected String getSelectTitleString(){
        return getResources().getString(R.string.shelf_selected_none_book);
    }

    public IAdView getShelfBookAdView() {
        // Created on first call from the ad proxy and cached. mAdProxy must already exist, which
        // onCreate ensures through initAd.
        if (mShelfBookAdView == null) {
            mShelfBookAdView = mAdProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFBOOK");
        }
        return mShelfBookAdView;
    }

    public ShelfAlbum getShelfOneAlbum() {
        return mPresenter.getShelfOneAlbum();
    }

    public int getGridViewScrollOffset() {
        // Scroll distance of the grid in pixels: whole rows above the first visible cell times the
        // cover height, plus the hidden part of the first child, plus the top padding. Example:
        // position 7, 3 columns, child top -40, height 300, padding 20 gives 40 + 600 + 20 = 660.
        int row = (int) (mViewGridShelf.getFirstVisiblePosition() / mViewGridShelf.getNumColumns());
        int offsetY = 0;
        View view = mViewGridShelf.getChildAt(0);
        if (view != null) {
            offsetY = 0 - view.getTop();
        }
        return offsetY + row * BookImageView.mImageViewHeight + mViewGridShelf.getPaddingTop();
    }

    protected BookDeleteThread getDeleteThread(boolean isCheckTTSBook) {
        // The default thread reports to this fragment's handler, with the TTS check flag from the
        // caller.
        return new BookDeleteThread(getHandler(), isCheckTTSBook, true);
    }

    protected String getDeleteDialogTitle() {
        return APP.getString(R.string.remove_book);
    }

    protected String getDeleteDialogMsg() {
        return APP.getString(R.string.bookshelf_dialog_delete_book);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookshelf);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookshelf);
    }

    public int getHeadHeight() {
        return mViewShelfHeadParent.getHeadHeight();
    }

    protected int getViewGridShelfTopMargin(){
        // 124 dp when the read-task test is on, the strip is not closed, and either a reading task
        // exists or the strip's read-task view is visible; 80 dp otherwise.
        ReadGoldTask readGoldTask = ReadTaskManager.getInstance().getTask("reading_task");
        if(ABTestUtil.isReadTaskTest() && !TaskStatusLayoutManager.Companion.isClosed()
        ) {
            if (readGoldTask!=null){
                return Util.dipToPixel2(124);
            }else {

                if(taskStatusLayoutManager!=null   && taskStatusLayoutManager.getMReadTaskStatus()!=null
                && taskStatusLayoutManager.getMReadTaskStatus().getVisibility()== View.VISIBLE) {
                    return Util.dipToPixel2(124);
                }
                else {
                    return Util.dipToPixel2(80);
                }
            }
        }else{
            return Util.dipToPixel2(80);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        switch (msg.what) {
            // Reload and close any progress dialog, for example after a bulk change finishes.
            case 207:
                changeCursor();
                mProgressDialogHelper.dismissDialog();
                break;
            case 208:
                showProgressDialog2((String) msg.obj, null);
                break;
            case 25:
                msgMoveToFirst();
                break;
            // Clears the forced-refresh mark before applying the update count, so later
            // refresh-finish messages can replay counts again.
            case 116:
                mIsUpdateCorner = false;
                chapHaveNew(msg.obj instanceof Integer ?
                        (Integer) msg.obj : 0);
                break;
            case 455:
                // An evaluation dialog shown here consumes the message; otherwise the base class
                // handles it.
                if (ReadEvaluationHelper.canShowEvaluation((Long) msg.obj)
                        && MineRely.showEvaluationDialog(false, "书架") != null) {
                    break;
                }
                ret = super.handleMessage(msg);
                break;
            case 8005:
            case 10010:
                // An open folder reloads and closes if it became empty, then the shelf reloads.
                if (mFolderViewFl != null && mFolderViewFl.isShown()) {
                    changeFolderCursor(mFolderClassName, true);
                }
                changeCursor();
                break;
            case 70100:
                msgHeadRecommendGuide();
                break;
            case 102001:
                // Requests sign data only while the presenter's view is attached and the feature
                // flag is on.
                if (mPresenter.isViewAttached() && FeatureFlags.isEnabled()) {
                    mPresenter.requestSign();
                }
                break;
            case 11001:
            case 210002:
                // Hides the continue-reading popup only while resumed.
                if (mIsOnResume) {
                    setColdPopGone();
                }
                break;
            case 11002:
                if (mIsOnResume && ColdReadManager.shouldShowContinueRead()) {
                    checkContinueReadView(true);
                }
                break;
            case 910030:
                onNviAgain();
                break;
            case 920006:
                BookItemHolder select = mCurrSelectedBookHolder;
                // Additions of the book currently selected are silent, and such a message does not
                // even reload the shelf; others toast unless BookAddedChecker skips it, then
                // reload.
                if (select != null && select.bookId == msg.arg1) {
                    break;
                }
                if (!BookAddedChecker.shouldSkipToast(msg.arg1)) {
                    APP.showToast(getString(R.string.add_bookshelf_succ));
                }
                changeCursor();
                break;
            case 920024:
            case 124:
                // Reloads the manager's data before notifying, so the adapter reads fresh entries.
                BookCoverManager.getInstance().reload();
                notifyAdapter();
                break;
            case 920026:
            case 123:
                BookItemHolder select2 = mCurrSelectedBookHolder;
                // Download-complete toast: skipped for the selected book or when BookAddedChecker
                // skips it. It uses the book name, or the file name without its extension when no
                // name is given.
                if (select2 != null && select2.bookId == msg.arg1) {
                    break;
                }
                if (BookAddedChecker.shouldSkipToast(msg.arg1)) {
                    break;
                }
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String bookName = bundle.getString("book_file_name");
                    if (TextUtils.isEmpty(bookName)) {
                        APP.showToast(FILE.getNameNoPostfix(bundle.getString("book_file_path"))
                                + getResources().getString(R.string.download_complete));
                    } else {
                        APP.showToast(bookName + getResources().getString(R.string.download_complete));

                    }
                }
                break;
            case 1111113:
                SoftUpdateManager.checkUpdate(this);
                break;
            case 1111115:
                onBookShelfAnim(msg);
                break;
            case 120:
                // Drops the pending auto-open when the failed file's name is part of the last
                // tapped book's path.
                BookItemHolder lastClick = mLastClickBookHolder;
                if (lastClick != null
                        && lastClick.bookPath.contains(FILE.getNameNoPostfix((String) msg.obj))) {
                    mLastClickBookHolder = null;
                }
                ret = super.handleMessage(msg);
                break;
            case 121:
            case 920021:
                // The download info's file path selects which covers refresh their progress.
                DOWNLOAD_INFO downloadInfo = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                updateBookCover(downloadInfo.filePathName, false);
                break;
            case 122:
            case 920022:
                ebkDownloadFinish(msg);
                break;
            case 201:
                showProgressDialog2(APP.getString(R.string.tip_bookshelf_removeAll_book), null);
                break;
            case 202:
                changeStatus(ShelfMode.Normal, null, null);
                mProgressDialogHelper.dismissDialog();
                break;
            case 203:
                msgOpenBook();
                break;
            case 204:
            // Consumed without action, so the base class does not handle them.
            case 3003:
                break;
            case 3002:
            case 3004:
            case 10110:
            case 10111:
            case 10112:
                changeCursor();
                break;
            case 10113:
                // A finished refresh closes the spinner, reloads, and replays a saved
                // chapter-update count unless a forced refresh marked it.
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.finishRefresh();
                }
                changeCursor();
                if (!mIsUpdateCorner && mUpdateCount > 0) {
                    chapHaveNew(mUpdateCount);
                }
                break;
            case 10114:
                // Same as 10113 without the reload.
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.finishRefresh();
                }
                if (!mIsUpdateCorner && mUpdateCount > 0) {
                    chapHaveNew(mUpdateCount);
                }
                break;
            case 920043:
                // Opening the menu needs an attached view.
                if (mPresenter.isViewAttached()) {
                    showBookShelfMenu();
                }
                break;
            case 920044:
                if (mPresenter.isViewAttached()) {
                    onSearchClick(msg.getData() != null ? msg.getData().getString("searchName", "") : "");
                }
                break;
            case 920045:
                startOpenBookViewEndAnim(true, false);
                break;
            default:
                ret = super.handleMessage(msg);
                break;
        }
        return ret;
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        if ("com.torbedor.iReader.dj.todayReadTimeBroadCast".equals(intent.getAction())) {
            // 阅读时长
            LOG.D("readTimeHelper", "书架收到了阅读时长刷新消息");
            updateTodayReadTime();
        } else if ("com.torbedor.iReader.dj.signBroadCast".equalsIgnoreCase(intent.getAction())) {
            mPresenter.requestSign();
        } else if ("dj.action.ad_strategy_change".equalsIgnoreCase(intent.getAction())) {
            AdUtil.getAdStrategy(ProxyFactory.createProxy(AdProxy.class), "VIDEO");
        } else if ("dj.action.preference_sex_change".equalsIgnoreCase(intent.getAction())) {
            mPresenter.clearAlbum();
            mPresenter.requestShelfAlbum();
        } else if ("dj.action.ad.wall.destroy".equalsIgnoreCase(intent.getAction())) {
            if (TextUtils.equals(intent.getStringExtra("backType"), "shelf_float")) {
                checkShowAdWallFloat();
            }
        } else if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(intent.getAction())) {
            PrivilegeControl.getInstance().refreshPrivilege();
        } else if ("com.torbedor.iReader.dj.unlockprivilegeBroadCast".equals(intent.getAction())) {
            PrivilegeControl.getInstance().refreshPrivilege();
        } else if ("action_has_real_read".equals(intent.getAction())) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "开书成功，收到信息：关闭继续阅读");
            }
            setColdPopGone();
        }
    }

    protected void initOperateFloat() {
        // Requests the operation float once. With no item from the server, the ad float is used
        // instead; with an item, an operation float is shown and its exposure reported. Either is
        // posted to the app handler, so views are built on the main thread.
        if (mIsInitOperateFloatAd) {
            return;
        }
        mIsInitOperateFloatAd = true;
        OperateFloatFetcher.getInstance().request(new OperateFloatFetcher.FetchCallback() {
            @Override
            public void onSuccess(FloatWindowItem item) {
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (item == null) {
                            initAd();
                            initAdFloat();
                            loadFloatAd();
                        } else {
                            addFloatView(createOperateFloatView(item));
                            eventShowFloat();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                mIsInitOperateFloatAd = false;
            }
        });
    }

    public void initTheme() {
        // Applies the theme to the grid and header, then adds or removes the theme decoration. A
        // new decoration starts translated to match the current scroll: offset = -top + first *
        // height + header height, clamped at 0.
        mViewGridShelf.applyTheme();
        mViewShelfHeadParent.applyTheme();
        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_decoration)) {
            if (mDecorationView == null || mDecorationView.getParent() == null) {
                mDecorationView = new View(getContext());
                mDecorationView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width), ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));
                params.gravity = Gravity.LEFT;
                params.leftMargin = Util.dipToPixel(getResources(), 100);
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    params.topMargin = Util.getStatusBarHeight();
                }
                mRootView.addView(mDecorationView, params);
                if (mViewGridShelf!=null){
                    int first = mViewGridShelf.getFirstVisiblePosition();
                    int top = getChildBook() == null ? 0 : getChildBook().getTop();
                    int offsetY = -top + first * BookImageView.BKSH_IMAGE_VIEW_HEIGHT + mViewGridShelf.getHeaderHeight();
                    if (offsetY < 0) {
                        offsetY = 0;
                    }
                    mDecorationView.setTranslationY(-offsetY);
                }
            }
        } else if (mDecorationView != null && mDecorationView.getParent() != null) {
            mRootView.removeView(mDecorationView);
            mDecorationView = null;
        }
    }

    public boolean isDragShow() {
        // True while a drag image is visible in the main grid or the current folder page; clicks,
        // edit done, mode buttons and select all are blocked then.
        if (mViewGridShelf != null && mViewGridShelf.dragImageView != null && mViewGridShelf.dragImageView.isShown()) {
            return true;
        }
        if (getCurrentFolderGrid() != null && getCurrentFolderGrid().dragImageView != null && getCurrentFolderGrid().dragImageView.isShown()) {
            return true;
        }
        return false;
    }

    public boolean isEditingFolderName() {
        if (mFoldNameLL != null && mFoldNameLL.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public boolean isFoldDraging() {
        // Like isDragShow but only for the current folder page.
        if (getCurrentFolderGrid() != null && getCurrentFolderGrid().dragImageView != null && getCurrentFolderGrid().dragImageView.isShown()) {
            return true;
        }
        return false;
    }

    public boolean isFolderShow() {
        if (mFolderViewFl != null && mFolderViewFl.isShown()) {
            return true;
        }
        return false;
    }

    protected boolean isListShelf() {
        // Stored preference, defaulting to list mode (true) when nothing is saved.
        return SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true);
    }

    @Override
    public boolean isLoginGuideShowing() {
        return isShowingLoginGuide();
    }

    public boolean isPullingHead() {
        // The header is being pulled when it is scrolled above 0 but not resting exactly at
        // -HEAD_HEIGHT.
        int sy = mViewShelfHeadParent.getScrollY();
        if (sy < 0 && sy != -ViewShelfHeadParent.HEAD_HEIGHT) return true;
        return false;
    }

    public boolean isShowGridAd() {
        return AdUtil.isShowAd(mAdProxy, "BOOKSHELFBOOK");
    }

    public void jumpToBookStore() {
        // Switches the main tab fragment (index 0) to position 1 after reporting the click.
        ThirdPartyTracker.onEvent("bookshelf_click", "\u4e66\u67b6", "\u6dfb\u52a0\u66f4\u591a\u4e66\u7c4d\u6309\u94ae");
        ((MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0)).setPosition(1);
    }

    public void jumpToWelfare() {
        ((MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0)).setPosition(2);
    }

    /**
     * 强制刷新书架书籍广告
     */
    public void loadAdForceShelfBook() {
        int nNetType = PluginRely.getNetType();
        // Skipped without a network. In grid mode the adapter is refreshed and the grid ad
        // reloads; in list mode both list ad slots reload.
        if (nNetType == -1) {
            return;
        }
        if (!isListShelf()) {
            if (mAdapterGridList != null)
                mAdapterGridList.notifyDataSetChanged();
            AdUtil.loadAdForce(mShelfBookAdView);
        } else {
            if (mAdapterRecyclerList != null) {
                AdUtil.loadAdForce(mAdapterRecyclerList.getFirstAdView());
                AdUtil.loadAdForce(mAdapterRecyclerList.getSecondAdView());
            }
        }
    }

    public void notifyFolderViewPager(String className) {
        // Fills the folder pager from all folder classes. A null name picks the first folder;
        // otherwise the pager starts on that folder. Any drag on the main grid is cancelled first.
        // Selecting a page updates the title and re-wires it through initFolder.
        mFoldViewBg = mFolderViewFl.findViewById(R.id.view_bg);
        mViewGridShelf.hideDragView();
        mViewGridShelf.longPressPosition = -1;
        mViewGridShelf.resetTouchState();
        // Re-queried on each open, so folders added or renamed since are included.
        mFolderNamelist = DBAdapter.getInstance().queryShelfItemAllClass();
        int selItem = 0;
        if (className == null) {
            mFolderClassName = mFolderNamelist.get(0);
        } else {
            mFolderClassName = className;
            selItem = mFolderNamelist.indexOf(className);
        }
        mFoldNameTv.setText(mFolderClassName);
        mFolderViewPager = (FolderViewPager) mFolderViewFl.findViewById(R.id.folder_view_pager);
        mFolderViewPager.bindListener(this);
        if (mFolderPagerAdapter == null)
            mFolderPagerAdapter = new FolderPagerAdapter(getActivity(), mFolderNamelist);
        else {
            mFolderPagerAdapter.setFolderNames(mFolderNamelist);
        }
        mFolderViewPager.setAdapter(mFolderPagerAdapter);
        // 停在第一页时需手动初始化文件夹
        if (selItem == 0) initFolder();
        mFolderViewPager.setCurrentItem(selItem);
        mFolderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                mFoldNameTv.setText(mFolderNamelist.get(position));
                initFolder();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any animation overlay left on screen is hidden before handling the result.
            if (mOpenBookView != null && mOpenBookView.getVisibility() == View.VISIBLE) {
                mOpenBookView.clearAnimation();
                mOpenBookView.setVisibility(View.INVISIBLE);
            }
            boolean isOverStatus = true;
            if (data != null)
                isOverStatus = data.getBooleanExtra("isOverStatus", true);
            switch (requestCode) {
                case 4:
                    boolean isNeedFolderGuide = BookSHUtil.canShowFolderGuide;
                    if (mOpenBookView != null) {
                        if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation || (mBookShelfAnimBean != null && mBookShelfAnimBean.needAnim)) {
                            if(data!=null) {
                                mOpenFailCode = data.getIntExtra("OpenFailCode", 0);
                                mOpenFailMsg = data.getStringExtra("OpenFailMessage");
                            }else{
                                mOpenFailCode=0;
                                mOpenFailMsg=null;
                            }
                            // The close animation plays only on the shelf tab, outside
                            // multi-window, with return state 2 and the folder guide allowed;
                            // otherwise the overlay is cleared straight away.
                            if (!MainTabConfig.isCurrentTabBookshelf() || APP.isInMultiWindowMode || ShelfReturnState.getState() != 2 || !isNeedFolderGuide) {
                                if (MainTabConfig.isCurrentTabBookshelf()) {
                                    BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                                }
                                onCloseBookAnimationEnd();
                                BookSHUtil.canShowFolderGuide = true;
                            } else {
                                mOpenBookAnimationRun = true;
                                mShowRecommendDelayed = 850;
                                startOpenBookViewEndAnim(true, isOverStatus);
                            }
                        } else {
                            mOpenBookAnimationRun = false;
                            if (data != null) {
                                mOpenFailCode = data.getIntExtra("OpenFailCode", 0);
                            }else{
                                mOpenFailCode=0;
                                mOpenFailMsg=null;
                            }
                            BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                        }
                    } else {
                        BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                    }
                    if (isNeedFolderGuide) {
                        checkShowFolderGuide();
                    } else {
                        BookSHUtil.canShowFolderGuide = true;
                    }
                    tryNotifyViewPager();
                    refreshTime();
                    break;
                case 6:
                    if(data!=null){
                        mOpenFailCode = data.getIntExtra("OpenFailCode", 0);
                        mOpenFailMsg = data.getStringExtra("OpenFailMessage");
                    }else{
                        mOpenFailCode=0;
                        mOpenFailMsg=null;
                    }
                    tryNotifyViewPager();
                    // Code 6 plays the close animation only when the animation flag is on, the
                    // bean asks for it and multi-window is off. No book open follows, and the
                    // folder overlay closes.
                    if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation && mBookShelfAnimBean != null && mBookShelfAnimBean.needAnim && !APP.isInMultiWindowMode) {
                        mOpenBookAnimationRun = true;
                        mShowRecommendDelayed = 850;
                        startOpenBookViewEndAnim(false, false);
                        dismissFolderAnimation(null, null);
                    }
                    refreshTime();
                    BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                    break;
                case 8448:
                    PushManager.getInstance().setStatus(0);
                    break;
                case 8453:
                    NetworkUtil.onSettingResult();
                    break;
                case 8464:
                    BookShelfOpenHelper.checkAfterRead(getActivity(), true);
                    break;
                case 16:
                    mPresenter.clearAlbum();
                    mPresenter.requestShelfAlbum();
                    break;
                case 19:
                    tryNotifyViewPager();
                    break;
            }
        } catch (Exception e) {
            mOpenBookAnimationRun = false;
        } finally {
            ShelfReturnState.setState(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DataDeliverListener) {
            mDataDeliverListener = (DataDeliverListener) activity;
        }
        mControl = ((ActivityBase) activity).getWindowControl();
    }

    @Override
    public boolean onBackPress() {
        boolean result = false;
        if (mIsScrolling) {
            result = true;
        } else if (mPresenter.isShowCloudWindow()) {
            mPresenter.dismissCloudWindow();
            result = true;
        } else if (mGuideUI != null && mGuideUI.isShowing()) {
            mGuideUI.dismiss();
            result = true;
        } else if (mBkWdControl != null && mBkWdControl.onBackPress()) {
            result = true;
        } else if (isDragShow()) {
            result = true;
        } else if (isPullingHead()) {
            result = true;
        } else if (mIsScrolling) {
            result = true;
        } else if (mIsDismissFolderOnlyStart) {
            result = true;
        } else if (mMoveToFolderFl != null && mMoveToFolderFl.isShown()) {
            dismissMoveToFolderAnimation(false, null);
            result = true;
        } else if (mFoldNameLL != null && mFoldNameLL.isShown()) {
            changeFolderName();
            result = true;
        } else if (mFolderViewFl != null && mFolderViewFl.isShown()) {
            dismissFolderAnimation(null, null);
            result = true;
        } else if ((mBottomLl != null && mBottomLl.isShown()) || (mEditTopLayout != null && mEditTopLayout.isShown())) {
            dismissEditTopBottomBar(null, false);
            result = true;
        } else if (mAddDialog != null && mAddDialog.isShowing()) {
            hideBookShelfMenu(null);
            result = true;
        }else{
            result = mOpenBookAnimationRun;
        }
        return result;
    }

    @Override
    public void onClickSign(SignData data) {
        if (data != null) {
            String url = data.url;
            if(TextUtils.isEmpty(url)){
                url = URL.URL_BASE_PHP + "/zyuc/sign/index?source=bookshelf";
            }
            BookOpener.openUrl(getActivity(), URL.appendURLParam(url), null);
            SignReporter.report(data.id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialogHelper = new ProgressDialogHelper(getActivity());
        mShowRecommendDelayed = 1000;
        initAd();
        Preloader.start(null);
        BookshelfNotifier.getInstance().init();
        updateBookInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("Fragmetn onCreateView");
        ShelfEditManager.getInstance().clear();
        ShelfEditManager.getInstance().setShelfMode(ShelfMode.Normal);
        mRootView = new FrameLayout(getActivity());
        mRootView.setId(R.id.id_shelf_root_view);
        mTitleBarHeight = ViewShelfHeadParent.TITLE_BAR_HEIGHT;
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            mTitleBarHeight += Util.getStatusBarHeight();
        }
        addRrefreshLayout();
        mEditTitleBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        addShelfBar();
        addRecyclerView();
        addViewGridShelf();
        addShelfTitleBar();
        updateTodayReadTime();
        initTheme();
        registerForContextMenu(mViewGridShelf);
        showBookShelfWindow();
        PlayDurationTrace.trace(isBookShelf(), true);
        if (mShelfMode == ShelfMode.Normal) {
            mViewGridShelf.smoothScrollToPosition(0);
            mViewShelfHeadParent.resetHead(true);

            mViewShelfHeadParent.refreshHead();
        } else {
            mViewShelfHeadParent.scrollTo(0, 0);
        }
        mNeedShow = GuideHelper.needShowGuide("guide10");
        addScrollListener();

        initThemeView();
        LOG.time("Fragmetn onCreateView End");
        initBookShelfOhter();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        TTSEntryUtils.removeStatusListener(this);
        BookshelfNotifier.getInstance().release();
        if (null != mShelfBookAdView) {
            mShelfBookAdView.onDestroy();
        }
        if (null != mAdapterGridList)
        {
            mAdapterGridList.release();
        }
        if (mAdWallFloat != null) {
            mAdWallFloat.onDestroy();
        }
        if (mAdapterRecyclerList != null) {
            if (mAdapterRecyclerList.getFirstAdView() != null) {
                mAdapterRecyclerList.getFirstAdView().onDestroy();
            }
            if (mAdapterRecyclerList.getSecondAdView() != null) {
                mAdapterRecyclerList.getSecondAdView().onDestroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 切换MainTab，其他Tab回到书架，刷新数据
     */
    public void onMainTabOtherClick() {
        // Leaving for another tab marks the album for refresh and closes a visible guide.
        if (mPresenter != null) {
            mPresenter.setRefreshAlbum(true);
        }
        if (mGuideUI != null) {
            mGuideUI.dismiss();
        }
    }

    public void onTabClickToShelf() {
        // Coming back to the shelf tab reloads ads and the header; read time is refreshed only
        // when that test is on.
        loadAdForceShelfBook();
        localRefreshShelfTopBar();
        updateAlbumUi();
        if (ABTestUtil.isShelfRefreshTimeEnabled()) {
            refreshTime();
        }
    }

    public void onVoicePlaying(PlayVoiceDrawable drawable) {
        this.mPlayVoiceDrawable = drawable;
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        if (mTopShadow != null && mEditTopLayout != null) {
            mTopShadow.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
        }
        mEditTopLayout = null;
        initTheme();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        changeFoldContentViewParams();
        sheMoveToFolderParams();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayVoiceDrawable != null) {
            mPlayVoiceDrawable.pause();
        }
        if (mShelfBookAdView != null) {
            AdUtil.setLifecycle(mShelfBookAdView, "lifecycle_on_pause");
        }
        if (mAdapterRecyclerList != null) {
            AdUtil.setLifecycle(mAdapterRecyclerList.getFirstAdView(), "lifecycle_on_pause");
            AdUtil.setLifecycle(mAdapterRecyclerList.getSecondAdView(), "lifecycle_on_pause");
        }
    }

    @Override
    public void onResume() {
        // Page identifiers are set before the base onResume, so base tracking sees them. The
        // database is opened before the first reload.
        mPageType = getPageType();
        mPage = getPage();
        mResumeTime = System.currentTimeMillis();
        super.onResume();
        enterPage();
        DBAdapter.getInstance().open();
        LOG.time("changeCursor");
        changeCursor();
        LOG.time("changeCursor2");
        resumeBookShelf();
        resumeTaskLayout(true);
    }

    /**
     * 按 ext_txt3 重排本地书籍的书架顺序，返回下一个可用序号
     */
    protected int onSortByLocal() {
        // Gives local books (book id 0) consecutive shelf orders from 1000000 by pinyin and
        // returns the next free order. Example: two local books take 1000000 and 1000001 and
        // 1000002 is returned.
        Cursor cursor = DBAdapter.getInstance().execRawQuery(" select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  (select * from shelfitem where shelfItemType == 1 )  a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3");
        int maxOrder = 1000000;
        if (cursor != null && cursor.getCount() > 0) {
            int columnIndex = -1;
            while (cursor.moveToNext()) {
                if (columnIndex == -1) {
                    columnIndex = cursor.getColumnIndex("shelfItemId");
                }
                int resId = cursor.getInt(columnIndex);
                DBAdapter.getInstance().updateShelfOrderById(resId, maxOrder);
                ++maxOrder;
            }
        }
        Util.close(cursor);
        return maxOrder;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStateChange(TTSStatus status, int position) {
        cancelPlayVoiceIcon(position, status == TTSStatus.Play);
    }

    @Override
    public void onStop() {
        // Reports the stay time and hides the animation overlay so it is not visible when the page
        // returns.
        super.onStop();
        leavePage();
        if (mOpenBookView != null) {
            mOpenBookView.clearAnimation();
            mOpenBookView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUpate(SignData data) {
        SignManager.getInstance().setSignInfo(data.signInfo);
        if (mShelfTopBar != null) {
            mShelfTopBar.updateSign(data);
        }
        if (isBookShelf() && taskStatusLayoutManager != null) {
            resumeTaskLayout(false);
            if (data != null && taskStatusLayoutManager.getMReadTaskStatus() != null
                    && taskStatusLayoutManager.getMReadTaskStatus().getVisibility() == View.GONE) {
                setOtherPosition();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read-history state is fixed when the view is created; the continue popup uses it later.
        super.onViewCreated(view, savedInstanceState);
        mHasReadHistoryWhenFragmentCreated = isBookShelf() ? mOpenBookPop.hasReadHistory() : false;
    }

    public void onEditModeClick(int mode) {
        // Ignored while dragging or within 100 ms of the last tap. With a folder open, the tap
        // closes the folder instead. It needs at least one selected book: mode 2 opens
        // move-to-folder and mode 1 asks to delete.
        if (isDragShow()) {
            return;
        }
        if (Util.inQuickClick(100)) {
            return;
        }
        if (mFolderViewFl != null && mFolderViewFl.isFolderVisible()) {
            mIClickShadowAreaListener.onShadowAreaClick(mFolderViewFl);
            return;
        }
        int num = ShelfEditManager.getInstance().getSelectedCount();
        if (num == 0) {
            APP.showToast(getResources().getString(R.string.bookshelf__toast__request_select_book));
            return;
        }

        ArrayMap<String, String> map = new ArrayMap<>();

        switch (mode) {
            case 2:
                map.put("num", num + "");
                BEvent.event("ps0601", map);

                ThirdPartyTracker.trackClick(
                    "bookshelf_click"
                    , "书架"
                    , "分组至");
                moveToFolder(num);
                break;
            case 1:
                ThirdPartyTracker.trackClick(
                    "bookshelf_click"
                    , "书架"
                    , "删除");

                tryDeleteBook(getActivity(), true, R.string.bookshelf_dialog_delete_book);
                break;
        }
    }

    public void selectAll() {
        // Blocked while dragging, pulling or scrolling. With a folder open it toggles that folder
        // only. In Edit_Normal it selects or deselects every book: entries of folder type 1 or 7
        // count one book each, folder entries count all their books, and the total goes to
        // mBooksCount.
        if (isDragShow()) {
            return;
        }
        if (isPullingHead()) {
            return;
        }
        if (mIsScrolling) {
            return;
        }
        if (isFolderShow()) {
            onFolderSelectAll();
            return;
        }
        if (mShelfMode == ShelfMode.Edit_Normal) {
            BookCoverManager bookCoverManager = BookCoverManager.getInstance();
            mBooksCount = 0;
            ThirdPartyTracker.trackClick("bookshelf_click", "书架", isCheckAll ? "取消全选" : "全选");
            // 取消全选
            if (isCheckAll) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "0");
                BEvent.event("mu0201", map);
                for (int i = 0; i < bookCoverManager.getCount(isBookShelf()); i++) {
                    ShelfEntry entry = bookCoverManager.getEntry(i, isBookShelf());
                    if (entry != null && entry.folder != null && entry.book != null && (entry.folder.type == 1 || entry.folder.type == 7)) {
                        mBooksCount++;
                        removeSelectedEditBook(entry.book);
                    } else if (BookCoverManager.isFolderEntry(entry)) {
                        CopyOnWriteArrayList<BookItemHolder> books = BookCoverManager.getInstance().getFolderBooks(entry.folder.id);
                        int booksSize = books == null ? 0 : books.size();
                        for (int j = 0; j < booksSize; j++) {
                            removeSelectedEditBook(books.get(j));
                        }
                        mBooksCount += booksSize;
                    }
                }
                updateCheckStatus(false);

            } else {// 全选
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "1");
                BEvent.event("mu0201", map);
                for (int i = 0; i < bookCoverManager.getCount(isBookShelf()); i++) {
                    ShelfEntry entry = bookCoverManager.getEntry(i, isBookShelf());
                    if (entry != null && entry.folder != null && entry.book != null && (entry.folder.type == 1 || entry.folder.type == 7)) {
                        mBooksCount++;
                        addSelectedEditBook(entry.book);
                    } else if (BookCoverManager.isFolderEntry(entry)) {
                        CopyOnWriteArrayList<BookItemHolder> books = BookCoverManager.getInstance().getFolderBooks(entry.folder.id);
                        int booksSize = books == null ? 0 : books.size();
                        for (int j = 0; j < booksSize; j++) {
                            addSelectedEditBook(books.get(j));
                        }
                        mBooksCount += booksSize;
                    }
                }
                updateCheckStatus(true);
            }
            if (!isListShelf()) {
                mAdapterGridList.notifyDataSetChanged();
            } else {
                mAdapterRecyclerList.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onMenuOpened() {
        if (mMoveToFolderFl != null && mMoveToFolderFl.isShown()) {
            return true;
        }
        if (mFolderViewFl != null && mFolderViewFl.isShown()) {
            return true;
        }
        if (mBottomLl != null && mBottomLl.isShown()) {
            return true;
        }
        if (mGuideUI != null && mGuideUI.isShowing()) {
            return true;
        }
        if (mViewShelfHeadParent.getScrollY() == -ViewShelfHeadParent.MAX_SCROLL_Y) {
            mViewShelfHeadParent.scrollTo(0);
        }
        if (mAddDialog != null && mAddDialog.isShowing()) {
            hideBookShelfMenu(null);
        } else {
            showBookShelfMenu();
        }

        return true;
    }

    public void setColdPopGone() {
        // Hides the continue-reading popup and its container; nothing happens before the popup is
        // created.
        if (mOpenBookPop != null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "继续阅读 setColdPopGone");
            }
            mColdParent.setVisibility(View.GONE);
            mOpenBookPop.setVisibility(View.GONE);
        }
    }

    private void onSignItemClick(String signId) {
        // Uses the loaded sign data, or a new one that holds only the id.
        SignData data = mPresenter.getSignDataDJ();
        if (data == null) {
            data = new SignData();
            data.id = signId;
        }
        onClickSign(data);
    }

    protected void setShelfTop() {
        // Sign bar taps go to onSignItemClick.
        if (null != mShelfTopBar) {
            mShelfTopBar.setOnSignClickListener(signId -> {
                onSignItemClick(signId);
            });
        }
    }


    public void setmIGridFolderDismissListener(GridFolderDismissListener mIGridFolderDismissListener) {
        this.mIGridFolderDismissListener = mIGridFolderDismissListener;
    }

    /**
     * 显示编辑模式标题栏
     */
    public void showEditTitleBar() {
        // On first use it builds the edit title (extra top padding for a transparent status bar)
        // with done, move and count views, adds it to the activity content and slides it down.
        // Later calls only re-show it when INVISIBLE. The theme decoration is always hidden.
        if (mEditTopLayout == null) {
            mEditTopLayout = new LinearLayout(APP.getAppContext());
            mEditTopLayout.setOrientation(LinearLayout.VERTICAL);

            mEditTitleLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_eidt_top_layout, null);
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            	//沉浸式状态栏
                mEditTitleBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height) + Util.getStatusBarHeight();
                mEditTitleLayout.setPadding(mEditTitleLayout.getPaddingLeft(), mEditTitleLayout.getPaddingTop() + Util.getStatusBarHeight(), mEditTitleLayout.getPaddingRight(),
                        mEditTitleLayout.getPaddingBottom());
            }

            mEditTitleLayout.findViewById(R.id.Id_edit_done).setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    editDone();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mEditTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // 拦截点击事件
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            mTitleMoveToFolder = mEditTitleLayout.findViewById(R.id.Id_edit_move_folder);
            // Moving to a folder is not offered in list mode or outside the bookshelf.
            if (isListShelf() || !isBookShelf()) {
                mTitleMoveToFolder.setVisibility(View.INVISIBLE);
            }
            // Tag 2 matches the move mode of onEditModeClick, which the presenter receives as the
            // click listener.
            mTitleMoveToFolder.setTag(2);
            mTitleMoveToFolder.setOnClickListener(mPresenter);
            mTitleSelectedNum = mEditTitleLayout.findViewById(R.id.Id_edit_select_num);
            updateTopEditLayoutSelectedNum(ShelfEditManager.getInstance().getSelectedCount());

            mEditTopLayout.addView(mEditTitleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mEditTitleBarHeight));

            getActivity().addContentView(mEditTopLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mEditTitleBarHeight));

            AnimationUtil.translate(mEditTopLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0f,
                    ANIMATION_BOTTOMBAR_DURATION, new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
        } else {
            if (mEditTopLayout.getVisibility() == View.INVISIBLE) {
                mEditTopLayout.setVisibility(View.VISIBLE);
                AnimationUtil.translate(mEditTopLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0f,
                        ANIMATION_BOTTOMBAR_DURATION, new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });
            }
        }
        if (mDecorationView != null) {
            mDecorationView.setVisibility(View.GONE);
        }
    }

    public void showLoginGuide() {
        // Shows the login tip at most once a day while logged out; a logged-in user has any tip
        // closed. The continue popup and operation float are hidden first so they do not overlap,
        // and the daily count is recorded when shown.
        String spKey = "sp_key_login_guide";
        if (mLoginTips == null) {
            return;
        }
        if (PluginRely.isLoginSuccess()) {
            LOG.I("login_guide", "不显示：已登录");
            if (isShowingLoginGuide()) {
                hideLoginGuide();
            }
            return;
        }
        int count = AdUtil.getTodayCount(spKey);
        if (count >= 1) { // 一天只提示一次
            LOG.I("login_guide", "不显示：显示次数：" + count);
            return;
        }
        if (isShowingLoginGuide()) {
            LOG.I("login_guide", "不显示：正在显示：显示次数：" + count);
            return;
        }
        setColdPopGone();
        LOG.I("login_guide", "显示：显示次数：" + count);
        hideFloatView();
        mLoginTips.show();
        AdUtil.setTodayCount(spKey);
    }

    protected void showSubscribeGuide() {
        // Shows a one-time bubble under the title menu after the first day of use, when a
        // subscribable book exists. The flag is saved before showing, so a failed show is not
        // retried. The bubble opens the menu with subscriptions highlighted.
        if (mBaseShelfTitleBarLayout == null) {
            return;
        }
        if (this.mSubscribeGuide != null && this.mSubscribeGuide.isShowing()) {
            return;
        }
        if (SPHelper.getInstance().getBoolean("bookshelf_subscribe_guide_show", false)) {
            return;
        }
        long time = SPHelper.getInstance().getLong("dejian_version_first_start_time", 0);
        if ((Util.isToday(time))) {
            return;
        }
        if (!BookCoverManager.getInstance().hasSubscribableBook()) {
            return;
        }

        SPHelper.getInstance().setBoolean("bookshelf_subscribe_guide_show", true);
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                FrameLayout popupView = new FrameLayout(activity);
                TextView guideShowText = new TextView(activity);
                guideShowText.setText("支持设置追更提醒啦～");
                guideShowText.setTextColor(Color.WHITE);
                guideShowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                guideShowText.setCompoundDrawablePadding(Util.dipToPixel2(4));
                guideShowText.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_smile), null, null, null);
                guideShowText.setBackgroundResource(R.drawable.bg_shelf_subscribe_guide);
                guideShowText.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        if (mSubscribeGuide != null && mSubscribeGuide.isShowing()) {
                            mSubscribeGuide.dismiss();
                        }
                        BaseFAVFragment.this.showBookShelfMenu(true);
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("action", "气泡点击");
                            ThirdPartyTracker.trackEvent("update_reminder_guide_show", jo);
                        } catch (Exception e) {

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                flp.rightMargin = Util.dipToPixel2(3);
                popupView.addView(guideShowText, flp);
                final GuidePopupWindow subMenuPopupWindow = new GuidePopupWindow(popupView);
                subMenuPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                subMenuPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                subMenuPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                subMenuPopupWindow.setFocusable(true);
                subMenuPopupWindow.setOutsideTouchable(true);
                subMenuPopupWindow.setTouchable(true);
                subMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mSubscribeGuide = null;
                    }
                });
                try {
                    subMenuPopupWindow.showAsDropDown(mBaseShelfTitleBarLayout.getMenuView(), 0, 0);
                    mSubscribeGuide = subMenuPopupWindow;
                    JSONObject jo = new JSONObject();
                    jo.put("action", "气泡曝光");
                    ThirdPartyTracker.trackEvent("update_reminder_guide_show", jo);
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    /**
     * 滑动到原位
     */
    public boolean smoothToOriginal() {
        // 下拉
        if (mViewShelfHeadParent.getScrollY() == -ViewShelfHeadParent.HEAD_SCROLL_DISTANCE) {
            // At the pulled-out position the header eases back and the call returns false; at rest
            // it returns true; any other position returns false.
            mViewShelfHeadParent.smoothScrollToY(0);
            return false;
        } else if (mViewShelfHeadParent.getScrollY() == 0) {
            return true;
        }
        return false;
    }


    /**
     * 更新部分书籍信息
     */
    public void updateBookInfo() {
        // Collects shelf book ids missing author info, skipping "0", and asks for an update; the
        // shelf adapter refreshes on the handler when it completes. Example: ["12", "0", "34"]
        // becomes "12,34". No request is made when nothing is left.
        ArrayList<String> idsList = DBAdapter.getInstance().queryShelfItemWithOutAuthor();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < idsList.size(); i++) {
            if (!idsList.get(i).equals("0")) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(idsList.get(i));
            }
        }
        LOG.E("shelf_sync", stringBuilder.toString());
        if (!TextUtils.isEmpty(stringBuilder.toString())) {//刷新
            BookInfoUpdateManager.getInstance().updateBooks(stringBuilder.toString(), new BookInfoUpdateManager.Callback() {
                @Override
                public void onUpdated() {
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateShelfBook();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 更新底部Bar状态
     */
    public void updateBottomBarStatus() {
        // Does nothing before the bottom bar exists. Inside a folder the counts come from the
        // folder adapter; otherwise from ShelfEditManager. Both paths update check-all, both
        // titles, the count, the move button and whether editing is enabled.
        if (mBottomLl == null) {
            return;
        }
        int selectNum = 0;
        int allShelfBookNum = 0;
        // 文件夹内编辑态
        if (isFolderShow()) {
            BookshelfFolderAdapter adapter = getCurrentFolderAdapter();
            if (adapter == null)
                selectNum = 0;
            else
                selectNum = adapter.countSelected();

            // Check-all inside a folder means the selected count equals the folder's book count.
            updateCheckStatus(selectNum == BookCoverManager.getInstance().getFolderBookCount());
            refreshMoveFolderTitle(selectNum);
            mBottomLl.updateSelectedNum(selectNum);
            if (!isListShelf() && isBookShelf()) {
                mTitleMoveToFolder.setVisibility(View.VISIBLE);
            } else {
                mTitleMoveToFolder.setVisibility(View.INVISIBLE);
            }
            updateTopEditLayoutSelectedNum(selectNum);

            if (adapter != null) {
                if (adapter.getCount() > 0) {
                    mBottomLl.setFolderEditEnabled(true);
                } else {
                    mBottomLl.setFolderEditEnabled(false);
                }
            }

        } else {
            selectNum = ShelfEditManager.getInstance().getSelectedCount();
            updateCheckStatus(selectNum == BookCoverManager.getInstance().getShelfBookCount(isBookShelf()));
            refreshMoveFolderTitle(selectNum);
            mBottomLl.updateSelectedNum(selectNum);
            if (!isListShelf() && isBookShelf()) {
                mTitleMoveToFolder.setVisibility(View.VISIBLE);
            } else {
                mTitleMoveToFolder.setVisibility(View.INVISIBLE);
            }
            updateTopEditLayoutSelectedNum(selectNum);
            allShelfBookNum = BookCoverManager.getInstance().getShelfBookCount(isBookShelf());
            mBottomLl.setShelfEditEnabled(allShelfBookNum > 0);
        }
    }

    /**
     * 更新推广位
     */
    public void updateHeadLayoutAd() {
        FeatureFlags.isEnabled();
    }

    public void updateShelfBook() {
        // Refreshes whichever layout is active without reloading data.
        if (!isListShelf()) {
            mAdapterGridList.notifyDataSetChanged();
        } else {
            if (mAdapterRecyclerList != null) {
                mAdapterRecyclerList.notifyDataSetChanged();
            }
        }
    }


    private void changeFolderCursor(String folderId, boolean destroy) {
        // Without a folder page nothing happens. With destroy set and an empty folder the overlay
        // closes; otherwise the page shows the fresh list.
        BookshelfFolderAdapter adapter = getCurrentFolderAdapter();
        if (adapter == null)
            return;
        CopyOnWriteArrayList<BookItemHolder> list = BookCoverManager.getInstance().getFolderBooks(folderId);
        if (destroy && (list == null || list.size() == 0)) {
            dismissFolderAnimation(null, null);
        } else {
            adapter.setBooks(list);
        }
    }

    private void dismissFolderAnimation(BookItemHolder holder, BookDragView dragView, boolean destroy) {
        // Only for a visible overlay. Closes the editor, starts a drag-out if a holder and drag
        // view are given, fades the background and slides the content down. When it ends, the drag
        // data is finished, the shelf refreshes and the bottom bar is updated; with destroy set,
        // the overlay is removed.
        if (mFolderViewFl != null && mFolderViewFl.getVisibility() == View.VISIBLE) {
            dismissEditView();
            mFoldViewBg.setVisibility(View.INVISIBLE);
            setDataForDragDismissFolderStart(holder, dragView);
            AnimationUtil.alpha(mFoldViewBg, 1, 0, ANIMATION_DURATION, false, null);
            AnimationUtil.translate(mFoldContentView, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
                    , ANIMATION_DURATION, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mIsFolderDismissing = true;
                            // Re-applies the fragment's mode to the manager as the close starts,
                            // so the shelf redraws in the right mode.
                            ShelfEditManager.getInstance().setShelfMode(mShelfMode);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mFolderViewFl.setVisibility(View.INVISIBLE);
                            mIsFolderDismissing = false;
                            setDataForDragDismissFolderEnd(holder);
                            notifyAdapter();
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    updateBottomBarStatus();
                                }
                            });
                            if (destroy) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeFolderView();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
        }
    }

    /**
     * 点击了搜索按钮
     */
    private void onSearchClick(String keyword) {
        // In an edit mode the search tap only exits edit mode (not during a drag); otherwise it
        // opens search with the keyword and reports it.
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        if (mShelfMode == ShelfMode.Edit_Normal
                || mShelfMode == ShelfMode.Eidt_Drag) {
            if (!isDragShow()) {
                dismissEditTopBottomBar(null, false);
            } else
                return;
        } else {
            BehaviorTracker.onEvent("search", "", "", "", "", "");
            PluginFactory.launchSearchPlugin(getActivity(), keyword, 1);
            BehaviorScreenSize.trackClick("search", "搜索", isListShelf(), true);
            ThirdPartyTracker.trackClick("bookshelf_click", "书架", "搜索按钮");
            mPresenter.onClickEvent("搜索");
        }
    }

    private void openBook(boolean useShelfAnim, boolean recordRecent) {
        // Opens the selected book. The request code is 4 for a shelf-animated open outside
        // multi-window, else 6, and 6 when another book's TTS is playing. Cartoons and office
        // types return early; types 26 and 27 open the player fragment; others start a reader for
        // a result and update the recent lists when asked.
        if (mCurrSelectedBookHolder == null)
            return;
        int requestCode = 0;
        boolean isAudio = false;
        FragmentActivity activity = getActivity();
        if (BookOpener.interceptOpen(activity, mCurrSelectedBookHolder.bookId, mCurrSelectedBookHolder.bookPath, mCurrSelectedBookHolder.bookType, CartoonTool.isCartoon(mCurrSelectedBookHolder.resourceType))) {
            return;
        }

        int bookType = mCurrSelectedBookHolder.bookType;
        Intent intent = null;
        mBookShelfAnimBean = null;

        // 分屏模式下不使用书架打开动画的请求码
        if (APP.isInMultiWindowMode) {
            requestCode = 6;
        } else {
            requestCode = useShelfAnim ? 4 : 6;
        }

        if (CartoonTool.isCartoon(mCurrSelectedBookHolder.resourceType)) {
            int[] dWH = CartoonTool.parseReadPosition(mCurrSelectedBookHolder.readPosition);
            CartoonTool.openCartoon(mCurrSelectedBookHolder.bookId, dWH[0], dWH[1], requestCode);
            Util.overridePendingTransition(getActivity(), 0, 0);
            if (recordRecent) {
                FolderBookManager.getInstance().removeBook(String.valueOf(mCurrSelectedBookHolder.bookId));
            }
            setFrsitToTop(500L);
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("bid", String.valueOf(mCurrSelectedBookHolder.bookId));
            map.put("src", String.valueOf(mCurrSelectedBookHolder.bookSource));
            map.put("bookname", mCurrSelectedBookHolder.bookName);
            BEvent.event("bkCartoon", map);
            return;
        }
        int bookFormat = 0;
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        switch (bookType) {
            case 4:
                intent = new Intent(activity, Activity_BookBrowser_HTML.class);
                map.put("tg", "htm");
                break;
            case 12:
                map.put("tg", "pdf");
                try {
                    // The PDF reader class is loaded from the newest plugin version; a failure
                    // reports a crash, ends any open animation and stops.
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class CPDFEngineClass = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(activity, CPDFEngineClass);
                } catch (Throwable th) {
                    LOG.E("log", th.getMessage());
                    CrashHandler.throwCustomCrash(th);
                    if (mOpenBookView != null) {
                        startOpenBookViewEndAnim(false, false);
                    }
                    return;
                }
                break;
            case 3:
                intent = new Intent(activity, Activity_BookBrowser_HTML.class);
                map.put("tg", "chm");
                break;
            // These types are handed to OfficeFileHelper, and the book type is passed as the format.
            // They return before tracking and before the intent code below, which would
            // dereference a null intent.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                bookFormat = mCurrSelectedBookHolder.bookType;
                OfficeFileHelper.openFile(mCurrSelectedBookHolder.bookPath, bookFormat);
                return;
            case 26:
            case 27:
                isAudio = (bookType == 26);
                intent = new Intent(activity, ClubPlayerActivity.class);
                intent.putExtra("reqType", mCurrSelectedBookHolder.bookType);
                intent.putExtra("albumId", mCurrSelectedBookHolder.bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;
            default:
                if (TTSEntryUtils.isTTSPlaying() && !TTSEntryUtils.isCurrentBookTTSPlaying(mCurrSelectedBookHolder.bookPath, mCurrSelectedBookHolder.bookId)) {
                    requestCode = 6;
                }
                intent = new Intent(activity, Activity_BookBrowser_TXT.class);
                break;
        }

        // Only typed opens (HTML, PDF, CHM) or audio are reported, with the original book id when
        // bookFrom is "1".
        if (map.size() > 0 || isAudio) {
            // When bookFrom is "1", originalBookId is reported as the bid instead of bookId.
            if ("1".equals(mCurrSelectedBookHolder.bookFrom)) {
                map.put("bid", mCurrSelectedBookHolder.originalBookId + "");
            } else {
                map.put("bid", String.valueOf(mCurrSelectedBookHolder.bookId));
            }
            map.put("src", String.valueOf(mCurrSelectedBookHolder.bookSource));
            map.put("bookname", mCurrSelectedBookHolder.bookName);
            BEvent.event((isAudio ? "openTing" : "bk"), map);
        }

        if (mCurrSelectedBookHolder.isOnlineBook()) {
            intent.putExtra(Activity_BookBrowser_TXT.KEY_SHOW_GUIDE, false);
            intent.putExtra(Activity_BookBrowser_TXT.KEY_ONLINE_BOOK, true);
        }

        intent.putExtra("FilePath", mCurrSelectedBookHolder.bookPath);
        try {
            if (bookType == 26 || bookType == 27) {
                BookOpener.startFragment(getActivity(),
                        BookOpener.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment",
                        intent.getExtras());
            } else {
                if (mCurrSelectedBookHolder.bookFrom == null || "0".equals(mCurrSelectedBookHolder.bookFrom)) {
                    PluginRely.fetchSameAudioInfo(String.valueOf(mCurrSelectedBookHolder.bookId));
                }
                startActivityForResult(intent, requestCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                // When the book is not removed from the folder-book list, it is added to the
                // selected-book list instead.
                if (recordRecent && !FolderBookManager.getInstance().removeBook(String.valueOf(mCurrSelectedBookHolder.bookId))) {
                    SelectedBookManager.getInstance().addBook(String.valueOf(mCurrSelectedBookHolder.bookId));
                }
            }
            setFrsitToTop(500L);
        } catch (Throwable th) {
            LOG.E("log", th.getMessage());
            return;
        }
    }

    // 书架更多菜单
    @SuppressLint("RtlHardcoded")
    private void showBookShelfMenu(boolean highlightSubscribe) {
        // Builds the menu for the current layout and item count. Each entry queues an action that
        // runs after the dialog closes: Wi-Fi import, local import (with storage permission), grid
        // or list layout, batch edit, cloud shelf, name or time sort, and subscriptions, which
        // opens at once. The dialog is created once per showing and closed by the Menu key.
        int size = BookCoverManager.getInstance().getShelfItems().size();
        mWindowMenu = new BookShelfMenuHelper(getActivity(), isListShelf(), size);
        mWindowMenu.setIBottomClickListener(new IBottomClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Runnable runnable = null;
                switch ((Integer) v.getTag()) {
                    // import book from wifi
                    case 8:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (PermissionUtils.checkSDCardPermission(getActivity())) {
                                    ThirdPartyTracker.trackClick("bookshelf_click","书架菜单","WIFI传书");
                                    showWifiSendBookActivity();
                                }
                            }
                        };
                        break;
                    // pick up local book
                    case 9:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                PluginRely.checkPermissionIfNotRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, "需要使用文件存储权限才能使用本机导入功能，是否现在设置?", new Runnable() {
                                    @Override
                                    public void run() {
                                        ThirdPartyTracker.trackClick("bookshelf_click","书架菜单","本地传书");
                                        onMenuOpenLocal();
                                    }
                                }, null, new Runnable() {
                                    @Override
                                    public void run() {
                                        PermissionUtils.showInstalledAppDetails(APP.getCurrActivity(), APP.getPackageName());
                                    }
                                }, null);
                            }
                        };
                        break;
                    case 13:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Switching to grid swaps the views in the head parent and saves
                                // the preference false, so isListShelf flips right away.
                                mViewGridShelf.resetLayout();
                                mViewShelfHeadParent.removeView(recyclerViewBookSelf);
                                mViewShelfHeadParent.addView(mViewGridShelf);
                                BehaviorScreenSize.updateShelfType(isListShelf());
                                mAdapterGridList.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
                                BehaviorScreenSize.trackMenuClick("squared_style");
                                ThirdPartyTracker.setUserProperty("bookstore_display_type", "0");
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "书封样式");
                                VideoBookShelfMgr.resetAndReportEntrance();
                            }
                        };
                        break;
                    case 14:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // A placeholder cover lets Edit_Normal pass onEditNormalMode's
                                // null check without pre-selecting a real book.
                                changeStatus(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                                BehaviorScreenSize.trackMenuClick("batch_manage");
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "批量管理");
                            }
                        };
                        break;
                    case 15:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorScreenSize.trackMenuClick("cloud_ bookshelf");
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "云书架");
                                EntranceHelper.openCloudShelf(getActivity());
                            }
                        };
                        break;
                    case 17:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!isBookShelf()) {
                                    return;
                                }
                                recyclerViewBookSelf.resetLayout();
                                mViewShelfHeadParent.removeView(mViewGridShelf);
                                mViewShelfHeadParent.addView(recyclerViewBookSelf);
                                BehaviorScreenSize.updateShelfType(isListShelf());
                                mAdapterRecyclerList.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", true);
                                ThirdPartyTracker.setUserProperty("bookstore_display_type", "1");
                                BehaviorScreenSize.trackMenuClick("list_style");
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "列表样式");
                                VideoBookShelfMgr.resetAndReportEntrance();
                            }
                        };
                        break;
                    case 18:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                toChangeSort(1);
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "名称排序");
                            }
                        };
                        break;
                    case 19:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                toChangeSort(4);
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "时间排序");
                            }
                        };
                        break;
                    case 21:
                        ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "追更提醒管理");
                        getCoverFragmentManager().startFragment(SubscribeMgrFragment.newInstance());
                        break;
                    default:
                        break;
                }
                hideBookShelfMenu(runnable);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (mAddDialog == null) {
            mAddDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.dialog_no_bg).setWindowFormat(PixelFormat.TRANSLUCENT).setAnimationId(R.style.Animation_bookshelfAddAnim).setGravity(Gravity.TOP | Gravity.RIGHT).setTransparent(true).setDimAmount(0.45f).setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setRootView(mWindowMenu.getRootView()).setOffsetX(Util.dipToPixel2(getActivity(), 2)).setOffsetY(Util.dipToPixel2(getActivity(), 33)).setOnZYKeyCallbackListener(new OnZYKeyListener() {
                @Override
                public boolean onKeyCallback(ZYDialog dialog, int keycode, KeyEvent event) {
                    if (mAddDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                        mAddDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            }).create();
            mAddDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mWindowMenu = null;
                    mAddDialog = null;
                }
            });
        }
        if (highlightSubscribe) {
            mWindowMenu.highLightSubscribeMgr();
        }
        mAddDialog.show();
        BehaviorScreenSize.trackShelfClick("button", "功能区", isListShelf(), true);
        ThirdPartyTracker.trackClick("bookshelf_click","书架","更多按钮");
        mPresenter.onClickEvent("更多按钮");
    }

    public void updateAlbumUi() {
    }

    
    public void changeCursor(boolean isHardware) {
        // Recomputes check-all, then refreshes the adapter. With isHardware true the shelf reloads
        // synchronously first; errors are only logged.
        try {
            initCheckAll();
            notifyAdapter(isHardware);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    /**
     * 作用：对显示书架列表的adapter做刷新
     *
     * @param forceUpdate 是否先重新加载书架数据再刷新列表；否则仅在数据变化时于后台线程重新加载
     */
    protected void notifyAdapter(boolean forceUpdate) {
        // Nothing before the grid exists. forceUpdate reloads and notifies on the caller's thread.
        // A change flagged by dataChange reloads on a worker thread and notifies through the
        // handler. Otherwise only notifies.
        if (mViewGridShelf == null) {
            return;
        }
        if (!isListShelf()) {
            if (forceUpdate) {
                BookCoverManager.getInstance().reloadShelf(isBookShelf());
                mAdapterGridList.notifyDataSetChanged();
            } else if (dataChange()) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookCoverManager.getInstance().reloadShelf(isBookShelf());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapterGridList.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else if (mAdapterGridList != null) {
                mAdapterGridList.notifyDataSetChanged();
            }
        } else {
            if (forceUpdate) {
                BookCoverManager.getInstance().reloadShelf(isBookShelf());
                mAdapterRecyclerList.notifyDataSetChanged();
            } else if (dataChange()) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookCoverManager.getInstance().reloadShelf(isBookShelf());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapterRecyclerList.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else if (mAdapterRecyclerList != null) {
                mAdapterRecyclerList.notifyDataSetChanged();
            }
        }
    }

    /**
     * 作用：标记的文件夹刷新封面
     *
     * @param bookSHUrl   标记的bookSHUrl
     * @param isAllRefrsh 是否同时标记封面需要重绘
     * @param index       该本书在文件夹的index
     */
    private boolean refreshCover(BookImageView view, String bookSHUrl, boolean isAllRefrsh, int index) {
        // Matches the holder at index by exact path. It copies progress and status from the
        // database into the cover info, marks the drawable for redraw when asked, and calls
        // postInvalidate, which may be called from a worker thread.
        BookItemHolder bookItemHolder = view.getChildHolderAt(index);
        // bookshelfUrl不一样，代表不需要刷新
        if (bookItemHolder == null || TextUtils.isEmpty(bookItemHolder.bookPath) || !bookItemHolder.bookPath.equals(bookSHUrl)) {
            return false;
        }
        BookCoverInfo item = DBAdapter.getInstance().initState(bookItemHolder.bookPath);
        BookCoverInfo coverInfo = bookItemHolder.coverInfo;
        coverInfo.progress = item.progress;
        coverInfo.status = item.status;
        BookCoverDrawable bitmapDrawable = view.getPostionDrawable(index);
        if (bitmapDrawable == null) {
            // 以防有时候加载不进来
            bitmapDrawable = view.getPostionDrawable(10);
        }
        if (bitmapDrawable != null && isAllRefrsh) {
            bitmapDrawable.setNeedRefresh(true);
        }
        view.postInvalidate();
        return true;
    }

    public void changeBannerTurningStatus(boolean isTurn) {
    }

    protected boolean isBookShelf() {
        // Base class is the bookshelf; subclasses return false to drop pull-to-refresh, the sign
        // bar, the list layout and the other bookshelf-only parts.
        return true;
    }

    /**
     * 获得页面
     */
    @Override
    public String getPage() {
        return "书架";
    }

    /**
     * 获得页面属性
     */
    @Override
    public String getPageType() {
        return "书架";
    }

    /**
     * 是否显示视频书
     */
    protected boolean isShowVideoBook() {
        // Subclasses return false to let getChildBook treat child 0 as a normal book.
        return true;
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    private void addBlurImage() {
    }

    private void changeBlurImageStatus(boolean b) {
    }

    private void adjustTitleBarVertical(float r) {

    }

    private void initFloatingView() {


    }

    private void recycleBlurBmp() {
    }
}
