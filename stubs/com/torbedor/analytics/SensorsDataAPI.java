// Stand-in for the analytics SDK's SensorsDataAPI (the SDK is not served by a registry): it records
// the events, profiles and properties it is given in TRACKED instead of sending them to the SDK's
// server; flush drops what was recorded.
package com.torbedor.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SensorsDataAPI {

    public static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    private static final SensorsDataAPI sInstance = new SensorsDataAPI();

    private final JSONObject superProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties dynamicSuperProperties;
    private String loginId;
    private boolean networkRequest = true;

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
    }

    public static SensorsDataAPI sharedInstance() {
        return sInstance;
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            merge(event, superProperties);
            if (dynamicSuperProperties != null) merge(event, dynamicSuperProperties.getDynamicSuperProperties());
            merge(event, properties);
        } catch (JSONException e) {
            // the event is recorded with what could be merged
        }
        TRACKED.add("track " + eventName + " " + loginId + " " + event);
    }

    public void trackAppInstall(JSONObject properties) {
        track("AppInstall", properties);
    }

    public void profileSet(JSONObject properties) {
        TRACKED.add("profileSet " + properties);
    }

    public void registerSuperProperties(JSONObject properties) {
        try {
            merge(superProperties, properties);
        } catch (JSONException e) {
            // nothing is registered from a broken object
        }
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        dynamicSuperProperties = properties;
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public void enableNetworkRequest(boolean enable) {
        networkRequest = enable;
    }

    public void flush() {
        if (networkRequest) TRACKED.clear();
    }

    public void flushSync() {
        flush();
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        if (from == null) return;
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }
}
