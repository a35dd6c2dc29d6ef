/*
 * Creates plugin handles by id and opens the search plugin. createPlugin returns a BookmarkMenu
 * for plugin_dict2, an AdCallbackHolder for plugin_dict and a plain AbsPlugin for any other id.
 * The launchSearchPlugin overloads build an argument Bundle and all lead into the Bundle version,
 * which checks installation, creates the plugin's class loader and opens its SearchFragment.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.tools.LOG;

import d8.AdCallbackHolder;
import d8.BookmarkMenu;
import e8.BookOpener;

public class PluginFactory {

    private static final String TAG = "PluginFactory";
    private static final String PLUGIN_SEARCH = "pluginweb_search";
    private static final String PLUGIN_DICT = "plugin_dict";
    private static final String PLUGIN_DICT2 = "plugin_dict2";

    public static AbsPlugin createPlugin(String pluginId) {
        if (PLUGIN_DICT2.equals(pluginId)) {
            return new BookmarkMenu(pluginId);
        }
        if (PLUGIN_DICT.equals(pluginId)) {
            return new AdCallbackHolder(pluginId);
        }
        return new AbsPlugin(pluginId);
    }

    public static void launchSearchPlugin(Activity activity, int from) {
        // Opens search with no extra arguments beyond from.
        launchSearchPlugin(activity, new Bundle(), from);
    }

    public static void launchSearchPlugin(Activity activity, int from, String showKey) {
        Bundle args = new Bundle();
        // showKey and keyWord each go into a fresh Bundle under their own key before the shared
        // launch.
        args.putString("showKey", showKey);
        launchSearchPlugin(activity, args, from);
    }

    public static void launchSearchPlugin(Activity activity, String keyWord, int from) {
        Bundle args = new Bundle();
        args.putString("keyWord", keyWord);
        launchSearchPlugin(activity, args, from);
    }

    public static void launchSearchPlugin(Activity activity, Bundle args, int from) {
        // A missing APK is only logged, and the search page never opens.
        if (!PluginManager.isInstall(PLUGIN_SEARCH)) {
            LOG.I(TAG, "launchSearchPlugin: " + PLUGIN_SEARCH + " is not installed");
            return;
        }
        // A Bundle passed by the caller is reused, not copied, so it gains the from key.
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putInt("from", from);
        PluginManager.loadDiffPlugin(PLUGIN_SEARCH);
        BookOpener.startFragment(activity, "plugin://" + PLUGIN_SEARCH + "/SearchFragment", bundle);
    }
}
