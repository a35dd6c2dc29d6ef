/*
 * Runs the bookstore tab: a ViewPager of ChannelManager channels with a tab strip, plus a tool bar
 * whose background alpha, own alpha and tab colors follow the page bound as the current linkage
 * item. updateChannelView rebuilds or repositions the pager when lifecycle calls, broadcasts or
 * handler messages ask for it. Lifecycle calls, back presses, results and getHandler are forwarded
 * to the pager's current child fragment. Overlays share state here: the coin strip under the tool
 * bar, whose height sets mPaddingTop for each page's tagged view; a continue-reading pop; an
 * operation float with a dialog that shrinks into it; and a one-time preference dialog.
 */
package com.torbedor.iReader.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import privacy.PrivacyPolicy;
import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.bookshelf.coldread.AbChangeCallback;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.view.OperateFloatView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomDialogPreferenceView;
import com.torbedor.iReader.read.ui.ReadEvaluationHelper;
import com.torbedor.iReader.task.appointcoin.AppointCoinDialogManager;
import com.torbedor.iReader.thirdplatform.push.OPPOPushAgent;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.ui.adapter.ChannelPagerAdapter;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.fetcher.FloatWindowItem;
import com.torbedor.iReader.ui.fetcher.OperateFloatFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;
import com.torbedor.iReader.ui.view.widget.OnPullDownListener;
import com.torbedor.iReader.ui.view.widget.OnScrollChangedListener;
import com.torbedor.iReader.ui.view.widget.OnTabColorChangeListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.ITransformDialogDismiss;
import com.torbedor.iReader.ui.window.TransformDialogToPendantDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import task.CoinTaskManager;

import org.json.JSONObject;

import urlparam.UrlParamUtil;

/**
 * Registered as an AbChangeCallback in onViewCreated and removed in onDestroy, so onAbValueChange
 * only reaches it between those two calls.
 */
public class BookLibraryFragment extends BaseFragment<BookLibraryPresenter> implements AbChangeCallback {
    /**
     * Public and not final; used as the log tag for the coin strip messages below.
     */
    public static String TAG = "TOP_GOLD";


    /**
     * May stay null when no EmptyUI.Factory is registered; every use checks for null first.
     */
    private EmptyUI mEmptyUI;
    private TextView mSearchWordNew;
    TabStripView mTabView;
    private ViewPager mViewPager;
    private ChannelPagerAdapter mPagerAdapter;
    /**
     * Set as the root view's background, so its alpha, mirrored in mToolBarBackgroundAlpha, fades
     * the whole header area in and out.
     */
    private MainTabDrawable mToolBarBackground;
    private ViewGroup mToolBar;
    ViewGroup mSearchLayout;
    ImageView mSearchView;
    /**
     * Decided when the first linkage item is bound; while true, page swipes leave the search bar
     * alpha alone because the search layout is invisible.
     */
    boolean mToolBarRetrench;
    private View mReadHistory;
    private FrameLayout mFlTopGold;
    private TextView mTvTopGoldView;
    /**
     * Inflated root; it stays unset if inflation throws, in which case the base class's view is
     * used instead.
     */
    ViewGroup mRootView;
    /**
     * Captured once in onViewCreated, so history recorded later does not make
     * checkContinueReadView show the pop on a non-cold start.
     */
    private boolean mHasReadHistoryWhenFragmentCreated;

    /**
     * 控制 ToolBar 变化的最大 Y 轴滚动值，超过这个值，ToolBar 显示固定值
     */
    private int mToolBarMaxScroll;
    /**
     * Kept so the direct color and alpha setters can cancel a running animation before writing,
     * otherwise the animation would overwrite their values on its next frame.
     */
    private ValueAnimator mTabStripColorAnimator;
    private ValueAnimator mToolBarBackgroundAnimator;
    // 是否是点击 TabStrip 来切换 ViewPager
    private boolean mTabIsClickToChange;
    /**
     * Duration in milliseconds of the scroll-to-top animation in scrollToTop.
     */
    private static final long SCROLL_ANIMATION_DURATION = 500;
    /**
     * 30 seconds in milliseconds; the delay before runnableTopGoldDismiss hides the coin strip.
     */
    public static final long DISMISS_TOP_GOLD_TIPS = 30 * 1000;
    /**
     * 10 seconds in milliseconds.
     */
    public static final long DISMISS_COLD_POP = 10 * 1000;
    /**
     * True while the scroll-to-top animation runs; a second tap during it goes to the reload
     * branch of scrollToTop.
     */
    private boolean mIsScrolling;

    /**
     * Linkage item whose listeners currently drive the header; initTabLinkage detaches the old
     * item's listeners before replacing it.
     */
    private ILibraryTabLinkageItem mLibraryTabLinkageItem;
    /**
     * Last alpha written to mToolBarBackground, from 0 to 0xff; 0x7f is the threshold where the
     * tab colors switch between the item's colors and the library colors.
     */
    private int mToolBarBackgroundAlpha = 0xff;

    /**
     * Tab colors reported by the bound linkage item; they are applied while the header background
     * is below alpha 0x7f.
     */
    private int mTabColor = 0xff222222;
    private int mTabUnSelectedColor = 0x80333333;
    /**
     * Tab colors used while the header background is at or above alpha 0x7f, and whenever no
     * linkage item is found for a page.
     */
    private int mLibraryColor = 0xff222222;
    private int mLibraryUnSelectedColor = 0x80333333;

    /**
     * Makes the setup block in showTopGold run at most once per fragment instance.
     */
    private boolean mIsSetGoldView = false;
    /**
     * Tag of the view inside each channel page whose top padding is adjusted so the page content
     * clears the coin strip.
     */
    private String mLibraryItemTag = "bookLibraryItem";

    /**
     * Preference dialog; showTransformPendantDialog also checks it so the pendant dialog is never
     * opened over it.
     */
    private Dialog mPreferenceDialog;
    /**
     * Tells the dismiss listener how the dialog closed: true after onBack, false after a selection
     * or browse, so the close is reported as the right button.
     */
    private boolean clickPreferenceDialogBack;
    /**
     * True once a selection or browse click has been reported, so the dismiss listener does not
     * report a second close event.
     */
    private boolean hasReportClickEvent;

    private ColdOpenBookPopView mOpenBookPop;
    /**
     * Hidden together with mOpenBookPop in setColdPopGone.
     */
    private ViewGroup mColdParent;
    /**
     * Current dialog that shrinks into the operation float; a new instance replaces it each time
     * one is shown.
     */
    private TransformDialogToPendantDialog transformDialogToPendantDialog;
    /**
     * Closes the pendant dialog with its animation if it is still showing; posted 3 seconds after
     * show or resume and removed in onPause.
     */
    private Runnable delayClosePendantDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (transformDialogToPendantDialog != null && transformDialogToPendantDialog.isShowing()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "触发延迟关闭弹窗");
                }
                transformDialogToPendantDialog.dismissWithAnim(true);
            }
        }
    };
    /**
     * Hides the coin strip; it is posted on the application handler, so stopping and resuming the
     * countdown must remove it from that same handler.
     */
    private final Runnable runnableTopGoldDismiss = () -> dismissTopGold();


    /**
     * Creates the presenter in the constructor so mPresenter already exists when onViewCreated
     * calls loadSearchPreWords.
     */
    public BookLibraryFragment() {
        super();
        setPresenter(new BookLibraryPresenter(this));
    }

    @Override
    protected void setPageInfo() {
    }

    /**
     * Returns null when no factory is registered; the component is created inside mRootView, so
     * this must run after onCreateView has inflated it.
     */
    protected EmptyUI createEmptyPageComponent() {
        final EmptyUI.Factory emptyUIFactory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (emptyUIFactory == null) {
            return null;
        }
        return emptyUIFactory.create(mRootView);
    }

    /**
     * Null before the adapter exists or when the adapter has no current fragment.
     */
    public BaseFragment getCurChildFragment() {
        return mPagerAdapter != null ? mPagerAdapter.getCurFragment() : null;
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookstore);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookstore);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Every action listed here is handled by one branch of handlerReceive; an action added
        // here needs a matching branch there.
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.guidePreference",
                "dj.action.preference_sex_change", "action_has_real_read", "dj.action.ad.wall.destroy",
                ACTION.ACTION_BOOKLIBRARY_OPENBOOK
        );
    }

    /**
     * Delivers the result to the current channel fragment first, through a reflective call to
     * BaseFragment.onFragmentResult, then to this fragment's own base handling; reflection errors
     * are only logged and do not stop the second step.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (mViewPager != null && mPagerAdapter != null) {
            BaseFragment baseFragment = mPagerAdapter.getCurFragment();
            if (baseFragment != null) {
                Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
                try {
                    method.invoke(baseFragment, requestCode, resultCode, data);
                } catch (IllegalAccessException e) {
                    LOG.E("log", e.getMessage());
                } catch (InvocationTargetException e) {
                    LOG.E("log", e.getMessage());
                }
            }
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 刷新频道
            case 210006: {
                // Rebuilds the pager from the "channel_my" list at the manager's current position.
                updateChannelView(ChannelManager.getInstance().getChannelMap().get("channel_my"),
                        ChannelManager.getInstance().getCurrentPosition(), true);
                break;
            }
            // 冷启动弹层显示
            case 11002: {
                // Cold-start pop messages only act while resumed; when paused they are dropped,
                // not queued for later.
                if (mIsOnResume) {
                    // The header drawable shows its bitmap while the cold-start pop is up and
                    // hides it when the pop goes away.
                    mToolBarBackground.setShowBitmap(true);
                    if (ColdReadManager.shouldShowContinueRead()) {
                        checkContinueReadView(true);
                    }
                }
                break;
            }
            // 冷启动弹层消失
            case 11001: {
                if (mIsOnResume) {
                    mToolBarBackground.setShowBitmap(false);
                    setColdPopGone();
                }
                break;
            }
            // 显示预约领金币弹窗
            case 220003: {
                LOG.E("AppointCoinDialogManager", "书城 收到msg " + " 显示预约领金币弹窗");
                // Like the pop messages, the appointment coin dialog is only checked while
                // resumed; onResume checks it again anyway.
                if (mIsOnResume) {
                    checkToShowAppointCoinDialog();
                }
                break;
            }
            // 阅读完成，尝试展示评价弹窗
            case 455: {
                // msg.obj must be a Long book id for this code; another type would throw
                // ClassCastException.
                Long mBookId = (Long) msg.obj;
                // Consumes the message only when the book qualifies and the dialog helper returned
                // a non-null result; otherwise it falls through to the base handler.
                if (ReadEvaluationHelper.canShowEvaluation(mBookId)
                        && MineRely.showEvaluationDialog(false, "书城") != null) {
                    return true;
                }
                break;
            }
        }
        return super.handleMessage(msg);
    }


    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // Ignores null intents and intents without an action.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("com.torbedor.iReader.dj.guidePreference".equals(intent.getAction())) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("Channel_Manager", "收到广播：跳转到指定频道");
                }
                // An empty or missing "user_ori_prefer" extra leaves the prefer channel unchanged.
                String oriPrefer = intent.getStringExtra("user_ori_prefer");
                if (!TextUtils.isEmpty(oriPrefer)) {
                    ChannelManager.getInstance().setPreferChannel(oriPrefer);
                }
                // Defaults to true, so a sender that omits the extra gets a full rebuild rather
                // than just a change of position.
                boolean userPreferListChange = intent.getBooleanExtra("user_prefer_list_change", true);
                updateChannelView(ChannelManager.getInstance().getChannelMap().get("channel_my"),
                        ChannelManager.getInstance().getCurrentPosition(), userPreferListChange);
            } else if ("dj.action.preference_sex_change".equals(intent.getAction())) {
                // Refreshes channels asynchronously; the runnable stores the new refresh key first
                // and then rebuilds the pager from the refreshed list.
                ChannelManager.getInstance().refreshChannels(null, new Runnable() {
                    @Override
                    public void run() {
                        SPHelperTemp.getInstance().setString("sp_key_refresh_netdata_channel_key", ChannelManager.getInstance().getRefreshChannelKey());
                        updateChannelView(ChannelManager.getInstance().getChannelMap().get("channel_my"),
                                ChannelManager.getInstance().getCurrentPosition(), true);
                    }
                });
            } else if ("action_has_real_read".equals(intent.getAction())) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("ContinueRead", "开书成功，收到信息：关闭继续阅读");
                }
                setColdPopGone();
            } else if ("dj.action.ad.wall.destroy".equals(intent.getAction())) {
                // Only backType "to_welfare" acts; it jumps to main page index 2, any other value
                // is ignored.
                String mType = intent.getStringExtra("backType");
                if (TextUtils.equals(mType, "to_welfare")) {
                    PluginRely.jumpToMainPage(getActivity(), 2);
                }
            } else if (ACTION.ACTION_BOOKLIBRARY_OPENBOOK.equals(intent.getAction())) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "收到广播，横条需要消失");
                }
                // Cancels the pending auto-dismiss first so the countdown does not fire again
                // after the strip is already gone.
                stopTopGoldDuration();
                dismissTopGold();
            }
        }
    }

    /**
     * Returns the current channel fragment's handler when there is one, so posts made through
     * getHandler in this class (updateChannelView, setSearchWord, initTabLinkage) run on the
     * child's handler; otherwise this fragment's base handler.
     */
    @Override
    public Handler getHandler() {
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            return mPagerAdapter.getCurFragment().getHandler();
        }
        return super.getHandler();
    }

    /**
     * Always this fragment's own base handler, bypassing the child redirection in getHandler.
     */
    private Handler getCurFragmentHandler() {
        return super.getHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflation throws, the base class's view is returned and mRootView stays unset.
        try {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_booklibrary_new, container, false);
        } catch (Exception e) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup below must succeed before setListener and initTabLinkage, which use
        // these fields without null checks.
        mEmptyUI = createEmptyPageComponent();
        mViewPager = (ViewPager) findViewById(R.id.channel_viewpager);
        mToolBar = (ViewGroup) findViewById(R.id.tool_bar);
        mTabView = (TabStripView) findViewById(R.id.channel_tab);
        mSearchView = (ImageView) findViewById(R.id.search);
        mSearchLayout = (ViewGroup) findViewById(R.id.tool_search);
        mReadHistory = findViewById(R.id.Id_read_history);
        mSearchWordNew = (TextView) findViewById(R.id.Id_search_word);
        mOpenBookPop = (ColdOpenBookPopView) findViewById(R.id.cold_open_book_pop);
        mColdParent = (ViewGroup) findViewById(R.id.cold_parent);

        // Starts loading search hint words early; onResume later shows the presenter's next key in
        // the search bar.
        mPresenter.loadSearchPreWords();

        // Header background drawable with fixed colors and a height of 106dp, plus the status bar
        // height when immersive, so it still covers the header when content is drawn under the
        // status bar.
        mToolBarBackground = new MainTabDrawable(0xfff5f5f5, 0x33ff4046, 0x17ff4046, 0xff4046,
                (Util.dipToPixel2(106) + (getIsImmersive() ? PluginRely.getStatusBarHeight() : 0)));
        mRootView.setBackground(mToolBarBackground);
        mToolBarBackground.setImmersive(getIsImmersive());

        // Builds the adapter from the manager's "channel_my" list and opens on the manager's
        // current position without animation.
        mPagerAdapter = new ChannelPagerAdapter(this, ChannelManager.getInstance().getChannelMap().get("channel_my"));
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(ChannelManager.getInstance().getCurrentPosition(), false);

        // Tab titles come from the adapter's page titles; red points are always off.
        mTabView.setTabProvider(position -> getChannelTitle(position));
        mTabView.setRedPointProvider(position -> false);
        mTabView.setViewPager(mViewPager);
        mTabView.setTextTabSelectedStyle(1);
        // Tab metrics in dp converted to pixels: 4dp indicator height, 6dp indicator offset, 8dp
        // tab padding, 16dp text, 20dp indicator width and 24dp selected text; the 16dp text size
        // is also reused as the strip's left and right padding.
        int lineHeight = Util.dipToPixel3(getActivity(), 4);
        int bottomMargin = Util.dipToPixel3(getActivity(), 6);
        int tabPadding = Util.dipToPixel3(getActivity(), 8);
        int textSize = Util.dipToPixel3(getActivity(), 16);
        int lineWidth = Util.dipToPixel3(getActivity(), 20);
        int selectedSize = Util.dipToPixel3(getActivity(), 24);
        mTabView.setTextTabSize(textSize);
        mTabView.setTextTabSelectedSize(selectedSize);
        mTabView.setTextTabSelectedStyle(1);
        mTabView.setIndicatorHeight(lineHeight);
        mTabView.setIndicatorWidth(lineWidth);
        mTabView.setIndicatorBottomOffset(bottomMargin);
        mTabView.setTabPaddingLR(tabPadding);
        mTabView.setPadding(textSize, 0, textSize, 0);
        mFlTopGold = (FrameLayout) findViewById(R.id.fl_top_gold);
        mTvTopGoldView = (TextView) findViewById(R.id.tv_top_gold_view);

        // Background alpha reaches 0xff after 56dp of content scroll; with a transparent status
        // bar its height is added both to the tool bar's top padding and to this limit, so the
        // fade still spans the visible header.
        mToolBarMaxScroll = Util.dipToPixel2(56);

        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            mToolBar.setPadding(mToolBar.getPaddingLeft(), Util.getStatusBarHeight(),
                    mToolBar.getPaddingRight(), mToolBar.getPaddingBottom());
            mToolBarMaxScroll += Util.getStatusBarHeight();
        }
        AppointCoinDialogManager.INSTANCE.getAppointCoinInfo();
        // 判断是否有阅读记录
        mHasReadHistoryWhenFragmentCreated = mOpenBookPop.hasReadHistory();
        // The background view starts 104dp below the top, plus the status bar height when
        // immersive; it is skipped when the layout has no such view.
        View bgView = findViewById(R.id.id_bg);
        if (bgView != null) {
            int topMargin = Util.dipToPixel2(104);
            topMargin = getIsImmersive() ? (topMargin + Util.getStatusBarHeight()) : topMargin;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.topMargin = topMargin;
            bgView.setLayoutParams(lp);
        }
        // Positions the strip and sets mPaddingTop before setListener and the first tab linkage
        // can read them.
        initTopTipsGoldView();

        setListener();

        // With no channels yet, shows the loading state; updateChannelView hides it once a
        // non-empty list arrives.
        if (mEmptyUI != null && mPagerAdapter.getCount() == 0) {
            mEmptyUI.onLoading();
        }
        // Asks the server about the preference dialog only while the local flag is unset, one
        // second after view creation; requestPreference checks the flag again when it runs.
        if (!PluginRely.getSPBoolean("sp_key_user_has_set_preference", false)) {//本地没设置过偏好
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPreference();
                }
            }, 1000);
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("GlobalDialog_Mgr_preference", "已经设置过偏好了，不需要弹窗提示，也不再请求");
            }
        }

        // Paired with removeAbChangeCallback in onDestroy.
        ShortPlayUtil.INSTANCE.addAbChangeCallback(this);
    }

    private String getChannelTitle(int position) {
        return mPagerAdapter.getPageTitle(position).toString();
    }

    /**
     * Hides the continue-reading pop when the short-play setting turns off while the pop is
     * showing.
     */
    @Override
    public void onAbValueChange() {
        if (mOpenBookPop != null && mOpenBookPop.isPopShowing() && !ShortPlayUtil.INSTANCE.isShowShortPlay()) {
            setColdPopGone();
        }
    }

    /**
     * Wires search, read history, channel selection, tab clicks and page changes; it must run
     * after mPagerAdapter and all header views exist.
     */
    private void setListener() {
        // The full search layout and the compact search icon launch the same search; which one is
        // visible depends on mToolBarRetrench.
        mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                PluginFactory.launchSearchPlugin(getActivity(), 2,
                        mPresenter.getSearchShowKey());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                PluginFactory.launchSearchPlugin(getActivity(), 2,
                        mPresenter.getSearchShowKey());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mReadHistory.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Opens the read history page with page type and source labels, then reports the
                // click; tracking errors are swallowed so the click always completes.
                Bundle bundle = new Bundle();
                bundle.putString("argument_pageType", "书城");
                bundle.putString("previous_page", "阅读记录_书城");
                PluginRely.startActivityOrFragment(getActivity(), "page://main/ReadHistoryFragment", bundle);
                try {
                    JSONObject json = new JSONObject();
                    json.put("position", "书城阅读记录");
                    json.put("content", "阅读记录");
                    json.put("button", "阅读记录");
                    json.put("item_type", "book");
                    ThirdPartyTracker.track("click_Item", json);
                } catch (Exception ignore) {
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Binds the linkage only when the adapter reports the channel that is current, so a
        // background page finishing its setup does not take over the header.
        mPagerAdapter.setOnChannelSelectedListener(new ChannelPagerAdapter.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(int position) {
                if (position == mViewPager.getCurrentItem()) {
                    initTabLinkage(position);
                }
            }
        });
        mTabView.setOnTabClickListener(new TabStripView.OnTabClickListener() {

            @Override
            public void onTabClick(TabStripView view, int position) {
                // Remembered so onPageSelected reports a click rather than a slide; tapping the
                // tab that is already current stores false.
                mTabIsClickToChange = mViewPager.getCurrentItem() != position;
                // Neighbouring tabs scroll smoothly; jumps of two or more pages switch instantly,
                // e.g. from page 0 to page 3.
                if (Math.abs(mViewPager.getCurrentItem() - position) < 2) {
                    mViewPager.setCurrentItem(position, true);
                } else {
                    mViewPager.setCurrentItem(position, false);
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Last state from onPageScrollStateChanged; the blending in onPageScrolled only runs
            // while it is not idle.
            int scrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Items for the page on the left and the one on its right during a swipe; either
                // may be null, which the getters treat as alpha 0 and library colors.
                ILibraryTabLinkageItem itemI = findLibraryItem(position);
                ILibraryTabLinkageItem itemII = findLibraryItem(position + 1);
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    // A running tab color animation would overwrite the blended colors on its next
                    // frame, so it is cancelled first.
                    if (mTabStripColorAnimator != null && mTabStripColorAnimator.isRunning()) {
                        mTabStripColorAnimator.cancel();
                    }
                    // Tool bar alpha is 1 minus the blended pull-down percent: items at 0 and 1
                    // with offset 0.25 blend to 0.25, so the tool bar shows at alpha 0.75.
                    setToolBarAlpha(1 - getToolBarAlpha(itemI, itemII, positionOffset));
                    setToolBarBackgroundAlpha(getToolBarBackgroundAlpha(itemI, itemII, positionOffset));
                    setTabStripColor(getUnSelectedTabStripColor(itemI, itemII, positionOffset),
                            getSelectedTabStripColor(itemI, itemII, positionOffset));
                    // When the tool bar is retrenched the search layout is invisible, so its alpha
                    // is not touched.
                    if (!mToolBarRetrench) {
                        setSearchBarAlpha(getSearchBarAlpha(itemI, itemII, positionOffset));
                    }
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Refreshes the strip text once the pager settles, since the current item may
                    // have changed; web view timers run only while the pager is idle.
                    setTopGoldViewText();
                    APP.resumeWebViewTimers();
                } else {
                    APP.pauseWebViewTimers();
                }
            }

            @Override
            public void onPageSelected(final int position) {
                // Re-pads the newly selected page if it was created after the strip appeared.
                fixPadding(position);
                try {
                    // Reports the switch as "click" or "slide" using mTabIsClickToChange;
                    // reporting errors are swallowed so selection handling continues.
                    EventMapData mapData = new EventMapData();
                    mapData.page_type = "top_nav";
                    mapData.cli_res_type = "freq";
                    mapData.cli_res_name = mTabView.getTabContent(position);
                    ArrayMap<String, String> ext = new ArrayMap<>();
                    ext.put("act_type", mTabIsClickToChange ? "click" : "slide");
                    mapData.ext = ext;
                    Util.clickEvent(mapData);

                    try {
                        JSONObject json = new JSONObject();
                        json.put("item_type", "tab");
                        json.put("action", mTabIsClickToChange ? "点击" : "滑动");
                        ThirdPartyTracker.track("click_Item", json);
                    } catch (Exception ignore) {
                    }
                } catch (Throwable ignore) {
                }
                // Cleared so a following swipe is not reported as a click.
                mTabIsClickToChange = false;
                initTabLinkage(position);
                // Selections made while idle, such as instant jumps, refresh the strip text here;
                // during a scroll it is refreshed when the state returns to idle.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    setTopGoldViewText();
                }
            }
        });
    }

    /**
     * 顶部横条显示时，校正切换到的频道内容的顶部 padding
     */
    private void fixPadding(final int position) {
        // Only acts while the strip is visible; the page needs its fragment and view to exist
        // before its padding can be set.
        if (mFlTopGold != null && mFlTopGold.getVisibility() == View.VISIBLE) {
            LOG.E("错位视图", "fixPadding :  position : " + position);
            Channel channel = mPagerAdapter.getChannels().get(position);
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null && channel.mFragmentClient.getFragment().getView() != null) {
                setPadding(channel, position);
            }
        }
    }


    /**
     * Sets the tagged view's top padding to mPaddingTop when it differs, keeping the other
     * paddings; callers check that the channel's fragment and view exist.
     */
    private void setPadding(Channel channel, int position) {
        View view = channel.mFragmentClient.getFragment().getView().findViewWithTag(mLibraryItemTag);
        if (view != null) {
            if (view.getPaddingTop() != mPaddingTop) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, channel.name + " padding 不对，需要重新设置");
                }
                view.setPadding(view.getPaddingLeft(), mPaddingTop, view.getPaddingRight(),
                        view.getPaddingBottom());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the tab strip's horizontal scroll across recreation; onViewStateRestored reads it
        // back, using the current value when the key is missing.
        if (mTabView != null) {
            outState.putInt("TabStripScrollX", mTabView.getMScrollX());
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mTabView != null && savedInstanceState != null) {
            mTabView.setMScrollX(savedInstanceState.getInt("TabStripScrollX", mTabView.getMScrollX()));
        }
    }

    public void invalidateRedPoint() {
        if (mTabView != null) {
            mTabView.invalidateRedPoint();
        }
    }

    /**
     * Posts through getHandler, so the change runs on a later message of the current child's
     * handler or of this fragment's. With refresh it replaces the adapter's list, re-attaches
     * adapter and tab strip, selects position and switches the empty UI between loading and
     * hidden. Without refresh it only moves to position: smoothly within two pages, instantly
     * beyond, e.g. 1 to 3 animates but 0 to 4 jumps.
     */
    public void updateChannelView(final ArrayList<Channel> channels, final int position, final boolean refresh) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    if (channels == null) {
                        mPagerAdapter.setChannels(null);
                    } else {
                        // A shallow copy, so adding or removing channels in the manager's list
                        // later does not reach the adapter without another refresh.
                        mPagerAdapter.setChannels(new ArrayList<>(channels));
                    }
                    // Setting the adapter again makes the pager rebuild its pages for the new
                    // list, and the tab strip is bound again afterwards so its tabs match.
                    mViewPager.setAdapter(mPagerAdapter);
                    mTabView.setViewPager(mViewPager);
                    mViewPager.setCurrentItem(position);
                    if (mEmptyUI != null) {
                        if (mPagerAdapter.getCount() == 0) {
                            mEmptyUI.onLoading();
                        } else {
                            mEmptyUI.hide();
                        }
                    }
                } else {
                    if (mViewPager.getCurrentItem() != position) {
                        if (Math.abs(mViewPager.getCurrentItem() - position) <= 2) {
                            mViewPager.setCurrentItem(position, true);
                        } else {
                            mViewPager.setCurrentItem(position, false);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Marks the bookstore as shown in a static flag on every resume.
        OPPOPushAgent.isBookLibraryShown = true;
        // When the experiment hides the strip, a strip that is still visible is dismissed with its
        // animation.
        if (ABTestUtil.isTopGoldHidden()) {
            if (mFlTopGold != null && mFlTopGold.getVisibility() == View.VISIBLE) {
                dismissTopGold();
            }
        }
        //处理pagerAdapter为空
        if (mPagerAdapter != null) {
            // An empty adapter triggers a rebuild from ChannelManager; otherwise the current child
            // gets its own onResume.
            if (mPagerAdapter.getCount() == 0) {
                updateChannelView(ChannelManager.getInstance().getChannelMap().get("channel_my"),
                        ChannelManager.getInstance().getCurrentPosition(), true);
            } else if (mPagerAdapter.getCurFragment() != null) {
                mPagerAdapter.getCurFragment().onResume();
            }
        }

        checkToShowAppointCoinDialog();

        // On success restarts the strip countdown and delivers message 220002 synchronously
        // through handleMessage on the current handler, not through its queue; failures are
        // ignored.
        CoinTaskManager.refresh(new CoinTaskManager.TaskRewardCallback() {
            @Override
            public void onSuccess(int code, int coinNum) {
                LOG.I("动调弹窗", "刷新返回成功");
                resumeTopGoldDuration();
                Message msg = Message.obtain();
                msg.what = 220002;
                LOG.E("TaskStatusLayoutManager", "post msg 123321 initTaskStatusLayout");
                getHandler().handleMessage(msg);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });

        // 处理浮层,启动后台下载并设置回调
        initOperateFloat();

        // 如果浮层显示，上报浮层
        eventShowFloat();
        setSearchWord(mPresenter.getNextSearchKey());

        // Checks the phone state permission 5 seconds later, and only if the fragment is still
        // resumed by then.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsOnResume) {
                    checkPermission();
                }
            }
        }, 5000);

        // 检测权限的悬浮提示窗是否存在
        if (PermissionUtils.mPhoneAnnounceView != null) {
            PermissionUtils.removePhoneAnnounceView();
        }
        // A pendant dialog left showing gets a fresh 3-second auto close unless it has already
        // started dismissing; onPause removed the earlier pending close.
        if (transformDialogToPendantDialog != null && transformDialogToPendantDialog.isShowing()) {
            if (!transformDialogToPendantDialog.isHasDoDismiss()) {
                APP.getCurrHandler().removeCallbacks(delayClosePendantDialogRunnable);
                APP.getCurrHandler().postDelayed(delayClosePendantDialogRunnable, 3000);
            }
        }

        // Non-cold start: the pop shows only if read history existed when the fragment was
        // created.
        checkContinueReadView(false);

        // Restarts the 30-second countdown when the strip is visible, or resets page paddings when
        // it is not.
        if (!ABTestUtil.isTopGoldHidden()) {
            resumeTopGoldDuration();
        }
    }

    private void checkContinueReadView(boolean isColdStart) {
        // APP.isContinueReadHasShow is a global guard: once set, neither a cold nor a warm start
        // shows the pop again.
        if (APP.isContinueReadHasShow) {
            return;
        }
        // 冷启动或创建时已有阅读记录才展示
        if (isColdStart || mHasReadHistoryWhenFragmentCreated) {
            // Binds the host activity to the pop when it is an ActivityBookShelf; the pop is shown
            // either way.
            if (getActivity() instanceof ActivityBookShelf) {
                mOpenBookPop.bindActivity(((ActivityBookShelf) getActivity()));
            }
            mOpenBookPop.show();
        }
    }



    private void checkToShowAppointCoinDialog() {
        AppointCoinDialogManager.INSTANCE.showAppointDialog(getContext());
    }

    /**
     * Only the current channel fragment is told about the multi-window change besides this
     * fragment.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    public boolean onBackPress() {
        // The current channel fragment alone decides the back press; this fragment's own handling
        // runs only when there is no current child.
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            return mPagerAdapter.getCurFragment().onBackPress();
        }
        return super.onBackPress();
    }

    @Override
    public void onPause() {
        // Forwards to the child, drops the pending pendant auto close and stops the strip
        // countdown; onResume re-arms both.
        super.onPause();
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onPause();
        }

        APP.getCurrHandler().removeCallbacks(delayClosePendantDialogRunnable);
        stopTopGoldDuration();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onStop();
        }
        stopTopGoldDuration();
    }

    @Override
    public void onStart() {
        super.onStart();
        // One-shot "go_bookstore_channel" argument: it is cleared to empty before use so later
        // onStart calls do not jump again, then the pager moves to that channel's position without
        // rebuilding.
        if (getArguments() != null) {
            String goChannel = getArguments().getString("go_bookstore_channel", "");
            if (!TextUtils.isEmpty(goChannel)) {
                getArguments().putString("go_bookstore_channel", "");
                updateChannelView(ChannelManager.getInstance().getChannelMap().get("channel_my"),
                        ChannelManager.getInstance().getChannelPosition(goChannel), false);
            }
        }

        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the strip countdown and unregisters the callback added in onViewCreated.
        stopTopGoldDuration();
        ShortPlayUtil.INSTANCE.removeAbChangeCallback(this);
    }

    @Override
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        super.replaceFragment(oldFragment, newFragment);
        // Keeps the adapter's fragment list in step with the base class replacement.
        if (mPagerAdapter != null) {
            mPagerAdapter.replaceFragment(oldFragment, newFragment);
        }
    }

    /**
     * For a web channel: if scrolled down and no scroll animation is running, animates to the top
     * and reports a "top" event; otherwise reloads the page and reports a pull refresh. Other
     * non-null fragments get onSmoothScrollToTop.
     */
    public void scrollToTop() {
        BaseFragment fragment = mPagerAdapter.getCurFragment();
        if (fragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) fragment;
            CustomWebView mCurrentWebView = webFragment.getWebView();
            if (mCurrentWebView != null) {
                final int Y = mCurrentWebView.getScrollY();
                final CustomWebView webView = mCurrentWebView;
                if (Y > 0 && !mIsScrolling) {
                    // Animated value runs 1 to 100 over 500ms; each frame scrolls to Y minus Y
                    // times value/100. With Y = 1000, value 1 gives 990, 50 gives 500 and 100
                    // gives 0.
                    final ValueAnimator anim = ValueAnimator.ofInt(1,
                            100);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = (Integer) animation.getAnimatedValue() / (float) 100;
                            webView.scrollTo(0, (int) (Y - Y * fraction));
                        }
                    });
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The flag spans the whole animation, so taps during it reload the
                            // page instead of starting a second scroll.
                            mIsScrolling = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mIsScrolling = false;
                        }
                    });
                    anim.setDuration(SCROLL_ANIMATION_DURATION);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.start();

                    Map<String, String> map = new ArrayMap<>();
                    map.put("page_type", "tab_bar");//点击类别
                    map.put("cli_res_type", "fn_tab");//点击区域
                    map.put("cli_res_id", String.valueOf(1));//内容ID
                    map.put("act_type", "top");//动作类型

                    BEvent.clickEvent(map, true, null);
                } else {
                    mCurrentWebView.reload();
                    EventMapData mapData = new EventMapData();
                    mapData.biz_type = "";
                    mapData.page_type = "freq";
                    mapData.page_name = webFragment.getPageName();
                    mapData.page_key = (webFragment.getPageKey());
                    mapData.cli_res_type = "tab_pull";
                    Util.clickEvent(mapData);
                }

            }
        } else if (fragment != null) {
            fragment.onSmoothScrollToTop();
        }
    }


    /**
     * Posted through getHandler, so the text changes on a later message; it is skipped if the text
     * view was not found.
     */
    public void setSearchWord(final String word) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mSearchWordNew != null) {
                    mSearchWordNew.setText(word);
                }
            }
        });
    }

    private void setTopGoldViewText() {
        // No-op unless the strip is visible or before the pager exists.
        if (mFlTopGold.getVisibility() != View.VISIBLE) {
            return;
        }
        if (mPagerAdapter == null || mViewPager == null) {
            return;
        }

        ArrayList<Channel> list = mPagerAdapter.getChannels();
        if (list != null && list.get(mViewPager.getCurrentItem()) != null) {
            Channel channel = list.get(mViewPager.getCurrentItem());
            // The short-play channel, id "SHORTPLAY01", stops the countdown and dismisses the
            // strip instead of updating its text.
            if (channel != null && channel.id.equals("SHORTPLAY01")) {
                // 短剧频道，横条需要消失
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "短剧频道，横条需要消失");
                }
                stopTopGoldDuration();
                dismissTopGold();
                return;
            }
        }

        CharSequence pageTitle = mPagerAdapter.getPageTitle(mViewPager.getCurrentItem());
        // A channel titled "听书" shows the listening maximum, every other channel the reading
        // maximum, the same choice getCoins makes.
        if ("听书".equals(pageTitle)) {
            mTvTopGoldView.setText("听任意书最高赚" + CoinTaskManager.getListenMaxCoins() + "金币，可兑换现金");
        } else {
            mTvTopGoldView.setText("读任意书最高赚" + CoinTaskManager.getReadMaxCoins() + "金币，可兑换现金");
        }
    }

    /**
     * Prompts only when all hold: permission not granted, 48 hours since the last recorded
     * refusal, privacy policy agreed, and Android 9 (API 28) or lower. Otherwise a leftover
     * announce view is removed and its result reported before the notification dialog is posted,
     * or the notification dialog shows at once.
     */
    private void checkPermission() {
        final String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        boolean granted = PermissionUtils.checkPermission(Manifest.permission.READ_PHONE_STATE);
        // 弹提示层->弹框->系统权限
        // 距上次拒绝超过48小时才弹
        if (!granted && PermissionUtils.isOut48HourDisagreePermission("disagree_phone_state_time")
                && PrivacyPolicy.isAgreed() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            BehaviorTracker.onPhoneStatePermissionRequest();
            // The timestamp is recorded before asking, so the 48-hour window counts from this
            // prompt whatever the user answers.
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
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    NotificationRemindManager.showDialog(getActivity());
                }
            });
        } else {
            NotificationRemindManager.showDialog(getActivity());
        }
    }

    /**
     * Removes the announce view, reports the result and, when granted, initialises the phone info.
     */
    private PermissionUtils.PermissionResultListener mPermissonListener = new PermissionUtils.PermissionResultListener() {
        @Override
        public void onResult(boolean isGranted) {
            PermissionUtils.removePhoneAnnounceView();
            BehaviorTracker.onPhoneStatePermissionResult(isGranted);
            if (isGranted) {
                DeviceInfor.initTelepone(APP.getAppContext());
            }
        }
    };

    private void initOperateFloat() {
        // OperateFloatFetcher is a shared singleton and its requested flag is set before the
        // request, so the float is fetched once across resumes and across fragment instances.
        if (OperateFloatFetcher.getInstance().isRequested()) {
            return;
        }
        OperateFloatFetcher.getInstance().setRequested(true);
        OperateFloatFetcher.getInstance().request(new BookLibraryFragment$OperateFloatCallback(this));
    }

    /**
     * Replaces any previous float container with a new one holding floatView, 100dp square at the
     * bottom right with a 104dp bottom margin and a 2dp right margin.
     */
    final void addFloatView(View floatView) {
        FragmentActivity activity = getActivity();
        if (mFloatContainer != null) {
            mRootView.removeView(mFloatContainer);
        }
        mFloatContainer = new FrameLayout(activity);
        mFloatContainer.addView(floatView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int maxW = Util.dipToPixel2(100);
        int maxH = Util.dipToPixel2(100);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxW, maxH);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = Util.dipToPixel2(104);
        params.rightMargin = Util.dipToPixel2(2);
        // Inserted below the root's last two children, so those stay drawn over the float.
        mRootView.addView(mFloatContainer, mRootView.getChildCount() - 2, params);

        // leftMargin is 0 here, so this is 2dp plus 100dp, i.e. 102dp: the width plus the
        // horizontal margins.
        mAdFloatMaxTranslationX = params.leftMargin + params.rightMargin + maxW;
    }

    private float mAdFloatMaxTranslationX;
    /**
     * Package-private; null until addFloatView runs, and showTransformPendantDialog and
     * showFloatView use it, so the float must have been added first.
     */
    FrameLayout mFloatContainer;

    /**
     * Builds the float view for an item: a click opens the item's URL in a new activity and
     * reports a click; close hides the whole container, records today's event value and reports a
     * close.
     */
    final View createOperateFloatView(FloatWindowItem floatWindowItem) {
        OperateFloatView operateFloatView = new OperateFloatView(getActivity());
        operateFloatView.setId(R.id.id_operate_float);
        operateFloatView.setFloatItem(floatWindowItem);
        operateFloatView.setOnFloatClickListener(new OperateFloatView.OnFloatClickListener() {
            @Override
            public void onFloatClick(OperateFloatView floatView, FloatWindowItem floatWindowItem) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(
                        getActivity(), floatWindowItem.getUrl(), bundle);

                Map<String, String> floatClickMap = new HashMap<>();
                floatClickMap.put("page_type", "float_window");
                floatClickMap.put("page_key", "BookStore");
                floatClickMap.put("cli_res_type", "float_window");
                floatClickMap.put("cli_res_name", floatWindowItem.getName());
                floatClickMap.put("cli_res_id", String.valueOf(floatWindowItem.getId()));
                floatClickMap.put("block_type", "float_window");
                floatClickMap.put("block_name", floatWindowItem.getBlockName());
                floatClickMap.put("block_id", String.valueOf(floatWindowItem.getBlockId()));
                BEvent.clickEvent(floatClickMap, true, null);

                ThirdPartyTracker.trackClick("书城浮层", String.valueOf(floatWindowItem.getId()), String.valueOf(floatWindowItem.getBlockId()), "浮层");
            }

            @Override
            public void onFloatClose(OperateFloatView floatView, FloatWindowItem floatWindowItem) {

                // Hides the container, not just the view, so eventShowFloat stops reporting
                // exposure on later resumes.
                mFloatContainer.setVisibility(View.GONE);
                // Note: 关闭,设置点位时间,防止当天多次显示
                AdUtil.setTodayEvent("sp_bookstore_float_today_show_event", floatWindowItem.getEventValue());

                Map<String, String> floatClickMap = new HashMap<>();
                floatClickMap.put("page_type", "float_window");
                floatClickMap.put("page_key", "BookStore");
                floatClickMap.put("cli_res_type", "close");
                floatClickMap.put("cli_res_name", floatWindowItem.getName());
                floatClickMap.put("cli_res_id", String.valueOf(floatWindowItem.getId()));
                floatClickMap.put("block_type", "float_window");
                floatClickMap.put("block_name", floatWindowItem.getBlockName());
                floatClickMap.put("block_id", String.valueOf(floatWindowItem.getBlockId()));
                BEvent.clickEvent(floatClickMap, true, null);
                ThirdPartyTracker.trackClick("书城浮层", String.valueOf(floatWindowItem.getId()), String.valueOf(floatWindowItem.getBlockId()), "关闭");
            }
        });
        return operateFloatView;
    }

    /**
     * 浮层可见时进行曝光点位上报
     */
    private void eventShowFloat() {

        // Reports exposure only when the container is visible and holds a float view with an item;
        // any missing piece returns silently.
        if (mFloatContainer == null || mFloatContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        OperateFloatView floatView = mFloatContainer.findViewById(R.id.id_operate_float);
        if (floatView == null) {
            return;
        }

        FloatWindowItem item = floatView.getFloatItem();
        if (item == null) {
            return;
        }

        Map<String, String> floatShowMap = new HashMap<>();
        floatShowMap.put("page_type", "float_window");
        floatShowMap.put("page_key", "BookStore");
        floatShowMap.put("cli_res_type", "expose");
        floatShowMap.put("cli_res_name", item.getName());
        floatShowMap.put("cli_res_id", String.valueOf(item.getId()));
        floatShowMap.put("block_type", "float_window");
        floatShowMap.put("block_name", item.getBlockName());
        floatShowMap.put("block_id", String.valueOf(item.getBlockId()));
        BEvent.showEvent(floatShowMap, false, null);

        ThirdPartyTracker.trackExpose("书城浮层", String.valueOf(item.getId()), String.valueOf(item.getBlockId()));
    }

    /**
     * 给相对应的频道设置 Tab 联动
     */
    private void initTabLinkage(int pos) {
        // 获取需要与 Tab 联动的实现(需要实现 ILibraryTabLinkageItem 接口)
        final ILibraryTabLinkageItem item = findLibraryItem(pos);
        // Pages without a linkage view leave the current binding in place.
        if (item == null) {
            return;
        }
        // 同一个联动项无需重复绑定
        if (mLibraryTabLinkageItem == item) {
            return;
        }
        if (mLibraryTabLinkageItem != null) {
            // 需要先取消当前设置的 Listener
            mLibraryTabLinkageItem.setOnPullDownListener(null);
            mLibraryTabLinkageItem.setOnScrollChangedListener(null);
            mLibraryTabLinkageItem.setOnTabColorChangeListener(null);
        } else {
            // 当前是第一次加载，没有切换 Tab
            mToolBarRetrench = isRetrenchToolBar(item);
            // Retrenched: the search layout keeps its space but is invisible, the icon shows, tabs
            // and icon move up 50dp and the tabs get a 100dp right fade; otherwise the reverse.
            if (mToolBarRetrench) {
                mSearchLayout.setVisibility(View.INVISIBLE);
                mSearchView.setVisibility(View.VISIBLE);
                mTabView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
                mTabView.setTranslationY(-Util.dipToPixel2(50));
                mSearchView.setTranslationY(-Util.dipToPixel2(50));
            } else {
                mSearchLayout.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.GONE);
                mTabView.setRightTransparentShaderWidth(0);
                mTabView.setTranslationY(0);
                mSearchView.setTranslationY(0);
            }
        }
        // Stored before the post, and the runnable reads the field rather than item, so if another
        // item is bound first the runnable configures that newer one.
        mLibraryTabLinkageItem = item;
        // Posted with delay 0 so the header update runs after the current message finishes.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLibraryTabLinkageItem == null) {
                    return;
                }
                // Each binding may call showTopGold, but its setup runs only once per fragment.
                if (!ABTestUtil.isTopGoldHidden()) {
                    showTopGold();
                }
                // 立即校正一下 ToolBar 的位置
                animAlphaToolBarBackground(getToolBarBackgroundAlpha(mLibraryTabLinkageItem));
                animToolBarRetrench(isRetrenchToolBar(mLibraryTabLinkageItem));

                // Item colors are stored first so the scroll listener below can switch back to
                // them later.
                mTabColor = mLibraryTabLinkageItem.getSelectedTabColor();
                mTabUnSelectedColor = mLibraryTabLinkageItem.getUnSelectedTabColor();
                animColorTabStrip(getTabStripColor(mLibraryTabLinkageItem, false),
                        getTabStripColor(mLibraryTabLinkageItem, true));

                mLibraryTabLinkageItem.setOnTabColorChangeListener(new OnTabColorChangeListener() {
                    @Override
                    public void onTabColorChange(int unSelectedColor, int selectedColor) {
                        mTabColor = selectedColor;
                        mTabUnSelectedColor = unSelectedColor;
                        // Item color changes apply at once only while the header is under alpha
                        // 0x7f; at or above that the library colors stay.
                        if (mToolBarBackgroundAlpha < 0x7f) {
                            if (mTabStripColorAnimator != null && mTabStripColorAnimator.isRunning()) {
                                mTabStripColorAnimator.cancel();
                            }
                            setTabStripColor(unSelectedColor, selectedColor);
                        }
                    }
                });
                mLibraryTabLinkageItem.setOnPullDownListener(new OnPullDownListener() {
                    @Override
                    public void onPullDown(float percent, int max, int current, int maxMove) {
                        // The pull-down percent fades the tool bar: 0.3 gives alpha 0.7.
                        setToolBarAlpha(1 - percent);
                    }
                });
                mLibraryTabLinkageItem.setOnScrollChangedListener(new OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ILibraryTabLinkageItem target, int l, int t) {
                        if (mToolBarBackgroundAnimator != null && mToolBarBackgroundAnimator.isRunning()) {
                            mToolBarBackgroundAnimator.cancel();
                        }
                        // Compares the old and new alpha against 0x7f: 130 to 120 crosses downward
                        // and animates to the item's colors, 120 to 130 animates to the library
                        // colors, and no crossing leaves colors alone.
                        int last = mToolBarBackgroundAlpha;
                        setToolBarBackgroundAlpha(getToolBarBackgroundAlpha(target));
                        if (last >= 0x7f && mToolBarBackgroundAlpha < 0x7f) {
                            animColorTabStrip(mTabUnSelectedColor, mTabColor);
                        } else if (last < 0x7f && mToolBarBackgroundAlpha >= 0x7f) {
                            animColorTabStrip(mLibraryUnSelectedColor, mLibraryColor);
                        }
                    }
                });
            }
        }, 0);
    }


    /**
     * Animates the strip height from its current height to 0 in 200ms while shrinking the current
     * page's tagged view padding by the same amount: with start height 120 and padding 432, height
     * 60 gives padding 372, ending at 312. At the end the strip is gone, the stored flag is
     * cleared and resetPadding adjusts the other pages.
     */
    private void dismissTopGold() {
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "横条开始消失");
        }
        final ViewGroup.LayoutParams params = mFlTopGold.getLayoutParams();
        final int startHeight = mFlTopGold.getHeight();


        final View itemView;
        View view = null;
        int paddingTop = 0;
        if (mPagerAdapter != null && mPagerAdapter.getChannels() != null
                && !mPagerAdapter.getChannels().isEmpty()) {
            final int size = mPagerAdapter.getChannels().size();
            final int pos = mViewPager.getCurrentItem();
            // Guards the current index against the channel list size before reading it.
            if (pos > -1 && pos < size) {
                Channel channel = mPagerAdapter.getChannels().get(pos);
                if (channel != null && channel.mFragmentClient != null) {
                    Fragment fragment = channel.mFragmentClient.getFragment();
                    if (fragment != null) {
                        if (fragment.getView() != null) {
                            view = fragment.getView()
                                    .findViewWithTag(mLibraryItemTag);
                        }
                    }
                }
            }
        }
        itemView = view;
        if (itemView != null) {
            paddingTop = itemView.getPaddingTop();
        }


        final int finalPaddingTop = paddingTop;
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                mFlTopGold.setLayoutParams(params);
                // Pages with zero top padding are left alone.
                if (itemView != null && finalPaddingTop != 0) {
                    itemView.setPadding(itemView.getPaddingLeft(), finalPaddingTop - (startHeight - params.height),
                            itemView.getPaddingRight(), itemView.getPaddingBottom());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFlTopGold.setVisibility(View.GONE);
                PluginRely.setSPBoolean("sp_key_booklibrary_top_gold_tips", false);
                resetPadding();
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "横条消失完毕");
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Subtracts 40dp, the strip height, from every channel view still padded to exactly
     * mPaddingTop, e.g. 144dp becomes 104dp; views at any other padding, such as the one already
     * shrunk in dismissTopGold, are left alone.
     */
    private void resetPadding() {
        for (int i = 0; i < mPagerAdapter.getChannels().size(); i++) {
            Channel channel = mPagerAdapter.getChannels().get(i);
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null) {
                Fragment fragment = channel.mFragmentClient.getFragment();
                if (fragment.getView() != null) {
                    View itemView = fragment.getView().findViewWithTag(mLibraryItemTag);
                    if (itemView != null) {
                        if (itemView.getPaddingTop() == mPaddingTop) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D(TAG, channel.name + " padding 不对，需要重新设置");
                            }
                            itemView.setPadding(itemView.getPaddingLeft(), mPaddingTop - Util.dipToPixel3(getActivity(), 40),
                                    itemView.getPaddingRight(), itemView.getPaddingBottom());
                        }
                    }
                }
            }
        }
    }

    private void stopTopGoldDuration() {
        // Removes the pending auto-dismiss from the application handler, and only while the strip
        // is visible.
        if (mFlTopGold != null && mFlTopGold.getVisibility() == View.VISIBLE) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "离开页面，取消倒计时");
            }
            IreaderApplication.getInstance().getHandler().removeCallbacks(runnableTopGoldDismiss);
        }
    }

    private void resumeTopGoldDuration() {
        // While visible it refreshes the text, reports exposure and restarts the full 30-second
        // countdown, so the strip lasts 30 seconds from each resume; otherwise it resets page
        // paddings.
        if (mFlTopGold != null && mFlTopGold.getVisibility() == View.VISIBLE) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "回到页面，重新倒计时 :" + DISMISS_TOP_GOLD_TIPS);
            }
            setTopGoldViewText();
            exposeTopGold();
            IreaderApplication.getInstance().getHandler().removeCallbacks(runnableTopGoldDismiss);
            IreaderApplication.getInstance().getHandler().postDelayed(runnableTopGoldDismiss, DISMISS_TOP_GOLD_TIPS);
        } else {
            resetPadding();
        }
    }

    private void exposeTopGold() {
        // Reports the strip exposure with the current channel's maximum coins; errors are logged,
        // not thrown.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "标语");
            jsonObject.put("reward_amount1", getCoins());
            jsonObject.put("page", "书城");
            jsonObject.put("page_type", "freq");
            ThirdPartyTracker.track("get_freq_content", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // 返回当前频道最高可赚的金币数目
    private int getCoins() {
        // 0 before the pager is set up; a "听书" title gives the listening maximum, any other title
        // the reading maximum.
        if (mPagerAdapter == null || mViewPager == null) {
            return 0;
        }
        CharSequence pageTitle = mPagerAdapter.getPageTitle(mViewPager.getCurrentItem());
        if ("听书".equals(pageTitle)) {
            return CoinTaskManager.getListenMaxCoins();
        }
        return CoinTaskManager.getReadMaxCoins();
    }

    private BaseFragment findLibraryFragment(int position) {
        // Returns the channel's fragment when the index is below the list size and the channel and
        // its client exist, so position + 1 past the last page gives null.
        if (mPagerAdapter != null && mPagerAdapter.getChannels() != null &&
                position < mPagerAdapter.getChannels().size() &&
                mPagerAdapter.getChannels().get(position) != null &&
                mPagerAdapter.getChannels().get(position).mFragmentClient != null) {
            return mPagerAdapter.getChannels().get(position).mFragmentClient.getFragment();
        }
        return null;
    }

    private ILibraryTabLinkageItem findLibraryItem(int position) {
        // Web channels are searched from their cover view, other fragments from their root view.
        Fragment BookLibraryFragment = findLibraryFragment(position);
        if (BookLibraryFragment instanceof WebFragment) {
            return findLibraryItem(((WebFragment) BookLibraryFragment).getCoverView());
        } else if (BookLibraryFragment != null) {
            return findLibraryItem(BookLibraryFragment.getView());
        }
        return null;
    }

    /**
     * Depth-first search that returns the first view, in child order, implementing
     * ILibraryTabLinkageItem, or null.
     */
    private ILibraryTabLinkageItem findLibraryItem(View view) {
        if (view instanceof ILibraryTabLinkageItem) {
            return (ILibraryTabLinkageItem) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ILibraryTabLinkageItem item = findLibraryItem(parent.getChildAt(i));
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 判断一个实现 ILibraryTabLinkageItem 的接口是否需要收缩顶部图片
     */
    public boolean isRetrenchToolBar(ILibraryTabLinkageItem libraryTabLinkageItem) {
        if (libraryTabLinkageItem == null) {
            return false;
        }
        return libraryTabLinkageItem.isRetrenchToolBar();
    }

    /**
     * Linear blend of the two items' pull-down alphas, alphaI + p * (alphaII - alphaI): 0 and 1 at
     * p = 0.4 give 0.4.
     */
    public float getToolBarAlpha(ILibraryTabLinkageItem libraryItemI,
                                 ILibraryTabLinkageItem libraryItemII, float positionPercent) {
        float alphaI = getToolBarAlpha(libraryItemI);
        float alphaII = getToolBarAlpha(libraryItemII);
        return alphaI + positionPercent * (alphaII - alphaI);
    }

    /**
     * Same blend for the background alpha, truncated to int: 255 and 0 at p = 0.5 give 127.
     */
    public int getToolBarBackgroundAlpha(ILibraryTabLinkageItem libraryItemI,
                                         ILibraryTabLinkageItem libraryItemII, float positionPercent) {
        int alphaI = getToolBarBackgroundAlpha(libraryItemI);
        int alphaII = getToolBarBackgroundAlpha(libraryItemII);
        return (int) (alphaI + positionPercent * (alphaII - alphaI));
    }

    /**
     * Search bar alpha during a swipe from the first item's page toward the second's: retrenched
     * on both gives 0, on neither gives 1, retrenched to normal fades in with p, normal to
     * retrenched fades out as 1 - p.
     */
    public float getSearchBarAlpha(ILibraryTabLinkageItem nowLibraryItem,
                                   ILibraryTabLinkageItem libraryItem,
                                   float positionPercent) {
        boolean nowAlpha = isRetrenchToolBar(nowLibraryItem);
        boolean alpha = isRetrenchToolBar(libraryItem);
        if (nowAlpha) {
            if (alpha) {
                return 0;
            } else {
                return positionPercent;
            }
        } else {
            if (alpha) {
                return 1 - positionPercent;
            } else {
                return 1;
            }
        }
    }

    /**
     * Pull-down percent clamped to 0..1; a missing item counts as 0.
     */
    public float getToolBarAlpha(ILibraryTabLinkageItem libraryItem) {
        if (libraryItem == null) {
            return 0;
        }
        return Math.max(Math.min(libraryItem.getPullDownPercent(), 1), 0);
    }

    /**
     * Scroll Y scaled to 0..0xff over mToolBarMaxScroll with integer math: if the limit is 168 px,
     * scroll 84 gives 84 * 255 / 168 = 127 and scroll 200 clamps to 255; a missing item gives 0.
     * mToolBarMaxScroll is set in onViewCreated before any item is bound.
     */
    public int getToolBarBackgroundAlpha(ILibraryTabLinkageItem libraryItem) {
        if (libraryItem == null) {
            return 0;
        }
        return Math.max(Math.min(libraryItem.getCustomScrollY() * 0xff / mToolBarMaxScroll, 0xff), 0);
    }

    private void animToolBarRetrench(boolean retrench) {
        // Applied 250ms later on the root view by a separate runnable that receives this fragment
        // and the flag.
        mRootView.postDelayed(new BookLibraryFragment$ToolBarRetrenchRunnable(this, retrench), 250);
    }

    ValueAnimator mToolBarRetrenchAnimator;

    private void setToolBarAlpha(float alpha) {
        mToolBar.setAlpha(alpha);
    }

    /**
     * 这里之所以使用的是 alpha, 而不是直接显示与隐藏，是因为需要配合左右滑动的 Alpha 变化。
     */
    final void setSearchBarAlpha(float alpha) {
        mSearchLayout.setAlpha(alpha);
    }

    /**
     * Cancels any running fade and returns if already at the target; otherwise animates from the
     * current alpha in time proportional to the distance: 255 to 0 takes 200ms, 127 to 0 takes
     * 99ms.
     */
    private void animAlphaToolBarBackground(int alpha) {
        if (mToolBarBackgroundAnimator != null && mToolBarBackgroundAnimator.isRunning()) {
            mToolBarBackgroundAnimator.cancel();
        }

        if (alpha == mToolBarBackgroundAlpha) {
            return;
        }
        mToolBarBackgroundAnimator = ValueAnimator.ofInt(mToolBarBackgroundAlpha, alpha);
        mToolBarBackgroundAnimator.setDuration(Math.abs(mToolBarBackgroundAlpha - alpha) * 200 / 255);// 动画执行时间
        mToolBarBackgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setToolBarBackgroundAlpha((Integer) animation.getAnimatedValue());
            }
        });
        mToolBarBackgroundAnimator.start();
    }

    /**
     * Keeps mToolBarBackgroundAlpha equal to the drawable's alpha; the 0x7f checks and the fade
     * start values read that field.
     */
    private void setToolBarBackgroundAlpha(int alpha) {
        mToolBarBackground.setAlpha(alpha);
        mToolBarBackgroundAlpha = alpha;
        Log.e("sssssss", "alpha:" + alpha);

    }

    /**
     * Animates both tab colors from the strip's current colors to the targets over 350ms, blending
     * with Util.getColor by the animated fraction; returns early when the strip already has them.
     * The start colors are captured before the animator starts.
     */
    private void animColorTabStrip(final int unSelectedColor, final int selectedColor) {
        if (mTabStripColorAnimator != null && mTabStripColorAnimator.isRunning()) {
            mTabStripColorAnimator.cancel();
        }
        final int currentTextColor = mTabView.getTextTabColor();
        final int currentSelectedColor = mTabView.getSelectedTextTabColor();
        if (currentTextColor == unSelectedColor && currentSelectedColor == selectedColor) {
            return;
        }
        mTabStripColorAnimator = ValueAnimator.ofFloat(0, 1);
        mTabStripColorAnimator.setDuration(350);
        mTabStripColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setTabStripColor(Util.getColor((Float) animation.getAnimatedValue(), currentTextColor, unSelectedColor),
                        Util.getColor((Float) animation.getAnimatedValue(), currentSelectedColor, selectedColor));
            }
        });
        mTabStripColorAnimator.start();
    }

    /**
     * A null item falls back to the library colors.
     */
    private int getTabStripColor(ILibraryTabLinkageItem item, boolean selected) {
        if (item == null) {
            return selected ? mLibraryColor : mLibraryUnSelectedColor;
        }
        return selected ? item.getSelectedTabColor() : item.getUnSelectedTabColor();
    }

    /**
     * Blends the two items' unselected colors by the swipe fraction; the next method does the same
     * for the selected colors.
     */
    private int getUnSelectedTabStripColor(ILibraryTabLinkageItem selectedItem, ILibraryTabLinkageItem unSelectedItem, float positionPercent) {
        int alphaI = getTabStripColor(selectedItem, false);
        int alphaII = getTabStripColor(unSelectedItem, false);
        return Util.getColor(positionPercent, alphaI, alphaII);
    }

    private int getSelectedTabStripColor(ILibraryTabLinkageItem selectedItem, ILibraryTabLinkageItem unSelectedItem, float positionPercent) {
        int alphaI = getTabStripColor(selectedItem, true);
        int alphaII = getTabStripColor(unSelectedItem, true);
        return Util.getColor(positionPercent, alphaI, alphaII);
    }

    /**
     * The indicator always keeps the accent color; the search icon is tinted with the unselected
     * tab color so it matches the tabs.
     */
    private void setTabStripColor(int unSelectedColor, int selectedColor) {
        mTabView.setTextTabColor(unSelectedColor);
        mTabView.setTextTabSelectedColor(selectedColor);
        mTabView.setIndicatorColor(PluginRely.getColor(R.color.colorAccent));
        mSearchView.getDrawable().setColorFilter(unSelectedColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * 顶部横条显示时，频道内容区域需要的顶部 padding
     */
    private int mPaddingTop;

    /**
     * Places the 40dp strip 104dp from the top, plus the status bar when immersive, and sets
     * mPaddingTop to the strip's bottom edge, 144dp plus status bar. Skipped entirely when the
     * experiment hides the strip, leaving mPaddingTop and the layout unchanged.
     */
    private void initTopTipsGoldView() {
        if (ABTestUtil.isTopGoldHidden()){
            return;
        }
        mPaddingTop = Util.dipToPixel3(getActivity(), 64 + 40);
        if (getIsImmersive()) {
            mPaddingTop += PluginRely.getStatusBarHeight();
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFlTopGold.getLayoutParams();
        lp.topMargin = mPaddingTop;
        lp.height = Util.dipToPixel3(getActivity(), 40);
        mPaddingTop = mPaddingTop + Util.dipToPixel3(getActivity(), 40);
        mFlTopGold.setLayoutParams(lp);
    }


    /**
     * The strip needs a positive reading maximum and the experiment switched on; debug builds log
     * both values.
     */
    private boolean canShowTopGoldView() {
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "获取到的金币数目：" + CoinTaskManager.getReadMaxCoins() + " 实验组信息：" + ABTestUtil.getExperimentInfo("f_429CE365742A4C97B151B79DE0708F3D"));
        }
        return CoinTaskManager.getReadMaxCoins() > 0
                && ABTestUtil.isTopGoldOpen();
    }

    /**
     * When the strip may not show, page paddings are reset and the stored flag cleared. Otherwise,
     * on the first call only, it lays out and shows the strip, sets its text and pads every
     * channel page that has a view; exposure and the 30-second auto-dismiss start only if resumed,
     * otherwise resumeTopGoldDuration starts them in onResume.
     */
    private void showTopGold() {
        if (!canShowTopGoldView()) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "不可以展示书城最高可赚信息");
            }
            resetPadding();
            PluginRely.setSPBoolean("sp_key_booklibrary_top_gold_tips", false);
            return;
        }

        // mIsSetGoldView starts false, so this block runs once, on the first call that can show the strip.
        if (!mIsSetGoldView) {
            mIsSetGoldView = true;
            initTopTipsGoldView();
            mFlTopGold.setVisibility(View.VISIBLE);
            setTopGoldViewText();
            for (int i = 0; i < mPagerAdapter.getChannels().size(); i++) {
                Channel channel = mPagerAdapter.getChannels().get(i);
                if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null) {
                    Fragment fragment = channel.mFragmentClient.getFragment();
                    if (fragment.getView() != null) {
                        setPadding(channel, i);
                    }
                }
            }

            // 只有显示了才上报金币点位
            if (mIsOnResume) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "30000s 后，顶部条目消失");
                }
                exposeTopGold();
                IreaderApplication.getInstance().getHandler().postDelayed(runnableTopGoldDismiss, DISMISS_TOP_GOLD_TIPS);
            }

        }
    }

    /**
     * Requires addFloatView to have run; makes the float visible and reports its exposure.
     */
    final void showFloatView() {
        mFloatContainer.setVisibility(View.VISIBLE);
        eventShowFloat();
    }

    /**
     * Reports why the pendant dialog did not show; content_id is added only when an item is given,
     * and tracking errors are swallowed.
     */
    final void onTransformDialogFail(FloatWindowItem item, String failReason) {
        try {
            JSONObject json = new JSONObject();
            json.put("position", "弹窗转挂件弹窗曝光失败");
            if (item != null) {
                json.put("content_id", item.getBlockId());
            }
            json.put("err_msg", failReason);
            ThirdPartyTracker.track("popup_Toast", json);
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns true only when a new pendant dialog is shown. It reports a failure when the bitmap
     * is null or recycled, the fragment is not resumed, the preference dialog shows or another
     * global dialog shows; an already showing pendant dialog makes it return false without a
     * report.
     */
    final boolean showTransformPendantDialog(Bitmap bitmap, FloatWindowItem floatWindowItem) {
        boolean canShow = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            if (!mIsOnResume) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "书城页面退到后台了");
                }
                onTransformDialogFail(floatWindowItem, "书城页面退到后台了");
            } else if (mPreferenceDialog != null && mPreferenceDialog.isShowing()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "当前在展示选偏好弹窗");
                }
                onTransformDialogFail(floatWindowItem, "当前在展示选偏好弹窗");
            } else if (GlobalFieldRely.isShowingGlobalDialog) {
                //有全局弹窗在展示
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "有全局弹窗在展示");
                }
                onTransformDialogFail(floatWindowItem, "有全局弹窗在展示");
            } else if (transformDialogToPendantDialog != null && transformDialogToPendantDialog.isShowing()) {
            } else {
                transformDialogToPendantDialog = new TransformDialogToPendantDialog(getActivity(), bitmap, floatWindowItem);
                transformDialogToPendantDialog.setSelfDismissListener(new ITransformDialogDismiss() {
                    @Override
                    public void beforeDismiss(boolean needAnim) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("TransformDialogToPendant", "弹窗 即将执行 onDismiss 展示挂件,需要执行动画：" + needAnim);
                        }
                        // The float becomes visible before the dialog closes, and its exposure is
                        // reported then.
                        showFloatView();
                    }
                });
                transformDialogToPendantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Releases the global dialog flag that is set right after show.
                        GlobalFieldRely.isShowingGlobalDialog = false;
                    }
                });
                int[] targetLocation = new int[2];
                // The target point is the float container's screen position shifted 16dp right and
                // 8dp down; the container must be added and laid out for this to be meaningful.
                mFloatContainer.getLocationOnScreen(targetLocation);
                // 弹窗收起的目标点，相对浮层左上角偏移
                targetLocation[0] = targetLocation[0] + Util.dipToPixel2(16);
                targetLocation[1] = targetLocation[1] + Util.dipToPixel2(8);
                transformDialogToPendantDialog.setTargetLocation(targetLocation);
                transformDialogToPendantDialog.show();
                // Auto closes 3 seconds after showing, replacing any earlier pending close.
                APP.getCurrHandler().removeCallbacks(delayClosePendantDialogRunnable);
                APP.getCurrHandler().postDelayed(delayClosePendantDialogRunnable, 3000);
                GlobalFieldRely.isShowingGlobalDialog = true;
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "弹窗 onShow");
                }
                canShow = true;
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "图片加载失败了");
            }
            onTransformDialogFail(floatWindowItem, "图片加载失败了");
        }
        return canShow;
    }

    public void setColdPopGone() {
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "继续阅读 setColdPopGone");
        }
        // Does nothing when the pop view was not found in the layout.
        if (mOpenBookPop != null) {
            mColdParent.setVisibility(View.GONE);
            mOpenBookPop.setVisibility(View.GONE);
        }
    }

    /**
     * The button is sent only when non-empty; tracking errors are swallowed.
     */
    private void eventPreferenceDialog(String event, String button) {
        try {
            JSONObject json = new JSONObject();
            json.put("block", "弹窗");
            json.put("position", "偏好弹窗");
            json.put("content", "偏好弹窗");
            if (!TextUtils.isEmpty(button)) {
                json.put("button", button);
            }
            ThirdPartyTracker.track(event, json);
        } catch (Exception ignore) {
        }
    }

    /**
     * Reports the outcome of the preference check request; errMsg carries the show value on
     * success.
     */
    private void eventRequestResult(boolean success, String errMsg) {
        try {
            JSONObject json = new JSONObject();
            json.put("receive_result", success ? "success" : "fail");
            json.put("err_msg", errMsg);
            ThirdPartyTracker.track("task_window_receive", json);
        } catch (Exception ignore) {
        }
    }

    /**
     * Reports whether the preference dialog could be shown and why not.
     */
    private void eventShowDialogResult(boolean success, String errMsg) {
        try {
            JSONObject json = new JSONObject();
            json.put("popup_result", success ? "success" : "fail");
            json.put("err_msg", errMsg);
            ThirdPartyTracker.track("task_window_popup", json);
        } catch (Exception ignore) {
        }
    }

    /**
     * Hides the progress dialog shown by reportUsrPreference and closes the preference dialog if
     * it is still open.
     */
    private void onReportFinish(boolean success) {
        APP.hideProgressDialog();
        if (mPreferenceDialog != null && mPreferenceDialog.isShowing()) {
            mPreferenceDialog.dismiss();
        }
    }

    /**
     * 上报用户选择的偏好，成功后按返回的频道刷新书城
     */
    private void reportUsrPreference(int flag) {
        // Shows progress until onReportFinish; flag is 1 for male and 2 for female, as passed from
        // onSelect.
        APP.showProgressDialog("");
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        map.put("flag", String.valueOf(flag));
        // User name and signature parameters form the query, built by buildQuery with "usr"; flag
        // is added after addSignParam has run.
        String url = PluginRely.appendURLParam(URL.URL_SET_PREFERENCE + UrlParamUtil.buildQuery(map, "usr"));
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int eventType, Object data, Object... args) {
                // Event type 5 carries the response body in data and type 0 is the error path;
                // both end in onReportFinish.
                if (5 == eventType) {
                    if (data != null) {
                        String result = data.toString();
                        if (PluginRely.isDebuggable()) {
                            LOG.I("GlobalDialog_Mgr", "上报用户选择，接口返回数据:" + result);
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only code 0 acts; a missing body gives an empty key.
                            if (json.optInt("code") == 0) {
                                JSONObject body = json.optJSONObject("body");
                                final String preferKey = body != null ? body.optString("key") : "";
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread and compares the server's
                                        // preferred key with the current channel's id.
                                        int currentItem = mViewPager.getCurrentItem();
                                        String currentId = mPagerAdapter.getChannels().get(currentItem).id;
                                        // A different key remembers the current channel for
                                        // refresh, switches the prefer channel, broadcasts a
                                        // forced refresh of the new key, saves the refresh key and
                                        // moves the pager to the manager's position without
                                        // rebuilding. A same or empty key only broadcasts a
                                        // refresh of the current channel.
                                        if (!TextUtils.isEmpty(preferKey) && !preferKey.equals(currentId)) {
                                            PluginRely.setSPBoolean("isRefreshBookStore", true);
                                            PluginRely.setSPString("refreshBookStoreKey", currentId);
                                            ChannelManager.getInstance().setPreferChannel(preferKey);
                                            Intent intent = new Intent();
                                            intent.setAction("com.torbedor.iReader.dj.forceRefreshChannel");
                                            intent.putExtra("refresh_channel_key", preferKey);
                                            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                                            SPHelperTemp.getInstance().setString("sp_key_refresh_netdata_channel_key",
                                                    ChannelManager.getInstance().getRefreshChannelKey());
                                            updateChannelView(ChannelManager.getInstance().getChannelMap().get("channel_my"),
                                                    ChannelManager.getInstance().getCurrentPosition(), false);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction("com.torbedor.iReader.dj.forceRefreshChannel");
                                            intent.putExtra("refresh_channel_key", currentId);
                                            intent.putExtra("refresh_cur_channel_key", true);
                                            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                                        }
                                    }
                                });
                            }
                        } catch (Exception ignore) {
                        }
                    }
                    // Runs on every type 5 event, even when parsing fails, so progress and dialog
                    // close on any response.
                    onReportFinish(false);
                } else if (eventType == 0) {
                    onReportFinish(false);
                }
            }
        };
        if (PluginRely.isDebuggable()) {
            LOG.D("GlobalDialog_Mgr_preference", "上报用户的额选择：" + PluginRely.appendURLParam(url));
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), listener, null);
    }

    /**
     * 询问服务端是否需要弹出偏好设置弹窗
     */
    private void requestPreference() {
        // Checked again because the call is delayed by a second and the flag may have been set
        // meanwhile.
        if (PluginRely.getSPBoolean("sp_key_user_has_set_preference", false)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("GlobalDialog_Mgr_preference", "requestPreference：已经设置过偏好了，不需要弹窗提示，也不再请求");
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = PluginRely.appendURLParam(URL.URL_CHECK_SHOW_PREFER + UrlParamUtil.buildQuery(map, "usr"));
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int eventType, Object data, Object... args) {
                if (5 == eventType) {
                    if (data != null) {
                        String result = data.toString();
                        if (PluginRely.isDebuggable()) {
                            LOG.I("GlobalDialog_Mgr_preference", "接口返回数据:" + result);
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("code") == 0) {
                                JSONObject body = json.optJSONObject("body");
                                if (body != null) {
                                    // show 1 opens the dialog on the UI thread and returns before
                                    // updateCommonPluginInterceptParams, which then runs when the
                                    // dialog is dismissed or cannot be shown; show 0 marks the
                                    // preference as set so the request is not repeated; other
                                    // values change nothing.
                                    int show = body.optInt("show");
                                    eventRequestResult(true, String.valueOf(show));
                                    if (show == 1) {
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSetPreferenceDialog();
                                            }
                                        });
                                        return;
                                    }
                                    if (show == 0) {
                                        PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
                                    }
                                } else {
                                    eventRequestResult(false, result);
                                }
                            } else {
                                eventRequestResult(false, result);
                            }
                        } catch (Exception e) {
                            // Parse errors report the exception message together with the raw
                            // response.
                            eventRequestResult(false, e.getMessage() + "\n" + result);
                        }
                    }
                    // Reached for every type 5 response except show 1.
                    updateCommonPluginInterceptParams(false);
                } else if (eventType == 0) {
                    eventRequestResult(false, "HTTP_EVENT_ON_ERROR");
                    updateCommonPluginInterceptParams(false);
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), listener, null);
        if (PluginRely.isDebuggable()) {
            LOG.D("GlobalDialog_Mgr_preference", "请求询问服务端，是否需要弹偏好弹窗：" + PluginRely.appendURLParam(url));
        }
    }

    /**
     * Needs a live ActivityBase; the dialog opens only when the current activity is
     * ActivityBookShelf, the bookstore is the current main tab, the presenter's view is attached,
     * this fragment is showing and the top cover fragment's current item is a BookLibraryFragment.
     */
    private void showSetPreferenceDialog() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof ActivityBase) {
            if (mPreferenceDialog != null && mPreferenceDialog.isShowing()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("GlobalDialog_Mgr_preference", "设置偏好弹窗还在，不需要再次弹出");
                }
                return;
            }
            // 只有当前页面在书城时才展示
            Activity currActivity = APP.getCurrActivity();
            boolean inBookLibrary = false;
            if (currActivity instanceof ActivityBookShelf) {
                if (MainTabConfig.isCurrentTabBookstore() && mPresenter != null
                        && mPresenter.isViewAttached() && isShowing()) {
                    BaseFragment topFragment = ((ActivityBookShelf) currActivity).getCoverFragmentManager()
                            .getTopFragment();
                    if (topFragment instanceof MainTabFragment) {
                        BaseFragment currentItemFragment = ((MainTabFragment) topFragment).getCurrentItemFragment();
                        inBookLibrary = currentItemFragment instanceof BookLibraryFragment;
                    }
                }
            }
            if (inBookLibrary) {
                BottomDialogPreferenceView preferenceView = new BottomDialogPreferenceView(activity);
                // Bottom sheet dialog: full width, transparent, anchored at the bottom, with the
                // background dimmed to 0.45.
                mPreferenceDialog = ZYDialog.newDialog(activity).setTheme(R.style.tts_bottom_Dialog)
                        .setWindowFormat(-3).setAnimationId(R.style.animation_default_dialog_buttom).setGravity(Gravity.BOTTOM)
                        .setTransparent(true).setDimAmount(0.45F).setWindowWidth(-1).create();
                preferenceView.setListener(new BottomDialogPreferenceView.IPreferenceListener() {
                    @Override
                    public void onBack() {
                        // Back closes without reporting a selection; the dismiss listener then
                        // reports the close as "关闭1".
                        clickPreferenceDialogBack = true;
                        hasReportClickEvent = false;
                        if (mPreferenceDialog != null && mPreferenceDialog.isShowing()) {
                            mPreferenceDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSelect(boolean isMale) {
                        clickPreferenceDialogBack = false;
                        hasReportClickEvent = true;
                        eventPreferenceDialog("click_Window", isMale ? "男生小说" : "女生小说");
                        // Without network the choice is still reported as a click but not sent; a
                        // toast shows and the dialog closes.
                        if (NetworkUtil.isNetworkUnavailable()) {
                            APP.showToast(APP.getString(R.string.open_book_drm_no_net));
                            if (mPreferenceDialog != null && mPreferenceDialog.isShowing()) {
                                mPreferenceDialog.dismiss();
                            }
                            return;
                        }
                        // 1 for male, 2 for female; the request's response closes the dialog.
                        reportUsrPreference(isMale ? 1 : 2);
                    }

                    @Override
                    public void onSelectBrowser() {
                        clickPreferenceDialogBack = false;
                        hasReportClickEvent = true;
                        eventPreferenceDialog("click_Window", "随便看看");
                        if (mPreferenceDialog != null && mPreferenceDialog.isShowing()) {
                            mPreferenceDialog.dismiss();
                        }
                    }
                });
                mPreferenceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("GlobalDialog_Mgr_preference", "显示过用户偏好设置弹窗了，后续不再展示了");
                        }
                        // Any dismiss clears the shelf guide flag and sets the common plugin's
                        // intercept to false; a close without a selection is reported as "关闭1"
                        // after back, otherwise "关闭2".
                        GlobalFieldRely.isShowShelfGuide = false;
                        updateCommonPluginInterceptParams(false);
                        if (!hasReportClickEvent) {
                            eventPreferenceDialog("click_Window", clickPreferenceDialogBack ? "关闭1" : "关闭2");
                        }
                    }
                });
                mPreferenceDialog.setContentView(preferenceView);
                // Flags are reset before show so a previous dialog's state does not leak into this
                // dialog's dismiss report.
                hasReportClickEvent = false;
                clickPreferenceDialogBack = false;
                mPreferenceDialog.show();
                GlobalFieldRely.isShowShelfGuide = true;
                // Marked as set on show rather than on a choice, so the dialog appears at most
                // once even when closed without choosing.
                PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
                eventPreferenceDialog("popup_Window", null);
                eventShowDialogResult(true, "");
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.D("GlobalDialog_Mgr_preference", "当前页面不在书城，本次冷启动不展示弹窗，");
                }
                eventShowDialogResult(false, "当前页面不在书城，本次冷启动不展示偏好弹窗");
                // Not in the bookstore: reports the failure and sets the intercept to false
                // without showing anything.
                updateCommonPluginInterceptParams(false);
            }
            return;
        }
        // Reached only when the activity is null, finishing or not an ActivityBase.
        eventShowDialogResult(false, "activity is Finish or Null");
    }

    /**
     * 通知 common 插件更新全局弹窗的拦截设置
     */
    private void updateCommonPluginInterceptParams(boolean intercept) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GlobalDialog_Mgr_preference", "准备修正common插件全局弹窗是否拦截设置：" + intercept);
        }
        // Sends the "command_update_intercept_param" command with the flag to the common plugin
        // proxy; nothing happens if no proxy is created. Every call in this class passes false.
        Proxy proxy = (CommonProxy) ProxyFactory.createProxy(CommonProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_update_intercept_param");
            bundle.putBoolean("update_intercept_param", intercept);
            proxy.transact(bundle, null);
        }
    }
}
