/*
 * Reports a reader's move to the previous or next chapter as a "rec_chapter" behavior event. The
 * event's map carries the direction ("prev" or "next"), book id, book name and chapter.
 */
package prefs;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class RecommendStat {

    public static void onPrevChapter(String bookId, String bookName, String chapter) {
        report("prev", bookId, bookName, chapter);
    }

    public static void onNextChapter(String bookId, String bookName, String chapter) {
        report("next", bookId, bookName, chapter);
    }

    /**
     * Both public hooks route here and differ only in the move value.
     */
    private static void report(String move, String bookId, String bookName, String chapter) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("move", move);
        map.put("bid", bookId);
        map.put("bname", bookName);
        map.put("cid", chapter);
        BEvent.event("rec_chapter", map);
    }
}
