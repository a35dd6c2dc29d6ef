/*
 * Singleton that exposes a synchronized opening flag, which starts out false.
 */
package y5;

public class BookOpenManager {

    private static final BookOpenManager INSTANCE = new BookOpenManager();

    private boolean mOpening;

    public static BookOpenManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isOpening() {
        return mOpening;
    }
}
