/*
 * Builds file paths for downloads under the app's cache, cover and root folders.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

public class FileDownloadConfig {

    public static String getDownloadFullIconPathHashCode(String url) {
        // The file name is the URL's hashCode, and a null URL gives 0.
        return PATH.getCacheDir() + (url == null ? 0 : url.hashCode());
    }

    public static String getDownloadFullIconPath(String url) {
        // Uses the text after the last slash, so .../covers/b.jpg gives b.jpg; a URL ending in a
        // slash falls back to its hash code.
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        return PATH.getCoverDir() + (name.length() == 0 ? String.valueOf(url == null ? 0 : url.hashCode()) : name);
    }

    public static String getDownloadFullPath(String fileName) {
        return PATH.getRootDir() + "download/" + fileName;
    }
}
