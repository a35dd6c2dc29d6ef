/*
 * Data holders for pendant content. The top-level object carries red-packet info, read-ad ids and
 * amounts, a list of typed image items and a task entry. The nested classes hold fee and renew
 * links, hints with an expiry time, and items with a URL and an action. None of them has logic,
 * only public fields.
 */
package pendant;

import java.util.List;

import newtask.NewUserTask;

public class PendantData {

    public RedPacketInfo redPacketInfo;
    public ReadAdListener readAdListener;
    public List<Item> items;
    public NewUserTask.TaskInfo pendant;

    public static class RedPacketInfo {
        public int id;
        public String url;
        public int amount;
    }

    public static class ReadAdListener {
        public int id;
        public int amount;
    }

    public static class Item {
        public String type;
        public String imageUrl;
    }

    public static class FeeInfo {
        public String bookId;
        public String feeUrl;
        public String renewUrl;
        public String text;
    }

    public static class PendantHint {
        public int id;
        public String name;
        public String title;
        public String desc;
        public String image;
        public String url;
        public long expireTime;
    }

    public static class PendantItem {
        public int id;
        public String text;
        public String url;
        public String type;
        public String action;
    }

    public static class PendantMeta {
    }
}
