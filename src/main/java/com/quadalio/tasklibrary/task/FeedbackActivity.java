/*
 * Shows a feedback web page, taken from the intent's "url" extra or from
 * AggregateTask.FEEDBACK_URL when that extra is empty. A JavaScript bridge is attached whose
 * listener acts only on script evaluation, back, close and reload. KeyboardLayoutFixer is attached
 * right after the layout is set. The web view gets a status-bar top margin, plus a bottom margin
 * when LayoutHelper reports no navigation bar. The bridge's popup, argument and delayed-dispatch
 * callbacks do nothing here, so no credit popup is shown from this screen.
 */
package com.quadalio.tasklibrary.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quadalio.tasklibrary.R;
import com.quadalio.tasklibrary.main.AggregateTask;

import base.BaseActivity;

import common.AppUtils;
import common.BackgroundRunner;
import common.LayoutHelper;
import util.Logger;
import common.UrlChecker;

import bridge.JsBridge;
import bridge.JsListener;

import webbridge.KeyboardLayoutFixer;

import web.WebViewConfigurator;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    public JsBridge jsBridge;
    public boolean jsApiRegistered = false;
    /**
     * The initial "" is replaced in onCreate by the extra, which may be null; the empty check
     * there covers both null and "".
     */
    public String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");

        setContentView(R.layout.feedback_layout);
        KeyboardLayoutFixer.attach(this);
        this.rootView = findViewById(R.id.common_root_view);
        this.webView = (WebView) findViewById(R.id.webview);

        // Runs before loadUrl so the bridge interface is in place for the first page.
        initWebView();
        applyLayoutMargins();

        if (TextUtils.isEmpty(url)) {
            url = AggregateTask.FEEDBACK_URL;
        }

        webView.loadUrl(url);
    }

    private void initWebView() {
        initJsBridge();
        WebViewConfigurator.configure(this, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading intercepted URLs itself.
                if (UrlChecker.shouldIntercept(context, url)) {
                    return true;
                }

                // Web URLs get the default handling and load in place; any other scheme is
                // swallowed by the final return true.
                if (UrlChecker.isWebUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new ChromeClient());
    }

    private void applyLayoutMargins() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // Keeps the page below the status bar; the cast requires a LinearLayout parent.
        lp.topMargin = AppUtils.getStatusBarHeight(this);

        // A bottom margin is added only when hasNavigationBar returns false; otherwise the bottom
        // margin is left as it was.
        boolean hasBar = LayoutHelper.hasNavigationBar(this);

        if (!hasBar) {
            int height = LayoutHelper.getNavigationBarHeight(this);
            // A reported height of zero or less falls back to 130: a height of 0 gives 130, and a
            // height of 96 gives 96.
            lp.bottomMargin = height <= 0 ? 130 : height;
        }

        webView.setLayoutParams(lp);
        LayoutHelper.applyLayout(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * getRawParams returns null and onDispatchDelayed and setArgs are empty, so the page's popup
     * requests are ignored on this screen.
     */
    public class FeedbackJsListener implements JsListener {
        @Override
        public String getRawParams() {
            return null;
        }

        @Override
        public void onDispatchDelayed(long delay) {

        }

        @Override
        public void evaluate(final String script) {
            if (webView == null || webView == null) {
                return;
            }

            // post moves the call onto the WebView's thread, which evaluateJavascript requires;
            // the inner check re-tests the field at run time.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.evaluateJavascript(script, null);
                    }
                }
            });
        }

        @Override
        public void setArgs(String[] args) {
        }

        @Override
        public void onBack() {
            BackgroundRunner.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void reload() {
            // Guarded because the bridge can call in while the field is unset.
            if (webView != null) {
                webView.reload();
            }
        }
    }

    public void initJsBridge() {
        if (this.jsBridge == null) {
            // Built on the application context and not attached, unlike the other task screens, so
            // onDestroy has nothing to release.
            this.jsBridge = new JsBridge(getApplicationContext());
        }

        // The listener and the "aggregatetask_api" interface are added together, only while no
        // listener is set yet.
        if (this.jsBridge.getListener() == null) {
            this.jsBridge.setListener(new FeedbackJsListener());
            webView.addJavascriptInterface(this.jsBridge, "aggregatetask_api");
            if (Logger.isEnabled()) {
                Logger.log("AGS.FeedbackActivity", "JSApiListener is null, add js api");
            }
        }

        // Set on every call so removeJsApi knows there is an interface to remove.
        jsApiRegistered = true;
    }

    @Override
    public void removeJsApi() {
        // Prevents a second removal; a later initJsBridge sets the flag again but does not re-add
        // the interface while the listener remains set.
        if (!jsApiRegistered) {
            return;
        }

        jsApiRegistered = false;
        webView.removeJavascriptInterface("aggregatetask_api");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
