/*
 * Fetches the account summary from URL_ME and turns the JSON reply into a MeData for the callback.
 * Event 0 becomes onFail with a NetworkErrorException, event 5 goes through parse, and other event
 * types are ignored. parse also pushes the avatar to AvatarManager, so a parsed reply updates it
 * even if the result is never used.
 */
package mine;

import android.accounts.NetworkErrorException;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.uploadicon.AvatarManager;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import http.HttpEvent;
import http.HttpEventListener2;
import model.MeData;

public class MeDataFetcher {
    public static final String URL_ME = URL.URL_BASE + "/account/me";

    public interface MeDataCallback {
        void onSuccess(MeData data);

        void onFail(Exception e);
    }

    private final MeDataCallback mCallback;

    public MeDataFetcher(MeDataCallback callback) {
        mCallback = callback;
    }

    public void fetch() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (what == 0) {
                    mCallback.onFail(new NetworkErrorException(String.valueOf(data)));
                } else if (what == 5) {
                    // onSuccess runs inside the try, so an exception it throws is also reported to
                    // onFail.
                    try {
                        mCallback.onSuccess(parse(String.valueOf(data)));
                    } catch (Exception e) {
                        mCallback.onFail(e);
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParamNoSign(URL_ME));
    }

    static MeData parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        int code = json.optInt("code", -1);
        // A non-zero or missing code throws JSONCodeException with the reply's msg, which fetch
        // hands to onFail.
        if (code != 0) {
            throw new JSONCodeException(code, json.optString("msg"));
        }
        JSONObject body = json.optJSONObject("body");
        MeData data = new MeData();
        // A reply with code 0 but no body yields a MeData holding its default empty strings and
        // zero counts.
        if (body == null) {
            return data;
        }
        JSONObject user = body.optJSONObject("userInfo");
        if (user != null) {
            // optString gives an empty string for absent keys, so missing fields become empty
            // strings rather than null.
            data.userInfo.nickName = user.optString("nickName");
            data.userInfo.avatarUrl = user.optString("avatar");
            data.userInfo.avatarFrame = user.optString("avatarFrame");
            AvatarManager.getInstance().setAvatar(data.userInfo.avatarUrl, data.userInfo.avatarFrame);
        }
        JSONObject account = body.optJSONObject("account");
        if (account != null) {
            data.account.readCoin = account.optInt("readCoin");
            data.account.voucher = account.optInt("voucher");
        }
        // Each link block is optional; a missing one leaves that Link at its empty defaults.
        readLink(body.optJSONObject("vip"), data.vip);
        readLink(body.optJSONObject("vouchers"), data.vouchers);
        readLink(body.optJSONObject("recharge"), data.recharge);
        JSONObject readData = body.optJSONObject("readData");
        if (readData != null) {
            // Missing time values read as 0.
            data.readData.todayTime = readData.optLong("todayTime");
            data.readData.totalTime = readData.optLong("totalTime");
        }
        return data;
    }

    private static void readLink(JSONObject json, MeData.Link link) {
        if (json != null) {
            link.desc = json.optString("desc");
            link.url = json.optString("url");
        }
    }
}
