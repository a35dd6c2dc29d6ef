package chapterfee;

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
