package t8;

import android.os.SystemClock;

/**
 * 朗读（听书）的全局状态：本地 TTS 和在线 TWS 两种朗读，各自 -1 为没开；定时关闭的分钟数。
 */
public class AppState {

    /**
     * 定时关闭剩下的分钟数，-1 为不定时
     */
    public static int timeout = -1;

    private static int sTtsState = -1;
    private static int sTwsState = -1;
    private static int sPlayState = -1;
    private static int sReadMode = -1;
    private static long sTimeoutSetTime;
    private static int sTimeoutMinutes = -1;

    /**
     * 当前朗读所在阅读页交来的回调（listen.ListenCallback）
     */
    public static Object callback;

    public static synchronized void setTtsState(int state) {
        sTtsState = state;
    }

    public static synchronized void setTwsState(int state) {
        sTwsState = state;
    }

    public static synchronized void setPlayState(int state) {
        sPlayState = state;
    }

    public static synchronized void setReadMode(int mode) {
        sReadMode = mode;
    }

    public static void setCallback(Object listenCallback) {
        callback = listenCallback;
    }

    public static synchronized boolean isTtsMode() {
        return sTtsState != -1;
    }

    public static synchronized boolean isTwsMode() {
        return sTwsState != -1;
    }

    /**
     * 本地 TTS 正在读
     */
    public static synchronized boolean isTtsRunning() {
        return sTtsState == 0;
    }

    /**
     * 有一种朗读开着
     */
    public static boolean isActive() {
        return isTtsMode() || isTwsMode();
    }

    public static boolean isEnabled() {
        return isActive();
    }

    /**
     * 在线朗读（TWS）在前台读
     */
    public static boolean isForeground() {
        return isTwsMode();
    }

    /**
     * 读到书尾时朗读没开才打开推荐页
     */
    public static boolean isRecommendEnabled() {
        return !isActive();
    }

    /**
     * 程序里没有打开简洁模式、忙碌状态和点击锁的地方，它们一直是关的
     */
    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isBusy() {
        return false;
    }

    public static boolean isClickLocked() {
        return false;
    }

    /**
     * 设定定时关闭的分钟数，-1 取消
     */
    public static synchronized void setTimeout(int minutes) {
        sTimeoutMinutes = minutes;
        sTimeoutSetTime = SystemClock.elapsedRealtime();
        timeout = minutes;
    }

    /**
     * 按设定以来过去的时间算出剩下的分钟数
     */
    public static synchronized void refreshTimeout() {
        if (sTimeoutMinutes <= 0) {
            timeout = sTimeoutMinutes;
            return;
        }
        long passed = (SystemClock.elapsedRealtime() - sTimeoutSetTime) / 60000L;
        timeout = (int) Math.max(0, sTimeoutMinutes - passed);
    }
}
