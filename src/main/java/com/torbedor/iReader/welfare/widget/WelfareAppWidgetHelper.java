/*
 * Logging and analytics helpers for the welfare widget. log writes a warning under the shared tag
 * with a fixed prefix; the two event methods each build a fresh string map and hand it to BEvent,
 * one as a show event describing a task and one as a click event.
 */
package com.torbedor.iReader.welfare.widget;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

public class WelfareAppWidgetHelper {
    public static final String TAG = "WelfareAppWidgetHelper";
    public static final String ACTION_CREATE_WELFARE_APPWIDGET = "dj.action.create.welfare.appwidget";

    public static void log(String msg) {
        LOG.W(TAG, "【福利小组件】" + msg);
    }

    /**
     * Each argument is stored under its own key beside the block value, and a null argument goes
     * into the HashMap as a null value.
     */
    public static void exposeWidgetLeftTaskEvent(String block, String taskName, String taskDescribe, String taskStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("block", block);
        params.put("task_name", taskName);
        params.put("task_describe", taskDescribe);
        params.put("task_status", taskStatus);
        BEvent.showEvent(params, false, null);
    }

    public static void clickWidgetDialogEvent(String button) {
        Map<String, String> params = new HashMap<>();
        // The block is fixed, so only the button value tells clicks on this dialog apart.
        params.put("block", "welfare_widget_dialog");
        params.put("button", button);
        BEvent.clickEvent(params, false, null);
    }
}
