package model;

/**
 * “我的”页的数据：用户信息、账户余额、VIP、代金券、充值入口和阅读时长。
 * 每一项都有初值，数据取回前页面读到的是空值
 */
public class MeData {
    public UserInfo userInfo = new UserInfo();
    public AccountInfo account = new AccountInfo();
    public Link vip = new Link();
    public Link vouchers = new Link();
    public Link recharge = new Link();
    public ReadData readData = new ReadData();

    public static class UserInfo {
        public String nickName = "";
        public String avatarUrl = "";
        public String avatarFrame = "";
    }

    public static class AccountInfo {
        public int readCoin;
        public int voucher;
    }

    /**
     * 一个入口：说明文字和要打开的地址
     */
    public static class Link {
        public String desc = "";
        public String url = "";

        public String getUrl() {
            return url;
        }
    }

    public static class ReadData {
        /** 秒 */
        public long todayTime;
        public long totalTime;
    }
}
