/*
 * Tracks file downloads in memory by target path and keeps a JSON list of finished ones in
 * SPHelperTemp. startTask reuses or creates a FileDownload for each path, attaches a listener that
 * saves a record on finish and drops the task on cancel, then starts it. Records are always read
 * and rewritten as one JSON array string. getFilePropertys turns the records of one type back into
 * FileDownloadInfor objects marked finished. removeTask, and the two removeRecommed methods that
 * call it, drop both the task and its record.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.LOG;

import app.book.BookItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDownloadManager {

    /**
     * Preference key of the JSON array of finished downloads, each entry holding type, path, url,
     * name, show and size.
     */
    private static final String KEY_RECORDS = "file_download_records";
    private static final String KEY_RECOMMEND_PREFIX = "recommend_book_";

    /**
     * Double-checked lazy singleton; volatile makes the published instance visible to every
     * thread.
     */
    private static volatile FileDownloadManager sInstance;

    /**
     * One task per target path, in a concurrent map so that lookups from any thread see inserted
     * tasks.
     */
    private final Map<String, FileDownload> mTasks = new ConcurrentHashMap<>();

    private FileDownloadManager() {
    }

    public static FileDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (FileDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new FileDownloadManager();
                }
            }
        }
        return sInstance;
    }

    public static String getRecommendSpKey(String bookName, int bookId) {
        // Built from the id, then the name, so bookId 12 and name Foo give recommend_book_12_Foo.
        return KEY_RECOMMEND_PREFIX + bookId + "_" + bookName;
    }

    public FileDownload startTask(final FileDownloadInfor infor) {
        String path = infor.mDownload_INFO.filePathName;
        FileDownload task = mTasks.get(path);
        // The listener is added only when the task is created, so a repeated call for the same
        // path adds no duplicate and just calls start again.
        if (task == null) {
            task = new FileDownload(infor);
            mTasks.put(path, task);
            task.addDownloadListener(new Download.DownloadListener() {
                @Override
                public void onPause() {
                }

                @Override
                public void onCancel() {
                    // By now the status is STATUS_NONE, so removeTask does not cancel again; it
                    // only drops the map entry and the record.
                    removeTask(infor.mDownload_INFO.filePathName);
                }

                @Override
                public void onError(String msg) {
                    // Errors are only logged; the task stays in the map, and a later startTask for
                    // the path starts it again.
                    LOG.E("FileDownloadManager", msg);
                }

                @Override
                public void onFinish() {
                    // Runs on the main thread after the file has been renamed into place.
                    saveRecord(infor);
                }
            });
        }
        // Per Download.start, this does nothing while the task is running or after it has
        // finished.
        task.start();
        return task;
    }

    public FileDownload getTask(String path) {
        return path == null ? null : mTasks.get(path);
    }

    /**
     * True only in STATUS_RUNNING; paused or failed tasks count as not downloading.
     */
    public boolean isDownloading(String path) {
        FileDownload task = getTask(path);
        return task != null && task.isRunning();
    }

    public void removeTask(String path) {
        // Removes the task from memory first, then cancels it if running, which also deletes its
        // .tmp file; the record is removed even when no task existed.
        FileDownload task = path == null ? null : mTasks.remove(path);
        if (task != null && task.isRunning()) {
            task.cancel();
        }
        removeRecord(path);
    }

    /**
     * Malformed stored JSON is logged and read as an empty list, so the next write replaces it.
     */
    private synchronized JSONArray readRecords() {
        try {
            return new JSONArray(SPHelperTemp.getInstance().getString(KEY_RECORDS, "[]"));
        } catch (Exception e) {
            LOG.e(e);
            return new JSONArray();
        }
    }

    /**
     * Removing first means saving the same path twice leaves one record for it; the nested
     * synchronized calls work because the lock is reentrant.
     */
    private synchronized void saveRecord(FileDownloadInfor infor) {
        removeRecord(infor.mDownload_INFO.filePathName);
        try {
            JSONArray records = readRecords();
            JSONObject record = new JSONObject();
            record.put("type", infor.mType);
            record.put("path", infor.mDownload_INFO.filePathName);
            record.put("url", infor.mDownload_INFO.url);
            record.put("name", infor.mFileName);
            record.put("show", infor.mShowName);
            // The total as set by Download, from the response length or from the bytes received.
            record.put("size", infor.mDownload_INFO.fileTotalSize);
            records.put(record);
            SPHelperTemp.getInstance().setString(KEY_RECORDS, records.toString());
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private synchronized void removeRecord(String path) {
        if (path == null) {
            return;
        }
        JSONArray records = readRecords();
        JSONArray rest = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            // Array entries that are not objects are dropped as well during filtering.
            if (record != null && !path.equals(record.optString("path"))) {
                rest.put(record);
            }
        }
        SPHelperTemp.getInstance().setString(KEY_RECORDS, rest.toString());
    }

    /**
     * Records of other types are skipped. Each result is marked STATUS_FINISH, and empty strings
     * take the place of the icon URL and version, which are not stored.
     */
    public ArrayList<FileDownloadInfor> getFilePropertys(int type) {
        ArrayList<FileDownloadInfor> list = new ArrayList<>();
        JSONArray records = readRecords();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record == null || record.optInt("type") != type) {
                continue;
            }
            FileDownloadInfor infor = new FileDownloadInfor(type, record.optString("path"), record.optString("url"),
                    record.optString("name"), "", "", record.optInt("size"), record.optString("show"), false);
            infor.mDownload_INFO.downloadStatus = DOWNLOAD_INFO.STATUS_FINISH;
            list.add(infor);
        }
        return list;
    }

    /**
     * Keeps only records whose file still exists, so files deleted outside the app drop out of the
     * list.
     */
    public synchronized void checkBookAndDeleteRecord() {
        JSONArray records = readRecords();
        JSONArray rest = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && new File(record.optString("path")).exists()) {
                rest.put(record);
            }
        }
        SPHelperTemp.getInstance().setString(KEY_RECORDS, rest.toString());
    }

    /**
     * Drops the task and record for the path, the same as removeTask.
     */
    public void removeRecommedDb(String path, int type, int bookId) {
        removeTask(path);
    }

    public void removeRecommedData(BookItem2 book) {
        if (book != null) {
            removeTask(book.getFilePath());
        }
    }
}
