package com.torbedor.iReader.online;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;

public class JavascriptAction {
    private static final String TAG = "JavascriptAction";
    private static final String DATA_PREFIX = "js_data_";

    public interface OnActionListener {
        void setTitleIconVisible(AbsDownloadWebView view, int flags, int visibility);

        void sendUploadMessage(String url, int position);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AbsDownloadWebView mWebView;
    private OnActionListener mListener;
    private String mFromSource;

    public JavascriptAction() {
    }

    public JavascriptAction(AbsDownloadWebView webView, OnActionListener listener) {
        mWebView = webView;
        mListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void setFromSource(String fromSource) {
        mFromSource = fromSource;
    }

    @JavascriptInterface
    public String GetFromSource() {
        return mFromSource == null ? "" : mFromSource;
    }

    @JavascriptInterface
    public String GetData(String key) {
        return SPHelperTemp.getInstance().getString(DATA_PREFIX + key, "");
    }

    @JavascriptInterface
    public void SetData(String key, String value) {
        SPHelperTemp.getInstance().setString(DATA_PREFIX + key, value);
    }

    @JavascriptInterface
    public void do_command(final String command) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(command);
                    runCommand(json.optString("Action"), json.optJSONObject("Data") == null ? new JSONObject() : json.optJSONObject("Data"));
                } catch (Exception e) {
                    LOG.E(TAG, "bad command " + command, e);
                }
            }
        });
    }

    private void runCommand(String action, JSONObject data) {
        if ("TitleIcon".equals(action) && mListener != null) {
            mListener.setTitleIconVisible(mWebView, data.optInt("flags"), data.optInt("visibility"));
            return;
        }
        if ("Upload".equals(action) && mListener != null) {
            mListener.sendUploadMessage(data.optString("url"), data.optInt("position"));
            return;
        }
        if (!(mWebView instanceof CustomWebView)) {
            LOG.I(TAG, "no page for " + action);
            return;
        }
        CustomWebView webView = (CustomWebView) mWebView;
        if ("ListenGoBack".equals(action)) {
            webView.listenGoBack(data.optString("url"), data.optString("func"));
        } else if ("CanGoBack".equals(action)) {
            webView.setIsCanGoBack(data.optBoolean("value", true));
        } else if ("LinkTarget".equals(action)) {
            webView.setLinkTarget(data.optString("target"));
        } else if ("RegistOnResume".equals(action)) {
            webView.registOnResume(data.optLong("interval"));
        } else {
            LOG.I(TAG, "unknown command " + action);
        }
    }
}
