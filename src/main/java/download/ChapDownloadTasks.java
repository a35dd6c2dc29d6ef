/*
 * Singleton that starts chapter downloads through DownloadManager2 and tracks the ones in flight
 * by file path, mapped to their book id. A path stays in mTasks from download until its
 * ReceiveCallback fires or cancel removes it. Bulk cancelling, by book or in full, reaches only
 * the paths still in that map.
 */
package download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import c6.DownloadManager2;
import q9.ReceiveCallback;
import q9.ReceiveResult;

public class ChapDownloadTasks {

    private static final ChapDownloadTasks INSTANCE = new ChapDownloadTasks();

    private final Map<String, Integer> mTasks = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> mDownloadTypes = new ConcurrentHashMap<>();

    public static ChapDownloadTasks getInstance() {
        return INSTANCE;
    }

    public void setDownloadType(int bookType, int type) {
        mDownloadTypes.put(bookType, type);
    }

    public void prepareBook(int bookId, int type) {
        new java.io.File(PATH.getChapDir()).mkdirs();
    }

    public String download(final int bookId, final int chapterId, int source) {
        final String path = PATH.getChapPathName(bookId, chapterId);
        // A path already in flight returns at once with the same path and starts no second
        // download.
        if (mTasks.containsKey(path)) {
            return path;
        }
        mTasks.put(path, bookId);
        DownloadManager2.getInstance().downloadChapter(bookId, chapterId, new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {
                // Removed whether or not the download succeeded, so a failed chapter can be
                // requested again.
                mTasks.remove(path);
            }
        }, source == 1);
        return path;
    }

    public String startDownload(int bookType, int bookId, int source) {
        // Requests chapter 1 only and returns a URL built from the book id.
        download(bookId, 1, source);
        return URL.URL_CHAPTER_DOWNLOAD + "?bid=" + bookId;
    }

    public void cancel(String path) {
        mTasks.remove(path);
        if (DownloadManager2.getInstance().getDownload(path) != null) {
            DownloadManager2.getInstance().getDownload(path).cancel();
        }
    }

    public void clearBookTasks(int bookId, int type) {
        for (Map.Entry<String, Integer> entry : mTasks.entrySet()) {
            // Iterating a ConcurrentHashMap while cancel removes entries does not throw.
            if (entry.getValue() == bookId) {
                cancel(entry.getKey());
            }
        }
    }

    public void cancelAll() {
        for (String path : mTasks.keySet()) {
            cancel(path);
        }
    }
}
