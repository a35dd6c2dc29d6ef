package gift;

public class GiftInfo {
    public String id;
    public String title;
    public String imageUrl;
    public String url;
}
