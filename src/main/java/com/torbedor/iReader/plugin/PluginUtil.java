/*
 * Static helpers shared by plugin code: a right-slide screen transition, a check for 64-bit ABI
 * support, the per-plugin folder under the app's files directory, and the newest known version of
 * a plugin.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Build;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;

public class PluginUtil {

    public static void activityRightInRightOut(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public static boolean is64Cpu() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static String getPlugDir(String pluginId) {
        return APP.getAppContext().getFilesDir().getAbsolutePath() + "/plugins/" + pluginId + "/";
    }

    /**
     * Takes the larger of PluginManager's installed version and a float kept in SPHelperTemp under
     * plugin_newest_version_<id>. For example, installed 1.0 and stored 1.5 gives 1.5. With
     * nothing stored, the default 0 leaves the installed value.
     */
    public static double getPluginNewestVersion(String pluginId) {
        double installed = PluginManager.getInstalledVersion(pluginId);
        float noted = SPHelperTemp.getInstance().getFloat("plugin_newest_version_" + pluginId, 0);
        return Math.max(installed, noted);
    }
}
