/*
 * Reloads the given web view, and does nothing when the view is null.
 */
package refresh;

import com.torbedor.iReader.online.ui.CustomWebView;

public class RefreshHelper {

    public static void refresh(CustomWebView webView) {
        if (webView != null) {
            webView.reload();
        }
    }
}
