/*
 * Builds and caches the bottom navigation tab lists for the main screen, creates the fragment
 * behind each tab position, and sends analytics events when the user switches tabs. mainTabs and
 * freeTabs are static lists built on first request and then reused; the static initializer builds
 * both when the class loads, and clearFreeTabs drops only the free list so it can be rebuilt.
 * Callers follow one of two paths chosen through FreeControl: normal mode uses getMainTabs,
 * createMainFragment and reportTabSwitch, while free or lite mode uses getFreeTabs,
 * createFreeFragment and switchTabFreeMode. currentTabType and currentTabIndex are read by the
 * query methods but never assigned here after their NO_TAB start.
 */
package com.torbedor.iReader.bookshelf.manager;

import ab.TabLoadManager;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import e8.BookOpener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.support.TabStatistics;
import app.support.WebUrlHelper;

/**
 * 主 Tab 配置类
 * <p>
 * 负责管理主界面底部导航栏的配置信息，包括：
 * <ul>
 *   <li>Tab 项的定义与构建</li>
 *   <li>各模式下 Tab 列表的生成</li>
 *   <li>Fragment 的创建逻辑</li>
 *   <li>当前 Tab 状态管理</li>
 *   <li>Tab 切换统计上报</li>
 * </ul>
 * </p>
 */
public class MainTabConfig {

    /** 书架 Tab */
    public static final int TAB_BOOKSHELF = 0;
    /** 书城 Tab */
    public static final int TAB_BOOKSTORE = 1;
    /** VIP Tab */
    public static final int TAB_VIP = 2;
    /** 听书 Tab */
    public static final int TAB_LISTEN = 3;
    /** 我的 Tab */
    public static final int TAB_MINE = 4;

    /** VIP Tab 类型标识 */
    public static final int TYPE_VIP = 2;
    /** 听书 Tab 类型标识 */
    public static final int TYPE_LISTEN = 3;
    /** 我的 Tab 类型标识 */
    public static final int TYPE_MINE = 4;

    /**
     * These are positions in a bar, not tab types, and several share the value 3, so what position
     * 3 means depends on whether the normal or the free list is showing.
     */
    public static final int TAB_INDEX_LISTEN = 3;
    public static final int TAB_INDEX_VIP = 2;
    public static final int TAB_INDEX_LIVE = 3;
    public static final int TAB_INDEX_MINE_FREE = 3;

    /**
     * getMainTabs always builds five entries; getFreeTabs builds four only when the welfare entry
     * is added, and three otherwise.
     */
    public static final int TAB_COUNT_FULL = 5;
    public static final int TAB_COUNT_FREE = 4;

    public static int tabStyle = 0;

    /** 当前未选中任何 Tab */
    public static final int NO_TAB = -1;

    /** 正常模式 Tab 集合 */
    public static List<BookStoreBottomTab> mainTabs;
    /** 免费模式 Tab 集合 */
    public static List<BookStoreBottomTab> freeTabs;
    /** 正常模式 Tab 数量 */
    public static int mainTabCount;
    /** 免费模式 Tab 数量 */
    public static int freeTabCount;

    /** 当前选中的 Tab 类型 */
    public static int currentTabType = NO_TAB;
    /** 当前选中的 Tab 索引 */
    public static int currentTabIndex = NO_TAB;

    /**
     * These are tab type values. MODE_WELFARE is stored as the welfare entry's type in
     * getFreeTabs, and MODE_NONE equals MODE_BOOKSHELF, so a type of 0 cannot tell those two
     * apart.
     */
    public static final int MODE_BOOKSHELF = 0;
    public static final int MODE_BOOKSTORE = 1;
    public static final int MODE_VIP = 2;
    public static final int MODE_LISTEN = 3;
    public static final int MODE_MINE = 4;
    public static final int MODE_WELFARE = 5;
    public static final int MODE_LIVE = 6;
    public static final int MODE_EXTRA = 7;
    public static final int MODE_NONE = 0;

    static {
        // Runs once at class load. Both counts are snapshots: they are not refreshed when
        // clearFreeTabs drops freeTabs, so freeTabCount can later differ from
        // getFreeTabs().size().
        mainTabCount = getMainTabs().size();
        freeTabCount = getFreeTabs().size();
    }

    /**
     * 上报 Tab 切换统计数据（正常模式）
     *
     * <p>切换到各 Tab 时记录统计点位，
     * 具体统计点位取决于 Tab 类型。
     *
     * @param tabIndex 目标 Tab 索引
     */
    public static void reportTabSwitch(int tabIndex) {
        String name = "";
        int resId = 0;

        // Each case stores a recover state code in TabStatistics and picks the string resource
        // whose text becomes cli_res_name. Only bookshelf and bookstore also send a named
        // BEvent.event, and only the mine tab sends a show event.
        switch (tabIndex) {
            case TAB_BOOKSHELF:
                TabStatistics.setRecoverState(1);
                name = "cl_read";
                BEvent.event(name);
                resId = R.string.tab_bookshelf;
                break;
            case TAB_BOOKSTORE:
                TabStatistics.setRecoverState(6);
                name = "cl_selection";
                BEvent.event(name);
                resId = R.string.tab_bookstore;
                break;
            case TAB_VIP:
                TabStatistics.setRecoverState(4);
                resId = R.string.tab_vip;
                break;
            case TAB_LISTEN:
                // 听书 Tab
                TabStatistics.setRecoverState(3);
                resId = R.string.tab_listenbook;
                break;
            case TAB_MINE:
                // 我的 Tab，额外上报曝光事件
                TabStatistics.setRecoverState(5);
                resId = R.string.tab_me;
                // This exposure event goes out before the shared click event below, so switching
                // to tab 4 produces two events.
                Map<String, String> map = new ArrayMap<>();
                map.put("page_type", "mine");
                map.put("page_name", "我的首页");
                map.put("cli_res_type", "show");

                BEvent.showEvent(map, true, null);
                break;
            default:
                break;
        }

        // 上报 Tab 切换点击事件
        Map<String, String> p = new ArrayMap<>();
        // Sent for every tabIndex. cli_res_id is the raw index, so switching to 2 sends "2"
        // together with the VIP label.
        p.put("page_type", "tab_bar");
        p.put("cli_res_type", "fn_tab");
        p.put("cli_res_id", String.valueOf(tabIndex));
        p.put("cli_res_name", IreaderApplication.getInstance().getResources().getString(resId));
        p.put("act_type", "switch");

        BEvent.clickEvent(p, true, null);
    }

    /**
     * 根据当前模式切换 Tab
     *
     * <p>自动判断当前运行模式（正常、免费、轻量），
     * 并调用对应的 Tab 切换逻辑。
     *
     * @param tabIndex 目标 Tab 索引
     */
    public static void switchTab(int tabIndex) {
        // Normal reporting applies only when neither free nor lite mode is on; either flag sends
        // the index to switchTabFreeMode, which reads it against the shorter free list. Both
        // branches only record statistics and send events, and currentTabIndex and currentTabType
        // are left unchanged.
        if(!FreeControl.getInstance().isCurrentFreeMode() && !FreeControl.getInstance().isCurrentLiteMode()){
            reportTabSwitch(tabIndex);
        }else{
            switchTabFreeMode(tabIndex);
        }
    }

    /**
     * 免费模式下的 Tab 切换统计上报
     *
     * <p>在免费模式和轻量模式下，Tab 集合与正常模式不同：
     * <ul>
     *   <li>{@code TAB_VIP (2)} 在显示福利时为福利 Tab</li>
     *   <li>直播启用时，4 为直播 Tab，5 为「我的」Tab</li>
     *   <li>直播未启用时，3 为「我的」Tab</li>
     * </ul>
     *
     * @param tabIndex 目标 Tab 索引
     */
    public static void switchTabFreeMode(int tabIndex) {
        String name = "";
        // The bookshelf, bookstore, welfare and live branches replace this default label, while
        // the mine branches set the same value again.
        int resId = R.string.tab_me; // 默认值

        if (tabIndex == TAB_BOOKSHELF) {
            // 书架 Tab
            TabStatistics.setRecoverState(1);
            name = "cl_read";
            BEvent.event(name);
            resId = R.string.tab_bookshelf;
        } else if (tabIndex == TAB_BOOKSTORE) {
            // 书城 Tab
            TabStatistics.setRecoverState(6);
            name = "cl_selection";
            BEvent.event(name);
            resId = R.string.tab_bookstore;
        } else if (FreeControl.getInstance().isShowWelfare() && tabIndex == TAB_VIP) {
            // 福利 Tab
            TabStatistics.setRecoverState(9);
            // Reached only when welfare is shown and the index is 2; with welfare off, index 2
            // falls through to the mine handling below.
            resId = R.string.tab_welfare;
        } else if (TabLoadManager.getInstance().isLiveTabEnabled()) {
            // 直播 Tab 启用时的判断
            if (tabIndex == 4) {
                // With live enabled, index 4 is the live tab. It sends the same cl_selection event
                // name as the bookstore, so the two differ only in recover state (8 versus 6) and
                // label.
                TabStatistics.setRecoverState(8);
                name = "cl_selection";
                resId = R.string.tab_live;
                BEvent.event(name);
            } else if (tabIndex == 5 || tabIndex == TAB_INDEX_MINE_FREE || tabIndex == TAB_VIP) {
                // With live enabled, indices 5, 3 and 2 all count as the mine tab; index 2 reaches
                // this branch only when the welfare check above failed.
                TabStatistics.setRecoverState(5);
                resId = R.string.tab_me;
                Map<String, String> map = new ArrayMap<>();
                map.put("page_type", "mine");
                map.put("page_name", "我的首页");
                map.put("cli_res_type", "show");

                BEvent.showEvent(map, true, null);
            } else {
                resId = 0;
            }
        } else if (tabIndex == TAB_LISTEN || tabIndex == TAB_VIP) {
            // With live disabled, 3 is the mine tab, and 2 also lands here when welfare is off;
            // createFreeFragment likewise builds a MineFragment for index 2 in that case.
            TabStatistics.setRecoverState(5);
            resId = R.string.tab_me;
            // 我的 Tab
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "mine");
            map.put("page_name", "我的首页");
            map.put("cli_res_type", "show");

            BEvent.showEvent(map, true, null);
        } else {
            resId = 0;
        }

        // 上报 Tab 切换点击事件
        Map<String, String> p = new ArrayMap<>();
        p.put("page_type", "tab_bar");
        p.put("cli_res_type", "fn_tab");
        p.put("cli_res_id", String.valueOf(tabIndex));
        // resId is set to 0 for unmatched indices, e.g. index 6; getString(0) then throws before
        // the click event is sent.
        p.put("cli_res_name", IreaderApplication.getInstance().getResources().getString(resId));
        p.put("act_type", "switch");

        BEvent.clickEvent(p, true, null);
    }

    /**
     * 获取正常模式的 Tab 集合
     *
     * @return 正常模式下的 Tab 列表
     */
    public static List<BookStoreBottomTab> getMainTabs() {
        // The first call builds the list and later calls return the same instance, so changing a
        // returned entry, such as its tabShow, changes what every caller sees.
        if (mainTabs != null) {
            return mainTabs;
        }

        mainTabs = new ArrayList<>();

        // 书架 Tab
        BookStoreBottomTab shelfTab = new BookStoreBottomTab();
        shelfTab.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        shelfTab.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        shelfTab.tabName = R.string.tab_bookshelf;
        shelfTab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        shelfTab.type = TAB_BOOKSHELF;
        shelfTab.desc = "bookshelf_button";
        mainTabs.add(shelfTab);

        // 书城 Tab
        BookStoreBottomTab storeTab = new BookStoreBottomTab();
        storeTab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        storeTab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        storeTab.tabName = R.string.tab_bookstore;
        storeTab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        storeTab.type = TAB_BOOKSTORE;
        storeTab.desc = "bookstore_button";
        mainTabs.add(storeTab);

        // VIP Tab
        BookStoreBottomTab vipTab = new BookStoreBottomTab();
        vipTab.tabIconNormal = R.drawable.main_tab_icon_vip_n_new;
        vipTab.tabIconSelected = R.drawable.main_tab_icon_vip_p_new;
        // tabUrl is set only on the bookshelf and bookstore entries; it stays null on this entry
        // and the ones after it.
        vipTab.tabName = R.string.tab_vip;
        // The TYPE_ values equal the matching TAB_ values, so in this list each entry's type also
        // equals its position, from 0 to 4.
        vipTab.type = TYPE_VIP;
        vipTab.desc = "vip_button";
        mainTabs.add(vipTab);

        // 听书 Tab
        BookStoreBottomTab listenTab = new BookStoreBottomTab();
        listenTab.tabIconNormal = R.drawable.main_tab_icon_voice_n_new;
        listenTab.tabIconSelected = R.drawable.main_tab_icon_voice_p_new;
        listenTab.tabName = R.string.tab_listenbook;
        listenTab.type = TYPE_LISTEN;
        listenTab.desc = "listenbook_button";
        mainTabs.add(listenTab);

        // 我的 Tab
        BookStoreBottomTab mineTab = new BookStoreBottomTab();
        mineTab.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        mineTab.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        mineTab.tabName = R.string.tab_me;
        mineTab.type = TYPE_MINE;
        mineTab.desc = "mine_button";
        mainTabs.add(mineTab);

        return mainTabs;
    }

    public static List<BookStoreBottomTab> getBottomTabs() {
        // The list is chosen by the mode at call time, but each list is built only once. The free
        // list keeps the welfare decision made when it was first built until clearFreeTabs runs.
        return isFreeTabs() ? getFreeTabs() : getMainTabs();
    }

    public static BaseFragment createPreloadFragment(int tabIndex) {
        // tabIndex is read against the same list that getBottomTabs would return in the current
        // mode.
        return isFreeTabs() ? createFreeFragment(tabIndex) : createMainFragment(tabIndex);
    }

    private static boolean isFreeTabs() {
        // Lite mode shares the free tab list, the free fragment mapping and the free switch
        // reporting.
        return FreeControl.getInstance().isCurrentFreeMode() || FreeControl.getInstance().isCurrentLiteMode();
    }

    /**
     * 获取免费模式的 Tab 集合
     *
     * @return 免费模式下的 Tab 列表
     */
    public static List<BookStoreBottomTab> getFreeTabs() {
        // Same caching as getMainTabs. Because the welfare check below runs only when the list is
        // built, a later change to the mode or welfare flag needs clearFreeTabs before it shows up
        // here.
        if (freeTabs != null) {
            return freeTabs;
        }

        freeTabs = new ArrayList<>();

        // 书架 Tab
        BookStoreBottomTab shelfTab = new BookStoreBottomTab();
        shelfTab.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        shelfTab.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        shelfTab.tabName = R.string.tab_bookshelf;
        shelfTab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        shelfTab.type = TAB_BOOKSHELF;
        shelfTab.desc = "bookshelf_button";
        freeTabs.add(shelfTab);

        // 书城 Tab
        BookStoreBottomTab storeTab = new BookStoreBottomTab();
        storeTab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        storeTab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        storeTab.tabName = R.string.tab_bookstore;
        storeTab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        storeTab.type = TAB_BOOKSTORE;
        storeTab.desc = "bookstore_button";
        freeTabs.add(storeTab);

        // 福利 Tab（仅免费模式且启用时）
        if (FreeControl.getInstance().isCurrentFreeMode() && FreeControl.getInstance().isShowWelfare()) {
            // Added only in free mode with welfare shown. Otherwise the list has three entries and
            // mine sits at index 2; with welfare it has four and mine sits at index 3.
            BookStoreBottomTab vipTab = new BookStoreBottomTab();
            vipTab.tabIconNormal = R.drawable.main_tab_icon_welfare;
            vipTab.tabIconSelected = R.drawable.main_tab_icon_welfare_p_new;
            vipTab.tabName = R.string.tab_welfare;
            // The welfare entry's type is 5, which none of the isCurrentTab checks compare
            // against.
            vipTab.type = MODE_WELFARE;
            vipTab.desc = "welfare_button";
            freeTabs.add(vipTab);
        }

        // 我的 Tab
        BookStoreBottomTab mineTab = new BookStoreBottomTab();
        mineTab.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        mineTab.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        mineTab.tabName = R.string.tab_me;
        // Mine keeps type 4 although its position here is 2 or 3, so in this list type and
        // position differ.
        mineTab.type = TAB_MINE;
        mineTab.desc = "mine_button";
        freeTabs.add(mineTab);

        return freeTabs;
    }

    /**
     * 构建频道参数 Bundle
     *
     * @param url      频道 URL
     * @param name     频道名称
     * @param isMultiTab 是否支持多 Tab
     * @param isBookLibrary 是否为书库
     * @return 频道参数 Bundle
     */
    public static Bundle buildChannelArgs(String url, String name, boolean isMultiTab, boolean isBookLibrary) {
        // These home-page channel flags are fixed; only isBookLibrary, isMultiTab, channelName and
        // url change from call to call.
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", true);
        args.putBoolean("isShow", true);
        args.putBoolean("isShowTitlebar", true);
        args.putBoolean("isShowBackground", true);
        args.putBoolean("isHomePage", true);
        args.putBoolean("isBookLibrary", isBookLibrary);
        args.putBoolean("isMultiTab", isMultiTab);
        args.putString("channelName", name);
        args.putBoolean("loadDataOnVisible", true);

        String paramUrl = URL.appendURLParam(url);
        // Picks the separator after appendURLParam has run. For example, "a?x=1" becomes
        // "a?x=1&pca=channel-visit", while "a" becomes "a?pca=channel-visit".
        String finalUrl = paramUrl + (paramUrl.contains("?") ? "&pca=channel-visit" : "?pca=channel-visit");
        args.putString("url", finalUrl);
        return args;
    }

    /**
     * 获取当前选中 Tab 的名称
     *
     * @return Tab 名称，获取失败时返回 "unknown"
     */
    public static String getCurrentTabName() {
        String tabName = "unknown";
        try {
            // Always reads the normal-mode list, even in free or lite mode, so the index is
            // resolved against the five normal entries.
            if (getMainTabs() == null || APP.getAppContext() == null || getMainTabs().size() == 0) {
                return tabName;
            }
            // Only the upper bound is checked. A negative index such as NO_TAB makes get throw,
            // and the catch below then leaves the result as "unknown".
            if (currentTabIndex < getMainTabs().size()) {
                // tabShow 为空时使用资源中的 Tab 名称
                if (TextUtils.isEmpty(getMainTabs().get(currentTabIndex).tabShow)) {
                    // An empty tabShow falls back to the string resource, while a non-empty
                    // tabShow takes priority over it.
                    tabName = APP.getAppContext().getString(getMainTabs().get(currentTabIndex).tabName);
                } else {
                    tabName = getMainTabs().get(currentTabIndex).tabShow;
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return tabName;
    }

    /**
     * 构建福利页参数 Bundle
     *
     * @return 福利页参数 Bundle
     */
    public static Bundle buildWelfareArgs() {
        // Unlike buildChannelArgs, this hides the title and title bar and sets loadDataOnVisible
        // to false. The url is rebuilt through getWelfareUrl on each call.
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", false);
        args.putBoolean("isShow", true);
        args.putBoolean("isShowTitlebar", false);
        args.putBoolean("isShowBackground", true);
        args.putBoolean("isHomePage", true);
        args.putString("channelName", APP.getResources().getString(R.string.tab_welfare));
        args.putBoolean("needHandleImmersive", false);
        args.putBoolean("loadDataOnVisible", false);
        args.putBoolean("needHandleNviAgainMsg", true);
        args.putInt("handleNviAgainInterval", 1000);
        args.putString("url", getWelfareUrl());
        return args;
    }

    /**
     * 获取福利页地址
     *
     * @return 福利页 URL
     */
    public static String getWelfareUrl() {
        // appendURLParam runs first, and account info is then attached to its result.
        return WebUrlHelper.attachAccountInfo(URL.appendURLParam(URL.URL_FREE_MODE_SIGN_JUMP_DEFAULT));
    }

    /**
     * These checks compare currentTabType, which starts as NO_TAB, so all of them return false
     * until some code stores a type.
     */
    public static boolean isCurrentTabBookshelf() {
        return currentTabType == TAB_BOOKSHELF;
    }

    public static boolean isCurrentTabBookstore() {
        return currentTabType == TAB_BOOKSTORE;
    }

    public static boolean isCurrentTabMine() {
        return currentTabType == TAB_MINE;
    }

    /**
     * 判断当前是否为「我的」Tab，正常模式下为 4，免费/轻量模式下为 3
     */
    public static boolean isCurrentTabMineForMode() {
        // Compares the type, not the index, with 4 in normal mode and 3 in free or lite mode. The
        // free list's mine entry has type 4, so in those modes this matches only a stored type of
        // 3.
        int mineIndex = !FreeControl.getInstance().isCurrentLiteMode() && !FreeControl.getInstance().isCurrentFreeMode() ? 4 : 3;
        return currentTabType == mineIndex;
    }

    public static boolean isCurrentTabVip() {
        return currentTabType == TAB_VIP;
    }

    /**
     * These are SPHelperTemp keys: one for the tag text and one for the value written by
     * markWelfareTagShown.
     */
    public static final String KEY_WELFARE_TAG_TEXT = "welfare_tab_tag_text";
    public static final String KEY_WELFARE_TAG_SHOWN_DAY = "welfare_tab_tag_shown_day";

    public static String getWelfareTagText() {
        // Returns empty when the stored shown-day value equals Util.getTempStr for the current
        // time. Otherwise it returns the stored text, which is empty if none was saved.
        String today = Util.getTempStr(System.currentTimeMillis());
        if (today.equals(SPHelperTemp.getInstance().getString(KEY_WELFARE_TAG_SHOWN_DAY, ""))) {
            return "";
        }
        return SPHelperTemp.getInstance().getString(KEY_WELFARE_TAG_TEXT, "");
    }

    public static void markWelfareTagShown() {
        // Writes the same Util.getTempStr value that getWelfareTagText compares against, which
        // hides the tag while the two strings still match.
        SPHelperTemp.getInstance().setString(KEY_WELFARE_TAG_SHOWN_DAY, Util.getTempStr(System.currentTimeMillis()));
    }

    /**
     * 创建正常模式下的 Tab Fragment
     *
     * @param tabIndex Tab 索引
     * @return Tab 对应的 Fragment
     */
    public static BaseFragment createMainFragment(int tabIndex) {
        BaseFragment fragment;
        if (tabIndex == TAB_BOOKSHELF) {
            fragment = new BookShelfFragment();
        } else if (tabIndex == TAB_BOOKSTORE) {
            // The bookstore is loaded from the plugin URL. BookOpener.createFragment may return
            // null, and in that case a WebFragment is built from the same args.
            String url = BookOpener.getPluginUrl("pluginwebdiff_bookstore") + "/BookStoreFragment";
            Bundle args = buildChannelArgs(url, APP.getResources().getString(R.string.tab_bookstore), true, true);
            fragment = BookOpener.createFragment(url, args);
            if (fragment == null) {
                fragment = WebFragment.newInstance(args);
            }
        } else if (tabIndex == TAB_VIP) {
            // The VIP and listen channels add "&style=1" to their URL constants before
            // buildChannelArgs adds the pca parameter.
            String url = URL.URL_CHANNEL_VIP + "&style=1";
            Bundle args = buildChannelArgs(url, APP.getResources().getString(R.string.tab_vip), false, false);
            fragment = BookOpener.createFragment(url, args);
            if (fragment == null) {
                fragment = WebFragment.newInstance(args);
            }
        } else if (tabIndex == TAB_LISTEN) {
            String url = URL.URL_CHANNEL_LISTEN_BOOK + "&style=1";
            Bundle args = buildChannelArgs(url, APP.getResources().getString(R.string.tab_listenbook), true, false);
            fragment = BookOpener.createFragment(url, args);
            if (fragment == null) {
                fragment = WebFragment.newInstance(args);
            }
        } else {
            // Any index other than 0 to 3, negatives included, yields the mine page.
            fragment = new MineFragment();
        }
        // 优先使用按类名映射得到的 Fragment
        BaseFragment mapped = BookOpener.createFragment(BookOpener.getFragmentUrl(fragment.getClass().getName()), fragment.getArguments());
        return mapped != null ? mapped : fragment;
    }

    /**
     * 创建免费模式下的 Tab Fragment
     *
     * @param tabIndex Tab 索引
     * @return Tab 对应的 Fragment
     */
    public static BaseFragment createFreeFragment(int tabIndex) {
        BaseFragment fragment;
        // Indices follow positions in the free list, where the page at 2 depends on the welfare
        // flag and the page at 4 on the live setting.
        if (tabIndex == 0) {
            fragment = new BookShelfFragment();
            // Only this method gives the bookshelf page_type and page arguments, and those also
            // reach the class-name lookup below.
            Bundle args = new Bundle();
            args.putString("page_type", "bookshelf");
            args.putString("page", "书架");
            fragment.setArguments(args);
        } else if (tabIndex == 1) {
            String url = BookOpener.getPluginUrl("pluginwebdiff_bookstore") + "/BookStoreFragment";
            Bundle args = buildChannelArgs(url, APP.getResources().getString(R.string.tab_bookstore), true, true);
            fragment = BookOpener.createFragment(url, args);
            if (fragment == null) {
                fragment = WebFragment.newInstance(args);
            }
        } else if (tabIndex == 3) {
            // Both branches build a MineFragment, so index 3 is always the mine page here.
            if (!FreeControl.getInstance().isShowWelfare()) {
                fragment = new MineFragment();
            } else {
                fragment = new MineFragment();
            }
        } else if (tabIndex == 4) {
            // Index 4 is the live page only when the live tab is enabled; otherwise it falls back
            // to mine.
            if (TabLoadManager.getInstance().isLiveTabEnabled()) {
                String url = BookOpener.getPluginUrl("pluginwebdiff_bookstore") + "/LiveTabFragment";
                Bundle args = buildChannelArgs(url, APP.getResources().getString(R.string.tab_live), false, false);
                fragment = BookOpener.createFragment(url, args);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(args);
                }
            } else {
                fragment = new MineFragment();
            }
        } else if (tabIndex == 2) {
            // Index 2 is the welfare web page when welfare is shown and the mine page otherwise;
            // this check does not look at whether free or lite mode is active.
            if (!FreeControl.getInstance().isShowWelfare()) {
                fragment = new MineFragment();
            } else {
                fragment = WebFragment.newInstance(buildWelfareArgs());
            }
        } else {
            fragment = new MineFragment();
        }
        // 优先使用按类名映射得到的 Fragment
        BaseFragment mapped = BookOpener.createFragment(BookOpener.getFragmentUrl(fragment.getClass().getName()), fragment.getArguments());
        return mapped != null ? mapped : fragment;
    }

    /**
     * 创建带分类 Tab 的 Tab Fragment
     *
     * @param tabIndex Tab 索引
     * @return Tab 对应的 Fragment
     */
    public static BaseFragment createCategoryModeFragment(int tabIndex) {
        BaseFragment fragment;
        // Follows the same pattern as createFreeFragment, but index 2 is the category channel and
        // index 3 is live when that is enabled. This bookshelf gets no arguments.
        if (tabIndex == 0) {
            fragment = new BookShelfFragment();
        } else if (tabIndex == 1) {
            String url = BookOpener.getPluginUrl("pluginwebdiff_bookstore") + "/BookStoreFragment";
            Bundle args = buildChannelArgs(url, APP.getResources().getString(R.string.tab_bookstore), true, true);
            fragment = BookOpener.createFragment(url, args);
            if (fragment == null) {
                fragment = WebFragment.newInstance(args);
            }
        } else if (tabIndex == 2) {
            String url = URL.URL_ONLINE_CATEGORY + "&style=1";
            Bundle args = buildChannelArgs(url, APP.getResources().getString(R.string.category), false, false);
            fragment = BookOpener.createFragment(url, args);
            if (fragment == null) {
                fragment = WebFragment.newInstance(args);
            }
        } else if (tabIndex == 3) {
            if (TabLoadManager.getInstance().isLiveTabEnabled()) {
                String url = BookOpener.getPluginUrl("pluginwebdiff_bookstore") + "/LiveTabFragment";
                Bundle args = buildChannelArgs(url, APP.getResources().getString(R.string.tab_live), false, false);
                fragment = BookOpener.createFragment(url, args);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(args);
                }
            } else {
                fragment = new MineFragment();
            }
        } else {
            fragment = new MineFragment();
        }
        // 优先使用按类名映射得到的 Fragment
        BaseFragment mapped = BookOpener.createFragment(BookOpener.getFragmentUrl(fragment.getClass().getName()), fragment.getArguments());
        return mapped != null ? mapped : fragment;
    }

    /**
     * 清除免费模式 Tab 缓存，触发重新构建 Tab 集合。
     */
    public static void clearFreeTabs() {
        // Only freeTabs is dropped, and mainTabs and freeTabCount keep their values. The next
        // getFreeTabs call rebuilds the list from the current mode and welfare flags.
        if (freeTabs != null) {
            freeTabs = null;
        }
    }

    public static void applyTabArgs(BaseFragment fragment, String name, int tabIndex) {}


    /**
     * Tab 项数据类
     *
     * <p>封装底部导航 Tab 的完整配置信息。
     */
    public static class BookStoreBottomTab implements Serializable {
        /** 未选中图标资源 ID */
        public int tabIconNormal;
        /** 选中图标资源 ID */
        public int tabIconSelected;
        /** Tab 显示名称资源 ID */
        public int tabName;
        /** Tab URL 地址 */
        public String tabUrl;
        /** Tab 显示名称 */
        public String tabShow;
        /** Tab 类型标识 */
        public int type;
        /** Tab 描述文本 */
        public String desc;

        /**
         * 判断该 Tab 是否为直播 Tab
         *
         * @return true 表示该 Tab 类型为 4 且直播 Tab 已启用
         */
        public boolean isTabLive(){
            // Returns true for any entry whose type is 4 while the live tab is enabled, since the
            // check uses only those two conditions.
            return type == TYPE_MINE && TabLoadManager.getInstance().isLiveTabEnabled();
        }
    }
}
