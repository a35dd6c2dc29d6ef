package c5;

/**
 * 要付费的漫画章节（话）的信息：收费页据此显示
 */
public class ChapterInfo {

    public int bookId;
    public int paintId;
    /**
     * 阅读方式（竖屏或横屏翻看）
     */
    public int readType;
    public String chapterName;
    /**
     * 10 为整本购买
     */
    public int feeType;
    public PayInfo payInfo;
    /**
     * 章节上方的会员提示
     */
    public Banner banner;

    public static class PayInfo {
        /**
         * 游客可免费看
         */
        public boolean freeForGuest;
    }

    public static class Banner {
        public String title;
        public String message;
    }
}
