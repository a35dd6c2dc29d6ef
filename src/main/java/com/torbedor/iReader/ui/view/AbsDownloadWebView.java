/*
 * WebView that passes the URL of each download request to Browser.openLink and drops the other
 * download details.
 */
package com.torbedor.iReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import web.Browser;

public class AbsDownloadWebView extends WebView {

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Passes null as the activity when the view's context is not an Activity.
                Browser.openLink(getContext() instanceof Activity ? (Activity) getContext() : null, url, false);
            }
        });
    }
}
