/*
 * Static facade through which plugin code reaches the host app: context and activity, device and
 * build facts, preferences, account and login, behaviour events, dialogs and permissions, page
 * navigation, HTTP, the bookshelf and VoicePlayer. Most methods pass straight through to one app
 * singleton. The ones with logic of their own are login, which parks a one-shot account callback
 * until login succeeds, the permission check, the top-fragment lookup and the HTTP adapter. Work
 * submitted here shares one single-thread executor, so tasks run one at a time in the order they
 * were submitted.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.plugin.voice.VoicePlayer;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.utils.HandlerUtil;

import java.io.Serializable;

import readhistory.ReadHistoryDatabase;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import e8.BookOpener;
import http.HttpEvent;
import http.HttpEventListener2;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import permission.PermissionHelper;
import privacy.PrivacyPolicy;
import s3.RequestSigner;

public class PluginRely {

    private static final String TAG = "PluginRely";
    /**
     * These activities are named by class string and started through an explicit ComponentName, so
     * the strings must match the declared activity classes exactly.
     */
    private static final String ACTIVITY_BOOK_SHELF = "com.torbedor.iReader.bookshelf.ui.ActivityBookShelf";
    private static final String ACTIVITY_LOGIN = "com.torbedor.iReader.account.Login.ui.LoginActivity";

    public static final String URL_BASE_PHP = URL.URL_BASE_PHP;

    public static int GRID_VIEW_SINGLE_BOOK_HEIGHT;
    public static int GRID_VIEW_IMAGE_WIDTH;
    public static boolean mRefreshBookDetail;

    /**
     * One worker thread for all plugin tasks, so a long task delays every task queued after it.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    /**
     * Playback speed kept here for getSpeed and setSpeed; starts at 1.0.
     */
    private static float sSpeed = 1.0f;
    /**
     * At most one login waits for its callback at a time. A new login replaces the earlier
     * callback, so the earlier onLogin never runs.
     */
    private static IAccountChangeCallback sPendingLoginCallback;

    /**
     * channelFor calls this with the request's what and data, and passes the request tag as the
     * only element of obj.
     */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int what, Object data, Object... obj);
    }

    public interface IPluginShelfLongClickListener {
        void onLongClick(int clickType);
    }

    public interface IDict {
        void translateWord(String word, Object callback);

        String translateSupportBy();
    }

    public interface OnChapterLoadListener {
        void onError(Exception e);

        void onFinish(int type, int dataSize, String bookName, List chapters);
    }

    public interface OnEnterTwsListener {
        void onEnterTws();
    }

    /**
     * Every method has an empty default body, so a listener overrides only the events it cares
     * about.
     */
    public interface OnPlayStateChangedListener {
        default void onPlayerStateChanged(Bundle info, int state) {
        }

        default void onPlayPositionChanged(Bundle info, int position) {
        }

        default void onMediaParepared(Bundle info, int duration) {
        }

        default void onBufferingProgressChanged(Bundle info, int percent) {
        }

        default void onMediaError(int bookId, int chapterId, Exception e) {
        }

        default void cancel(int bookId, int chapterId) {
        }

        default void loadPlayTasker(int bookId, int chapterId) {
        }

        default void loadPlayTaskerFinish(Bundle info) {
        }

        default void loadFeeTasker(Bundle info) {
        }
    }

    // ---- the app ----

    public static Context getAppContext() {
        // Other helpers here fall back to this context when no activity is given.
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    public static int getAPIVersion() {
        // Returns the host package's versionCode, or 0 if the package manager cannot find the
        // package.
        try {
            PackageInfo info = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getP3() {
        return Device.APP_UPDATE_VERSION;
    }

    public static boolean isDebuggable() {
        // Reads the FLAG_DEBUGGABLE bit of the app's own ApplicationInfo.
        return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isDebuggable();
    }

    public static void logI(String tag, String msg) {
        LOG.I(tag, msg);
    }

    public static boolean isAllowPrivacyAndAgreement() {
        return PrivacyPolicy.isAgreed();
    }

    public static int getCurrentMode() {
        return FreeControl.getInstance().getCurrentMode();
    }

    public static boolean hasShowedSelect() {
        // True once any non-empty value has been saved under the iReader_version preference.
        return !TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
    }

    public static boolean isInWelfare() {
        // Handles both support-library and androidx fragments. Welfare means the current
        // fragment's url argument starts with URL_WELFARE_DEFAULT, and a missing fragment,
        // arguments or url gives false.
        Object fragment = APP.getCurrentFragment();
        Bundle args = null;
        if (fragment instanceof Fragment) {
            args = ((Fragment) fragment).getArguments();
        } else if (fragment instanceof androidx.fragment.app.Fragment) {
            args = ((androidx.fragment.app.Fragment) fragment).getArguments();
        }
        String url = args == null ? null : args.getString("url");
        return url != null && url.startsWith(URL.URL_WELFARE_DEFAULT);
    }

    public static boolean isCurrentFreeMode() {
        return FreeControl.getInstance().isCurrentFreeMode();
    }

    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    public static int getDisplayHeight() {
        return DeviceInfor.DisplayHeight();
    }

    public static int getStatusBarHeight() {
        return Util.getStatusBarHeight();
    }

    public static int getColor(int colorRes) {
        return getAppContext().getResources().getColor(colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return getAppContext().getResources().getDrawable(drawableRes);
    }

    public static int getNetType() {
        return Device.getNetType();
    }

    public static long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static void runOnUiThread(Runnable task) {
        HandlerUtil.runOnUiThread(task);
    }

    public static void submitTaskOnWorkThread(Runnable task) {
        // Queued on the shared single worker, so it runs after every task submitted earlier.
        sWorker.execute(task);
    }

    public static void sendMessage(int what, Object obj) {
        APP.sendMessage(what, obj);
    }

    public static void registerReceiverLocalBroadCast(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadCast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
    }

    public static void startService(int type, Context context, Bundle extras, String action) {
        // A null context falls back to the application context.
        Context from = context != null ? context : getAppContext();
        Intent intent = new Intent(action);
        // Limiting the action to this package keeps the intent inside the app.
        intent.setPackage(from.getPackageName());
        intent.putExtra("type", type);
        // The extras are added after type, so a type key in them replaces the type argument.
        if (extras != null) intent.putExtras(extras);
        try {
            from.startService(intent);
        } catch (RuntimeException e) {
            LOG.E(TAG, "startService " + action, e);
        }
    }

    public static void captureEvent(SentryEvent event) {
        // A null event or a disabled Sentry drops the event silently.
        if (event != null && Sentry.isEnabled()) {
            Sentry.captureEvent(event);
        }
    }

    public static void reportCustomErr(String title, String code, Exception e, Map<String, String> params) {
        // Always logged. Sentry also gets an event tagged with code and carrying each param as an
        // extra, but only when enabled.
        LOG.E(TAG, title + " " + code + " " + params, e);
        if (Sentry.isEnabled()) {
            SentryEvent event = new SentryEvent(e);
            event.setTag("code", code);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    event.setExtra(entry.getKey(), entry.getValue());
                }
            }
            Sentry.captureEvent(event);
        }
    }

    // ---- settings ----

    public static boolean getSPBoolean(String key, boolean defValue) {
        // All preference helpers go through the one SPHelper instance, so plugins and app share
        // the same keys.
        return SPHelper.getInstance().getBoolean(key, defValue);
    }

    public static void setSPBoolean(String key, boolean value) {
        SPHelper.getInstance().setBoolean(key, value);
    }

    public static void setSPString(String key, String value) {
        SPHelper.getInstance().setString(key, value);
    }

    public static boolean getEnableNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public static int getReadConfigScreenDirection() {
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection;
    }

    public static RenderConfig getRenderConfig() {
        return ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
    }

    // ---- account ----

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    public static boolean isLoginSuccess() {
        return Account.getInstance().isLoggedIn();
    }

    public static boolean hasAccountFirstLoad() {
        return Account.getInstance().isRegistered();
    }

    public static void login(Activity activity) {
        login(activity, (Runnable) null);
    }

    public static void login(Activity activity, Runnable onLogin) {
        login(activity, null, onLogin);
    }

    static void login(Activity activity, Bundle args, final Runnable onLogin) {
        // When already logged in, onLogin runs at once on the caller's thread and no login page
        // opens.
        if (isLoginSuccess()) {
            if (onLogin != null) onLogin.run();
            return;
        }
        Activity from = activity != null ? activity : getCurrActivity();
        // With no activity given and none current, nothing opens and onLogin is never run.
        if (from == null) return;
        if (onLogin != null) {
            // Any earlier waiting callback is removed first, so only the latest onLogin survives.
            if (sPendingLoginCallback != null) Account.getInstance().removeAccountChangeCallback(sPendingLoginCallback);
            sPendingLoginCallback = new IAccountChangeCallback() {
                @Override
                public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
                    return false;
                }

                @Override
                public boolean onAfterAccountChange(String oldUserName, String newUserName) {
                    // Account changes that do not leave the user logged in are ignored, and the
                    // callback keeps waiting.
                    if (isLoginSuccess()) {
                        // The callback removes itself, so onLogin runs at most once.
                        Account.getInstance().removeAccountChangeCallback(this);
                        if (sPendingLoginCallback == this) sPendingLoginCallback = null;
                        // Runs on the UI thread, whichever thread reported the account change.
                        runOnUiThread(onLogin);
                    }
                    return false;
                }
            };
            Account.getInstance().addAccountChangeCallback(sPendingLoginCallback);
        }
        // The callback is registered before the login page starts, so a change made on that page
        // is not missed.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(from, ACTIVITY_LOGIN));
        if (args != null) intent.putExtras(args);
        from.startActivity(intent);
    }

    public static void addSignParam(Map<String, String> params) {
        RequestSigner.sign(params);
    }

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    // ---- behaviour events ----

    public static void clickEvent(Map<String, String> params, boolean sendNow, Object extra) {
        BEvent.clickEvent(params, sendNow, extra);
    }

    public static void showEvent(Map<String, String> params, boolean sendNow, Object extra) {
        BEvent.showEvent(params, sendNow, extra);
    }

    public static boolean getResultBySetPageInfo(Bundle pageInfo) {
        // Passes the bundle to setPageInfo and returns true only when the bundle is not null.
        setPageInfo(pageInfo);
        return pageInfo != null;
    }

    public static void setPageInfo(Bundle pageInfo) {
    }

    // ---- dialogs and toasts ----

    public static ReadHistoryModel getBookReadHistory(String bookId) {
        return ReadHistoryDatabase.getInstance().queryModel(bookId);
    }

    public static void showToast(String text) {
        APP.showToast(text);
    }

    public static void showToast(int textRes) {
        APP.showToast(textRes);
    }

    public static void showProgressDialog(Activity activity, String msg) {
        APP.showProgressDialog(msg);
    }

    public static void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public static void hideProgressDialog(Activity activity) {
        APP.hideProgressDialog();
    }

    public static void showDialog(String title, String msg, int buttonsRes, IDefaultFooterListener listener, Object data) {
        APP.showDialog(title, msg, buttonsRes, listener, data);
    }

    public static void checkPermissionIfNotRequest(String[] permissions, String rationale, Runnable onGranted,
                                                   Runnable onDenied, Runnable onSettings, Object data) {
        Activity activity = getCurrActivity();
        // Without a current activity the check uses the application context, but no request can be
        // shown.
        Context context = activity != null ? activity : getAppContext();
        boolean granted = true;
        // All permissions must be granted. One missing permission is enough to ask, and an empty
        // array counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            // When everything is already granted, onGranted runs at once on the caller's thread.
            if (onGranted != null) onGranted.run();
        } else if (activity != null) {
            PermissionHelper.requestPermissions(activity, permissions, new PermissionHelper.RequestCallback() {
                @Override
                public void onRequested(boolean allowed) {
                    // The request result picks onGranted or onDenied, and either may be null.
                    Runnable next = allowed ? onGranted : onDenied;
                    if (next != null) next.run();
                }
            });
        } else if (onDenied != null) {
            // Without an activity to ask from, a missing permission counts as denied.
            onDenied.run();
        }
    }

    // ---- pages ----

    public static void startActivityOrFragment(Activity activity, String url, Bundle args) {
        // A null activity falls back to the current activity before BookOpener opens the URL.
        BookOpener.startFragment(activity != null ? activity : getCurrActivity(), url, args);
    }

    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        BookOpener.startFragment(true, activity != null ? activity : getCurrActivity(), url, args, requestCode, animate);
    }

    public static void jumpToMainPage(Activity activity, int position) {
        // Falls back to the current activity and does nothing when there is none.
        Activity from = activity != null ? activity : getCurrActivity();
        if (from == null) return;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(from, ACTIVITY_BOOK_SHELF));
        // CLEAR_TOP with SINGLE_TOP brings a running bookshelf forward and clears what is above
        // it, instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("navPosition", position);
        from.startActivity(intent);
    }

    public static void jumpToBookStore(Activity activity, boolean refresh, int channelIndex) {
        // The flags are saved before jumping so the store page can read them. The refresh flag is
        // only ever set true here, never cleared.
        if (refresh) setSPBoolean("isRefreshBookStore", true);
        // The channel index is always saved as a string, even when refresh is false.
        setSPString("refreshBookStoreKey", String.valueOf(channelIndex));
        // The store opens as main-page position 1.
        jumpToMainPage(activity, 1);
    }

    public static void overridePendingTransition() {
        // Applies only to the current activity and does nothing when there is none.
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTopFragment(Object fragment) {
        List<?> fragments = null;
        // Both support and androidx fragments are handled. A fragment not attached to an activity,
        // or any other object, gives null.
        if (fragment instanceof Fragment && ((Fragment) fragment).getActivity() != null) {
            fragments = ((Fragment) fragment).getActivity().getSupportFragmentManager().getFragments();
        } else if (fragment instanceof androidx.fragment.app.Fragment
                && ((androidx.fragment.app.Fragment) fragment).getActivity() != null) {
            fragments = ((androidx.fragment.app.Fragment) fragment).getActivity().getSupportFragmentManager().getFragments();
        }
        if (fragments == null) return null;
        // Walks from the end of the manager's list and returns the first visible fragment.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Object top = fragments.get(i);
            if (top instanceof Fragment && ((Fragment) top).isVisible()
                    || top instanceof androidx.fragment.app.Fragment && ((androidx.fragment.app.Fragment) top).isVisible()) {
                // The cast is unchecked, so a caller that expects the wrong type gets a
                // ClassCastException where it uses the result.
                return (T) top;
            }
        }
        return null;
    }

    public static void enableGesture(boolean enable) {
        // Only ActivityBase pages have the gesture switch; on any other page the call does
        // nothing.
        if (getCurrActivity() instanceof ActivityBase) ((ActivityBase) getCurrActivity()).setGuestureEnable(enable);
    }

    // ---- network ----

    public static void getUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag) {
        // true maps to the CACHE_ELSE_NET request type and false to NET_ONLY.
        getUrlString(useCache ? HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType()
                : HttpChannel.CacheMode.NET_ONLY.getRequstType(), url, listener, tag);
    }

    public static void getUrlString(int requestType, String url, IPluginHttpListener listener, Object tag) {
        // Each request gets its own HttpChannel, so listeners and tags never mix between requests.
        channelFor(listener, tag).request(url, requestType, 1);
    }

    public static void postUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag, String body) {
        // A null body is sent as an empty byte array. The text is encoded with the platform
        // default charset, which is UTF-8 on Android.
        channelFor(listener, tag).post(url, body == null ? new byte[0] : body.getBytes());
    }

    public static void postUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag, String body, String charset) {
        postUrlString(useCache, url, listener, tag, body);
    }

    private static HttpChannel channelFor(final IPluginHttpListener listener, final Object tag) {
        // A new channel whose HttpEventListener2 events are adapted to IPluginHttpListener.
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // The HttpEvent object is dropped and the tag is passed as the only extra. With a
                // null listener, events are ignored.
                if (listener != null) listener.onHttpEvent(what, data, tag);
            }
        });
        return channel;
    }

    public static void loadImage(String url, ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        ZyImageLoader.getInstance().get(url, listener, width, height);
    }

    // ---- the shelf ----

    public static boolean isExistInBookshelf(int bookId) {
        return DBAdapter.getInstance().queryBookIDIsExist(bookId);
    }

    public static void addToBookShelf(int bookId) {
        addToBookShelf(bookId, false);
    }

    public static void addToBookShelf(int bookId, boolean showToast) {
        shelf.BookShelfHelper.addToShelf(bookId, showToast);
    }

    public static void addToBookShelf(int bookId, String bookName, boolean showToast) {
        shelf.BookShelfHelper.addToShelf(bookId, bookName, showToast);
    }

    public static void add2Bookshelf(Map<String, String> album) {
        LOG.I(TAG, "add2Bookshelf " + album + ": the voice plug-in is not installed");
    }

    public static Object[] getDownloadInfo(Serializable task) {
        return null;
    }

    public static void startCurrDownloadTask() {
        LOG.I(TAG, "startCurrDownloadTask: the store plug-in is not installed");
    }

    public static void invokeJavascriptActionDoCommend(String command) {
        new JavascriptAction().do_command(command);
    }

    // ---- the voice player (the store plug-in's player) ----

    public static void addPlayStateCallback(OnPlayStateChangedListener listener) {
        // Listeners are kept by VoicePlayer, so each one added should be removed with
        // removePlayStateCallback.
        VoicePlayer.getInstance().addListener(listener);
    }

    public static void removePlayStateCallback(OnPlayStateChangedListener listener) {
        VoicePlayer.getInstance().removeListener(listener);
    }

    public static int getPlayStateClub() {
        return VoicePlayer.getInstance().getState();
    }

    public static Bundle getCurPlayTaskerClub() {
        return VoicePlayer.getInstance().getPlaying();
    }

    public static Bundle getLastPlayTasker(int bookId) {
        return VoicePlayer.getInstance().getLastPlayed(bookId);
    }

    public static List<ChapterBean> getPlayList() {
        return VoicePlayer.getInstance().getPlayList();
    }

    @SuppressWarnings("unchecked")
    public static void setPlaylist(List chapters, int playIndex) {
        VoicePlayer.getInstance().setPlayList(chapters);
    }

    public static float getSpeed() {
        return sSpeed;
    }

    public static void setSpeed(float speed) {
        sSpeed = speed;
    }

    public static void play(int bookId, String bookName, int chapterId, String chapterName, Object extra) {
        // extra is used as the book type only when it is an Integer: 2 gives 2, while the string
        // "2" or null gives 0.
        VoicePlayer.getInstance().play(bookId, bookName, chapterId, chapterName, extra instanceof Integer ? (Integer) extra : 0, 0);
    }

    public static void playByListenType(int bookId, String playSource, int chapterId, String chapterName, int bookType, int listenType) {
        // Plays with no book name and a start value of 0, the slot where playCanQuickClick passes
        // its progress.
        VoicePlayer.getInstance().play(bookId, null, chapterId, chapterName, bookType, 0);
    }

    public static void playCanQuickClick(int bookId, int chapterId, boolean play, float progress, int bookType, boolean fromHistory, int listenType) {
        // The progress is truncated to an int, so 12.9 becomes 12. When play is false, playback
        // starts and is paused right away, leaving the chapter positioned but silent.
        VoicePlayer.getInstance().play(bookId, null, chapterId, null, bookType, (int) progress);
        if (!play) VoicePlayer.getInstance().pause();
    }

    public static void resumeBookClub(int bookId, int chapterId, int bookType, boolean play) {
        // Hands over to VoicePlayer.resume, which gets the play flag as given.
        VoicePlayer.getInstance().resume(bookId, chapterId, bookType, play);
    }

    public static void pauseBookClub() {
        VoicePlayer.getInstance().pause();
    }

    public static void pause() {
        VoicePlayer.getInstance().pause();
    }

    public static void stop() {
        VoicePlayer.getInstance().stop();
    }

    public static void fetchSameAudioInfo(String bookId) {
        VoicePlayer.getInstance().fetchSameAudioInfo(bookId);
    }

    public static void order(Object request, int flag, Object listener) {
        VoicePlayer.getInstance().order(request, listener);
    }

    public static void addViewAudioPlayEntry(View menuView) {
    }

    public static void removeViewAudioPlayEntry(View menuView) {
    }
}
