/*
 * Opens a web page for one task, described by the launching intent's "url", "nav" and
 * "task_params" extras. It also shows a credit popup whose arguments combine what the page sends
 * with the task id. GuideParams parses the raw task parameters once in onCreate, and the raw
 * string is handed back to the page through getRawParams. The navigation bar is configured from
 * "nav", or with an empty config when no URL is given and the task center loads instead. The popup
 * is dispatched on every history update and on every resume that is not skipped, using jsArgs when
 * the page has set them and the task id alone otherwise.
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

import app.task.GuideParams;
import app.task.PermissionHelper;

import com.quadalio.tasklibrary.R;
import com.quadalio.tasklibrary.main.AggregateTask;
import com.quadalio.tasklibrary.util.NavBarLayout;

import base.BaseActivity;

import common.AppUtils;
import common.BackgroundRunner;
import common.LayoutHelper;
import util.Logger;
import common.UrlChecker;

import bridge.JsBridge;
import bridge.JsListener;

import web.DownloadHandler;
import web.WebViewConfigurator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonActivity extends BaseActivity {
    public JsBridge jsBridge;
    public boolean jsApiRegistered = false;
    /**
     * Page arguments with the task id appended when that id is not negative; null until setArgs
     * runs.
     */
    public String[] jsArgs;
    public String url;
    /**
     * Recorded for each URL the page tries to open, including ones that are then intercepted or
     * refused.
     */
    public String currentUrl;
    public GuideParams taskParams;
    public String rawTaskParams;
    public NavBarLayout navBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        url = intent.getStringExtra("url");
        String config = intent.getStringExtra("nav");
        rawTaskParams = intent.getStringExtra("task_params");
        // Parsed once; its type and id feed the checks and popup arguments below.
        taskParams = new GuideParams(rawTaskParams);

        boolean isDownloadTask = TextUtils.equals(taskParams.type, "application");

        setContentView(R.layout.common_activity_layout);
        this.rootView = findViewById(R.id.common_root_view);
        this.webView = (WebView) findViewById(R.id.webview);
        this.navBar = (NavBarLayout) findViewById(R.id.navigation_bar);
        // The bar's back button takes the same path as the system back key.
        this.navBar.setNavBarLayoutImpl(new NavBarLayout.BackClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });

        // With no URL the task center loads and the "nav" extra is ignored in favour of an empty
        // config.
        if (TextUtils.isEmpty(url)) {
            url = AggregateTask.TASK_CENTER_URL;
            navBar.applyConfig("");
        } else {
            navBar.applyConfig(config);
        }

        // Must precede loadUrl so the "aggregatetask_api" interface is present when the first page
        // loads.
        initWebView();
        applyLayoutMargins();

        webView.loadUrl(url);
    }

    private void initWebView() {
        initJsBridge();
        WebViewConfigurator.configure(this, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recorded before the checks, so it is set even when the load is refused.
                currentUrl = url;

                if (UrlChecker.shouldIntercept(context, url)) {
                    return true;
                }

                if (UrlChecker.isWebUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Runs on every navigation, not only the first page, so the popup can appear again
                // after each route change.
                dispatchPendingArgs();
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
        // Downloads started by the page are passed to DownloadHandler.
        webView.setDownloadListener(new DownloadHandler(this.context));
    }

    private void applyLayoutMargins() {
        // The status-bar margin goes on whichever view is at the top: the nav bar when visible,
        // otherwise the web view, using the visibility the bar has after applyConfig in onCreate.
        View view = (this.navBar.getVisibility() == View.VISIBLE) ? navBar : webView;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = AppUtils.getStatusBarHeight(this);
        view.setLayoutParams(lp);
        LayoutHelper.applyLayout(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // skipNextResume is consumed once: a flagged resume skips the dispatch and clears the
        // flag.
        if (!skipNextResume) {
            dispatchPendingArgs();
        } else {
            skipNextResume = false;
        }
    }

    private void dispatchPendingArgs() {
        // Falls back to the task id alone: with no setArgs call and id 5, the popup receives
        // {"5"}; a negative id is sent the same way.
        String[] args = jsArgs == null ? new String[]{String.valueOf(this.taskParams.id)} : jsArgs;
        PermissionHelper.showCreditPopup(this.context, args, rootView);
    }

    public class CommonJsListener implements JsListener {
        @Override
        public String getRawParams() {
            // Gives the page the unparsed "task_params" extra exactly as received.
            return rawTaskParams;
        }

        @Override
        public void onDispatchDelayed(long delay) {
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
            // A negative id means there is no task index to append, so the page's arguments are
            // kept as sent.
            if (taskParams.id >= 0) {
                // append the task index to the received arguments
                List<String> argList = Arrays.asList(args);
                // Arrays.asList returns a fixed-size list, so a copy is needed before add.
                List<String> listArgs = new ArrayList<>(argList);
                listArgs.add(String.valueOf(taskParams.id));
                // The first toArray yields an array one slot longer than args, with the last slot
                // null; the second fills it from listArgs. With args {"a","b"} and id 7, jsArgs
                // becomes {"a","b","7"}.
                jsArgs = argList.toArray(new String[listArgs.size()]);
                listArgs.toArray(jsArgs);
            } else {
                // Storing the arguments shows nothing by itself; the next history update, resume
                // or onDispatchDelayed run shows them.
                jsArgs = args;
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
            this.jsBridge.setListener(new CommonJsListener());
            webView.addJavascriptInterface(this.jsBridge, "aggregatetask_api");
            if (Logger.isEnabled()) {
                Logger.log("AGS.CommonActivity", "JSApiListener is null, add js api");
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
}
