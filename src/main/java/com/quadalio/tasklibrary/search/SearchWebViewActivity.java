/*
 * Hosts a search-result page in a portrait WebView and records how long the user stays on each
 * URL, with an optional deep-reading guide that counts pages read. onCreate parses the intent's
 * js_string into a GuideConfig, which sets the page target and guide flags, then sets up the
 * WebView and loads the intent URL. Each new URL seen in doUpdateVisitedHistory sends leave/enter
 * stats and, while the guide is unfinished, schedules updateRunnable after a slide duration. A
 * page is counted only once that timer has fired and the user has also dragged a finger, in either
 * order. Page script reaches the activity through a bridge named aggregatesearch_api.
 */
package com.quadalio.tasklibrary.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalio.tasklibrary.R;

import app.search.GuideConfig;
import app.search.SearchJsLoader;
import searchkit.SearchVariables;
import app.search.StatsTracker;
import app.task.PermissionHelper;

import base.BaseActivity;

import jsapi.JsApi;
import jsapi.JsCallback;

import common.AppUtils;
import common.BackgroundRunner;
import common.LayoutHelper;
import util.Logger;
import common.UrlChecker;

import web.DownloadHandler;
import web.WebViewConfigurator;

import java.util.ArrayList;
import java.util.List;

public class SearchWebViewActivity extends base.BaseActivity implements View.OnClickListener {
    private static final String TAG = "AGS.SearchWebViewActivity";

    public Context appContext;
    public View navigationBar;

    /**
     * Wall-clock milliseconds when currentUrl was entered; now minus this is the dwell time sent
     * when the page is left.
     */
    public long startTime = 0;
    /**
     * Last URL handled by doUpdateVisitedHistory; it stays empty until the first page, so no leave
     * event is sent for the initial load.
     */
    public String currentUrl;

    public View backButton;
    public View cancelButton;

    /**
     * Set by initJsApi and cleared by removeJsApi, so the interface is removed at most once per
     * addition.
     */
    public boolean jsApiAdded = false;
    public JsApi jsApi;
    public Handler mainHandler;

    public String jsString;

    /**
     * Set by any drag (ACTION_MOVE); together with needsRefresh it gates counting a page, and
     * updateGuideView clears both.
     */
    public boolean touched = false;
    /**
     * Set when the slide timer fires; without a later drag the page is not counted.
     */
    public boolean needsRefresh = false;

    public boolean deepReading = false;
    public boolean finished = false;

    /**
     * Copied from enableJsInject; when true the loader script is injected on every history update,
     * reloads included.
     */
    public boolean needNotice = true;
    public boolean disableUnfinishNotice = false;

    public TextView guideTipsText;
    public View guideTipsView;
    /**
     * Page target from targetTimes; 0 means the first counted page already finishes the guide.
     */
    public int totalPages;

    /**
     * URLs counted so far; entries are appended without a duplicate check, so its size is the
     * count of completed timer-plus-drag cycles.
     */
    public List<String> readPages;
    /**
     * Lets onResume skip the credit popup on first start, so it appears only when the user returns
     * to this screen.
     */
    public boolean firstResume = true;

    public View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        firstResume = true;
        // requestWindowFeature must run before setContentView, and the translucent status flag
        // lets content draw under the status bar, which adjustLayoutMargins compensates for.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        readPages = new ArrayList<>(0);

        appContext = getApplicationContext();

        setContentView(R.layout.search_engine_layout);

        rootView = findViewById(R.id.search_root_view);

        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setOnTouchListener(null);
        backButton = findViewById(R.id.ic_aggregate_back);
        backButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.ic_aggregate_cancle);
        cancelButton.setOnClickListener(this);

        Intent intent = getIntent();
        jsString = intent.getStringExtra("js_string");
        // Must precede initWebView and loadUrl because the client reads needNotice, deepReading
        // and guideParams. WebView callbacks from loadUrl arrive later on the main thread, so
        // guideTipsView is already inflated by initGuideTips when the client first reads it.
        initGuideParams(jsString);
        adjustLayoutMargins();
        initWebView();
        webView.loadUrl(intent.getStringExtra("url"));
        initGuideTips();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.search_engine_webview);
        // Needs webView assigned above, because it registers the bridge on it.
        initJsApi();
        WebViewConfigurator.configure(this, webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (needNotice) {
                    injectJavaScript(view);
                }
                // A repeated URL, such as a reload, skips stats and guide scheduling.
                if (!TextUtils.equals(currentUrl, url)) {
                    if (!TextUtils.isEmpty(currentUrl)) {
                        StatsTracker.trackSearchResultLeave(appContext, currentUrl,
                                System.currentTimeMillis() - startTime);
                    }

                    StatsTracker.trackSearchResultEnter(appContext, url);

                    startTime = System.currentTimeMillis();
                    currentUrl = url;

                    if (deepReading && !finished) {
                        int pages = readPages.size();
                        // Duration grows with pages already read; for example, if getSlideDuration
                        // returns 4.2 seconds, ceil gives 5 and the update is scheduled after 5000
                        // ms.
                        int millis = (int) (Math.ceil(guideParams.getSlideDuration(pages)) * 1000);
                        scheduleGuideUpdate(millis);

                        // Shown only on the first qualifying page. With totalPages 0 the text
                        // shows the whole-second duration for page zero, otherwise the target and
                        // a read count of 0.
                        if (guideTipsView.getVisibility() != View.VISIBLE) {
                            guideTipsView.setVisibility(View.VISIBLE);
                            StatsTracker.trackDisplayGuide(appContext, currentUrl);
                            if (totalPages == 0) {
                                int duration = (int) Math.ceil(guideParams.getSlideDuration(0));
                                guideTipsText.setText(String.format(getResources().getString(R.string.search_guide_deep_reading_0), duration));
                            } else {
                                guideTipsText.setText(formatHtml(getResources().getString(R.string
                                                .search_guide_deep_reading)
                                        , totalPages, 0));
                            }
                        }
                    } else {
                        // Without deep reading, or after it finished, every new URL triggers the
                        // credit popup.
                        notifyReadingResult();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a URL that UrlChecker rejects;
                // allowed URLs get the default handling.
                if (UrlChecker.isAllowed(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }
            }


        });

        webView.setWebChromeClient(new ChromeClient());

        webView.setDownloadListener(new DownloadHandler(appContext));
    }

    /**
     * Passes guideTypes as a one-element string array to showCreditPopup anchored on rootView;
     * does nothing when no global guide config is set.
     */
    private void notifyReadingResult() {
        if (SearchVariables.getGuideConfig() != null) {
            String types = String.valueOf(SearchVariables.getGuideConfig().guideTypes);
            String[] typeValue = { types };
            PermissionHelper.showCreditPopup(appContext, typeValue, rootView);
        }
    }

    private void removeUpdateCallbacks() {
        getMainHandler().removeCallbacks(updateRunnable);
    }

    public GuideConfig guideParams;
    private void adjustLayoutMargins() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
        // Top margin is status bar height plus a fixed dimension, so the navigation bar sits below
        // the status bar the translucent flag drew under.
        layoutParams.topMargin = AppUtils.getStatusBarHeight(this) +
                getResources().getDimensionPixelSize(R.dimen.dip_13_5);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dip_10);
        navigationBar.setLayoutParams(layoutParams);

        LayoutHelper.applyLayout(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only drags count as interaction; plain taps never set touched.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            touched = true;
            if (needsRefresh) {
                updateGuideView();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * String.format fills the placeholders first, then the result is parsed as HTML, so markup in
     * the resource string or arguments is rendered.
     */
    private Spanned formatHtml(String text, Object... args) {
        return Html.fromHtml(String.format(text, args));
    }

    @Override
    public void removeJsApi() {
        if (!jsApiAdded) return;

        jsApiAdded = false;
        webView.removeJavascriptInterface("aggregatesearch_api");
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * The JsApi is created once and the interface is added only while it has no callback, so
     * repeated calls do not register it twice; jsApiAdded is set either way.
     */
    public void initJsApi() {
        if (jsApi == null) {
            jsApi = new JsApi(this);
        }

        if (jsApi.getCallback() == null) {
            jsApi.setCallback(new JsApiCallback());

            webView.addJavascriptInterface(jsApi, "aggregatesearch_api");
            if (Logger.isEnabled()) {
                Logger.log(TAG, "JSApiListener is null, add js api");
            }
        }

        jsApiAdded = true;
    }

    /**
     * Removing first keeps at most one pending updateRunnable, so entering a new URL restarts the
     * timer rather than stacking runs.
     */
    private void scheduleGuideUpdate(long delay) {
        removeUpdateCallbacks();
        getMainHandler().postDelayed(updateRunnable, delay);
    }

    // Marks the guide as due for an update; applied once the user has scrolled
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (Logger.isEnabled()) {
                Logger.log(TAG, "deep reading task");
            }
            needsRefresh = true;
            // If no drag has happened yet, dispatchTouchEvent finishes the update on the next
            // move.
            if (touched) {
                updateGuideView();
            }
        }
    };

    private void injectJavaScript(WebView webView) {
        String js = SearchJsLoader.getInstance().getJsContent(appContext);
        if (!TextUtils.isEmpty(js)) {
            // A javascript: URL runs the script in the current page; an empty script is skipped.
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Sends dwell time for the current page, then calls the superclass back handler directly,
     * bypassing this class's history and dialog checks.
     */
    private void exitReading() {
        StatsTracker.trackSearchResultLeave(appContext, currentUrl,
                System.currentTimeMillis() - startTime);
        super.onBackPressed();
    }

    private void initGuideParams(String config) {
        guideParams = new GuideConfig(config);
        totalPages = guideParams.targetTimes;
        deepReading = guideParams.hasDeepReadingGuide();
        needNotice = guideParams.enableJsInject;
        disableUnfinishNotice = guideParams.disableUnfinishNotice;
        if (Logger.isEnabled()) {
            Logger.log(TAG, "initGuideParams: js =" + config);
        }
    }

    private void initGuideTips() {
        if (deepReading) {
            // The stub is inflated only for deep reading; otherwise guideTipsView stays null,
            // which updateGuideView checks first.
            guideTipsView = ((ViewStub)findViewById(R.id.guide_tips)).inflate();
            guideTipsView.setVisibility(View.GONE);
            guideTipsText = (TextView) guideTipsView.findViewById(R.id.guide_tips_text);
            Typeface typeFace = Typeface.createFromAsset(appContext.getAssets(),
                    "DIN-Bold-min.ttf");
            guideTipsText.setTypeface(typeFace);
        }
    }


    private void updateGuideView() {
        if (guideTipsView == null) return;

        if (touched && needsRefresh) {
            readPages.add(currentUrl);

            Resources res = getResources();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)guideTipsText.getLayoutParams();
            // With totalPages 3, the third counted page makes the size 3, shows the finished text
            // and sets finished, which stops further scheduling in doUpdateVisitedHistory. Below
            // the target, the text shows the target and the current count.
            if (readPages.size() >= totalPages || totalPages == 0) {
                guideTipsView.setPadding(0, 5, 0, 5);
                StatsTracker.trackDeepReadingDone(appContext, currentUrl);

                layoutParams.setMargins(0, 0, 0, 0);
                guideTipsText.setText(R.string.search_guide_deep_reading_finished);

                finished = true;
            } else {
                guideTipsView.setPadding(res.getDimensionPixelSize(R.dimen.dip_17), 0, 0, 0);
                layoutParams.setMargins(res.getDimensionPixelSize(R.dimen.dip_8), 0, 0, 0);

                guideTipsText.setText(formatHtml(
                        res.getString(R.string.search_guide_deep_reading),
                        totalPages, readPages.size()));
                finished = false;
            }

            guideTipsText.setLayoutParams(layoutParams);

            // Clearing both means the next count needs a fresh timer and a fresh drag.
            touched = false;
            needsRefresh = false;
            notifyReadingResultLater();
        }
    }

    /**
     * new Handler() binds to the calling thread's looper; updateGuideView runs on the main thread
     * from touch dispatch or the main handler, so the popup is posted there one second later.
     */
    private void notifyReadingResultLater() {
        if (SearchVariables.getGuideConfig() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyReadingResult();
                }
            }, 1000);
        }
    }

    /**
     * Continue just dismisses; exit sends dwell stats and leaves. The width is set on the shown
     * dialog's window to 75% of the display, e.g. 1080 px gives 810 px.
     */
    private void showExitConfirmDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.search_confirm_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchWebViewActivity.this);
        builder.setView(v);
        final Dialog dialog = builder.create();
        v.findViewById(R.id.continue_reading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.exit_reading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitReading();
            }
        });
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.75); // 宽度设置为屏幕的0.75
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onBackPressed() {
        // Back first walks WebView history; the activity is left only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();

            return;
        }

        // Confirmation is asked only when deep reading is on, the global SearchVariables finish
        // flag is unset and the notice is not disabled; the local finished field is not consulted.
        if (deepReading && !SearchVariables.isFinishReading() && !disableUnfinishNotice) {
            showExitConfirmDialog();
        } else {
            exitReading();
        }

        if (Logger.isEnabled()) {
            Logger.log(TAG, "onBack: isDeepReading=" + deepReading + "; SearchVariables.isFinishReading()=" +
                    SearchVariables.isFinishReading() + "; isDisableUnFinishNotice=" + disableUnfinishNotice);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button takes the same path as hardware back, while cancel finishes at once
        // without leave stats or the dialog.
        if (v == backButton) {
            onBackPressed();
        } else if (v == cancelButton) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // Each later resume, such as returning from the popup's target, shows the credit popup
            // again.
            notifyReadingResult();
        }
    }

    /**
     * Handlers the JsApi forwards page-script calls to.
     */
    public class JsApiCallback implements JsCallback {

        @Override
        public void goBack() {
            // Deferred through BackgroundRunner rather than running onBackPressed inside the
            // bridge call.
            BackgroundRunner.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        @Override
        public void evaluateJs(final String js) {
            if (webView == null || webView == null) return;

            // Posting to the view runs evaluateJavascript on its thread; the inner null check
            // covers the view being cleared before the post runs, and the call needs API 19.
            webView.post(new Runnable() {
                @Override
                @RequiresApi(api = 19)
                public void run() {
                    if (webView != null) {
                        webView.evaluateJavascript(js, null);
                    }
                }
            });
        }

        @Override
        public void finishActivity() {
            SearchWebViewActivity.this.finish();
        }

        @Override
        public void reloadPage() {
            if (webView != null) webView.reload();
        }

        @Override
        public String getJsString() {
            // Returns the raw js_string extra, the same text GuideConfig parsed.
            return jsString;
        }
    }
}
