package auth;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

public class AuthRequester {

    public void requestAuth(final String appId, final String packageName, final String packageSign,
                            final LoginCallback callback) {
        callback.onStart();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = new HttpChannel().getUrlStringSync(AuthCodeFetcher.url(appId, packageName, packageSign));
                final AuthToken token = new AuthToken();
                token.setUserName(Account.getInstance().getUserName());
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(answer);
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        token.setAuthCode(json.getJSONObject("body").getString("authCode"));
                        success = true;
                    } else {
                        token.setErrorCode(code);
                    }
                } catch (Exception e) {
                    token.setErrorCode(-1);
                }
                final boolean isSuccess = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(isSuccess, 0, token, answer);
                    }
                });
            }
        }, "authRequest").start();
    }
}
