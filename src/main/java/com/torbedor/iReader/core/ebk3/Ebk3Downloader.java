/*
 * Singleton facade over DownloadManager2 that looks up, queries and toggles downloads by file path
 * without keeping any state of its own.
 */
package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;

import c6.DownloadManager2;

public class Ebk3Downloader {

    private static final Ebk3Downloader sInstance = new Ebk3Downloader();

    public static Ebk3Downloader getInstance() {
        return sInstance;
    }

    public Download getDownload(String path) {
        return DownloadManager2.getInstance().getDownload(path);
    }

    public boolean isDownloading(String path) {
        return DownloadManager2.getInstance().isDownloading(path);
    }

    public void changeDownloadStatus(String path) {
        DownloadManager2.getInstance().handleDownload(path);
    }
}
