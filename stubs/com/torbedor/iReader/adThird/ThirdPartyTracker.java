// Stand-in for the third-party tracking SDK behind ThirdPartyTracker (not served by a registry):
// it records each event it is given in TRACKED instead of sending it to the SDK's server.
package com.torbedor.iReader.adThird;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each tracking call as one entry in the shared, synchronized TRACKED list, made of the
 * method name followed by its arguments, and sends nothing anywhere.
 */
public class ThirdPartyTracker {

    public static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String method, Object... args) {
        TRACKED.add(method + Arrays.toString(args));
    }

    public static void track(String event, JSONObject properties) {
        record("track", event, properties);
    }

    public static void trackEvent(String event, JSONObject properties) {
        record("trackEvent", event, properties);
    }

    public static void trackEvent(String event, String page, String button) {
        record("trackEvent", event, page, button);
    }

    public static void trackClick(String event, String page, String button) {
        record("trackClick", event, page, button);
    }

    public static void onEvent(String event, JSONObject properties) {
        record("onEvent", event, properties);
    }

    public static void onEvent(String event, String page, String button) {
        record("onEvent", event, page, button);
    }

    public static void reportClick(String event, String page, String button) {
        record("reportClick", event, page, button);
    }

    public static void reportEvent(String event, String page, String button) {
        record("reportEvent", event, page, button);
    }

    public static void reportShow(String page, String type, String name, String block, String position) {
        record("reportShow", page, type, name, block, position);
    }

    public static void trackClick(String page, String resourceId, String blockId, String button) {
        record("trackClick", page, resourceId, blockId, button);
    }

    public static void trackExpose(String page, String resourceId, String blockId) {
        record("trackExpose", page, resourceId, blockId);
    }

    public static void reportBookExpose(Object itemId, Object showLocation, Object itemType, Object bookSource) {
        record("reportBookExpose", itemId, showLocation, itemType, bookSource);
    }

    public static void trackItemOpen(Object itemId, Object showLocation, Object itemType) {
        record("trackItemOpen", itemId, showLocation, itemType);
    }

    public static void trackAddShelf(Object bookId, boolean added, String fromSource) {
        record("trackAddShelf", bookId, added, fromSource);
    }

    public static void setUserProperty(String name, String value) {
        record("setUserProperty", name, value);
    }
}
