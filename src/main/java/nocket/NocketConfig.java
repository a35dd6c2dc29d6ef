/*
 * Singleton that reads the token from the private preferences file named by
 * NocketService.PREFS_NAME on each call. It returns an empty string when no token is stored.
 */
package nocket;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.nocket.service.NocketService;

public class NocketConfig {

    private static final NocketConfig sInstance = new NocketConfig();

    public static NocketConfig getInstance() {
        return sInstance;
    }

    public String getToken() {
        return APP.getAppContext().getSharedPreferences(NocketService.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("token", "");
    }
}
