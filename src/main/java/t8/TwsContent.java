/*
 * Data holder for one tws text segment: its text, book and chapter ids, an opaque position object,
 * and the playback range [startTime, endTime) that TaskManager matches positions against.
 */
package t8;

public class TwsContent {

    public Object position;
    public String content;
    public int bookId;
    public int chapterId;
    public int startTime;
    public int endTime;

    public TwsContent(Object position, String content, int bookId, int chapterId, int startTime, int endTime, int paraId) {
        this.position = position;
        this.content = content;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Debug form, for example TwsContent{chapter=3, 0-5000, text}.
        return "TwsContent{chapter=" + chapterId + ", " + startTime + "-" + endTime + ", " + content + "}";
    }
}
