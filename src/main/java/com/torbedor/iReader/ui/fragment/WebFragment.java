/*
 * Hosts one web page inside an OnlineCoverView, which holds a toolbar and a pull-to-refresh
 * ProgressWebView, and routes the page's navigation, JavaScript callbacks, activity results and
 * handler messages. onAttach reads whether loading waits until the fragment is visible, and
 * onCreate records timing and offsets. onCreateView reads the arguments, builds and wires the
 * views, then either shows a network-consent dialog or loads the URL. onResume refreshes
 * account-tagged URLs, calls the page's JavaScript onResume and cancels a pending wake-up report.
 * The loaders and the web event listener share the url, currentUrl, loadingUrl and page-state
 * fields. onDestroy releases the web view, stops the download thread and reports the stay time.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.chapserialbook.AddShelfCallBackBean;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;
import com.torbedor.net.HttpChannel;

import autobuy.AutoBuyItem;
import z5.AutoBuySettings;

import c6.DownloadManager2;

import floating.FloatingViewManager;

import http.HttpEvent;
import http.HttpEventListener2;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashSet;

import e8.BookOpener;

import org.json.JSONArray;
import org.json.JSONObject;

import refresh.RefreshHelper;

import sc.ReportSender;

import web.Browser;
import e3.SchemeRouter;

import g3.ThreadUtil;

import qb.UploadHelper;

import util.CollectionHelper;
import util.StringUtil;

import wechat.WechatUtil;

import app.support.WebUrlHelper;

/**
 * The fragment registers itself as the load-URL processor on both the cover view and the progress
 * web view. It is also passed to OnlineHelper as its listener, so link routing, title-icon changes
 * and upload messages from the page all come back here.
 */
public class WebFragment extends BaseFragment implements ProgressWebView.LoadUrlProcesser, JavascriptAction.OnActionListener {

    /**
     * Argument keys: most are read in onCreateView, while KEY_LOAD_DATA_ON_VISIBLE is read in
     * onAttach and KEY_IS_FROM_KNOWLEDGE in onCreate.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_POST_DATA = "postData";
    public static final String KEY_IS_SHOW_TITLE = "isShowTitle";
    public static final String KEY_LOCAL_CHAPTER_TAIL = "localChapterTail";
    public static final String KEY_IS_ENABLE_PULL = "isEnablePull";
    public static final String KEY_RIGHT_STR = "rightStr";
    public static final String KEY_HIDE_RIGHT_ICON = "hideRightIcon";
    public static final String KEY_IS_NEED_START_BOOKSHELF = "isNeedStartBookshelf";
    /**
     * onSaveInstanceState also writes this key as true, so a recreated fragment loads its page
     * even if the original arguments said not to.
     */
    public static final String KEY_IS_LOAD = "isload";
    public static final String KEY_IS_LOAD_ON_RESUME = "isloadOnResume";
    /**
     * Together with KEY_HANDLE_NVI_AGAIN_INTERVAL, this flag lets message 910030 scroll the page
     * to the top or reload it, debounced by the interval in milliseconds.
     */
    public static final String KEY_NEED_HANDLE_NVI_AGAIN_MSG = "needHandleNviAgainMsg";
    public static final String KEY_HANDLE_NVI_AGAIN_INTERVAL = "handleNviAgainInterval";
    public static final String KEY_NEED_HANDLE_IMMERSIVE = "needHandleImmersive";
    /**
     * When true, onCreateView skips the first load and onResume performs it instead.
     */
    public static final String KEY_LOAD_DATA_ON_VISIBLE = "loadDataOnVisible";

    public static final String KEY_IS_FROM_KNOWLEDGE = "isFromKnowledge";
    public boolean isShowTitle = true;
    public ZYToolbar toolbar;
    public String pageName;
    public boolean localChapterTail;
    public boolean isLoad;
    /**
     * Gates handling of message 910030 in handleMessage; it defaults to false when the argument is
     * missing.
     */
    public boolean needHandleNviAgainMsg = false;
    public String url;
    public int payResultType;
    public int payResultCode;
    /**
     * Wall-clock time of the last 910030 message that was accepted; only isWithinNviInterval
     * writes it.
     */
    public long lastNviResumeTime;
    /**
     * Debounce window in milliseconds for message 910030; the argument defaults to 0, and 0 or a
     * negative value turns the debounce off.
     */
    public int handleNviAgainInterval;
    public CustomWebView webView;
    /**
     * Comes from the "access_net_state" argument; when true, and the stored flag still allows it,
     * a consent dialog appears before anything loads.
     */
    public boolean accessNetState;
    public boolean loadDataOnVisible = false;
    public boolean isResumed = false;
    /**
     * Set by loadUrlIfNotEmpty and loadUrlWithPostData, so onResume performs the deferred first
     * load only once.
     */
    public boolean hasLoadedUrl;
    public String postData;
    public boolean hideRightIcon;
    public boolean needHandleImmersive;
    /**
     * URLs with these schemes are kept in the web view and never offered to other apps. The check
     * is a case-sensitive set lookup on the scheme exactly as written, and a URL with no scheme is
     * not in the set.
     */
    public static final HashSet<String> ALLOWED_SCHEMES = CollectionHelper
            .asHashSet(new String[]{"about", "data", "file", "http", "https", "inline", "javascript"});

    /**
     * Time of the last JavaScript onResume call that was allowed through. onCreate sets it to the
     * creation time, so a resume within the interval right after creation is also suppressed.
     */
    public long lastQuickResumeTime;
    public OnlineCoverView coverView;
    public ProgressWebView progressWebView;
    public NestedScrollWebView nestedWebView;
    public String currentUrl;
    public boolean isPageStarted;
    public boolean isPageFinished;
    /**
     * Set to true by loadUrlWithPost and loadUrlWithPostData. The first page-start or page-finish
     * event after that consumes it and clears history, which makes the newly loaded URL the root
     * of back navigation.
     */
    public boolean loadingUrl;
    /**
     * CODE_ONE messages are queued page downloads. While a CODE_TWO message is pending,
     * IntroHttpListener drops every HTTP result; the pull-to-refresh handler sends it.
     */
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    /**
     * Compared with the "Refresh" extra in handleUploadResult: "1" reloads the page and "2" runs a
     * JavaScript callback.
     */
    public final String valueOne = "1";
    public final String valueTwo = "2";
    /**
     * Offsets come from the key_knowledge_offset_x and key_knowledge_offset_y arguments;
     * getLocation uses them only when both are positive.
     */
    public int knowledgeOffsetX;
    public int knowledgeOffsetY;
    /**
     * beginTime is the fixed-clock timestamp from onCreate. startTime1 is elapsedRealtime, which
     * keeps counting across wall-clock changes, so the stay time reported on destroy cannot go
     * negative when the user changes the clock.
     */
    public long beginTime = 0;
    public long startTime1 = 0;
    /**
     * When true, the toolbar back event finishes this fragment instead of sending a back press to
     * the activity.
     */
    public boolean isClosed = false;  //url 默认不带关闭webview标记
    public boolean isFromKnowledge = false;
    public TextMenu menu;
    /**
     * downloadHtmlPages creates a new thread on each call, and onDestroy quits the current one.
     */
    public HandlerThread downloadThread;  //异步执行下载html页面
    public Handler downloadHandler;
    /**
     * Tracks page state from CustomWebView event codes. Code 0 marks the page as started, code 3
     * marks it finished and calls onPageLoadComplete, code 6 clears the started flag, and code 4
     * passes the new title on.
     */
    public OnWebViewEventListener webViewEventListener = new OnWebViewEventListener() {
        @Override
        public void onWebViewEvent(CustomWebView v, int what, Object arg) {
            switch (what) {
                case 0:
                    isPageFinished = false;
                    isPageStarted = true;
                    // Only the first start or finish event after an explicit load clears history,
                    // because loadingUrl is reset here; later in-page navigation keeps its
                    // history. Any failure from clearHistory is ignored.
                    if (loadingUrl) {
                        loadingUrl = false;
                        try {
                            webView.clearHistory();
                        } catch (Throwable e) {
                        }
                    }
                    break;
                case 3:
                    isPageFinished = true;
                    if (loadingUrl) {
                        loadingUrl = false;
                        try {
                            webView.clearHistory();
                        } catch (Throwable e) {
                        }
                    }
                    // Runs on every finish event, including reloads and in-page navigations, not
                    // only on the first load.
                    onPageLoadComplete();
                    break;
                case 6:
                    isPageStarted = false;
                    break;
                case 4:
                    // The event argument is cast to String, so code 4 must always carry the title
                    // text.
                    String title = (String) arg;
                    onPageTitleChanged(title);
                    break;
            }
        }
    };

    /**
     * Reports only for URLs that contain both the mall host marker and pca=discovery. Example:
     * startTime1 is 1000 ms of elapsed time and the fragment is destroyed at 61000 ms, so staytime
     * is sent as "60000" together with the fixed-clock begin time.
     */
    private void reportStayTime() {
        if (!TextUtils.isEmpty(url) && url.contains("mall.reader.example") && url.contains("pca=discovery")) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "e_reader");
            map.put("cli_res_type", "stay");
            map.put("begintime", String.valueOf(beginTime));
            map.put("staytime", String.valueOf(SystemClock.elapsedRealtime() - startTime1));
            BEvent.showEvent(map, true, null);
        }
    }

    /**
     * 页面加载完成后回调，子类实现此方法在页面加载完成后做操作
     */
    public void onPageLoadComplete() {

    }

    /**
     * 网页title变化的时候回调，如果子类对title变化有额外的需求，实现此方法
     */
    public void onPageTitleChanged(String title) {
        // By default the title goes to setPageName, which shows it in the toolbar only when the
        // title is shown and the text does not contain the site host marker.
        setPageName(title);
    }

    /**
     * 用户返回或下拉刷新时回调，如果子类对用户操作需要统计需求，实现此方法。
     */
    public void onUserInteraction() {

    }

    public boolean isImmersiveFlag = false;

    public boolean isImmersiveFlagSet() {
        return isImmersiveFlag;
    }

    @Override
    public void setImmersiveFlag(boolean flag) {
        isImmersiveFlag = flag;
    }

    /**
     * Static accessor that the inner CoverViewListener uses to read the close flag.
     */
    public static boolean isClosedOf(WebFragment fragment) {
        return fragment.isClosed;
    }

    /**
     * currentUrl is recorded even when the web view is null. Because this method also runs
     * javascript: strings, such as the add-bookshelf callback, currentUrl can end up holding a
     * javascript: URL, and runJsCallbackLater later reloads currentUrl.
     */
    private void loadUrlInWebView(String url) {
        currentUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Created when the fragment is constructed. The lifecycle, refresh and container callbacks go
     * to it, and each call site checks it for null first.
     */
    public BusinessProxy businessProxy = ProxyFactory.createProxy(BusinessProxy.class);

    /**
     * A new listener is made for each page fetch in downloadHtmlPages. It holds the fragment
     * weakly so a late HTTP response does not keep a destroyed fragment alive. It posts the
     * JavaScript to the main looper because the response arrives off the main thread and the web
     * view must be touched on the UI thread.
     */
    public static class IntroHttpListener implements HttpEventListener2 {
        public final Handler mainHandler;
        public WeakReference<WebFragment> fragmentRef;
        /**
         * Receives the "1" or "0" flag that downloadHtmlPages puts on the last URL of a batch, and
         * passes it back to the page's setIntroCurrent.
         */
        public String introId;

        public IntroHttpListener(WebFragment f, String introId) {
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<WebFragment>(f);
            this.introId = introId;
        }

        public static WeakReference<WebFragment> getFragmentRef(IntroHttpListener listener) {
            return listener.fragmentRef;
        }

        public static String getIntroId(IntroHttpListener listener) {
            return listener.introId;
        }

        @Override
        public void onHttpEvent(HttpEvent event, int eventId, final Object data) {
            // Results are dropped when the fragment has been collected, when no download handler
            // exists, or while a refresh has a CODE_TWO message pending.
            if (fragmentRef == null || fragmentRef.get() == null || getDownloadHandler(fragmentRef.get()) == null
                    || getDownloadHandler(fragmentRef.get()).hasMessages(CODE_TWO)) {
                return;
            }
            switch (eventId) {
                case 0:
                    // Event 0 calls setIntroCurrent with no payload and status '0'. The flag is
                    // joined into the script as it is, which works because it is only ever "0" or
                    // "1".
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentRef != null && fragmentRef.get() != null) {
                                if (getWebView(fragmentRef.get()) != null) {
                                    getWebView(fragmentRef.get()).loadUrl("javascript:setIntroCurrent('','0','" +
                                            introId + "')");
                                }
                            }
                        }
                    });
                    break;

                case 5:
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentRef != null && fragmentRef.get() != null) {
                                if (getWebView(fragmentRef.get()) != null) {
                                    // The response body and the flag go through toJsStringLiteral,
                                    // so quotes, line breaks or % in the body cannot end the
                                    // JavaScript string early or change it.
                                    getWebView(fragmentRef.get()).loadUrl("javascript:setIntroCurrent(" +
                                            toJsStringLiteral(String.valueOf(data)) + ",'1'," +
                                            toJsStringLiteral(introId) + ")");
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

        }

    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Returns true only when the URL is non-empty, its scheme is not in ALLOWED_SCHEMES, and the
     * intent parsed from it either names a package or resolves to an activity. Example: an http
     * link returns false at once, while a custom scheme that some installed app handles returns
     * true. Parse errors, and a null current activity, are caught and return false.
     */
    private boolean canExternalAppHandleUrl(String url) {
        try {
            if (StringUtil.isEmptyNull(url)) {
                return false;
            }

            URI uri = new URI(url);
            if (ALLOWED_SCHEMES.contains(uri.getScheme())) {
                return false;
            }

            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            return intent.getPackage() != null
                    || APP.getCurrActivity().getPackageManager().resolveActivity(intent, 0) != null;
        } catch (Exception e) {
            LOG.e("canExternalAppHandleUrl:", e);
            return false;
        }
    }

    /**
     * Returns true when this call comes within handleNviAgainInterval of the last accepted call.
     * The timestamp moves only on accepted calls, so rapid repeats are measured from the last
     * accepted one. Example: with an interval of 1000, a call at 0 is accepted, a call at 500 is
     * suppressed, and a call at 1200 is accepted and becomes the new base. A negative difference,
     * caused by the clock moving back, counts as outside the window.
     */
    private boolean isWithinNviInterval() {
        if (handleNviAgainInterval <= 0) {
            return false;
        }
        long isResume = System.currentTimeMillis() - lastNviResumeTime;
        boolean isIntrustNviInterval = (isResume > 0 && isResume < handleNviAgainInterval);
        if (!isIntrustNviInterval) {
            lastNviResumeTime = System.currentTimeMillis();
        }
        return isIntrustNviInterval;
    }

    /**
     * 检查距上次回调 js onResume 是否仍在间隔时长内
     *
     * @param intervalTime js间隔预定时长
     */
    private boolean isQuickJsResume(long intervalTime) {
        // Uses the same window logic as isWithinNviInterval. Example: with an interval of 3000 and
        // the last call at 10000, a resume at 11000 returns true and the stamp stays; a resume at
        // 14000 returns false and the stamp moves to 14000.
        LOG.D("webview", "inQuickJSResume  duration = " + intervalTime);
        if (intervalTime <= 0) {
            return false;
        }
        long resumeTime = System.currentTimeMillis() - lastQuickResumeTime;
        boolean isInInterval = (resumeTime > 0 && resumeTime < intervalTime);
        if (!isInInterval) {
            lastQuickResumeTime = System.currentTimeMillis();
        }
        LOG.D("webview", "inQuickJSResume = " + isInInterval);
        return isInInterval;
    }

    private TextMenu buildTopMenu(String title) {
        // Without a title the menu falls back to the bookshelf label. Clicks do nothing while the
        // helper is paused or when the host is ActivityBookShelf. The feedback label opens the
        // feedback page, and inside ActivityOnline a click finishes the activity with result 4098.
        return new TextMenu.Builder()
                .setText(TextUtils.isEmpty(title) ? getString(R.string.top_bookshelf) : title)
                .setTextColor(getResources().getColorStateList(R.color.bookshelf_icon_selector))
                .setOnMenuClickListener(new Menu.OnMenuClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((OnlineHelper) getHelperForTextMenu(WebFragment.this)).mIsPause) {
                            return;
                        }
                        if (!(getActivity() instanceof ActivityBookShelf)) {
                            if (TextUtils.equals(title, APP.getString(R.string.feedback_response))) {
                                BEvent.event("myFeedback");
                                WebFragment.this.openFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                            } else if (getActivity() instanceof ActivityOnline) {
                                getActivity().setResult(4098);
                                getActivity().finish();
                            }
                        }
                    }

                }).build();
    }

    /**
     * Handles the JSON returned after login. When ActionType is goUrl and a Url is present,
     * NavIndex -1 opens the URL in the external browser and any other index loads it here.
     * Otherwise the current original URL is reloaded with account info if WebUrlHelper says it
     * needs a refresh. Null data does nothing, and any parse error is printed and ignored.
     */
    private void handleLoginData(String data) {
        String originalUrl = "";
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                String actionType = json.optString("ActionType", "");
                String url = json.optString("Url", "");
                String navIndex = json.optString("NavIndex", "0");
                if (actionType.equalsIgnoreCase("goUrl") && !TextUtils.isEmpty(url)) {
                    if (navIndex.equalsIgnoreCase("-1")) {
                        Activity currActivity = APP.getCurrActivity();
                        if (currActivity != null) {
                            Browser.open(currActivity, url, false);
                        }
                    } else {
                        // A NavIndex that is not a number makes parseInt throw, and the catch
                        // below absorbs it. The index is then ignored by loadUrlWithIndex.
                        loadUrlWithIndex(url, Integer.parseInt(navIndex));
                    }
                } else {
                    if (webView != null) {
                        originalUrl = webView.getOriginalUrl();
                    }
                    if (!TextUtils.isEmpty(originalUrl) && WebUrlHelper.needsRefresh(originalUrl)) {
                        // The account-tagged URL is built from originalUrl before that URL's
                        // session is removed. Clearing history first makes the refreshed page the
                        // new root.
                        String replaceUrl = WebUrlHelper.attachAccountInfo(originalUrl);
                        WebUrlHelper.removeSession(originalUrl);
                        if (!TextUtils.isEmpty(replaceUrl)) {
                            webView.enableChlearHistory();
                            webView.loadUrl(replaceUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the "WebSource" argument into the page's JavascriptAction. It runs in onCreateView
     * and on every resume, so the value survives anything the page may have changed in between.
     */
    private void applyWebSource() {
        if (webView != null && webView.getJavascriptAction() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                webView.getJavascriptAction().setFromSource(bundle.getString("WebSource"));
            }
        }
    }

    // 显示强制覆盖网络对话框
    private void showNetworkDialog() {
        AlertDialogController dialogController = new AlertDialogController();
        // Footer event 11 loads the URL and stores the flag as false, so the dialog never appears
        // again. Event 12, and the back key below, finish the fragment instead. Refusing stores
        // nothing, so the dialog comes back next time.
        dialogController.setListenerResult(new IDefaultFooterListener() {

            @Override
            public void onEvent(int what, Object msg) {

                boolean isOK = what == 11;
                boolean isCannel = what == 12;
                if (isCannel) {
                    finish();
                }
                if (isOK) {
                    loadUrlIfNotEmpty(getUrlOf(WebFragment.this));
                    SPHelperTemp.getInstance().setBoolean("access_net_dialog_show", false);
                }
            }

        });
        dialogController.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        dialogController.showDialog(getActivity(), "查看该内容需要访问网络，您是否同意？", "声明", "拒绝", "同意", false, false);
    }

    /**
     * After pushing the new fragment, the current page is checked. A host page that never rendered
     * real content is then closed behind the new one.
     */
    public void openFragment(BaseFragment fragment) {
        getCoverFragmentManager().startFragment(fragment);
        checkBlankPageAndExit();
    }

    public void addCoverView(View v, FrameLayout.LayoutParams lp) {
        coverView.addView(v, lp);
    }

    public void checkBlankPageAndExit() {
        if (webView != null) {
            String title = webView.getTitle();
            // title 为空、为空白页或与 url 相同时视为加载异常，退出当前fragment
            if (StringUtil.isEmptyNull(title)
                    || TextUtils.equals("about:blank", title)
                    || (webView.getOriginalUrl().indexOf("//") > 0 && title.equals(webView.getOriginalUrl()
                    .substring(webView.getOriginalUrl().indexOf("//") + 2)))) {
                SchemeRouter.setHandled(false);
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!onBackPress()) {
                            finishWithoutAnimation();
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * The "open" type tries Url[0] with an external app and, on success, schedules a wake-up
     * report. Otherwise it opens Url[1] through BookOpener and shows a toast. The "browse" type
     * opens the task page with Url[0], the title and up to two progress values. "open" needs at
     * least two URLs and "browse" at least one, and every error is logged and swallowed.
     */
    public void handleJsonAction(JSONObject json) {
        try {
            String actionName = json.optString("Type");
            if ("open".equals(actionName)) {
                try {
                    int typeId = json.optInt("TypeId");
                    int subTypeId = json.optInt("SubTypeId");
                    int pageType = json.optInt("PageType");
                    int time = json.optInt("Time");
                    int quota = json.optInt("Quota");
                    int subPageType = json.optInt("SubPageType");
                    JSONArray jsonArr = json.optJSONArray("Url");
                    if (jsonArr != null && jsonArr.length() >= 2) {
                        String action = jsonArr.optString(0);
                        if (canExternalAppHandleUrl(action)) {
                            try {
                                Intent intentToCall = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                                Activity currentActivity = APP.getCurrActivity();
                                // The report is scheduled only when an activity was actually
                                // started. onResume removes wakeupRunnable, so coming back before
                                // Time seconds have passed cancels the report.
                                if (currentActivity.startActivityIfNeeded(intentToCall, -1)) {
                                    scheduleWakeupReport(typeId, subTypeId, pageType, subPageType, time);
                                    return;
                                }
                            } catch (Exception e) {
                                LOG.e("第三方协议链接打开失败", e);
                            }
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("TypeId", typeId);
                        bundle.putInt("SubTypeId", subTypeId);
                        bundle.putInt("PageType", pageType);
                        bundle.putBoolean("newActivity", true);
                        String downLoadUrl = jsonArr.optString(1);
                        BookOpener.open(APP.getCurrActivity(), downLoadUrl, bundle);
                        APP.showToast("请下载后完成");
                    }
                } catch (Throwable e) {
                    LOG.e(e);
                }
            } else if ("browse".equals(actionName)) {
                // Progress defaults to {0, 0}. Only the first two entries of the array are copied,
                // and any further ones are ignored.
                final int[] progress = {0, 0};
                try {
                    int typeId = json.optInt("TypeId");
                    int subTypeId = json.optInt("SubTypeId");
                    int pageType = json.optInt("PageType");
                    int time = json.optInt("Time");
                    int quota = json.optInt("Quota");
                    int subPageType = json.optInt("SubPageType");
                    String title = json.optString("Title");
                    JSONArray url = json.optJSONArray("Url");
                    JSONArray pro = json.optJSONArray("Progress");
                    if (url != null && url.length() >= 1) {
                        if (pro != null) {
                            for (int i = 0; i < pro.length(); i++) {
                                if (i < 2) {
                                    progress[i] = pro.optInt(i);
                                }
                            }
                        }
                        String initUrl = url.optString(0);
                        Bundle bundle = new Bundle();
                        bundle.putInt("TypeId", typeId);
                        bundle.putInt("SubTypeId", subTypeId);
                        bundle.putInt("PageType", pageType);
                        bundle.putInt("Time", time);
                        bundle.putInt("Quota", quota);
                        bundle.putInt("SubPageType", subPageType);
                        bundle.putString("Url", initUrl);
                        bundle.putString("Title", title);
                        bundle.putIntArray("Progress", progress);
                        bundle.putBoolean("newActivity", true);
                        Activity currentActivity = APP.getCurrActivity();
                        String name = BookOpener.getPageUrl(TaskWebFragment.class.getSimpleName());
                        BookOpener.open(currentActivity, name, bundle);
                    }
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Replaces wakeupRunnable with a report that runs after delay seconds, and sends the same
     * delay value with it. Example: Time 15 posts the report 15000 ms later on the fragment
     * handler.
     */
    private void scheduleWakeupReport(int typeId, int subTypeId, int pageType, int subPageType, long delay) {
        LOG.i("唤醒任务上报倒计时");
        wakeupRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.i("唤醒任务上报");
                    ReportSender.report(typeId, subTypeId, pageType, subPageType, delay);
                } catch (Throwable e) {
                    // ignore
                }
            }
        };
        getHandler().postDelayed(wakeupRunnable, delay * 1000);
    }

    public Runnable wakeupRunnable;

    /**
     * Splits a comma-separated URL list and queues one CODE_ONE message per URL on a new
     * background looper; priority 10 is the value of Android's background thread priority. Only
     * the last URL is flagged "1". Example: "a,b,c" queues a with "0", b with "0" and c with "1".
     * An empty string does nothing.
     */
    public void downloadHtmlPages(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String[] urlArray = url.split(",");
        // 异步
        downloadThread = new HandlerThread("downloadHtml", 10);
        downloadThread.start();
        // Messages run one at a time on the download thread, and each one starts its own
        // HttpChannel with a fresh IntroHttpListener.
        downloadHandler = new Handler(downloadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                HttpChannel httpChanenl = new HttpChannel();
                String isEnd = bundle.getString("isEnd");
                String temp = bundle.getString("url");
                httpChanenl.setOnHttpEventListener(new IntroHttpListener(WebFragment.this, isEnd));
                httpChanenl.getUrlString(temp);
            }
        };
        for (int i = 0; i < urlArray.length; i++) {
            Message msg = Message.obtain();
            msg.what = CODE_ONE;
            Bundle bundle = new Bundle();
            bundle.putString("url", urlArray[i]);
            bundle.putString("isEnd", (i == urlArray.length - 1) ? "1" : "0");
            msg.setData(bundle);
            downloadHandler.sendMessage(msg);
        }
    }

    public OnlineCoverView getCoverView() {
        return coverView;
    }

    public String getPageKey() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String key = null;
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                key = uri.getQueryParameter("key");
            }
        } catch (Throwable e) {
        }
        return key;
    }

    public String getPageName() {
        return pageName;
    }

    public ProgressWebView getProgressWebView() {
        return progressWebView;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public NestedScrollWebView getNestedScrollWebView() {
        // Fetched from coverView on first use and cached, so it must not be called before
        // onCreateView has built coverView.
        if (nestedWebView == null) {
            nestedWebView = coverView.getNestedScrollWebView();
        }

        return nestedWebView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return progressWebView != null ? progressWebView.getSwipeRefreshLayout() : null;
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    public String getUrl() {
        return url;
    }

    public CustomWebView getWebView() {
        return webView;
    }

    public boolean isWebRefreshing() {
        return progressWebView != null && progressWebView.isRefreshing();
    }

    /**
     * Both offsets must be positive; otherwise the base class location is used.
     */
    @Override
    public int[] getLocation() {
        // 外界传递过来的key_knowledge_offset_x和key_knowledge_offset_y
        if (knowledgeOffsetX > 0 && knowledgeOffsetY > 0) {
            return new int[]{knowledgeOffsetX, knowledgeOffsetY};
        }

        return super.getLocation();
    }

    @Override
    public String getKey() {
        return url;
    }

    /**
     * 16 is the value of SOFT_INPUT_ADJUST_RESIZE, so the window resizes when the keyboard opens
     * over page inputs.
     */
    @Override
    public int getInputMode() {
        return 16;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    /**
     * waitingLogin is set before the login screen starts, so the 28672 result opens the shop
     * entrance instead of handing the data to handleLoginData.
     */
    public void openLoginPage() {
        waitingLogin = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.OnlineShop);
        startActivityForResult(intent, 28672);
        Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);//处理动画
    }

    @Override
    public void setupToolbarMenu() {
        coverView.setHomeIconVisiable(View.GONE);
        coverView.resetToolbar();
        if (coverView.getToolbar().getMenu() != null && !coverView.getToolbar().getMenu().hasVisibleItems()) {
            coverView.getToolbar().inflateMenu(R.menu.menu_webfragment);
            toolbar.getMenu().findItem(R.id.menu_webfragment_top_id).setTitle(APP.getString(R.string.feedback_response));

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (((OnlineHelper) getHelperForHandle(WebFragment.this)).mIsPause) {
                        return true;
                    }
                    BEvent.event("myFeedback");
                    WebFragment.this.openFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                    return true;
                }
            });
            coverView.getToolbar().onThemeChanged(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration change reaches OnlineHelper only in multi-window mode.
        super.onConfigurationChanged(newConfig);
        if (APP.isInMultiWindowMode) {
            ((OnlineHelper) mHelper).onConfigurationChanged(newConfig);
        }
    }

    /**
     * Shortcut for newInstance with only KEY_URL set.
     */
    public static WebFragment newInstanceWithUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        return newInstance(bundle);
    }

    /**
     * 根据参数创建实例
     */
    public static WebFragment newInstance(Bundle bundle) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beginTime = DATE.getFixedTimeStamp();
        startTime1 = SystemClock.elapsedRealtime();
        Bundle bundle = getArguments();
        if (bundle != null) {
            knowledgeOffsetX = bundle.getInt("key_knowledge_offset_x", 0);
            knowledgeOffsetY = bundle.getInt("key_knowledge_offset_y", 0);
            isFromKnowledge = bundle.getBoolean(KEY_IS_FROM_KNOWLEDGE, false);
        }
        lastQuickResumeTime = System.currentTimeMillis();
    }

    @Override
    public HandlerMessageHelper onCreateHandlerMessager() {
        return new OnlineHelper<>(getActivity(), webView, this, this);
    }

    @Override
    public boolean onBackPress() {
        onUserInteraction();
        if (webView.isNeedListenGoBack() && !StringUtil.isEmptyNull(webView.getListenUrl()) &&
                webView.getListenUrl().equals(webView.getUrl()) && !StringUtil.isEmptyNull(webView.getJsFuncNameWhenListen())) {
            webView.loadUrl("javascript:" + webView.getJsFuncNameWhenListen() + "()");
            return true;
        }

        String backFun = SPHelper.getInstance().getString("backFun", "");
        if (!StringUtil.isEmptyNull(backFun)) {
            webView.loadUrl("javascript:" + backFun);
        }
        // && binds tighter than ||, so this reads as helper || (canGoBack && goBack).
        return ((OnlineHelper) mHelper).onBackPress() || webView.isCanGoBack() && progressWebView.goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reads the arguments, builds the cover view and web view, sets up the toolbar for the
        // title mode, and then loads the page or asks for network consent.
        Bundle bundle = getArguments();
        String rightStr = null;
        boolean isEnablePull = true;
        // Becomes 0 when the URL contains &isShowTitle=0; the toolbar title is then hidden further
        // down.
        int mTitleShow = 1;
        if (bundle != null) {
            localChapterTail = bundle.getBoolean(KEY_LOCAL_CHAPTER_TAIL, false);
            isShowTitle = bundle.getBoolean(KEY_IS_SHOW_TITLE, true);
            needHandleNviAgainMsg = bundle.getBoolean(KEY_NEED_HANDLE_NVI_AGAIN_MSG, false);
            needHandleImmersive = bundle.getBoolean(KEY_NEED_HANDLE_IMMERSIVE, true);
            handleNviAgainInterval = bundle.getInt(KEY_HANDLE_NVI_AGAIN_INTERVAL);
            isEnablePull = bundle.getBoolean(KEY_IS_ENABLE_PULL, true);
            isLoad = bundle.getBoolean(KEY_IS_LOAD, true);
            url = bundle.getString(KEY_URL);
            accessNetState = bundle.getBoolean("access_net_state");

            if (!TextUtils.isEmpty(url)) {
                if (url.contains("&isShowTitle=0")) {
                    mTitleShow = 0;
                    url.replace("&isShowTitle=0", "");
                }
                // url 中带关闭标记时记为关闭
                if (url.contains("&isClose=1")) {
                    isClosed = true;
                }
                // The bundle's isClose is read only when the URL lacks the marker, so either
                // source can turn closing on.
                if (!isClosed) {
                    isClosed = bundle.getBoolean("isClose", false);
                }
            }
            rightStr = bundle.getString(KEY_RIGHT_STR);
            hideRightIcon = bundle.getBoolean(KEY_HIDE_RIGHT_ICON);
            postData = bundle.getString(KEY_POST_DATA);
            // The home icon is forced off when this is the only fragment in the bookshelf's cover
            // stack.
            if (!hideRightIcon && getActivity() instanceof ActivityBookShelf && (getCoverFragmentManager().getFragmentCount() == 1)) {
                hideRightIcon = true;
            }
        }
        if (savedInstanceState != null) {
            // The saved-state value overrides the argument, and onSaveInstanceState always stores
            // true.
            isLoad = savedInstanceState.getBoolean(KEY_IS_LOAD, isLoad);
        }

        // 根据url决定是否启用JavascriptInterface
        boolean isEnableJavascriptInterface = CustomWebView.needEnableJavascriptInterface(url);
        // The JavaScript interface choice is made from the initial URL and is re-evaluated for
        // each navigation in shouldOverrideLoadUrl.
        coverView = new OnlineCoverView(getActivity(), isShowTitle, isClosed, isEnableJavascriptInterface);
        coverView.setLoadUrlProcesser(this);
        coverView.setCoverViewOperationListener(new CoverViewListener());
        coverView.getProgressWebView().getWebView().resetEmptySkip();
        coverView.setWebViewCacheMode(-1);
        coverView.setShouldShowProgressBar(true);

        progressWebView = coverView.getProgressWebView();
        progressWebView.setWebListener(webViewEventListener);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        progressWebView.setBackgroundColor(-1);
        progressWebView.setLoadUrlProcesser(this);
        // A pull reloads the original URL rather than the redirected one. A browser error page is
        // reloaded as is, and pages loaded with postData are posted again. Queued intro downloads
        // are removed, and CODE_TWO is sent so in-flight results are dropped. Finally a pull event
        // is logged and the business proxy is told.
        progressWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 交互事件
                onUserInteraction();
                getProgressWebViewOf(WebFragment.this).isPullRefresh = true;
                BEvent.event("pulldown_refresh");
                String url = getWebView(WebFragment.this).getOriginalUrl();
                if (!TextUtils.isEmpty(url)) {
                    getWebView(WebFragment.this).stopLoading();
                    if(url.contains("data:text/html,chromewebdata")){
                        // chrome 错误页直接重新加载
                        getWebView(WebFragment.this).reload();
                    } else {
                        if (!TextUtils.isEmpty(getPostData(WebFragment.this))) {
                            getWebView(WebFragment.this).postUrl(url, getPostData(WebFragment.this).getBytes());
                        } else {
                            getWebView(WebFragment.this).loadUrl(url);
                        }
                        if (getDownloadHandler(WebFragment.this) != null) {
                            getDownloadHandler(WebFragment.this).removeMessages(CODE_ONE);
                            getDownloadHandler(WebFragment.this).sendEmptyMessage(CODE_TWO);
                        }
                    }
                }
                EventMapData map = new EventMapData();
                map.biz_type = "";
                map.page_type = "freq";
                map.page_name = getPageName();
                map.page_key = getPageKey();
                map.cli_res_type = "pull";
                Util.clickEvent(map);
                if (getBusinessProxy(WebFragment.this) != null) {
                    getBusinessProxy(WebFragment.this).onFragmentRefresh(WebFragment.this, url);
                }
            }
        });
        // The pull gesture is turned off when the argument disables it; the refresh listener stays
        // registered.
        if (!isEnablePull) {
            progressWebView.disablePull();
        }
        webView = progressWebView.getWebView();
        webView.setIsKnowledgePage(isFromKnowledge);
        webView.setmIsNeedShowProgress(false);
        webView.setFragment(this);
        applyWebSource();
        // Mixed content mode 0 is MIXED_CONTENT_ALWAYS_ALLOW, which lets HTTPS knowledge pages
        // load HTTP resources. The setter exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21 && isFromKnowledge) {
            webView.getSettings().setMixedContentMode(0);
        }
        if (isShowTitle) {
            toolbar = coverView.getToolbar();
            toolbar.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
            // The toolbar is immersive only when the host is immersive and the argument does not
            // turn it off.
            toolbar.setImmersive(getIsImmersive() && needHandleImmersive);
            scheduleCoverViewUpdate();

            coverView.setHomeIconVisiable(hideRightIcon ? View.GONE : View.VISIBLE);

            // A right-hand text menu replaces the floating title view. Its click returns false
            // after the feedback or finish action, and does nothing while the helper is paused.
            if (!TextUtils.isEmpty(rightStr)) {
                toolbar.inflateMenu(R.menu.menu_webfragment);
                toolbar.getMenu().findItem(R.id.menu_webfragment_top_id).setTitle(rightStr);
                String title = rightStr;
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (((OnlineHelper) getHelperForMenu(WebFragment.this)).mIsPause) {
                            return true;
                        }
                        if (TextUtils.equals(title, APP.getString(R.string.feedback_response))) {
                            BEvent.event("myFeedback");
                            WebFragment.this.openFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                        } else if (getActivity() instanceof ActivityOnline) {
                            getActivity().setResult(4098);
                            getActivity().finish();
                        }
                        return false;
                    }
                });
            } else {
                // The floating view is attached only in this branch, but onDestroy detaches it
                // whenever the title is shown.
                FloatingViewManager.attach(coverView.getTitleView());
            }
            // Knowledge pages add a cancel item, and this listener replaces any right-text
            // listener set above, so every item click finishes the activity.
            if (isFromKnowledge) {
                toolbar.inflateMenu(R.menu.menu_web_right_cancle);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (getActivity() != null) {
                            getActivity().finish();
                            getActivity().setResult(-1);
                        }
                        return false;
                    }
                });
            }
        } else if (getIsImmersive() && needHandleImmersive) {
            // With no title bar on an immersive host, the status-bar height is added to the top
            // padding so the page is not drawn under it.
            coverView.setPadding(coverView.getPaddingLeft(), coverView.getPaddingTop() + Util.getStatusBarHeight(),
                    coverView.getPaddingRight(), coverView.getPaddingBottom());
        }
        if (mTitleShow == 0) {
            toolbar = coverView.getToolbar();
            if (toolbar != null) {
                toolbar.setImmersive(getIsImmersive());
                toolbar.setShowTitle(false);
            }
        }

        // 显示覆盖网络提醒对话框，还是直接加载html
        if (accessNetState && SPHelperTemp.getInstance().getBoolean("access_net_dialog_show", true)) {
            showNetworkDialog();
        } else {
            if (isLoad && !loadDataOnVisible) {
                if (!TextUtils.isEmpty(postData)) {
                    loadUrlWithPostData(url, postData);
                } else {
                    loadUrlIfNotEmpty(url);
                }
            }
        }
        if (!TextUtils.isEmpty(url)) {
            // The parsed URL is bound to the web view only when a URL exists.
            WechatUtil.bind(Uri.parse(url), webView);
        }
        // The progress view and the toolbar are registered for theme changes, and the toolbar also
        // gets the current theme right away.
        addThemeView(coverView.getProgressWebView());
        if (toolbar != null) {
            addThemeView(toolbar);
            toolbar.onThemeChanged(true);
        }
        if (businessProxy != null) {
            // The proxy receives the container and the raw arguments, which may be null.
            businessProxy.setWebViewContainer(coverView, bundle);
        }
        return coverView;
    }

    private void scheduleCoverViewUpdate() {
        // Updates the title bar 20 ms later. coverView is checked again because the view may be
        // gone by then.
        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getCoverView() != null) {
                    getCoverView().updateTitleBar();
                }
            }
        }, 20);
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
        }

        if (isShowTitle) {
            FloatingViewManager.detach(coverView.getTitleView());
        }

        if (progressWebView != null) {
            progressWebView.release();
        }
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
        if (downloadThread != null) {
            downloadThread.quit();
        }

        // 时间统计
        reportStayTime();

        if (businessProxy != null) {
            businessProxy.onFragmentDestroy(this);
        }
    }

    private void showNavigationIcon() {
        // The navigation icon is shown only when the title is visible, a cover manager exists and
        // it is not showing a cover view.
        if (isShowTitle && getCoverFragmentManager() != null && !getCoverFragmentManager().isCoverViewShow() &&
                toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set again in onResume.
        isResumed = false;
        if (businessProxy != null) {
            businessProxy.onFragmentPause(this);
        }
    }

    @Override
    public void onResume() {
        // The deferred first load happens here when loading waits for visibility. A page whose
        // original URL needs account info is reloaded with it; otherwise the page's JavaScript
        // onResume is called, subject to the quick-resume window. Also consumes a pending
        // navigation URL, resets auto-buy state, points DownloadReceiver at this web view and
        // cancels any pending wake-up report.
        super.onResume();
        isResumed = true;
        // 可见时再加载数据
        if (loadDataOnVisible) {
            // When the first load is deferred, reloadIfDetached runs before the check, and the URL
            // is loaded only if nothing has loaded yet.
            reloadIfDetached();
            if (!hasLoadedUrl) {
                loadUrlIfNotEmpty(url);
            }
        }
        if (webView != null) {
            applyWebSource();

            boolean needResume = false;
            // This local url shadows the field, which is why the field is updated through this.url
            // below.
            String url = webView.getOriginalUrl();
            if (!TextUtils.isEmpty(url) && !TextUtils.equals("about:blank", webView.getTitle()) && WebUrlHelper.needsRefresh(url)) {
                String s = WebUrlHelper.attachAccountInfo(url);
                // The session is removed only when adding the account info actually changed the
                // URL.
                if (!TextUtils.equals(s, url)) {
                    WebUrlHelper.removeSession(url);
                }

                if (!TextUtils.isEmpty(s)) {
                    needResume = true;
                    this.url = s;
                    currentUrl = s;
                    webView.enableChlearHistory();
                    webView.loadUrlNoFroce(s);
                }
            }

            // JavaScript onResume runs only when the page registered for it, no account refresh
            // just started a load, and the last call is outside the page's interval. It is posted
            // to the application handler rather than run inline.
            if (!needResume && webView.isRegistOnResume() && !isQuickJsResume(webView.getCallJSResumeInterval())) {
                Handler handler = IreaderApplication.getInstance().getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getWebView(WebFragment.this).loadUrl("javascript:onResume()");
                        }
                    });
                }
            }
        }

        // The pending navigation URL is consumed once and then cleared. Local chapter-tail
        // fragments skip it and leave it for another fragment.
        if (!TextUtils.isEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE) && !localChapterTail) {
            loadUrlIfNotEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
        }
        int autoBuyMode = AutoBuySettings.getInstance().getFromType();
        // Auto-buy state is kept only for from-types 9, 10 and 11; any other value resets it.
        if (autoBuyMode != 11
                && autoBuyMode != 9
                && autoBuyMode != 10) {
            AutoBuySettings.getInstance().reset();
        }

        // Set on every resume, so the most recently resumed fragment's web view receives download
        // callbacks.
        DownloadReceiver.getInstance().setWebView(webView);

        WechatUtil.onResume(webView);

        if (businessProxy != null) {
            businessProxy.onFragmentResume(this);
        }

        // abs keeps the gap positive even if the clock moved back. Example: a gap of 31 minutes is
        // more than 1800000 ms, so a VIP tab refreshes its web view.
        long equals = Math.abs(System.currentTimeMillis() - ActivityBase.mCurrentTime);
        long DATE_TIME_INTERVAL = 30 * 60 * 1000;//刷新时间间隔30分钟

        if (MainTabConfig.isCurrentTabVip() && equals > DATE_TIME_INTERVAL && MainTabConfig.isCurrentTabVip()) {
            RefreshHelper.refresh(webView);
        }

        // Coming back before the scheduled delay cancels the wake-up report.
        if (wakeupRunnable != null) {
            LOG.i("唤醒任务取消上报");
            getHandler().removeCallbacks(wakeupRunnable);
            wakeupRunnable = null;
        }

        PluginRely.setPageInfo(getArguments());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every branch runs inside one try, so any exception from a result is swallowed.
        // handleUploadResult runs for every request code, before the switch.
        try {
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getAction();
                // A pay action sends message 614 for the success action and 615 otherwise,
                // carrying the stored pay result type and code.
                if (!StringUtil.isEmpty(action) && action.indexOf("com.alipay.android.app.pay") > -1) {
                    int handleID = action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS") ? 614 : 615;
                    APP.sendMessage(handleID,
                            payResultType, payResultCode);
                } else {
                    String pay_result = intent.getExtras().getString("pay_result");
                    if (!TextUtils.isEmpty(pay_result)) {
                        String path = intent.getExtras().getString("pay_result");
                        payResultType = 2;
                        path.equalsIgnoreCase("success");
                    }

                }
            }
            handleUploadResult(resultCode, intent);
            switch (requestCode) {
                // Code 186 is a camera capture: it opens the crop editor under code 187 when
                // cropping is needed, and otherwise uploads the captured file directly.
                case 186:
                    if (resultCode == Activity.RESULT_OK) {
                        if (UploadHelper.needCrop) {
                            Intent get = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                            get.putExtra("Album", UploadHelper.getCaptureUri());
                            startActivityForResult(get, 187);
                        } else {
                            String uri = UploadHelper.getCaptureUri().toString();
                            String path = UploadHelper.getPath(uri);
                            UploadHelper.upload((ActivityBase) getActivity(), path, true);
                        }
                    }
                    break;
                // Code 187 passes the upload_state extra to the page's JavaScript when the result
                // is OK. Result 156 reopens the picker on the UI thread.
                case 187:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            Bundle extras = intent.getExtras();
                            String message = extras.getString("upload_state");
                            runJsCallbackLater(message);
                        } catch (Throwable e) {
                            LOG.E("log", e.getMessage());
                        }
                    } else if (resultCode == 156) {
                        ThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // The album picker crops and uploads itself, so its answer is the editor's (187).
                                startActivityForResult(new Intent(APP.getCurrActivity(), ActivityUploadIcon.class), 187);
                            }
                        });
                    }
                    break;

                // Code 28672 is the login result. After openLoginPage, a successful login opens
                // the shop entrance for the user. Any other login result passes its data to
                // handleLoginData after 300 ms, and a failed result only clears waitingLogin.
                case 28672:
                    Bundle bd = intent == null ? null : intent.getExtras();
                    if (resultCode == Activity.RESULT_OK) {
                        if (waitingLogin) {
                            waitingLogin = false;
                            if (Account.getInstance().isLogin() && getFragmentManager() != null) {
                                WebFragment.this.openFragment(newInstanceWithUrl(URL.URL_ONLINE_SHOP_ENTRANCE + Account.getInstance().getUserName()));
                            }
                        } else {
                            String data = (bd == null ? "" : bd.getString("data"));
                            if (bd != null) {
                                final String dataString = data;
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        WebFragment.dispatchActionJson(WebFragment.this, dataString);
                                    }
                                }, 300);
                            }
                        }
                    } else {
                        waitingLogin = false;
                    }
                    break;
                case 8451:
                    // A failed result ends handling here. Result 2 starts downloading the current
                    // auto-buy item, and a cancel closes a blank host page.
                    if (intent == null || resultCode != Activity.RESULT_OK) {
                        if (resultCode == 2) {
                            AutoBuyItem item = AutoBuySettings.getInstance().getCurrentItem();
                            DownloadManager2.getInstance().startDownload(item.getId());
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            checkBlankPageAndExit();
                        }
                        return;
                    }
                    try {
                        SchemeRouter.setHandled(false);
                        String callBack = intent.getStringExtra("data");
                        // A missing data extra makes Uri.parse throw, and the catch below logs it.
                        Uri uri = Uri.parse(callBack);
                        String requestUrl = uri.getQueryParameter("url");
                        if (StringUtil.isEmptyNull(requestUrl)) {
                            return;
                        }

                        // The callback's url parameter gets the app's unsigned parameters and the
                        // account info before it is routed.
                        requestUrl = URL.appendURLParamNoSign(requestUrl);
                        requestUrl = WebUrlHelper.attachAccountInfo(requestUrl);

                        String ref = uri.getQueryParameter("ref");
                        // Unless ref is "order", the web view first decides whether to route the
                        // request URL itself; only when it does not is the raw callback loaded.
                        if (StringUtil.isEmptyNull(ref) || !TextUtils.equals(ref, "order")) {
                            if (!webView.shouldOverrideUrlLoading(webView, requestUrl)) {
                                webView.loadUrl(callBack);
                            }
                            return;
                        }

                        // On the fee screen, the activity's result is set to OK and the page exits
                        // so the original payment page takes over.
                        if (getActivity() instanceof ActivityFee) {
                            // 支付页登录成功后结束当前页面，回到原来的支付页面
                            Intent intentSelectPay = new Intent();
                            intentSelectPay.putExtra("from_login", true);
                            getActivity().setResult(Activity.RESULT_OK, null);
                            SchemeRouter.setHandled(true);
                            checkBlankPageAndExit();
                            return;
                        }

                        // With an auto-buy item in progress, the fee flow restarts for that item;
                        // otherwise the same route-or-load rule as above applies.
                        AutoBuyItem item = AutoBuySettings.getInstance().getCurrentItem();
                        if (item != null) {
                            item.startFee(requestUrl, item.getId(), item.getType());
                        } else {
                            if (!webView.shouldOverrideUrlLoading(webView, requestUrl)) {
                                webView.loadUrl(callBack);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            LOG.E("log", e.getMessage());
                        } catch (Exception e1) {
                        }
                    }
                    break;
                case 8454:
                    if (intent != null && resultCode == Activity.RESULT_OK) {
                        // The emoji order id defaults to -1 when the extra is missing, and that
                        // value is still sent to the page.
                        int id = intent.getIntExtra("INTENT_KEY_EMOT_FEE_ID", -1);
                        webView.loadUrl("javascript:emojiOrderFinishToWeb(" + id + ")");
                    }
                    break;
                case 8457:
                    // webview 操作页请求返回状态监听,回调js
                    if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                        String callback = intent.getExtras().getString("callback");
                        if (webView != null && !StringUtil.isEmptyNull(callback)) {
                            webView.loadUrl("javascript:" + callback + "()");
                        }
                    }
                    break;

                case 36864:
                    // 刷新当前web
                    if (webView != null) {
                        webView.reload();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static accessors used from anonymous inner classes; each returns the raw field, which may be
     * null.
     */
    public static HandlerMessageHelper getHelperForHandle(WebFragment fragment) {
        return fragment.mHelper;
    }

    public static ProgressWebView getProgressWebViewOf(WebFragment fragment) {
        return fragment.progressWebView;
    }

    /**
     * Set by openLoginPage and cleared by any 28672 result.
     */
    public boolean waitingLogin;

    /**
     * Posts the given body and marks the page loaded. With an empty body it falls back to
     * loadUrlIfNotEmpty, which posts the postData field instead if that field is set.
     */
    public void loadUrlWithPostData(String url, String postData) {
        if (TextUtils.isEmpty(postData)) {
            loadUrlIfNotEmpty(url);
        } else if (!TextUtils.isEmpty(url)) {
            showNavigationIcon();
            currentUrl = url;
            loadingUrl = true;
            webView.resetEmptySkip();
            webView.postUrl(url, postData.getBytes());
            hasLoadedUrl = true;
        }
    }

    /**
     * Does nothing for an empty URL; otherwise it loads the URL and records that a load happened,
     * which onResume checks.
     */
    public void loadUrlIfNotEmpty(String url) {
        if (!TextUtils.isEmpty(url)) {
            showNavigationIcon();
            loadUrlWithPost(url);
            hasLoadedUrl = true;
        }
    }

    /**
     * The index is ignored. Unlike loadUrlIfNotEmpty, this neither checks for an empty URL nor
     * sets hasLoadedUrl.
     */
    public void loadUrlWithIndex(String url, int ignored) {
        showNavigationIcon();
        loadUrlWithPost(url);
    }

    /**
     * Whenever the postData field is non-empty the URL is POSTed, so every load through here
     * resubmits that body, including the 910030 reload. loadingUrl makes the next page event clear
     * history.
     */
    public void loadUrlWithPost(String url) {
        currentUrl = url;
        loadingUrl = true;
        webView.resetEmptySkip();
        if (!TextUtils.isEmpty(postData)) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Handles result code 910027 from both onActivityResult and onFragmentResult. With actionName
     * op_finish, Refresh "1" reloads the page and "2" runs the callback extra as JavaScript.
     */
    private void handleUploadResult(int resultCode, Intent intent) {
        if (resultCode == 910027 && intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String actionName = extras.getString("actionName");
                String Refresh = extras.getString("Refresh");
                if ("op_finish".equals(actionName) && valueOne.equals(Refresh) &&
                        getWebView() != null) {
                    getWebView().reload();
                }
                if ("op_finish".equals(actionName) && valueTwo.equals(Refresh)) {
                    String callback = extras.getString("callback");
                    if (getWebView() != null && !StringUtil.isEmptyNull(callback)) {
                        getWebView().loadUrl("javascript:" + callback);
                    }
                }
            }
        }
    }

    /**
     * The argument is stored as a quoted call-argument string in shared UploadHelper state, so the
     * last writer wins across fragments. Two seconds later, the callback runs if one is set, and
     * otherwise currentUrl is reloaded. Example: "ok" gives javascript:cb("ok") when the callback
     * is cb. The host activity must be an ActivityBase.
     */
    public void runJsCallbackLater(final String uri) {
        UploadHelper.jsArgs = "(" + toJsStringLiteral(String.valueOf(uri)) + ")";
        ActivityBase activity = (ActivityBase) getActivity();
        activity.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(UploadHelper.jsCallback)) {
                    loadUrlOf(WebFragment.this, "javascript:" + UploadHelper.jsCallback + UploadHelper.jsArgs);
                } else {
                    loadUrlOf(WebFragment.this, currentUrl);
                }
            }
        }, 2000);
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        switch (message.what) {
            case 8100:
                APP.hideProgressDialog();
                // The success toast is shown only when no JavaScript callback will report the
                // upload.
                if (TextUtils.isEmpty(UploadHelper.jsCallback)) {
                    APP.showToast(APP.getString(R.string.upload_icon_msg_succ));
                }
                String param = (String) message.obj;
                if (param == null) {
                    param = "";
                }

                runJsCallbackLater(param);
                handled = true;
                break;

            case 920006:
                final int bookId = message.arg1;
                if (bookId <= 0) {
                    break;
                }

                // Status is 0 when the book is already on the shelf and 1 otherwise. Book ids of 0
                // or less get no callback.
                int status = PluginRely.isExistInBookshelf(bookId) ? 0 : 1;

                AddShelfCallBackBean bean = new AddShelfCallBackBean();
                bean.setBookId(bookId);
                bean.setResult(status);

                String js = JSON.toJSONString(bean);

                loadUrlInWebView("javascript:addBookshelfCallback('" + js + "')");
                break;
            case 910030:
                // Example: with the flag on and the interval elapsed, a scrolled page smoothly
                // scrolls to the top, and a page already at the top reloads its URL.
                if (needHandleNviAgainMsg && !isWithinNviInterval()) {
                    if (webView.getScrollY() != 0) {
                        webView.smoothScrollToTop();
                    } else {
                        loadUrlIfNotEmpty(url);
                    }
                    handled = true;
                }
                break;
        }
        if (handled) {
            return handled;
        } else {
            return super.handleMessage(message);
        }
    }

    @Override
    public void setTitleIconVisible(AbsDownloadWebView view, int flags, int visibility) {
        // Only the fragment's own web view may change the icons. Bit 1 sets the back icon and bit
        // 2 the home icon, so flags 3 sets both. The change is applied 20 ms later on the cover
        // view.
        if (view != webView) {
            return;
        }
        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((flags & 1) != 0) {
                    getCoverView().setBackIconVisiable(visibility);
                }
                if ((flags & 2) != 0) {
                    getCoverView().setHomeIconVisiable(visibility);
                }
            }
        }, 20);
    }

    /**
     * Event 4 opens the shop. Event 1 finishes the fragment when the close flag is set and
     * otherwise sends a back press to the activity. Event 2 clears the bookshelf's cover stack, or
     * finishes any other host activity.
     */
    public class CoverViewListener implements OnlineCoverView.CoverViewOperationListener {
        @Override
        public void onCoverViewEvent(OnlineCoverView v, int what, Object arg) {
            switch (what) {
                case 4:
                    openOnlineShop();
                    break;
                case 1:
                    if (isClosedOf(WebFragment.this)) {
                        finish();
                    } else {
                        getActivity().onBackPressed();
                    }
                    break;
                case 2:
                    if (getActivity() instanceof ActivityBookShelf) {
                        getCoverFragmentManager().clearTop();
                    } else {
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean shouldOverrideLoadUrl(ProgressWebView wv, String url) {
        // webView 为空或 title 正常（非空、非空白页且不等于 url）时为 true
        boolean mErrorWeb = webView == null || (!StringUtil.isEmptyNull(webView.getTitle())
                && !TextUtils.equals("about:blank", webView.getTitle())
                && (webView.getOriginalUrl().indexOf("//") <= 0 || !webView.getTitle().equals(
                webView.getOriginalUrl().substring(webView.getOriginalUrl().indexOf("//") + 2))));

        boolean needHideTopbar = false;
        Bundle options = null;

        try {
            // jumptype=tingdetail asks BookOpener to open in a new activity with the top bar
            // hidden.
            if (!StringUtil.isEmptyNull(url)) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getQueryParameter("jumptype");
                if ("tingdetail".equals(scheme)) {
                    needHideTopbar = true;
                    options = new Bundle();
                    options.putBoolean("newActivity", true);
                }
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }

        if (Util.isGoToReadDetail(url, APP.getCurrActivity(), Util.getMoreJson(pageName))) {
            checkBlankPageAndExit();
            return true;

        }

        if (BookOpener.intercept(mErrorWeb, getActivity(), url, options, needHideTopbar)) {
            checkBlankPageAndExit();
            return true;
        }

        CustomWebView webview = wv.getWebView();
        if (wv != null && webview != null) {
            try {
                // The JavaScript interface is switched on or off for each URL. A failure is
                // rethrown through CrashHandler rather than ignored.
                boolean needEnableJavascriptInterface = CustomWebView.needEnableJavascriptInterface(url);
                if (webview.ismEnableJavascriptInterface() != needEnableJavascriptInterface) {
                    webview.setJavascriptInterfaceEnable(needEnableJavascriptInterface);
                }
            } catch (Exception e) {
                CrashHandler.throwCustomCrash(e);
            }

            // clearhistory=1 hides the back icon and makes the next load clear history.
            boolean isNeedHideBackBtn = url.contains("clearhistory=1");
            webview.needHideBackIcon(isNeedHideBackBtn);
            if (isNeedHideBackBtn) {
                webview.enableChlearHistory();
            }

            WebView.HitTestResult result = null;
            try {
                result = webview.getHitTestResult();
            } catch (Throwable e) {
            }
            // Without a hit-test result the web view loads the URL normally.
            if (result == null) {
                return false;
            }

            int type = result.getType();
            // Only an unknown hit type, treated as a redirect, or an anchor, image or type 8
            // (SRC_IMAGE_ANCHOR_TYPE) hit is routed further; any other hit type loads normally.
            boolean is302 = type == WebView.HitTestResult.UNKNOWN_TYPE;
            if (!is302 &&
                    !(type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || type == WebView.HitTestResult.IMAGE_TYPE || type == 8)) {
                return false;
            }
            final String uri = TextUtils.isEmpty(url) ? webview.getHitTestResult().getExtra() : url;
            if (TextUtils.isEmpty(uri)) {
                return false;
            }
            if (webview.isEmptyLoad()) {
                return false;
            }

            final boolean isGoBackBookShelf = uri.contains("tab=gobackbookshelf");

            if (uri.contains("tab=gobacktopretab")) {
                webview.setIsCanGoBack(false);
            }

            // Tapping a link to the page already shown reloads it instead of adding a history
            // entry.
            if (uri.equals(webview.getUrl())) {
                // 同链接重复点击重新load
                webview.loadUrl(url);
                return true;
            } else if (uri.contains("launch=inpage") || isGoBackBookShelf) {
                if (isGoBackBookShelf) {
                    webview.clearHistory();// 去书架要同时清除历史记录
                }
                webview.resetEmptySkip();
                return false;
            } else if (uri.contains("launch=newpage")) {
                openFragment(WebFragment.newInstanceWithUrl(uri));
                return true;

            } else if (webview.isLoadUrlInCurrentPage()) {
                // 当前页面加载
                webview.resetEmptySkip();
                return false;
            } else if (webview.isLoadUrlInNewPage() && getCoverFragmentManager().isEnableAddLayer()) {
                openFragment(WebFragment.newInstanceWithUrl(uri));
                return true;
            } else {
                webview.resetEmptySkip();
            }
        }
        return false;
    }

    public static void loadUrlOf(WebFragment fragment, String url) {
        fragment.loadUrlInWebView(url);
    }

    /**
     * Reloads only when the web view's parent holds more than two children; a web view with no
     * parent is left as it is.
     */
    public void reloadIfDetached() {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null && parent.getChildCount() > 2) {
            webView.reload();
        }
    }

    public static String getPostData(WebFragment fragment) {
        return fragment.postData;
    }

    /**
     * Loads directly, without touching currentUrl, loadingUrl or postData, so history is not
     * cleared and no body is posted.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            webView.loadUrl(url);
        }
    }

    public void setPageName(String name) {
        // pageName is always stored, but the toolbar title changes only when the title is shown,
        // the name is non-empty, it lacks the site host marker and a toolbar exists.
        pageName = name;
        if (isShowTitle && !TextUtils.isEmpty(name) && !pageName.contains("reader.example") && toolbar != null) {
            toolbar.setTitle(pageName);
        }
    }

    public void setTitleShadowVisible(boolean visible) {
        coverView.setTitleShadowVisible(visible);
    }

    public static Handler getDownloadHandler(WebFragment fragment) {
        return fragment.downloadHandler;
    }

    public static BusinessProxy getBusinessProxy(WebFragment fragment) {
        return fragment.businessProxy;
    }

    public static HandlerMessageHelper getHelperForMenu(WebFragment fragment) {
        return fragment.mHelper;
    }

    public static HandlerMessageHelper getHelperForTextMenu(WebFragment fragment) {
        return fragment.mHelper;
    }

    public static CustomWebView getWebView(WebFragment fragment) {
        return fragment.webView;
    }

    public static OnlineCoverView getCoverViewOf(WebFragment fragment) {
        return fragment.coverView;
    }

    public static boolean isLoadingUrl(WebFragment fragment) {
        return fragment.loadingUrl;
    }

    /**
     * Returns the value it was given, so it can be used inside an expression.
     */
    public static boolean setLoadingUrl(WebFragment fragment, boolean loading) {
        fragment.loadingUrl = loading;
        return loading;
    }

    /**
     * Static bridge that the delayed login-result runnable uses to reach handleLoginData.
     */
    public static void dispatchActionJson(WebFragment fragment, String data) {
        fragment.handleLoginData(data);
    }

    public static String getUrlOf(WebFragment fragment) {
        return fragment.url;
    }

    /**
     * 打开在线商城入口页，未登录时先登录
     */
    public void openOnlineShop() {
        // The shopping-cart event is logged before the network check. A net type of -1 shows a
        // toast and stops. An empty user name or a logged-out account goes to the login page
        // instead of the shop.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("pos", "online#" + 0);
        BEvent.event("shopping_cart", params);
        String username = Account.getInstance().getUserName();
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.online_net_error_tip);
            return;
        }

        if (!TextUtils.isEmpty(username) && Account.getInstance().isLogin()) {
            openFragment(newInstanceWithUrl(URL.URL_ONLINE_SHOP_ENTRANCE + username));
        } else {
            openLoginPage();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreateView, so loadDataOnVisible is known in time to skip the initial
        // load.
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadDataOnVisible = bundle.getBoolean(KEY_LOAD_DATA_ON_VISIBLE, false);
        }
    }

    @Override
    public void sendUploadMessage(String url, int position) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("uploadUrl", url);
        bundle.putInt("position", position);
        message.what = 910028;
        message.setData(bundle);
        getHandler().sendMessage(message);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Upload results are handled before the base class sees the fragment result.
        handleUploadResult(resultCode, data);
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so after recreation the page loads even if the original arguments set
        // isload to false.
        outState.putBoolean(KEY_IS_LOAD, true);
    }
}
