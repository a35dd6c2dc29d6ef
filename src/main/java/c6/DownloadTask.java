/*
 * Immutable download record: the book id, the source URL that the manager uses as its key, and the
 * save path.
 */
package c6;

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
