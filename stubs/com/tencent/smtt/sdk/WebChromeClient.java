// Stands in for the X5 chrome client of Tencent's TBS SDK (com.tencent.smtt.sdk.WebChromeClient):
// the window callbacks the app overrides, with the system web view's defaults (no new windows).
package com.tencent.smtt.sdk;

import android.os.Message;

public class WebChromeClient {

    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onCloseWindow(WebView window) {
    }
}
