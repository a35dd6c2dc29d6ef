/*
 * Helpers for reading-position values: a negative download size marks a chapter file, and
 * '#'-separated position strings are parsed into at least two integers.
 */
package reader;

public class ReadPositionUtil {

    public static boolean isChapterFile(int downTotalSize) {
        return downTotalSize < 0;
    }

    public static int[] parsePosition(String position) {
        // For example, "12#345" gives [12, 345], "7" gives [7, 0], null gives [0, 0], and any
        // non-numeric part becomes 0.
        String[] parts = position == null ? new String[0] : position.split("#");
        int[] result = new int[Math.max(2, parts.length)];
        for (int i = 0; i < parts.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                result[i] = 0;
            }
        }
        return result;
    }
}
