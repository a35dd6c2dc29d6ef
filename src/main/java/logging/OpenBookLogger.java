/*
 * Logs named steps with the milliseconds elapsed since a start mark, shared through a single
 * instance.
 */
package logging;

import android.os.SystemClock;

import com.torbedor.iReader.tools.LOG;

public class OpenBookLogger {

    private static final String TAG = "OpenBookLogger";
    private static final OpenBookLogger INSTANCE = new OpenBookLogger();

    private long mStart;

    public static OpenBookLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String step) {
        long now = SystemClock.elapsedRealtime();
        // The first call, or a null or empty step, resets the start. Example: record("") followed
        // 120 ms later by record("parse") logs "parse +120ms".
        if (mStart == 0 || step == null || step.length() == 0) {
            mStart = now;
        }
        LOG.D(TAG, step + " +" + (now - mStart) + "ms");
    }
}
