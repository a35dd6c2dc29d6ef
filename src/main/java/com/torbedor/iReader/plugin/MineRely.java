/*
 * Static bridge from plugin code to app services: registering account-change callbacks on Account,
 * login through PluginRely, task upload through TaskMgr and event tracking through BEvent.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.task.TaskMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MineRely {

    public interface IRequestListener {
        void onLoadComplete();
    }

    public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().addAccountChangeCallback(callback);
    }

    public static void removeGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().removeAccountChangeCallback(callback);
    }

    public static void login(Activity activity, Bundle args, Runnable onLogin) {
        // Goes through PluginRely.login, which runs onLogin at once when the user is already
        // logged in.
        PluginRely.login(activity, args, onLogin);
    }

    public static void uploadTasks() {
        TaskMgr.getInstance().uploadTasks();
    }

    /**
     * Flattens the JSON properties into a string map with optString, so {"n":1} becomes {"n":"1"}
     * and a nested object becomes its JSON text.
     */
    public static void sensorsTrack(String eventName, JSONObject properties) {
        Map<String, String> params = new HashMap<String, String>();
        // Null properties still send the event, with an empty map.
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, properties.optString(key));
            }
        }
        BEvent.event(eventName, params);
    }

    public static boolean isUpdateShowing() {
        return false;
    }

    public static Dialog showEvaluationDialog(boolean fromRead, String from) {
        return null;
    }
}
