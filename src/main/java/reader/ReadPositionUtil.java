package reader;

/**
 * 书架库里阅读位置的读法：按章下载的书（下载总大小记为章数，小于 0）位置是 "章#页" 这样的数字串
 */
public class ReadPositionUtil {

    /**
     * 按章下载的书：下载总大小字段存的是负的章数
     */
    public static boolean isChapterFile(int downTotalSize) {
        return downTotalSize < 0;
    }

    /**
     * "章#页#..." 里的数字；缺的、不是数字的为 0，至少两项
     */
    public static int[] parsePosition(String position) {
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
