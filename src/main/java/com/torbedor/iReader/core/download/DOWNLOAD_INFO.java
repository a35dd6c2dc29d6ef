/*
 * Mutable, serializable state of one download: source URL, target path, sizes in bytes and a
 * status code. Download reads and updates these fields while it runs. The temporary path names the
 * partial file that is written before it is renamed onto the target.
 */
package com.torbedor.iReader.core.download;

import java.io.Serializable;

public class DOWNLOAD_INFO implements Serializable {

    /**
     * Status codes stored in downloadStatus; a new instance starts at STATUS_NONE.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_FINISH = 4;

    private static final String TMP_POSTFIX = ".tmp";

    public String url;
    public String filePathName;
    public int fileTotalSize;
    public int fileCurrSize;
    public int downloadStatus = STATUS_NONE;

    public DOWNLOAD_INFO(String url, String filePathName, int fileTotalSize) {
        this.url = url;
        this.filePathName = filePathName;
        this.fileTotalSize = fileTotalSize;
    }

    /**
     * Appends the suffix to the full path, so a target of book.epub is written first as
     * book.epub.tmp.
     */
    public static String createTmpPathName(String filePathName) {
        return filePathName + TMP_POSTFIX;
    }
}
