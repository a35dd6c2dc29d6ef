package download;

import android.app.Activity;

import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

import c6.DownloadManager2;

/**
 * Starts the app's downloads: the book downloads left from the last run when the app starts, and
 * a file download the user asked for.
 */
public class DownloadStarter {

    /**
     * Makes the book download manager ready (it reloads the downloads it holds).
     */
    public static void start() {
        DownloadManager2.getInstance();
    }

    /**
     * Book downloads go on where they stopped.
     */
    public static void resume() {
        DownloadManager2.getInstance().setPaused(false);
    }

    public static void startDownload() {
        resume();
    }

    public static void start(Activity activity, FileDownloadInfor infor) {
        if (infor != null) {
            FileDownloadManager.getInstance().startTask(infor);
        }
    }
}
