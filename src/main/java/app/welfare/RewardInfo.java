package app.welfare;

/**
 * 书架上阅读时长奖励的入口：福利页地址和今天读了多久
 */
public class RewardInfo {
    public String url;
    public int readTime;
}
