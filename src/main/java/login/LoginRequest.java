/*
 * Posts a third-party login to URL_THIRD_LOGIN and applies a successful reply to Account.
 * setParams must run before execute, because execute signs and sends whatever the map holds. The
 * reply is parsed and the account updated on the listener's thread; only the result callback is
 * posted to APP.getCurrHandler().
 */
package login;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import http.HttpEvent;
import http.HttpEventListener2;
import s3.RequestSigner;

public class LoginRequest {
    public static final String URL_THIRD_LOGIN = URL.URL_BASE + "/account/thirdLogin";

    private final Map<String, String> mParams = new HashMap<>();

    public void setParams(String platform, int type, String userId, String authCode, String bind) {
        // Clearing first means each call replaces the previous parameters instead of merging with
        // them; usr is read from the current account at this moment.
        mParams.clear();
        mParams.put("platform", platform);
        mParams.put("type", String.valueOf(type));
        mParams.put("uid", userId);
        mParams.put("code", authCode);
        mParams.put("bind", bind);
        mParams.put("usr", Account.getInstance().getUserName());
    }

    public void execute(final AuthCallback callback) {
        RequestSigner.sign(mParams);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object result) {
                // Only event types 0 and 5 lead to a callback. Type 0 ends with status -1, since
                // only type 5 carries text that gets parsed.
                if (eventType != 0 && eventType != 5) {
                    return;
                }
                int code = -1;
                JSONObject body = null;
                if (eventType == 5) {
                    try {
                        JSONObject json = new JSONObject((String) result);
                        code = json.optInt("code", -1);
                        body = json.optJSONObject("body");
                    } catch (Exception e) {
                        // Text that is not JSON, or a result that is not a String, lands here and
                        // reports status -1.
                        code = -1;
                    }
                }
                // Success needs code 0, a body and a non-empty userName; code 0 with an empty
                // userName reports failure with status 0.
                final boolean succeeded = code == 0 && body != null && body.optString("userName", "").length() > 0;
                final int status = code;
                if (succeeded) {
                    // regType defaults to "1", and zyeid keeps the account's current value when
                    // the reply omits it.
                    Account.getInstance().updateAccount(null, body.optString("userName"), body.optString("regType", "1"),
                            body.optString("nickName"), body.optString("token"), body.optString("phone"),
                            body.optString("zyeid", Account.getInstance().getZyeid()));
                }
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoginResult(succeeded, status);
                        }
                    }
                });
            }
        });
        channel.post(URL_THIRD_LOGIN, mParams);
    }
}
