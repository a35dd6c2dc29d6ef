/*
 * Hosts a task-center page in a WebView and shows a credit popup built from arguments the page
 * sends through a JavaScript bridge. onCreate reads the target from the launching intent's "url"
 * query parameter and falls back to AggregateTask.TASK_CENTER_URL when it is empty. It then wires
 * the bridge and WebViewClient and loads the page. Arguments pushed by the page are kept in
 * pendingArgs and passed to PermissionHelper.showCreditPopup on four occasions: on history updates
 * and on resume while the page is on the initial URL, after a delay the page asks for, and at once
 * if setArgs arrives while the activity is resumed.
 */
package com.quadalio.tasklibrary.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.task.PermissionHelper;

import com.quadalio.tasklibrary.R;
import com.quadalio.tasklibrary.main.AggregateTask;

import base.BaseActivity;

import common.AppUtils;
import common.BackgroundRunner;
import util.CommonParams;
import common.LayoutHelper;
import util.Logger;
import common.UrlChecker;

import bridge.JsBridge;
import bridge.JsListener;

import web.WebViewConfigurator;

public class AggregateTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created once in initJsBridge and released in onDestroy; its listener is the inner
     * AggregateTaskJsListener.
     */
    public JsBridge jsBridge;
    public boolean jsApiRegistered = false;
    public String initialUrl;
    /**
     * Last URL reported by doUpdateVisitedHistory; null until the first history update, and
     * onResume compares it with initialUrl.
     */
    public String visitedUrl;
    /**
     * True between onResume and onPause; setArgs dispatches at once only when this is set.
     */
    public boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();

        // Without intent data the method returns before the layout and web view are set up, so no
        // page loads.
        if (null == uri) {
            Logger.log("AGS.TaskBroadActivity", "uri is null");
            return;
        }

        // May be null or empty here; the fallback below runs after the web view setup but before
        // loadUrl.
        this.initialUrl = uri.getQueryParameter("url");

        setContentView(R.layout.aggregate_task_layout);
        this.rootView = findViewById(R.id.task_root_view);
        this.webView = (WebView) findViewById(R.id.webview);

        // Must run before loadUrl, since an object added with addJavascriptInterface only becomes
        // visible to pages loaded after the call.
        initWebView();
        applyLayoutMargins();

        if (TextUtils.isEmpty(initialUrl)) {
            initialUrl = AggregateTask.TASK_CENTER_URL;
        }

        webView.loadUrl(initialUrl);
    }

    private void initWebView() {
        initJsBridge();
        WebViewConfigurator.configure(this, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the URL itself; intercepted URLs
                // are left to UrlChecker.
                if (UrlChecker.shouldIntercept(context, url)) {
                    return true;
                }

                // Web URLs fall through to the default handling, which lets the WebView load them;
                // any other scheme is swallowed by the final return true.
                if (UrlChecker.isWebUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                visitedUrl = url;

                // Each navigation back to the initial page shows the popup again if the page has
                // already sent arguments.
                if (matchesInitialUrl(url)) {
                    dispatchPendingArgs();
                }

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

    private boolean matchesInitialUrl(String url) {
        // Treats the bare URL and its hash-route form as one page: with initialUrl "U", both "U"
        // and "U#/" match, while "U#/detail" does not.
        return TextUtils.equals(initialUrl, url) || TextUtils.equals(initialUrl + "#/", url);
    }

    private void applyLayoutMargins() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // Pushes the web view below the status bar; the cast requires the web view's parent to be
        // a LinearLayout.
        lp.topMargin = AppUtils.getStatusBarHeight(this);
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
        resumed = true;
        CommonParams.setContext(this.context);

        // skipNextResume is consumed once: when set, this resume skips the dispatch and clears the
        // flag so the next resume dispatches normally.
        if (!skipNextResume) {
            if (matchesInitialUrl(visitedUrl)) {
                dispatchPendingArgs();
            }
        } else {
            skipNextResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    private void dispatchPendingArgs() {
        // Read once into a local, so the null check and the call see the same array; nothing is
        // shown until the page has called setArgs.
        String[] args = pendingArgs;
        if (args != null) {
            PermissionHelper.showCreditPopup(context, args, rootView);
        }
    }

    /**
     * Last arguments received through setArgs; null until then and only replaced by a later
     * setArgs, so every later dispatch reuses them.
     */
    public String[] pendingArgs;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Receives the bridge's calls on behalf of the page; getRawParams returns null because this
     * screen carries no task parameters.
     */
    public class AggregateTaskJsListener implements JsListener {
        @Override
        public String getRawParams() {
            return null;
        }

        @Override
        public void onDispatchDelayed(long delay) {
            // Schedules a dispatch after the delay the page requests; it still shows nothing if no
            // arguments have arrived by then.
            BackgroundRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchPendingArgs();
                }
            }, delay);
        }

        @Override
        public void evaluate(final String script) {
            if (webView == null || webView == null) {
                return;
            }

            // post moves the call onto the WebView's thread, which evaluateJavascript requires;
            // the inner check re-tests the field when the runnable actually runs.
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
            pendingArgs = args;

            // While paused the arguments wait in pendingArgs for onResume, which shows them only
            // on the initial URL; this immediate path does not check the URL.
            if (resumed) {
                BackgroundRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchPendingArgs();
                    }
                });
            }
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
            if (webView != null) {
                webView.reload();
            }
        }
    }

    public void initJsBridge() {
        // The bridge is created and attached once; repeat calls reuse it.
        if (this.jsBridge == null) {
            this.jsBridge = new JsBridge(this);
            this.jsBridge.attach(this);
        }

        // The listener and the "aggregatetask_api" interface are added together, only while no
        // listener is set yet.
        if (this.jsBridge.getListener() == null) {
            this.jsBridge.setListener(new AggregateTaskJsListener());
            webView.addJavascriptInterface(this.jsBridge, "aggregatetask_api");
            if (Logger.isEnabled()) {
                Logger.log("AGS.TaskBroadActivity", "JSApiListener is null, add js api");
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
        if (jsBridge != null) {
            // Undoes the attach made in initJsBridge before the base class tears the activity
            // down.
            jsBridge.release(this);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
