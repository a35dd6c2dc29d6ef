/*
 * Maps a time to a minute-of-day slot and counts newly read minutes in a bitmap that holds one bit
 * per slot.
 */
package app.readtime;

import java.util.Calendar;

public class BookContent {

    public static final int SLOT_SECONDS = 60;

    public static int toSlotIndex(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Uses local time, so 14:05 gives 14 * 60 + 5 = 845.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static int countReadTime(byte[] readMap, int from, int to) {
        int slots = readMap.length * 8;
        int count = 0;
        // The range [from, to) is clamped to the bitmap, and only unset bits are counted and then
        // set, so a range that is counted again adds nothing.
        for (int i = Math.max(from, 0); i < Math.min(to, slots); i++) {
            int mask = 1 << (i % 8);
            if ((readMap[i / 8] & mask) == 0) {
                readMap[i / 8] |= mask;
                count++;
            }
        }
        // Returns seconds, so 3 new slots give 180.
        return count * SLOT_SECONDS;
    }
}
