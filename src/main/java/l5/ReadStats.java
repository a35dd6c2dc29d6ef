package l5;

import com.torbedor.iReader.adThird.ThirdPartyTracker;

import org.json.JSONObject;

/**
 * 阅读中的行为统计
 */
public class ReadStats {

    /**
     * 在阅读页给书送礼
     */
    public static void onSendGift(String bookId, String bookName) {
        try {
            ThirdPartyTracker.trackEvent("send_gift", new JSONObject().put("book_id", bookId).put("book_name", bookName));
        } catch (Exception e) {
            // not counted
        }
    }
}
