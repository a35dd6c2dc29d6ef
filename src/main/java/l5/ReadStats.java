/*
 * Sends a gift event with the book id and name to the third-party tracker. Any failure while
 * building or sending it is swallowed.
 */
package l5;

import com.torbedor.iReader.adThird.ThirdPartyTracker;

import org.json.JSONObject;

public class ReadStats {

    public static void onSendGift(String bookId, String bookName) {
        try {
            ThirdPartyTracker.trackEvent("send_gift", new JSONObject().put("book_id", bookId).put("book_name", bookName));
        } catch (Exception e) {
            // not counted
        }
    }
}
