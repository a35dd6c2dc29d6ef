package perf;

import android.content.Context;
import android.os.SystemClock;

import com.torbedor.iReader.tools.LOG;

/**
 * 书架出来时记下从进程启动到这里用了多久（只记第一次）
 */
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
