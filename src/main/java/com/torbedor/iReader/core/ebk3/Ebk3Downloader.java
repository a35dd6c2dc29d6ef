package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 整本书（ebk3）的下载，按书的路径记着各个下载
 */
public class Ebk3Downloader {

    private static final Ebk3Downloader sInstance = new Ebk3Downloader();

    private final ConcurrentHashMap<String, Download> mDownloads = new ConcurrentHashMap<>();

    public static Ebk3Downloader getInstance() {
        return sInstance;
    }

    public Download addDownload(String url, String path, int fileTotalSize) {
        Download download = new Download();
        download.init(url, path, fileTotalSize, false);
        mDownloads.put(path, download);
        download.start();
        return download;
    }

    public Download getDownload(String path) {
        return path == null ? null : mDownloads.get(path);
    }

    public boolean isDownloading(String path) {
        Download download = getDownload(path);
        return download != null && download.isRunning();
    }

    /**
     * 点了下载中的书：在下就暂停，停着就接着下
     */
    public void changeDownloadStatus(String path) {
        Download download = getDownload(path);
        if (download == null) {
            return;
        }
        if (download.isRunning()) {
            download.pause();
        } else {
            download.start();
        }
    }
}
