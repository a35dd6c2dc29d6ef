package download;

/**
 * 分页取在线书的章节目录
 */
public class PageLoader {

    /**
     * 目录取到了哪一页（本地书的目录不分页，没有它）
     */
    public static class PageDataInfo {
    }
}
