/*
 * Holds the empty PageDataInfo type that ChapPackDownloadManager passes through to
 * DownloadManager3.
 */
package download;

public class PageLoader {

    public static class PageDataInfo {
    }
}
