/*
 * Cancels every chapter download tracked by ChapDownloadTasks through its cancelAll.
 */
package download;

public class DownloadTasks {

    public static void cancelAll() {
        ChapDownloadTasks.getInstance().cancelAll();
    }
}
