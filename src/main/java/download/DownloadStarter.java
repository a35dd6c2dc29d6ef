/*
 * Static entry points over DownloadManager2 and FileDownloadManager. start() only obtains the
 * DownloadManager2 instance, and startDownload just calls resume to clear the paused state. A null
 * infor starts nothing.
 */
package download;

import android.app.Activity;

import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

import c6.DownloadManager2;

public class DownloadStarter {

    public static void start() {
        DownloadManager2.getInstance();
    }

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
