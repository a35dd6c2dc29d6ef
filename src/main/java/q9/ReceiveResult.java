package q9;

public class ReceiveResult {

    public int bookId;
    public int chapterId;
    public int code;

    public ReceiveResult(int bookId, int chapterId, int code) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.code = code;
    }
}
