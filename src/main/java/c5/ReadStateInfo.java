package c5;

/**
 * 一部漫画在一个方向（1 竖屏，2 横屏）上用的打开方式、翻页方式和阅读方式
 */
public class ReadStateInfo {
    public String bookId;
    public int openType;
    public int pageMode;
    public int readType;
    public int orientation;
}
