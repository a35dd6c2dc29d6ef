/*
 * Coordinates the new-user red packet dialog through a process-wide singleton. requestNewUserInfo
 * checks its guards and starts a NewUserRequest, and that request's callbacks parse the reply,
 * save status through NewUserDataStore and then show a dialog, schedule a retry or report an error
 * through NewUserTracker. Retries and deferred shows run as messages on a main-looper Handler, and
 * the static retryCount is shared by scheduling, tracking and ShowRedPacketDialogTask. Display is
 * posted to the UI thread as a ShowRedPacketDialogTask, or parked in the store while the welcome
 * screen is in front. The dialog's click listeners call back into updateDialogStatus,
 * notifyWebRedPacketClick and navigateToWelfare.
 */
package com.torbedor.iReader.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.app.vod.scene.ui.guanyue.ShortPlayActivity;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.PluginInstallHelper;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZYViewUtil;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.user.model.NewUserStatusBean;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import e8.BookOpener;
import tracking.NewUserEventCode;

/**
 * Implements the request callbacks, so NewUserRequest.requestInfo(this) sends each outcome back to
 * this instance.
 */
public class NewUserDialogHelper implements NewUserRequest.NewUserRequestCallback {

    /**
     * Volatile, so the double-checked locking in getInstance gives other threads a fully
     * constructed helper.
     */
    private static volatile NewUserDialogHelper instance;
    public static final String TAG = "NewUserDialogHelper";
    /**
     * 请求失败时，最大重试次数
     */
    private static long maxRetryCount = 3L;
    /**
     * Delay before re-requesting when a reply lacked the new-user task: 2000 × 60 = 120000 ms,
     * which is two minutes.
     */
    private static long retryDelayMs = 2000L * 60;

    /**
     * 当前重试次数
     */
    static int retryCount = 0;

    /**
     * Bound to the main looper, so every retry and deferred-show message runs on the UI thread,
     * whichever thread posted it.
     */
    private Handler handler;

    /**
     * Every state accessor below delegates to this store behind the isStoreReady check.
     */
    private final NewUserDataStore dataStore;
    private final NewUserRequest request;
    private final NewUserTracker tracker;


    /**
     * Message 187001 re-requests without counting a retry. Message 187002 counts a retry first.
     * Message 187003 shows the cached task on the bookshelf unless the stored dialog status is 4,
     * the value OpenPacketClickListener saves when the packet is opened.
     */
    public NewUserDialogHelper() {
        Looper mainLooper = Looper.getMainLooper();
        handler = new Handler(mainLooper) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 187001:
                        requestNewUserInfo();
                        break;
                    // 请求失败需要重试时
                    case 187002:
                        // Incremented before the request, so if this retry also fails,
                        // scheduleRetry sees the new count and picks the next delay.
                        retryCount++;
                        requestNewUserInfo();
                        break;
                    case 187003:
                        // Targets the activity held in ActivityBookShelf.sInstance rather than the
                        // current activity. Nothing is shown when that reference is empty, no
                        // status exists, or the packet was already opened.
                        if (getBookShelfActivity() != null && getStatusBean() != null
                                && getStatusBean().getDialogStatus() != 4) {
                            showDialog(getBookShelfActivity(), getTaskBean(), "exit_to_shelf");
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        dataStore = new NewUserDataStore();
        request = new NewUserRequest();
        tracker = new NewUserTracker();
    }


    /**
     * Returns the current plugin activity's fully qualified class name, or an empty string when
     * there is none, so tracking fields and source tags never receive null.
     */
    static String getCurrActivityName() {
        if (PluginRely.getCurrActivity() != null
                && PluginRely.getCurrActivity().getClass() != null) {
            if (!TextUtils.isEmpty(PluginRely.getCurrActivity().getClass().getName())) {
                return PluginRely.getCurrActivity().getClass().getName();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Creates the helper on first use; the second null check inside the lock stops two racing
     * callers from each building one.
     */
    public static NewUserDialogHelper getInstance() {
        if (instance == null) {
            synchronized (NewUserDialogHelper.class) {
                if (instance == null) {
                    instance = new NewUserDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * All logs share TAG and a fixed prefix, so the whole new-user flow can be filtered as one
     * stream.
     */
    public static void log(String msg) {
        LOG.W(TAG, "【新人弹窗】" + msg);
    }

    /**
     * 获取用户状态Json
     */
    public String getUserStatusJson() {
        // Returns an empty string, not null, when the store is absent; updateDialogStatus treats
        // empty as no saved status.
        String result = "";
        if (isStoreReady()) {
            result = dataStore.getUserStatusJson();
        }
        return result;
    }

    /**
     * 获取缓存的 webview， 便于 js 调取
     */
    public WebView getWebView() {
        log("获取 webview  ");
        WebView result = null;
        if (isStoreReady()) {
            result = dataStore.getWebView();
        }
        return result;
    }

    /**
     * 跳转福利页
     */
    public void navigateToWelfare(Activity activity) {
        log("gotoWelfarePage 开始跳转福利页");
        // There are three paths. The bookshelf opens the welfare plugin page. The TXT reader and
        // short-play screens open the welfare URL as a new page. Any other activity only opens the
        // plugin page, without resetting state.
        if (activity instanceof ActivityBookShelf) {
            // 这里需要分两种情况 是否登录
            if (!PluginRely.isLoginSuccess()) {
                Bundle b = new Bundle();
                if (getTaskBean() != null && getTaskBean().getExtra() != null) {
                    // Uses the same amount call the dialog uses, keyed on whether the retention
                    // offer was already shown, so the login extra matches the displayed amount.
                    b.putString("login_reward", getTaskBean().getStrRedPackAmount(getStatusBean().retentionDone));
                }
                if (getTaskBean() != null && !TextUtils.isEmpty(getTaskBean().getShowAmount()) && getTaskBean().getExtra() != null) {
                    // The guard checks getShowAmount and getExtra(), since this line reads getExtra().
                    b.putString("login_reward_month", getTaskBean().getExtra().getExpected_income() + "");
                }
                final Activity finalActivity = activity;
                MineRely.login(activity, b, new Runnable() {
                    @Override
                    public void run() {
                        // isInWelfare stops a second welfare page from being stacked when the user
                        // is already on it.
                        if (!PluginRely.isInWelfare()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("param_welfare_page_new_user_do_task", true);
                            PluginInstallHelper.openPage(finalActivity, "welfare", bundle);
                        }
                        // The store is cleared through NewUserDataStore.reset before
                        // NewUserDialogKt is asked to show after 1000 ms.
                        resetState();
                        // 退出当前 dialog后, 进入任务页后 添加延时
                        NewUserDialogKt.Companion.show(1000L, null);
                    }
                });
                return;
            }
            if (!PluginRely.isInWelfare()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("param_welfare_page_new_user_do_task", true);
                PluginInstallHelper.openPage(activity, "welfare", bundle);
            }
            resetState();
            // The task bean decides between an ad dialog after 500 ms and a local refresh
            // broadcast for a welfare page that is already open.
            if (getTaskBean().enableShowNewUserAdDialog()) {
                // 需要弹出广告弹窗
                NewUserDialogKt.Companion.show(500L, null);
            } else {
                // 刷新福利页数据
                sendWelfareRefreshBroadcast();
            }
        } else if (activity instanceof Activity_BookBrowser_TXT || activity instanceof ShortPlayActivity) {
            // Uses the same login gate as the bookshelf branch, but after login it opens the
            // welfare URL through openWelfarePage instead of the plugin page.
            if (!PluginRely.isLoginSuccess()) {
                Bundle b = new Bundle();
                if (getTaskBean() != null && getTaskBean().getExtra() != null) {
                    b.putString("login_reward", getTaskBean().getStrRedPackAmount(getStatusBean().retentionDone));
                }
                if (getTaskBean() != null && !TextUtils.isEmpty(getTaskBean().getShowAmount()) && getTaskBean().getExtra() != null) {
                    b.putString("login_reward_month", getTaskBean().getExtra().getExpected_income() + "");
                }
                final Activity finalActivity = activity;
                MineRely.login(activity, b, new Runnable() {
                    @Override
                    public void run() {
                        openWelfarePage(finalActivity);
                        resetState();
                    }
                });
                return;
            } else {
                openWelfarePage(activity);
                resetState();
            }
        } else {
            // Fallback for other screens: no login check and no resetState.
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_welfare_page_new_user_do_task", true);
            PluginInstallHelper.openPage(activity, "welfare", bundle);
        }
    }

    /**
     * Opens URL_WELFARE_DEFAULT through BookOpener as a new activity, with the welfare page name
     * attached as the event page parameter.
     */
    private void openWelfarePage(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString("event_parameter_page", "福利");
        BookOpener.openUrl(true, activity, URL.URL_WELFARE_DEFAULT, bundle, 12296, true);
    }

    /**
     * Returns false when the store is missing; retryOnNullTask uses this to avoid re-requesting
     * while a parked dialog is waiting.
     */
    public boolean isPendingShow() {
        return isStoreReady() && dataStore.isPending();
    }

    public void sendWelfareRefreshBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the refresh. The extra carries the same new-user task flag that the page bundles
        // use.
        Intent intent = new Intent();
        intent.setAction("dj.action.welfare.refresh");
        intent.putExtra("param_welfare_page_new_user_do_task", true);
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 是否有待展示数据
     */
    public boolean hasPendingShowData() {
        return isStoreReady() && dataStore.hasPendingShowData();
    }

    /**
     * 获取缓存的任务id
     */
    public String getCachedTaskId() {
        if (isStoreReady()) {
            return dataStore.getCachedTaskId();
        } else {
            return "";
        }
    }

    public boolean isSwitchOn() {
        return isStoreReady() && dataStore.isSwitchOn();
    }

    public boolean isRequesting() {
        return isStoreReady() && dataStore.isRequesting();
    }


    /**
     * 是否还可以继续重试
     */
    public boolean canRetryRequest() {
        return isStoreReady() && dataStore.canRetryRequest();
    }

    /**
     * Guards run in order: network, user name, the once-per-day check, then an in-flight request.
     * checkShowToday may rewrite and save the stored status, so that side effect happens on every
     * attempt that passes the first two guards.
     */
    public void requestNewUserInfo() {
        // 无网 返回不请求
        if (NetworkUtil.isNetInvalid()) {
            LOG.D("pushBookTimingTask", "NetInvalid() -- EVENT_ON_ERROR");
            return;
        }

        // Without a user name the attempt is dropped, not queued; a later call must start it
        // again.
        if (TextUtils.isEmpty(PluginRely.getUserName())) {
            log("【重试】 当j号 为null 等待i号返回后重新请求");
            return;
        }

        // 校验是否一天展示一次
        if (!checkShowToday()) {
            log("【重试】校验是否一天展示一次 失败 本次不请求！");
            return;
        }

        if (isRequesting()) {
            log("当前正在请求");
            return;
        }

        if (request != null) {
            request.requestInfo(this);
        }
    }


    /**
     * Each error report below is sent only while the reward status is at most 1, so users who
     * already finished the gift produce no error events.
     */
    public void trackLostTask(String lostReason) {
        if (!isRewardPending()) {
            return;
        }

        if (tracker != null) {
            // Each report carries the current static retryCount, which shows how many scheduled
            // retries came before the failure.
            HashMap<String, String> map = new HashMap<>();
            map.put("lostReason", lostReason);
            map.put("retryCount", retryCount + "");
            tracker.reportError("新人用户无新人任务",
                    "new-user", new Throwable("lost-task"), map);
        }
    }

    public void trackDataError(int code, String msg) {
        if (!isRewardPending()) {
            return;
        }

        if (tracker != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("code", code + "");
            map.put("msg", msg);
            map.put("retryCount", retryCount + "");
            tracker.reportError("数据返回错误",
                    "new-user", new Throwable("net_data_load_fail"), map);
        }
    }

    public void trackParseError() {
        if (!isRewardPending()) {
            return;
        }

        if (tracker != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("retryCount", retryCount + "");
            tracker.reportError("返回任务数据解析异常",
                    "new-user", new Throwable("net_data_parse_error"), map);
        }
    }

    // 用于上报请求相关的埋点
    public void trackRequestEvent(int status, int retryCount, String currActName, String currRequestId, long originTime, long nowTime, String des) {
        // Each tracking wrapper passes its arguments unchanged to the matching NewUserTracker
        // method.
        if (tracker != null) {
            tracker.trackRequest(status, retryCount, currActName, currRequestId, originTime, nowTime, des);
        }
    }

    // 用于上报任务状态相关的埋点
    public void trackTaskEvent(int status, int retryCount, String currActName, String taskId, long originTime, String des) {
        if (tracker != null) {
            tracker.trackTask(status, retryCount, currActName, taskId, originTime, des);
        }
    }

    // 用于上报红包相关的埋点
    public void trackRedPacketAction(int status, int retryCount, String classPath, String taskId, long savedTime, int addCount, String des) {
        if (tracker != null) {
            tracker.trackRedPacket(status, retryCount, classPath, taskId, savedTime, addCount, des);
        }
    }

    // 用于上报事件埋点
    public void trackEvent(int status, int retryCount, String currActName, int variant, String currRequestId, long originTime, long nowTime, String des) {
        if (tracker != null) {
            tracker.trackEventDetail(status, retryCount, currActName, variant, currRequestId, originTime, nowTime, des);
        }
    }

    public void trackShowDialog() {
        if (tracker != null) {
            tracker.trackShow();
        }
    }

    public void trackCloseAction(String name) {
        if (tracker != null) {
            tracker.trackClose(name);
        }
    }

    /**
     * Sets the loading flag, records the request id and saves dialog status 0. updateDialogStatus
     * keeps the stored show count, show time, done and reward fields.
     */
    @Override
    public void onRequestStart(long originTime, long nowTime, String currRequestId) {
        setLoading(true);
        updateLatestRequestId(currRequestId);
        //会修改 dialogStatus
        updateDialogStatus(0);
        trackRequestEvent(0, retryCount, getCurrActivityName(), currRequestId, originTime, nowTime, "");
    }

    @Override
    public void onRequestSuccess(String result, long originTime, long nowTime, String currRequestId) {
        JSONObject resultObj = JSON.parseObject(result);
        if (resultObj != null) {
            if (result != null && resultObj.containsKey("interface_status")) {
                // interface_status goes into the store twice: once in memory through
                // setInterfaceStatus, and once through saveInterfaceStatus followed by saving the
                // status JSON.
                int interfaceStatus = resultObj.getInteger("interface_status");
                updateInterfaceStatus(interfaceStatus);
                updateInterfaceStatusAndSave(interfaceStatus);
            }
            if (result != null && resultObj.containsKey("user_type")) {
                // Any user_type other than "new", including an empty one, is stored as 2.
                updateUserType(resultObj.getString("user_type"));
            }
        } else {
            // When parsing yields null, only the loading flag is cleared; no status is saved and
            // no retry is scheduled.
            setLoading(false);
            return;
        }

        //如果是开关关闭情况
        if (!isSwitchOn()) {
            // When the switch is off, status 100 is saved and the method returns before any task
            // parsing.
            log("开关关闭，不展示客户端新人弹窗");
            updateDialogStatus(100);
            trackEvent(NewUserEventCode.SWITCH_OFF, retryCount, getCurrActivityName(), 0, currRequestId, originTime, nowTime, "switch_off");
            return;
        }

        // 开始解析数据
        WelfareTaskInfoBean taskInfo = null;
        // The withdraw count is read only when task_info is present. It is attached to the
        // selected task so the dialog can show it.
        Long todayWithdrawUv = null;
        if (result != null && resultObj.containsKey("task_info")) {
            if (resultObj.containsKey("today_withdraw_uv")) {
                todayWithdrawUv = resultObj.getLong("today_withdraw_uv");
            }
            JSONArray jsonArray = resultObj.getJSONArray("task_info");
            log("【校验】 task_info  不为null");
            if (null != jsonArray) {
                String array = jsonArray.toString();
                // Re-serializes the array and binds it to WelfareTaskInfoBean with fastjson.
                List<WelfareTaskInfoBean> welfareTaskInfoBeans = JSON.parseArray(array, WelfareTaskInfoBean.class);
                if (welfareTaskInfoBeans != null && welfareTaskInfoBeans.size() > 0) {
                    double amountRmb2 = 0.00;
                    double amountGold = 0.00;
                    // The task of type 1000 becomes the dialog task; if there are several, the
                    // last one wins. The cash and gold rewards of every unfinished task, that one
                    // included, are added up.
                    for (WelfareTaskInfoBean welfareTaskInfoBean : welfareTaskInfoBeans) {
                        if (welfareTaskInfoBean.getTask_type() == 1000) {
                            taskInfo = welfareTaskInfoBean;
                            taskInfo.todayWithdrawUv = todayWithdrawUv;
                        }

                        if (welfareTaskInfoBean.isUnDone()) {
                            welfareTaskInfoBean.setRewardMount();
                            amountRmb2 += welfareTaskInfoBean.getRewardMountCrash();
                            amountGold += welfareTaskInfoBean.getRewardMountGold();
                        }
                    }
                    // Gold is divided by 33000 and the total is capped at 100. For example, cash
                    // 1.5 plus gold 33000 gives 2.5, while cash 90 plus gold 660000 gives 110,
                    // which is capped to 100.
                    if (amountRmb2 + (amountGold / 33000) > 100) {
                        amountRmb2 = 100;
                    } else {
                        amountRmb2 = amountRmb2 + (amountGold / 33000);
                    }

                    log("【校验】 计算后 金额 " + amountRmb2);
                    // new BigDecimal(double) keeps the exact binary value, which is then rounded
                    // HALF_UP to two places. stripTrailingZeros plus toPlainString turns 2.50 into
                    // "2.5" and 100.00 into "100" rather than "1E+2".
                    BigDecimal bigDecimal = new BigDecimal(amountRmb2).setScale(2, RoundingMode.HALF_UP);
                    log("【校验】保留两位小数 后 " + bigDecimal);
                    String showAmount = bigDecimal.stripTrailingZeros().toPlainString();
                    log("【校验】 计算后 去掉0后的数值 " + showAmount);
                    // setLastAmount receives the reply time nowTime, not the computed amount.
                    setLastAmount(nowTime);

                    // Only an unfinished type-1000 task is shown. A finished one matches neither
                    // branch, so nothing is shown, retried or reported.
                    if (taskInfo != null && taskInfo.isUnDone()) {
                        log("【校验】 new_greeting_gift  不为null");
                        trackEvent(NewUserEventCode.SUCCESS, retryCount, getCurrActivityName(), 0, currRequestId, originTime, nowTime, "success");
                        taskInfo.setShowAmount(showAmount);
                        // The capped amount is set on the bean before showDialog.
                        showDialog(PluginRely.getCurrActivity(), taskInfo, "show_in_" + getCurrActivityName());
                    } else if (taskInfo == null) {
                        log("是新人 没有新人任务 newUserGreetGift == null");
                        // 没有新人任务 没有同意隐私 展示
                        if (!PluginRely.isAllowPrivacyAndAgreement()) {
                            WelfareTaskInfoBean taskInfoBean = createDefaultTaskInfo();
                            trackEvent(NewUserEventCode.NOT_ALLOW_AGREEMENT, retryCount, NewUserDialogHelper.getCurrActivityName(), 0, currRequestId, originTime, nowTime, "no_allow_agreement");
                            showDialog(PluginRely.getCurrActivity(), taskInfoBean, "show_in_" + NewUserDialogHelper.getCurrActivityName() + "_not_allow");
                        } else if (canRetryRequest()) {
                            log("是新人 没有新人任务 重试一次");
                            trackEvent(NewUserEventCode.NO_TASK, retryCount, getCurrActivityName(), 0, currRequestId, originTime, nowTime, "no_new_greeting_gift_info");
                            retryOnNullTask();
                            trackLostTask("new_greeting_gift is null");
                        }
                    }
                } else {
                    // An empty or unparsable list is never retried here, unlike the null-array
                    // branch below.
                    log("是新人 没有新人任务 taskInfo == null");
                    // 没有新人任务 没有同意隐私 展示
                    if (!PluginRely.isAllowPrivacyAndAgreement()) {
                        WelfareTaskInfoBean taskInfoBean = createDefaultTaskInfo();
                        showDialog(PluginRely.getCurrActivity(), taskInfoBean, "show_in_" + getCurrActivityName() + "_not_allow");
                        trackEvent(NewUserEventCode.NOT_ALLOW_AGREEMENT, retryCount, getCurrActivityName(), 0, currRequestId, originTime, nowTime, "no_allow_agreement");
                    } else {
                        log("【校验】任务列表 null");
                        trackEvent(NewUserEventCode.NO_TASK, retryCount, getCurrActivityName(), 0, currRequestId, originTime, nowTime, "no_task_info");
                        trackLostTask("task_info is null");
                    }
                }
            } else {
                log("是新人 没有新人任务 taskInfo parse null");
                // 没有新人任务 没有同意隐私 展示
                if (!PluginRely.isAllowPrivacyAndAgreement()) {
                    WelfareTaskInfoBean taskInfoBean = createDefaultTaskInfo();
                    trackEvent(NewUserEventCode.NOT_ALLOW_AGREEMENT, retryCount, NewUserDialogHelper.getCurrActivityName(), 0, currRequestId, originTime, nowTime, "no_allow_agreement");
                    showDialog(PluginRely.getCurrActivity(), taskInfoBean, "show_in_" + NewUserDialogHelper.getCurrActivityName() + "_not_allow");
                } else if (canRetryRequest()) {
                    log("是新人 没有新人任务 重试一次");
                    trackEvent(NewUserEventCode.NO_TASK, retryCount, getCurrActivityName(), 0, currRequestId, originTime, nowTime, "no_task_info");
                    retryOnNullTask();
                    trackLostTask("task_info is null");
                }
            }
        } else {
            // 没有新人任务 没有同意隐私 展示
            if (!PluginRely.isAllowPrivacyAndAgreement()) {
                WelfareTaskInfoBean taskInfoBean = createDefaultTaskInfo();
                log("用户没有同意隐私协议");
                trackEvent(NewUserEventCode.NOT_ALLOW_AGREEMENT, retryCount, NewUserDialogHelper.getCurrActivityName(), 0, currRequestId, originTime, nowTime, "no_allow_agreement");
                showDialog(PluginRely.getCurrActivity(), taskInfoBean, "show_in" + NewUserDialogHelper.getCurrActivityName());
            } else {
                // With no task_info and with consent, only NO_TASK is tracked; there is no retry
                // and no lost-task report.
                trackEvent(NewUserEventCode.NO_TASK, retryCount, getCurrActivityName(), 0, currRequestId, originTime, nowTime, "no_task_info");
            }
        }
        // Reached by every parsing path that does not return early, including paths that posted a
        // retry.
        setLoading(false);
    }


    @Override
    public void onDataError(int errorCode, String errorMsg, long originTime, long nowTime, String currRequestId) {
        // Server data errors follow the scheduleRetry timetable and save status 101; parse errors
        // below are only tracked.
        setLoading(false);
        // 错误后重试：10s 后重试1次，间隔1分钟再重试一次，再间隔2分钟重试1次，最多重试3次
        scheduleRetry();
        updateDialogStatus(101);
        trackEvent(NewUserEventCode.DATA_ERROR, retryCount, getCurrActivityName(), errorCode, currRequestId, originTime, nowTime, "data_error" + errorMsg);
        trackDataError(errorCode, errorMsg);
    }

    @Override
    public void onParseError(String errorMsg, long originTime, long nowTime, String currRequestId) {
        // A parse failure clears loading and reports the error, but changes no status and
        // schedules no retry.
        setLoading(false);
        trackEvent(NewUserEventCode.PARSE_ERROR, retryCount, getCurrActivityName(), -2, currRequestId, originTime, nowTime, "parse_error msg : " + errorMsg);
        trackParseError();
    }

    @Override
    public void onRequestError(long originTime, long nowTime, String currRequestId) {
        // 请求异常需要更新数据埋点, resultCode -1
        updateDialogStatus(101);
        // Network failures use the same status 101 and retry timetable as data errors, with -1 as
        // the tracked code.
        trackEvent(NewUserEventCode.NET_ERROR, retryCount, getCurrActivityName(), -1, currRequestId, originTime, nowTime, "net_error");
        scheduleRetry();
        setLoading(false);
    }

    /**
     * 定时重试
     */
    private void scheduleRetry() {
        // The delay follows retryCount: 0 gives 10 s, 1 gives 60 s, 2 gives 120 s. Message 187002
        // increments the count before re-requesting, so a fourth failure finds retryCount 3 and
        // schedules nothing.
        if (handler != null && retryCount < maxRetryCount) {
            long delayMs = 0;
            switch (retryCount) {
                case 0:
                    delayMs = 1000L * 10;
                    break;
                case 1:
                    delayMs = 1000L * 60;
                    break;
                case 2:
                    delayMs = 1000L * 60 * 2;
                    break;
                default:
                    break;
            }
            handler.sendEmptyMessageDelayed(187002, delayMs);
        }
    }

    /**
     * Marks the retention offer as shown and saves the status JSON. The close icon calls this when
     * it reveals the retention panel. Exceptions are only logged.
     */
    public void saveRetentionData() {
        try {
            if (!isStoreReady()) {
                return;
            }

            log("当前数据信息  ： " + dataStore.getStatusJson());
            dataStore.setRetentionDone(true);
            saveNewUserPacketInfo(dataStore.getStatusJson());

        } catch (Exception e) {
            log("retentionDone 发生异常 " + e.getMessage());
        }
    }

    /**
     * 返回任务为空时，延时重新请求
     */
    private void retryOnNullTask() {
        // Skipped while a parked dialog is waiting. The retry flag is set before posting 187001,
        // which re-requests after retryDelayMs without raising retryCount.
        if (handler != null && !isPendingShow()) {
            log("由于返回新人任务为 null，在努力一次，2s 后重试一把 ");
            setRetryFlag(true);
            handler.sendEmptyMessageDelayed(187001, retryDelayMs);
        }
    }


    /**
     * 更新弹窗状态并保存
     */
    public void updateDialogStatus(int dialogStatue) {
        try {
            // If there is no stored status, or the stored text is not JSON, the new status is
            // saved with count, time, done and reward all 0. Otherwise those four values are
            // carried over from the parsed status and only the dialog status changes.
            String statusJson = getUserStatusJson();
            if (!TextUtils.isEmpty(statusJson)) {
                if (!Util.isJson(statusJson)) {
                    saveDialogStatus(dialogStatue, 0, 0, 0, 0);
                    saveNewUserPacketInfo(getStatusJson());
                    return;
                }
            } else {
                saveDialogStatus(dialogStatue, 0, 0, 0, 0);
                saveNewUserPacketInfo(getStatusJson());
                return;
            }
            NewUserStatusBean newUserStatusBean = JSON.parseObject(statusJson, NewUserStatusBean.class);
            if (newUserStatusBean != null) {
                log("当前数据信息  ： " + newUserStatusBean);
                saveDialogStatus(dialogStatue, newUserStatusBean.getShowCount(), newUserStatusBean.getLastShowTime(),
                        newUserStatusBean.getDone_status(), newUserStatusBean.getRewardStatus());
                saveNewUserPacketInfo(getStatusJson());
            }
        } catch (Exception e) {
            log("updateDialogStatus 发生异常 " + e.getMessage());
        }
    }

    public void updateDialogStatusWithCount(int dialogStatue, int addNum, long openTime, int doneStatus, int rewardStatus) {
        try {
            // First saves with addNum as the count, so a value exists even before any status JSON
            // does. If the user status JSON then parses, it saves again with that show count plus
            // addNum and writes it out. Exceptions are dropped without logging.
            saveDialogStatus(dialogStatue, addNum, openTime,
                    doneStatus, rewardStatus);
            String statusJson = getUserStatusJson();
            if (!TextUtils.isEmpty(statusJson)) {
                if (!Util.isJson(statusJson)) {
                    return;
                }
            } else {
                return;
            }
            NewUserStatusBean newUserStatusBean = JSON.parseObject(statusJson, NewUserStatusBean.class);
            if (newUserStatusBean != null) {
                log("当前数据信息  ： " + newUserStatusBean);
                // Example: a parsed show count of 2 with addNum 1 saves a count of 3, stamped with
                // the given openTime.
                saveDialogStatus(dialogStatue, newUserStatusBean.getShowCount() + addNum, openTime,
                        doneStatus, rewardStatus);
                saveNewUserPacketInfo(getStatusJson());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 没有新人任务，需要构建一个借口兜底数据，用于 没有同意隐私场景使用
     */
    private WelfareTaskInfoBean createDefaultTaskInfo() {
        return new WelfareTaskInfoBean().welfareDef();
    }

    private void updateInterfaceStatus(int dialogStatue) {
        if (isStoreReady()) {
            dataStore.setInterfaceStatus(dialogStatue);
        }
    }

    /**
     * updateInterfaceStatus only sets the in-memory value. This method uses the store's save path,
     * and updateInterfaceStatusAndSave follows it by writing out the status JSON.
     */
    private void saveInterfaceStatus(int dialogStatue) {
        if (isStoreReady()) {
            dataStore.saveInterfaceStatus(dialogStatue);
        }
    }

    /**
     * 更新接口返回状态
     */
    public void updateInterfaceStatusAndSave(int dialogStatue) {
        try {
            saveInterfaceStatus(dialogStatue);
            saveNewUserPacketInfo(getStatusJson());
        } catch (Exception e) {
            log("updateDialogStatusForInterface 发生异常 " + e.getMessage());
        }
    }

    /**
     * 设置用户类型 1 新用户 2 其他
     */
    private void updateUserType(String user_type) {
        if (isStoreReady()) {
            if (!TextUtils.isEmpty(user_type) && user_type.equals("new")) {
                dataStore.setUserType(1);
            } else {
                dataStore.setUserType(2);
            }
        }
    }

    public WelfareTaskInfoBean getTaskBean() {
        if (isStoreReady()) {
            return dataStore.getTaskBean();
        }
        return null;
    }

    public void setShowingFlag(boolean isShowing) {
        if (isStoreReady()) {
            dataStore.setShowingFlag(isShowing);
        }
    }

    public void setRetryFlag(boolean isRetry) {
        if (isStoreReady()) {
            dataStore.setRetryFlag(isRetry);
        }
    }

    public void setLastAmount(long newTime) {
        if (isStoreReady()) {
            dataStore.setLastAmount(newTime);
        }
    }

    public void setLoading(boolean isLoading) {
        if (isStoreReady()) {
            dataStore.setLoading(isLoading);
        }
    }

    public void saveNewUserPacketInfo(String newInfo) {
        // Null input is logged and ignored. The write goes through the static
        // NewUserDataStore.saveNewUserPacketInfo; the instance store only serves as the readiness
        // check.
        if (newInfo == null) {
            log("存储数据setNewUserPacketInfo  为 null ");
            return;
        }
        log("存储数据setNewUserPacketInfo   ： " + newInfo);
        if (isStoreReady()) {
            NewUserDataStore.saveNewUserPacketInfo(newInfo.toString());
        }
    }

    public String getStatusJson() {
        if (isStoreReady()) {
            return dataStore.getStatusJson();
        }
        return null;
    }

    public void setBookShelfFlag(boolean isBookShelf) {
        if (isStoreReady()) {
            dataStore.setBookShelfFlag(isBookShelf);
        }
    }

    /**
     * 是否在书架展示过了
     */
    public boolean hasShowInBookShelf() {
        return isStoreReady() && dataStore.hasShowInBookShelf();
    }

    public int getShowCount() {
        if (isStoreReady()) {
            return dataStore.getShowCount();
        }
        return 0;
    }

    public void setBookBrowserFlag(boolean isBookBrowser) {
        if (isStoreReady()) {
            dataStore.setBookBrowserFlag(isBookBrowser);
        }
    }

    public void cacheWebView(WebView webView) {
        log("缓存 webview  key " + webView.hashCode());
        if (isStoreReady()) {
            Activity currentActivity = PluginRely.getCurrActivity();
            // Caches only while the bookshelf is the current activity, so getWebView and
            // notifyWebRedPacketClick reach the web view registered from the bookshelf.
            if (currentActivity instanceof ActivityBookShelf) {
                dataStore.cacheWebView(webView);
            }
        }
    }

    private void saveDialogStatus(int status, int showNum, long openTime, int packetType, int ret) {
        if (isStoreReady()) {
            dataStore.saveDialogStatus(status, showNum, openTime,
                    packetType, ret);
        }
    }

    public boolean checkShowToday() {
        NewUserStatusBean newUserStatusBean = getStatusBean();
        if (newUserStatusBean != null) {
            // First gate: a finished gift (reward status above 1) blocks the request when it has
            // no show time, or while fewer than APP.getRenewDay days have passed since that time.
            // For example, with a renew day of 7, a last show 3 days ago returns false, while one
            // 10 days ago falls through.
            if (newUserStatusBean.getRewardStatus() > 1) {
                log("新人见面礼已经完成 不请求弹窗！");
                // 在刷新周期内不再请求
                if (newUserStatusBean.lastShowTime > 0) {
                    long days = Util.getDiffInDays(newUserStatusBean.lastShowTime);
                    log("上一次更新时间 差多少天 ：" + days);
                    if (APP.getRenewDay() > 0 && days < APP.getRenewDay()) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        // Second gate compares Util.getTempStr strings of the last show time and now. On a new day
        // it clears the shown flags and show time, saves, and returns true. On the same day it
        // returns false, so requests happen at most once per day.
        if (newUserStatusBean != null && newUserStatusBean.lastShowTime > 0) {
            String lastDate = Util.getTempStr(newUserStatusBean.lastShowTime);
            log("上一次更新时间 lastDate ：" + lastDate);
            String currentDate = Util.getTempStr(System.currentTimeMillis());
            log("当前时间 currentDate ：" + currentDate);
            if (!TextUtils.isEmpty(lastDate) && !TextUtils.isEmpty(currentDate) && !lastDate.equals(currentDate)) {
                log("判断为跨天 开始重置字段");
                //重置一天展示一次： 0； 重置 书架/阅读页展示状态：false； 重置 上一次触发时间：0；
                if (newUserStatusBean.getDialogStatus() == 2) {
                    newUserStatusBean.setDialogStatus(0);
                }
                newUserStatusBean.setHasShowInBookShelf(false);
                newUserStatusBean.setHasShowInBookBrowser(false);
                newUserStatusBean.setLastShowTime(0);
                // The edits are made on the bean returned by getStatusBean, and then the store's
                // status JSON is saved.
                saveNewUserPacketInfo(getStatusJson());
                return true;
            } else {
                if (newUserStatusBean.getDialogStatus() == 2) {
                    newUserStatusBean.setDialogStatus(0);
                    saveNewUserPacketInfo(getStatusJson());
                }
                log("当天已经展示过了");
                return false;
            }
        }
        // No stored status, or no show time yet, allows the request.
        return true;
    }


    public long getSavedTime() {
        if (isStoreReady()) {
            return dataStore.getSavedTime();
        }
        return 0;
    }

    public void clearStore() {
        if (isStoreReady()) {
            dataStore.clear();
        }
    }

    public void resetState() {
        if (isStoreReady()) {
            dataStore.reset();
        }
    }

    public Activity getBookShelfActivity() {
        if (ActivityBookShelf.sInstance != null) {
            // Returns null when sInstance was never set or its reference has been cleared.
            return ActivityBookShelf.sInstance.get();
        }
        return null;
    }

    public void showOnBookShelf() {
        // When the store reports pending data, shows the cached task bean in the current activity,
        // then clears the showing flag that showDialog sets when it parks a task during the
        // welcome screen.
        boolean hasNewUser = hasPendingShowData();
        // 当前有待展示数据时展示
        if (hasNewUser) {
            log("书架页已经创建 ，当前有待展示数据，开始展示弹窗！");
            showDialog(PluginRely.getCurrActivity(), getTaskBean(), "show_in_book_shelf");
            setShowingFlag(false);
        }
    }

    public void onBookDropShown(Activity context, boolean fromRedPacket) {
        log("当前时投放书 ！新人红包在福利页 是否已经展示 ？ " + isRedPacketShownInWelfare() + " ,是否发上点击 ？ " + getShowCount() + " ,是否是投放书 ？ " + fromRedPacket);
        // Re-shows the cached task only when the store says it was shown today and the book came
        // from a red packet.
        if (isRedPacketShownInWelfare() && fromRedPacket) {
            log("当前时投放书 ！新人红包在福利页已经展示！");
            showDialog(context, getTaskBean(), "tf_book_show_again");
        }
    }

    public void onBookDropped(boolean isAddSuccess) {
        log("投放书关书 检查是否在书架 展示过弹窗 ？ hasShowInBookShelf " + hasShowInBookShelf() + " ,是否是投放书籍 " + isAddSuccess);
        // Queues message 187003 when a dropped book was added and the bookshelf has not shown the
        // dialog. An uptime of 0 is already past, so the message is due at once.
        if (!hasShowInBookShelf() && isAddSuccess) {
            if (handler != null) {
                handler.sendEmptyMessageAtTime(187003, 0);
            }
        }
    }

    private boolean isRewardPending() {
        NewUserStatusBean newUserStatusBean = getStatusBean();
        // A missing status counts as not pending, so no error reports are sent before a status
        // exists.
        return newUserStatusBean != null && newUserStatusBean.getRewardStatus() <= 1;
    }

    private boolean isRedPacketShownInWelfare() {
        return isStoreReady() && dataStore.isShownToday();
    }

    final void cacheTaskBean(WelfareTaskInfoBean taskBean) {
        if (isStoreReady()) {
            dataStore.setTaskBean(taskBean);
        }
    }

    final void cacheDialog(String activityClzName, ZYDialog dialog) {
        // Keyed by the class name of the activity that hosted the dialog.
        if (isStoreReady()) {
            dataStore.setDialog(activityClzName, dialog);
        }
    }

    public void setNewUserStatus(NewUserStatusBean finalBean) {
        if (isStoreReady()) {
            dataStore.setNewUserStatus(finalBean);
        }
    }

    public NewUserStatusBean getStatusBean() {
        if (isStoreReady()) {
            return dataStore.getStatusBean();
        }
        return null;
    }

    private void showDialogOnUiThread(Activity activity, WelfareTaskInfoBean taskInfoBean, String firstSource) {
        // The dialog is built inside the posted task, so its views are created on the UI thread
        // even when this is called from a request callback.
        PluginRely.runOnUiThread(new ShowRedPacketDialogTask(this, activity, taskInfoBean, firstSource));
    }

    private boolean isStoreReady() {
        return dataStore != null;
    }

    final void notifyWebRedPacketClick(Integer status, Boolean isRetention) {
        // Calls the page's onNewUserRedPacketClick JavaScript function with an object holding
        // dialogStatus and retentionDone, for example 3 and false after a close on the bookshelf.
        // Nothing happens without a cached web view, and any exception is swallowed.
        if (getWebView() != null) {
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("dialogStatus", status);
                resultJson.put("retentionDone", isRetention);
                ZYViewUtil.loadUrl(getWebView(), "javascript:onNewUserRedPacketClick(" + resultJson + ")");
            } catch (Exception e) {

            }

        }
    }

    private void showDialog(final Activity activity, WelfareTaskInfoBean taskInfoBean, String source) {
        // A null bean is tracked as -1 and dropped. On the welcome screen, the bean is cached with
        // the showing flag set and tracked as -2, for a later showOnBookShelf call. Otherwise
        // display is posted to the UI thread.
        if (taskInfoBean == null) {
            log("welfareTaskInfoBean 接口返回数据为 null 本次不展示");
            trackTaskEvent(-1, retryCount, getCurrActivityName(), getCachedTaskId(), getSavedTime(), "task_bean_null");
            return;
        }

        // 冷启
        if (activity instanceof WelcomeActivity) {
            log("当前还在开屏页面 ，现将数据挂起，等待进入书架展示");
            setShowingFlag(true);
            cacheTaskBean(taskInfoBean);
            trackTaskEvent(-2, retryCount, getCurrActivityName(), getCachedTaskId(), getSavedTime(), "in_screen_page");
            return;
        }

        showDialogOnUiThread(activity, taskInfoBean, source);
    }

    /**
     * A pair of values kept in SPHelper under KEY_NEW_RECORD and KEY_NEW_RECORD + "_time".
     */
    public static class NewRecord {
        public String recordJson;
        public long trickDelay;
    }

    private static final String KEY_NEW_RECORD = "new_user_new_record";

    public NewRecord getNewRecord() {
        // Defaults to an empty string and 0 when nothing has been saved.
        NewRecord record = new NewRecord();
        record.recordJson = SPHelper.getInstance().getString(KEY_NEW_RECORD, "");
        record.trickDelay = SPHelper.getInstance().getLong(KEY_NEW_RECORD + "_time", 0);
        return record;
    }

    /**
     * Static, so it can be called without the singleton; it overwrites both keys.
     */
    public static void saveRecord(NewRecord record) {
        SPHelper.getInstance().setString(KEY_NEW_RECORD, record.recordJson);
        SPHelper.getInstance().setLong(KEY_NEW_RECORD + "_time", record.trickDelay);
    }

    private void updateLatestRequestId(String currRequestId) {
        // Records the latest id at request start, before the start event is tracked.
        log("更新最新请求id " + currRequestId);
        if (isStoreReady()) {
            dataStore.setLatestRequestId(currRequestId);
        }
    }

}
