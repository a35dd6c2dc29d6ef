/*
 * Immutable record of one page's position: a type, book and chapter ids, the page index, and the
 * start and end percent it covers.
 */
package progress;

public class PageRange {

    public final int type;
    public final int bookId;
    public final int chapterId;
    public final int pageIndex;
    public final float startPercent;
    public final float endPercent;

    public PageRange(int type, int bookId, int chapterId, int pageIndex, float startPercent, float endPercent) {
        this.type = type;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
        this.startPercent = startPercent;
        this.endPercent = endPercent;
    }
}
