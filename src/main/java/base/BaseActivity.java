package base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The task pages hosting one web view: the application context they work with, their root view
 * (where the finish pop-up anchors) and the web view, which is freed with the page after the
 * page took its JS bridge off it (removeJsApi).
 */
public class BaseActivity extends Activity {

    public Context context;
    public View rootView;
    public WebView webView;
    /** The first resume follows onCreate, which loaded the page already. */
    public boolean firstResume = true;
    public boolean skipNextResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    public void removeJsApi() {
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            removeJsApi();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /** The pages' chrome client: the system web view's window and dialog handling. */
    public class ChromeClient extends WebChromeClient {
    }
}
