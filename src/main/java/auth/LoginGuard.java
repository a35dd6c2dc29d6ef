package auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.APP;

/**
 * 要登录才能做的事：已登录时（稍等一下）就做，没登录时先去登录，登录成功后再做
 */
public class LoginGuard {

    /**
     * @param requestCode 调用方的登录来由（这里的登录页不用它，launcherBy 也一样）
     * @param delayMillis 已登录时等多久再做
     * @param showTip     没登录时先提示“请先登录”
     */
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
