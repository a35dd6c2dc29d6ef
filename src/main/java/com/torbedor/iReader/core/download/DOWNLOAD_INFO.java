package com.torbedor.iReader.core.download;

import java.io.Serializable;

/**
 * 一个下载的状态：文件、大小、已下载的量
 */
public class DOWNLOAD_INFO implements Serializable {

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
     * 下载中的文件先写在这个临时文件里，下完再改名
     */
    public static String createTmpPathName(String filePathName) {
        return filePathName + TMP_POSTFIX;
    }
}
