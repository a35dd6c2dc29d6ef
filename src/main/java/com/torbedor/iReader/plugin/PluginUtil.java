package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Build;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;

/**
 * 插件页面用到的小工具：页面从右边退出的动画，设备是否 64 位（决定装哪种插件）
 */
public class PluginUtil {

    public static void activityRightInRightOut(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public static boolean is64Cpu() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /**
     * The plug-in's folder, with a trailing "/": where PluginManager installs it (files/plugins/<id>/).
     */
    public static String getPlugDir(String pluginId) {
        return APP.getAppContext().getFilesDir().getAbsolutePath() + "/plugins/" + pluginId + "/";
    }

    /**
     * The newest version of the plug-in known to the app: the one noted under
     * "plugin_newest_version_<id>", else the installed one (no newer version known).
     */
    public static double getPluginNewestVersion(String pluginId) {
        double installed = PluginManager.getInstalledVersion(pluginId);
        float noted = SPHelperTemp.getInstance().getFloat("plugin_newest_version_" + pluginId, 0);
        return Math.max(installed, noted);
    }
}
