/*
 * Singleton holding one pending flag. Both reads and writes go through the instance lock, so
 * threads see each other's updates.
 */
package y5;

public class BookSwitchState {

    private static final BookSwitchState INSTANCE = new BookSwitchState();

    private boolean mPending;

    public static BookSwitchState getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isPending() {
        return mPending;
    }

    public synchronized void setPending(boolean pending) {
        mPending = pending;
    }
}
