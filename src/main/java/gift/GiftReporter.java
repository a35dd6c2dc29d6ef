/*
 * Sends one behaviour event named idea_gift, carrying the book id under bid and the gift id under
 * gift.
 */
package gift;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class GiftReporter {

    public static void report(String bookId, String giftId) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", bookId);
        map.put("gift", giftId);
        BEvent.event("idea_gift", map);
    }
}
