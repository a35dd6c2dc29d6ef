/*
 * Sends the bookshelf show launch statistic at most once. The flag is set before sending, so
 * repeated or concurrent calls return without sending.
 */
package apistat;

import com.torbedor.iReader.app.URL;

import app.misc.StartupStatistics;

public class StartupReporter {

    private static boolean sReported;

    public static synchronized void report(Object ext) {
        if (sReported) {
            return;
        }
        sReported = true;
        StartupStatistics.sendLaunchStat(URL.URL_LAUNCH_REPORT, "bookshelf", "show", null, null, ext);
    }
}
