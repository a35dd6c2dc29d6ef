package c5;

import java.util.List;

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
        /**
         * 购买方式，第一个为默认（type 如 "api_command"、"half_h5"，url 为其地址）
         */
        public List<PayAction> actions;

        public static class PayAction {
            public String type;
            public String url;
        }
    }

    public static class Banner {
        public String title;
        public String message;
    }
}
