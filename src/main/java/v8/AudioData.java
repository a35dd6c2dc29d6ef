package v8;

import java.util.List;

/**
 * 书的一段文字在音频里的位置：音频书 id、音频章节 id、段落、起止时间（毫秒），和句子的起止（每句两个数）
 */
public class AudioData {

    public String bookIdText;
    public int chapterId;
    public String paraId;
    public int paraIndex;
    public int startTime;
    public int endTime;
    public List<Integer[]> sentences;
}
