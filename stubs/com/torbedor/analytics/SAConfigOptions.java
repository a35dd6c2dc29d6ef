// Stand-in for the analytics SDK's SAConfigOptions (the SDK is not served by a registry).
package com.torbedor.analytics;

/**
 * Setters and the constructor drop their arguments here, while the SDK's options keep them.
 */
public class SAConfigOptions {

    public SAConfigOptions(String serverUrl) {
    }

    public SAConfigOptions setAutoTrackEventType(int type) {
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        return this;
    }

    public SAConfigOptions setFlushBulkSize(int size) {
        return this;
    }

    public SAConfigOptions setFlushInterval(int interval) {
        return this;
    }

    public SAConfigOptions setMaxCacheSize(long size) {
        return this;
    }

    public SAConfigOptions enableTrackScreenOrientation(boolean enable) {
        return this;
    }
}
