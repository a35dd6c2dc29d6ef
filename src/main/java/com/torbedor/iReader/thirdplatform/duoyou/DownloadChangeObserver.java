/*
 * Watches one DownloadManager entry and forwards its progress to a Handler.
 * DownloadUtils.registerDownloadObserver sets downloadId and registers the observer on the
 * downloads content URI. On each change, onChange re-queries that id, stores the byte counts, URL
 * and status in public fields, and posts a message. Once the download succeeds, it removes the URL
 * from DownloadUtils.URL_MAP.
 */
package com.torbedor.iReader.thirdplatform.duoyou;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

/**
 * @Description: 下载状态监听
 */

public class DownloadChangeObserver extends ContentObserver {
    public Handler handler;

    public Context context;
    /**
     * Must be set through setDownloadId before changes arrive; until then it is 0 and onChange
     * queries id 0.
     */
    public int downloadId;
    public int currentLength;
    public int totalLength;
    public String downloadUrl;
    public int status;
    public DownloadManager downloadManager;

    public DownloadChangeObserver(Context context, Handler handler) {
        super(handler);
        this.handler = handler;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    currentLength = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    totalLength = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    downloadUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // The message carries what = 1, the DownloadManager status in arg1, the
                    // percent from 0 to 100 in arg2 and the URL in obj.
                    if (null != handler) {
                        Message message = new Message();
                        message.what = 1;
                        int percent = 0;
                        if (totalLength > 0) {
                            // Float division keeps the fraction: 2500000 of 10000000 bytes gives
                            // 0.25 * 100 = 25; a total of 0 or less leaves percent at 0.
                            percent = (int) (((float) currentLength * 1f / (float) totalLength) * 100);
                        }
                        message.arg1 = status;
                        message.arg2 = percent;
                        message.obj = downloadUrl;
                        handler.sendMessage(message);
                    }
                    // Dropping the URL means a later startDownload for it skips the running-status
                    // check and enqueues straight away.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        if (DownloadUtils.URL_MAP.containsKey(downloadUrl)) {
                            DownloadUtils.URL_MAP.remove(downloadUrl);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
