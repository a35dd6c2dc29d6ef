/*
 * Hosts the main screen's bottom tab bar and the page fragment behind each tab. Pages are built by
 * hand rather than through a fragment transaction: each gets its parent, host and view written by
 * reflection, then has onAttach, onCreate, onCreateView, onViewCreated and onActivityCreated
 * called directly. This fragment then forwards start, resume, pause, stop, back, result and
 * multi-window events to the current page. The selected index lives in the static
 * MainTabConfig.currentTabIndex, and mItems keeps one built page plus its last saved state per
 * index. onCreateView builds the bar, picks the landing tab, shows it and schedules the remaining
 * pages a second later. Around this it drives overlays above the bar, tab dots and tags, a
 * welfare-tab countdown through handler messages, and a recovery code in TabStatistics that
 * initPosition reads on the next start.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentHostCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReader.ui.activity.SelectPreferenceLauncher;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.AdSdkInitHelper;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.window.privilegeManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.OnlineTabSwitcher;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorManager;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.TimeFilterClickListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.GoldFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;
import com.torbedor.iReader.ui.presenter.MainTabPresenter;
import com.torbedor.iReader.ui.view.ShelfGoldTipLayout;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;
import com.torbedor.iReader.user.NewUserDialogHelper;
import com.torbedor.iReader.welfare.widget.WelfareAppWidgetHelper;
import com.torbedor.widge.widget.WelfareWidgetProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.TabStatistics;
import minepoint.MessagePointHelper;
import org.json.JSONObject;

import shelfaction.ShelfActionListener;
import thirtytask.ThirtyTaskDialog;
import welfaretask.WelfareTaskManager;

public class MainTabFragment extends BaseFragment<MainTabPresenter> {

    /**
     * Key of the selected tab index in the saved-state bundle; onSaveInstanceState writes it and
     * initPosition reads it back with -1 when absent.
     */
    public static final String TAB_FOUCE = "tabFocus";
    /**
     * Preference key that becomes true once updateDiscoveryTabPointView is called with form 3;
     * after that the discovery tab's red dot stays hidden.
     */
    public static final String SP_KEY_DISCOVERY_RED_POINT = "discovery_guide_red_point";

    /**
     * Minimum gap in milliseconds between two accepted tab clicks, handed to the
     * TimeFilterClickListener below.
     */
    public static final int TIME_LIMIT_TAB_CLICK = 100;


    /**
     * Container given to onCreateView and returned as this fragment's view; it holds the tab item
     * views, and each page view is inserted into it at child index 0.
     */
    private NightAnimateMainTabFrameLayout mRootView;
    /**
     * Tab whose configured name is R.string.tab_welfare, kept for countdown text, tag text and
     * resume/pause calls; it stays null when no such tab is configured.
     */
    public MainTabItemView mWelfareTabView;
    /**
     * Gold tip overlay, created on the first tip by initGoldLayout and added to the window's root
     * view instead of to mRootView.
     */
    private ShelfGoldTipLayout mShelfGoldLayout;

    /**
     * True between onResume and onPause, so the current page gets exactly one forwarded onResume
     * or onPause per transition; the thirty-task broadcast is also ignored while it is false.
     */
    private boolean isResume;

    /**
     * Wall-clock time of onCreateView; checkSelectShow compares against it to tell a resume in the
     * first second after creation from a later return.
     */
    public long mOnCreateTime;
    /**
     * Created lazily the first time the discovery guide needs to be shown.
     */
    private GuideUI mGuideUI;
    private GoldFetcher mGoldFetcher;
    /**
     * When true and the current tab is not index 1, onResume sends global message 11002.
     */
    private boolean isVideoTabIcon;

    /**
     * Pairs a built page with the bundle its onSaveInstanceState filled the last time
     * lastFragmentGone hid it.
     */
    static class TabItem {
        BaseFragment fragment;
        Bundle savedState;
    }

    /**
     * One slot per tab index; a null slot, or one whose fragment is null, means that page has not
     * been built yet and will be built on first selection or by initOtherTab.
     */
    private TabItem[] mItems = new TabItem[MainTabConfig.TAB_COUNT_FULL];

    /**
     * The presenter is attached here so it exists before any lifecycle call reaches this fragment.
     */
    public MainTabFragment() {
        setPresenter(new MainTabPresenter(this));
    }

    /**
     * Picks the tab shown first. The value returned comes only from landingPosition, which starts
     * at 1. If the preference selection has not been shown, it takes position, which is then
     * forced to 2. CONSTANT.IS_JUMP_TO_WELFARE sets it to 2, and a navPosition extra of 0 or more
     * overrides both. The result then passes through the continue-reading experiment: for example,
     * no extra, flag off, selection already shown and group bt2 with books on the shelf returns 0.
     */
    private int initPosition(Bundle savedInstanceState) {
        int position = 0;
        int landingPosition = 1;
        int savedPosition;
        // A saved state supplies the last tab. A fresh start resets the shared index to -1, so the
        // first setPosition sees a change and the deselect call for the old tab is ignored.
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt(TAB_FOUCE, -1);
        } else {
            MainTabConfig.currentTabIndex = -1;
            SPHelper.getInstance().getBoolean("enterBookStore", false);
            savedPosition = 1;
        }

        // 恢复状态
        int deviceState = Device.getStartState();
        // A start state of -1 skips the recovery switch, leaving position at 0 before the later
        // overrides.
        if (deviceState != -1) {
            int recoverState = TabStatistics.getRecoverState();
            LOG.I("common_reyun", "initPosition  recoverState>>>>  " + recoverState);
            switch (recoverState) {
                case 1:
                    // Recovery code 1 moves to the store tab only when the database holds exactly
                    // one book; any other count keeps 0.
                    if (DBAdapter.getInstance().queryALLBook().size() == 1) {
                        position = 1;
                    }
                    break;
                case 2:
                    // Recovery code 2 keeps 0 only for store type 1; any other type gives 1.
                    int type = TabStatistics.getRecoverStoreType();
                    if (type != 1) {
                        position = 1;
                    }
                    break;
                case 3:
                case 5:
                    break;
                case 4:
                    // 离开时间超过启动间隔则回到书城
                    long mHomeTime = SPHelperTemp.getInstance().getLong("sp_home_key", 0);
                    // Converts the launch interval from hours to milliseconds; the default of 1
                    // gives 3,600,000. An interval of 0 always selects 1. Otherwise a recorded
                    // home time at least that old selects 1: left 2 hours ago with a 1-hour
                    // interval gives 1, left 10 minutes ago keeps 0.
                    int mHourTime = SPHelperTemp.getInstance().getInt("APP_LAUNCH_INTERVAL", 1) * 60 * 60 * 1000;
                    if (mHourTime == 0 || (mHomeTime != 0 && System.currentTimeMillis() - mHomeTime >= mHourTime)) {
                        position = 1;
                    }
                    // The recorded home time is cleared right after use, so it affects only this
                    // one start.
                    SPHelperTemp.getInstance().setLong("sp_home_key", 0);
                    break;
                case 6:
                    position = 2;
                    break;
                case 7:
                    position = 1;
                    break;
                default:
                    position = savedPosition;
                    break;
            }
        }
        // Before the preference selection has been shown, position is forced to 2, whatever
        // recovery chose.
        if (!PluginRely.hasShowedSelect()) {
            Device.getStartState();
            position = 2;
        }
        if (!PluginRely.hasShowedSelect()) {
            landingPosition = position;
        }

        if (CONSTANT.IS_JUMP_TO_WELFARE) {
            landingPosition = 2;
        }

        // An explicit navPosition extra in the launching intent wins over the defaults and the
        // welfare flag; -1, the default, leaves them alone.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                int pos = intent.getIntExtra("navPosition", -1);
                if (pos > -1) {
                    landingPosition = pos;
                }
            }
        }
        // Only landingPosition reaches the result from here; the experiment may replace it.
        position = getPositionByContinueReadAB(landingPosition);
        LOG.W("initPosition", "position = " + position);
        return position;
    }

    /**
     * 获取landing页面的位置，为继续阅读AB实验添加逻辑
     */
    private int getPositionByContinueReadAB(int position) {
        // Groups bt1 and bt3 force 2. Group bt2 picks 0 when the shelf has at least one valid book
        // and 1 otherwise. Any other group, including none, returns the input unchanged.
        String str = "f_43915FE5ADF04742A826C9EE277A7577";
        String group = ABTestUtil.getABGroup(str);
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "继续阅读 冷启动landing策略：" + group);
        }

        if ("bt1".equals(group) || "bt3".equals(group)) {
            position = 2;
        } else if ("bt2".equals(group)) {
            if (!Util.isEmpty(DBAdapter.getInstance().getValidShlefBookIdsFromDao())) {
                position = 0;
            } else {
                position = 1;
            }
        }
        return position;
    }

    private void initOtherTab(final Bundle savedInstanceState) {
        // Runs 1000 ms later on getHandler(), which is the current page's handler. It builds every
        // still-empty slot through the same manual wiring as makeNewFragment. Views are created
        // with mRootView as the parent argument but are not added to it; setPosition adds them on
        // first selection.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Measures how long the background building takes, printed to standard output
                // below.
                long startTime = SystemClock.elapsedRealtime();
                for (int index = 0; index < mItems.length; index++) {
                    if (mItems[index] == null || mItems[index].fragment == null) {
                        BaseFragment fragment = MainTabConfig.createPreloadFragment(index);
                        // Pages that report a WebView are skipped here, so their slot stays empty
                        // until makeNewFragment builds them on first selection.
                        if (!fragment.hasWebView()) {
                            TabItem item = new TabItem();
                            fragment.setCoverFragmentManager(getCoverFragmentManager());
                            // These pages never pass through a FragmentManager, so the parent,
                            // host and later the view fields it would fill are written by
                            // reflection before the lifecycle calls that read them.
                            Util.setField(fragment, "mParentFragment", MainTabFragment.this);
                            // The host callback returns null for its host and takes this
                            // fragment's context and handler; the same callback is set on the page
                            // and on its child fragment manager.
                            FragmentHostCallback hostCallback = new FragmentHostCallback(getContext(), getHandler(), 0) {
                                @Override
                                public Object onGetHost() {
                                    return null;
                                }
                            };
                            Util.setField(fragment, "mHost", hostCallback);
                            Util.setField(fragment.getChildFragmentManager(), "mHost", hostCallback);
                            Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());

                            fragment.onAttach(getActivity());
                            fragment.onCreate(savedInstanceState);
                            View view = fragment.onCreateView(fragment.getLayoutInflater(), mRootView, savedInstanceState);
                            // A view returned without a parent is wrapped by FragmentViewWrapper;
                            // a view that already has a parent is stored as it is.
                            if (view.getParent() == null) {
                                view = FragmentViewWrapper.wrap(view);
                            }
                            Util.setField(fragment, "mView", view);
                            fragment.onViewCreated(view, savedInstanceState);
                            fragment.onActivityCreated(savedInstanceState);
                            fragment.setParentCallbak(MainTabFragment.this);

                            item.fragment = fragment;
                            mItems[index] = item;
                        }
                    }
                }
                long endTime = SystemClock.elapsedRealtime();
                System.out.println("PerfLOG initOtherTab:" + (endTime - startTime));
            }
        }, 1000);
    }

    /**
     * Adds one MainTabItemView per configured tab, tagging it with its index so the click listener
     * and getTabAt agree on positions. btnNames must have at least as many entries as there are
     * configured tabs, since it is indexed by the same counter. Every tab starts unselected;
     * setPosition selects one afterwards.
     */
    private void initBottomBar(NightAnimateMainTabFrameLayout rootView) {
        List<MainTabConfig.BookStoreBottomTab> bookStoreTabConfig = MainTabConfig.getBottomTabs();
        int len = bookStoreTabConfig.size();
        String[] btnNames = {"bookshelf_button","bookstore_button","discovery_button","welfare_button","mine_button"};
        for (int index = 0; index < len; index++) {

            MainTabConfig.BookStoreBottomTab storeTabConfig = bookStoreTabConfig.get(index);
            MainTabItemView tab = new MainTabItemView(getActivity(),storeTabConfig.type);
            tab.setTopIconResId(storeTabConfig.tabIconSelected, storeTabConfig.tabIconNormal);
            tab.setBottomText(getResources().getString(storeTabConfig.tabName));
            Util.setContentDesc(tab, btnNames[index]);
            tab.setTag(index);
            tab.setOnClickListener(mOnTabClickListener);
            rootView.addTab(tab);
            setBottomBarSelected(index, false);
            addThemeView(tab);

            // The welfare tab is recognised by its name resource, not by its index.
            if (storeTabConfig.tabName == R.string.tab_welfare) {
                mWelfareTabView = tab;
            }

        }

    }

    //点击事件过滤时间
    private final TimeFilterClickListener mOnTabClickListener = new TimeFilterClickListener(TIME_LIMIT_TAB_CLICK) {

        @Override
        public void onFilterClick(View v) {
            // A click first passes the global quick-click check and then the welfare-page
            // interception. Only after both does the tab switch, or, on the tab already selected,
            // message 910030 is sent to the current page's handler.
            if(Util.inQuickClick()){
                return;
            }
            // The tag is the index set in initBottomBar, so it matches mItems and the bar's tab
            // order.
            int index = (Integer) v.getTag();
            // Returning here leaves the tab unchanged; the welfare page receives a switchTab event
            // and decides itself.
            if(handleWebTabSwitch(index)){
                return;
            }
            // Ad SDK initialisation is posted on the application handler when configured for
            // visibility. setPosition runs before forceInvalidateShelfAd, so the shelf ad is
            // refreshed only when the tab just chosen is index 0.
            if(index != MainTabConfig.currentTabIndex) {
                if (AdSdkInitHelper.INSTANCE.isInitOnVisible()) {
                    IreaderApplication.getInstance().getHandler().post(() -> initAdSdkOnVisible());
                }
                setPosition(index);
                forceInvalidateShelfAd();
                tabClickEvent(index);
                eventTab(index);
            } else {
                // 重复点击
                getHandler().sendEmptyMessage(910030);
            }
            // Tag and dot states are recomputed on every accepted click, including repeats of the
            // current tab.
            updateWelfareTabPointView();
            updateMineTabPointView();
            // Tapping the shelf tab before the preference selection has been shown opens it.
            if (!PluginRely.hasShowedSelect() && index == 0) {
                SelectPreferenceLauncher.launch();
            }
            // Runs after the switch, so the shelf page is told only when the newly current tab is
            // not the shelf.
            notifyShelfFagmentMainTabOtherClick();
        }

        /**
         * 从福利Tab切走时，交由页面内的拦截处理
         * @param index 切换的tab
         */
        private boolean handleWebTabSwitch(int index) {
            // Interception applies only when leaving index 2, the switcher exists and is enabled,
            // and the built page there is a WebFragment; any other case returns false and the
            // click proceeds.
            if (MainTabConfig.currentTabIndex == 2 && index != MainTabConfig.currentTabIndex) {
                OnlineTabSwitcher switcher = OnlineTabSwitcher.getInstance();
                if(switcher!=null) {
                    if (switcher.isEnabled()){
                        BaseFragment fragment = getFragment(2);
                        if(fragment instanceof WebFragment){
                            switcher.dispatchEvent(((WebFragment) fragment).getWebView(), "switchTab");
                            return true;
                        }
                    }
                }
            }
            return false;
        }

    };

    /**
     * Passes this class's name to the ad SDK initialisation.
     */
    private void initAdSdkOnVisible() {
        LOG.D(LOG.DJ_APM_INIT_AD_SDK, "Activity可见，尝试初始化广告SDK");
        APP.initDJAdSDK(getClass().getName());
    }

    /**
     * Reaches the shelf page only if slot 0 has been built and holds a
     * BaseBKShelfContainerFragment.
     */
    private void notifyShelfFagmentMainTabOtherClick() {
        if (MainTabConfig.currentTabIndex != 0 && mItems[0] != null) {
            BaseFragment fragment = mItems[0].fragment;
            if (null != fragment) {
                if (fragment instanceof BaseBKShelfContainerFragment) {
                    BaseBKShelfContainerFragment shelfFragment = (BaseBKShelfContainerFragment) fragment;
                    shelfFragment.notifyShelfFragmentMainTabOtherClick();
                }
            }
        }
    }

    /**
     * Returns null for a slot not built yet; an index outside the array throws.
     */
    public BaseFragment getFragment(int position) {
        if (mItems[position] != null) {
            return mItems[position].fragment;
        } else {
            return null;
        }
    }

    /**
     * Negative positions are ignored, so deselecting the initial index of -1 does nothing.
     */
    private void setBottomBarSelected(int position, boolean isSelected) {
        if (position < 0)
            return;
        // Relies on the tab at each position being a MainTabItemView added by initBottomBar.
        MainTabItemView tab = (MainTabItemView) mRootView.getTabAt(position);
        tab.setSelected(isSelected);
    }

    /**
     * An already built page is reused: the bundle is merged into its arguments and the welfare
     * page may be asked to refresh. Otherwise a new page is created, wired like initOtherTab does,
     * given the merged arguments and taken through onActivityCreated. onStart and onResume are
     * left to setPosition, which knows whether this fragment is showing.
     */
    private BaseFragment makeNewFragment(int position, Bundle savedInstanceState, Bundle bundle, boolean scrollTo, int scrollPosition) {
        if (position != -1 && mItems[position] != null) {
            BaseFragment fragment = mItems[position].fragment;
            addArgumentParams(bundle, fragment);
            handleFragmentRefresh(position,bundle);//处理是否刷新tab
            return fragment;
        }

        TabItem item = new TabItem();

        BaseFragment fragment = MainTabConfig.createPreloadFragment(position);
        fragment.setCoverFragmentManager(getCoverFragmentManager());
        Util.setField(fragment, "mParentFragment", MainTabFragment.this);
        FragmentHostCallback hostCallback = new FragmentHostCallback(getActivity(), getHandler(), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", hostCallback);
        Util.setField(fragment.getChildFragmentManager(), "mHost", hostCallback);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());

        // Keys in the passed bundle overwrite same-named keys already in the page's arguments.
        if (bundle != null) {
            Bundle fragmentBundle = fragment.getArguments();
            if (fragmentBundle != null) {
                fragmentBundle.putAll(bundle);
                fragment.setArguments(fragmentBundle);
            } else {
                fragment.setArguments(bundle);
            }
        }

        fragment.onAttach(getActivity());
        fragment.onCreate(savedInstanceState);
        LOG.time("Maintab onCreateView");
        // The page inflates with mRootView as parent but is not attached here; setPosition adds
        // it.
        View view = fragment.onCreateView(fragment.getLayoutInflater(), mRootView, savedInstanceState);

        // The same wrapping rule as in initOtherTab: only a parentless view is wrapped.
        if (view.getParent() == null) {
            view = FragmentViewWrapper.wrap(view);
        }
        Util.setField(fragment, "mView", view);

        fragment.onViewCreated(view, savedInstanceState);
        fragment.onActivityCreated(savedInstanceState);
        fragment.setParentCallbak(MainTabFragment.this);

        item.fragment = fragment;
        mItems[position] = item;

        return fragment;
    }

    /**
     * 处理tab 刷新 操作
     */
    private void handleFragmentRefresh(int position,Bundle bundle) {
        // Only the already built welfare page at index 2 is refreshed, and one broadcast at most
        // is sent. A non-empty token wins, then the new-user task flag, then a non-empty widget
        // task value; a null bundle or none of these keys sends nothing.
        if (position == 2){
            //刷新福利页
            LOG.I("换量","要跳转的是福利页>>>>>");
            String tokenUrl = "";//token拼接
            if(null != bundle &&
                    !TextUtils.isEmpty(bundle.getString("param_welfare_page_token","")) ){
                tokenUrl = bundle.getString("param_welfare_page_token","");
            }
            if (!TextUtils.isEmpty(tokenUrl)){
                LOG.I("换量","当前换量的拼接完token 为 ： >>>>>  "+tokenUrl+" 发送广播，刷新福利页");
                Intent intent = new Intent();
                intent.setAction("dj.action.welfare.refresh");
                intent.putExtra("param_welfare_page_token",tokenUrl);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }else {
                boolean isNewUser = false;
                if (null != bundle &&
                        bundle.getBoolean("param_welfare_page_new_user_do_task",false) ){
                    isNewUser = true;
                }
                if (isNewUser){
                    NewUserDialogHelper.log("福利页已经创建，本次要刷新福利页！");
                    Intent intent = new Intent();
                    intent.setAction("dj.action.welfare.refresh");
                    intent.putExtra("param_welfare_page_new_user_do_task",true);
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                }else {
                    boolean isWidgetDoTask = false;
                    if (null != bundle &&
                            !TextUtils.isEmpty(bundle.getString("param_welfare_page_widget_do_task","")) ){
                        isWidgetDoTask = true;
                    }
                    if (isWidgetDoTask){
                        WelfareAppWidgetHelper.log("福利页已经创建，本次为刷新福利页");
                        Intent intent = new Intent();
                        intent.setAction("dj.action.welfare.refresh");
                        // The reference name is forwarded only when present and non-empty.
                        String refName = bundle.getString("refName");
                        if (!TextUtils.isEmpty(refName)){
                            intent.putExtra("refName", refName);
                        }
                        intent.putExtra("param_welfare_page_widget_do_task"
                                ,bundle.getString("param_welfare_page_widget_do_task",""));
                        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                    }

                }
            }
        }
    }

    /**
     * Same merge rule as in makeNewFragment; a null bundle leaves the arguments as they are.
     */
    private void addArgumentParams(Bundle bundle, BaseFragment fragment) {
        if (bundle != null) { // 支持fragment setDate
            Bundle fragmentBundle = fragment.getArguments();
            if (fragmentBundle != null) {
                fragmentBundle.putAll(bundle);
                fragment.setArguments(fragmentBundle);
            } else {
                fragment.setArguments(bundle);
            }
        }
    }

    /**
     * Works on the tab that currentTabIndex still names, so setPosition must call it before
     * updating the index. The page is paused and stopped only when this fragment is showing, which
     * avoids a second pause after onPause already forwarded one. Its state goes into the item's
     * reused bundle, cleared first, and the view is hidden, not removed, for reuse on the next
     * selection.
     */
    private void lastFragmentGone() {
        if (MainTabConfig.currentTabIndex != -1) {
            TabItem item = mItems[MainTabConfig.currentTabIndex];
            if (item != null) {
                BaseFragment fragment = item.fragment;
                if (isShowing()) {
                    // 手动驱动嵌套fragment的生命周期
                    fragment.onPause();
                    fragment.onStop();
                }

                Bundle savedState = item.savedState;
                if (savedState == null) {
                    savedState = new Bundle();
                } else {
                    savedState.clear();
                }
                fragment.onSaveInstanceState(savedState);
                item.savedState = savedState;

                if (fragment.getView() != null) {
                    fragment.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("MainTabFragment onCreateView");
        if (container instanceof NightAnimateMainTabFrameLayout) {
            mRootView = (NightAnimateMainTabFrameLayout) container;
        }
        mRootView.setClipChildren(false);
        mOnCreateTime = System.currentTimeMillis();
        initBottomBar(mRootView);
        int position = initPosition(savedInstanceState);
        LOG.time("MainTabFragment setPosition start");
        // fromRecovery is true here, so the first tab shown at startup never triggers the screen
        // pop ad.
        setPosition(position, null, null, true, false, 0);
        // Remaining pages are built only after the first one is shown and the 1000 ms delay has
        // passed.
        initOtherTab(savedInstanceState);
        // The returned view is the container itself, registered for theme changes after its tabs
        // and first page are in place.
        addThemeView(mRootView);
        return mRootView;
    }
    /**
     * Builds the bar again for the current mode, as a start builds it, and shows the shelf; the
     * other tabs' pages are made anew when chosen.
     */
    public void rebuildTabs() {
        // The current page is hidden and saved first. The loop starts at 1, so the shelf page in
        // slot 0 survives; every other built page loses its view and is destroyed. Resetting the
        // index to -1 makes setPosition(0) treat the shelf as a change.
        lastFragmentGone();
        for (int i = 1; i < mItems.length; i++) {
            if (mItems[i] != null) {
                mRootView.removeView(mItems[i].fragment.getView());
                mItems[i].fragment.onDestroy();
                mItems[i] = null;
            }
        }
        mRootView.removeTabs();
        initBottomBar(mRootView);
        MainTabConfig.currentTabIndex = -1;
        setPosition(0);
    }

    private void forceInvalidateShelfAd() {
        // Only acts when the shelf is the current tab, has been built and this fragment is
        // showing.
        if (MainTabConfig.currentTabIndex == 0 && mItems[MainTabConfig.currentTabIndex] != null) {
            final BaseFragment fragment = mItems[MainTabConfig.currentTabIndex].fragment;
            if (isShowing() && fragment != null) {
                if (fragment instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) fragment).forceInvalidateShelfAd();
                }
            }
        }
    }

    public void setPosition(int position) {
        // Switches with no saved state and no extra arguments.
        setPosition(position, null, null);
    }

    public void setPosition(int position, Bundle savedInstanceState, Bundle bundle) {
        // Not a recovery and without scrolling, so shelf or store selections can still trigger the
        // popup ad.
        setPosition(position, savedInstanceState, bundle, false, false, 0);
    }

    public void setPosition(int position, Bundle savedInstanceState, Bundle bundle, boolean fromRecovery, boolean scrollTo, int scrollPosition) {
        // Proceeds when the tab changes or a bundle is given; re-selecting the current tab with no
        // bundle only sends the scroll message. With a bundle whose hot-start flag is set while
        // already on index 2, nothing happens at all.
        if (position != MainTabConfig.currentTabIndex || null != bundle) {

            if(null != bundle){
                boolean isWelfareHotSart = bundle.getBoolean("param_welfare_hot_not_refresh");
                if (MainTabConfig.currentTabIndex == 2 && isWelfareHotSart){
                    WelfareWidgetProvider.log("热启动 已经再福利页 不用刷新");
                    return;
                }
            }

            // The recovery code is written before the switch, and the host activity must be an
            // ActivityBookShelf, since it is cast unconditionally.
            setRecoverState(position);
            ((ActivityBookShelf)getActivity()).onTabChanged(position);

            // The outgoing tab must be paused and saved before the new fragment is built. The
            // order matters because lastFragmentGone reads MainTabConfig.currentTabIndex, which is
            // only updated to the new position further down.
            lastFragmentGone();

            // Either the existing page with merged arguments or a newly built one; its view is
            // non-null in both cases.
            BaseFragment fragment = makeNewFragment(position, savedInstanceState, bundle, scrollTo, scrollPosition);

            View view = fragment.getView();
            // A view that already has a parent is only made visible again; a parentless one is
            // inserted at index 0, filling the container when it has no layout params.
            if (view.getParent() != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                mRootView.addView(view, 0);
            }
            LOG.time("Maintab addView");

            // Deselection runs before the index changes, so the old tab is cleared; with an old
            // index of -1 nothing is cleared.
            setBottomBarSelected(MainTabConfig.currentTabIndex, false);
            setBottomBarSelected(position, true);
            MainTabConfig.currentTabIndex = position;
            // The configured tab list must cover this position, or the lookup throws after the
            // view is already shown.
            MainTabConfig.currentTabType = MainTabConfig.getBottomTabs().get(position).type;

            // The selected index is also persisted, in SPHelperTemp under SP_MAIN_TAB.
            SPHelperTemp.getInstance().setInt("SP_MAIN_TAB", MainTabConfig.currentTabIndex);

            // Selecting the welfare tab pushes and pulls gold task data, notifies the welfare task
            // manager and hides any gold tip.
            if (position == 2) {
                GoldHelper.getInstance().pushTask(null);
                GoldHelper.getInstance().pullCfgAndSave();
                WelfareTaskManager.getInstance().onWelfareTabSelected();
                dismissGoldTipLayout();
            }

            // Only a showing fragment starts and resumes the new page right away; otherwise this
            // fragment's own onStart and onResume forward to it later. The scroll message is sent
            // only in this case.
            if (isShowing()) {
                LOG.time("fragment.onStart");
                fragment.onStart();
                LOG.time("fragment.onStart2");
                fragment.onResume();
                LOG.time("fragment.onResume");
                LOG.E("jump_welfare","setPosition : 跳转Welfare" + scrollPosition);
                sendMsg(scrollTo,scrollPosition);
            }

            // Selecting the mine tab uploads tasks and, 100 ms later on the application handler,
            // runs the third-party authorisation check.
            if (position == 4) {
                MineRely.uploadTasks();

                // 第三方认证
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThirdAuthorManager.checkAuth();
                    }
                }, 100L);


            }
            // The popup ad is tried only for indexes 0 and 1 and never for the startup selection.
            if ((position == 0 || position == 1) && !fromRecovery) {
                fetchAndShowScreenPopAd();
            }

        } else {
            sendMsg(scrollTo, scrollPosition);
        }
    }


    /**
     * 弹窗广告
     */
    private void fetchAndShowScreenPopAd() {
        // The ad is shown only when AdUtil approves the SCREEN_POP position.
        AdProxy approxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "SCREEN_POP");
        if (AdUtil.isShowScreenPopAd(approxy, bundle)) {
            AdUtil.showScreenPopAd(approxy, "SCREEN_POP");
        }
    }

    /**
     * Message 8900000 carries the scroll position in arg1 and goes to getHandler(), which resolves
     * to the current page's handler. Nothing is sent when scrollTo is false.
     */
    private void sendMsg(boolean scrollTo, int scrollPosition) {
        if (scrollTo && getHandler() != null) {
            LOG.E("jump_welfare", "sendMsg : scrollTo ： " + scrollTo);
            Message message = getHandler().obtainMessage();
            message.what = 8900000;
            message.arg1 = scrollPosition;
            getHandler().sendMessage(message);
        }
    }

    /**
     * Last window focus state; handleCommunityTip defers the bubble while this is false.
     */
    private boolean mWindowHasFocused;

    /**
     * A bubble deferred for lack of focus is retried as soon as focus comes back.
     */
    public void onWindowFocusChange(boolean hasFocus) {
        mWindowHasFocused = hasFocus;
        if (hasFocus && mNeedShowCommunityTipWhenHasFocus) {
            handleCommunityTip();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Every built page hears the change, not only the current one.
        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i] != null && mItems[i].fragment != null) {
                mItems[i].fragment.onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onDestroy() {
        // All built pages are destroyed with this fragment. The idle handler registered in
        // onViewCreated is removed from the current thread's queue, and any failure is only
        // printed.
        super.onDestroy();
        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i] != null && mItems[i].fragment != null) {
                mItems[i].fragment.onDestroy();
            }
        }
        try {
            if (idleHandler != null) {
                Looper.myQueue().removeIdleHandler(idleHandler);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to every built page; each is expected to ignore request codes it did not
        // start.
        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i] != null && mItems[i].fragment != null) {
                mItems[i].fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // The protected onFragmentResult of the current page is called through reflection on
        // BaseFragment; access and invocation failures are printed, and this fragment's own
        // handling still runs.
        Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
        try {
            method.invoke(getCurrentItem().fragment, requestCode, resultCode, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }

    /**
     * Returns null while the index is negative, which is the state before the first setPosition.
     */
    private TabItem getCurrentItem() {
        if (MainTabConfig.currentTabIndex >= 0 && MainTabConfig.currentTabIndex <= mItems.length) {
            return mItems[MainTabConfig.currentTabIndex];
        }
        return null;
    }

    @Override
    public boolean onBackPress() {
        // The current page may consume the back press; only otherwise does this fragment's own
        // handling run.
        TabItem currentItem = getCurrentItem();
        if (currentItem != null) {
            BaseFragment baseFragment = currentItem.fragment;
            if (baseFragment != null) {
                if (baseFragment.onBackPress()) {
                    return true;
                }
            }
        }
        return super.onBackPress();
    }

    @Override
    public boolean onMenuOpened() {
        // The current page answers for the menu whenever it has a fragment.
        if (getCurrentItem().fragment != null) {
            return getCurrentItem().fragment.onMenuOpened();
        }
        return super.onMenuOpened();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards start to the current page only; hidden pages stay stopped.
        TabItem currentItem = getCurrentItem();
        if (currentItem != null) {
            BaseFragment baseFragment = currentItem.fragment;
            if (null != baseFragment) {
                baseFragment.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The welfare tab view is told of resume even when the page resume is skipped.
        if(mWelfareTabView!=null) mWelfareTabView.onTabResume();

        // On the first resume after a pause, the current page is resumed and may show the
        // preference selection. Dots are refreshed, the tab's recovery code is recorded, an
        // exposure event is tracked and a gold tip hidden by onPause is shown again.
        if (!isResume) {
            TabItem currentItem = getCurrentItem();
            if (currentItem != null) {
                BaseFragment baseFragment = currentItem.fragment;
                if (null != baseFragment) {
                    baseFragment.onResume();
                    checkSelectShow(currentItem);
                }
            }
            updateMineTabPointView();
            updateWelfareTabPointView();
            fixRecoverState(MainTabConfig.currentTabIndex);
            tabEvent("get_Item", "tab曝光");
            if (isNeedResetGoldTipVisible()) {
                setGoldTipLayoutVisibility(View.VISIBLE);
            }
        }
        isResume = true;
        // The countdown state is checked on every resume, since the account or stored end time may
        // have changed.
        updateBoxCountDownStatus();
        if (isVideoTabIcon) {
            if (MainTabConfig.currentTabIndex != 1) {
                APP.sendEmptyMessage(11002);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forwards stop to the current page only.
        TabItem currentItem = getCurrentItem();
        if (currentItem != null) {
            BaseFragment baseFragment = currentItem.fragment;
            if (null != baseFragment) {
                baseFragment.onStop();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mWelfareTabView!=null) mWelfareTabView.onTabPause();

        // Pausing is forwarded only if a resume was, keeping the page's pause and resume paired.
        if (isResume) {
            TabItem currentItem = getCurrentItem();
            if (currentItem != null) {
                BaseFragment baseFragment = currentItem.fragment;
                if (null != baseFragment) {
                    baseFragment.onPause();
                }
            }
        }
        isResume = false;

        // The community bubble is dismissed, while the gold tip is only made invisible; INVISIBLE
        // is the state isNeedResetGoldTipVisible looks for to restore it on resume.
        if (isCommunityTipShowing()) {
            dismissCommunityTip();
        }

        if (isGoldTipShowing()) {
            setGoldTipLayoutVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean hasWebView() {
        // Reports a WebView only while index 1 is current.
        return MainTabConfig.currentTabIndex == 1;
    }

    @Override
    protected void setPageInfo() {

    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Alongside the index, each page's saved bundle is stored under its index as a string key,
        // "0", "1" and so on; empty or missing bundles are left out.
        outState.putInt(TAB_FOUCE, MainTabConfig.currentTabIndex);

        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i] != null) {
                if (mItems[i].savedState != null && !mItems[i].savedState.isEmpty()) {
                    outState.putBundle(String.valueOf(i), mItems[i].savedState);
                }
            }
        }
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    @Override
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        // When the old fragment is the current page, the new one takes its slot and is built with
        // null saved state through the same manual wiring. When it is not current, every slot
        // holding the old instance is cleared, so the page is rebuilt on its next selection.
        TabItem currentItem = getCurrentItem();
        if (currentItem != null && getCurrentItem().fragment == oldFragment) { //直接替换最后栈
            getCurrentItem().fragment = newFragment;
            newFragment.setCoverFragmentManager(getCoverFragmentManager());
            Util.setField(newFragment, "mParentFragment", MainTabFragment.this);
            // Falls back to the application handler when this fragment has none.
            Handler handler = getHandler();
            if (handler == null) {
                handler = IreaderApplication.getInstance().getHandler();
            }
            FragmentHostCallback hostCallback = new FragmentHostCallback(getActivity(), handler, 0) {
                @Override
                public Object onGetHost() {
                    return null;
                }
            };
            Util.setField(newFragment, "mHost", hostCallback);
            Util.setField(newFragment.getChildFragmentManager(), "mHost", hostCallback);
            Util.setFragmentManagerViewModel(newFragment.getChildFragmentManager());
            newFragment.onAttach(getActivity());
            newFragment.onCreate(null);

            View view = newFragment.onCreateView(newFragment.getLayoutInflater(), mRootView, null);
            if (view.getParent() == null) {
                view = FragmentViewWrapper.wrap(view);
            }
            Util.setField(newFragment, "mView", view);

            Util.setField(newFragment.getChildFragmentManager(), "mHost", hostCallback);
            Util.setFragmentManagerViewModel(newFragment.getChildFragmentManager());
            newFragment.onViewCreated(view, null);
            newFragment.onActivityCreated(null);
            newFragment.setParentCallbak(MainTabFragment.this);

            // Only the parentless case swaps views, removing the old page view before inserting
            // the new one at index 0.
            if (view.getParent() != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                mRootView.removeView(oldFragment.getView());
                mRootView.addView(view, 0);
            }
        } else {                       // 替换所有页中同一个Fragment实例
            // The same instance may sit in several slots; all of them are cleared.
            for (int i = 0; i < mItems.length; i++) {
                if (mItems[i] != null && mItems[i].fragment == oldFragment) {
                    mItems[i] = null; // 置空
                }
            }
        }
    }

    /**
     * Null before any tab has been selected.
     */
    public BaseFragment getCurrentItemFragment() {
        TabItem currentItem = getCurrentItem();
        if (currentItem != null) {
            return currentItem.fragment;
        } else {
            return null;
        }
    }

    @Override
    public Handler getHandler() {
        TabItem currentItem = getCurrentItem();
        if (currentItem != null) {
            return currentItem.fragment.getHandler();
        }
        return super.getHandler();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("action_exitread_request_gold_info" ,
                "dj.action.showthirtytask.dialog");
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 11001:
                setVideoTabDrawable(true);
                break;
            case 11002:
                setVideoTabDrawable(false);
                break;
            case 102002:
                dismissGoldTipLayout();
                break;
            case 910031:
                updateMineTabPointView();
                break;
            case 910041: {
                // A forward that the tab left unhandled comes back here, and ends
                if (msg.obj == this) {
                    return true;
                }
                // 切到书城后把消息转发给当前Tab的Handler
                setPosition(1);
                // After setPosition(1), getHandler() names the store page's handler. The forward
                // keeps arg1 and carries this as obj, so if the page sends it back here the check
                // above ends it.
                Message forward = getHandler().obtainMessage();
                forward.what = 910041;
                forward.arg1 = msg.arg1;
                forward.obj = this;
                getHandler().sendMessage(forward);
                return true;
            }
            case 920041:
                // Starts the countdown with the user name and end time carried in the message
                // data; a missing end time reads as 0.
                if (msg.getData() != null) {
                    setWelfareIconState(true);
                    startBoxCountDown(msg.getData().getString("user"), msg.getData().getLong("endTime", 0L));
                }
                break;
            case 920042:
                // While time remains, the label shows it and the next tick is scheduled; when time
                // has run out, the label and tag are reset instead.
                if (mBoxCountDownEndTime > PluginRely.getServerTimeOrPhoneTime()) {
                    updateBoxCountDownTime(mBoxCountDownEndTime - PluginRely.getServerTimeOrPhoneTime());
                    // 对齐到下一整秒刷新倒计时
                    long delay = 1001L - PluginRely.getServerTimeOrPhoneTime() % 1000L;
                    // Example: a current time ending in 300 ms gives a delay of 701 ms, so the
                    // next tick lands 1 ms after the next whole second and shows the new value.
                    mHelper.getHandler().sendEmptyMessageDelayed(920042, delay);
                    break;
                }
                // On expiry the welfare tab gets its normal name back and, unless the current tab
                // is the vip one, the open-box tag.
                if (mWelfareTabView != null) {
                    setWelfareIconState(false);
                    mWelfareTabView.setBottomText(getString(R.string.tab_welfare));
                    if (!MainTabConfig.isCurrentTabVip()) {
                        mWelfareTabView.setTagText(APP.getString(R.string.main_tag_welfare_open_box));
                    }
                }
                // Zero marks the countdown as not running, which updateBoxCountDownStatus checks.
                mBoxCountDownEndTime = 0L;
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    private void onShowShelfCheckSelectPreferenceStyle(String from) {
        // Without a network, message 185 is sent with arguments -1 and 0 instead of opening the
        // selection.
        if (NetworkUtil.isNetworkAvailable()) {
            SelectPreferenceLauncher.launch();
        } else {
            APP.sendMessage(185, -1, 0);
        }
    }

    private void checkSelectShow(TabItem currentItem) {
        // Acts only while the preference selection has not been shown. More than 1000 ms after
        // creation, a shelf page opens it or sends message 185, and a library page sends message
        // 186. Within that first second, only a BKShelfContainerFragment with network opens it
        // directly.
        if (!PluginRely.hasShowedSelect()) {
            if (System.currentTimeMillis() - mOnCreateTime > 1000) {
                if (currentItem.fragment instanceof BaseBKShelfContainerFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + currentItem.fragment);
                    onShowShelfCheckSelectPreferenceStyle("监听从其他界面回来时");
                } else if (currentItem.fragment instanceof BookLibraryFragment) {

                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + currentItem.fragment);
                    APP.sendMessage(186, "监听从其他界面回来时");
                }
            } else if(currentItem.fragment instanceof BKShelfContainerFragment){
                if(NetworkUtil.isNetworkAvailable()) {
                    SelectPreferenceLauncher.launch();
                }
            }
        }
    }

    /**
     * Milliseconds a gold tip stays up before showGoldTip's delayed check dismisses it.
     */
    private final int GOLD_TIP_SHOW_DURATION = 3000;
    /**
     * True from the moment a bubble is posted until dismissCommunityTip, so a second request
     * cannot queue another while one is pending or showing.
     */
    private boolean mHasPostShowNotificationTip;// 是否已经被展示
    /**
     * Set when a bubble was wanted while the window lacked focus; onWindowFocusChange retries it.
     */
    private boolean mNeedShowCommunityTipWhenHasFocus;
    /**
     * Community bubble, built once and added to the window's root view; its second child is the
     * count text.
     */
    private LinearLayout mNotificationTip;
    /**
     * Cleared when the gold tip is dismissed; while true, tryShowGoldCountTips shows no new tip.
     */
    private boolean mHasShowGoldTip;

    /**
     * 处理我的Tab的互动消息tip
     */
    private void postNotificationTips(final long lastTipTime, final int tipCount) {
        if (mHasPostShowNotificationTip) return; // 已经在队列中了，直接返回
        // The mine tab view is null when the bar does not have the full tab count, and no bubble
        // is shown then.
        final View tabView = getMineTabPointView();
        if (tabView == null || getView() == null) {
            return;
        }
        long lastShowTime = PushManager.getInstance().getLastShowTime("community");
        long lastNotificationTipTime = PushManager.getInstance().getLastTipTime("community");
        long interval = PushManager.getInstance().getShowInterval();
        // Rate limit: within the push manager's interval since the last bubble, nothing is shown.
        // Only a message newer than the last one shown counts. If a bubble is still visible, only
        // its count and width are updated and the new timestamp recorded.
        if (System.currentTimeMillis() - lastShowTime < interval) {
            return;
        }

        // 比较展示过的消息和最新消息的时间戳
        if (lastTipTime > lastNotificationTipTime) {
            // 如果此消息还在显示
            if (isCommunityTipShowing() && mNotificationTip != null) {
                resetCommunityTipContent(tipCount, tabView);
                PushManager.getInstance().setLastTipTime(lastTipTime, "community");
                return;
            }
        } else {
            return;
        }

        // The flag is set before posting, so requests arriving before the runnable runs are
        // dropped.
        mHasPostShowNotificationTip = true;
        tabView.post(new Runnable() {
            @Override
            public void run() {
                // Conditions are checked again when the post runs, since the view, config or top
                // fragment may have changed meanwhile.
                if (getView() == null || !ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip
                        || getCoverFragmentManager() == null || !(getCoverFragmentManager().getTopFragment() instanceof MainTabFragment )) {
                    return;
                }
                // An existing bubble is reused with an updated count instead of being built again.
                if (mNotificationTip != null) {
                    resetCommunityTipContent(tipCount, tabView);
                    showCommunityTips(lastTipTime, tabView);
                    return;
                }

                mNotificationTip = new LinearLayout(getActivity());
                mNotificationTip.setBackgroundResource(R.drawable.community_msg_tip);
                mNotificationTip.setGravity(Gravity.CENTER);

                ImageView iv = new ImageView(getActivity());
                iv.setImageBitmap(VolleyLoader.getInstance().get(getActivity(), R.drawable.community_msg_icon));
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(Util.dipToPixel2(14), (int) Util.dipToPixel4(14.4f));
                iv.setLayoutParams(ll);

                TextView text = new TextView(getActivity());
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                text.setTextColor(getResources().getColor(R.color.color_dark_text_primary));
                text.setIncludeFontPadding(false);

                // Counts above 99 are shown as "99+", matching the widest width step in
                // getTipWidth.
                text.setText(tipCount > 99 ? ("99+") : (tipCount + ""));
                text.setPadding(Util.dipToPixel2(3), 0, 0, 0);

                mNotificationTip.addView(iv);
                mNotificationTip.addView(text);

                int px15 = Util.dipToPixel2(15);
                int px7 = Util.dipToPixel2(7);
                mNotificationTip.setPadding(px15, px7, px15, px15);

                // Tapping clears the unread community count, opens the message page and records a
                // click event.
                mNotificationTip.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        PushManager.getInstance().setCommunityUnreadCount(0);
                        if (getCoverFragmentManager() != null) {
                            getCoverFragmentManager().startFragment(new MessageFragment());
                        }
                        MainTabFragment.this.sendClickMessageTipEvent();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                int tipHeight = Util.dipToPixel2(46);
                int tipWidth = getTipWidth(tipCount);
                mNotificationTip.setLayoutParams(new ViewGroup.LayoutParams(tipWidth, tipHeight));

                // Centres the bubble on the mine tab. For example, a tab measured at 200 px and a
                // bubble of 160 px give an offset of 20 px from the tab's x.
                int paddingOffset = (tabView.getMeasuredWidth() - tipWidth) / 2;

                // The bubble sits its own height above the tab, then 12 dp lower so it overlaps
                // the tab; the status bar height is added when not immersive.
                int offsetY = -tipHeight + Util.dipToPixel2(12);
                if (!getIsImmersive()) offsetY += Util.getStatusBarHeight();
                mNotificationTip.setX(tabView.getX() + paddingOffset);
                mNotificationTip.setY(tabView.getY() + offsetY);

                showCommunityTips(lastTipTime, tabView);
            }
        });
    }

    private void resetCommunityTipContent(int tipCount, View tabView) {
        // Expects the count text as the second child, as built in postNotificationTips; any other
        // layout leaves the bubble unchanged.
        if (mNotificationTip.getChildCount() > 1 && mNotificationTip.getChildAt(1) instanceof TextView) {
            TextView text = (TextView) mNotificationTip.getChildAt(1);
            String textStr;
            if (tipCount > 99) {
                textStr = "99+";
            } else {
                textStr = tipCount + "";
            }
            int tipWidth = getTipWidth(tipCount);
            if (mNotificationTip.getLayoutParams() != null) {
                mNotificationTip.getLayoutParams().width = tipWidth;
            }

            // Re-centres after the width changes, using the same formula as the first placement.
            int paddingOffset = (tabView.getMeasuredWidth() - tipWidth) / 2;
            mNotificationTip.setX(tabView.getX() + paddingOffset);

            // The text is only replaced when it differs from what is shown.
            if (text.getText() != null && !textStr.equals(text.getText().toString())) {
                text.setText(textStr);
            }
        }
    }

    private int getTipWidth(int tipCount) {
        // Width steps by digit count: below 10 gives 54 dp, 10 to 99 gives 64 dp, and 100 or more
        // gives 72 dp; negative counts fall into the first step.
        int tipWidth;
        if (tipCount < 10) {
            tipWidth = Util.dipToPixel2(54);
        } else if (tipCount >= 10 && tipCount < 100) {
            tipWidth = Util.dipToPixel2(64);
        } else {
            tipWidth = Util.dipToPixel2(72);
        }
        return tipWidth;
    }

    private void showCommunityTips(final long lastTipTime, final View tabView) {
        if (getView() == null) {
            return;
        }
        ViewGroup rootView = (ViewGroup) getView().getRootView();
        if (rootView != null) {
            mNotificationTip.setVisibility(View.VISIBLE);
            // The bubble is added to the root view only once; later shows just make it visible.
            if (rootView.indexOfChild(mNotificationTip) <= -1) {
                rootView.addView(mNotificationTip);
            }

            sendShowMessageTipEvent();

            // Recording both times is what lets postNotificationTips rate-limit and skip messages
            // already shown.
            PushManager.getInstance().setLastShowTime(System.currentTimeMillis(), "community"); // 记录显示时间
            PushManager.getInstance().setLastTipTime(lastTipTime, "community"); // 记录展示的消息的时间戳

            // Auto-dismiss after 5000 ms, only if the bubble is still visible by then.
            tabView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCommunityTipShowing()) {
                        dismissCommunityTip();
                    }
                }
            }, 5000L);
        }
    }

    /**
     * 关闭金币tips
     */
    private void dismissGoldTipLayout() {
        // Hiding also clears mHasShowGoldTip, so tryShowGoldCountTips may show the next tip.
        if (mShelfGoldLayout != null) {
            setGoldTipLayoutVisibility(View.GONE);
            mHasShowGoldTip = false;
        }
    }

    private void setGoldTipLayoutVisibility(int visibility) {
        if (mShelfGoldLayout != null) {
            mShelfGoldLayout.setVisibility(visibility);
        }
    }

    /**
     * Counts the tip as showing when it is attached to the root view and not GONE, so an INVISIBLE
     * tip still counts.
     */
    private boolean isGoldTipShowing() {
        int index = -1;
        if (mShelfGoldLayout != null && getView() != null && getView().getRootView() != null) {
            ViewGroup rootView = (ViewGroup) getView().getRootView();
            index = rootView.indexOfChild(mShelfGoldLayout);
        }
        return index > -1 && mShelfGoldLayout.getVisibility() != View.GONE;
    }

    /**
     * True only for a tip made INVISIBLE, which onPause does and dismissal does not.
     */
    private boolean isNeedResetGoldTipVisible() {
        int index = -1;
        if (mShelfGoldLayout != null && getView() != null && getView().getRootView() != null) {
            ViewGroup rootView = (ViewGroup) getView().getRootView();
            index = rootView.indexOfChild(mShelfGoldLayout);
        }
        return index > -1 && mShelfGoldLayout.getVisibility() == View.INVISIBLE;
    }

    private void dismissCommunityTip() {
        if (mNotificationTip != null) {
            mNotificationTip.setVisibility(View.GONE);
            // Clearing the flag lets postNotificationTips queue a new bubble.
            mHasPostShowNotificationTip = false; // 置为默认状态，可以再次被加入执行队列
        }
    }

    /**
     * Unlike the gold check, only a VISIBLE bubble counts as showing.
     */
    private boolean isCommunityTipShowing() {
        int index = -1;
        if (mNotificationTip != null && getView() != null && getView().getRootView() != null) {
            ViewGroup rootView = (ViewGroup) getView().getRootView();
            index = rootView.indexOfChild(mNotificationTip);
        }
        return index > -1 && mNotificationTip.getVisibility() == View.VISIBLE;
    }

    /**
     * 初始化金币提示
     */
    private void initGoldLayout(View mineTabView) {
        // Tapping the tip runs onWelfareTabClick. The tip is lifted 42 dp (37 + 5) above the given
        // tab's y, lowered by the status bar height when not immersive; its x is not set.
        mShelfGoldLayout = new ShelfGoldTipLayout(getActivity());
        mShelfGoldLayout.setOnTipClickListener(this::onWelfareTabClick);
        int paddingOffset = Util.dipToPixel2(37) + Util.dipToPixel2(5);
        int offsetY = -paddingOffset;
        if (!getIsImmersive()) offsetY += Util.getStatusBarHeight();
        mShelfGoldLayout.setY(mineTabView.getY() + offsetY);
    }

    private void showGoldTip(View mineTabView) {
        if (getView() == null) {
            return;
        }
        ViewGroup rootView = (ViewGroup) getView().getRootView();
        if (rootView != null) {
            // The tip is made visible and reports exposure before being added; it is added to the
            // root view only once.
            setGoldTipLayoutVisibility(View.VISIBLE);
            mShelfGoldLayout.onExpose();
            if (rootView.indexOfChild(mShelfGoldLayout) <= -1) {
                rootView.addView(mShelfGoldLayout);
            }

            mineTabView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After GOLD_TIP_SHOW_DURATION the tip is dismissed only if it still counts as
                    // showing.
                    if (isGoldTipShowing()) {
                        dismissGoldTipLayout();
                    }
                }
            }, GOLD_TIP_SHOW_DURATION);
        }
    }

    private void updateGoldTitleContent(int readTime, int goldCount) {
        // Before the tip exists, content updates are dropped; tryShowGoldCountTips creates the tip
        // before updating it.
        if (mShelfGoldLayout != null) {
            mShelfGoldLayout.setGoldContent(readTime, goldCount);
        }
    }

    private void handleCommunityTip() {
        // Does nothing when the community tip is disabled in config or another fragment is on top
        // of the cover stack.
        if (!ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip) {
            return;
        }

        if (getCoverFragmentManager().getTopFragment() == this) {
            if (mWindowHasFocused) {
                mNeedShowCommunityTipWhenHasFocus = false;
                // Only a positive unread count with a valid latest time posts a bubble; a time of
                // -1 marks a failed lookup.
                int msgCount = PushManager.getInstance().getUnreadCount("community");
                long lastTipTime = PushManager.getInstance().getLatestMessageTime("community");
                //时间 = -1为异常
                if (msgCount > 0 && lastTipTime > 0) {
                    postNotificationTips(lastTipTime, msgCount);
                }
            } else {
                mNeedShowCommunityTipWhenHasFocus = true;
            }
        }
    }

    private void sendClickMessageTipEvent() {
        // Click event for the community bubble on the tab bar.
        EventMapData data = new EventMapData();
        data.page_type = "tab_bar";
        data.cli_res_type = "news";
        data.cli_res_name = "互动消息";
        Util.clickEvent(data);
    }

    private void sendShowMessageTipEvent() {
        // 展示互动消息tips（即浮层）
        EventMapData data = new EventMapData();
        data.page_type = "tab_bar";
        data.cli_res_type = "expose";
        data.blocks = new ArrayList<ExposeBlock>();
        ExposeBlock block = new ExposeBlock();

        block.id = "";
        String bottomName = "";
        // The block name is the current tab's label and falls back to an empty string if reading
        // the resource throws.
        if (MainTabConfig.getBottomTabs() != null && MainTabConfig.currentTabIndex < MainTabConfig.getBottomTabs().size() && MainTabConfig.getBottomTabs().get(MainTabConfig.currentTabIndex)!=null) {
            try {
                int tabName = MainTabConfig.getBottomTabs().get(MainTabConfig.currentTabIndex).tabName;
                if (getResources() != null && tabName > -1) {

                    bottomName = getResources().getString(tabName);

                }
            } catch (Exception e) {
                bottomName = "";
            }

        }

        block.name = bottomName;
        block.type = "float";
        // The position field is the current tab index as text.
        block.pos = MainTabConfig.currentTabIndex + "";
        data.blocks.add(block);
        Util.showEvent(data);
    }

    public String getCurPositionName() {
        // Returns the label of the current tab, or an empty string when there is no bar or no tab
        // at that index.
        if (null == mRootView) {
            return "";
        }
        MainTabItemView home_tab = (MainTabItemView) mRootView.getTabAt(MainTabConfig.currentTabIndex);
        if (home_tab == null) {
            return "";
        }
        return home_tab.bottomText;
    }

    /**
     * 处理三十天任务弹窗广播
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // Only the thirty-task action is handled. The dialog needs an attached presenter, a
        // resumed fragment, a current tab that is not vip and no global dialog in progress. It
        // also needs ThirtyTaskData in the intent and an activity that is not finishing.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        if ("dj.action.showthirtytask.dialog".equals(intent.getAction())){
            if (!mPresenter.isViewAttached() || !isResume) {
                return;
            }
            if (MainTabConfig.isCurrentTabVip()) {

                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_dialog", "当前在福利tab,不弹窗");
                }
                //当前是福利页直接返回不显示弹窗
                return;
            }
            //判断 是否有全局弹窗的优先级高的时候。直接return不展示弹窗
            if (GlobalFieldRely.isShowingGlobalDialog){
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_dialog","有全局弹窗正在展示，不显示");
                }
                return;
            }
            Parcelable parcelable = intent.getParcelableExtra("param_parcelable_data");
            if (parcelable != null && parcelable instanceof ThirtyTaskData) {
                Activity activity = getActivity();
                if(activity != null && !activity.isFinishing()) {
                    ThirtyTaskDialog thirtyTaskDialog = new ThirtyTaskDialog(activity);
                    thirtyTaskDialog.setData((ThirtyTaskData) parcelable);
                    thirtyTaskDialog.show();
                }
            }
        }
    }

    /**
     * 尝试展示金币提示
     */
    private void tryShowGoldCountTips(int readTime, int count) {
        // While a tip is marked as shown, new requests are ignored.
        if (mHasShowGoldTip) {
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
            }
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "准备显示的阅读时长是：" + readTime + "--金币数是：" + count);
        }

        // Both the reading time and the gold count must be positive; zero or negative values show
        // nothing.
        if (readTime > 0 && count > 0) {

            // 当前页是书架页且正在展示登录提示，不展示金币提示
            if (MainTabConfig.isCurrentTabBookshelf()) {
                // On the shelf tab, a login guide shown by the shelf's inner page takes precedence
                // and the gold tip is skipped.
                BaseFragment rootShelfFragment = getCurrentItemFragment();
                if (rootShelfFragment != null && rootShelfFragment instanceof BaseBKShelfContainerFragment) {
                    BaseFragment baseFragment = ((BaseBKShelfContainerFragment) rootShelfFragment).getCurrentFragment();
                    if (baseFragment != null && baseFragment instanceof ShelfActionListener && ((ShelfActionListener) baseFragment).isLoginGuideShowing()) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("gold_recon", "当前页面正在展示登录提示提示，不再显示金币提示");
                        }
                        return;
                    }
                }
            }

            // The tip is created only when the mine tab view and this fragment's view exist and
            // this fragment is on top of the cover stack. Later calls only update the content and
            // show the tip again.
            MainTabItemView mineTabView = getMineTabPointView();
            if (mShelfGoldLayout == null) {
                if (mineTabView == null || getView() == null) {
                    return;
                }
                if (getView() != null && getCoverFragmentManager() != null
                        && getCoverFragmentManager().getTopFragment() instanceof MainTabFragment) {
                    initGoldLayout(mineTabView);
                    updateGoldTitleContent(readTime, count);
                    showGoldTip(mineTabView);
                }
            } else {
                updateGoldTitleContent(readTime, count);
                showGoldTip(mineTabView);
            }
        }
    }

    private MainTabItemView getDiscoveryTabPointView() {
        // The discovery, welfare and mine tabs are read at fixed indexes 3, 2 and 4. These helpers
        // return null unless the bar has exactly the full tab count.
        if (mRootView.getTabCount() != MainTabConfig.TAB_COUNT_FULL) {
            return null;
        }
        return (MainTabItemView) mRootView.getTabAt(3);
    }

    private MainTabItemView getWelfareTabPointView() {
        if (mRootView.getTabCount() != MainTabConfig.TAB_COUNT_FULL) {
            return null;
        }
        return (MainTabItemView) mRootView.getTabAt(2);
    }

    private MainTabItemView getMineTabPointView() {
        if (mRootView.getTabCount() != MainTabConfig.TAB_COUNT_FULL) {
            return null;
        }
        return (MainTabItemView) mRootView.getTabAt(4);
    }

    public void updateDiscoveryTabPointView(int form) {
        // Form 3 marks the discovery tab as clicked permanently in SPHelperTemp; until that
        // happens the tab keeps its red dot.
        boolean mHasClickDiscoveryTab = SPHelperTemp.getInstance().getBoolean(SP_KEY_DISCOVERY_RED_POINT, false);
        if (form == 3 && !mHasClickDiscoveryTab) {
            mHasClickDiscoveryTab = true;
            SPHelperTemp.getInstance().setBoolean(SP_KEY_DISCOVERY_RED_POINT, true);
        }
        MainTabItemView tab = getDiscoveryTabPointView();
        if (tab != null) {
            if (mHasClickDiscoveryTab) {
                tab.setRedPointShow(false);
            } else {
                tab.setRedPointShow(true);
            }
        }
    }


    /**
     * 根据用户状态更新 福利tab 的 点信息
     */
    public void updateWelfareTabPointView(){
        // While the current tab is the vip one, the welfare tag is marked shown and cleared.
        // Otherwise the configured tag text is applied, unless the tag currently reads the
        // open-box text, which is kept.
        MainTabItemView point = getWelfareTabPointView();
        if ( null != point ){
            if (MainTabConfig.isCurrentTabVip()) {
                MainTabConfig.markWelfareTagShown();
                point.setTagText("");

            }else {
                if (!APP.getString(R.string.main_tag_welfare_open_box).equals(point.getTagText())){
                    point.setTagText(MainTabConfig.getWelfareTagText());
                }
            }
        }
    }

    public void updateMineTabPointView(){
        // The mine dot shows for pending push messages or unread message points. Being on the mine
        // tab hides it and resets the push count to 0.
        MainTabItemView point = getMineTabPointView();
        if ( null != point ){
            boolean needShowMessagePoint = PushManager.getInstance().hasMessagePoint() || MessagePointHelper.hasUnread();
            if (MainTabConfig.isCurrentTabMine()) {
                PushManager.getInstance().setMessagePointCount(0);
                needShowMessagePoint = false;
            }
            point.setRedPointShow(needShowMessagePoint);
        }
    }

    private void updateBoxCountDownStatus(){
        // The stored user defaults to "def" and the end time to 0. When no countdown runs, one is
        // resumed only for the same account with an end time still ahead; otherwise a non-zero
        // stored end time is reset to 0.
        String firstBoxUser = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
        long endTime = SPHelper.getInstance().getLong("BOX_COUNTDOWN_ENDTIME", 0);
        if (mBoxCountDownEndTime == 0){
            if (firstBoxUser.equals(Account.getInstance().getUserName())
                    && endTime > PluginRely.getServerTimeOrPhoneTime()){ //缓存中存在，并且没过期

                startBoxCountDown(firstBoxUser,endTime);
                setWelfareIconState(true);
            }else {
                if (endTime != 0){
                    SPHelper.getInstance().setLong("BOX_COUNTDOWN_ENDTIME", 0);
                }
            }
        }else {
            //需要判断当前是否切换账号，和endtime 做比较
            if (!firstBoxUser.equals(Account.getInstance().getUserName())){
                mHelper.getHandler().removeMessages(920042);
                if (mWelfareTabView != null) {
                    mWelfareTabView.setBottomText(getString(R.string.tab_welfare));
                }
                setWelfareIconState(false);

            }else {
                if (mBoxCountDownEndTime != endTime){
                    mBoxCountDownEndTime = endTime;
                }
            }
        }
    }

    public void startBoxCountDown(String firstBoxUser,long endTime){}

    private void setWelfareIconState(boolean show){}

    private void updateBoxCountDownTime(long time){
        // Adds one second so partial seconds round up. Example: 3,725,400 ms gives 3725 + 1 = 3726
        // s, so 1 hour, 2 minutes and 6 seconds, shown as "01:02:06". Hours above 99 are shown
        // with more digits.
        long date = time / 1000 + 1;
        String second = ":" + (((date % 60) < 10) ? ("0" + (date % 60)) : String.valueOf((date % 60)));
        String minutes = ":" + ((((date % 3600) / 60) < 10) ? ("0" + ((date % 3600) / 60)) : String.valueOf(((date % 3600) / 60)));
        String hours = (((date / 3600) < 10) ? ("0" + (date / 3600)) : String.valueOf(date / 3600));

        String secondEnd = hours + minutes + second;

        if (mWelfareTabView != null){
            mWelfareTabView.setBottomText(secondEnd);
        }
    }

    /**
     * Countdown end in server or phone milliseconds; 0 means no countdown is running.
     */
    private long mBoxCountDownEndTime;

    private void setVideoTabDrawable(boolean isWhite){}

    private void tabClickEvent(int index) {
        // Indexes 0 to 4 each track their own click label; any other index tracks nothing.
        if (index == 0) {
            tabEvent("click_Item", "书架tab点击");
        } else if (index == 1) {
            tabEvent("click_Item", "书城tab点击");
        }
        else if (index == 2) {
            tabEvent("click_Item", "福利tab点击");
        } else if (index == 3) {
            tabEvent("click_Item", "分类tab点击");
        } else if (index == 4) {
            tabEvent("click_Item", "我的tab点击");
        }
    }

    private void eventTab(int index) {
        // Tab switch event with the new index as the resource id.
        Map<String, String> map = new HashMap<>();
        map.put("page_type", "tab_bar");
        map.put("cli_res_type", "fn_tab");
        map.put("cli_res_id", String.valueOf(index));
        map.put("act_type", "switch");
        BEvent.clickEvent(map, true, null);
    }


    private void tabEvent(String blockName, String position) {
        // The content joins the welfare tab's point text, when present, with the mine tab's
        // red-dot state. Any exception while building or tracking is swallowed.
        try {
            StringBuilder builder = new StringBuilder();
            if (getWelfareTabPointView() != null && !TextUtils.isEmpty(getWelfareTabPointView().getPointContent())) {
                builder.append(getWelfareTabPointView().getPointContent()).append(",");
            }

            if (getMineTabPointView() != null){
                if (getMineTabPointView().hasRedPoint()){
                    builder.append("有红点");
                }else {
                    builder.append("无红点");
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", position);
            jsonObject.put("content", builder.toString());
            ThirdPartyTracker.track(blockName, jsonObject);
        } catch (Exception e) {
        }


    }

    private void fixRecoverState(int tab){
        // Used on resume. Index 3 has no case here, so resuming on it leaves the previous code.
        // initPosition later reads these codes: 6 gives 2, 1 and 5 can keep 0, and 4 goes through
        // the launch-interval check.
        switch (tab){
            case 0:
                TabStatistics.setRecoverState(1);
                break;
            case 1:
                TabStatistics.setRecoverState(5);
                break;
            case 2:
                TabStatistics.setRecoverState(6);
                break;
            case 4:
                TabStatistics.setRecoverState(4);
                break;
            default:
                break;
        }
    }

    private void setRecoverState(int position) {
        //恢复页面
        switch (position) {
            case 0:
                TabStatistics.setRecoverState(1);
                break;
            case 1:
                TabStatistics.setRecoverState(5);
                break;
            case 2:
                TabStatistics.setRecoverState(6);
                break;
            case 3:
                TabStatistics.setRecoverState(4);
                break;
            case 4:
                TabStatistics.setRecoverState(4);
                break;
            default:
                break;
        }
    }


    // 空闲时若根布局仍在等待布局，向上找到首个未请求布局的父View并请求布局
    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (mRootView != null && mRootView.isLayoutRequested()) {
                ViewParent parent = mRootView.getParent();

                while (parent != null && parent.isLayoutRequested()) {
                    parent = parent.getParent();
                }

                if (parent != null) {
                    parent.requestLayout();
                }
            }
            // Returning true keeps this handler in the queue while mRootView is attached; once it
            // is null or detached, false makes the queue drop it.
            return mRootView != null && mRootView.getParent() != null;
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showDiscoverGuide();
        // Registered on the current thread's queue; onDestroy removes it again.
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    private void showDiscoverGuide() {
        // After 800 ms the guide is shown over mRootView, hosted by the activity's parent. It is
        // skipped when the privilege window is showing or the activity is finishing, and any
        // exception from showing it is printed.
        if (null == mRootView) return;

        if (GuideHelper.needShowGuide("guide9", 1002)) {
            if (mGuideUI == null) {
                mGuideUI = new GuideUI();
            }

            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (privilegeManager.getInstance().isShowing()) return;
                    if (mRootView != null && getActivity() != null && !getActivity().isFinishing())
                        try {
                            mGuideUI.postShow(getActivity().getParent(), mRootView, "guide9");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }, 800);
        }
    }

    @SensorsDataInstrumented
    private void onWelfareTabClick(View view) {
        setPosition(2);
        dismissGoldTipLayout();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
