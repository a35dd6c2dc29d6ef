package prefs;

/**
 * 书读到的章节名（"chapterNameKey" + 书号）；与阅读状态存在同一处
 */
public class ChapterNamePrefs extends ReadStatusPrefs {

    private static final ChapterNamePrefs sInstance = new ChapterNamePrefs();

    public static ChapterNamePrefs getInstance() {
        return sInstance;
    }
}
