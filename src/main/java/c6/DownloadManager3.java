/*
 * Runs file downloads and chapter-fee requests from one shared instance. start stores a
 * DownloadTask and its Download in two maps keyed by the task URL, and a listener removes both
 * entries and reports to the caller when the transfer ends. Chapter packs are fetched one chapter
 * at a time through DownloadManager2, and each success starts the next chapter. Token requests
 * store granted tokens in TokenHelper and remember the last refused task, which requestOrder later
 * orders; cancelAll clears it.
 */
package c6;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import chapterfee.ChapterTokenTask;
import download.PageLoader;
import q9.ReceiveCallback;
import q9.ReceiveResult;

public class DownloadManager3 {

    private static final DownloadManager3 INSTANCE = new DownloadManager3();

    /**
     * Both maps use the same URL key and are filled and emptied together, so a second start with
     * the same URL replaces the earlier entries.
     */
    private final Map<String, Download> mDownloads = new ConcurrentHashMap<>();
    private final Map<String, DownloadTask> mTasks = new ConcurrentHashMap<>();
    /**
     * Last task whose token request failed. requestOrder reads it and only cancelAll clears it, so
     * repeated orders target the same chapter.
     */
    private ChapterTokenTask mRefusedToken;

    public static DownloadManager3 getInstance() {
        return INSTANCE;
    }

    public DownloadTask getTask(String key) {
        return key == null ? null : mTasks.get(key);
    }

    public boolean isDownloading(String key) {
        Download download = key == null ? null : mDownloads.get(key);
        return download != null && download.isRunning();
    }

    public void start(final DownloadTask task, final ReceiveCallback callback) {
        final String key = task.url;
        Download download = new Download();
        download.init(task.url, task.path, 0, true);
        download.addDownloadListener(new Download.DownloadListener() {
            @Override
            public void onPause() {
            }

            @Override
            public void onCancel() {
                done(key, callback, task.bookId, false, null);
            }

            @Override
            public void onError(String msg) {
                done(key, callback, task.bookId, false, msg);
            }

            @Override
            public void onFinish() {
                done(key, callback, task.bookId, true, task.path);
            }
        });
        // The entries are stored before download.start(), so if the download ends at once, done's
        // removals run after these puts.
        mTasks.put(key, task);
        mDownloads.put(key, download);
        download.start();
    }

    private void done(String key, ReceiveCallback callback, int bookId, boolean success, Object data) {
        mTasks.remove(key);
        mDownloads.remove(key);
        if (callback != null) {
            // The result code is 0 on success and -1 otherwise. The data is the saved path on
            // finish, the error message on error and null on cancel.
            callback.update(new ReceiveResult(bookId, 0, success ? 0 : -1), success, data);
        }
    }

    public void downloadChapPack(int type, String url, final ChapPackFeeInfo feeInfo, final ReceiveCallback callback,
            PageLoader.PageDataInfo pageDataInfo) {
        downloadChapter(feeInfo, feeInfo.startIndex, callback);
    }

    /**
     * Requests chapters from chapterId onward, one at a time, each only after the previous one
     * succeeds. An endIndex of zero or less sets no upper bound, so fetching goes on until a
     * chapter fails. For startIndex 3 and endIndex 5, chapters 3, 4 and 5 are requested, and the
     * chain stops after 5 because 5 < 5 is false.
     */
    private void downloadChapter(final ChapPackFeeInfo feeInfo, final int chapterId, final ReceiveCallback callback) {
        // A startIndex past a positive endIndex returns here without calling the callback.
        if (chapterId > feeInfo.endIndex && feeInfo.endIndex > 0) {
            return;
        }
        DownloadManager2.getInstance().downloadChapter(feeInfo.bookId, chapterId, new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {
                if (callback != null) {
                    callback.update(result, success, data);
                }
                if (success && (chapterId < feeInfo.endIndex || feeInfo.endIndex <= 0)) {
                    downloadChapter(feeInfo, chapterId + 1, callback);
                }
            }
        }, false);
    }

    public void requestToken(final ChapterTokenTask task, final ReceiveCallback callback) {
        DownloadManager2.getInstance().requestToken(task.bookId, task.chapterId, new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {
                if (success) {
                    TokenHelper.putToken(task.bookId, task.chapterId, (String) data);
                } else {
                    mRefusedToken = task;
                }
                if (callback != null) {
                    callback.update(result, success, data);
                }
            }
        }, task.auto);
    }

    public void requestOrder(ReceiveCallback callback) {
        // Failure is reported with ReceiveResult(0, 0, -1) when no refused token is recorded.
        ChapterTokenTask task = mRefusedToken;
        if (task == null) {
            if (callback != null) {
                callback.update(new ReceiveResult(0, 0, -1), false, null);
            }
            return;
        }
        DownloadManager2.getInstance().orderChapter(task.bookId, task.chapterId, callback, task.auto);
    }

    public void cancelDownload(String key) {
        // The maps are emptied before cancel(), so if the listener's onCancel then runs, done
        // finds nothing left to remove.
        Download download = key == null ? null : mDownloads.remove(key);
        mTasks.remove(key);
        if (download != null) {
            download.cancel();
        }
    }

    public void cancelAll() {
        for (String key : mDownloads.keySet()) {
            cancelDownload(key);
        }
        mRefusedToken = null;
    }
}
