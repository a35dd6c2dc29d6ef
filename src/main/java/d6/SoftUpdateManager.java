package d6;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import org.json.JSONObject;

import download.DownloadStarter;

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
                        offer(versionCode, body.optString("url"));
                    }
                } catch (Exception e) {
                    // No prompt when the update info cannot be read
                }
            }
        }, null);
    }

    // The update is offered to the user, and its download goes through the app's file download
    private static void offer(final int versionCode, final String url) {
        APP.showDialog("发现新版本", "有新版本可以更新，现在下载吗？", new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object data) {
                if (eventType == 11) {
                    String name = APP.getPackageName() + "_" + versionCode + ".apk";
                    DownloadStarter.start(APP.getCurrActivity(), new FileDownloadInfor(0, FileDownloadConfig.getDownloadFullPath(name),
                            url, name, "", String.valueOf(versionCode), 0, "新版本", true));
                }
            }
        }, null);
    }

    public static void checkUpdate(Object page) {
        checkUpdate();
    }
}
