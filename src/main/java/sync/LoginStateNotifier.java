/*
 * Broadcasts a login state change within the process through LocalBroadcastManager; receivers
 * register for ACTION_LOGIN_STATE and read the boolean isLogin extra.
 */
package sync;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;

public class LoginStateNotifier {
    public static final String ACTION_LOGIN_STATE = "dj.action.login_state";

    public static void update(boolean loggedIn) {
        Intent intent = new Intent(ACTION_LOGIN_STATE);
        intent.putExtra("isLogin", loggedIn);
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }
}
