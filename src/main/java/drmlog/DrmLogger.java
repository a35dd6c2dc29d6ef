/*
 * Singleton logger that prefixes each line with a session counter under one lock. For example,
 * after two newSession calls a line logs as "#2 text".
 */
package drmlog;

import com.torbedor.iReader.tools.LOG;

public class DrmLogger {

    private static final String TAG = "DrmLogger";
    private static final DrmLogger INSTANCE = new DrmLogger();

    private int mSession;

    public static DrmLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void newSession() {
        mSession++;
    }

    public synchronized void log(String line) {
        LOG.D(TAG, "#" + mSession + " " + line);
    }
}
