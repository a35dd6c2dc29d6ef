package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import e8.BookOpener;

public class Plugin {

    public static final String PLUGIN_PDF = "pluginwebdiff_pdf";
    public static final String PLUGIN_OFFICE = "plugin_office";
    public static final String PLUGIN_DICT = "pluginwebdiff_dict";
    public static final String PLUGIN_FONT = "pluginwebdiff_font";
    public static final String PLUGIN_DOWNLOAD = "pluginwebdiff_download";
    public static final String PLUGIN_MANAGER = "pluginwebdiff_manager";

    private static void open(Activity activity, String pluginId, Bundle args) {
        BookOpener.open(activity, BookOpener.getPluginPath(pluginId), args);
    }

    public static void startPluginPDF(Activity activity) {
        open(activity, PLUGIN_PDF, null);
    }

    public static void startPluginOffice(Activity activity) {
        open(activity, PLUGIN_OFFICE, null);
    }

    public static void startPluginDICT(Activity activity) {
        open(activity, PLUGIN_DICT, null);
    }

    public static void startFont(Activity activity, Bundle args, int fontSize) {
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        bundle.putInt("fontSize", fontSize);
        open(activity, PLUGIN_FONT, bundle);
    }

    public static void startDownload(Activity activity, Bundle args) {
        open(activity, PLUGIN_DOWNLOAD, args);
    }

    public static void startPlugin(Activity activity, String[] urls) {
        if (urls != null && urls.length > 0 && urls[0] != null) {
            BookOpener.open(activity, urls[0], null);
        } else {
            open(activity, PLUGIN_MANAGER, null);
        }
    }
}
