package com.torbedor.iReader.task.gold.task;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 当前在计时的金币任务（同一时间只有一个）
 */
public class GoldHelper {

    private static final GoldHelper sInstance = new GoldHelper();

    private volatile BaseGoldTask mTask;

    public static GoldHelper getInstance() {
        return sInstance;
    }

    /**
     * 换上新的任务，之前在计时的任务先停下；null 表示没有任务
     */
    public void pushTask(BaseGoldTask task) {
        BaseGoldTask old = mTask;
        mTask = task;
        if (old != null && old != task) {
            old.stop();
        }
    }

    /**
     * 向服务器取金币任务配置，取到后原样存在 SPHelper 的 "gold_task_cfg" 下
     */
    public void pullCfgAndSave() {
        if (PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/gold/config"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                if (msgType == 5 && data != null) {
                    SPHelper.getInstance().setString("gold_task_cfg", String.valueOf(data));
                }
            }
        }, null);
    }

    public BaseGoldTask getTask() {
        return mTask;
    }
}
