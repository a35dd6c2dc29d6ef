/*
 * Static helpers for book-list screens: a click debouncer, a network check that shows a toast,
 * timestamp formatting, a user comparison and share JSON building.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BookListUtil {

    public static final long FAST_CLICK_INTERVAL = 500;
    private static long sLastClickTime;

    /**
     * The last click time is updated on every call, even a fast one. Calls at 1000, 1300 and 1700
     * ms all count as fast, since each gap (300, 400) is under 500.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }

    public static boolean isRequestBlocked() {
        // A net type of -1 shows the net-error toast and reports the request as blocked.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return true;
        }
        return false;
    }

    public static String formatTime(String time) {
        // Text that is empty or not all digits comes back unchanged, and null becomes an empty
        // string.
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return time == null ? "" : time;
        }
        // The digits are read as seconds and multiplied by 1000 for Date. A digit string too long
        // for a long makes parseLong throw.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
    }

    public static boolean isSameUser(String userName, String currentUser) {
        // An empty or null userName never matches, and neither does a null currentUser.
        return !TextUtils.isEmpty(userName) && userName.equals(currentUser);
    }

    public static JSONObject buildShareJson(String title, String content, String url, String imageUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("content", content);
            json.put("url", url);
            json.put("imageUrl", imageUrl);
        } catch (Exception e) {
            // the values are plain strings
        }
        return json;
    }
}
