/*
 * Result model filled by MeDataFetcher.parse. Every nested object and string starts out non-null,
 * so a reply without a body still yields usable empty values.
 */
package model;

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

    public static class Link {
        public String desc = "";
        public String url = "";

        /**
         * Returns the raw url field, which is empty by default.
         */
        public String getUrl() {
            return url;
        }
    }

    public static class ReadData {
        public long todayTime;
        public long totalTime;
    }
}
