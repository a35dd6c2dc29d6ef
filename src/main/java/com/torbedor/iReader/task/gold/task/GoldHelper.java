/*
 * Tracks the gold task most recently started and saves gold configuration. pushTask makes a task
 * current and stops the one it replaces. pullCfgAndSave skips the request when the net type is -1
 * and, on event 5 with data, stores the raw response text under gold_task_cfg in SPHelper.
 */
package com.torbedor.iReader.task.gold.task;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

public class GoldHelper {

    private static final GoldHelper sInstance = new GoldHelper();

    private volatile BaseGoldTask mTask;

    public static GoldHelper getInstance() {
        return sInstance;
    }

    public void pushTask(BaseGoldTask task) {
        BaseGoldTask old = mTask;
        mTask = task;
        // Pushing the same task again does not stop it; stop runs after mTask is replaced, so the
        // listener of the old task sees the new one already current.
        if (old != null && old != task) {
            old.stop();
        }
    }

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
