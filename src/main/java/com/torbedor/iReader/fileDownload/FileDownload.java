/*
 * Download built from a FileDownloadInfor that always overwrites, then adopts that info's own
 * DOWNLOAD_INFO so progress lands in the shared object.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.Download;

public class FileDownload extends Download {

    public FileDownload(FileDownloadInfor infor) {
        init(infor.mDownload_INFO.url, infor.mDownload_INFO.filePathName, infor.mDownload_INFO.fileTotalSize, true);
        mDownloadInfo = infor.mDownload_INFO;
    }
}
