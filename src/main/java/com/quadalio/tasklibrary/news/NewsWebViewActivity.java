/*
 * Hosts a news page in an X5 web view and runs a reading task on top of it, configured by the
 * task_params intent extra, that counts how many distinct article pages the user reads. When the
 * history moves to an article URL other than the start URL, a timer is set for a duration based on
 * how many pages are already read. The article counts once that timer has fired and the user has
 * also dragged the screen, in either order. Read URLs are loaded from ReadStorageManager at
 * creation and written back, comma-joined, on exit. A JavaScript bridge is exposed under one
 * interface name only while the loaded page shares scheme and host with the start URL, and pop-up
 * windows opened by the page get a second web view added to the root layout.
 */
package com.quadalio.tasklibrary.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bridge.JsApiBridge;
import bridge.JsApiCallback;
import bridge.ReadStorageManager;

import com.quadalio.tasklibrary.R;
import com.quadalio.tasklibrary.common.x5.X5WebView;
import com.quadalio.tasklibrary.util.NavBarLayout;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import app.task.GuideParams;
import app.task.PermissionHelper;
import app.task.StatsReporter;

import common.AppUtils;
import common.BackgroundRunner;
import common.LayoutHelper;
import util.Logger;
import common.UrlChecker;

public class NewsWebViewActivity extends Activity {

    /**
     * Created once in attachJsApi; its callback is set only when missing, so later calls do not
     * register the interface a second time.
     */
    public JsApiBridge jsApi;

    public NavBarLayout navBar;
    public X5WebView webView;

    /**
     * Start URL from the intent, or a fixed default. It serves as the home for the scheme/host
     * test and separates the feed page from article pages.
     */
    public String url;
    /**
     * Last article URL reported by doUpdateVisitedHistory; this is the URL checkDeepReading
     * records.
     */
    public String currentUrl;
    /**
     * Raw task_params extra, parsed into guideParams and handed back to the page through
     * getTaskParams.
     */
    public String taskParams;

    public Context context;
    /**
     * Tracks whether the bridge interface is currently added, so adds and removals stay paired.
     */
    public boolean jsInjected = false;
    public Handler handler;
    public GuideParams guideParams;
    public RelativeLayout rootView;
    /**
     * Both userScrolled and pageFinished must be true for a page to count. pageFinished is set by
     * the timer, not by page load, and both are cleared by cancelDelayedCheck and after a page is
     * recorded.
     */
    public boolean userScrolled = false;
    public boolean pageFinished = false;
    /**
     * Entries recorded in this session have the t= digits stripped; entries loaded from storage
     * are kept as stored.
     */
    public List<String> readUrls;
    public View guideTipsView;
    public TextView guideTipsText;
    /**
     * Target page count from guideParams; zero or less turns the guide off.
     */
    public int totalCount;
    public WebView popupWebView;

    public boolean guideEnabled = true;
    /**
     * Once true, history updates only show the credit popup and back exits without confirmation.
     */
    public boolean guideFinished = false;
    /**
     * Value of the tbs_advert query parameter of the start URL; a history update to exactly this
     * value is ignored by the guide.
     */
    public String adsParam = null;

    /**
     * Lets onResume skip the credit popup on the resume that follows onCreate.
     */
    public boolean firstResume = true;

    /**
     * Any move gesture on a page other than the start URL marks a scroll. If the timer has already
     * fired, the page is checked at once. The event is always passed on, so the page still
     * scrolls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            if (!UrlChecker.isSameUrl(url, currentUrl)) {
                userScrolled = true;
                if (pageFinished) {
                    checkDeepReading();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * attachJsApi runs before the clients are set. onCreate calls this before the first loadUrl,
     * so every page load goes through these clients.
     */
    private void initWebViews() {
        attachJsApi();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bridge is added or removed for each page that starts loading.
                updateJsApi(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (!guideEnabled) {
                    return;
                }

                // After the guide is finished, any navigation except to the ad URL shows the
                // credit popup; navigating to the ad URL does nothing.
                if (guideFinished || TextUtils.equals(adsParam, url)) {
                    if (!TextUtils.equals(adsParam, url)) {
                        showGuideHint();
                    }
                    return;
                }

                // 不是正式 URL
                if (!UrlChecker.isSameUrl(NewsWebViewActivity.this.url, url)) {
                    currentUrl = url;
                    stripTimestampParam(url);

                    // 如果未读，计算延长时间
                    if (!isReadUrl(url)) {
                        int recordCount = readUrls.size();
                        // Example: if getDuration(2) returns 7.2, ceil gives 8.0, and times 1000
                        // gives an 8000 ms wait.
                        int delayMillis = (int) (Math.ceil(guideParams.getDuration(recordCount)) * 1000.0);
                        // This cancels any pending timer and clears both flags first, so a scroll
                        // on a previous article cannot count for this one.
                        scheduleDelayedCheck(delayMillis);
                    } else {
                        // 文章已读
                        if (null == guideTipsView) {
                            return;
                        }

                        // For an already read article, no timer is set, so the same page cannot
                        // count twice; only the tip text changes.
                        TextView text = guideTipsText;
                        String value = getResources().getString(R.string.news_guide_have_read);
                        text.setText(value);
                        return;
                    }
                } else {
                    // Back on the start URL, the pending check is dropped. The progress text gets,
                    // in order, the total, the reward, the read count and the total again.
                    cancelDelayedCheck();
                    TextView text = guideTipsText;
                    String value = getResources().getString(R.string.news_guide_deep_reading);
                    text.setText(formatHtml(value, totalCount, guideParams.reward,
                            NewsWebViewActivity.this.readUrls.size(), totalCount));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that UrlChecker handles itself, and any non-http URL, are consumed here, so
                // the web view does not load them.
                if (UrlChecker.handleExternalUrl(context, url)) {
                    return true;
                }

                if (!UrlChecker.isHttpUrl(url)) {
                    return true;
                }

                // For http navigation, the bridge is re-evaluated for the target before the
                // default handling.
                updateJsApi(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to AppUtils with their disposition and MIME type, and a
                // short toast is shown.
                AppUtils.startDownload(context, url, contentDisposition, mimetype);
                Toast.makeText(context, "下载中...", Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(
                new WebChromeClient() {

                    @Override
                    public void onCloseWindow(WebView arg0) {
                        // The page closing its window tears down the popup web view.
                        destroyPopupWebView();
                        super.onCloseWindow(arg0);
                    }

                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        if (Logger.isDebug()) Logger.log("AGS.NewsWebViewActivity", "onCreateWindow");

                        popupWebView = new WebView(context);
                        popupWebView.getSettings().setJavaScriptEnabled(true);
                        popupWebView.setWebViewClient(new WebViewClient() {

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (UrlChecker.handleExternalUrl(context, url)) {
                                    return true;
                                }

                                // http links clicked in the popup load in the main web view
                                // instead of the popup, after the bridge is updated for them.
                                if (UrlChecker.isHttpUrl(url)) {
                                    updateJsApi(url);
                                    webView.loadUrl(url);
                                    return true;
                                }

                                return super.shouldOverrideUrlLoading(view, url);
                            }
                        });


                        rootView.addView(popupWebView);

                        popupWebView.setWebChromeClient(
                                new WebChromeClient() {
                                    @Override
                                    public void onCloseWindow(WebView arg0) {
                                        destroyPopupWebView();
                                    }
                                });

                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(popupWebView);
                        resultMsg.sendToTarget();

                        return true;
                    }
                });
    }

    /**
     * The top margin equals the status bar height because onCreate lays the window out under a
     * translucent status bar; the bottom margin comes from the dip_10 dimension.
     */
    private void adjustLayout() {
        // 调整 NavBarLayout
        RelativeLayout.LayoutParams navBarParams = (RelativeLayout.LayoutParams) navBar.getLayoutParams();
        navBarParams.topMargin = AppUtils.getStatusBarHeight(this);
        Resources resources = getResources();
        navBarParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.dip_10);
        navBar.setLayoutParams(navBarParams);

        LayoutHelper.applyImmersive(this);
    }

    /*==================== JS回调接口实现 ====================*/
    public class JsApiListener implements JsApiCallback {

        /**
         * evaluateScript and onBack move their work to the main thread, while onReload and onClose
         * act on the calling thread.
         */
        @Override
        public void evaluateScript(final String script) {
            if (null == webView || null == webView) {
                return;
            }

            // The runnable runs on the view's UI thread. webView is checked again there because
            // releaseWebView may have cleared it before the runnable runs; evaluateJavascript
            // needs API 19.
            webView.post(new Runnable() {
                @Override
                @RequiresApi(api = 19)
                public void run() {
                    if (webView == null) {
                        return;
                    }
                    webView.evaluateJavascript(script, null);
                }
            });
        }

        @Override
        public String getTaskParams() {
            return NewsWebViewActivity.this.taskParams;
        }

        @Override
        public void onBack() {
            BackgroundRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    NewsWebViewActivity.this.onBackPressed();
                }
            });
        }

        @Override
        public void onReload() {
            if (null != webView) {
                webView.reload();
            }
        }

        @Override
        public void onClose() {
            finish();
        }
    }
    /*==================== JS回调接口实现完成 ====================*/

    private void attachJsApi() {
        // jsInjected is set true on every call, but the interface is added only in the call that
        // creates the callback.
        if (null == jsApi) {
            jsApi = new JsApiBridge(this);
        }

        JsApiCallback callback = jsApi.getCallback();
        if (null == callback) {
            callback = new JsApiListener();
            jsApi.setCallback(callback);
            webView.addJavascriptInterface(jsApi, "aggregatenews_api");
            if (Logger.isDebug()) {
                Logger.log("AGS.NewsWebViewActivity", "JSApiListener is null, add js api");
            }
        }

        jsInjected = true;
    }

    /**
     * Returns true only when both URLs are non-empty and share scheme and host; port and path are
     * ignored. For example, an http page on the home host is rejected when the start URL is https.
     */
    private boolean isTrustedUrl(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(url);
        return TextUtils.equals(page.getScheme(), home.getScheme())
                && TextUtils.equals(page.getHost(), home.getHost());
    }

    /**
     * Adds the interface for a matching page if it is not already present; any other page removes
     * it.
     */
    private void updateJsApi(String pageUrl) {
        if (null == webView) {
            return;
        }
        if (isTrustedUrl(pageUrl)) {
            if (!jsInjected && null != jsApi) {
                webView.addJavascriptInterface(jsApi, "aggregatenews_api");
                jsInjected = true;
            }
        } else {
            removeJsApi();
        }
    }

    /**
     * The jsInjected guard means a removal is only issued after an add. It uses webView, so it
     * must run before webView is cleared.
     */
    private void removeJsApi() {
        if (!jsInjected) {
            return;
        }

        jsInjected = false;
        webView.removeJavascriptInterface("aggregatenews_api");
    }

    /**
     * Each URL is followed by a comma, so [a, b] is saved as "a,b,". loadReadUrls skips the empty
     * last piece. super.onBackPressed skips the override below and finishes instead of going back
     * in history.
     */
    private void saveReadUrlsAndExit() {
        StringBuffer buffer = new StringBuffer();
        for (String read : this.readUrls) {
            buffer.append(read).append(",");
        }
        ReadStorageManager.getInstance().saveString(NewsWebViewActivity.this, guideParams.taskId, buffer.toString());
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (guideFinished || !guideEnabled) {
                saveReadUrlsAndExit();
                return;
            }

            showExitConfirmDialog();

        }
    }

    /**
     * Continue only closes the dialog; exit saves progress and finishes. The width is set after
     * show, at 75% of the display width, so a 1080 px screen gives 810 px.
     */
    private void showExitConfirmDialog() {
        // 创建退出应用的提示框
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.search_confirm_view, null);
        final ConfirmDialog exitDialog = new ConfirmDialog(this);
        exitDialog.setContentView(v);

        v.findViewById(R.id.continue_reading).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                });
        //退出
        v.findViewById(R.id.exit_reading).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveReadUrlsAndExit();
                    }
                });

        exitDialog.show();
        Window window = exitDialog.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.75);    //宽度为屏幕75%
        window.setAttributes(p);    //设置生效
    }

    /**
     * Clears both flags and removes a pending deepCheckTask from the same handler it was posted
     * to.
     */
    private void cancelDelayedCheck() {
        pageFinished = false;
        userScrolled = false;
        getHandler().removeCallbacks(deepCheckTask);
    }

    private void scheduleDelayedCheck(long delay) {
        cancelDelayedCheck();
        getHandler().postDelayed(deepCheckTask, delay);
    }

    /**
     * Marks the dwell time as reached. If the user has already scrolled, the page counts now;
     * otherwise the next move in dispatchTouchEvent counts it.
     */
    public final Runnable deepCheckTask = new Runnable() {

        @Override
        public void run() {
            if (Logger.isDebug()) {
                Logger.log("AGS.NewsWebViewActivity", "deep reading task");
            }
            pageFinished = true;
            if (userScrolled) {
                checkDeepReading();
            }
        }
    };

    /**
     * Returns early when the guide is off, since no tips view was inflated. Example: with
     * totalCount 5, recording the fifth URL makes the size 5 ≥ 5, so finishing is reported, the
     * finished text shows and the credit popup follows one second later.
     */
    private void checkDeepReading() {
        if (null == guideTipsView) {
            return;
        }

        if (userScrolled && pageFinished && !isReadUrl(currentUrl)) {
            recordReadUrl(currentUrl);
            Resources resources = getResources();
            if (totalCount > 0 && readUrls.size() >= totalCount) {
                StatsReporter.reportFinishTask(context,
                        guideParams.taskId, guideParams.linkHref);
                String value = resources.getString(R.string.news_guide_deep_reading_finished, totalCount, totalCount);
                guideTipsText.setText(value);
                guideFinished = true;
                scheduleGuideHint();
            } else {
                String value = resources.getString(R.string.news_guide_deep_reading);
                guideTipsText.setText(formatHtml(value, totalCount, guideParams.reward, readUrls.size(), totalCount));
                guideFinished = false;
            }
            // Flags are reset so further movement on the same page does nothing, and isReadUrl
            // would also block a repeat.
            userScrolled = false;
            pageFinished = false;
        }
    }

    /**
     * Fills the resource string with String.format and then parses the result as HTML, so the
     * string can carry markup.
     */
    private Spanned formatHtml(String format, Object... args) {
        String value = String.format(format, args);
        return Html.fromHtml(value);
    }

    /**
     * Removes every "t=" followed by digits anywhere in the string, leaving the separator behind:
     * "?id=3&t=42" becomes "?id=3&".
     */
    private String stripTimestampParam(String url) {
        return url.replaceAll("t=[0-9]*", "");
    }

    /**
     * Compares the stripped form against readUrls; an empty URL is never read.
     */
    private boolean isReadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        url = stripTimestampParam(url);
        return readUrls.contains(url);
    }


    private void recordReadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        url = stripTimestampParam(url);
        readUrls.add(url);
    }

    /**
     * Inflates the ViewStub, which onCreate does once. With the guide off, guideTipsView stays
     * null. The text shows progress while fewer than totalCount pages are read, otherwise the
     * finished message.
     */
    private void showGuideTips() {
        if (guideEnabled) {
            View guideToolbar = findViewById(R.id.guide_tips);
            ViewStub view = (ViewStub) guideToolbar;
            guideTipsView = view.inflate();
            guideTipsView.setVisibility(View.GONE);

            guideTipsText = (TextView) guideTipsView.findViewById(R.id.guide_tips_text);

            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "DIN-Bold-min.ttf");
            guideTipsText.setTypeface(typeface);

            guideTipsView.setVisibility(View.VISIBLE);
            if (readUrls.size() < totalCount) {
                String value = getResources().getString(R.string.news_guide_deep_reading);
                guideTipsText.setText(formatHtml(value, totalCount,
                        guideParams.reward, readUrls.size(), totalCount));
                guideFinished = false;
            } else {
                String value = getResources().getString(R.string.news_guide_deep_reading_finished, totalCount, totalCount);
                guideTipsText.setText(value);
                guideFinished = true;
            }
        }
    }

    /**
     * Any positive page count turns the guide on.
     */
    private void initGuideParams(String params) {
        guideParams = new GuideParams(params);
        totalCount = guideParams.getPageNumber();
        guideEnabled = (totalCount > 0);
        if (Logger.isDebug()) {
            Logger.log("AGS.NewsWebViewActivity", "initGuideParams: js =" + params);
        }
    }

    /**
     * Passes the guide id as a one-element string array, with the root view as the popup's parent.
     */
    private void showGuideHint() {
        PermissionHelper.showCreditPopup(context,
                new String[]{String.valueOf(guideParams.id)}, rootView);
    }

    /**
     * new Handler() binds to the calling thread's looper. The caller checkDeepReading runs from
     * touch dispatch or the main-looper timer, so the popup shows one second later on the main
     * thread.
     */
    private void scheduleGuideHint() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuideHint();
            }
        }, 1000);
    }

    /**
     * Needs guideParams.taskId, so it must run after initGuideParams. Stored text is split on
     * commas, with empty pieces skipped and duplicates dropped, so "a,b,a," gives [a, b].
     */
    private void loadReadUrls() {
        ReadStorageManager.getInstance().init(this);
        String data = ReadStorageManager.getInstance().getString(this, guideParams.taskId);
        this.readUrls = new ArrayList<String>(0);
        if (!TextUtils.isEmpty(data)) {
            String[] readUrlArray = data.split(",");
            for (String readUrl : readUrlArray) {
                if (TextUtils.isEmpty(readUrl)) continue;

                if (!this.readUrls.contains(readUrl)) {
                    this.readUrls.add(readUrl);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must come before content is set.
        this.firstResume = true;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.context = getApplicationContext();
        System.currentTimeMillis();
        setContentView(R.layout.news_layout);

        rootView = (RelativeLayout) findViewById(R.id.news_root_view);

        navBar = (NavBarLayout) findViewById(R.id.navigation_bar);
        navBar.setNavBarLayoutImpl(new NavBarLayout.BackClickListener() {

            @Override
            public void onBack() {
                onBackPressed();
            }
        });

        webView = (X5WebView) findViewById(R.id.news_webview);

        Intent intent = getIntent();

        taskParams = intent.getStringExtra("task_params");
        // The task is parsed, read URLs loaded and the tips shown before any page loads, so the
        // first history update finds guideParams and readUrls ready.
        initGuideParams(taskParams);
        loadReadUrls();
        showGuideTips();

        String nav = intent.getStringExtra("nav");
        navBar.applyConfig(nav);

        adjustLayout();

        initWebViews();

        // url is set after initWebViews but before loadUrl, so the first onPageStarted compares
        // against the real start URL.
        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = "https://cdn.newsportal.example/newsfeed/page/index.html#/";
        }

        Uri uri = Uri.parse(url);
        // Null when the parameter is absent, in which case showAdsDialog returns at once.
        adsParam = uri.getQueryParameter("tbs_advert");

        webView.loadUrl(url);

        showAdsDialog(adsParam);
    }

    /**
     * The dialog ignores outside touches and is dismissed only by the ad view's close listener.
     */
    private void showAdsDialog(String adsUrl) {
        if (TextUtils.isEmpty(adsUrl)) {
            return;
        }

        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        TbsAdView adView = new TbsAdView(this);
        dialog.setContentView(adView);
        dialog.show();

        adView.setAdsUrl(adsUrl);
        adView.setTbsListener(new TbsAdView.AdCloseListener() {
            @Override
            public void onAdClosed() {
                dialog.dismiss();
            }
        });
    }

    /**
     * A lazily created main-looper handler. Scheduling and cancelling share it, so removeCallbacks
     * reaches the posted task.
     */
    public Handler getHandler() {
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
            webView.resumeTimers();
        }

        if (!firstResume) {
            showGuideHint();
        } else {
            this.firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Detaches the popup before destroying it; clearing the field makes repeated calls do nothing.
     */
    private void destroyPopupWebView() {
        if (null != popupWebView) {
            if (popupWebView.getParent() != null)
                ((ViewGroup) popupWebView.getParent()).removeView(popupWebView);
            popupWebView.destroy();
            popupWebView = null;
        }
    }

    /**
     * The bridge is removed while webView is still set, since removeJsApi uses it. Clearing
     * webView afterwards makes pending evaluateScript runnables return early.
     */
    private void releaseWebView() {
        removeJsApi();
        if (null != webView) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        destroyPopupWebView();
    }

    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }
}
