package com.torbedor.iReader.bookshelf.ui;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ShelfReturnState;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfAnimBean;
import com.torbedor.iReader.bookshelf.manager.BookShelfOpenHelper;
import com.torbedor.iReader.bookshelf.manager.BookshelfNotifier;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUi;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.BrowserLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.sign.SignReporter;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fetcher.FloatWindowItem;
import com.torbedor.iReader.ui.fetcher.OperateFloatFetcher;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowControl;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;

import listener.DataDeliverListener;
import listener.ShelfStateListener;
import preload.Preloader;
import shelfhead.BookShelfView;
import shelfhead.SignData;

/**
 * Bookshelf screen fragment. It drives grid/list shelf display, edit mode, folder paging, the
 * open/close book animation hand-off and floating ads, with BookShelfPresener as presenter.
 */
public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, ShelfStateListener, ITTSStatusListener {
    protected ViewGridBookShelf mViewGridShelf;
    protected BookshelfGridAdapter mAdapterGridList;
    protected AdapterRecyclerList mAdapterRecyclerList;
    IAdView mShelfBookAdView;
    public ShelfMode mShelfMode = ShelfMode.Normal;
    EditShelfBottomLayout mBottomLl;
    LinearLayout mEditTopLayout;
    private ViewShelfHeadParent mViewShelfHeadParent;
    private DataDeliverListener mDataDeliverListener;
    FolderPagerAdapter mFolderPagerAdapter;
    private BookShelfFrameLayout mFolderViewFl;
    private BookShelfFrameLayout mMoveToFolderFl;
    private String mFolderClassName;
    protected WindowControl mControl;
    protected boolean mIsInitOperateFloatAd;
    private FrameLayout mRootView;
    private boolean mIsDismissFolderOnlyStart;
    private View mDecorationView;
    private LinearLayout mFoldNameLL;
    private FolderViewPager mFolderViewPager;
    private TextView mFoldNameTv;
    private ArrayList<String> mFolderNamelist;
    private int mTitleBarHeight;
    private int mEditTitleBarHeight;
    private boolean mIsScrolling = false;
    private boolean mOpenBookAnimationRun = false;
    private int mShowRecommendDelayed = 0;
    private GuideUi mGuideUI;
    protected ZYDialog mAddDialog;
    private OpenBookView mOpenBookView;
    private BookShelfAnimBean mBookShelfAnimBean;
    private int mOpenFailCode;
    private String mOpenFailMsg;
    private AdProxy mAdProxy;
    private BookCityWindowControl mBkWdControl;
    private View mFoldViewBg;
    private ProgressDialogHelper mProgressDialogHelper;
    private boolean mNeedShow;

    protected void initOperateFloat() {
        if (mIsInitOperateFloatAd) {
            return;
        }
        mIsInitOperateFloatAd = true;
        OperateFloatFetcher.getInstance().fetch(new OperateFloatFetcher.FetchCallback() {
            @Override
            public void onSuccess(FloatWindowItem item) {
                // The callback is posted to the application handler so view and ad setup run from
                // that handler rather than the fetch callback's thread.
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null item means no operating float is configured, so the advertising
                        // float is set up and loaded instead.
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
                // Clearing the guard on failure lets a later call retry the fetch; on success it
                // stays set, so the fetch happens at most once.
                mIsInitOperateFloatAd = false;
            }
        });
    }

    public void initTheme() {
        mViewGridShelf.applyTheme();
        mViewShelfHeadParent.applyTheme();
        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_decoration)) {
            // Re-creates the decoration when it was never made or has been detached from the root,
            // so it is never added twice.
            if (mDecorationView == null || mDecorationView.getParent() == null) {
                mDecorationView = new View(getContext());
                mDecorationView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width), ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));
                params.gravity = Gravity.LEFT;
                params.leftMargin = Util.dipToPixel(getResources(), 100);
                // Under a transparent status bar the decoration is pushed below the status bar.
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    params.topMargin = Util.getStatusBarHeight();
                }
                mRootView.addView(mDecorationView, params);
                if (mViewGridShelf!=null){
                    int first = mViewGridShelf.getFirstVisiblePosition();
                    int top = getChildBook() == null ? 0 : getChildBook().getTop();
                    // Offset of the grid from the top, computed as first visible row times row
                    // height plus header height minus the first child's top. Example: first=2,
                    // height=300, header=100, top=-40 gives 740. The decoration moves up by that
                    // amount, clamped at 0 so it never moves down.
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
        return SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true);
    }

    @Override
    public boolean isLoginGuideShowing() {
        return isShowingLoginGuide();
    }

    public boolean isPullingHead() {
        int sy = mViewShelfHeadParent.getScrollY();
        // The head counts as being pulled only when scrolled up but not fully collapsed at
        // -HEAD_HEIGHT; 0 and the collapsed position both mean idle.
        if (sy < 0 && sy != -ViewShelfHeadParent.HEAD_HEIGHT) return true;
        return false;
    }

    public boolean isShowGridAd() {
        return AdUtil.isShowAd(mAdProxy, "BOOKSHELFBOOK");
    }

    public void jumpToBookStore() {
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
        // A net type of -1 is treated as no network, so no forced ad load is attempted.
        if (nNetType == -1) {
            return;
        }
        // The grid shelf uses one ad view, and the list shelf uses two ad slots from the recycler
        // adapter.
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
        // Any pending drag on the main grid is cancelled before the folder pager takes over touch.
        mFoldViewBg = mFolderViewFl.findViewById(R.id.view_bg);
        mViewGridShelf.hideDragView();
        mViewGridShelf.longPressPosition = -1;
        mViewGridShelf.resetTouchState();
        // With a null className the first folder is shown; this needs the class list to be
        // non-empty. An unknown className gives index -1 from indexOf.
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
                // Each page change updates the title and rebuilds the folder contents for the new
                // page.
                mFoldNameTv.setText(mFolderNamelist.get(position));
                initFolder();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (mOpenBookView != null && mOpenBookView.getVisibility() == View.VISIBLE) {
                mOpenBookView.clearAnimation();
                mOpenBookView.setVisibility(View.INVISIBLE);
            }
            // With no result Intent the book is treated as in over status.
            boolean isOverStatus = true;
            if (data != null)
                isOverStatus = data.getBooleanExtra("isOverStatus", true);
            switch (requestCode) {
                case 4:
                    // Reads the flag before the branches below can reset it, so the guide decision
                    // after the switch uses the value from before this result.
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
                            // The close animation is skipped when open animation is disabled, in
                            // multi-window mode, when the shelf return state is not 2, or when the
                            // folder guide may not be shown. In that case the post-read check runs
                            // directly and the guide flag is re-armed.
                            if (!MainTabConfig.isOpenAnimEnabled() || APP.isInMultiWindowMode || ShelfReturnState.getState() != 2 || !isNeedFolderGuide) {
                                if (MainTabConfig.isOpenAnimEnabled()) {
                                    BookShelfOpenHelper.checkAfterRead(getActivity(), isOverStatus);
                                }
                                onCloseBookAnimationEnd();
                                BookSHUtil.canShowFolderGuide = true;
                            } else {
                                mOpenBookAnimationRun = true;
                                // Delays the recommendation display by 850 ms so it follows the
                                // close animation; onCreate starts it at 1000.
                                mShowRecommendDelayed = 850;
                                startOpenBookViewEndAnim(true, isOverStatus);
                            }
                        } else {
                            // Without an animation bean needing animation, no close animation
                            // runs, so back presses stop being swallowed by mOpenBookAnimationRun.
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
                    // Request 6 plays the end animation only when mDisableAnimation is set, the
                    // bean asks for animation and the app is not in multi-window mode. The folder
                    // is also closed so the animation lands on the main shelf.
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
            // Reset here because an exception may be thrown after the flag was set to true above.
            mOpenBookAnimationRun = false;
        } finally {
            // The return state is reset to 1 on every path, including exceptions, so a later
            // result does not see a stale state of 2.
            ShelfReturnState.setState(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The data listener is kept only when the host activity implements it; otherwise it stays
        // null.
        if (activity instanceof DataDeliverListener) {
            mDataDeliverListener = (DataDeliverListener) activity;
        }
        // Assumes the host is an ActivityBase; any other host throws a ClassCastException here.
        mControl = ((ActivityBase) activity).getWindowControl();
    }

    @Override
    public boolean onBackPress() {
        // Back is consumed by the topmost transient UI, in priority order. Only one layer is
        // closed per press.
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
            // With nothing else open, back is still swallowed while the open/close book animation
            // is running.
            result = mOpenBookAnimationRun;
        }
        return result;
    }

    @Override
    public void onClickSign(SignData data) {
        if (data != null) {
            String url = data.url;
            if(TextUtils.isEmpty(url)){
                // With no sign URL given, the default bookshelf sign page is opened.
                url = URL.URL_BASE_PHP + "/zyuc/sign/index?source=bookshelf";
            }
            BrowserLauncher.openUrl(getActivity(), URL.appendURLParam(url), null);
            SignReporter.report(data.id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialogHelper = new ProgressDialogHelper(getActivity());
        // Initial delay before the recommendation is shown, in the same unit as the 850 used after
        // returning from reading.
        mShowRecommendDelayed = 1000;
        initAd();
        Preloader.start(null);
        BookshelfNotifier.getInstance().init();
        updateBookInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("Fragmetn onCreateView");
        // The edit state is cleared and reset to Normal every time the view is rebuilt, so no
        // stale selection survives.
        ShelfEditManager.getInstance().clear();
        ShelfEditManager.getInstance().setShelfMode(ShelfMode.Normal);
        mRootView = new FrameLayout(getActivity());
        mRootView.setId(R.id.id_shelf_root_view);
        // The title bar height includes the status bar when content is drawn beneath it.
        mTitleBarHeight = ViewShelfHeadParent.TITLE_BAR_HEIGHT;
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            mTitleBarHeight += Util.getStatusBarHeight();
        }
        addRrefreshLayout();
        mEditTitleBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        // Views are added in stacking order into the FrameLayout; later ones draw above earlier
        // ones.
        addShelfBar();
        addRecyclerView();
        addViewGridShelf();
        addShelfTitleBar();
        updateTodayReadTime();
        // Runs after the grid and head are added, because initTheme uses both and reads grid
        // scroll to place the decoration.
        initTheme();
        registerForContextMenu(mViewGridShelf);
        showBookShelfWindow();
        PlayDurationTrace.trace(isBookShelf(), true);
        // In Normal mode the shelf scrolls to the top and the head is reset and refreshed;
        // otherwise only the head scroll offset is zeroed.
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
}
