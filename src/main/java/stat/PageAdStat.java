/*
 * Reports the read_page_ad_show event through BEvent, with the book id and name as the bid and
 * bname params.
 */
package stat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

public class PageAdStat {

    public static final String EVENT = "read_page_ad_show";

    public static void report(String bookId, String bookName) {
        Map<String, String> params = new HashMap<>();
        // A null id or name is sent as an empty string, so both keys are present on every report.
        params.put("bid", bookId == null ? "" : bookId);
        params.put("bname", bookName == null ? "" : bookName);
        BEvent.event(EVENT, params);
    }
}
