/*
 * Drives a home-screen widget that shows the user's next unfinished welfare task and their cash
 * earnings, and turns taps into deep links into the app. Task JSON enters through
 * updateWelfareTaskInfo, which can cache it through WidgetStorageSPHelper and parses it into the
 * static task list, login flag, current task and cash amount. onUpdate reads that static state (or
 * the cache when the list is empty) through initView, builds the RemoteViews and pushes them. A
 * process-wide Timer checks once a minute for a change of day, resets the tasks and then asks for
 * a widget refresh through autoUpdate. The enable, delete and disable callbacks report exposure
 * events, answer a stored Callback and flip a static report flag.
 */
package com.torbedor.widge.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.welfare.widget.DB.WidgetStorageSPHelper;
import com.torbedor.iReader.welfare.widget.WelfareAppWidgetHelper;
import com.torbedor.iReader.welfare.widget.model.WelfareTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareWidgetProvider extends AppWidgetProvider {
    /**
     * Key under which the raw task JSON string is stored through WidgetStorageSPHelper; the same
     * key is used for writing in cacheWidgetData and for reading in getCacheWidgetData.
     */
    private static final String WELFARE_WIDGET_DATA_KEY = "welfare_widget_info";

    /**
     * 点击跳转福利页的 scheme
     */
    private static final String SCHEME_URI = "djireadertf://com.vellelor.xincao.only.sk/tab?tab=welfare";
    /**
     * 日志标志
     */
    private static final String TAG = "widget_welfare";

    /**
     * Built once per provider object by initView and then only modified, so each update changes
     * the visibility and text of the same views instead of starting from the layout again.
     */
    private RemoteViews mRemoteViews;

    /**
     * Static, so at most one polling timer exists per process no matter how many provider objects
     * onUpdate runs on.
     */
    private static Timer timer;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the provider; the timer posts its work here to leave the timer thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Shared task list for the whole process; the shown code only clears and refills it and never
     * assigns a new list.
     */
    private static List<WelfareTaskInfo> mWelfareTaskInfo = new ArrayList<>();

    public static WelfareTaskInfo getCurrentTaskInfo() {
        return mCurrentTaskInfo;
    }

    /**
     * The log line only runs for a non-null task with a non-empty refName; any value, including
     * null, is still stored.
     */
    public static void setCurrentTaskInfo(WelfareTaskInfo currentTaskInfo) {
        if (currentTaskInfo != null && !TextUtils.isEmpty(currentTaskInfo.refName)) {
            log("更新了 currentTaskInfo " + currentTaskInfo.refName);
        }
        mCurrentTaskInfo = currentTaskInfo;
    }

    /**
     * Null means there is no task to show, either because no list is loaded or because every task
     * in it is finished.
     */
    public static WelfareTaskInfo mCurrentTaskInfo;


    public static boolean isLogin() {
        return mIsLogin;
    }

    /**
     * Taken from the first parsed task in updateTasksInfo; it picks between the cash amount and
     * the "点击查看" prompt on the right side.
     */
    private static boolean mIsLogin = false;

    public static void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }

    /**
     * Set by getShowTaskInfo only from tasks whose cashAmount is above zero, so a list with zero
     * amounts keeps the previous value.
     */
    private static double mCashAmount = 0d;


    /**
     * 根据json更新福利任务
     *
     * @param taskInfo
     * @param isCache  是否缓存数据
     */
    public static void updateWelfareTaskInfo(JSONObject taskInfo, boolean isCache) {
        // The JSON is cached before the parse result is checked, so with isCache true a payload
        // that yields no tasks is still stored; the static state changes only when at least one
        // task was parsed.
        List<WelfareTaskInfo> temp = parseWelfareTask(taskInfo);
        if (isCache) {
            cacheWidgetData(taskInfo);
        }
        if (temp != null && temp.size() > 0) {
            updateTasksInfo(temp);
        }
    }

    /**
     * 存储任务数据至本地
     */
    public static void cacheWidgetData(JSONObject taskInfo) {
        // A null taskInfo is ignored, so the earlier cached payload stays in place.
        if (taskInfo != null) {
            log("缓存到 本地数据  数据 ： " + taskInfo);
            WidgetStorageSPHelper.getInstance().setString(WELFARE_WIDGET_DATA_KEY, taskInfo.toString());
        }
    }

    /**
     * 加载缓存数据
     *
     * @return json
     */
    public static JSONObject getCacheWidgetData() {
        // Returns null when nothing is stored, when the stored string is empty, or when it fails
        // to parse as JSON, because the exception is swallowed.
        try {
            String result = WidgetStorageSPHelper.getInstance().getString(WELFARE_WIDGET_DATA_KEY, "");
            if (!TextUtils.isEmpty(result)) {
                log("获取缓存到 本地数据 ： " + result);
                return new JSONObject(result);
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 根据协议 生成 任务实体
     *
     * @param taskInfo json
     */
    public static List<WelfareTaskInfo> parseWelfareTask(JSONObject taskInfo) {
        if (taskInfo == null) {
            log("协议json 字段为null");
            return null;
        }
        List<WelfareTaskInfo> tempTaskList = new ArrayList<>();
        try {
            // getJSONArray and getDouble throw JSONException when "taskList" or "cashAmount" is
            // missing or of the wrong type; the catch below then turns the whole parse into null.
            JSONArray array = taskInfo.getJSONArray("taskList");
            double cashAmount = taskInfo.getDouble("cashAmount");
            // Login state is read once per parse and copied into every task together with the
            // top-level cashAmount, so all tasks in one list carry the same two values.
            boolean isLogin = PluginRely.isLoginSuccess();

            // An empty task array gives null rather than an empty list, so callers treat it the
            // same as a failed parse.
            if (null == array || array.length() == 0) {
                log("解析json 数组为null");
                return null;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if (jsonObject != null) {
                    WelfareTaskInfo temp = WelfareTaskInfo.parse(jsonObject);
                    if (temp != null) {
                        temp.cashAmount = cashAmount;
                        temp.isLogin = isLogin;
                        tempTaskList.add(temp);
                    }
                }
            }
        } catch (JSONException e) {
            log("json 解析异常 e : " + e.getMessage());
            return null;
        }
        return tempTaskList;
    }

    /**
     * 更新widget数据
     *
     * @param taskList 从服务器获取到的最新任务列表
     */
    public static void updateTasksInfo(List<WelfareTaskInfo> taskList) {

        // An empty or null list leaves the old tasks and current task in place.
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        //1 清空数据中的旧数据
        if (mWelfareTaskInfo != null && !mWelfareTaskInfo.isEmpty()) {
            // The list is cleared and refilled in place, so code holding a reference to
            // mWelfareTaskInfo sees the new tasks.
            mWelfareTaskInfo.clear();
        }
        //2 更新任务集合
        mWelfareTaskInfo.addAll(taskList);

        // The login flag comes from the first task only, which is enough because parseWelfareTask
        // stamps the same value on every task.
        if (mWelfareTaskInfo != null && mWelfareTaskInfo.size() > 0 && mWelfareTaskInfo.get(0) != null) {
            setIsLogin(mWelfareTaskInfo.get(0).isLogin);
        }
        log("福利页任务数 " + mWelfareTaskInfo.size());
        //3 更新展示任务
        WelfareWidgetProvider.setCurrentTaskInfo(getShowTaskInfo(mWelfareTaskInfo));

        // Only static state changes here; the widget's views pick up the new task the next time
        // onUpdate runs initView.
        if (WelfareWidgetProvider.getCurrentTaskInfo() != null) {
            log("展示任务优先级 " + WelfareWidgetProvider.getCurrentTaskInfo().id);
            log("展示任务金币数 " + WelfareWidgetProvider.getCurrentTaskInfo().amount);
            log("展示任务名称 " + WelfareWidgetProvider.getCurrentTaskInfo().taskName);
            log("更新桌面组件");
        }
    }

    private static Callback mCallback;

    public static void addCallback(Callback callback) {
        log("福利页桌面组件已经，开始添加桌面组件  addCallback  (callback != NULL)" + (callback != null ? callback.hashCode() : "false"));
        // A null callback is ignored and does not replace one already stored; only one callback is
        // held, so a later non-null one replaces the earlier one.
        if (callback != null) {
            mCallback = callback;
            log("福利页桌面组件已经，开始添加桌面组件  addCallback  (mCallback != NULL)" + (mCallback != null ? mCallback.hashCode() : "false"));

        }
    }

    /**
     * Returns the callback without clearing it; only clearCallback, onDeleted and a successful
     * onEnabled reply drop it.
     */
    public static Callback getCallback() {
        log("福利页桌面组件已经，开始添加桌面组件  getCallback  (mCallback != null )" + (mCallback != null ? mCallback.hashCode() : "false"));
        return mCallback;
    }

    public static void clearCallback() {
        mCallback = null;
    }

    /**
     * 初始化布局
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetId
     */
    private void initView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Queries every widget id placed for this provider; only the first one passes the check
        // below, so only an update for that id rebuilds the views.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WelfareWidgetProvider.class));
        boolean isLegal = ids != null && ids.length > 0 && appWidgetId == ids[0];
        if (isLegal) {
            // The view object is created once and then reused for later updates on the same
            // provider object.
            if (mRemoteViews == null) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.welfare_widget_layout);
            }
            // When no tasks are in memory, the cached JSON is parsed with isCache false so the
            // same payload is not written back.
            if (mWelfareTaskInfo == null || mWelfareTaskInfo.isEmpty()) {
                log("本地静态数据为null 尝试从缓存中获取");
                JSONObject taskInfo = getCacheWidgetData();
                if (taskInfo != null) {
                    log("能拿到缓存数据 cacheData : " + taskInfo);
                    updateWelfareTaskInfo(taskInfo, false);
                }
            }

            // Still empty after the cache step, so placeholder texts are shown: "看视频"/"赚金币" on the
            // left and "点击查看"/"现金收益" on the right.
            if (mWelfareTaskInfo == null || mWelfareTaskInfo.isEmpty()) {
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_0, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_0, "看视频");

                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_1, View.GONE);
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_2, View.GONE);

                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_3, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_3, "赚金币");
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_left_tv_3, TypedValue.COMPLEX_UNIT_SP, 16f);

                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_right_tv_1, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_1, "点击查看");
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_1, TypedValue.COMPLEX_UNIT_SP, 11f);

                mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_2, "现金收益");
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_2, TypedValue.COMPLEX_UNIT_SP, 11f);
            } else {
                // With tasks loaded, getCurrentTaskInfo is null when every task is finished, and
                // the left side falls back to "更多"/"金币任务".
                if (getCurrentTaskInfo() != null) {
                    //有任务
                    //显示 3部分 第0部分 隐藏  进行第1部分显示  进行第二部分显示  分别进行填充数据
                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_0, View.GONE);

                    // Tasks flagged isShowHigh show the "最高" label before the coin amount; other
                    // tasks hide it.
                    if (getCurrentTaskInfo().isShowHigh) {
                        mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_1, View.VISIBLE);
                        mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_1, "最高");
                    } else {
                        mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_1, View.GONE);
                    }

                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_2, View.VISIBLE);
                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_2, getGoldAmount(getCurrentTaskInfo().amount));

                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_3, View.VISIBLE);
                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_3, getCurrentTaskInfo().taskName);
                    mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_left_tv_3, TypedValue.COMPLEX_UNIT_SP, 12f);

                } else {
                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_0, View.VISIBLE);
                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_0, "更多");

                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_1, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_2, View.GONE);

                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_3, View.VISIBLE);
                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_3, "金币任务");
                    mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_left_tv_3, TypedValue.COMPLEX_UNIT_SP, 16f);
                }

                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_right_tv_1, View.VISIBLE);

                // Logged-in users see their cash amount; others get the "点击查看" prompt.
                if (isLogin()) {
                    // A double joined to a string prints its decimal form, so an amount of 3.5
                    // shows as "3.5元" and an amount of zero as "0.0元".
                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_1, (mCashAmount + "元"));
                    mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_1, TypedValue.COMPLEX_UNIT_SP, 10f);

                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_2, "现金收益");
                    mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_1, TypedValue.COMPLEX_UNIT_SP, 10f);

                } else {
                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_1, "点击查看");
                    mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_1, TypedValue.COMPLEX_UNIT_SP, 10f);

                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_2, ("现金收益"));
                    mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_2, TypedValue.COMPLEX_UNIT_SP, 10f);
                }


            }

            mRemoteViews.setViewVisibility(R.id.welfare_widget_layout, View.VISIBLE);
            // The background bitmap is decoded from resources on every build and then rounded by
            // Util, with the radius from Util.dipToPixel2(18).
            mRemoteViews.setImageViewBitmap(R.id.wel_widget_bg_iv, Util.getRoundedCornerBitmap(loadBitmap(context, R.drawable.ic_wel_widget_bg), Util.dipToPixel2(18)));
            // Click targets are rebuilt on each update, so the left link always carries the task
            // that is current at the time of the build.
            mRemoteViews.setOnClickPendingIntent(R.id.wel_widget_pop_left_rl, getLeftClickIntent());
            mRemoteViews.setOnClickPendingIntent(R.id.wel_widget_pop_right_rl, getRightClickIntent());
            mRemoteViews.setOnClickPendingIntent(R.id.welfare_widget_layout, getLayoutIntent());
        }
    }

    /**
     * 加载图片
     *
     * @param context
     * @param id      drawable id
     * @return bitmap
     */
    private Bitmap loadBitmap(Context context, int id) {
        // Decodes the drawable at full size each time; nothing here caches the bitmap.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    private PendingIntent getLayoutIntent() {
        // Opens the welfare tab through the deep-link scheme; the three pending intents share
        // request code 0 and are told apart by their data URIs.
        Intent[] it = {null};
        Uri uri = Uri.parse(SCHEME_URI);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        it[0] = intent;
        return PendingIntent.getActivities(APP.getAppContext(), 0, it, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private PendingIntent getLeftClickIntent() {
        Intent[] it = {null};
        Uri uri = Uri.parse(SCHEME_URI);
        Uri.Builder builder = null;
        log("点击任务跳转 getCurrentTaskInfo() != null ： " + (getCurrentTaskInfo() != null));
        // With a task, the scheme's query is replaced by tab plus task fields; without one, the
        // original tab=welfare query is kept and only action=jumpWelfare is added.
        if (getCurrentTaskInfo() != null) {
            // 有任务
            builder = uri.buildUpon();
            log("点击任务跳转 builder != null ： " + (builder != null));
            if (builder != null) {
                // The query is cleared first so that tab=welfare is not present twice once it is
                // appended again below.
                builder.clearQuery();
                builder.appendQueryParameter("tab", "welfare")
                        .appendQueryParameter("refName", getCurrentTaskInfo().refName)
                        .appendQueryParameter("taskName", getCurrentTaskInfo().taskName)
                        .appendQueryParameter("taskDescribe", getTaskDescribe())
                        .appendQueryParameter("taskStatus", getCurrentTaskInfo().isTaskFinish() ? "1" : "2");
                // Task type "1006" yields, for example,
                // tab=welfare&refName=…&taskName=…&taskDescribe=+500&taskStatus=2&action=openBook&bookType=2;
                // "1007" uses bookType=3, and any other type uses action=doWelfareTask.
                if (getCurrentTaskInfo().taskType.equals("1006")) {
                    builder.appendQueryParameter("action", "openBook")
                            .appendQueryParameter("bookType", "2");
                } else if (getCurrentTaskInfo().taskType.equals("1007")) {
                    builder.appendQueryParameter("action", "openBook")
                            .appendQueryParameter("bookType", "3");
                } else {
                    builder.appendQueryParameter("action", "doWelfareTask");
                }
            }
        } else {
            //没有任务
            //1、 tab=welfare、
            //2、"action","jumpWelfare"
            builder = uri.buildUpon();
            // The result is the scheme with the query tab=welfare&action=jumpWelfare.
            builder.appendQueryParameter("action", "jumpWelfare");
        }
        if (builder != null) {
            uri = builder.build();
        }
        log("点击任务跳转 跳转scheme 协议 ： " + uri.toString());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        it[0] = intent;
        return PendingIntent.getActivities(APP.getAppContext(), 0, it, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private PendingIntent getRightClickIntent() {
        Intent[] it = {null};
        // The scheme already has a query, so adding "&action=withdrawal" gives the two parameters
        // tab=welfare and action=withdrawal.
        Uri uri = Uri.parse(SCHEME_URI + "&action=withdrawal");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        it[0] = intent;
        return PendingIntent.getActivities(APP.getAppContext(), 0, it, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getGoldAmount(int amount) {
        // The amount is formatted by Util.intChange2Str and prefixed with a plus sign.
        return "+" + Util.intChange2Str(amount);
    }

    private static String getTaskDescribe() {
        if (getCurrentTaskInfo() != null) {
            // Uses the raw amount, unlike the widget label: 500 gives "最高+500" when isShowHigh is
            // set and "+500" otherwise; with no current task the result is the empty string.
            return (getCurrentTaskInfo().isShowHigh ? ("最高+" + getCurrentTaskInfo().amount) : ("+" + getCurrentTaskInfo().amount));
        } else {
            return "";
        }
    }


    public static void reportLeftTaskEvent() {
        if (getCurrentTaskInfo() != null && !TextUtils.isEmpty(getCurrentTaskInfo().taskName)) {
            // Only reported when a current task with a non-empty name exists; the status argument
            // is "1" for a finished task and "2" otherwise, as in the left click link.
            WelfareAppWidgetHelper.exposeWidgetLeftTaskEvent("desktop_task", getCurrentTaskInfo().taskName, getTaskDescribe(), getCurrentTaskInfo().isTaskFinish() ? "1" : "2");
        }
    }

    public static void reportRightTaskEvent() {
        // Reports the cash side with the "desktop_cash" key and empty name, description and
        // status.
        WelfareAppWidgetHelper.exposeWidgetLeftTaskEvent("desktop_cash", "", "", "");
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removing a widget instance clears the report flag and drops any pending add-widget
        // callback.
        super.onDeleted(context, appWidgetIds);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "(WelfareWidgetProvider.java)-->onDeleted 执行");
        }

        setNeedReportWidgetAddedTask(false);
        clearCallback();
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget instance is gone; the stored callback is not cleared here.
        super.onDisabled(context);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "(WelfareWidgetProvider.java)-->onDisabled 执行");
        }
        setNeedReportWidgetAddedTask(false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "(WelfareWidgetProvider.java)-->onEnabled 执行");
        }
        // Exposure reporting is wrapped so that a failure cannot stop the callback reply and the
        // flag update below.
        try {
            reportLeftTaskEvent();
            reportRightTaskEvent();
        } catch (Exception e) {
        }
        // A waiting callback is told the add succeeded (addWidgetResult = 1) and is then dropped,
        // so it gets this answer only once.
        if (mCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("addWidgetResult", 1);
            mCallback.onReply(bundle);
            clearCallback();
        }
        // Set only when the first widget instance is enabled, and cleared again by onDeleted and
        // onDisabled.
        setNeedReportWidgetAddedTask(true);
    }

    public static boolean isNeedReportWidgetAddedTask() {
        return needReportWidgetAddedTask;
    }

    public static void setNeedReportWidgetAddedTask(boolean isClick) {
        // Stores the value as given; the shown code passes true from onEnabled and false from
        // onDeleted and onDisabled.
        needReportWidgetAddedTask = isClick;
    }

    /**
     * Public and static, so it can also be written directly without going through the setter.
     */
    public static boolean needReportWidgetAddedTask = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts to the callbacks; for an update
        // broadcast this method then reruns onUpdate with every id currently placed for this
        // provider.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            ComponentName componentName = new ComponentName(context, WelfareWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appIds = appWidgetManager.getAppWidgetIds(componentName);
            // Nothing is redrawn when no widget of this provider is on the home screen.
            if (appIds != null && appIds.length > 0) {
                LOG.D(TAG, "(WelfareWidgetProvider.java)-->onReceive  刷新");
                onUpdate(context, AppWidgetManager.getInstance(context), appIds);
            }
        } else {
            // A broadcast from WelfareAppWidgetHelper confirming the widget was added is counted
            // as a click on the dialog's "添加" choice.
            if (WelfareAppWidgetHelper.ACTION_CREATE_WELFARE_APPWIDGET.equals(intent.getAction())) {
                WelfareAppWidgetHelper.log("收到添加成功广播！");
                WelfareAppWidgetHelper.clickWidgetDialogEvent("添加");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each id gets initView and then an update, but initView only rebuilds the views for the
        // first registered id.
        for (int id : appWidgetIds) {
            initView(context, appWidgetManager, id);
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "(WelfareWidgetProvider.java)-->onUpdate");
            }
            appWidgetManager.updateAppWidget(id, mRemoteViews);
            // Only one Timer is started per process, with no delay and then once every
            // minute. The task posts to handler so that the day check and resetTaskList run on the
            // thread that created the handler, not on the timer thread.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The first tick only records the time, so a change of day is
                                // detected from the second tick on, about one minute later.
                                if (lastUpdateTimeTmp == 0L) {
                                    lastUpdateTimeTmp = System.currentTimeMillis();
                                } else {
                                    // Days are compared through the strings Util.getTempStr
                                    // returns for the last and the current time; any difference
                                    // between two non-empty strings counts as a new day.
                                    String lastDate = Util.getTempStr(lastUpdateTimeTmp);

                                    log("上一次更新时间 lastDate ：" + lastDate);

                                    long nowTIme = System.currentTimeMillis();
                                    String currentDate = Util.getTempStr(nowTIme);

                                    log("当前时间 currentDate ：" + currentDate);

                                    // On a new day, the tasks are reset and autoUpdate broadcasts
                                    // an update so the widget redraws with the reset list.
                                    if (!TextUtils.isEmpty(lastDate) && !TextUtils.isEmpty(currentDate) && !lastDate.equals(currentDate)) {
                                        //已经跨天，重置任务列表
                                        log("已经跨天，重置任务列表");
                                        resetTaskList();
                                        //跨天进行任务更新
                                        log("由于跨天进行任务更新");
                                        autoUpdate();
                                    }
                                    // The time is stored on every tick after the first, so each
                                    // check compares with the previous minute rather than with the
                                    // first start.
                                    lastUpdateTimeTmp = nowTIme;
                                }
                                log("1分钟 轮训 ");
                            }
                        });
                    }
                }, 0, 60 * 1000);
            }
        }
    }

    /**
     * Zero means no tick has recorded a time yet in this process.
     */
    private static long lastUpdateTimeTmp = 0L;

    public static void autoUpdate() {
        try {
            // Uses the application context, so it can be called from static code outside any
            // widget callback.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(APP.getAppContext());
            if (appWidgetManager != null) {
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(APP.getAppContext(), WelfareWidgetProvider.class));
                // No broadcast is sent when no widget of this provider is placed; any exception is
                // printed and not rethrown.
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    Intent intent = new Intent();
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "(WelfareWidgetProvider.java)-->主动触发了更新逻辑");
                    }
                    APP.getAppContext().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetTaskList() {
        // Every task's doneStatus is set to 0 in place, and the current task is then picked again
        // from the reset list.
        if (mWelfareTaskInfo != null && mWelfareTaskInfo.size() > 0) {
            for (int i = 0; i < mWelfareTaskInfo.size(); i++) {
                mWelfareTaskInfo.get(i).doneStatus = 0;
            }
        }
        setCurrentTaskInfo(getShowTaskInfo(mWelfareTaskInfo));
    }

    /**
     * 返回第一个未完成的任务，同时更新现金收益
     *
     * @return WelfareTaskInfo
     */
    private static WelfareTaskInfo getShowTaskInfo(List<WelfareTaskInfo> tasks) {
        // Scans in list order and stops at the first task that is not finished; null is returned
        // when all tasks are finished or the list is empty.
        for (int i = 0; i < tasks.size(); i++) {
            // The cash amount is taken from each task seen up to and including the returned one,
            // so with three tasks where only the third is unfinished, all three amounts are
            // applied in turn and the third one's stays.
            if (tasks.get(i).cashAmount > 0d) {
                updateCashAmount(tasks.get(i).cashAmount);
            }
            if (tasks.get(i) != null && !tasks.get(i).isTaskFinish()) {
                return tasks.get(i);
            }
        }
        return null;
    }

    private static void updateCashAmount(double amount) {
        mCashAmount = amount;
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        // Only logs in debug builds; restoring widget ids causes no other work here.
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "(WelfareWidgetProvider.java)-->onRestored 执行");
        }
    }

    public static void log(String msg) {
        // Every message uses the widget TAG and the "【桌面组件】" prefix, so the widget's log lines can
        // be filtered together.
        LOG.D(TAG, "【桌面组件】" + msg);
    }
}
