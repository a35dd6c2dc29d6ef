// Stands in for the X5 download listener of Tencent's TBS SDK (com.tencent.smtt.sdk.DownloadListener).
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
