/*
 * Reports new-user events through BEvent, each as a named event with a string map. reportError
 * also logs the error. The track methods start from base, which sets status, retry count, page and
 * description, then add their own keys. For example, the cost key is nowTime minus originTime.
 */
package com.torbedor.iReader.user;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

public class NewUserTracker {
    public static final String TAG = "NewUserTracker";

    public void reportError(String message, String module, Throwable error, Map<String, String> extras) {
        // A null error adds an empty string instead of its message.
        LOG.E(TAG, module + " " + message + " " + (error == null ? "" : error.getMessage()));
        // Copies extras so the caller's map is not changed. The message and module keys then
        // override any same-named keys in extras.
        Map<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
        params.put("message", message);
        params.put("module", module);
        BEvent.event("new_user_error", params);
    }

    /**
     * All numbers are stored as strings; a null activityName or des is stored as null.
     */
    private static Map<String, String> base(int status, int retryCount, String activityName, String des) {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("retry_count", String.valueOf(retryCount));
        params.put("page", activityName);
        params.put("des", des);
        return params;
    }

    public void trackRequest(int status, int retryCount, String activityName, String requestId, long originTime,
                             long nowTime, String des) {
        Map<String, String> params = base(status, retryCount, activityName, des);
        params.put("request_id", requestId);
        // For example, originTime 1000 and nowTime 1350 give a cost of "350".
        params.put("cost", String.valueOf(nowTime - originTime));
        BEvent.event("new_user_request", params);
    }

    public void trackTask(int status, int retryCount, String activityName, String taskId, long originTime, String des) {
        Map<String, String> params = base(status, retryCount, activityName, des);
        params.put("task_id", taskId);
        // Sends the raw originTime, not a duration.
        params.put("time", String.valueOf(originTime));
        BEvent.event("new_user_task", params);
    }

    public void trackRedPacket(int status, int retryCount, String activityName, String taskId, long savedTime,
                               int addCount, String des) {
        Map<String, String> params = base(status, retryCount, activityName, des);
        params.put("task_id", taskId);
        params.put("time", String.valueOf(savedTime));
        params.put("add_count", String.valueOf(addCount));
        BEvent.event("new_user_red_packet", params);
    }

    public void trackEventDetail(int status, int retryCount, String activityName, int variant, String requestId,
                                 long originTime, long nowTime, String des) {
        Map<String, String> params = base(status, retryCount, activityName, des);
        params.put("variant", String.valueOf(variant));
        params.put("request_id", requestId);
        params.put("cost", String.valueOf(nowTime - originTime));
        BEvent.event("new_user_event", params);
    }

    public void trackShow() {
        BEvent.event("new_user_dialog_show");
    }

    public void trackClose(String button) {
        BEvent.event("new_user_dialog_click", button);
    }
}
