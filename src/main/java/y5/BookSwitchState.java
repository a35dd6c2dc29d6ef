package y5;

/**
 * Set when another book is to be opened in place of the one in the reader: on return the reader
 * closes without saving so that the new one opens.
 */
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
