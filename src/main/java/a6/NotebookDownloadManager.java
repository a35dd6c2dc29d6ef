package a6;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.Download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads of the cloud shelf's notebooks, by file: a notebook done sends 920022, one that
 * failed 920024, with its file path.
 */
public class NotebookDownloadManager {

    private static final NotebookDownloadManager INSTANCE = new NotebookDownloadManager();

    private final Map<String, Download> mTasks = new ConcurrentHashMap<String, Download>();

    public static NotebookDownloadManager getInstance() {
        return INSTANCE;
    }

    public boolean hasTask(String filePath) {
        return mTasks.containsKey(filePath);
    }

    /** Pauses the notebook's download while it runs, else goes on with it. */
    public void toggle(String filePath) {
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

    /** Downloads the notebook of the book to filePath, over an older copy. */
    public void start(String bookId, String url, String token, final String filePath, long fileSize, long updateTime) {
        Download download = new Download();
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
        mTasks.put(filePath, download);
        download.start();
    }
}
