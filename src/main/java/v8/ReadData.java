package v8;

/**
 * 一段音频对应书里的哪一段：书的章节、段落 id 和段落序号，在音频里的起止时间（毫秒）
 */
public class ReadData {

    public int chapterId;
    public int paraId;
    public int paraIndex;
    public int startTime;
    public int endTime;
}
