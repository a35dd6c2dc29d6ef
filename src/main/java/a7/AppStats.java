/*
 * Adds the time elapsed between successive update calls to a total kept in SPHelper; the first
 * interval is measured from when the singleton is created.
 */
package a7;

import android.os.SystemClock;

import com.torbedor.iReader.DB.SPHelper;

public class AppStats {

    private static final String KEY_USE_TIME = "app_stats_use_time";

    private static final AppStats INSTANCE = new AppStats();

    private long mLastUpdate = SystemClock.elapsedRealtime();

    public static AppStats getInstance() {
        return INSTANCE;
    }

    public synchronized void update() {
        long now = SystemClock.elapsedRealtime();
        // For example, a last update at 1000 ms and a current time of 4000 ms add 3000 ms to the
        // stored total.
        long used = now - mLastUpdate;
        mLastUpdate = now;
        if (used > 0) {
            SPHelper.getInstance().setLong(KEY_USE_TIME, SPHelper.getInstance().getLong(KEY_USE_TIME, 0L) + used);
        }
    }
}
