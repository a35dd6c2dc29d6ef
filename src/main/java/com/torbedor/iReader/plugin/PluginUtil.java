package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Build;

import com.vellelor.iReaderFree.R;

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
}
