package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 书架上签到、推广与广告格子等运营功能的总开关，保存在 SPHelper 的 "feature_flags_enabled" 下，默认打开
 */
public class FeatureFlags {

    private static final String KEY = "feature_flags_enabled";

    public static boolean isEnabled() {
        return SPHelper.getInstance().getBoolean(KEY, true);
    }

    public static void setEnabled(boolean enabled) {
        SPHelper.getInstance().setBoolean(KEY, enabled);
    }
}
