/*
 * Singleton that answers whether a path is downloading by asking Ebk3Downloader, which asks
 * DownloadManager2.
 */
package com.torbedor.iReader.core.ebk3;

public class Ebk3DownloadManager {

    private static final Ebk3DownloadManager sInstance = new Ebk3DownloadManager();

    public static Ebk3DownloadManager getInstance() {
        return sInstance;
    }

    public boolean isDownloading(String path) {
        return Ebk3Downloader.getInstance().isDownloading(path);
    }
}
