// Stand-in for the telrono ad SDK's ADX monitor reporter (through the MMA SDK); the MMA SDK is not
// here, so reporting is off.
package mma;

public class AdxReporter {
    public static boolean isEnabled() {
        return false;
    }

    public static boolean isAdxUrl(String url) {
        return false;
    }

    public static void reportClick(String url) {
    }

    public static void reportShow(String url) {
    }
}
