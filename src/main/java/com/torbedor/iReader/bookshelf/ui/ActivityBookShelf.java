/*
 * Hosts the app's main screen: one activity whose content is a night-animated frame layout holding
 * the main tab fragment, plus an optional status bar strip whose background follows the current
 * tab and theme. onCreate sends new or first-run users to a book selection screen, runs version
 * and usage tasks, registers receivers and checks permissions. onPostCreate and onNewIntent
 * dispatch launch intents and tab switches. A back press that no fragment consumes goes through
 * resolveDialogPriority, which picks an exit dialog, a configured reward video window or neither,
 * and then through handleBackExit, which counts presses in mExitCount and exits on the second. A
 * book recorded for recovery is reopened shortly after creation, with its reader chosen by book
 * type.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import c5.BookOfflineHelper;

import com.vellelor.iReader.ui.activity.SelectBook.SelectBookOldActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.BroadcastReceiver.HomeKeyEventReceiver;
import com.torbedor.iReader.BroadcastReceiver.NocketBroadcastReceiver;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.SwitchFreeModeAnimFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import app.misc.DialogManager;

import app.book.BookItem2;

import app.misc.StartupStatistics;
import app.misc.TempAssetManager;
import common.UsageCallback;
import app.misc.VoiceBookManager;

import free.FreeModeInfo;
import free.FreeModeRequest;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

import night.NightModeHelper;

import nocket.NocketConfig;

import u7.OfficeFileHelper;

import e8.BookOpener;

import org.json.JSONException;
import org.json.JSONObject;

import pendant.PendantData;

import perf.PerfMonitor;

import permission.PermissionHelper;


import app.reader.popup.ReadPopupManager;

import app.push.MsgCenterManager;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import push.PushRegistry;

import ya.ReadStatsManager;

import app.support.TabStatistics;
import record.VersionStatistics;

import app.analytics.BookJumper;

import shelf.AccountInitHelper;
import bookshelf.BookShelfManager;
import app.bookshelf.BookshelfDialogs;
import app.bookshelf.LaunchRouter;

import z3.StatisticsManager;

import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.Platform.msg.channel.ChannelConfigManager;
import task.TaskManager;

import tts.TtsSessionManager;

import d6.SoftUpdateManager;

import util.ScreenHelper;
import util.StringUtil;

import warmup.WarmupManager;

public class ActivityBookShelf extends ActivityBase {

    /**
     * Prefix of the per-user preference key holding the timestamp at which the reward video window
     * was acted on; the user name is appended, so each account keeps its own value.
     */
    public static final String KEY_LAST_SHOW_TIMESTAMP = "last_show_timestamp_format";

    /**
     * Per-user flag prefix, set when the reward video was opened; while it is set within the same
     * period, checkFrequencyAllowed refuses the window.
     */
    public static final String KEY_SHOW_REWARD_VIDEO = "show_reward_video";

    /**
     * Per-user flag prefix set together with the previous one; resetCloseFlags clears both when a
     * new period starts.
     */
    public static final String KEY_CLOSE_BY_USER = "close_by_user";
    /**
     * Set to true by both start overrides below and not reset anywhere in this class.
     */
    public static boolean sHasStartedActivity = false;
    /**
     * Values for mDialogPriority as chosen by resolveDialogPriority; 0 means no dialog.
     */
    public static final int DIALOG_PRIORITY_EXIT = 1;
    public static final int DIALOG_PRIORITY_REWARD_VIDEO = 2;
    /**
     * True from onCreate until onDestroy of this activity.
     */
    public static boolean sIsBookShelfStarted;
    /**
     * Weak handle to the live shelf: onCreate finishes any other instance it still points to, and
     * onDestroy clears it only if it still refers to that same activity.
     */
    public static WeakReference<ActivityBase> sInstance;
    public static boolean isActive;
    /**
     * Cached from GuideUtil in onCreate and read again by handleFirstRun.
     */
    public boolean mHasShowGuide;
    /**
     * This field and the next two are copied from the ad proxy bundle by shouldShowExitWindow,
     * then used later by the reward video window and its click handler.
     */
    public String mBackgroundImageUrl;
    public String mJumpUrl;
    public String mButtonText;
    public MainTabFragment mMainTabFragment;
    public NightAnimateMainTabFrameLayout mMainTabFrameLayout;
    public View mStatusBarView;
    @Nullable
    public IAccountChangeCallback mAccountChangeCallback;
    /**
     * Book loaded by recoverState and opened by openRecoveredBook; null means there is nothing to
     * reopen.
     */
    public BookItem2 mRecoverBook;
    /**
     * Guards the push registration in onPostResume so that it happens once per activity instance.
     */
    public boolean mResumeHandled = false;
    /**
     * Back presses counted by handleBackExit: the press that makes it 1 gives a warning, and any
     * higher value exits. mExitRunnable, onPause and the gift request reset it.
     */
    public int mExitCount;
    public int mDialogPriority = 0;
    /**
     * True while an exit dialog or reward window is on screen, which makes onBackPressed skip
     * handleBackExit; the dialog listeners clear it.
     */
    public boolean mExitDialogShowing = false;
    /**
     * Set when either dialog is dismissed and never cleared, so this instance does not show the
     * exit dialog or the reward window again.
     */
    public boolean mExitDialogDismissed = false;
    /**
     * Makes preloadConfiguredBackground do its work at most once, and only after a call that
     * resolved the reward video priority.
     */
    public boolean mBackgroundPreloaded = false;
    /**
     * Set by the timeout message in handleMessage so that a late image loader callback does not
     * open a second reward window.
     */
    public boolean mBackgroundTimeout = false;
    public Runnable mExitRunnable = new Runnable() {       //退出
        @Override
        public void run() {
            // Posted 1 s after the first back press warning; once it has run, the next back press
            // counts as a first press again.
            mExitCount = 0;
        }
    };
    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver mCloseDialogReceiver = new HomeKeyEventReceiver();
    // The main tabs are built for the mode the app is in: a change of mode builds them again
    public BroadcastReceiver mFreeModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mMainTabFragment.rebuildTabs();
        }
    };

    /**
     * Shows the dialog that offers accumulated coins. Its main button calls
     * PluginRely.jumpToMainPage with 2. The exit button adds one press, then handleBackExit adds
     * another, so mExitCount goes 0 to 1 to 2 and the app exits.
     */
    private void setExitCoinDialogListener() {
        BookshelfDialogs.showExitCoinDialog(this, v -> {
            if (v.getId() == R.id.exit_coin_dialog_btn) {
                PluginRely.jumpToMainPage(this, 2);
            } else if (v.getId() == R.id.exit_bt) {
                mExitCount++;
                handleBackExit();
            }
        });
    }

    /**
     * Shows the exit dialog at most once per instance: mExitDialogShowing blocks repeats while it
     * is open, and mExitDialogDismissed blocks it afterwards. The show time is saved through
     * FreeControl before the dialog appears.
     */
    private void showExitDialog() {
        if (!mExitDialogShowing && !mExitDialogDismissed) {
            mExitDialogShowing = true;
            FreeControl.getInstance().saveExitDialogShowTime();
            BookshelfDialogs.showBookshelfExitDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialogShowing = false;
                    if (v.getId() == R.id.open_free_bt) {
                        // Requests mode 5 from FreeControl. On success the animation starts 200 ms
                        // later and the mode itself changes 5000 ms after that, so the switch
                        // follows the animation. A failure does nothing.
                        FreeControl.getInstance().requestSetFree(5, new FreeModeRequest.FreeControlCallback() {
                            @Override
                            public void onSuccess(final FreeModeInfo freeModeInfo) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SwitchFreeModeAnimFragment.showFreeModeAnim();
                                        getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                FreeControl.getInstance().changeMode(freeModeInfo);
                                            }
                                        }, 5000);
                                    }
                                }, 200);
                            }

                            @Override
                            public void onFail(String errMsg) {
                            }
                        });
                    } else {
                        // Same double increment as in the coin dialog: any other button ends with
                        // mExitCount at 2 or more, which exits.
                        mExitCount++;
                        handleBackExit();
                    }
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Marking the dialog as dismissed makes later back presses fall through to
                    // handleBackExit.
                    mExitDialogShowing = false;
                    mExitDialogDismissed = true;
                }
            });
        }
    }

    private boolean requestNewUserTask(JSONObject jsonObject) {
        ReadPopupManager readPopupManager = new ReadPopupManager();
        readPopupManager.setActivity(this);

        JSONObject redPackageJSON = jsonObject.optJSONObject("newUserRedPackageTask");
        JSONObject adListenerJSON = jsonObject.optJSONObject("newUserTask");
        PendantData pendantData = new PendantData();
        if (redPackageJSON != null && adListenerJSON != null) {
            PendantData.RedPacketInfo redPacketInfo = new PendantData.RedPacketInfo();
            redPacketInfo.url = redPackageJSON.optString("url");
            redPacketInfo.id = redPackageJSON.optInt("id");
            PendantData.ReadAdListener readAdListener = new PendantData.ReadAdListener();
            readAdListener.id = adListenerJSON.optInt("id");
            pendantData.redPacketInfo = redPacketInfo;
            pendantData.readAdListener = readAdListener;
        }
        return readPopupManager.showPendingPopup(pendantData);
    }

    /**
     * Marks the window as showing before the image loads, so back presses during the load neither
     * reach handleBackExit nor start a second load.
     */
    private void showRewardVideoDialog(String backgroundUrl) {
        if (mExitDialogShowing || mExitDialogDismissed) return;
        LOG.D("backPress", "showRewardVideoDialog " + backgroundUrl);
        mExitDialogShowing = true;
        loadRewardVideoBackground(backgroundUrl);
    }

    /**
     * Shows the reward window with the configured image. It uses the default background, a null
     * bitmap, when the URL is empty, when the load fails, or when the load takes longer than 1 s.
     */
    private void loadRewardVideoBackground(String backgroundUrl) {
        if (!StringUtil.isEmpty(backgroundUrl)) {
            // The handler is read once and kept, so the timeout message is removed from the
            // handler it was sent to, even if the top fragment, and with it getHandler, changes in
            // the meantime.
            Handler handler = getHandler();
            if (handler != null) {
                Message message = Message.obtain();
                // handleMessage treats 120000 as the load timeout: it opens the window with the
                // default background and sets mBackgroundTimeout.
                message.what = 120000;
                handler.sendMessageDelayed(message, 1000);
                // Cleared here. Once the timeout fires it becomes true, and both loader callbacks
                // below do nothing, so the window opens once. Example: an image that arrives after
                // 1.2 s is ignored because the default window already opened at 1 s.
                mBackgroundTimeout = false;
            }
            ZyImageLoader.getInstance().get(backgroundUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception error, String url, Drawable placeholder) {
                    if (handler != null) {
                        handler.removeMessages(120000);
                    }
                    if (!mBackgroundTimeout) {
                        LOG.D("backPress", "alertRewardVideoDialog 使用默认的背景图片");
                        showRewardVideoWindow(null);
                    }
                }

                @Override
                public void onResponse(Bitmap bitmap, String url, boolean immediately) {
                    if (handler != null) {
                        handler.removeMessages(120000);
                    }
                    if (!mBackgroundTimeout) {
                        LOG.D("backPress", "alertRewardVideoDialog 显示配置的背景图片");
                        showRewardVideoWindow(bitmap);
                    }
                }
            }, 0, 0);
        } else {
            LOG.D("backPress", "alertRewardVideoDialog 使用默认的背景图片");
            showRewardVideoWindow(null);
        }
    }

    /**
     * Wrapped in a try because unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered, for example when onCreate returned early on an exit request.
     */
    private void unregisterCloseDialogReceiver() {
        try {
            unregisterReceiver(mCloseDialogReceiver);
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * True when one entry equals "all"; a null or empty array gives false.
     */
    private boolean containsAllLocation(String[] locations) {
        if (locations == null || locations.length == 0) return false;
        for (String location : locations) {
            if (!StringUtil.isEmpty(location) && "all".equals(location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether the reward window may appear within the current period of frequency days for
     * this user. It compares today's server or phone time with the stored timestamp through
     * Util.dateDiff. Inside the period, the window is allowed only if neither per-user flag is
     * set; otherwise the flags are reset and the window is allowed. Example with frequency 1: a
     * difference of 0 after the video was opened gives false, while a difference of 1 clears the
     * flags and gives true.
     */
    private boolean checkFrequencyAllowed(int frequency) {
        long todayTimeStamp = getTodayTimeStamp();
        String userName = Account.getInstance().getUserName();
        long showTimeStamp = SPHelperTemp.getInstance().getLong(KEY_LAST_SHOW_TIMESTAMP + userName, 0);
        boolean showRewardVideo = SPHelperTemp.getInstance().getBoolean(KEY_SHOW_REWARD_VIDEO + userName, false);
        boolean closeByUser = SPHelperTemp.getInstance().getBoolean(KEY_CLOSE_BY_USER + userName, false);
        long day = Util.dateDiff(todayTimeStamp, showTimeStamp);
        boolean frequencyAllowed = false;
        if (showTimeStamp != 0 && day < frequency || day < frequency) {  // 不是新的一天
            if (!showRewardVideo && !closeByUser) {
                frequencyAllowed = true;
            }
        } else {  // 新的一天
            // Side effect: reaching a new period writes both flags back to false in preferences,
            // even when the caller then declines the window because of its location.
            resetCloseFlags();
            frequencyAllowed = true;
        }
        return frequencyAllowed;
    }

    /**
     * The window is refused when there are no locations or the app is in free mode. An "all" entry
     * accepts every tab; otherwise the current tab type must map to a listed name. Example: tab
     * type 1 with locations ["bookStore"] gives true, and a type outside 0 to 4 gives false.
     */
    private boolean checkLocationAllowed(String[] locations) {
        boolean locationAllowed = false;
        if (locations == null || locations.length == 0) return locationAllowed;
        if (FreeControl.getInstance().isCurrentFreeMode()) {
            return locationAllowed;
        }
        // all 表示任意位置都允许显示
        if (containsAllLocation(locations)) {
            locationAllowed = true;
            LOG.D("backPress", "checkAllShowLocationAllowedInner true");
            return locationAllowed;
        }
        switch (MainTabConfig.currentTabType) {
            case 0:
                locationAllowed = containsLocation(locations, "bookShelf");
                break;

            case 1:
                locationAllowed = containsLocation(locations, "bookStore");
                break;

            case 2:
                locationAllowed = containsLocation(locations, "vip");
                break;

            case 3:
                locationAllowed = containsLocation(locations, "voice");
                break;

            case 4:
                locationAllowed = containsLocation(locations, "mine");
                break;

            default:
                break;
        }

        return locationAllowed;
    }

    /**
     * Exact, case-sensitive match; empty entries are skipped.
     */
    private boolean containsLocation(String[] locations, String location) {
        if (locations == null || locations.length == 0) return false;
        if (StringUtil.isEmpty(location)) return false;
        for (String loc : locations) {
            if (!StringUtil.isEmpty(loc) && location.equals(loc)) {
                return true;
            }
        }
        return false;
    }

    private void reportCloseRewardDialog() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "window");
        params.put("page_name", "激励视频二次弹窗");
        params.put("page_key", "");
        params.put("cli_res_type", "close");
        BEvent.clickEvent(params, true, null);
    }

    private void reportBookstoreRewardDialog() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "window");
        params.put("page_name", "激励视频二次弹窗");
        params.put("page_key", "");
        params.put("cli_res_type", "bookstore");
        BEvent.clickEvent(params, true, null);
    }

    private void reportQuitRewardDialog() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "window");
        params.put("page_name", "激励视频二次弹窗");
        params.put("page_key", "");
        params.put("cli_res_type", "quit");
        BEvent.clickEvent(params, true, null);
    }

    private void reportExposeRewardDialog() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "window");
        params.put("page_name", "激励视频二次弹窗");
        params.put("page_key", "");
        params.put("cli_res_type", "expose");
        BEvent.showEvent(params, true, null);
    }

    /**
     * Delegates to Util. It is called before every activity start, on pause, and in onCreate when
     * the shelf is opened from the web activity.
     */
    private void convertShelfFromTranslucent() {
        Util.convertActivityFromTranslucent(this);
    }

    /**
     * Requests only the permissions still missing, and does nothing if all are granted.
     */
    private void checkNessaryPermisson(String[] necessaryPermissions) {
        String[] missingPermissions = PermissionHelper.getMissingPermissions(necessaryPermissions);
        if (missingPermissions != null && missingPermissions.length > 0) {
            PluginRely.checkPermissionIfNotRequest(missingPermissions, null, null, null, null, null);
        }
    }

    /**
     * Builds "1"/"0" values for the system notification permission and for the app's own
     * EnablePush setting, which defaults to true. Any failure leaves the map partly or wholly
     * empty instead of throwing.
     */
    private HashMap<String, String> getPushStatusParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            boolean isAppEnablePush = APP.getAppContext().getSharedPreferences("GeneralSetting", APP.getPreferenceMode()).getBoolean("EnablePush", true);
            params.put("push_status", Util.isNotificationEnabled(this) ? "1" : "0");
            params.put("app_notice", isAppEnablePush ? "1" : "0");
        } catch (Throwable e) {
        }
        return params;
    }

    /**
     * Returns Util's server or phone time unchanged. A zero is only logged, so callers store and
     * compare 0 as it is.
     */
    private long getTodayTimeStamp() {
        long timeStamp = Util.getServerTimeOrPhoneTime();
        if (timeStamp == 0) {
            LOG.D("backPress", "getTodayTimeStamp timestamp -> 0");
        }
        return timeStamp;
    }

    /**
     * A user counts as new when not registered or when no app version has been stored yet. New
     * users go to the book selection screen with request code 16, and onActivityResult answers
     * that code by consuming the clipboard jump. Other users get the current version stored and
     * reported, their old-user property saved and channel data fetched.
     */
    private void checkUserType() {
        // 新用户进入选择书籍页面
        boolean newUser = !Account.getInstance().isRegistered();
        boolean isFirstRun = StringUtil.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
        boolean isAccountChanged = newUser || isFirstRun;
        LOG.D("TouFang", "isNewUser=" + newUser + ", newInstall=" + isFirstRun);
        if (isAccountChanged) {
            startActivityForResult(new Intent(this, SelectBookOldActivity.class), 16);
            Util.overridePendingTransition(this, 0, 0);
            GuideUtil.saveNewUserProp();
        } else {
            SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
            VersionStatistics.reportVersion(2, Device.APP_UPDATE_VERSION);
            // Reads back the value just stored, so the property receives the current version.
            GuideUtil.saveOldUserProp(SPHelper.getInstance().getString("iReader_version", ""));
            ChannelManager.getInstance().fetchChannelData(null);
        }
    }

    /**
     * Starts the main tab fragment inside the frame layout as the base of the fragment stack, then
     * initialises the shelf in normal mode.
     */
    private void initView() {
        LOG.time("ActivityBookshelf initView");
        mMainTabFragment = new MainTabFragment();
        getCoverFragmentManager().startFragment(mMainTabFragment, mMainTabFrameLayout, true);
        BookShelfManager.getInstance().initialize();
        BookShelfManager.getInstance().setShelfMode(BookShelfFragment.ShelfMode.Normal);
        // Run counter that stops at 2: 0 becomes 1, 1 becomes 2, and 2 or more is left unchanged.
        int runTimes = SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0);
        switch (runTimes) {
            case 0:
                SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 1);
                break;

            case 1:
                SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 2);
                break;

            default:
                break;
        }
        // When onCreate called checkUserType for a returning user, the stored version already
        // equals the current one by the time this runs.
        handleVersionTask();
        MsgCenterManager.getInstance().fetchMsgNum();
        PluginManager.installAssetPluginOnThread();
    }

    /**
     * Decides whether a tab draws under the status bar; for such tabs updateStatusBarBackground
     * leaves the strip without a background. Tab 0 is never transparent. In mode 5 tab 3 is also
     * opaque, and in other modes tab 4 is. Example: mode 5 with tab 4 gives true.
     */
    private boolean isTransparentStatusMode(int tabType) {
        int currentMode = PluginRely.getCurrentMode();
        if (currentMode == 5) {
            return tabType != 0 && tabType != 3;
        } else {
            return tabType != 0 && tabType != 4;
        }
    }

    /**
     * When AccountInitHelper needs to run but there is no user name yet, this registers one
     * account callback and waits. Once a name exists, the callback is removed and the helper
     * starts with the current handler. When the helper is not needed, the callback is simply
     * removed.
     */
    private void checkAccountChange() {
        if (AccountInitHelper.isNeeded()) {
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // The null check stops repeated calls, including the one made from the callback
                // itself, from registering a second callback.
                if (mAccountChangeCallback == null) {
                    mAccountChangeCallback = new IAccountChangeCallback() {
                        @Override
                        public boolean onBeforeAccountChange(String newUserName, String oldUserName) {
                            return false;
                        }

                        @Override
                        public boolean onAfterAccountChange(String newUserName, String oldUserName) {
                            // Re-runs the check only when the account changes to an empty name.
                            if (TextUtils.isEmpty(newUserName)) {
                                checkAccountChange();
                            }
                            return false;
                        }
                    };
                    Account.getInstance().addAccountChangeCallback(mAccountChangeCallback);
                }
            } else {
                removeAccountCallback();
                AccountInitHelper.start(getHandler());
            }
        } else {
            removeAccountCallback();
        }
    }

    /**
     * Reads the exit window configuration from the ad proxy and stores its image URL, button text
     * and jump URL in fields for later use. The window is allowed only when both the location
     * check for the current tab and the one-day frequency check pass. A missing proxy or bundle
     * gives false. The frequency check runs even when the location check fails, so it may still
     * reset the per-user flags.
     */
    private boolean shouldShowExitWindow() {
        AdProxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (mAdProxy != null) {
            Bundle bundle = mAdProxy.getPopExitWindowParams();
            if (bundle != null) {
                ExitWindowParams exitParams = new ExitWindowParams();
                exitParams.picUrl = bundle.getString("picUrl");
                exitParams.jumpUrl = bundle.getString("jumpUrl");
                exitParams.buttonText = bundle.getString("buttonText");
                exitParams.locations = bundle.getStringArray("locations");
                mBackgroundImageUrl = exitParams.picUrl;
                mButtonText = exitParams.buttonText;
                mJumpUrl = exitParams.jumpUrl;
                if (exitParams.locations != null) {
                    LOG.D("backPress", "checkShowLocationAllowed " + exitParams.locations.toString());
                } else {
                    LOG.D("backPress", "locations is null");
                }

                boolean locationAllowed = checkLocationAllowed(exitParams.locations);
                boolean frequencyAllowed = checkFrequencyAllowed(1);

                if (!frequencyAllowed) {
                    LOG.D("backPress", "checkShowFrequencyAllowed 今天已经弹完了！");
                }
                LOG.D("backPress", "location allowed= " + locationAllowed + ", frequencyAllowed= "
                        + frequencyAllowed);
                return locationAllowed && frequencyAllowed;
            } else {
                LOG.D("backPress", "bundle is null");
            }
        }
        return false;
    }

    /**
     * Counts a back press. On the first press, with no dialog showing, the app normally shows a
     * toast and arms mExitRunnable. If more than 300000 ms (5 minutes) have passed since the
     * stored exit time, it shows the toast when offline, or asks the server for an exit gift when
     * online. Any press that brings the count to 2 or more exits the app and ends the reading
     * stats session. Example: a press at t=0 shows the toast, a press before t=1 s exits, and a
     * press after that starts over.
     */
    private void handleBackExit() {
        long lastExitTime = SPHelperTemp.getInstance().getLong("bookshelf_exit_time", 0);
        if (++mExitCount == 1) {
            if (!mExitDialogShowing) {
                long currentExitTime = System.currentTimeMillis();
                if (currentExitTime - lastExitTime > 5 * 60 * 1000) {
                    if (Device.getNetworkState() == -1) {
                        showExitToast();
                    } else {
                        requestExitGift();
                        // The time is stored only when the request is sent, so an offline press
                        // does not start the 5-minute wait.
                        SPHelperTemp.getInstance().setLong("bookshelf_exit_time", currentExitTime);
                    }
                } else {
                    APP.showToast(R.string.app_exist);
                    getHandler().postDelayed(mExitRunnable, 1000);
                }
            }
        } else {
            // Removing the pending reset keeps the count from being zeroed while the exit is under
            // way.
            getHandler().removeCallbacks(mExitRunnable);
            APP.onAppExit();
            ReadStatsManager.getInstance().endSession(null);
            ReadStatsManager.getInstance().resetSession(null);
        }
    }

    /**
     * Dispatches the launch intent or consumes the clipboard jump, except for an unregistered user
     * who has not seen the guide and has a clipboard jump pending. That jump is consumed later,
     * when the book selection screen started by checkUserType returns with request code 16. The
     * started flag is written in every case.
     */
    private void handleFirstRun() {
        boolean isClipboardJump = LaunchRouter.hasClipboardJump(this);
        if (!isClipboardJump || mHasShowGuide || Account.getInstance().isRegistered()) {
            if (isClipboardJump) {
                LaunchRouter.consumeClipboardJump(this);
            } else {
                LaunchRouter.dispatchIntent(this, getIntent());
            }
        }
        SPHelper.getInstance().setBoolean("HAS_STARTED_APP", true);
    }

    /**
     * Reopens mRecoverBook. BookOpener.tryOpenBook gets the first chance; if it declines, the
     * recovery state is set to 2 and the key id and time are saved before the book is opened by
     * type. forceSplit chooses the request code, and forceReopen records the book with
     * VoiceBookManager.
     */
    private void openRecoveredBook(boolean forceSplit, boolean forceReopen) {
        if (mRecoverBook == null) return;
        if (BookOpener.tryOpenBook(this, mRecoverBook.bookId, mRecoverBook.filePath,
                mRecoverBook.bookType, BookOfflineHelper.isCartoon(mRecoverBook.extraData))) {
            return;
        }

        TabStatistics.setRecoverState(2);
        SPHelperTemp.getInstance().setLong("state_recover_key_id", mRecoverBook.keyId);
        SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());

        // Example: forceSplit true outside multi-window mode gives 4; recoverState passes false,
        // so it gets 6.
        int requestCode = !APP.isInMultiWindowMode && forceSplit ? 4 : 6;

        // Comic books open through BookOfflineHelper with the size read from extraInfo and report
        // their own event, skipping the type switch.
        if (BookOfflineHelper.isCartoon(mRecoverBook.extraData)) {
            int[] size = BookOfflineHelper.getCartoonSize(mRecoverBook.extraInfo);
            BookOfflineHelper.openCartoon(mRecoverBook.bookId, size[0], size[1], requestCode);
            Util.overridePendingTransition(this, 0, 0);
            if (forceReopen) {
                VoiceBookManager.getInstance().saveBook(String.valueOf(mRecoverBook.bookId));
            }
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("bid", String.valueOf(mRecoverBook.bookId));
            params.put("src", String.valueOf(mRecoverBook.source));
            params.put("bookname", mRecoverBook.bookName);
            BEvent.event("bkCartoon", params);
            return;
        }

        // Each type picks a reader and sets the "tg" value used in the open event; types that fall
        // to the default open the text reader and send no event.
        Intent intent;
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        boolean audio = false;
        switch (mRecoverBook.bookType) {
            case 3:
                intent = new Intent(this, Activity_BookBrowser_HTML.class);
                params.put("tg", "chm");
                break;

            case 4:
                intent = new Intent(this, Activity_BookBrowser_HTML.class);
                params.put("tg", "htm");
                break;

            case 29:
                intent = new Intent(this, ActivityBookBrowserNotebook.class);
                params.put("tg", "hwn");
                break;

            // The PDF reader class is loaded by name after its plugin. If loading fails, the error
            // goes to CrashHandler and nothing is opened.
            case 12:
                params.put("tg", "pdf");
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class mClass = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(this, mClass);
                } catch (Throwable e) {
                    LOG.E("log", e.getMessage());
                    CrashHandler.throwCustomCrash(e);
                    return;
                }
                break;

            // Office document types are handed to OfficeFileHelper and set recovery state 1
            // instead of 2.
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
                OfficeFileHelper.openFile(mRecoverBook.filePath, mRecoverBook.source);
                return;

            // Type 26 counts as audio for the event. Type 27 sets no "tg" and is not audio, so it
            // opens without an event.
            case 26:
            case 27:
                audio = mRecoverBook.bookType == 26;
                intent = new Intent(this, ClubPlayerActivity.class);
                intent.putExtra("reqType", mRecoverBook.bookType);
                intent.putExtra("albumId", mRecoverBook.bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;

            default:
                intent = new Intent(this, Activity_BookBrowser_TXT.class);
                break;
        }
        // An event is sent only when a type added "tg" or the book is audio; a book with audioType
        // 1 reports its audio id as bid.
        if (params.size() > 0 || audio) {
            if (mRecoverBook.audioType == 1) {
                params.put("bid", String.valueOf(mRecoverBook.audioId));
            } else {
                params.put("bid", String.valueOf(mRecoverBook.bookId));
            }
            params.put("src", String.valueOf(mRecoverBook.source));
            params.put("bookname", mRecoverBook.bookName);
            BEvent.event(audio ? "openTing" : "bk", params);
        }
        intent.putExtra("FilePath", mRecoverBook.filePath);
        try {
            // Club player types open as a plugin fragment with request code 24; the intent built
            // above only supplies the extras.
            if (mRecoverBook.bookType == 26 || mRecoverBook.bookType == 27) {
                String classPath = BookOpener.getPluginPath("pluginwebdiff_bookstore") +
                        "/ClubPlayerFragment";
                BookOpener.openForResult(this, classPath, intent.getExtras(), 24, true);
                PluginRely.resumeBookClub(mRecoverBook.bookId, -1, mRecoverBook.bookType, true);
            } else {
                if (mRecoverBook.audioType == 0) {
                    PluginRely.fetchSameAudioInfo(String.valueOf(mRecoverBook.bookId));
                }
                startActivityForResult(intent, requestCode);
                Util.overridePendingTransition(this, 0, 0);
                // When forceReopen is set and VoiceBookManager.saveBook returns false,
                // TempAssetManager is asked to check the book.
                if (forceReopen && !VoiceBookManager.getInstance().saveBook(String.valueOf(mRecoverBook.bookId))) {
                    TempAssetManager.getInstance().checkBlockedAndNotify(String.valueOf(mRecoverBook.bookId));
                }
            }
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * Runs at the end of onCreate; recovery state 2, written by openRecoveredBook, marks a book to
     * reopen.
     */
    private void recoverState() {
        if (TabStatistics.getRecoverState() == 2) {
            long recoverTime = SPHelperTemp.getInstance().getLong("state_recover_time", 0);
            if (Math.abs(System.currentTimeMillis() - recoverTime) < 0) {
                TabStatistics.setRecoverState(9);
            } else {
                // The book is loaded now and opened 20 ms later, with neither split nor reopen, so
                // the opening runs after onCreate has finished.
                mRecoverBook = TabStatistics.queryRecoverBook(this);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openRecoveredBook(false, false);
                    }
                }, 20);
            }
        }
    }

    /**
     * The exit button counts as two presses and exits. The background image and the open button
     * open the jump URL if one is configured, and they mark the video as shown and closed for this
     * user, which blocks the window until checkFrequencyAllowed sees a new period. Any other view
     * also exits.
     */
    private void onRewardVideoClick(View v) {
        int id = v.getId();
        if (id == R.id.exit_video_bt) {
            mExitCount++;
            handleBackExit();
            reportRewardQuitEvent();
        } else if (id == R.id.iv_video_default_bg || id == R.id.open_video_bt) {
            if (!StringUtil.isEmpty(mJumpUrl)) {
                PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), mJumpUrl, null);
            }
            long todayTimeStamp = getTodayTimeStamp();
            String userName = Account.getInstance().getUserName();
            SPHelperTemp.getInstance().setLong(KEY_LAST_SHOW_TIMESTAMP + userName, todayTimeStamp);
            SPHelperTemp.getInstance().setBoolean(KEY_SHOW_REWARD_VIDEO + userName, true);
            SPHelperTemp.getInstance().setBoolean(KEY_CLOSE_BY_USER + userName, true);
            reportRewardCloseEvent();
        } else {
            mExitCount++;
            handleBackExit();
        }
    }

    /**
     * The window's click listener clears the showing flag before routing the click. Cancelling
     * counts as an exit press, and dismissing marks the window as done for this instance. An
     * expose event is reported each time the window opens.
     */
    private void showRewardVideoWindow(Bitmap bitmap) {
        ZYDialog rewardDialog = BookshelfDialogs.showBookshelfExitVideoDialog(this, bitmap, mButtonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitDialogShowing = false;
                onRewardVideoClick(v);
            }
        });
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mExitDialogShowing = false;
                mExitDialogDismissed = true;
            }
        });
        rewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mExitCount++;
                handleBackExit();
            }
        });
        reportRewardExposeEvent();
    }

    /**
     * Called 5 s after the task posted by onPostResume runs. It resolves the priority; only when
     * the result is the reward window does it mark itself done and request the configured image,
     * and it only logs the result. Any other priority leaves the flag unset, so a later resume
     * tries again.
     */
    private void preloadConfiguredBackground() {
        if (mBackgroundPreloaded) return;
        resolveDialogPriority();
        if (mDialogPriority == DIALOG_PRIORITY_REWARD_VIDEO) {
            mBackgroundPreloaded = true;
            if (!StringUtil.isEmpty(mBackgroundImageUrl)) {
                LOG.D("backPress", "预加载配置的背景图片 " + mBackgroundImageUrl);
                ZyImageLoader.getInstance().get(mBackgroundImageUrl, new ZyImageLoaderListener() {
                    @Override
                    public void onError(Exception error, String url, Drawable placeholder) {
                        LOG.D("backPress", "预加载配置的背景图片失败");
                    }

                    @Override
                    public void onResponse(Bitmap bitmap, String url, boolean immediately) {
                        LOG.D("backPress", "预加载配置的背景图片成功");
                    }
                }, 0, 0);
            }
        }
    }

    /**
     * A failure is logged and leaves the receiver unregistered; the unregister in onDestroy is
     * wrapped in a try for the same reason.
     */
    private void registerCloseDialogReceiver() {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mCloseDialogReceiver, filter);
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * Does nothing when no callback is held, so it can be called repeatedly.
     */
    private void removeAccountCallback() {
        if (mAccountChangeCallback != null) {
            Account.getInstance().removeAccountChangeCallback(mAccountChangeCallback);
            mAccountChangeCallback = null;
        }
    }

    /**
     * Asks the server for the accumulated exit reward. Event 5 with a JSON string whose code is 0
     * and whose body holds a non-zero accumulateGift shows the coin dialog. Other outcomes of
     * event 5, including parse errors, and events 0 and -1 fall back to the exit toast. Any other
     * event value does nothing.
     */
    private void requestExitGift() {
        // 获取累计奖励
        PluginRely.getUrlString(false, URL.URL_EXIT_READ_ACCUMULATE, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int i, Object t, Object... objects) {
                switch (i) {
                    case 5:
                        if (t != null && t instanceof String) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) t);
                                int code = jsonObject.optInt("code");
                                if (code == 0) {
                                    JSONObject jsonBody = jsonObject.optJSONObject("body");
                                    if (jsonBody != null) {
                                        int accumulateGift = jsonBody.optInt("accumulateGift");
                                        LOG.I("yf", "accumulateGift:---->" + accumulateGift);
                                        if (accumulateGift == 0) {
                                            showExitToast();
                                        } else {
                                            // The dialog is shown from the application handler.
                                            // mExitRunnable is posted with no delay, so the count
                                            // resets and the next back press is a first press
                                            // again instead of an exit.
                                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setExitCoinDialogListener();
                                                    getHandler().postDelayed(mExitRunnable, 0);
                                                }
                                            });
                                        }
                                    } else {
                                        showExitToast();
                                    }
                                } else {
                                    showExitToast();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showExitToast();
                            }
                        }
                        break;
                    case 0:
                    case -1:   // 联网失败，放开退出
                        showExitToast();
                        break;
                }

            }
        }, null);
    }

    /**
     * Adds feature task 9 once per app version, tracked under its own key. It then starts a usage
     * task with "Y" or "N" and commits it, based on the low two bits of oldUsrAndFirstShow. When
     * the stored version differs, a registered user gets "Y" and the flag set to 1, and an
     * unregistered user gets "N". With the same version, a flag of 0 gives "N", and a flag with
     * bit 0 set gives "Y" only when channel config "10oduf" is empty.
     */
    private void handleVersionTask() {
        if (!SPHelper.getInstance().getString("iReader_version_task_use", "").equals(Device.APP_UPDATE_VERSION)) {
            TaskMgr.getInstance().addFeatureTask(9);
            SPHelper.getInstance().setString("iReader_version_task_use", Device.APP_UPDATE_VERSION);
        }

        boolean sameVersion = SPHelper.getInstance().getString("iReader_version", "").equals(Device.APP_UPDATE_VERSION);
        int oldAndFirstFlag = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        // Example: a stored flag of 7 gives 7 & 3 = 3 and takes the early return with "N"; a flag
        // of 2 with the same version starts no task but still commits.
        int oldAndFirst = oldAndFirstFlag & 3;
        if (oldAndFirst == 3) {
            TaskManager.getInstance().startTask(getApplicationContext(), new UsageCallback(), "N");
            TaskManager.getInstance().commit();
            return;
        }
        if (!sameVersion) {   // 版本号不一致
            if (Account.getInstance().isRegistered()) {
                SPHelperTemp.getInstance().setInt("oldUsrAndFirstShow", 1);
                TaskManager.getInstance().startTask(getApplicationContext(), new UsageCallback(), "Y");
            } else {
                TaskManager.getInstance().startTask(getApplicationContext(), new UsageCallback(), "N");
            }
        } else {
            if (oldAndFirstFlag == 0) {
                TaskManager.getInstance().startTask(getApplicationContext(), new UsageCallback(), "N");
            } else {
                if (oldAndFirst == 3) {
                    TaskManager.getInstance().startTask(getApplicationContext(), new UsageCallback(), "N");
                } else {
                    if ((oldAndFirstFlag & 1) == 1) {
                        if (TextUtils.isEmpty(ChannelConfigManager.getInstance().getConfig("10oduf"))) {
                            TaskManager.getInstance().startTask(getApplicationContext(), new UsageCallback(), "Y");
                        } else {
                            TaskManager.getInstance().startTask(getApplicationContext(), new UsageCallback(), "N");
                        }
                    }
                }
            }
        }
        TaskManager.getInstance().commit();
    }

    /**
     * Clears both per-user reward flags for the current user name.
     */
    private void resetCloseFlags() {
        SPHelperTemp.getInstance().setBoolean(KEY_CLOSE_BY_USER + Account.getInstance().getUserName(), false);
        SPHelperTemp.getInstance().setBoolean(KEY_SHOW_REWARD_VIDEO + Account.getInstance().getUserName(), false);
    }

    /**
     * Only the priority is reset; the exit dialog flags are left as they are.
     */
    private void resetRewardState() {
        mDialogPriority = 0;
    }

    /**
     * The four reward events share a page name and differ only in cli_res_type; expose goes
     * through showEvent, and the others go through clickEvent.
     */
    private void reportRewardCloseEvent() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "window");
        params.put("page_name", "激励视频引导弹窗");
        params.put("page_key", "");
        params.put("cli_res_type", "close");
        BEvent.clickEvent(params, true, null);
    }

    private void reportRewardDrawEvent() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "window");
        params.put("page_name", "激励视频引导弹窗");
        params.put("page_key", "");
        params.put("cli_res_type", "draw");
        BEvent.clickEvent(params, true, null);
    }

    private void reportRewardQuitEvent() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "window");
        params.put("page_name", "激励视频引导弹窗");
        params.put("page_key", "");
        params.put("cli_res_type", "quit");
        BEvent.clickEvent(params, true, null);
    }

    private void reportRewardExposeEvent() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "window");
        params.put("page_name", "激励视频引导弹窗");
        params.put("page_key", "");
        params.put("cli_res_type", "expose");
        BEvent.showEvent(params, true, null);
    }

    /**
     * Position 1 is selected only when more than one bottom tab exists and the tab fragment has
     * been created.
     */
    public void selectFirstTab(Bundle extras) {
        if (MainTabConfig.getBottomTabs().size() > 1) {
            if (mMainTabFragment != null) {
                mMainTabFragment.setPosition(1, null, extras);
            }
        }
    }

    /**
     * Requires more than two bottom tabs; null extras use the plain setPosition overload.
     */
    public void selectSecondTab(Bundle extras) {
        if (MainTabConfig.getBottomTabs().size() > 2) {
            if (mMainTabFragment != null) {
                if (extras == null) {
                    mMainTabFragment.setPosition(2);
                } else {
                    mMainTabFragment.setPosition(2, null, extras);
                }
            }
        }
    }

    /**
     * Runs only when the base class allows a transparent status bar. It replaces any earlier strip
     * with a new view as tall as the status bar, colours it for the current tab, and hands it to
     * the frame layout.
     */
    public void initStatusBarView() {
        if (isTransparentStatusBarAble()) {
            if (mStatusBarView != null) {
                mMainTabFrameLayout.removeView(mStatusBarView);
            }
            mStatusBarView = new TextView(this);
            mStatusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Util.getStatusBarHeight()));
            updateStatusBarBackground(MainTabConfig.currentTabType);
            mMainTabFrameLayout.setStatusView(mStatusBarView);
            mMainTabFrameLayout.addView(mStatusBarView);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // mControl, when present, gets the key first and can consume it.
        if (mControl != null && mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public ViewGroup getNightShadowParent() {
        return mMainTabFrameLayout;
    }

    @Override
    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    /**
     * Messages sent through this go to the top fragment's handler when a fragment is on the stack,
     * and to the activity's own handler otherwise.
     */
    @Override
    public Handler getHandler() {
        return getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null ? getCoverFragmentManager().getTopFragment().getHandler() : super.getHandler();
    }

    /**
     * Codes 120000 and 8000001 are handled here and still passed to the base class, because result
     * stays false for them; 910029 and 1694001 stop here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        int what = msg.what;
        switch (what) {
            case 120000:
                LOG.D("backPress", "背景图片加载超时，显示默认");
                // The window opens with the default background, and the flag stops the loader
                // callbacks from opening another one.
                showRewardVideoWindow(null);
                mBackgroundTimeout = true;
                break;

            case 910029:
                boolean night = (Boolean) msg.obj;
                mMainTabFrameLayout.startNightAnim(night);
                result = true;
                break;

            case 1694001:
                // Sent 10 s after each onCreate and removed in onDestroy if it is still pending.
                BookJumper.reportPushStatus(getPushStatusParams());
                result = true;
                break;

            // An optional Bundle in obj is passed to the second tab as extras.
            case 8000001:
                if (msg.obj == null) {
                    selectSecondTab(null);
                } else {
                    Bundle extras = (Bundle) msg.obj;
                    selectSecondTab(extras);
                }
                break;

            default:
                break;
        }

        if (result) {
            return result;
        } else {
            return super.handleMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 16 is the book selection screen started by checkUserType; the clipboard jump
        // held back in handleFirstRun is consumed when it returns.
        if (requestCode == 16) {
            LaunchRouter.consumeClipboardJump(this);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Open dialogs from DialogManager close first. If the fragment stack does not take the press,
     * a dialog is chosen; when neither the exit dialog nor the reward window ends up showing, the
     * press goes to handleBackExit. Example: priority 0 leads straight to that call, while an
     * opening reward window sets mExitDialogShowing and skips it.
     */
    @Override
    public void onBackPressed() {
        DialogManager.getInstance().dismissAll();
        if (!(getCoverFragmentManager() != null && getCoverFragmentManager().onBackPress())) {
            resolveDialogPriority();
            switch (mDialogPriority) {
                case DIALOG_PRIORITY_EXIT:
                    showExitDialog();
                    break;

                case DIALOG_PRIORITY_REWARD_VIDEO:
                    showRewardVideoDialog(mBackgroundImageUrl);
                    break;

                default:
                    break;
            }
            if (!mExitDialogShowing) {
                handleBackExit();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.E("LOG", "onActivityCreate " + this);
        LOG.time("ActivityBookshelf onCreate");
        super.onCreate(savedInstanceState);
        // When opened from the web activity, the window is made opaque immediately.
        if (getIntent().getBooleanExtra("fromActivityWeb", false)) {
            convertShelfFromTranslucent();
        }
        resetDailyRecommendCounts();
        sIsBookShelfStarted = true;
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout1");
        mMainTabFrameLayout = new NightAnimateMainTabFrameLayout(this);
        mMainTabFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout2");
        setContentView(mMainTabFrameLayout);
        LOG.time("ActivityBookshelf setContentView");
        // The welcome activity closes 20 ms after the frame layout reports its first complete
        // draw.
        mMainTabFrameLayout.setOnCompleteDrawListener(new NightAnimateMainTabFrameLayout.OnCompleteDrawListener() {
            @Override
            public void onCompleteDraw() {
                mMainTabFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWelcomeActivity();
                    }
                }, 20);
            }
        });
        APP.isStartBookShelf = true;
        Intent intent = getIntent();
        BEvent.event("open", Account.getInstance().getUserInfo() + "&" + Device.getDeviceInfo());
        StartupStatistics.sendLaunchStatBasic(URL.URL_LAUNCH_REPORT, "success", "cold");
        // An exit request finishes the activity and posts the process kill. Returning here skips
        // everything below, including receiver registration and setting sInstance.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("isExit")) {
            finish();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    APP.killProcessWhenExit();
                }
            });
            return;
        }
        getWindow().clearFlags(1024);
        LOG.time("ActivityBookshelf sp_version");
        mHasShowGuide = GuideUtil.hasShowGuide();
        // Without the guide shown, a known scheme stores and reports the current version before
        // checkUserType, so only an unregistered user goes to book selection. Otherwise recovery
        // state 9 is set and checkUserType decides on its own. With the guide already shown, only
        // channel data is fetched.
        if (!mHasShowGuide && LaunchRouter.isKnownScheme(intent)) {
            SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
            VersionStatistics.reportVersion(2, Device.APP_UPDATE_VERSION);
            checkUserType();
        } else if (!mHasShowGuide) {
            TabStatistics.setRecoverState(9);
            checkUserType();
        } else {
            ChannelManager.getInstance().fetchChannelData(null);
        }
        // The view and tab fragment are created before the status bar strip, which is added to the
        // same frame layout.
        checkAccountChange();
        initView();
        initStatusBarView();
        // Only one shelf stays alive: an older instance still held in sInstance is finished.
        if (sInstance != null && sInstance.get() != null && sInstance.get() != this) {
            sInstance.get().finish();
        }
        sInstance = new WeakReference<ActivityBase>(this);
        isActive = true;
        NocketBroadcastReceiver.init();
        registerCloseDialogReceiver();
        // The local broadcast from FreeControl rebuilds the tabs; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(mFreeModeReceiver,
                new IntentFilter(FreeControl.ACTION_FREE_MODE_CHANGE));
        LOG.time("ActivityBookshelf onCreate end");
        ActivityWeb.clearWebCache();
        ScreenHelper.applyStatusBarStyle(getWindow(), mMainTabFrameLayout);
        String[] necessaryPermissions = PermissionHelper.getNecessaryPermissions();

        String[] missingPermissions = PermissionHelper.getMissingPermissions(necessaryPermissions);

        // The permission prompt happens at most once per calendar day, and not on the first day
        // recorded. Example: with stored day 100, today 101 and permissions still missing, the
        // code stores 101 and checks them after 1 s; a second launch on day 101 does nothing.
        if (missingPermissions != null && missingPermissions.length > 0) {
            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_YEAR);
            int history = SPHelper.getInstance().getInt("custom_permission_day_time", -1);
            if (history == -1) {
                SPHelper.getInstance().setInt("custom_permission_day_time", today);
            } else {
                if (today != history) {
                    boolean hasAll = PermissionHelper.hasAllPermissions(this, necessaryPermissions);
                    if (!hasAll) {
                        SPHelper.getInstance().setInt("custom_permission_day_time", today);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkNessaryPermisson(necessaryPermissions);
                            }
                        }, 1000);
                    }
                }
            }
        }
        // Schedules the push status report for 10 s later; handleMessage handles the code.
        if (getHandler() != null) {
            getHandler().sendEmptyMessageDelayed(1694001, 10 * 1000);
        }
        recoverState();
    }

    /**
     * Releases the receivers, the TTS session, the pending push report and the account callback
     * before the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        unregisterCloseDialogReceiver();
        LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(mFreeModeReceiver);

        TtsSessionManager.getInstance().release();

        if (getHandler() != null) {
            getHandler().removeMessages(1694001);
        }

        sIsBookShelfStarted = false;
        removeAccountCallback();
        super.onDestroy();
        // Clearing only while the reference still points here stops an older instance, destroyed
        // after its replacement started, from wiping the newer one.
        if (sInstance != null && sInstance.get() == this) {
            sInstance = null;
            isActive = false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mHasNewIntent = true;

        // An online flag opens a web fragment with the same extras on top of the stack. An exit
        // flag finishes the activity and posts the process kill, yet the rest of the method still
        // runs.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            boolean isOnline = bundle.getBoolean("isOnline", false);
            if (isOnline) {
                getCoverFragmentManager().startFragment(WebFragment.newInstance(bundle));
            }
            boolean isExit = bundle.getBoolean("isExit");
            if (isExit) {
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.killProcessWhenExit();
                    }
                });
            }
        }

        NightModeHelper.updateNightMode(this, true);

        closeWelcomeActivity();

        APP.setCurrActivity(this);
        LaunchRouter.dispatchIntent(this, intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            int pos = extras.getInt("navPosition", -1);
            // Only non-negative positions are reported, clear the fragment stack and select a
            // tab, and 1 and 2 carry the extras along.
            if (pos > -1) {
                // The tab config is switched first, and the fragment stack is cleared before the
                // tab is selected so that the tab is visible.
                MainTabConfig.switchTab(pos);
                getCoverFragmentManager().clearTop();
                if (pos == 1) {
                    selectFirstTab(extras);
                } else if (pos == 2) {
                    selectSecondTab(extras);
                } else {
                    selectTabByPosition(pos);
                }
            }
        }
    }

    @Override
    public void onNightChanged() {
        super.onNightChanged();
        NightModeHelper.updateNightMode(this, true);

        try {
            final View nightShadowView = mMainTabFrameLayout;
            if (nightShadowView != null) {
                nightShadowView.invalidate();
            }
        } catch (Throwable e) {
            // 保护
        }
    }

    /**
     * Leaving the screen resets the back press count and removes the pending reset, so a return
     * starts again from zero.
     */
    @Override
    public void onPause() {
        super.onPause();
        convertShelfFromTranslucent();
        mExitCount = 0;
        getHandler().removeCallbacks(mExitRunnable);
    }

    /**
     * Skipped when the activity is restored from saved state. Above Android 9 the first-run
     * dispatch waits 500 ms, posted on the frame layout if it exists and on the handler otherwise,
     * and it is dropped if the activity is finishing by then.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (mMainTabFrameLayout != null) {
                mMainTabFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        handleFirstRun();
                    }
                }, 500);
            } else if (getHandler() != null) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        handleFirstRun();
                    }
                }, 500);
            }
        } else {
            handleFirstRun();
        }
    }

    /**
     * Each resume posts a task under a group id, which onWindowFocusChanged passes to cancelTask
     * once focus is gained. The task registers push once per instance and starts nocket push when
     * it has not started yet and its switch, token and user name are present. It also starts
     * warm-up, the system init report and the update check, then preloads the reward background 5
     * s later.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        StatisticsManager.getInstance().postTask("group_id_activitybookshelf_onwindowfocuschanged", new Runnable() {
            @Override
            public void run() {
                if (!mResumeHandled) {
                    PushRegistry.getInstance().attach(ActivityBookShelf.this);
                    PushRegistry.getInstance().bindDevice(ActivityBookShelf.this, Device.DEVICE_ID);
                    mResumeHandled = true;
                }

                if (!APP.mIsNocketStartAppPushSuccess
                        && SPHelperTemp.getInstance().getBoolean("nocket_switch", true)
                        && !TextUtils.isEmpty(NocketConfig.getInstance().getToken())
                        && !TextUtils.isEmpty(Account.getInstance().getUserName())) {
                    PushManager.getInstance().startNocketPush(Device.DEVICE_ID
                            , NocketConfig.getInstance().getToken(), 8, Account.getInstance().getUserName());
                }
                WarmupManager.getInstance().init(APP.getAppContext());
                StartupStatistics.sendSystemInit(URL.URL_SYS_INIT);
                SoftUpdateManager.checkUpdate();
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preloadConfiguredBackground();
                    }
                }, 5000);
            }
        });
    }

    /**
     * Eye protection in the read config starts the screen filter service; PerfMonitor failures are
     * only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            PerfMonitor.init(getApplicationContext());
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            ScreenFilterService.startService(this);
        }
        alertSdcard();
    }

    @Override
    public void onThemeChanged(boolean isInit) {
        // After a theme change the status bar strip is recoloured for the current tab.
        super.onThemeChanged(isInit);
        updateStatusBarBackground(MainTabConfig.currentTabType);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The tab fragment is told about focus before the base class handles it.
        if (mMainTabFragment != null) {
            mMainTabFragment.onWindowFocusChange(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            StatisticsManager.getInstance().cancelTask("group_id_activitybookshelf_onwindowfocuschanged");
        }
    }

    /**
     * Both start methods make the shelf opaque before launching and then set sHasStartedActivity.
     */
    @Override
    public void startActivity(Intent intent) {
        convertShelfFromTranslucent();
        super.startActivity(intent);
        sHasStartedActivity = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        convertShelfFromTranslucent();
        super.startActivityForResult(intent, requestCode);
        sHasStartedActivity = true;
    }

    /**
     * Positions outside the bottom tab list are ignored; otherwise the strip follows the type of
     * the selected tab.
     */
    public void onTabChanged(int position) {
        if (position >= 0 && position < MainTabConfig.getBottomTabs().size()) {
            updateStatusBarBackground(MainTabConfig.getBottomTabs().get(position).type);
        }
    }

    /**
     * Returns the WebView only when the fragment at position 2 is a WebFragment; otherwise it
     * returns null, including before the tab fragment exists.
     */
    public WebView getWebView() {
        BaseFragment fragment = mMainTabFragment == null ? null : mMainTabFragment.getFragment(2);
        return fragment instanceof WebFragment ? ((WebFragment) fragment).getWebView() : null;
    }

    /**
     * Out-of-range positions and a missing tab fragment are ignored.
     */
    public void selectTabByPosition(int position) {
        if (position < 0 || position >= MainTabConfig.getBottomTabs().size()) return;
        if (mMainTabFragment != null) {
            mMainTabFragment.setPosition(position);
        }

    }

    /**
     * Arms the count reset 1 s ahead, which gives the user that long to press back again and exit,
     * and shows the toast through the application handler.
     */
    public void showExitToast() {
        getHandler().postDelayed(mExitRunnable, 1000);
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                APP.showToast(R.string.app_exist);
            }
        });
    }

    /**
     * Without a strip there is nothing to do. The default theme leaves the strip clear; otherwise
     * tabs drawn under the status bar get no background, and the rest use the theme's status bar
     * drawable.
     */
    public void updateStatusBarBackground(int tagType) {
        if (mStatusBarView == null) {
            return;
        }
        if (ThemeManager.getInstance().isDefaultTheme()) {
            mStatusBarView.setBackgroundDrawable(null);
        } else if ((ThemeManager.getInstance().isDefaultTheme() || ThemeManager.getInstance().getBoolean(R.bool.is_wood)) && tagType == 0) {
            mStatusBarView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.theme_statusbar_background_bookshelf));
        } else {
            // 沉浸式状态栏的页面不设置背景
            if (isTransparentStatusMode(tagType)) {
                mStatusBarView.setBackgroundDrawable(null);
                return;
            }
            mStatusBarView.setBackgroundDrawable(ThemeUtil.getStatusBarBackground());
        }
    }

    @Override
    public boolean isEnableGuesture() {
        // 禁止从边缘侧滑退出Activity
        return false;
    }

    /**
     * Starts from no dialog. In FreeControl mode 0 the exit dialog wins over the reward window, in
     * mode 2 only the reward window is possible, and other modes get neither. In mode 0
     * shouldShowExitWindow runs even when the exit dialog wins, so its fields and frequency flags
     * are refreshed either way.
     */
    private void resolveDialogPriority() {
        resetRewardState();
        int currentMode = FreeControl.getInstance().getCurrentMode();
        if (currentMode != 0) {
            if (currentMode == 2 && shouldShowExitWindow()) {
                LOG.D("backPress", "resolveDialogPriority -> show");
                mDialogPriority = DIALOG_PRIORITY_REWARD_VIDEO;
            }
        } else {
            boolean needShowExitDialog = FreeControl.getInstance().needShowExitDialog();
            boolean showExitWindow = shouldShowExitWindow();
            if (needShowExitDialog) {
                mDialogPriority = DIALOG_PRIORITY_EXIT;
            } else if (showExitWindow) {
                mDialogPriority = DIALOG_PRIORITY_REWARD_VIDEO;
            }
        }
    }

    /**
     * Zeroes both daily recommendation counters when the stored day differs from DATE.currDate,
     * then stores today, so the reset happens once per day.
     */
    private void resetDailyRecommendCounts() {
        if (SPHelperTemp.getInstance().getInt("bookbrowser_recommend_toady_time", 0) != DATE.currDate()) {
            SPHelperTemp.getInstance().setInt("bookbrowser_recommend_book_count", 0);
            SPHelperTemp.getInstance().setInt("bookbrowser_recommend_dialog_count", 0);
            SPHelperTemp.getInstance().setInt("bookbrowser_recommend_toady_time", DATE.currDate());
        }
    }

    public static class RecoverBookParams {
        public String bookId;
        public String filePath;
        public int bookType;
        public int audioType;
        public String[] locations;
    }

    /**
     * Holder for the values read from the ad proxy bundle in shouldShowExitWindow.
     */
    public static class ExitWindowParams {
        public String jumpUrl;
        public String picUrl;
        public String buttonText;
        public String[] locations;
    }
}
