package c6;

/**
 * One file that DownloadManager3 downloads for a book: where from and to which path.
 */
public class DownloadTask {

    public final int bookId;
    public final String url;
    public final String path;

    public DownloadTask(int bookId, String url, String path) {
        this.bookId = bookId;
        this.url = url;
        this.path = path;
    }
}
