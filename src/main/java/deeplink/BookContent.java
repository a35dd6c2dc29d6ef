/*
 * Posts a signed request carrying the user name, OAID and channel id to the deeplink endpoint and
 * reports the outcome through a Callback. The HttpChannel listener turns event type 0 into
 * onFailed. For event type 5 the result is read as a JSON string, and only a code of 0 leads to
 * onSuccess with a BookResult parsed from the body.
 */
package deeplink;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import http.HttpEvent;
import http.HttpEventListener2;
import s3.RequestSigner;

public class BookContent {
    public static final String URL_DEEPLINK = URL.URL_BASE + "/launch/deeplink";

    public interface Callback {
        void onSuccess(BookResult result);

        void onFailed();
    }

    public void request(final Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("oaid", DeviceInfor.getOaid());
        params.put("channel_id", Device.channelId);
        RequestSigner.sign(params);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object result) {
                if (eventType == 0) {
                    callback.onFailed();
                } else if (eventType == 5) {
                    // A missing code defaults to -1 and counts as failure. A parse or cast error
                    // also reaches onFailed. Other event types call neither method.
                    try {
                        JSONObject json = new JSONObject((String) result);
                        if (json.optInt("code", -1) != 0) {
                            callback.onFailed();
                            return;
                        }
                        // onSuccess can receive null when the body or its action object is
                        // missing.
                        callback.onSuccess(BookResult.parse(json.optJSONObject("body")));
                    } catch (Exception e) {
                        callback.onFailed();
                    }
                }
            }
        });
        channel.post(URL_DEEPLINK, params);
    }
}
