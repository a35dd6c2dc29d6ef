/*
 * One global on/off switch stored in SPHelper under "feature_flags_enabled"; it reads true until
 * set to false.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

public class FeatureFlags {

    private static final String KEY = "feature_flags_enabled";

    public static boolean isEnabled() {
        return SPHelper.getInstance().getBoolean(KEY, true);
    }

    public static void setEnabled(boolean enabled) {
        SPHelper.getInstance().setBoolean(KEY, enabled);
    }
}
