package ia;

import com.torbedor.iReader.tools.NetworkUtil;

/**
 * 网络是否可用
 */
public class NetworkUtil2 {

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable();
    }

    public static boolean isNetworkUnavailable() {
        return !isNetworkAvailable();
    }

    /**
     * 付费章的试读内容没能取到：没有网络时就取不到
     */
    public static boolean isPreviewLoadFailed() {
        return isNetworkUnavailable();
    }
}
