package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.online.ui.CustomWebView;

import java.lang.ref.WeakReference;

/**
 * 下载的进度要告诉的网页：当前显示的网页页
 */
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
