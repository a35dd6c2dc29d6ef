package y5;

/**
 * Whether a book is being opened right now (from the shelf database's backup or a download), so the
 * reader does not open it a second time.
 */
public class BookOpenManager {

    private static final BookOpenManager INSTANCE = new BookOpenManager();

    private boolean mOpening;

    public static BookOpenManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setOpening(boolean opening) {
        mOpening = opening;
    }

    public synchronized boolean isOpening() {
        return mOpening;
    }
}
