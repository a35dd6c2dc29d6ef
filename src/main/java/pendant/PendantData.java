package pendant;

import java.util.List;

/**
 * 新用户任务挂件：红包任务和阅读任务
 */
public class PendantData {

    public RedPacketInfo redPacketInfo;
    public ReadAdListener readAdListener;
    /**
     * 阅读页菜单的会员挂件（WindowReadMenu 取第一个）
     */
    public List<Item> items;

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

    /**
     * 一个会员挂件：type 是 "none_vip" / "before_expire_vip"，imageUrl 是横幅图
     */
    public static class Item {
        public String type;
        public String imageUrl;
    }
}
