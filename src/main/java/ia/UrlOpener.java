/*
 * Static helpers that pass links on to Browser. openUrl hands over an Activity when the context is
 * one, otherwise null. In that null case the last flag is true.
 */
package ia;

import android.app.Activity;
import android.content.Context;

import com.torbedor.iReader.app.DeviceInfor;

import web.Browser;

public class UrlOpener {

    public static void open(String url) {
        Browser.openUrl(url);
    }

    public static void open(Activity activity, String url) {
        Browser.openUrl(activity, url, false);
    }

    public static void openUrl(Context context, String url) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        Browser.openLink(activity, url, activity == null);
    }

    /**
     * The device id comes from DeviceInfor and does not depend on the context passed in.
     */
    public static String getDeviceId(Context context) {
        return DeviceInfor.getEncryptDeviceId();
    }
}
