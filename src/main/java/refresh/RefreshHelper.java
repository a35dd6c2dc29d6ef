package refresh;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * 刷新网页
 */
public class RefreshHelper {

    public static void refresh(CustomWebView webView) {
        if (webView != null) {
            webView.reload();
        }
    }
}
