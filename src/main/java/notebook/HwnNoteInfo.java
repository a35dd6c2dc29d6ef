package notebook;

/**
 * 手写笔记本文件（.hwn）头里的信息
 */
public class HwnNoteInfo {
    public int code;
    public int type;
    public int version;
    public String title;
    public String description;
    public String detail;
}
