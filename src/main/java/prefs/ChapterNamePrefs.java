/*
 * A separate singleton over the same read_status preferences file as ReadStatusPrefs, since it
 * inherits every accessor unchanged.
 */
package prefs;

public class ChapterNamePrefs extends ReadStatusPrefs {

    private static final ChapterNamePrefs sInstance = new ChapterNamePrefs();

    public static ChapterNamePrefs getInstance() {
        return sInstance;
    }
}
