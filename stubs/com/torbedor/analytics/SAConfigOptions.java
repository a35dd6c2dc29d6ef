// Stand-in for the analytics SDK's SAConfigOptions (the SDK is not served by a registry): it keeps
// the options it is given; SensorsDataAPI reads the server address and the flush sizes.
package com.torbedor.analytics;

public class SAConfigOptions {

    public final String serverUrl;
    public int autoTrackEventType;
    public boolean log;
    public boolean javaScriptBridge;
    public int flushBulkSize = 100;
    public int flushInterval = 15000;
    public long maxCacheSize;
    public boolean trackScreenOrientation;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int type) {
        autoTrackEventType = type;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        javaScriptBridge = enable;
        return this;
    }

    public SAConfigOptions setFlushBulkSize(int size) {
        flushBulkSize = size;
        return this;
    }

    public SAConfigOptions setFlushInterval(int interval) {
        flushInterval = interval;
        return this;
    }

    public SAConfigOptions setMaxCacheSize(long size) {
        maxCacheSize = size;
        return this;
    }

    public SAConfigOptions enableTrackScreenOrientation(boolean enable) {
        trackScreenOrientation = enable;
        return this;
    }
}
