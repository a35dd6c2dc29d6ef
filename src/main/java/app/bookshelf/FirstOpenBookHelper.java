/*
 * Sends a one-time first-open book request for a logged-in user and, if the server answers with a
 * book id and a command string, runs that command on the caller's handler. A preference flag
 * records that the request was made, and isFirstLoad reads it back together with an account-level
 * check, so callers can use isFirstLoad to decide whether to call requestOpenBook.
 */
package app.bookshelf;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener2;

import util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import app.misc.BookShelfActions;

import org.json.JSONObject;

public class FirstOpenBookHelper {

    public static final String TAG = "FirstOpenBookManager";

    public static final String PREF_KEY_FIRST_LOAD = "FirstOpenBookHelper_IS_FIRST_LOAD_OPEN_BOOK";
    public static final String URL_TOUTIAO = PluginRely.URL_BASE_PHP + "/zybk/api/extension/toutiao?";


    public static void requestOpenBook(@Nullable final Handler handler) {
        // Without a user name nothing is sent and the first-load flag stays set.
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            return;
        }
        // The flag is cleared before the request goes out, so a failed or empty response still
        // counts as the first load.
        markFirstLoaded();
        Map<String, String> params = new HashMap<>();
        // Device identifiers are encoded before going into the query string; sign parameters are
        // added after them.
        params.put("aId", StringUtil.encode(DeviceInfor.getAndroidId()));
        params.put("mId", StringUtil.encode(DeviceInfor.getOriginIMEI()));
        PluginRely.addSignParam(params);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msg) {
                // Only event code 5 with a String message is parsed; other events are ignored.
                if (what == 5) {
                    if (msg instanceof String) {
                        try {
                            // A missing body gives null here, and the resulting
                            // NullPointerException on the next line is caught and logged below.
                            JSONObject body = new JSONObject((String) msg).optJSONObject("body");
                            final int bookId = body.optInt("bookId");
                            final String encStr = body.optString("encStr");
                            // With a null handler the request is still sent but its result is
                            // dropped.
                            if (bookId > 0 && !TextUtils.isEmpty(encStr) && handler != null)
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        BookShelfActions.runPhpCommand(bookId, encStr, false);
                                    }
                                });
                        } catch (Exception e) {
                            LOG.E(TAG, e.getMessage(), e);
                        }

                    }
                }
            }
        });
        ch.requestUrl(URL.appendURLParam(URL_TOUTIAO + Util.getUrledParamStr(params)));
    }


    public static void markFirstLoaded() {
        SPHelperTemp.getInstance().setBoolean(PREF_KEY_FIRST_LOAD, false);
    }

    public static boolean isFirstLoad() {
        // True only while PluginRely.hasAccountFirstLoad() is false and the flag still has its
        // default of true.
        return !PluginRely.hasAccountFirstLoad() && SPHelperTemp.getInstance().getBoolean(PREF_KEY_FIRST_LOAD, true);
    }


}
