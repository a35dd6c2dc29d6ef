/*
 * Tracks app downloads in three in-memory collections: running tasks, waiting tasks keyed by
 * package name, and failed tasks. startDownload either starts a DownloadTask on the AsyncTask
 * thread pool or parks it in pendingTasks when more than four are running. Each task calls
 * onDownloadFinished from onPostExecute, which records or cleans up the result and then promotes
 * waiting tasks. getDownloadStatus checks those collections before falling back to the persisted
 * DownloadStorage record.
 */
package download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.task.StatsReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import util.FileHelper;
import util.DownloadStorage;
import util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManager2 {

    /**
     * Keyed by package name, so queuing the same package again replaces its earlier waiting task.
     */
    public HashMap<String, DownloadTask> pendingTasks = new HashMap<>();
    public List<DownloadTask> runningTasks = new LinkedList<>();
    /**
     * An entry stays until the same package is started again, and getDownloadStatus reports it as
     * download_fail meanwhile.
     */
    public List<DownloadTask> failedTasks = new LinkedList<>();
    public volatile static DownloadManager2 instance;

    public DownloadManager2() {
        pendingTasks = new HashMap<>();
        runningTasks = new LinkedList<>();
    }

    /**
     * Lazily creates the shared instance with double-checked locking; the volatile field lets the
     * unlocked first check see a fully built object.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized("AGS.Download") {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }


    /**
     * DownloadTask writes its file into this app-specific external directory, which is created
     * here if absent.
     */
    public static File getDownloadDir(Context context) {
        File externalFilesDir = context.getExternalFilesDir("download");
        if (Logger.isEnabled()) {
            String message = "file path=" + externalFilesDir.getPath();
        }
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        return externalFilesDir;
    }

    private String parseFileName(String url, String defaultFileName) {
        String substring = null;
        try {
            substring = url.substring(url.lastIndexOf('/') + 1);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (substring == null || "".equals(substring.trim())
                || !substring.contains(".")) {
            substring = defaultFileName;
        }
        return substring;
    }

    /**
     * Returning right after the removal ends the for-each before it touches the changed list
     * again, so at most one entry is dropped.
     */
    private void removeFailedTask(String packageName) {
        for (DownloadTask failedTask : failedTasks) {
            if (TextUtils.equals(failedTask.getPackageName(), packageName)) {
                failedTasks.remove(failedTask);
                return;
            }
        }
    }

    /**
     * Success stores the file path and record, reports the finish and opens the file; failure
     * keeps the task for status queries and deletes the partial file. Either way the freed slot is
     * then refilled from pendingTasks.
     */
    public void onDownloadFinished(Context context, DownloadTask task, boolean success) {
        removeRunningTask(task);
        if (success) {
            DownloadStorage.getInstance().savePath(context, task.getPackageName(),
                    task.getTargetFile().getAbsolutePath());
            DownloadStorage.getInstance().updateRecord(context, task.getPackageName());
            StatsReporter.reportFinishDownload(context, task.getPackageName());
            FileHelper.openFile(context, task.getTargetFile());
        } else {
            failedTasks.add(task);
            File targetFile = task.getTargetFile();
            if (targetFile.exists()) {
                boolean delete = targetFile.delete();
                if (Logger.isEnabled()) {
                    Logger.log("AGS.Download", "delete=" + targetFile + "  " + delete);
                }
            }
        }
        // Starts waiting tasks in map order until more than four run: with four running and three
        // waiting, one starts, the count reaches five and two stay queued.
        if (pendingTasks != null && pendingTasks.size() > 0) {
            Iterator<Map.Entry<String, DownloadTask>> iterator = pendingTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                DownloadTask value = iterator.next().getValue();
                // a started task leaves the waiting queue
                iterator.remove();
                value.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value.getUrl());
                this.runningTasks.add(value);
                if (this.runningTasks.size() > 4) {
                    if (Logger.isEnabled()) {
                        Logger.log("AGS.Download", "waiting task start , package=" + value.getPackageName()
                                + "  " + value.getUrl());
                    }
                    return;
                }
            }
        }
    }

    /**
     * The duplicate check covers only running tasks by URL, not waiting ones; an earlier failure
     * for the package is cleared first so status queries stop reporting it.
     */
    public void startDownload(Context context, String url, String packageName) {
        removeFailedTask(packageName);
        for (DownloadTask downloadTask : runningTasks) {
            if (downloadTask.getUrl().equals(url)) {
                Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // More than four running means all five slots are taken, so the new task waits for
        // onDownloadFinished.
        if (this.runningTasks.size() > 4) {
            DownloadTask downloadTask2 = new DownloadTask(context, parseFileName(url, packageName), getDownloadDir(context), packageName, url);
            pendingTasks.put(packageName, downloadTask2);
            return;
        }
        DownloadTask downloadTask = new DownloadTask(context, parseFileName(url, packageName), getDownloadDir(context), packageName, url);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        this.runningTasks.add(downloadTask);
    }


    public void removeRunningTask(DownloadTask downloadTask) {
        if (runningTasks.contains(downloadTask)) {
            runningTasks.remove(downloadTask);
        }
    }

    /**
     * Returns false when no path is stored or the file is gone, and true otherwise even when
     * File.delete fails, whose result is only logged.
     */
    public boolean deleteDownload(Context context, String packageName) {
        String path = DownloadStorage.getInstance().getPath(context, packageName);
        File file = new File(path);
        if (TextUtils.isEmpty(path) || !file.exists()) {
            return false;
        }
        StatsReporter.reportFinishInstall(context, packageName);
        DownloadStorage.getInstance().updateRecord(context, packageName);
        boolean delete = file.delete();
        if (Logger.isEnabled()) {
            Logger.log("AGS.Download", "file " + file.getPath() + "is delete " + delete);
        }
        return true;
    }

    public void deleteFile(Context context, String packageName) {
        String path = DownloadStorage.getInstance().getPath(context, packageName);
        FileHelper.openFile(context, new File(path));
    }

    public JSONArray getDownloadList(Context context) {
        return DownloadStorage.getInstance().getDownloadList(context);
    }

    /**
     * Precedence is running, failed, waiting, then the stored path. A stored path whose file no
     * longer exists has its record removed and yields null, as does a package with no record.
     */
    public JSONObject getDownloadStatus(Context context, String packageName) {
        for (DownloadTask dt : runningTasks) {
            if (dt.getPackageName().equals(packageName)) {
                return DownloadStatusJson.statusDownloading(packageName,
                        dt.getProgressFraction());
            }
        }
        for (DownloadTask failedTask : failedTasks) {
            if (failedTask.getPackageName().equals(packageName)) {
                return DownloadStatusJson.statusDownloadFail(failedTask.getPackageName(),
                        failedTask.getResult());
            }
        }
        if (pendingTasks.containsKey(packageName)) {
            return DownloadStatusJson.statusWaiting(packageName);
        }
        String path = DownloadStorage.getInstance().getPath(context, packageName);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            DownloadStorage.getInstance().removeRecord(context, packageName);
            return null;
        } else {
            return DownloadStatusJson.statusDownloadSuccess(packageName, path);
        }
    }
}
