/*
 * Keeps one eagerly created ReadSession, reached through getInstance; reset runs under that
 * instance's lock.
 */
package session;

public class ReadSession {

    private static final ReadSession INSTANCE = new ReadSession();

    public static ReadSession getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
    }
}
