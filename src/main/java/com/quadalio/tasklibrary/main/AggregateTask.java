package com.quadalio.tasklibrary.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadalio.tasklibrary.task.AggregateTaskActivity;
import com.torbedor.iReader.app.URL;

import app.util.DeviceInfo;
import util.CommonParams;

public class AggregateTask {

    public static final String TASK_CENTER_URL = URL.URL_BASE + "/motivate-task-h5/page/index.html";
    public static final String FEEDBACK_URL = TASK_CENTER_URL + "#/feedback";

    public static String sPid;
    public static String sUid;

    public static volatile AggregateTask instance;

    public String channelId;
    public String appSecret;
    public String oaidVersion;
    public AggregateTaskApi aggregateTaskApi;

    public static AggregateTask getInstance() {
        if (instance == null) {
            synchronized (AggregateTask.class) {
                if (instance == null) {
                    instance = new AggregateTask();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String appKey, String channelId, String appSecret) {
        sPid = appKey;
        sUid = DeviceInfo.getDeviceId(context);
        this.channelId = channelId;
        this.appSecret = appSecret;
        CommonParams.setContext(context);
    }

    public void setOaidVersion(String oaidVersion) {
        this.oaidVersion = oaidVersion;
    }

    public void setAggregateTaskApi(AggregateTaskApi aggregateTaskApi) {
        this.aggregateTaskApi = aggregateTaskApi;
    }

    public AggregateTaskApi getAggregateTaskApi() {
        return aggregateTaskApi;
    }

    public void startAggregateTask(Context context) {
        openTaskCenter(context, TASK_CENTER_URL);
    }

    public void startTask(Context context, String actionId) {
        openTaskCenter(context, Uri.parse(TASK_CENTER_URL).buildUpon()
                .appendQueryParameter("action_id", actionId).build().toString());
    }

    private void openTaskCenter(Context context, String url) {
        Intent intent = new Intent(context, AggregateTaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("aggregatetask://task").buildUpon().appendQueryParameter("url", url).build());
        context.startActivity(intent);
    }
}
