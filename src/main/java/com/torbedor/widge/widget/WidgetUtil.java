/*
 * Intent helpers. isCanShowScreenAd returns true unless the intent's fromWidget extra is true, and
 * it also returns true for a null intent.
 */
package com.torbedor.widge.widget;

import android.content.Intent;

public class WidgetUtil {

    public static final String EXTRA_FROM_WIDGET = "fromWidget";

    public static boolean needOpenTTSOnOpenBookSuccess;

    public static boolean isCanShowScreenAd(Intent intent) {
        return intent == null || !intent.getBooleanExtra(EXTRA_FROM_WIDGET, false);
    }
}
