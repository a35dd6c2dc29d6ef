package t8;

/**
 * 听书同步朗读里的一段文字：在书里的位置（PagePosition），和它在音频里的起止时间（毫秒）
 */
public class TwsContent {

    public Object position;
    public String content;
    /** 音频书的书 id */
    public int bookId;
    /** 音频的章节 id */
    public int chapterId;
    public int startTime;
    public int endTime;
    public int paraId;

    public TwsContent(Object position, String content, int bookId, int chapterId, int startTime, int endTime, int paraId) {
        this.position = position;
        this.content = content;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.paraId = paraId;
    }

    @Override
    public String toString() {
        return "TwsContent{chapter=" + chapterId + ", " + startTime + "-" + endTime + ", " + content + "}";
    }
}
