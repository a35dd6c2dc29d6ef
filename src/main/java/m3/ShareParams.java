package m3;

/**
 * 分享卡片从哪里打开时带的参数（如阅读页的书和章节）
 */
public class ShareParams {

    public String bookId;
    public String chapterId;
    public String from;
}
