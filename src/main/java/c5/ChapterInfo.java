/*
 * Plain data for a chapter that has a fee: its ids, read and fee types, name, pay options (a
 * free-for-guest flag and typed action URLs) and a banner title and message;
 * CartoonReader.toChapterInfo fills all of it except the banner.
 */
package c5;

import java.util.List;

public class ChapterInfo {

    public int bookId;
    public int paintId;
    public int readType;
    public String chapterName;
    public int feeType;
    public PayInfo payInfo;
    public Banner banner;

    public static class PayInfo {
        public boolean freeForGuest;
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
