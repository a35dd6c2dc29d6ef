/*
 * Forwards refresh to DownloadCenter, which drops a book's pending-chapter entry only once it is
 * empty.
 */
package h5;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void refresh(String cartoonId) {
        DownloadCenter.getInstance().refresh(cartoonId);
    }
}
