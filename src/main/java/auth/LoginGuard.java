package auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.APP;

public class LoginGuard {

    public static void runWithLogin(Activity activity, final Runnable action, int requestCode, long delayMillis,
                                    boolean showTip, LauncherByType launcherBy) {
        if (action == null) {
            return;
        }
        if (Account.getInstance().isLoggedIn()) {
            new Handler(Looper.getMainLooper()).postDelayed(action, Math.max(0, delayMillis));
        } else if (activity != null && !activity.isFinishing()) {
            if (showTip) {
                APP.showToast("请先登录");
            }
            AccountHelper.loginWithCallback(activity, action);
        }
    }
}
