/*
 * Handles WebView download requests by passing the URL, content disposition and MIME type to
 * AppUtils.startDownload, then shows a short toast. The user agent and content length are not
 * passed on.
 */
package web;

import android.content.Context;
import android.webkit.DownloadListener;
import android.widget.Toast;

import common.AppUtils;

public class DownloadHandler implements DownloadListener {

    public final Context context;

    public DownloadHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AppUtils.startDownload(context, url, contentDisposition, mimetype);
        Toast.makeText(context, "下载中...", Toast.LENGTH_SHORT).show();
    }
}
