// Stand-in for the telrono ad SDK's user agent helper: the web view's default user agent.
package com.telrono.advlib.__remote__.core.support.utils;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtil {
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            return "";
        }
    }
}
