/*
 * Describes one file download for FileDownloadManager: a type code, the file and display names, a
 * version, and the DOWNLOAD_INFO that FileDownload runs on.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import java.io.File;

public class FileDownloadInfor {

    public int mType;
    public String mFileName;
    public String mShowName;
    public String mVersion;
    public DOWNLOAD_INFO mDownload_INFO;

    public FileDownloadInfor(int type, String filePathName, String url, String fileName, String iconUrl, String version,
                             int fileSize, String showName, boolean autoInstall) {
        mType = type;
        // When no file name is given, the last segment of the target path is used, so
        // /sd/dl/app.apk gives app.apk.
        mFileName = fileName == null || fileName.length() == 0 ? new File(filePathName).getName() : fileName;
        mShowName = showName;
        mVersion = version;
        mDownload_INFO = new DOWNLOAD_INFO(url, filePathName, fileSize);
    }
}
