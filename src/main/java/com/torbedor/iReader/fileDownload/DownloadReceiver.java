/*
 * Singleton created at class load and reached through getInstance; its one method takes a
 * CustomWebView and keeps no state.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.online.ui.CustomWebView;

public class DownloadReceiver {
    private static final DownloadReceiver INSTANCE = new DownloadReceiver();

    public static DownloadReceiver getInstance() {
        return INSTANCE;
    }

    public void setWebView(CustomWebView webView) {
    }

}
