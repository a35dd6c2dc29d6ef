package com.torbedor.iReader.welfare.widget.model;

import org.json.JSONObject;

/**
 * A welfare task on the desktop widget: its name and type, its reward in gold (amount; "up to"
 * when isShowHigh), whether it is done (doneStatus, 0 not done), and the user's cash and login
 * state the widget shows beside it.
 */
public class WelfareTaskInfo {
    public String id;
    public String refName;
    public String taskName;
    public String taskType;
    public int amount;
    public boolean isShowHigh;
    public int doneStatus;
    public double cashAmount;
    public boolean isLogin;

    /**
     * The task of one entry of the task list; null when it has no name.
     */
    public static WelfareTaskInfo parse(JSONObject json) {
        if (json == null || json.optString("taskName", "").length() == 0) {
            return null;
        }
        WelfareTaskInfo info = new WelfareTaskInfo();
        info.id = json.optString("id");
        info.refName = json.optString("refName");
        info.taskName = json.optString("taskName");
        info.taskType = json.optString("taskType", "");
        info.amount = json.optInt("amount");
        info.isShowHigh = json.optBoolean("isShowHigh");
        info.doneStatus = json.optInt("doneStatus");
        return info;
    }

    public boolean isTaskFinish() {
        return doneStatus != 0;
    }
}
