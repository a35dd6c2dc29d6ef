/*
 * A portrait, full-screen activity that loads the URL from its "url" extra, or a default feed
 * page, in an X5 web view below a custom navigation bar. A JsApiBridge exposed as
 * "aggregatenews_api" lets page script close the activity, go back, reload, or run script, through
 * ActivityJsListener. Back requests from the hardware key, the nav bar and script all step back
 * through web history before leaving. onDestroy removes the bridge and destroys the web view.
 */
package com.quadalio.tasklibrary.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import jsapi.JsApiBridge;
import jsapi.JsApiCallback;

import com.quadalio.tasklibrary.R;
import com.quadalio.tasklibrary.common.x5.X5WebView;
import com.quadalio.tasklibrary.util.NavBarLayout;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import common.AppUtils;
import common.BackgroundRunner;
import common.LayoutHelper;
import util.Logger;
import common.UrlChecker;

public class TbsDetailActivity extends Activity {

    public X5WebView webView;

    public NavBarLayout navBar;

    public boolean jsApiAdded = false;
    public JsApiBridge jsApi;
    public String url;
    public Context appContext;

    private void adjustNavBar() {
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)navBar.getLayoutParams();
        // The top margin is the status bar height plus a fixed gap, because the translucent status
        // bar lets the layout draw underneath it.
        lps.topMargin = AppUtils.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.dip_13_5);
        lps.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dip_10);
        navBar.setLayoutParams(lps);
        LayoutHelper.setTranslucentStatusBar(this);
    }

    /**
     * The bridge is reused across calls and the interface is added only while no listener is set,
     * so repeated calls do not register it twice; jsApiAdded is set in every case and is checked
     * by detachJsApi.
     */
    private void attachJsApi() {
        if (jsApi == null) {
            jsApi = new JsApiBridge(this.getApplicationContext());
        }
        if (jsApi.getListener() == null) {
            jsApi.setListener(new ActivityJsListener());
            webView.addJavascriptInterface(jsApi, "aggregatenews_api");
            if (Logger.isDebugEnabled()) {
                Logger.log("AGS.NewsWebViewActivity", "JSApiListener is null, add js api");
            }
        }
        jsApiAdded = true;
    }

    private void detachJsApi() {
        // The flag makes removal run at most once per attach.
        if (!jsApiAdded) {
            return;
        }
        jsApiAdded = false;

        webView.removeJavascriptInterface("aggregatenews_api");
    }

    private void initWebView() {
        attachJsApi();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Here HTTP URLs load in place through the default client, and any other
                // non-deep-link scheme is blocked by returning true.
                if (UrlChecker.handleDeepLink(getAppContext(TbsDetailActivity.this), url)) {
                    return true;
                }
                else if (UrlChecker.isHttpUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                else {
                    return true;
                }
            }
        });
        // for debug purpose
        if (Logger.isDebugEnabled()) {
            // A non-null X5 extension means the X5 core is in use; otherwise the log reports the
            // system core.
            String coreVer =  (webView.getX5WebViewExtension() != null) ?
                    "X5  Core:" + QbSdk.getTbsVersion(appContext)
                            + " sdk " + QbSdk.getTbsSdkVersion() :
                    "Sys Core sdk " + QbSdk.getTbsSdkVersion();
            Logger.log("AGS.NewsWebViewActivity", "qb info=" + coreVer);
        }
    }

    public static Context getAppContext(TbsDetailActivity tbsDetailActivity) {
        return tbsDetailActivity.appContext;
    }

    /**
     * Calls the framework's onBackPressed directly, bypassing this class's override, which would
     * otherwise call back into this method.
     */
    private void navigateBackDefault() {
        super.onBackPressed();
    }

    public static X5WebView getWebView(TbsDetailActivity tbsDetailActivity) {
        return tbsDetailActivity.webView;
    }

    public class ActivityJsListener implements JsApiCallback {

        @Override
        public void closeActivity() {
            TbsDetailActivity.this.finish();
        }

        @Override
        public void goBack() {
            // Posts to the main thread so that onBackPressed and its web view history calls run
            // there.
            BackgroundRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    TbsDetailActivity.this.onBackPressed();
                }
            });

        }

        @Override
        public String getCookie() {
            return null;
        }

        @Override
        public void reloadPage() {
            if (getWebView(TbsDetailActivity.this)!= null) {
                getWebView(TbsDetailActivity.this).reload();
            }
        }

        @Override
        public void evaluateJs(final String script) {
            if (getWebView(TbsDetailActivity.this) == null || getWebView(TbsDetailActivity.this) == null) {
                return;
            }
            // The null check is repeated inside the runnable because the web view may be released
            // before the posted task runs.
            getWebView(TbsDetailActivity.this).post(new Runnable() {
                @RequiresApi(api = 19)
                @Override
                public void run() {
                    if (getWebView(TbsDetailActivity.this) == null) {
                        return;
                    }
                    getWebView(TbsDetailActivity.this).evaluateJavascript(script,null);
                }
            });
        }
    }

    private void releaseWebView() {
        detachJsApi();

        if (webView != null) {
            ViewGroup p = (ViewGroup) webView.getParent();
            if (p != null) {
                p.removeView(webView);
                webView.destroy();
                webView = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first and only leaves the activity once there is nothing
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            navigateBackDefault();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // translucent status bar, layout in screen with inset decor
        getWindow().addFlags(67174656);
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.appContext = getApplicationContext();

        setContentView(R.layout.tbs_activity_layout);

        navBar = (NavBarLayout) findViewById(R.id.navigation_bar);
        navBar.setNavBarLayoutImpl(new NavBarLayout.BackClickListener() {
            @Override
            public void onBack() {
                TbsDetailActivity.this.onBackPressed();
            }
        });

        webView = (X5WebView) findViewById(R.id.tbs_webview);

        Intent intent = getIntent();

        adjustNavBar();

        // The client and the JS bridge are set up before loadUrl, so they apply to the first page
        // load.
        initWebView();

        url = intent.getStringExtra("url");
        // A missing or empty extra falls back to the default page.
        if (TextUtils.isEmpty(url)) {
            url = "https://cdn.content.example/newsfeed/page/index.html#/";
        }
        webView.loadUrl(url);

    }

    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // resumeTimers affects JavaScript timers for all web views in the process, not just this
        // one.
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

}
