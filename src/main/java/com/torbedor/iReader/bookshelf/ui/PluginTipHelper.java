package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * 书开不了是因为插件没装：上报一次
 */
public class PluginTipHelper {

    public static void trackPdfPluginMissing() {
        BEvent.event("plugin_missing", "pdf");
    }

    public static void trackOfficePluginMissing() {
        BEvent.event("plugin_missing", "office");
    }
}
