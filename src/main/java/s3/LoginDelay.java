package s3;

/**
 * 登录成功后关闭登录页前的等待：要给用户看提示时等一会儿再关，且不带动画
 */
public class LoginDelay {
    public static final int TIP_DELAY = 1000;

    private static boolean sDelayTip;

    public static void setDelayTip(boolean delayTip) {
        sDelayTip = delayTip;
    }

    /**
     * 登录结束后发出结束广播前等待的毫秒数；0 表示立即关闭并带动画
     */
    public static int getDelay(boolean success) {
        return success && sDelayTip ? TIP_DELAY : 0;
    }

    /**
     * 打开登录页；登录成功后先给用户看提示再关
     */
    public static void login(android.app.Activity activity) {
        setDelayTip(true);
        com.torbedor.iReader.plugin.PluginRely.login(activity);
    }
}
