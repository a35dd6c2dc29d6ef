/*
 * Static hub for app-wide state and services. It keeps weak references to the current activity and
 * fragment, and routes messages, toasts, progress dialogs and alert dialogs to the current
 * ActivityBase, falling back to the application handler or a main-thread Handler made on first
 * use. UI work goes through runOnMain, so these helpers may be called from any thread. It also
 * holds startup steps, third-party ad time checks, and the exit path that finishes the activity,
 * can relaunch the app and then kills the process. The many public static flags are shared state
 * that other classes set and read.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Toast;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.AdSdkInitHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.vellelor.iReaderFree.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import service.ApiResult;
import service.BookListService;

public class APP {

    /**
     * Base cancel callback; the five sub-interfaces below add no methods, so any of them can be
     * passed where a CancelCallback is expected, as in showProgressDialog.
     */
    public interface CancelCallback {
        void onCancel(Object obj);
    }

    public interface CancelListener extends CancelCallback {
    }

    public interface DialogCancelListener extends CancelCallback {
    }

    public interface OnDialogCancelListener extends CancelCallback {
    }

    public interface OnDialogEventListener extends CancelCallback {
    }

    public interface OnProgressCancelListener extends CancelCallback {
    }

    private static final String TAG = "APP";

    /**
     * volatile, so a write on one thread is visible to reads on others.
     */
    public static volatile boolean mCalledOnCreate = false;
    public static boolean isFirstLaunchAfterInstall = false;
    public static boolean isStartBookShelf = false;
    public static boolean isScreenPortrait = true;
    public static boolean isInMultiWindowMode = false;
    public static boolean isInMultiWindowBottom = false;
    public static boolean isContinueReadHasShow = false;
    public static boolean isLoadTTS = false;
    public static boolean isTTSReInstall = false;
    public static boolean isNeedKillProcess = false;
    public static boolean mIsSeeVideo = false;
    public static boolean mIsShowingAd = false;
    public static boolean mNeedRefreshReadTime = false;
    public static boolean mGoToBookStoreTab = false;
    public static boolean mIsNocketStartAppPushSuccess = false;
    public static int mReadBookTime = -1;
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;
    public static Activity welcomeActivity;
    public static Handler mBookShelfHandler;

    /**
     * Weak references let a finished activity or fragment be garbage collected, so readers must
     * expect null.
     */
    private static WeakReference<Activity> sCurrActivity;
    private static WeakReference<Object> sCurrentFragment;
    private static boolean sSwitchUser;
    /**
     * Created on first use by mainHandler and reused afterwards.
     */
    private static Handler sMainHandler;
    private static HandlerThread sWebViewThread;
    private static WebView sTimerWebView;
    /**
     * Set once the network callback is registered, so later calls skip registering it again.
     */
    private static boolean sReceiversRegistered;

    // ---------------------------------------------------------------- context

    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(String name, String defaultValue) {
        // getIdentifier returns 0 when no string resource has that name, so a null, empty or
        // unknown name yields defaultValue.
        int id = name == null || name.length() == 0 ? 0 : getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? defaultValue : getString(id);
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    // ---------------------------------------------------------------- current page

    public static Activity getCurrActivity() {
        return sCurrActivity == null ? null : sCurrActivity.get();
    }

    public static void setCurrActivity(Activity activity) {
        // Passing null clears the reference instead of wrapping null.
        sCurrActivity = activity == null ? null : new WeakReference<Activity>(activity);
    }

    public static boolean isTopActivity(Activity activity) {
        // Identity check against the current activity; false when either one is null or the
        // activity has been collected.
        return activity != null && activity == getCurrActivity();
    }

    public static void setCurrentFragment(Object fragment) {
        sCurrentFragment = fragment == null ? null : new WeakReference<Object>(fragment);
    }

    public static Object getCurrentFragment() {
        return sCurrentFragment == null ? null : sCurrentFragment.get();
    }

    public static void watch(Object destroyed) {
        // Clears only when the destroyed object is still the current fragment, so a fragment set
        // after it is kept.
        if (destroyed != null && destroyed == getCurrentFragment()) {
            sCurrentFragment = null;
        }
    }

    private static ActivityBase currActivityBase() {
        Activity activity = getCurrActivity();
        // Null when no activity is current or it is not an ActivityBase; the dialog helpers below
        // then skip their work.
        return activity instanceof ActivityBase ? (ActivityBase) activity : null;
    }

    // ---------------------------------------------------------------- messages

    private static synchronized Handler mainHandler() {
        // Synchronized lazy creation, so concurrent first callers share one Handler bound to the
        // main looper.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Tries the current ActivityBase's handler, then the application's, then the main-thread
     * handler, so the result is never null and the send helpers can use it directly.
     */
    public static Handler getCurrHandler() {
        ActivityBase activity = currActivityBase();
        Handler handler = activity == null ? null : activity.getHandler();
        if (handler == null) {
            IreaderApplication application = IreaderApplication.getInstance();
            handler = application == null ? null : application.getHandler();
        }
        return handler == null ? mainHandler() : handler;
    }

    public static void sendMessage(Message msg) {
        getCurrHandler().sendMessage(msg);
    }

    public static void sendEmptyMessage(int what) {
        getCurrHandler().sendEmptyMessage(what);
    }

    public static void sendMessage(int what, Object obj) {
        Handler handler = getCurrHandler();
        // obtainMessage takes a pooled Message that is already targeted at this handler.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        Handler handler = getCurrHandler();
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    public static void sendMessageDelay(int what, Object obj, long delayMillis) {
        Handler handler = getCurrHandler();
        // The delay counts from now in milliseconds; removeMessage reaches this message only if
        // the same handler is still current then.
        handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
    }

    public static void removeMessage(int what) {
        getCurrHandler().removeMessages(what);
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the task runs at once, before this returns; from any other thread it
        // is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    // ---------------------------------------------------------------- toasts and dialogs

    public static void showToast(final CharSequence text) {
        // Null or empty text shows nothing and posts no work.
        if (text == null || text.length() == 0) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static void showProgressDialog(String msg) {
        showProgressDialog(msg, null, null);
    }

    public static void showProgressDialog(String msg, CancelCallback cancelCallback) {
        showProgressDialog(msg, cancelCallback, null);
    }

    public static void showProgressDialog(final String msg, final CancelCallback cancelCallback, final Object obj) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ActivityBase activity = currActivityBase();
                // Skipped when there is no current ActivityBase or it is finishing, so a call
                // during teardown shows nothing.
                if (activity != null && !activity.isFinishing()) {
                    activity.showProgressDialog(msg, cancelCallback, obj);
                }
            }
        });
    }

    public static void hideProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ActivityBase activity = currActivityBase();
                // Unlike the show path there is no finishing check, so a closing activity can
                // still hide its dialog.
                if (activity != null) {
                    activity.hideProgressDialog();
                }
            }
        });
    }

    public static void showDialog(String title, String msg, IDefaultFooterListener listener, Object data) {
        // Defaults to the alert_btn_d button set and a cancelable dialog.
        showDialog(title, msg, R.array.alert_btn_d, listener, data);
    }

    public static void showDialog(String title, String msg, int buttonsRes, IDefaultFooterListener listener, Object data) {
        showDialog_custom(title, msg, buttonsRes, listener, true, data);
    }

    public static void showDialog_custom(final String title, final String msg, final int buttonsRes,
                                         final IDefaultFooterListener listener, final boolean cancelable, final Object data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ActivityBase activity = currActivityBase();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Listener and data are stored on the activity before showing, so the dialog's
                // button events reach this listener.
                activity.setDialogEventListener(listener, data);
                activity.getAlertDialogController().showDialog(activity, msg, title, buttonsRes, cancelable);
            }
        });
    }

    public static void showDialog_OK_new(final String title, final String msg, final IDefaultFooterListener listener,
                                         final Boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ActivityBase activity = currActivityBase();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                AlertDialogController controller = activity.getAlertDialogController();
                controller.setListenerResult(listener);
                // A null cancelable is treated as true.
                controller.showDialog(activity, msg, title, R.array.open_notebook_error_i_know,
                        cancelable == null || cancelable);
            }
        });
    }

    public static void setPauseOnScrollListener(AbsListView view) {
        setPauseOnScrollListener(view, null);
    }

    public static void setPauseOnScrollListener(AbsListView view, final AbsListView.OnScrollListener listener) {
        if (view == null) {
            return;
        }
        // Replaces any scroll listener already set on the view; pass the old one as listener to
        // keep its callbacks.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading pauses only while flinging; every other state, including idle and
                // touch scrolling, resumes it.
                VolleyLoader.getInstance().setPauseWork(scrollState == SCROLL_STATE_FLING);
                if (listener != null) {
                    listener.onScrollStateChanged(absListView, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    listener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public static void showAdd2BookListDialog(final Activity activity, boolean hasExcluded, final String desc,
                                              final String[] bookIds, final BookListService.BookListCallback callback) {
        // No dialog for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.book_list_add_to_book_list_dialog__create_new)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed; a blank name shows a toast and returns, and the
                        // dialog still closes because the positive button dismisses it.
                        String name = input.getText().toString().trim();
                        if (name.length() == 0) {
                            showToast(R.string.book_list_general__input_null);
                            return;
                        }
                        showProgressDialog(getString(R.string.bksh_dialog_processing));
                        // A caller's callback replaces the default one below, and only the default
                        // one hides the progress dialog and shows the result toast.
                        BookListService.getInstance().createBookList(1, name, desc, bookIds,
                                callback != null ? callback : new BookListService.BookListCallback() {
                                    @Override
                                    public void onCreateSuccess(ApiResult<Integer> result) {
                                        hideProgressDialog();
                                        showToast(R.string.booklist_create_success);
                                    }

                                    @Override
                                    public void onCreateError(int code, String message) {
                                        hideProgressDialog();
                                        showToast(message);
                                    }
                                });
                    }
                });
        // The extra message line appears only when hasExcluded is true.
        if (hasExcluded) {
            builder.setMessage(R.string.book_list__general__local_book_can_not_add_to_book_list);
        }
        builder.show();
    }

    // ---------------------------------------------------------------- navigation

    public static void startActivity(Intent intent) {
        Activity activity = getCurrActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        } else {
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only on this fallback path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }

    public static boolean openURLByBrowser(String url) {
        // Only http and https URLs are opened; anything else, null included, returns false without
        // starting anything.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (RuntimeException e) {
            LOG.e(e);
            return false;
        }
    }

    // ---------------------------------------------------------------- user and books

    public static boolean isSwitchUser() {
        return sSwitchUser;
    }

    public static void setSwitchUser(boolean switchUser) {
        sSwitchUser = switchUser;
    }

    public static int getRenewDay() {
        // Stored value, 0 when the key is unset.
        return SPHelper.getInstance().getInt("new_user_renew_day", 0);
    }

    public static void setReDownloadBookItem(BookItem bookItem) {
    }

    public static void clearBookStatus() {
        mCurOpenReadFrom = null;
        mCurOpenReadBillboard = null;
    }

    // ---------------------------------------------------------------- init

    public static void initBEvent() {
        BEvent.init(getAppContext());
    }

    public static synchronized void initWebViewThread() {
        // The thread is started only once; later calls find it and return.
        if (sWebViewThread == null) {
            sWebViewThread = new HandlerThread("WebView");
            sWebViewThread.start();
        }
    }

    private static WebView timerWebView() {
        // Created lazily and reached only through runOnMain, since a WebView must be created and
        // used on the main thread.
        if (sTimerWebView == null) {
            sTimerWebView = new WebView(getAppContext());
        }
        return sTimerWebView;
    }

    public static void pauseWebViewTimers() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // pauseTimers acts on the whole process, so it pauses JavaScript timers, layout
                // and parsing for every WebView, not just this hidden one.
                timerWebView().pauseTimers();
            }
        });
    }

    public static void resumeWebViewTimers() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                timerWebView().resumeTimers();
            }
        });
    }

    public static void initPlugin() {
        PluginManager.installAssetPluginOnThread();
    }

    public static void initAPPOnWelcome() {
        DeviceInfor.initTelepone(getAppContext());
        Device.loadDeviceInfo();
    }

    public static void initOnThread() {
        PATH.init();
        PATH.getBookDir();
        PATH.getCacheDir();
        PATH.getCoverDir();
        // the pages the app ships for its folders (the reader's fee page templates) go into them once
        try {
            // Each asset under covers is copied into the cover directory only when no file of that
            // name exists there, so an existing file is never overwritten.
            for (String name : getAppContext().getAssets().list("covers")) {
                if (!FILE.isExist(PATH.getCoverDir() + name)) {
                    FILE.copy(getAppContext().getAssets().open("covers/" + name), PATH.getCoverDir() + name);
                }
            }
        } catch (java.io.IOException e) {
            // An IOException ends the loop, so later assets stay uncopied until the next run; the
            // error is only logged.
            LOG.e(e);
        }
    }

    public static void initAdManager() {
        // Both ad init entry points share AdSdkInitHelper's once-only guard, so repeat calls do
        // nothing.
        AdSdkInitHelper.INSTANCE.init(getAppContext());
    }

    public static void initDJAdSDK(String from) {
        // The caller's tag is logged on every call, even when the SDKs are already initialized.
        LOG.D(LOG.DJ_APM_INIT_AD_SDK, "init ad sdk from " + from);
        AdSdkInitHelper.INSTANCE.init(getAppContext());
    }

    public static boolean enableThirdAdNotConsideringTime() {
        // True when the key is unset.
        return SPHelper.getInstance().getBoolean("SKThirdAdEnable", true);
    }

    public static boolean isInThirdTime() {
        int start = SPHelper.getInstance().getInt("SKThirdAdStartHour", 0);
        int end = SPHelper.getInstance().getInt("SKThirdAdEndHour", 24);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour window includes start, excludes end and may wrap past midnight. With start 22
        // and end 6, hours 23 and 3 pass and hour 12 fails. The defaults 0 and 24 admit every
        // hour, and equal start and end admit none.
        return start <= end ? hour >= start && hour < end : hour >= start || hour < end;
    }

    public static synchronized void registerBroadcastReceiversIfAboveAndroidN(Context context) {
        // registerDefaultNetworkCallback exists only from API 24 (N), so older devices return
        // here.
        if (sReceiversRegistered || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns without setting the flag, so a later call can try again.
        if (manager == null) {
            return;
        }
        // The flag is set before registering, and the method is synchronized, so two callers
        // cannot both register.
        sReceiversRegistered = true;
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Both callbacks only log and change no state.
                LOG.I(TAG, "network available, type " + Device.getNetType());
            }

            @Override
            public void onLost(Network network) {
                LOG.I(TAG, "network lost");
            }
        });
    }

    // ---------------------------------------------------------------- exit

    public static void onAppExit() {
        // The default exit kills the process and does not relaunch.
        onAppExit(true, false);
    }

    public static void onAppExit(boolean killProcess, boolean restart) {
        Activity activity = getCurrActivity();
        // Cleared first, so helpers called while the activity finishes no longer route to it.
        setCurrActivity(null);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        if (restart) {
            Intent launch = getAppContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                // CLEAR_TASK together with NEW_TASK starts the launch activity in a fresh task and
                // clears the old one.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getAppContext().startActivity(launch);
            }
        }
        if (killProcess) {
            // The kill is posted to the main handler, so it runs only after the current
            // main-thread message, after the finish and relaunch calls above have returned.
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    killProcessWhenExit();
                }
            });
        }
    }

    public static void killProcessWhenExit() {
        // Ends this process at once, so no code after it runs.
        Process.killProcess(Process.myPid());
    }
}
