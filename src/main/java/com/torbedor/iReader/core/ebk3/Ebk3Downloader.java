package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;

import c6.DownloadManager2;

/**
 * 整本书（ebk3）的下载：书的下载都在 DownloadManager2 的下载表里（按书的路径）
 */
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

    /**
     * 点了下载中的书：在下就暂停，停着就接着下
     */
    public void changeDownloadStatus(String path) {
        DownloadManager2.getInstance().handleDownload(path);
    }
}
