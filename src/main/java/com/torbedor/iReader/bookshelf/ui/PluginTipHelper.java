package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class PluginTipHelper {

    public static void trackPdfPluginMissing() {
        BEvent.event("plugin_missing", "pdf");
    }

    public static void trackOfficePluginMissing() {
        BEvent.event("plugin_missing", "office");
    }
}
