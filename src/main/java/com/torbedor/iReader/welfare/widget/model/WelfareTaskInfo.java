/*
 * Model of one welfare task, built from a JSON object by parse; isTaskFinish reads its done
 * status.
 */
package com.torbedor.iReader.welfare.widget.model;

import org.json.JSONObject;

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

    public static WelfareTaskInfo parse(JSONObject json) {
        // A null object or a missing or empty taskName yields null, so callers must check the
        // result before use.
        if (json == null || json.optString("taskName", "").length() == 0) {
            return null;
        }
        WelfareTaskInfo info = new WelfareTaskInfo();
        info.id = json.optString("id");
        info.refName = json.optString("refName");
        info.taskName = json.optString("taskName");
        // Missing fields fall back to the org.json defaults: empty strings, 0 for the ints and
        // false for isShowHigh; cashAmount and isLogin are not read here and stay at their field
        // defaults.
        info.taskType = json.optString("taskType", "");
        info.amount = json.optInt("amount");
        info.isShowHigh = json.optBoolean("isShowHigh");
        info.doneStatus = json.optInt("doneStatus");
        return info;
    }

    public boolean isTaskFinish() {
        // Any non-zero doneStatus counts as finished, so 0 is the only unfinished value.
        return doneStatus != 0;
    }
}
