/*
 * Asks the server for the message count and passes it to the push manager's message-point counter.
 * fetchMsgNum sends an unsigned request through the plugin HTTP helper. The listener parses the
 * JSON reply and acts only when the code is 0.
 */
package app.push;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class MsgCenterManager {

    public static final String URL_MSG_NUM = URL.URL_BASE + "/msg/num";

    private static final MsgCenterManager sInstance = new MsgCenterManager();

    public static MsgCenterManager getInstance() {
        return sInstance;
    }

    public void fetchMsgNum() {
        PluginRely.getUrlString(false, URL.appendURLParamNoSign(URL_MSG_NUM), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object data, Object... obj) {
                // Only event 5 with a String payload is handled; every other callback returns
                // without changing the count.
                if (what != 5 || !(data instanceof String)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.optJSONObject("body");
                        // A missing body sets the count to 0, and a body without "num" also gives
                        // 0 through optInt.
                        PushManager.getInstance().setMessagePointCount(body == null ? 0 : body.optInt("num"));
                    }
                } catch (Exception e) {
                    // Malformed JSON is logged, and the current count is kept.
                    LOG.e(e);
                }
            }
        }, null);
    }
}
