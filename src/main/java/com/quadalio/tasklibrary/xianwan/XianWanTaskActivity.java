/*
 * Hosts a WebView for a task wall. onCreate reads the url, nav and task_params intent extras,
 * signs the url with device and app identifiers, sets up the nav bar and WebView, and loads the
 * page. With no url it falls back to the task center page and hides the nav bar. Each
 * visited-history update, and each resume after the first, calls reportTask, which shows a credit
 * popup for the task id parsed from task_params. A JsApiBridge is exposed to page scripts as
 * "android" and unregistered in onDestroy.
 */
package com.quadalio.tasklibrary.xianwan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.task.GuideParams;
import app.task.PermissionHelper;

import bridge.JsApiBridge;

import com.quadalio.tasklibrary.R;
import com.quadalio.tasklibrary.main.AggregateTask;
import com.quadalio.tasklibrary.util.NavBarLayout;

import base.BaseActivity;

import common.AppUtils;
import app.util.DeviceInfo;
import com.torbedor.iReader.app.DeviceInfor;
import common.LayoutHelper;
import util.Logger;
import common.UrlChecker;

import web.DownloadHandler;
import web.WebViewConfigurator;

public class XianWanTaskActivity extends BaseActivity {

    public String taskParams;
    public JsApiBridge jsBridge;
    /**
     * Lets removeJsApi remove the "android" interface once per time it was added.
     */
    public boolean jsInterfaceAdded = false;

    public NavBarLayout navBar;
    public String targetUrl;
    public GuideParams taskInfo;

    /**
     * Runs before onCreate loads the first url, so that first navigation already goes through
     * these clients and the JS interface.
     */
    private void setupWebView() {
        setupJsInterface();
        WebViewConfigurator.configure(this, webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                // This fires on every history update, so the credit popup can be requested many
                // times while the user browses.
                reportTask();
                super.doUpdateVisitedHistory(webView, s, b);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Special URLs are consumed here. Web URLs fall to the default, which returns
                // false and lets the WebView load them. Any other scheme returns true and is never
                // loaded.
                if (UrlChecker.handleSpecialUrl(context, s)) {
                    return true;
                }
                if (UrlChecker.isWebUrl(s)) {
                    return super.shouldOverrideUrlLoading(webView, s);
                }
                return true;
            }

        });
        webView.setWebChromeClient(new BaseActivity.ChromeClient());
        webView.setDownloadListener(new DownloadHandler(context));
    }

    /**
     * taskInfo must be set before this runs, because the app id and secret come from its
     * creditConfig.
     */
    private String buildTargetUrl(String url) {
        String mIdfa = DeviceInfo.getDeviceId(context);
        String mIMEI = DeviceInfor.getOaid();
        String mOSVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Sent as xwversion and also fed into the signature as the digit 2.
        int mType = 2;
        // With sPid "p" and sUid "u", this gives "p|u".
        String mAppSign = AggregateTask.sPid + "|" + AggregateTask.sUid;
        GuideParams.AppInfo appInfo = taskInfo.creditConfig;
        String appid = appInfo.appId;
        String appSecret = appInfo.appSecret;

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("ptype", "2");
        builder.appendQueryParameter("androidosv", mOSVersion);
        builder.appendQueryParameter("deviceid", mIdfa);
        builder.appendQueryParameter("msaoaid", mIMEI);

        builder.appendQueryParameter("appid", appid);
        builder.appendQueryParameter("appsign", mAppSign);
        builder.appendQueryParameter("xwversion", String.valueOf(mType));

        // Signature over the request parameters, followed by the app secret
        String mKeyCoder = AppUtils.digest(appid + mIdfa + mIMEI + mOSVersion + mType + mAppSign + appSecret);

        builder.appendQueryParameter("keycode", mKeyCoder);

        return builder.build().toString();
    }

    /**
     * Puts the status-bar height as a top margin on the topmost view: the nav bar when it is
     * visible, otherwise the WebView. It reads the bar's visibility, so it must run after
     * applyConfig. The cast requires both views to have LinearLayout parameters.
     */
    private void applyTopMargin() {
        boolean pan = navBar.getVisibility() == View.VISIBLE;
        View bindView = pan ? navBar : webView;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bindView.getLayoutParams();
        layoutParams.topMargin = AppUtils.getStatusBarHeight(this);
        bindView.setLayoutParams(layoutParams);
        LayoutHelper.setupStatusBar(this);
    }

    private void reportTask() {
        PermissionHelper.showCreditPopup(context, new String[]{String.valueOf(taskInfo.taskId)}, rootView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String nav = intent.getStringExtra("nav");
        taskParams = intent.getStringExtra("task_params");
        taskInfo = new GuideParams(taskParams);
        // An empty url leaves targetUrl null, which selects the fallback branch below.
        targetUrl = TextUtils.isEmpty(url) ? null : buildTargetUrl(url);
        setContentView(R.layout.common_activity_layout);
        rootView = findViewById(R.id.common_root_view);
        webView = findViewById(R.id.webview);
        navBar = findViewById(R.id.navigation_bar);
        // The bar's back button goes through onBackPressed, the same path as the system back key.
        navBar.setNavBarLayoutImpl(new NavBarLayout.BackClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = AggregateTask.TASK_CENTER_URL;
            // With no caller url, the task center page loads and the empty config hides the bar.
            navBar.applyConfig("");
        } else {
            navBar.applyConfig(nav);
        }
        setupWebView();
        applyTopMargin();
        // Loading comes last so the clients, the bridge and the margin are in place first.
        webView.loadUrl(targetUrl);
        if (Logger.isEnabled()) {
            Logger.log("AGS.XianWanTaskActivity", "url=" + targetUrl);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the registration made in setupJsInterface before the base class tears down.
        if (jsBridge != null) {
            jsBridge.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstResume, from the base activity, skips the resume that follows onCreate, so the
        // popup shows only when the user returns to this screen.
        if (!firstResume) {
            reportTask();
        } else
            firstResume = false;
    }

    @Override
    public void removeJsApi() {
        if (!jsInterfaceAdded) {
            return;
        }
        jsInterfaceAdded = false;
        webView.removeJavascriptInterface("android");
    }

    public void setupJsInterface() {

        // The bridge is created and registered once; later calls reuse it.
        if (jsBridge == null) {
            jsBridge = new JsApiBridge(getApplicationContext());
            jsBridge.register(this);
        }

        // The interface is added only while the bridge has no callback. jsInterfaceAdded is set to
        // true in both cases.
        if (jsBridge.getCallback() == null) {
            jsBridge.setWebView(webView);
            webView.addJavascriptInterface(jsBridge, "android");
            if (Logger.isEnabled()) {
                Logger.log("AGS.XianWanTaskActivity", "JSApiListener is null, add js api");
            }
        }
        jsInterfaceAdded = true;
    }
}
