package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.online.ui.CustomWebView;

import java.lang.ref.WeakReference;

public class DownloadReceiver {
    private static final DownloadReceiver INSTANCE = new DownloadReceiver();

    private WeakReference<CustomWebView> mWebView;

    public static DownloadReceiver getInstance() {
        return INSTANCE;
    }

    public void setWebView(CustomWebView webView) {
        mWebView = new WeakReference<>(webView);
    }

}
