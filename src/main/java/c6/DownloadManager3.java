package c6;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import chapterfee.ChapterTokenTask;
import download.PageLoader;
import q9.ReceiveCallback;
import q9.ReceiveResult;

/**
 * Downloads of chapter-by-chapter books: files by key (their url or a book key), chapter packs,
 * chapter tokens and the order of the chapter whose token was refused. Chapter requests go through
 * DownloadManager2, so the server decides what may be read.
 */
public class DownloadManager3 {

    private static final DownloadManager3 INSTANCE = new DownloadManager3();

    private final Map<String, Download> mDownloads = new ConcurrentHashMap<>();
    private final Map<String, DownloadTask> mTasks = new ConcurrentHashMap<>();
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

    /**
     * Downloads task.url to task.path; the callback hears success with the path, or failure.
     */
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
        mTasks.put(key, task);
        mDownloads.put(key, download);
        download.start();
    }

    private void done(String key, ReceiveCallback callback, int bookId, boolean success, Object data) {
        mTasks.remove(key);
        mDownloads.remove(key);
        if (callback != null) {
            callback.update(new ReceiveResult(bookId, 0, success ? 0 : -1), success, data);
        }
    }

    /**
     * Downloads the chapters startIndex..endIndex of the pack, one after the other; the callback
     * hears each chapter.
     */
    public void downloadChapPack(int type, String url, final ChapPackFeeInfo feeInfo, final ReceiveCallback callback,
            PageLoader.PageDataInfo pageDataInfo) {
        downloadChapter(feeInfo, feeInfo.startIndex, callback);
    }

    private void downloadChapter(final ChapPackFeeInfo feeInfo, final int chapterId, final ReceiveCallback callback) {
        if (chapterId > feeInfo.endIndex && feeInfo.endIndex > 0) {
            return;
        }
        DownloadManager2.getInstance().downloadChapter(feeInfo.bookId, chapterId, new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {
                if (callback != null) {
                    callback.update(result, success, data);
                }
                if (success && chapterId < feeInfo.endIndex) {
                    downloadChapter(feeInfo, chapterId + 1, callback);
                }
            }
        }, false);
    }

    /**
     * Asks the server for the chapter's token; a refused chapter is the one requestOrder orders.
     */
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

    /**
     * Orders the chapter whose token the server refused last; without one there is nothing to order.
     */
    public void requestOrder(ReceiveCallback callback) {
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
