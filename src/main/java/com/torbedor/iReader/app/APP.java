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

/**
 * 应用级的状态与入口：上下文、当前页面、消息、提示、对话框、启动时的初始化
 */
public class APP {

    /**
     * 对话框、进度框被取消时的回调；obj 是显示时交给它的对象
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
    /** 本次阅读的时长（秒），-1 表示没有待发的阅读奖励 */
    public static int mReadBookTime = -1;
    /** 当前打开的书从哪里打开 */
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;
    public static Activity welcomeActivity;
    /** 书架的 Handler，书架在时由书架设置 */
    public static Handler mBookShelfHandler;

    private static WeakReference<Activity> sCurrActivity;
    private static WeakReference<Object> sCurrentFragment;
    private static boolean sSwitchUser;
    private static BookItem sReDownloadBookItem;
    private static Handler sMainHandler;
    private static HandlerThread sWebViewThread;
    private static WebView sTimerWebView;
    private static boolean sReceiversRegistered;

    // ---------------------------------------------------------------- 上下文

    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * 按名字取字符串资源，没有这个资源时为 defaultValue
     */
    public static String getString(String name, String defaultValue) {
        int id = name == null || name.length() == 0 ? 0 : getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? defaultValue : getString(id);
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    // ---------------------------------------------------------------- 当前页面

    public static Activity getCurrActivity() {
        return sCurrActivity == null ? null : sCurrActivity.get();
    }

    public static void setCurrActivity(Activity activity) {
        sCurrActivity = activity == null ? null : new WeakReference<Activity>(activity);
    }

    public static boolean isTopActivity(Activity activity) {
        return activity != null && activity == getCurrActivity();
    }

    /**
     * 记下当前显示的 Fragment
     */
    public static void setCurrentFragment(Object fragment) {
        sCurrentFragment = fragment == null ? null : new WeakReference<Object>(fragment);
    }

    public static Object getCurrentFragment() {
        return sCurrentFragment == null ? null : sCurrentFragment.get();
    }

    /**
     * 页面销毁后不再把它当作当前页面
     */
    public static void watch(Object destroyed) {
        if (destroyed != null && destroyed == getCurrentFragment()) {
            sCurrentFragment = null;
        }
    }

    private static ActivityBase currActivityBase() {
        Activity activity = getCurrActivity();
        return activity instanceof ActivityBase ? (ActivityBase) activity : null;
    }

    // ---------------------------------------------------------------- 消息

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * 当前页面的 Handler（消息交给页面处理）；没有页面时为主线程 Handler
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
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        Handler handler = getCurrHandler();
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    public static void sendMessageDelay(int what, Object obj, long delayMillis) {
        Handler handler = getCurrHandler();
        handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
    }

    public static void removeMessage(int what) {
        getCurrHandler().removeMessages(what);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    // ---------------------------------------------------------------- 提示与对话框

    public static void showToast(final CharSequence text) {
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

    /**
     * 在当前页面上显示进度框，取消时以 obj 回调 cancelCallback
     */
    public static void showProgressDialog(final String msg, final CancelCallback cancelCallback, final Object obj) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ActivityBase activity = currActivityBase();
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
                if (activity != null) {
                    activity.hideProgressDialog();
                }
            }
        });
    }

    /**
     * 取消、确定两个按钮的对话框
     */
    public static void showDialog(String title, String msg, IDefaultFooterListener listener, Object data) {
        showDialog(title, msg, R.array.alert_btn_d, listener, data);
    }

    /**
     * 在当前页面上显示对话框，buttonsRes 是按钮文字数组；按钮结果交给 listener，data 不为 null 时代替结果里的对象
     */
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
                activity.setDialogEventListener(listener, data);
                activity.getAlertDialogController().showDialog(activity, msg, title, buttonsRes, cancelable);
            }
        });
    }

    /**
     * 只有一个确认按钮的对话框
     */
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
                controller.showDialog(activity, msg, title, R.array.open_notebook_error_i_know,
                        cancelable == null || cancelable);
            }
        });
    }

    /**
     * 列表快速滑动时暂停加载图片，停下后恢复；listener 照常收到滑动事件
     */
    public static void setPauseOnScrollListener(AbsListView view) {
        setPauseOnScrollListener(view, null);
    }

    public static void setPauseOnScrollListener(AbsListView view, final AbsListView.OnScrollListener listener) {
        if (view == null) {
            return;
        }
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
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

    /**
     * 把几本书放进一个新书单：输入书单名后创建，有书没能放入时对话框里说明；callback 为 null 时结果以提示告知
     */
    public static void showAdd2BookListDialog(final Activity activity, boolean hasExcluded, final String desc,
                                              final String[] bookIds, final BookListService.BookListCallback callback) {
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
                        String name = input.getText().toString().trim();
                        if (name.length() == 0) {
                            showToast(R.string.book_list_general__input_null);
                            return;
                        }
                        showProgressDialog(getString(R.string.bksh_dialog_processing));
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
        if (hasExcluded) {
            builder.setMessage(R.string.book_list__general__local_book_can_not_add_to_book_list);
        }
        builder.show();
    }

    // ---------------------------------------------------------------- 页面跳转

    /**
     * 从当前页面打开；没有页面时从应用打开（新任务）
     */
    public static void startActivity(Intent intent) {
        Activity activity = getCurrActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }

    /**
     * 用系统浏览器打开 url，打开了返回 true
     */
    public static boolean openURLByBrowser(String url) {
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

    // ---------------------------------------------------------------- 用户与书

    public static boolean isSwitchUser() {
        return sSwitchUser;
    }

    public static void setSwitchUser(boolean switchUser) {
        sSwitchUser = switchUser;
    }

    /**
     * 新人弹窗再次出现前要隔的天数，0 不限
     */
    public static int getRenewDay() {
        return SPHelper.getInstance().getInt("new_user_renew_day", 0);
    }

    /**
     * 记下打开出错、需要重新下载的书
     */
    public static void setReDownloadBookItem(BookItem bookItem) {
        sReDownloadBookItem = bookItem;
    }

    /**
     * 书打开后清掉为这次打开记下的来源
     */
    public static void clearBookStatus() {
        mCurOpenReadFrom = null;
        mCurOpenReadBillboard = null;
    }

    // ---------------------------------------------------------------- 初始化

    /**
     * 行为统计开始收集
     */
    public static void initBEvent() {
        BEvent.init(getAppContext());
    }

    /**
     * 网页用的后台线程
     */
    public static synchronized void initWebViewThread() {
        if (sWebViewThread == null) {
            sWebViewThread = new HandlerThread("WebView");
            sWebViewThread.start();
        }
    }

    private static WebView timerWebView() {
        if (sTimerWebView == null) {
            sTimerWebView = new WebView(getAppContext());
        }
        return sTimerWebView;
    }

    /**
     * 暂停所有网页的计时器（书城不可见时）
     */
    public static void pauseWebViewTimers() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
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

    /**
     * 第一次安装后装上应用自带的插件
     */
    public static void initPlugin() {
        PluginManager.installAssetPluginOnThread();
    }

    /**
     * 欢迎页：读取设备信息
     */
    public static void initAPPOnWelcome() {
        DeviceInfor.initTelepone(getAppContext());
        Device.loadDeviceInfo();
    }

    /**
     * 欢迎页的后台线程：建好应用的目录
     */
    public static void initOnThread() {
        PATH.init();
        PATH.getBookDir();
        PATH.getCacheDir();
        PATH.getCoverDir();
        // the pages the app ships for its folders (the reader's fee page templates) go into them once
        try {
            for (String name : getAppContext().getAssets().list("covers")) {
                if (!FILE.isExist(PATH.getCoverDir() + name)) {
                    FILE.copy(getAppContext().getAssets().open("covers/" + name), PATH.getCoverDir() + name);
                }
            }
        } catch (java.io.IOException e) {
            LOG.e(e);
        }
    }

    /**
     * 开屏广告前初始化广告 SDK
     */
    public static void initAdManager() {
        AdSdkInitHelper.INSTANCE.init(getAppContext());
    }

    /**
     * 页面可见时初始化广告 SDK（已初始化过则不再做）
     */
    public static void initDJAdSDK(String from) {
        LOG.D(LOG.DJ_APM_INIT_AD_SDK, "init ad sdk from " + from);
        AdSdkInitHelper.INSTANCE.init(getAppContext());
    }

    /**
     * 配置是否允许第三方开屏广告（不看时段）
     */
    public static boolean enableThirdAdNotConsideringTime() {
        return SPHelper.getInstance().getBoolean("SKThirdAdEnable", true);
    }

    /**
     * 现在是否在允许第三方开屏广告的时段内（开始、结束小时，结束不含）
     */
    public static boolean isInThirdTime() {
        int start = SPHelper.getInstance().getInt("SKThirdAdStartHour", 0);
        int end = SPHelper.getInstance().getInt("SKThirdAdEndHour", 24);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return start <= end ? hour >= start && hour < end : hour >= start || hour < end;
    }

    /**
     * Android N 起网络变化只能动态注册监听：网络变化时让当前页面知道
     */
    public static synchronized void registerBroadcastReceiversIfAboveAndroidN(Context context) {
        if (sReceiversRegistered || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        sReceiversRegistered = true;
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                LOG.I(TAG, "network available, type " + Device.getNetType());
            }

            @Override
            public void onLost(Network network) {
                LOG.I(TAG, "network lost");
            }
        });
    }

    // ---------------------------------------------------------------- 退出

    public static void onAppExit() {
        onAppExit(true, false);
    }

    /**
     * 退出：关掉当前页面；restart 时重新打开启动页，killProcess 时随后结束进程
     */
    public static void onAppExit(boolean killProcess, boolean restart) {
        Activity activity = getCurrActivity();
        setCurrActivity(null);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        if (restart) {
            Intent launch = getAppContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getAppContext().startActivity(launch);
            }
        }
        if (killProcess) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    killProcessWhenExit();
                }
            });
        }
    }

    public static void killProcessWhenExit() {
        Process.killProcess(Process.myPid());
    }
}
