/*
 * Formats times with SimpleDateFormat in the default locale and time zone, building a new
 * formatter on each call. Day starts come from Calendar. getFixedTimeStamp returns the current
 * wall-clock time, and the "Fixed" and today helpers build on it.
 */
package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DATE {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static int currDate() {
        // The eight digits of yyyyMMdd parse to an int, so larger values are later dates.
        return Integer.parseInt(format("yyyyMMdd", System.currentTimeMillis()));
    }

    public static String getDateH() {
        return format("HH", System.currentTimeMillis());
    }

    public static String getDateYMD() {
        return getDateYMD(System.currentTimeMillis());
    }

    public static String getDateYMD(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String getFixedDateYMD() {
        return getDateYMD(getFixedTimeStamp());
    }

    public static String getDateYMDHMS(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getDateYMDHMSSSS(long time) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    public static int compareYMD(String ymd1, String ymd2) {
        // A plain string compare orders yyyy-MM-dd strings by date, because each field has fixed
        // width and the most significant field comes first; both strings must use that pattern.
        return ymd1.compareTo(ymd2);
    }

    public static long getDayBegin(long time) {
        // Calendar uses the default time zone, so clearing hour, minute, second and millisecond
        // gives local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTodayStartTime() {
        return getDayBegin(getFixedTimeStamp());
    }

    public static long getFixedTimeStamp() {
        return System.currentTimeMillis();
    }

    public static boolean isSameDayOfMillis(long time1, long time2) {
        // Two times fall on the same local day when both map to the same midnight.
        return getDayBegin(time1) == getDayBegin(time2);
    }
}
