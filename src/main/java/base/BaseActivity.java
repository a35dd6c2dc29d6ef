/*
 * Base activity that stores the application context in onCreate and tears down a WebView if a
 * subclass has set webView. On destroy it runs the removeJsApi hook first, then detaches the view
 * from its parent and destroys it, and only then calls the activity's own onDestroy.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BaseActivity extends Activity {

    public Context context;
    public View rootView;
    public WebView webView;
    public boolean firstResume = true;
    public boolean skipNextResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    /**
     * Empty hook, called from onDestroy only while webView is still set and before the view is
     * detached.
     */
    public void removeJsApi() {
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            removeJsApi();
            // The WebView is detached from its parent before destroy, so no layout keeps a
            // destroyed view.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public class ChromeClient extends WebChromeClient {
    }
}
