package q9;

/**
 * 一次章节请求的结果：书号、章号和服务器回的码
 */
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
