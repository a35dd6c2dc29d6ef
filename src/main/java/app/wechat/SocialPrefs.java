package app.wechat;

import android.content.Context;

public class SocialPrefs {
    private static final String PREFS = "social_prefs";

    public static String getAppId(Context context, String platform) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("app_id_" + platform, "");
    }
}
