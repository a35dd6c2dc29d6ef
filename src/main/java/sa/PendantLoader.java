/*
 * Loads a book's pendant data and hands the parsed parts to the constructor's callback in one
 * onLoaded call: fee info, a newly built PendantMeta not read from the answer, a hint, and the
 * pendant items. Non-JSON text, a code other than 0 (missing counts as -1), a missing body, or
 * event 0 end in onLoadFail; other events are ignored.
 */
package sa;

import com.torbedor.iReader.app.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import http.HttpEventListener;
import http.HttpTask;
import pendant.PendantData;

public class PendantLoader {

    /**
     * The book id is appended straight after this prefix.
     */
    public static final String PATH = "/read/pendant?bid=";

    public interface PendantLoadCallback {

        void onLoaded(PendantData.FeeInfo info, PendantData.PendantMeta meta, PendantData.PendantHint hint,
                List<PendantData.PendantItem> items);

        void onLoadFail();
    }

    private final PendantLoadCallback mCallback;

    public PendantLoader(PendantLoadCallback callback) {
        mCallback = callback;
    }

    public void load(String bookId) {
        new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                if (event == 5) {
                    try {
                        JSONObject object = new JSONObject((String) data);
                        if (object.optInt("code", -1) == 0 && object.optJSONObject("body") != null) {
                            JSONObject body = object.optJSONObject("body");
                            // The parsers and onLoaded run inside the try, so an exception from
                            // onLoaded is swallowed and followed by onLoadFail.
                            mCallback.onLoaded(parseFeeInfo(body.optJSONObject("feeInfo")), new PendantData.PendantMeta(),
                                    parseHint(body.optJSONObject("hint")), parseItems(body.optJSONArray("pendants")));
                            return;
                        }
                    } catch (Exception e) {
                        // an answer that is not a pendant list counts as a failure
                    }
                    mCallback.onLoadFail();
                } else if (event == 0) {
                    mCallback.onLoadFail();
                }
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BASE + PATH + bookId));
    }

    /**
     * Null when the feeInfo object is absent; otherwise each missing string reads as empty.
     */
    static PendantData.FeeInfo parseFeeInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        PendantData.FeeInfo info = new PendantData.FeeInfo();
        info.bookId = json.optString("bookId");
        info.feeUrl = json.optString("feeUrl");
        info.renewUrl = json.optString("renewUrl");
        info.text = json.optString("text");
        return info;
    }

    /**
     * Null when the hint object is absent; a missing id reads as 0 and a missing expireTime as 0L.
     */
    static PendantData.PendantHint parseHint(JSONObject json) {
        if (json == null) {
            return null;
        }
        PendantData.PendantHint hint = new PendantData.PendantHint();
        hint.id = json.optInt("id");
        hint.name = json.optString("name");
        hint.title = json.optString("title");
        hint.desc = json.optString("desc");
        hint.image = json.optString("image");
        hint.url = json.optString("url");
        hint.expireTime = json.optLong("expireTime");
        return hint;
    }

    /**
     * Never null: a missing array gives an empty list. Entries that are not objects are skipped,
     * so [{...}, 3, {...}] yields two items.
     */
    static List<PendantData.PendantItem> parseItems(JSONArray array) {
        List<PendantData.PendantItem> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            PendantData.PendantItem item = new PendantData.PendantItem();
            item.id = json.optInt("id");
            item.text = json.optString("text");
            item.url = json.optString("url");
            item.type = json.optString("type");
            item.action = json.optString("action");
            // Items keep the array's order.
            items.add(item);
        }
        return items;
    }
}
