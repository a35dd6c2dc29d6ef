package ya;

import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

/**
 * The load state of a web window's page: WindowWebView.STATE_START / STATE_FINISH with its url.
 */
public interface WebViewStateListener {

    void onStateChanged(WindowWebView view, int state, Object data);
}
