/*
 * Process-wide static state for tts and tws playback plus a countdown timeout. A mode state of -1
 * means off and any other value means on. For tts, 0 also means running. isActive,
 * isRecommendEnabled and the other derived queries combine the two mode flags.
 */
package t8;

import android.os.SystemClock;

public class AppState {

    /**
     * Remaining minutes, written by setTimeout and recomputed by refreshTimeout; -1 means no
     * timeout. It is public, so other classes also write it directly.
     */
    public static int timeout = -1;

    private static int sTtsState = -1;
    private static int sTwsState = -1;
    /**
     * elapsedRealtime at the last setTimeout call, used as the base for counting elapsed minutes;
     * it is unaffected by wall-clock changes.
     */
    private static long sTimeoutSetTime;
    private static int sTimeoutMinutes = -1;

    public static synchronized void setTtsState(int state) {
        sTtsState = state;
    }

    public static synchronized void setTwsState(int state) {
        sTwsState = state;
    }

    public static synchronized void setPlayState(int state) {
    }

    public static synchronized void setReadMode(int mode) {
    }

    public static void setCallback(Object listenCallback) {
    }

    public static synchronized boolean isTtsMode() {
        return sTtsState != -1;
    }

    public static synchronized boolean isTwsMode() {
        return sTwsState != -1;
    }

    public static synchronized boolean isTtsRunning() {
        // Only state 0 counts as running; any other value except -1 is tts mode but not running.
        return sTtsState == 0;
    }

    public static boolean isActive() {
        return isTtsMode() || isTwsMode();
    }

    public static boolean isEnabled() {
        return isActive();
    }

    public static boolean isForeground() {
        return isTwsMode();
    }

    public static boolean isRecommendEnabled() {
        return !isActive();
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isBusy() {
        return false;
    }

    public static boolean isClickLocked() {
        return false;
    }

    public static synchronized void setTimeout(int minutes) {
        sTimeoutMinutes = minutes;
        sTimeoutSetTime = SystemClock.elapsedRealtime();
        timeout = minutes;
    }

    public static synchronized void refreshTimeout() {
        // Zero or negative minutes are copied back unchanged, without counting elapsed time.
        if (sTimeoutMinutes <= 0) {
            timeout = sTimeoutMinutes;
            return;
        }
        // Whole minutes elapsed, rounded down. After setTimeout(30), 12.5 minutes later passed is
        // 12 and timeout is 18; after 31 minutes, Math.max clamps timeout to 0.
        long passed = (SystemClock.elapsedRealtime() - sTimeoutSetTime) / 60000L;
        timeout = (int) Math.max(0, sTimeoutMinutes - passed);
    }
}
