/*
 * Keeps each comic's reader settings in SPHelper as JSON text, one entry per book and orientation.
 * save writes openType, pageMode and readType under that key. find rebuilds a ReadStateInfo, or
 * returns null when nothing is stored or the text does not parse.
 */
package c5;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONObject;

public class ReadStateStore {

    private static final ReadStateStore INSTANCE = new ReadStateStore();

    public static ReadStateStore getInstance() {
        return INSTANCE;
    }

    private static String key(String bookId, int orientation) {
        // e.g. book "42" in orientation 1 gives "cartoon_read_state_42_1".
        return "cartoon_read_state_" + bookId + "_" + orientation;
    }

    public void save(ReadStateInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("openType", info.openType);
            json.put("pageMode", info.pageMode);
            json.put("readType", info.readType);
            SPHelper.getInstance().setString(key(info.bookId, info.orientation), json.toString());
        } catch (Exception e) {
            // a state that cannot be written is simply not kept
        }
    }

    public ReadStateInfo find(String bookId, boolean portrait) {
        // Portrait maps to 1 and anything else to 2, so a state is found only if save used the
        // same number.
        int orientation = portrait ? 1 : 2;
        String text = SPHelper.getInstance().getString(key(bookId, orientation), null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ReadStateInfo info = new ReadStateInfo();
            info.bookId = bookId;
            info.orientation = orientation;
            // A missing field reads as 0.
            info.openType = json.optInt("openType");
            info.pageMode = json.optInt("pageMode");
            info.readType = json.optInt("readType");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
