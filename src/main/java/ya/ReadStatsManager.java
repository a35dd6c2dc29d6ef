/*
 * Tracks the current reading session object. endSession clears it only when given that same object
 * or null, so ending an old session after resetSession(b) leaves b in place.
 */
package ya;

public class ReadStatsManager {

    private static final ReadStatsManager sInstance = new ReadStatsManager();

    private Object mSession;

    public static ReadStatsManager getInstance() {
        return sInstance;
    }

    public synchronized void endSession(Object session) {
        if (session == null || session == mSession) {
            mSession = null;
        }
    }

    public synchronized void resetSession(Object session) {
        mSession = session;
    }
}
