package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

/**
 * Where downloaded pictures are kept: a cover by the name its address ends with, an icon by its
 * address's hash; these paths are also their cache keys.
 */
public class FileDownloadConfig {

    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCacheDir() + (url == null ? 0 : url.hashCode());
    }

    public static String getDownloadFullIconPath(String url) {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        return PATH.getCoverDir() + (name.length() == 0 ? String.valueOf(url == null ? 0 : url.hashCode()) : name);
    }

    /**
     * Where a downloaded file (a plug-in package such as "plugin_tts") is kept: the download folder
     * under the app's root + fileName; the path is also the download task's key.
     */
    public static String getDownloadFullPath(String fileName) {
        return PATH.getRootDir() + "download/" + fileName;
    }
}
