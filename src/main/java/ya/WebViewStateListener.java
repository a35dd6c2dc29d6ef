package ya;

import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

/**
 * Callback with a WindowWebView, a state code and an untyped payload.
 */
public interface WebViewStateListener {

    void onStateChanged(WindowWebView view, int state, Object data);
}
