package app.wechat;

import android.content.Context;

/**
 * The app ids of the social platforms ("weixin", ...), a setting kept in the app's preferences;
 * empty until one is set.
 */
public class SocialPrefs {
    private static final String PREFS = "social_prefs";

    public static String getAppId(Context context, String platform) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("app_id_" + platform, "");
    }
}
