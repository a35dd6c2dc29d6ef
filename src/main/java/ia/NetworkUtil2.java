/*
 * Thin wrappers over NetworkUtil.isNetworkAvailable; isPreviewLoadFailed reports a failed preview
 * whenever the network is unavailable and checks nothing else.
 */
package ia;

import com.torbedor.iReader.tools.NetworkUtil;

public class NetworkUtil2 {

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable();
    }

    public static boolean isNetworkUnavailable() {
        return !isNetworkAvailable();
    }

    public static boolean isPreviewLoadFailed() {
        return isNetworkUnavailable();
    }
}
