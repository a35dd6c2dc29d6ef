/*
 * A single shared instance that reads an on/off preference, off by default, and tells a page about
 * client events by calling its window.onClientEvent when the page defines one.
 */
package com.torbedor.iReader.online;

import android.webkit.WebView;

import com.torbedor.iReader.DB.SPHelperTemp;

public class OnlineTabSwitcher {
    public static final String KEY_ENABLED = "online_tab_switcher_enabled";
    private static final OnlineTabSwitcher sInstance = new OnlineTabSwitcher();

    public static OnlineTabSwitcher getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return SPHelperTemp.getInstance().getBoolean(KEY_ENABLED, false);
    }

    public void dispatchEvent(WebView webView, String event) {
        if (webView != null) {
            // For example, event "show" runs onClientEvent('show').
            webView.loadUrl("javascript:if(window.onClientEvent){onClientEvent('" + event + "')}");
        }
    }
}
