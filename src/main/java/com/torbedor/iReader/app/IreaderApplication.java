/*
 * Sets up the application process, then routes resources, assets, themes, class loading and
 * service intents through replaceable objects held in static and instance fields.
 * attachBaseContext records the process name and main-process flag, publishes the singleton and
 * runs the startup hooks. onCreate then builds the context wrapper, the handler used for book
 * opening and the module startup. getResources and getTheme write the current mNowResources into
 * the base context by reflection so that later lookups there see the same object, and
 * onConfigurationChanged keeps it in step with mOrgResources.
 */
package com.torbedor.iReader.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import res.PatchedResources;

import reader.BookNavigator;

import debug.DebugLog;

import intent.IntentRedirector;

import startup.ModuleInitializer;

import hook.AppInitHelper;

import hook.ReflectUtil;

import appcontext.AppContextWrapper;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 应用
 */
public class IreaderApplication extends MultiDexApplication {

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the looper
     * of the thread that ran onCreate, and every message is handled there.
     */
    public class BookOpenHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are ignored.
            if (msg.what == 110) {
                if (APP.getCurrActivity() instanceof ActivityBase) {
                    ((ActivityBase) APP.getCurrActivity()).hideProgressDialog();
                }
                String cloudJson = msg.getData().getString(Activity_BookBrowser_TXT.KEY_CLOUD_JSON);
                // The progress dialog is hidden in every case. When the TXT reader is already the
                // current activity and the message carries no cloud JSON, nothing is opened; with
                // cloud JSON the open still goes ahead.
                if ((APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) && TextUtils.isEmpty(cloudJson)) {
                    return;
                }
                // Set before openBook is called and never reset in this class.
                Activity_BookBrowser_TXT.sOpeningBook = true;
                // Every argument comes from the message's Bundle, so an absent key arrives as null
                // for strings and as false or 0 for primitives. The fifth argument is always
                // false.
                BookNavigator.openBook(msg.getData().getString("BookPathName"), msg.getData().getInt("BookId"), msg.getData().getInt("ChapID"), msg.getData().getBoolean("OnlineRead"),
                        false, msg.getData().getBoolean("FromWeb"), msg.getData().getBoolean("startShelef"),
                        msg.getData().getBoolean(Activity_BookBrowser_TXT.KEY_OPEN_FLAG),
                        msg.getData().getInt(Activity_BookBrowser_TXT.KEY_OPEN_POSITION),
                        msg.getData().getInt(Activity_BookBrowser_TXT.KEY_OPEN_OFFSET),
                        msg.getData().getString(Activity_BookBrowser_TXT.KEY_OPEN_SOURCE),
                        msg.getData().getInt(Activity_BookBrowser_TXT.KEY_OPEN_TYPE),
                        msg.getData().getString(Activity_BookBrowser_TXT.KEY_CLOUD_JSON),
                        msg.getData().getString(Activity_BookBrowser_TXT.KEY_OPEN_EXTRA));
                // Runs only after openBook has returned.
                APP.clearBookStatus();
            }
        }
    }

    /**
     * Assigned in attachBaseContext, so getInstance returns null until the first attach.
     */
    public static IreaderApplication instance;
    /**
     * Resolved only while still null, so a second attach in the same process reuses the first
     * value.
     */
    public static String mProcessName;
    public static boolean isMainProcess;

    /**
     * Both fields are set in onCreate; post and runOnUiThread dereference mHandler, so they must
     * not be called earlier.
     */
    public Handler mHandler;
    public Thread mUiThread;

    public AppContextWrapper mAppContext = null;

    /**
     * When non-null, getClassLoader returns it instead of the base loader. It is volatile, so a
     * write from another thread becomes visible to readers.
     */
    public volatile ClassLoader mClassLoader = null;
    /**
     * Reference source of configuration and display metrics in onConfigurationChanged.
     */
    public volatile Resources mOrgResources;
    /**
     * Shared current resources, read by getAssets, getResources and getTheme. While it is null,
     * getResources reports a crash.
     */
    public static volatile Resources mNowResources;
    /**
     * Last resources that getTheme pushed into the contexts; it is compared by identity to detect
     * a change.
     */
    public Resources mMyResources = null;

    /**
     * Synchronized with getNowResources, so both use the class monitor.
     */
    public static synchronized void setNowResources(Resources resources) {
        if (mNowResources instanceof PatchedResources) {
            boolean patched = resources instanceof PatchedResources;
        }
        mNowResources = resources;
    }

    public static synchronized Resources getNowResources() {
        return mNowResources;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Process name is resolved at most once per process.
        if (mProcessName == null) {
            mProcessName = getCurProcessName(base);
        }
        isMainProcess = base.getPackageName().equals(mProcessName);

        // A non-null instance means an application already attached in this process, so
        // diagnostics run before the field is overwritten.
        if (instance != null) {
            attachBaseContext2Times(base);
        }

        // The singleton is published before AppInitHelper and the context hook run.
        instance = this;
        AppInitHelper.init(this);
        AppContextWrapper.hook(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {
        super.onCreate();
        APP.mCalledOnCreate = true;
        mAppContext = new AppContextWrapper(this);
        // Recorded so runOnUiThread can tell whether the caller is already on this thread.
        mUiThread = Thread.currentThread();
        mHandler = new BookOpenHandler();

        MiitHelper.InitEntry();
        AppContextWrapper.setup(this);

        APP.initWebViewThread();
        APP.initBEvent();
        if ("".equals(mProcessName)) {
            PluginManager.installAssetPluginOnThread();
        }

        // Runs last, after the wrapper setup, the web view thread and event initialisation.
        ModuleInitializer.init(this);

    }

    /**
     * Builds a multi-line report on package info, resources, class loaders and asset-manager state
     * by reading hidden fields and methods reflectively. Any Throwable ends collection early; the
     * partial text is kept and the error is attached to the report.
     */
    private void attachBaseContext2Times(Context base) {
        if (!"".equals(base.getPackageName())) {
            return;
        }

        StringBuilder msgBuilder = new StringBuilder();
        Throwable error = null;

        try {
            Object mPackageInfo = Util.getField(getInstance().getBaseContext(), "mPackageInfo");
            msgBuilder.append("mPackageInfo: ").append(mPackageInfo).append(DebugLog.NEW_LINE);

            Object mResources = Util.getField(mPackageInfo, "mResources");
            msgBuilder.append("mResources: ").append(mResources).append(DebugLog.NEW_LINE);

            msgBuilder.append("NowResources: ").append(mNowResources).append(DebugLog.NEW_LINE);
            msgBuilder.append("BaseResources: ").append(getBaseContext().getResources()).append(DebugLog.NEW_LINE);

            msgBuilder.append("NowClassLoader: ").append(getInstance().mClassLoader).append(DebugLog.NEW_LINE);
            msgBuilder.append("BaseClassLoader: ").append(getBaseContext().getClassLoader()).append(DebugLog.NEW_LINE);

            // A PatchedResources has its own asset manager recorded; any other type is noted as
            // replaced.
            if (mResources instanceof PatchedResources) {
                AssetManager assetManager = ((PatchedResources) mResources).getAssetManager();
                msgBuilder.append("org assetManager: ").append(assetManager).append(DebugLog.NEW_LINE);
            } else {
                msgBuilder.append("Resource is replaced!").append(DebugLog.NEW_LINE);
            }

            // If mResources is not a Resources, the ClassCastException is caught below like any
            // other failure.
            Resources mainResource = (Resources) mResources;
            AssetManager nowAssetManager = mainResource.getAssets();
            msgBuilder.append("now assetManager: ").append(nowAssetManager).append(DebugLog.NEW_LINE);

            Method meth = Util.getMethod(AssetManager.class, "");
            Boolean isUpToDate = (Boolean) meth.invoke(nowAssetManager);
            msgBuilder.append("AssetManager isUpToDate: ").append(isUpToDate).append(DebugLog.NEW_LINE);
            // Asset paths are listed only when the reflected check returns false.
            if (!isUpToDate) {
                // On API 28 and above the asset manager exposes ApkAssets objects, which are
                // queried for their path; older releases enumerate cookies instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    meth = Util.getMethod(AssetManager.class, "getApkAssets");
                    Object[] apkAssets = (Object[]) meth.invoke(nowAssetManager);
                    Method getLo = Util.getMethod(apkAssets[0].getClass(), "");
                    Method getAssetPath = Util.getMethod(apkAssets[0].getClass(), "getAssetPath");
                    for (Object apkKey : apkAssets) {
                        boolean getLoRet = (boolean) getLo.invoke(apkKey);
                        msgBuilder.append("").append(getLoRet);
                        String assetPath = (String) getAssetPath.invoke(apkKey);
                        msgBuilder.append(", AssetPath: ").append(assetPath).append(DebugLog.NEW_LINE);
                    }
                } else {
                    meth = Util.getMethod(AssetManager.class, "getStringBlockCount");
                    Method getStr = Util.getMethod(AssetManager.class, "getCookieName", int.class);
                    int getStrRet = (int) meth.invoke(nowAssetManager);
                    msgBuilder.append("AssetPath: ").append(DebugLog.NEW_LINE);
                    // Cookies are numbered from 1 up to the count inclusive; for a count of 3 this
                    // queries cookies 1, 2 and 3.
                    for (int i = 1; i <= getStrRet; i++) {
                        String assetPath = (String) getStr.invoke(nowAssetManager, i);
                        File cookieFile = new File(assetPath);
                        // Modification time and size are added only for paths that are existing
                        // regular files.
                        if (cookieFile.isFile()) {
                            msgBuilder
                                    .append(DATE.getDateYMDHMSSSS(cookieFile.lastModified()))
                                    .append(", ")
                                    .append(cookieFile.length());
                        }
                        msgBuilder.append(", ").append(assetPath).append(DebugLog.NEW_LINE);
                    }
                }
            }
        } catch (Throwable e) {
            error = e;
            LOG.D("LOG", e.getMessage());
        }

        // The main process only logs the report. Other processes report it as a crash when the
        // current millisecond value is divisible by 50: at 1050 ms the remainder is 0 and it
        // reports, at 1051 ms it is 1 and it does not.
        if (this.getPackageName().equals(mProcessName)) {
            DebugLog.log("" + msgBuilder.toString(), "");
        } else if (System.currentTimeMillis() % 50 < 1) {
            CrashHandler.throwCustomCrash(new Exception("" + msgBuilder.toString(), error));
        }
    }

    @Override
    public AssetManager getAssets() {
        // Uses the shared resources' asset manager when one is set, otherwise the base one.
        if (getNowResources() != null) {
            return getNowResources().getAssets();
        } else {
            return super.getAssets();
        }
    }

    @Override
    public Resources getResources() {
        if (getNowResources() != null) {
            // When the base context holds a different object, its mResources field is overwritten,
            // so later base lookups return the same resources.
            if (super.getResources() != getNowResources()) {
                ReflectUtil.setField(getBaseContext(), "mResources", getNowResources());
            }
            return getNowResources();
        } else {
            // A missing mNowResources is reported as a custom crash, but the base resources are
            // still returned.
            CrashHandler.throwCustomCrash(new Exception("mNowResources is null"));
            return super.getResources();
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // Synchronized on this, so two threads cannot both swap resources and clear the theme at
        // once.
        synchronized (this) {
            Resources resources = getResources();
            // Work is done only when the resources changed. The cached mTheme fields are cleared
            // so that super.getTheme builds a theme from the new resources.
            if (resources != null && mMyResources != resources) {
                mMyResources = resources;
                AppContextWrapper.setField(getBaseContext(), "mResources", resources);
                AppContextWrapper.setField(getBaseContext(), "mTheme", null);
                AppContextWrapper.setField(this, "mResources", resources);
                ReflectUtil.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Copies the original configuration and display metrics onto the current resources only
        // when both are set and are different objects.
        if (getNowResources() != null && mOrgResources != null
                && getNowResources() != mOrgResources) {
            getNowResources().updateConfiguration(mOrgResources
                    .getConfiguration(), mOrgResources
                    .getDisplayMetrics());
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        if (mClassLoader != null) {
            return mClassLoader;
        }
        return super.getClassLoader();
    }

    public static IreaderApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Scans the running processes for this pid; when none matches, it returns the four-letter
     * string "null", not a null reference.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "null";
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void post(Runnable action) {
        mHandler.post(action);
    }

    /**
     * Runs the action inline when called on the recorded thread; otherwise it is queued on
     * mHandler and runs later.
     */
    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Before the activity is started, a broadcast with action "startActivity" is sent through
        // ActionManager. It carries a copy of the intent's extras and a hasComponent flag that
        // tells explicit intents from implicit ones.
        Intent broadcast = new Intent();
        broadcast.putExtras(intent);
        broadcast.putExtra("hasComponent", intent.getComponent() != null);
        broadcast.setAction("startActivity");
        ActionManager.sendBroadcast(broadcast);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Same broadcast as the single-argument overload, sent before starting with the given
        // options.
        Intent broadcast = new Intent();
        broadcast.putExtras(intent);
        broadcast.putExtra("hasComponent", intent.getComponent() != null);
        broadcast.setAction("startActivity");
        ActionManager.sendBroadcast(broadcast);
        super.startActivity(intent, options);
    }

    @Override
    public ComponentName startService(Intent service) {
        // A null intent returns null without calling the base context.
        if (service == null) {
            return null;
        }

        try {
            // When redirecting or starting throws an Exception, the original intent's component is
            // returned instead, which is null for an implicit intent.
            return super.startService(IntentRedirector.redirect(this, service));
        } catch (Exception e) {
            return service.getComponent();
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // The intent is redirected first; unlike startService, exceptions propagate to the caller.
        return super.bindService(IntentRedirector.redirect(this, service), conn, flags);
    }

    @Override
    public boolean stopService(Intent service) {
        return super.stopService(IntentRedirector.redirect(this, service));
    }

    @Override
    public Object getSystemService(String name) {
        // The inflater from the base context is changed in place: its mContext field is set to
        // this application before it is returned.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater mInflater = (LayoutInflater) super.getSystemService(name);
            mInflater.cloneInContext(this);
            ReflectUtil.setField(mInflater, "mContext", this);
            return mInflater;
        }

        try {
            return super.getSystemService(name);
        } catch (Throwable e) {
            // any failure looking up a system service yields null
        }

        return null;
    }
}
