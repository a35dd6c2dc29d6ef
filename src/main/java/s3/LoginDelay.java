/*
 * Keeps one process-wide flag: login sets it before handing the activity to the plugin login, and
 * from then on getDelay gives TIP_DELAY for a successful result and zero otherwise.
 */
package s3;

public class LoginDelay {
    public static final int TIP_DELAY = 1000;

    private static boolean sDelayTip;

    public static void setDelayTip(boolean delayTip) {
        sDelayTip = delayTip;
    }

    public static int getDelay(boolean success) {
        return success && sDelayTip ? TIP_DELAY : 0;
    }

    public static void login(android.app.Activity activity) {
        setDelayTip(true);
        com.torbedor.iReader.plugin.PluginRely.login(activity);
    }
}
