package l5;

/**
 * Gifts given to ideas.
 */
public class IdeaGift {

    /**
     * One gift: what it is, who gave it and the comment that goes with it.
     */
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
