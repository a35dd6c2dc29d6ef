package app.readtime;

import java.util.Calendar;

/**
 * 阅读记录表：一天的每一分钟占一位，180 字节记下一天 1440 分钟里哪些分钟读过
 */
public class BookContent {

    public static final int SLOT_SECONDS = 60;

    /**
     * 时间所在的分钟（当天第几分钟）
     */
    public static int toSlotIndex(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * 把 [from, to) 这些分钟记为读过，返回其中之前没记过的时长（秒）
     */
    public static int countReadTime(byte[] readMap, int from, int to) {
        int slots = readMap.length * 8;
        int count = 0;
        for (int i = Math.max(from, 0); i < Math.min(to, slots); i++) {
            int mask = 1 << (i % 8);
            if ((readMap[i / 8] & mask) == 0) {
                readMap[i / 8] |= mask;
                count++;
            }
        }
        return count * SLOT_SECONDS;
    }
}
