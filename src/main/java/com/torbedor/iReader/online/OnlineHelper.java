/*
 * Adds web-view lifecycle handling to HandlerMessageHelper: resume and pause set mIsPause and
 * forward to the CustomWebView when there is one, and a configuration change asks it for a new
 * layout.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.online.ui.CustomWebView;

public class OnlineHelper<T> extends HandlerMessageHelper<T> {
    public boolean mIsPause;
    public CustomWebView mWebView;

    public OnlineHelper(Activity activity, CustomWebView webView, Handler.Callback callback, T host) {
        super(activity, callback, host);
        mWebView = webView;
    }

    @Override
    public void onResume() {
        // The flag changes even with no web view, so mIsPause follows the host's state regardless.
        mIsPause = false;
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        mIsPause = true;
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public boolean onBackPress() {
        // Returns false, leaving the back press to the caller.
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mWebView != null) {
            mWebView.requestLayout();
        }
    }
}
