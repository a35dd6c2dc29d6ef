package auth;

import android.net.Uri;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

public class AuthCodeFetcher {

    static final String PATH = "/account/auth";

    static String url(String appId, String packageName, String packageSign) {
        return URL.appendURLParam(URL.URL_BASE + PATH + "?usr=" + Uri.encode(Account.getInstance().getUserName())
                + "&appId=" + Uri.encode(appId) + "&packageName=" + Uri.encode(packageName)
                + "&packageSign=" + Uri.encode(packageSign));
    }

    public String fetchAuthCode(String appId, String packageName, String packageSign) {
        try {
            JSONObject json = new JSONObject(new HttpChannel().getUrlStringSync(url(appId, packageName, packageSign)));
            return json.optInt("code", -1) == 0 ? json.getJSONObject("body").getString("authCode") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
