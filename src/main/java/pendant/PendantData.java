package pendant;

/**
 * 新用户任务挂件：红包任务和阅读任务
 */
public class PendantData {

    public RedPacketInfo redPacketInfo;
    public ReadAdListener readAdListener;

    /**
     * 新用户红包：提现页地址和金额
     */
    public static class RedPacketInfo {
        public int id;
        public String url;
        public int amount;
    }

    /**
     * 新用户阅读任务
     */
    public static class ReadAdListener {
        public int id;
        public int amount;
    }
}
