/*
 * Plain data holder for one gift entry, made of public fields only.
 */
package l5;

public class IdeaGift {

    public static class GiftItem {
        public int giftId;
        public String image;
        public String userName;
        public String userNick;
        public int commentStyle;
        public String defaultComment;
        public String giftName;
        public int arc;
    }
}
