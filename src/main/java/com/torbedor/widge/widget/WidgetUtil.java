package com.torbedor.widge.widget;

import android.content.Intent;

/**
 * The home-screen widget's book opening: read aloud once the book opened, and whether a full-screen
 * ad may show before it.
 */
public class WidgetUtil {

    public static final String EXTRA_FROM_WIDGET = "fromWidget";

    public static boolean needOpenTTSOnOpenBookSuccess;

    /**
     * A book opened from the widget shows no full-screen ad before it.
     */
    public static boolean isCanShowScreenAd(Intent intent) {
        return intent == null || !intent.getBooleanExtra(EXTRA_FROM_WIDGET, false);
    }
}
