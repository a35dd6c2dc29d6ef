/*
 * Records the elapsed-realtime of the first call and logs how many milliseconds after process
 * start it came. Later calls do nothing because the stored time is then non-zero.
 */
package perf;

import android.content.Context;
import android.os.SystemClock;

import com.torbedor.iReader.tools.LOG;

public class PerfMonitor {

    private static long sFirstShownAt;

    public static synchronized void init(Context context) {
        if (sFirstShownAt != 0) {
            return;
        }
        sFirstShownAt = SystemClock.elapsedRealtime();
        LOG.I("PerfMonitor", "bookshelf shown " + (sFirstShownAt - android.os.Process.getStartElapsedRealtime()) + "ms after start");
    }
}
