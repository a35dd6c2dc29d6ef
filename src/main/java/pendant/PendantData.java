package pendant;

import java.util.List;

import newtask.NewUserTask;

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
     * 阅读页的新用户任务（null：没有任务）
     */
    public NewUserTask.TaskInfo pendant;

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

    /**
     * 会员续费信息：书、付费页和续费页地址、提示的话
     */
    public static class FeeInfo {
        public String bookId;
        public String feeUrl;
        public String renewUrl;
        public String text;
    }

    /**
     * 阅读页的挂件提示：图片、地址，expireTime 是过期的秒数
     */
    public static class PendantHint {
        public int id;
        public String name;
        public String title;
        public String desc;
        public String image;
        public String url;
        public long expireTime;
    }

    /**
     * 阅读页的一个挂件
     */
    public static class PendantItem {
        public int id;
        public String text;
        public String url;
        public String type;
        public String action;
    }

    /**
     * 挂件列表的附加信息
     */
    public static class PendantMeta {
    }
}
