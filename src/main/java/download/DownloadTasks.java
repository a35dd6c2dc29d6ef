package download;

/**
 * All of the reader's chapter downloads: cancelAll stops them when the reader leaves.
 */
public class DownloadTasks {

    public static void cancelAll() {
        ChapDownloadTasks.getInstance().cancelAll();
    }
}
