package chapterfee;

/**
 * A request for the token of one chapter; auto is set when the reader asked for it on its own.
 */
public class ChapterTokenTask {

    public final int bookId;
    public final int chapterId;
    public final boolean auto;

    public ChapterTokenTask(int bookId, int chapterId, boolean auto) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.auto = auto;
    }
}
