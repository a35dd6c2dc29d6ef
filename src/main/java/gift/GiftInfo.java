package gift;

/**
 * 书架上的礼包：标题、图片、领取地址
 */
public class GiftInfo {
    public String id;
    public String title;
    public String imageUrl;
    public String url;
}
