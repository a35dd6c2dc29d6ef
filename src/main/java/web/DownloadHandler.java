package web;

import android.content.Context;
import android.webkit.DownloadListener;
import android.widget.Toast;

import common.AppUtils;

/**
 * Hands the files a task page links to the system's download manager.
 */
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
