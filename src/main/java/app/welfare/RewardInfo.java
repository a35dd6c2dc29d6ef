package app.welfare;

public class RewardInfo {
    public String url;
    public int readTime;
}
