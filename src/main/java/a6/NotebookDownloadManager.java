/*
 * Tracks downloads by their target file path. start builds a Download for the URL, registers a
 * listener, stores the task in the shared map and starts it. toggle pauses or resumes a stored
 * task, and hasTask checks whether one is stored. The listener drops the entry on cancel or
 * finish, and it posts an app message carrying the path on finish and on error.
 */
package a6;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.Download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotebookDownloadManager {

    private static final NotebookDownloadManager INSTANCE = new NotebookDownloadManager();

    private final Map<String, Download> mTasks = new ConcurrentHashMap<String, Download>();

    public static NotebookDownloadManager getInstance() {
        return INSTANCE;
    }

    public boolean hasTask(String filePath) {
        return mTasks.containsKey(filePath);
    }

    public void toggle(String filePath) {
        // An unknown path does nothing.
        Download download = mTasks.get(filePath);
        if (download == null) {
            return;
        }
        if (download.isRunning()) {
            download.pause();
        } else {
            download.start();
        }
    }

    public void start(String bookId, String url, String token, final String filePath, long fileSize, long updateTime) {
        Download download = new Download();
        // A non-empty token becomes a query parameter. For example, url "a/f?x=1" with token "t"
        // gives "a/f?x=1&token=t", and url "a/f" gives "a/f?token=t".
        String address = TextUtils.isEmpty(token) ? url : url + (url.contains("?") ? "&" : "?") + "token=" + token;
        download.init(address, filePath, (int) fileSize, true);
        download.addDownloadListener(new Download.DownloadListener() {
            @Override
            public void onPause() {
            }

            @Override
            public void onCancel() {
                mTasks.remove(filePath);
            }

            @Override
            public void onError(String msg) {
                APP.sendMessage(920024, filePath);
            }

            @Override
            public void onFinish() {
                mTasks.remove(filePath);
                APP.sendMessage(920022, filePath);
            }
        });
        // The task is stored before start, replacing any entry already kept for this path.
        mTasks.put(filePath, download);
        download.start();
    }
}
