/*
 * Date and duration helpers: one tests whether two epoch-millisecond times fall on the same
 * calendar day, the other formats a duration as a media clock string.
 */
package com.torbedor.iReader.voice.util;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * Both times are read in the device's default time zone and matched by year plus day-of-year,
     * so 23:59 and 00:01 on the next day give false.
     */
    public static boolean isSameDate(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    public static String timeToMediaString(long millis) {
        // Millis are truncated to whole seconds and negatives clamp to zero; for example 3725000
        // gives "1:02:05" and 65000 gives "01:05", since the hour field appears only when it is
        // non-zero.
        long totalSeconds = Math.max(0, millis / 1000);
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
