/*
 * Runs the launch screen: it picks a splash ad view or a placeholder view, runs heavy startup work
 * on a background thread, and then opens the bookshelf or a scheme target once every required step
 * has finished. Steps are tracked as bits. pendingFlags collects the steps that must finish
 * (bookshelf, privacy, ad, alipay login) and doneFlags collects the ones that have. Message 15 on
 * messageHandler compares the two and jumps only when every pending bit is also done and the
 * activity is not stopped. initThread blocks on readyLatch until finishInitialization releases it,
 * which happens at the end of the privacy and permission chain. The Context overrides point
 * resources, class loader, theme and layout inflater at the application instance through
 * reflection.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.umeng.message.PushAgent;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.polyeye.PolyEyeTool;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.ISplashView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.nocket.service.NocketService;

import app.analytics.SensorsTracker;

import cleanup.ResourceCleaner;

import y3.FontManager;
import app.support.TabStatistics;

import digest.FileDigest;

import download.DownloadStarter;

import login.AuthCallback;
import login.LoginRequest;
import s3.RequestSigner;

import permission.PermissionHelper;

import popup.PopupManager;

import privacy.PrivacyPolicy;

import reader.BookNavigator;

import intent.IntentRedirector;

import app.misc.SchemeHandler;

import sdk.SdkInitializer;

import splash.SplashMonitor;

import sync.LoginStateNotifier;

import z3.StatisticsManager;

import night.NightModeHelper;

import thread.ThreadPoolHelper;

import app.ui.ToastHelper;

import util.ScreenHelper;
import util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class WelcomeActivity extends Activity implements GlobalObserver.NightChangeObserver {
    /**
     * Set true in onPause and false in onResume; it is static, so it reflects the most recent
     * instance.
     */
    public static boolean paused = false;
    public static final String NEED_START_BOOKSHELF_KEY = "needStartBookShelf";

    /**
     * True when a stored "iReader_version" string is non-empty; its negation is passed to every
     * PrivacyPolicy report made here.
     */
    public boolean hasStartedApp;
    public ISplashView splashView;
    /**
     * Set in onStop and cleared in onStart and onCreate; while it is true, message 15 returns
     * without jumping.
     */
    public boolean stopped;
    /**
     * True when no version code was stored before (oldVerCode is 0); it makes initThread load
     * plugins before waiting on the latch.
     */
    public boolean firstInstall;
    /**
     * Bits of steps already finished. It is written from both initThread and the main thread. For
     * example, pendingFlags 12 (bookshelf and privacy) with doneFlags 4 gives 4 & 12 = 4, so there
     * is no jump; once privacy adds 8, 12 & 12 = 12 and the jump runs.
     */
    public int doneFlags = 0;
    /**
     * Bits of steps that must finish before leaving; onCreate, finishInitialization and initThread
     * add to it.
     */
    public int pendingFlags = 0;
    // 支付宝登录
    public static final int FLAG_ALIPAY = 1;
    // 启动广告
    public static final int FLAG_AD = 2;
    // 打开书架
    public static final int FLAG_BOOKSHELF = 4;
    // 隐私弹窗
    public static final int FLAG_PRIVACY = 8;
    /**
     * Guards the jump so the next activity starts at most once, even when several message 15s
     * arrive.
     */
    public boolean jumpedToNext;
    public boolean enableSplash;//是否支持开屏广告，并非是否出开屏广告
    /**
     * Holds the currently shown privacy dialog, of either kind, so that showPrivacyDialogIfNeeded
     * never stacks a second one.
     */
    public Dialog dialog;
    public AlertDialogController dialogController;
    /**
     * Starts as the incoming intent. initThread copies its data and extras into a bookshelf intent
     * and stores that here, and message 15 uses it when the splash view supplies no intent.
     */
    public Intent launchIntent;
    public boolean jumpToScheme = false;
    /**
     * Has a count of one. initThread waits on it after plugin loading, so app init only runs after
     * finishInitialization. Further countDown calls on a latch already at zero do nothing.
     */
    public CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * Created in a field initializer while the activity is constructed, so with the no-argument
     * constructor its messages run on the main looper.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleWelcomeMessage(msg);
        }
    };

    /**
     * Result and cancel both mark the alipay step done and resend message 15 so a waiting jump can
     * proceed. onAlipayRequired only shows a toast and leaves the bit pending.
     */
    public AuthCallback alipayListener = new AuthCallback() {
        @Override
        public void onLoginResult(boolean succeeded, int status) {
            String message = succeeded ? APP.getString(R.string.alipay_login_success) : APP.getString(R.string.alipay_login_failed);
            doneFlags |= FLAG_ALIPAY;
            APP.showToast(message);
            messageHandler.sendEmptyMessage(15);
        }

        @Override
        public void onAlipayRequired() {
            APP.showToast(APP.getString(R.string.use_alipay));
        }

        @Override
        public void onLoginCanceled() {
            doneFlags |= FLAG_ALIPAY;
            messageHandler.sendEmptyMessage(15);
        }
    };

    public Thread initThread = new Thread(new Runnable() {
        public void run() {
            // Plugin loading for a fresh install runs before the latch wait, so it overlaps with
            // the privacy dialog on the main thread.
            if (firstInstall) {
                APP.initPlugin();
                PluginManager.loadDiffPlugin("pluginwebdiff_config");
                PluginManager.preLoadDexFile("pluginwebdiff_config");
            }

            try {
                // An interrupt is only logged; the rest of the initialization still runs.
                readyLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            APP.initAPPOnWelcome();

            // Empty defaults mean that with no launch intent the alipay check sees empty values
            // and skips login.
            Uri uri = null;
            String authUserId = "";
            String alipayAuthCode = "";
            Bundle bundle = null;
            if (launchIntent != null) {
                uri = launchIntent.getData();
                bundle = launchIntent.getExtras();
                authUserId = launchIntent.getStringExtra("alipay_user_id");
                alipayAuthCode = launchIntent.getStringExtra("auth_code");
            }

            // Replaces the launch intent with a bookshelf intent that keeps the original data and
            // extras. CLEAR_TOP with SINGLE_TOP reuses an existing bookshelf instance instead of
            // stacking a new one.
            launchIntent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
            if (uri != null) {
                launchIntent.setData(uri);
            }
            if (bundle != null) {
                launchIntent.putExtras(bundle);
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Marks the bookshelf step done and puts message 15 at the front of the queue. If
            // other bits are still pending, the handler returns and a later 15 retries.
            doneFlags |= FLAG_BOOKSHELF;
            Message msg = Message.obtain();
            msg.what = 15;
            messageHandler.sendMessageAtFrontOfQueue(msg);
            LOG.time("welcome start Bookshelf");
            deleteOldSoLibs();
            // The remaining work runs at the lowest priority so that it competes less with the
            // main thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            try {
                Thread.yield();
            } catch (Throwable e) {
            }

            // The service starts unless the "nocket_switch" preference is false; it defaults to
            // true. A start failure is only logged.
            if (SPHelperTemp.getInstance().getBoolean("nocket_switch", true)) {
                Intent nIntent = new Intent(getApplicationContext(), NocketService.class);
                nIntent.putExtra("do_command", 1);
                nIntent.putExtra("username", Account.getInstance().getUserName());
                nIntent.putExtra("nocket_switch", true);
                try {
                    startService(nIntent);
                } catch (Exception e) {
                    LOG.E("log", e.getMessage());
                }
            }

            // Login needs both a user id and an auth code; if either is empty, the request signer
            // is initialized instead.
            boolean hasAlipayTokenAndId = !StringUtil.isEmpty(authUserId) && !(StringUtil.isEmpty(alipayAuthCode));
            if (hasAlipayTokenAndId) {
                pendingFlags |= FLAG_ALIPAY;
            }

            if (bundle != null && bundle.containsKey("pushId")) {
                // The "pushId" extra is parsed as a decimal integer, and the notification with
                // that id is cancelled.
                int pushId = Integer.parseInt(bundle.getString("pushId"));
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(pushId);
            }

            if (hasAlipayTokenAndId) {
                startAlipayLogin(authUserId, alipayAuthCode);
            }

            if (!hasAlipayTokenAndId) {
                RequestSigner.init();
            }

            APP.initOnThread();
            checkDownloadedBooks();
            DownloadStarter.start();
            DownloadStarter.resume();
            Util.isMIUI();
            Util.isFlyme();
            LoginStateNotifier.update(!Account.getInstance().isGuest());
            APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
        }
    });
    /**
     * Reports the permission outcome (per-permission state when denied, both granted otherwise),
     * then calls finishInitialization whether or not access was granted, and tracks each
     * permission separately afterwards.
     */
    public PermissionHelper.RequestCallback permissionCallback = new PermissionHelper.RequestCallback() {
        @Override
        public void onRequested(boolean granted) {
            if (!granted) {
                PrivacyPolicy.reportPermissionResult(!hasStartedApp, PermissionHelper.isGranted("android.permission.WRITE_EXTERNAL_STORAGE"), PermissionHelper.isGranted("android.permission.READ_PHONE_STATE"));
                PermissionHelper.recordDenied();
            } else {
                PrivacyPolicy.reportPermissionResult(!hasStartedApp, true, true);
            }

            finishInitialization();
            if (PermissionHelper.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                SensorsTracker.trackAgreementPopupButton("click_ReadPhotosDocuments_Window", "同意");
            } else {
                SensorsTracker.trackAgreementPopupButton("click_ReadPhotosDocuments_Window", "拒绝");
            }
            if (PermissionHelper.isGranted("android.permission.READ_PHONE_STATE")) {
                SensorsTracker.trackAgreementPopupButton("click_CollectPhoneNumber_Window", "同意");
            } else {
                SensorsTracker.trackAgreementPopupButton("click_CollectPhoneNumber_Window", "拒绝");
            }
        }
    };

    public long createdAt;

    /**
     * Runs the privacy step first and the permission step second. While the privacy bit is pending
     * and not done, it shows a dialog whose handlers set the done bit and call this method again.
     * The second call then takes the else branch, which requests missing permissions or goes
     * straight to finishInitialization.
     */
    private void showPrivacyDialogIfNeeded() {
        if ((pendingFlags & FLAG_PRIVACY) == FLAG_PRIVACY && (doneFlags & FLAG_PRIVACY) != FLAG_PRIVACY) {
            // This method is reached from onAttachedToWindow, onStart and the dialog handlers, so
            // a dialog already showing ends the call.
            if (dialogController != null && dialogController.isShowing()) {
                return;
            }

            if (dialog != null && dialog.isShowing()) {
                return;
            }

            if (PrivacyPolicy.dialogType == 0) {
                // When the policy says no dialog is needed, the step is marked done and the
                // recursion moves on to permissions.
                if (!PrivacyPolicy.shouldShowPrivacyDialog()) {
                    PrivacyPolicy.handled = true;
                    doneFlags |= FLAG_PRIVACY;
                    showPrivacyDialogIfNeeded();
                } else {
                    dialog = PrivacyPolicy.showPrivacyDialog(this, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int type, Object data) {
                            // Event type 11 is handled as agreement: it records consent,
                            // initializes SDKs and continues the chain, with analytics setup
                            // posted to the current handler. Any other event records disagreement
                            // and persists "net_warn_disagree_key". On later launches, onCreate
                            // treats that key like a logged-out user, so the privacy bit becomes
                            // pending again unless consent is already recorded.
                            if (type == 11) {
                                PrivacyPolicy.reportDialogResult(!hasStartedApp, true);
                                PrivacyPolicy.agree();
                                PrivacyPolicy.handled = true;
                                doneFlags |= FLAG_PRIVACY;
                                SdkInitializer.init();
                                showPrivacyDialogIfNeeded();

                                APP.getCurrHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SensorsTracker.initSensorsData(IreaderApplication.getInstance());
                                        SensorsTracker.trackAgreementPopupButton("click_Secret_Window", "同意");
                                    }
                                });
                            } else {
                                PrivacyPolicy.reportDialogResult(!hasStartedApp, false);
                                SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
                                PrivacyPolicy.disagree();
                                PrivacyPolicy.handled = true;
                                doneFlags |= FLAG_PRIVACY;
                                showPrivacyDialogIfNeeded();
                                SensorsTracker.trackAgreementPopupButton("click_Secret_Window", "拒绝");
                            }
                        }

                    });
                    PrivacyPolicy.reportDialogShown(!hasStartedApp);
                }
            } else if (PrivacyPolicy.dialogType == 1) {
                // Tip dialog variant. data carries the checkbox state as a Boolean, and null is
                // read as unchecked. Confirming records agreement only when the box is checked but
                // marks the step done either way; any other event finishes the activity.
                dialogController = PrivacyPolicy.showTipDialog(this,
                        APP.getString(R.string.tanks_tip),
                        APP.getString(R.string.do_not_prompt),
                        APP.getString(R.string.btn_cancel),
                        APP.getString(R.string.btn_ok),
                        new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int type, Object data) {
                                boolean isChecked = data == null ? false : (boolean) data;
                                if (type == 11) {
                                    if (isChecked) {
                                        PrivacyPolicy.agree();
                                    }
                                    PrivacyPolicy.handled = true;
                                    doneFlags |= FLAG_PRIVACY;
                                    showPrivacyDialogIfNeeded();
                                } else {
                                    finish();
                                }
                            }
                        });
            }
            return;
        } else {
            String[] permissions = PermissionHelper.getRequiredPermissions();
            String[] missingPermissions = PermissionHelper.getMissingPermissions(permissions);
            // Goes straight to finishInitialization when nothing is missing or
            // PermissionHelper.shouldRequest returns false. Otherwise it posts
            // PermissionRequestTask with a 100 ms delay.
            if (missingPermissions == null || missingPermissions.length <= 0 || !PermissionHelper.shouldRequest()) {
                finishInitialization();
                return;
            }

            messageHandler.postDelayed(
                    new PermissionRequestTask(this, permissions, missingPermissions), 100);
            return;
        }
    }

    /**
     * Called from onCreate, onStart, onRestart and onResume so that APP refers to this activity
     * while it is visible.
     */
    private void registerCurrentActivity() {
        APP.setCurrActivity(this);
        APP.welcomeActivity = this;
    }

    /**
     * Logs a popup event only for the storage and phone-state permissions; other entries are
     * ignored, and a null or empty array does nothing.
     */
    private void reportPermissionPopups(String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            String[] newCheckPermissions = permissions;
            for (String perS : newCheckPermissions) {
                if (perS.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    SensorsTracker.trackAgreementPopupEvent("popup_ReadPhotosDocuments_Window");
                } else if (perS.equals("android.permission.READ_PHONE_STATE")) {
                    SensorsTracker.trackAgreementPopupEvent("popup_CollectPhoneNumber_Window");
                }
            }
        }
    }

    private void clearCurrentActivity() {
        // Clears the global only when it still points here, so a registration made by a newer
        // activity is kept.
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
    }

    private void deleteOldSoLibs() {
        // isFirstLaunchAfterInstall is true only when a previous version code existed and differs,
        // so a fresh install skips this. Each of the three libraries in the private "lib"
        // directory is deleted only if present.
        if (APP.isFirstLaunchAfterInstall) {
            String path = APP.getAppContext().getDir("lib", 0).getAbsolutePath();
            File bd = new File(path + "/libBDSpeechDecoder_V1.so");
            File gnustl = new File(path + "/libgnustl_shared.so");
            File bts = new File(path + "/libbd_etts.so");
            if (bd.exists()) {
                bd.delete();
            }
            if (gnustl.exists()) {
                gnustl.delete();
            }
            if (bts.exists()) {
                bts.delete();
            }
        }
    }

    /**
     * Returns true at once if the font already exists. Otherwise it copies the asset to a cache
     * temp file and renames it into the font directory, so a partial copy never sits under the
     * final name. It then registers the font keyed by its file digest unless FontManager already
     * has that digest. It returns false when the copy returns -1 or anything throws.
     */
    private boolean copyFontFromAssets(String srcName, String tmpName, String fontName, int type) {
        String dst = PATH.getFontDir() + fontName;
        String dstTmp = PATH.getCacheDir() + tmpName;
        if (FILE.isExist(dst)) {
            return true;
        }

        try {
            FILE.delete(dstTmp);
            AssetManager am = getResources().getAssets();
            InputStream is = am.open(srcName);
            long size = FILE.copy(is, dstTmp);
            if (size == -1) {
                return false;
            }
            FILE.rename(dstTmp, dst);
            FileDigest fmdc = new FileDigest();
            String digestfanji = fmdc.compute(dst);
            FontManager fm = FontManager.getInstance();
            if (!fm.hasFont(digestfanji)) {
                TypefaceManager.getInstance().addNewFont(dst);
                fm.addFont(digestfanji, dst, type);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void startAlipayLogin(String userId, String accessToken) {
        // Does nothing unless both values are non-empty; the result arrives at alipayListener.
        if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(accessToken)) {
            LoginRequest alipaySdk = new LoginRequest();
            alipaySdk.setParams("alipay", 1, userId, accessToken, "0");
            alipaySdk.execute(alipayListener);
        }
    }

    /**
     * Final step of the privacy and permission chain. When the splash is enabled, it marks the ad
     * bit pending and marks it done at once if loadAd returns false; otherwise ad manager setup is
     * queued as a deferred task. The latch is counted down after the ad bit is set, and initThread
     * can only mark the bookshelf done after that, so the jump can never happen before the ad bit
     * is pending.
     */
    private void finishInitialization() {
        Device.loadDeviceInfo();
        Account.getInstance().init(APP.getAppContext(), null);
        SensorsTracker.trackAppInstall2();
        if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
            SensorsTracker.login2(Account.getInstance().getUserName());
        }
        if (enableSplash) {
            APP.initAdManager();
            pendingFlags |= FLAG_AD;
            if (!splashView.loadAd()) {
                doneFlags |= FLAG_AD;
            }
        } else {
            StatisticsManager.getInstance().addTask("group_id_activitybookshelf_onwindowfocuschanged", new Runnable() {
                @Override
                public void run() {
                    APP.initAdManager();
                }
            });
        }

        readyLatch.countDown();
        PolyEyeTool.resetShowPolyEyes();
    }

    private boolean isLauncherIntent(Intent intent) {
        // A null intent gives an empty action and null categories, so the result is false; only
        // ACTION_MAIN with the LAUNCHER category returns true.
        String action = (intent == null ? "" : intent.getAction());
        Set<String> categories = (intent == null ? null : intent.getCategories());
        return !StringUtil.isEmpty(action) && action.equals(Intent.ACTION_MAIN) && categories != null
                && categories.contains(Intent.CATEGORY_LAUNCHER);
    }

    private void updateMenuHeights() {
        try {
            // Measured only while the head height is still 0, so it runs once per process unless
            // it fails; failures are logged.
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
    }


    private boolean isSchemeJump() {
        try {
            // Returns false when the bookshelf is already running, when the network type is -1,
            // when SchemeHandler cannot handle the data URI, or on any exception (which is
            // logged).
            if (ActivityBookShelf.sIsBookShelfStarted) {
                return false;
            }

            if (Device.getNetType() == -1) {
                return false;
            }

            Intent intent = this.getIntent();

            Uri uri = intent.getData();

            if (SchemeHandler.canHandle(uri)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LOG.E("WelcomeActivity", Log.getStackTraceString(e));
        }

        return false;
    }

    private void handleSchemeIntent() {
        try {
            Intent intent = this.getIntent();
            Uri uri = intent.getData();

            // Passes the current jumpToScheme value along; exceptions are logged and the activity
            // still finishes through the delayed runnable in message 15.
            SchemeHandler.handle(uri, jumpToScheme);
        } catch (Exception e) {
            LOG.E("WelcomeActivity", Log.getStackTraceString(e));
        }

    }


    /**
     * 回调函数，接收消息
     */
    public void handleWelcomeMessage(Message msg) {
        // Message 2 shows msg.obj as a toast. Message 15 is the jump gate. Message 22 marks the ad
        // done unconditionally. Message 24 retries loadAd and marks the ad done only on failure.
        // Message 110 opens a book from the message's bundle.
        switch (msg.what) {
            case 2:
                ToastHelper.show((String) msg.obj);
                break;
            case 15:
                // After an ad click the activity stays put and drops queued 15s; onResume takes
                // over when the user comes back.
                if (splashView.isClickedAdv()) {
                    messageHandler.removeMessages(15);
                    return;
                }
                if ((doneFlags & pendingFlags) != pendingFlags || stopped) {
                    return;
                }
                splashView.cancelAdlistener();
                if (!jumpedToNext) {
                    jumpedToNext = true;
                    Intent nextIntent = splashView.getIntent();
                    // An intent from the splash view, such as an ad target, takes priority over
                    // the bookshelf intent; the scheme path ignores both.
                    Intent finalIntent = (nextIntent == null ? launchIntent : nextIntent);
                    if (jumpToScheme) {
                        TabStatistics.setRecoverState(1);
                        handleSchemeIntent();
                    } else {
                        TabStatistics.startActivityWithRecover(this, finalIntent);
                    }
                    if (nextIntent == null) {
                        // The transition is suppressed only for the plain bookshelf jump.
                        overridePendingTransition(0, 0);
                    }
                    // Finishes one second later, and only if APP.welcomeActivity is still set;
                    // clearing it stops a second finish.
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (APP.welcomeActivity != null) {
                                finish();
                                APP.welcomeActivity = null;
                            }
                        }
                    }, 1000);
                }
                break;
            case 22:
                doneFlags |= FLAG_AD;
                messageHandler.sendEmptyMessage(15);
                break;
            case 24:
                if (!splashView.loadAd()) {
                    doneFlags |= FLAG_AD;
                    messageHandler.sendEmptyMessage(15);
                }
                break;
            case 110:
                // Marks the book as opened from an ad before BookNavigator.openBook reads every
                // parameter from the message bundle; book status is cleared afterwards.
                Activity_BookBrowser_TXT.sOpenFromAd = true;
                BookNavigator.openBook(msg.getData().getString("BookPathName"),
                        msg.getData().getInt("BookId"),
                        msg.getData().getInt("ChapID"),
                        msg.getData().getBoolean("OnlineRead"),
                        false,
                        msg.getData().getBoolean("FromWeb"),
                        msg.getData().getBoolean("startShelef"),
                        msg.getData().getBoolean(Activity_BookBrowser_TXT.EXTRA_OPEN_FLAG),
                        msg.getData().getInt(Activity_BookBrowser_TXT.EXTRA_OPEN_TYPE),
                        msg.getData().getInt(Activity_BookBrowser_TXT.EXTRA_OPEN_POSITION),
                        msg.getData().getString(Activity_BookBrowser_TXT.EXTRA_OPEN_SOURCE),
                        msg.getData().getInt(Activity_BookBrowser_TXT.EXTRA_OPEN_MODE),
                        msg.getData().getString(Activity_BookBrowser_TXT.EXTRA_OPEN_URL),
                        msg.getData().getString(Activity_BookBrowser_TXT.EXTRA_OPEN_PARAMS));
                APP.clearBookStatus();
                break;
        }
    }

    public Handler getHandler2() {
        return messageHandler;
    }

    public void checkDownloadedBooks() {
        FileDownloadManager.getInstance().checkBookAndDeleteRecord();
    }

    public boolean wasStopped() {
        return stopped;
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Each of the three service calls passes its intent through IntentRedirector.redirect
        // before reaching the platform.
        return super.bindService(IntentRedirector.redirect(this, service), conn, flags);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(IntentRedirector.redirect(this, service));
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(IntentRedirector.redirect(this, name));
    }

    public Resources cachedResources = null;
    public boolean classLoaderFieldResolved = false;
    public Field classLoaderField = null;

    @Override
    public void attachBaseContext(Context base) {
        // Before super is called, the base context's mOuterContext is set to this activity, and
        // mResources on both the base context and this activity is replaced by reflection with the
        // application's resources. These are cached for getTheme to compare against.
        APP.initBEvent();
        Util.setField(base, "mOuterContext", this);
        Util.setFieldAllClass(base, "mResources", IreaderApplication.getInstance().getResources());
        Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
        cachedResources = IreaderApplication.getInstance().getResources();
        super.attachBaseContext(base);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, so the launch screen cannot be left with back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public Context getApplicationContext() {
        return IreaderApplication.getInstance();
    }

    @Override
    public ClassLoader getClassLoader() {
        // The mClassLoader field is looked up once, and a null result is remembered. A non-null
        // loader in the base context that differs from the application's is overwritten.
        // Reflection errors are ignored, and the application loader is returned in every case.
        if (!classLoaderFieldResolved) {
            classLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
            classLoaderFieldResolved = true;
        }

        try {
            if (classLoaderField != null) {
                Object oldObj = classLoaderField.get(getBaseContext());
                Object newObj = IreaderApplication.getInstance().getClassLoader();

                if ((oldObj != null) && (oldObj != newObj)) {
                    classLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
                }
            }
        } catch (Throwable tr) {
        }

        return IreaderApplication.getInstance().getClassLoader();
    }

    @Override
    public Resources getResources() {
        Resources resources = IreaderApplication.getInstance().getResources();
        // When the superclass still reports different resources, both the base context and the
        // activity get the application's resources written into mResources.
        if (super.getResources() != resources) {
            Util.setFieldAllClass(getBaseContext(), "mResources", resources);
            Util.setFieldAllClass(this, "mResources", resources);
        }
        return resources;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            // The clone's return value is not used. The system inflater itself gets its mContext
            // field set to this activity and is returned.
            inflater.cloneInContext(this);

            Util.setField(inflater, "mContext", this);

            return inflater;
        } else {
            return super.getSystemService(name);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // Synchronized, so a reset is not interleaved with another getTheme call. When the
        // application's resources differ from the cached ones, the resources are swapped and both
        // mTheme fields are nulled so that super.getTheme builds the theme again from the new
        // resources.
        synchronized (this) {
            Resources resources = IreaderApplication.getInstance().getResources();
            if ((resources != null) && (cachedResources != resources)) {
                cachedResources = resources;

                Util.setFieldAllClass(getBaseContext(), "mResources", resources);
                Util.setFieldAllClass(getBaseContext(), "mTheme", null);

                Util.setFieldAllClass(this, "mResources", resources);
                Util.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The privacy and permission chain starts once the window is attached, which is also where
        // the dialogs are shown.
        showPrivacyDialogIfNeeded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.time("welcome onCreate");
        setTheme(R.style.welcome_style_onCreate);
        super.onCreate(savedInstanceState);
        // A launcher intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes this instance before
        // any setup.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && isLauncherIntent(getIntent())) {
            finish();
            return;
        }

        registerCurrentActivity();
        jumpToScheme = isSchemeJump();

        launchIntent = getIntent();

        SPHelper sp = SPHelper.getInstance();
        hasStartedApp = !TextUtils.isEmpty(sp.getString("iReader_version", ""));
        sp.setBoolean("HAS_STARTED_APP", hasStartedApp);

        boolean isLauncherIntent = isLauncherIntent(launchIntent);
        // Example: with a stored code of 0 and a current code of 120, isUpdating and
        // isFirstLaunchAfterInstall are false and firstInstall is true. With a stored 110, both
        // isUpdating and isFirstLaunchAfterInstall are true. With a stored 120, nothing changes.
        // Only the last case leaves isCurrVer true and so permits the splash.
        boolean isCurrVer = sp.getInt("iReader_version_code", 0) == DeviceInfor.getAppVersionCode(this);
        int oldVerCode = sp.getInt("iReader_version_code", 0);
        boolean isUpdating = oldVerCode > 0;
        int newVerCode = DeviceInfor.getAppVersionCode(this);

        if (oldVerCode != newVerCode) {
            sp.setInt("iReader_version_code", newVerCode);
            APP.isFirstLaunchAfterInstall = isUpdating;
        } else {
            APP.isFirstLaunchAfterInstall = false;
        }

        firstInstall = !isUpdating;
        // Started early so that plugin loading overlaps view setup; it still waits on readyLatch
        // before app init.
        initThread.start();

        // The splash needs a launcher start, an unchanged version code and SplashMonitor's switch;
        // this only decides whether an ad may load.
        enableSplash = isLauncherIntent && isCurrVer;
        LOG.I("LOG", "enableSplash:" + enableSplash);

        boolean isSplashOpen = SplashMonitor.isSplashEnabled();
        enableSplash = enableSplash && isSplashOpen;

        LOG.d("ad2 welcome init enableSplash: " + enableSplash + "_isJumpToSchemePageDirect_" + jumpToScheme);
        if (!isCurrVer) {
            sp.setInt("iReader_version_code", DeviceInfor.getAppVersionCode(this));
        }
        // Scheme jumps and disabled splashes use a placeholder view. Skip reasons are reported for
        // scheme jumps always, and otherwise only while the splash switch is on.
        if (jumpToScheme || !enableSplash) {
            splashView = new WelcomeAdViewDummy(this);
            if (jumpToScheme) {
                SplashMonitor.reportSkipReason("7", "7-scheme协议触发导致冷启动");
            } else if (isSplashOpen) {
                if (!isLauncherIntent) {
                    SplashMonitor.reportSkipReason("14", "14-应用启动并非从桌面启动");
                } else if (!isCurrVer) {
                    SplashMonitor.reportSkipReason("8", "8-新用户第一次启动、或覆盖升级安装");
                }
            }
        } else {
            PluginManager.installAssetPlugin("pluginwebdiff_ad");
            boolean enableThirdAd = APP.enableThirdAdNotConsideringTime();
            boolean isInThirdTime = APP.isInThirdTime();

            LOG.d("ad2enableThirdAd : " + enableThirdAd + " isInThirdTime : " + isInThirdTime);
            // The proxy view is used only when third-party ads are enabled and inside their time
            // window; its timeout comes from "SKThirdAdTimeOut", defaulting to 1000.
            if (enableThirdAd && isInThirdTime) {
                AdProxy pp = ProxyFactory.createProxy(AdProxy.class);
                if (pp != null) {
                    splashView = pp.getSplashView(this, messageHandler);
                }

                if (splashView != null) {
                    splashView.setAdTimeout(SPHelper.getInstance().getInt("SKThirdAdTimeOut", 1000));
                } else {
                    SplashMonitor.reportSkipReason("11", "11-开屏广告View初始化失败");
                }
            } else {
                SplashMonitor.reportThirdAdState(enableThirdAd, isInThirdTime);
            }

            // Falls back to WelcomeAdView when no proxy view exists or it is not a View, because
            // the next step casts it for setContentView.
            if (splashView == null || !(splashView instanceof View)) {
                splashView = new WelcomeAdView(this, messageHandler);
            }
        }

        splashView.startNightAnim();
        setContentView((View) splashView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stopped = false;
        NightModeHelper.updateNightMode(this, true);
        GlobalObserver.getInstance().registerNightChangeObserver(this);

        // The privacy bit becomes pending only when the user is logged out or has disagreed
        // before, and consent is not yet recorded; a logged-in user who has not disagreed is
        // recorded as agreeing.
        if (!Account.getInstance().isLoggedIn() || SPHelperTemp.getInstance().getBoolean("net_warn_disagree_key", false)) {
            if (!PrivacyPolicy.isAgreed()) {
                pendingFlags |= FLAG_PRIVACY;
            }
        } else {
            PrivacyPolicy.agree();
        }

        // The bookshelf bit is always pending, so no jump happens before initThread finishes its
        // main work.
        pendingFlags |= FLAG_BOOKSHELF;
        ScreenHelper.fitWindow(getWindow(), (View) splashView);
        if (PrivacyPolicy.allowPushStart()) {
            // The push agent start runs on a pool thread, and only when
            // PrivacyPolicy.allowPushStart returns true.
            ThreadPoolHelper.execute(new Runnable() {
                public void run() {
                    PushAgent.getInstance(WelcomeActivity.this).onAppStart();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCurrentActivity();
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        // Resets the scheme flag and unregisters the night observer registered in onCreate.
        jumpToScheme = false;
        ResourceCleaner.release();
    }

    @Override
    public void onNightChanged() {
        splashView.startNightAnim();
    }

    @Override
    public void onPause() {
        LOG.E("splash", "welcome onPause");
        paused = true;
        updateMenuHeights();
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        PopupManager.showPending();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        registerCurrentActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        registerCurrentActivity();

        LOG.E("splash", "welcome onResume");
        // When the user returns from an entered ad and the bookshelf is not running yet, the
        // bookshelf is opened with the "fromActivityWeb" extra.
        if (splashView.isEnterAd() && !ActivityBookShelf.sIsBookShelfStarted) {
            Intent intent = new Intent(this, ActivityBookShelf.class);
            intent.putExtra("fromActivityWeb", true);
            startActivity(intent);
            Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent it, int requestCode) {
        // Broadcasts a copy of the extras with action "startActivity" and a "hasComponent" flag
        // before starting the real request.
        Intent intent = new Intent();
        intent.putExtras(it);
        intent.putExtra("hasComponent", it.getComponent() != null);
        intent.setAction("startActivity");
        ActionManager.sendBroadcast(intent);
        super.startActivityForResult(it, requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerCurrentActivity();
        // Only a return from onStop reaches here. If all steps are done, the message 15 removed in
        // onStop is resent. Otherwise, with no missing permissions, it jumps when nothing is
        // pending or reruns the privacy chain.
        if (stopped) {
            stopped = false;
            if ((doneFlags & pendingFlags) == pendingFlags) {
                messageHandler.sendEmptyMessage(15);
            } else {
                String[] missingPermissions = PermissionHelper.getMissingPermissions(PermissionHelper.getRequiredPermissions());
                if (missingPermissions != null && missingPermissions.length != 0) {
                    if (missingPermissions.length > 0 && (pendingFlags & FLAG_PRIVACY) != 0) {
                    }
                } else if (pendingFlags == 0) {
                    messageHandler.sendEmptyMessage(15);
                } else {
                    showPrivacyDialogIfNeeded();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        // Drops queued jumps so the next activity is not started while stopped; onStart resends
        // one when everything is done.
        messageHandler.removeMessages(15);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 21 and above, the window's current navigation bar color is passed to
        // SystemBarUtil as the default.
        if (hasFocus && Build.VERSION.SDK_INT >= 21) {
            SystemBarUtil.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
        }
    }
}
