package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DATE {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 今天的日期，如 20240102
     */
    public static int currDate() {
        return Integer.parseInt(format("yyyyMMdd", System.currentTimeMillis()));
    }

    /**
     * 当前小时，两位，如 09
     */
    public static String getDateH() {
        return format("HH", System.currentTimeMillis());
    }

    public static String getDateYMD() {
        return getDateYMD(System.currentTimeMillis());
    }

    public static String getDateYMD(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * 按校正后的时间取日期
     */
    public static String getFixedDateYMD() {
        return getDateYMD(getFixedTimeStamp());
    }

    public static String getDateYMDHMS(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getDateYMDHMSSSS(long time) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    /**
     * 比较两个 yyyy-MM-dd 日期：前者早为负，相同为 0，前者晚为正
     */
    public static int compareYMD(String ymd1, String ymd2) {
        return ymd1.compareTo(ymd2);
    }

    /**
     * time 所在那天 0 点的毫秒数
     */
    public static long getDayBegin(long time) {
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

    /**
     * 校正后的当前时间；没有服务器时间可校正，用手机时间
     */
    public static long getFixedTimeStamp() {
        return System.currentTimeMillis();
    }

    public static boolean isSameDayOfMillis(long time1, long time2) {
        return getDayBegin(time1) == getDayBegin(time2);
    }
}
