/*
 * Takes the url query parameter from an Intent's data URI and opens it in the in-app Browser.
 */
package e3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import web.Browser;

public class SchemeRouter {
    private static final String TAG = "SchemeRouter";

    public static void setHandled(boolean handled) {
    }

    public static void handleIntent(Intent intent) {
        dispatch(APP.getCurrActivity(), intent);
    }

    public static void dispatch(Activity activity, Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        String url = null;
        try {
            // Opaque URIs have no query part and would make getQueryParameter throw, so they are
            // skipped. Any other RuntimeException is logged and treated as having no url.
            url = uri == null || uri.isOpaque() ? null : uri.getQueryParameter("url");
        } catch (RuntimeException e) {
            LOG.E(TAG, "bad link " + uri, e);
        }
        if (TextUtils.isEmpty(url)) {
            LOG.I(TAG, "nothing to open for " + uri);
            return;
        }
        Browser.openUrl(activity, url, false);
    }
}
