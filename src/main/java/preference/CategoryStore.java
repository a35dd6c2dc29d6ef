/*
 * Keeps the user's chosen reading categories as one bitmask in SPHelper and reports the choice to
 * the server. getCategories rebuilds a CategoryInfo list from the stored mask, and the caller then
 * toggles selected flags. sync folds the list back into a mask, saves it and posts the chosen
 * names.
 */
package preference;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import hc.HttpRequestImpl;
import http.HttpEventListener;

public class CategoryStore {
    public static final String KEY_SELECTED = "preference_categories_selected";
    /**
     * Each type is a distinct bit, so several fit in one int. Index i pairs TYPES[i] with the
     * string resource NAMES[i], so the two arrays must keep the same length and order.
     */
    private static final int[] TYPES = {1, 2, 4, 8, 16};
    private static final int[] NAMES = {R.string.splash_upload_category_boy_text,
            R.string.splash_upload_category_girl_text, R.string.splash_upload_category_publish_text,
            R.string.splash_upload_category_cartoon_text, R.string.splash_upload_category_media_text};

    public static ArrayList<CategoryInfo> getCategories() {
        // A missing key gives 0, so nothing is selected; a stored 5 (1 | 4) marks the first and
        // third entries.
        int selected = SPHelper.getInstance().getInt(KEY_SELECTED, 0);
        ArrayList<CategoryInfo> list = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            list.add(new CategoryInfo(TYPES[i], APP.getString(NAMES[i]), (selected & TYPES[i]) != 0));
        }
        return list;
    }

    public static void sync(ArrayList<CategoryInfo> list, HttpEventListener listener) {
        int selected = 0;
        StringBuilder names = new StringBuilder();
        for (CategoryInfo info : list) {
            if (info.isSelected()) {
                selected |= info.getType();
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(info.getName());
            }
        }
        // The mask is saved before and apart from the request, so the local choice stands even if
        // the post fails.
        SPHelper.getInstance().setInt(KEY_SELECTED, selected);
        Map<String, String> params = new HashMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("version_id", Device.APP_UPDATE_VERSION);
        params.put("channel_id", Device.channelId);
        // These are the localized display names joined by commas, e.g. two selected give "A,B";
        // when none is selected nothing is appended.
        params.put("channel", names.toString());
        new HttpRequestImpl(listener).post(URL.URL_UPLOAD_BOOK_CLASSFY_V6700, params);
    }
}
