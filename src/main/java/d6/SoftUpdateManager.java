package d6;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class SoftUpdateManager {

    public static void checkUpdate() {
        if (PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/soft/update"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) != 0 || body == null) {
                        return;
                    }
                    int versionCode = body.optInt("versionCode");
                    int current = APP.getAppContext().getPackageManager().getPackageInfo(APP.getPackageName(), 0).versionCode;
                    if (versionCode > current) {
                        SPHelper.getInstance().setInt("soft_update_version", versionCode);
                        SPHelper.getInstance().setString("soft_update_url", body.optString("url"));
                    }
                } catch (Exception e) {
                    // No prompt when the update info cannot be read
                }
            }
        }, null);
    }

    public static void checkUpdate(Object page) {
        checkUpdate();
    }
}
