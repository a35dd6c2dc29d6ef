/*
 * WebView that installs its own WebViewClient and forwards page-start and page-finish events, with
 * their URL, to one WebViewStateListener as STATE_START and STATE_FINISH. Setting a different
 * WebViewClient on this view replaces that client, and the events are no longer forwarded.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ya.WebViewStateListener;

public class WindowWebView extends WebView {

    public static final int STATE_START = 1;
    public static final int STATE_FINISH = 2;

    private WebViewStateListener mListener;

    public WindowWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Events that arrive before a listener is set are dropped.
                if (mListener != null) {
                    mListener.onStateChanged(WindowWebView.this, STATE_START, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onStateChanged(WindowWebView.this, STATE_FINISH, url);
                }
            }
        });
    }

    public void setmIWbViewProgListener(WebViewStateListener listener) {
        mListener = listener;
    }
}
