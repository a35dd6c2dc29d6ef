package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

/**
 * 应用的网页：只对应用自己的页面开放 JS 接口（JavascriptAction）；页面可通过它要求
 * 返回键先交给页面（listenGoBack）、链接在当前页或新页里打开、回到页面时调用它的 onResume
 */
public class CustomWebView extends AbsDownloadWebView {
    public static final String JS_INTERFACE_NAME = "ireader";

    private final JavascriptAction mJavascriptAction;
    private ProgressWebView mOwner;
    private WebFragment mFragment;
    private boolean mEnableJavascriptInterface;
    private boolean mIsKnowledgePage;
    private boolean mIsNeedShowProgress = true;
    private boolean mCanGoBack = true;
    private boolean mClearHistory;
    private boolean mHideBackIcon;
    private boolean mNeedListenGoBack;
    private String mListenUrl;
    private String mJsFuncNameWhenListen;
    private boolean mLoadUrlInCurrentPage;
    private boolean mLoadUrlInNewPage;
    private boolean mRegistOnResume;
    private long mCallJSResumeInterval;
    /** 加载了空地址（about:blank）之后，跳过链接处理直到下一次正常加载 */
    private boolean mEmptyLoad;

    public CustomWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mJavascriptAction = new JavascriptAction(this, null);
    }

    /**
     * 只有应用自己的页面可以调用 JS 接口
     */
    public static boolean needEnableJavascriptInterface(String url) {
        return URL.isIreaderHost(url);
    }

    public void setJavascriptInterfaceEnable(boolean enable) {
        if (enable == mEnableJavascriptInterface) {
            return;
        }
        mEnableJavascriptInterface = enable;
        if (enable) {
            addJavascriptInterface(mJavascriptAction, JS_INTERFACE_NAME);
        } else {
            removeJavascriptInterface(JS_INTERFACE_NAME);
        }
    }

    public boolean ismEnableJavascriptInterface() {
        return mEnableJavascriptInterface;
    }

    public JavascriptAction getJavascriptAction() {
        return mJavascriptAction;
    }

    /**
     * 网页页要接收页面的标题图标、上传等动作
     */
    public void setFragment(WebFragment fragment) {
        mFragment = fragment;
        mJavascriptAction.setOnActionListener(fragment);
    }

    public WebFragment getFragment() {
        return mFragment;
    }

    void setOwner(ProgressWebView owner) {
        mOwner = owner;
    }

    @Override
    public void loadUrl(String url) {
        mEmptyLoad = TextUtils.isEmpty(url) || "about:blank".equals(url);
        super.loadUrl(url);
    }

    /**
     * 加载地址，但不打断正在加载的同一个地址
     */
    public void loadUrlNoFroce(String url) {
        if (TextUtils.equals(url, getUrl()) && getProgress() < 100) {
            return;
        }
        loadUrl(url);
    }

    public boolean isEmptyLoad() {
        return mEmptyLoad;
    }

    public void resetEmptySkip() {
        mEmptyLoad = false;
    }

    /**
     * 下一页加载完后清掉历史，返回键不再回到之前的页面
     */
    public void enableChlearHistory() {
        mClearHistory = true;
    }

    /**
     * 页面加载完时调用：需要时清掉历史
     */
    public void onPageFinished() {
        if (mClearHistory) {
            mClearHistory = false;
            clearHistory();
        }
    }

    public void needHideBackIcon(boolean hide) {
        mHideBackIcon = hide;
    }

    public boolean isHideBackIcon() {
        return mHideBackIcon;
    }

    public void setIsKnowledgePage(boolean knowledgePage) {
        mIsKnowledgePage = knowledgePage;
    }

    public void setmIsNeedShowProgress(boolean needShowProgress) {
        mIsNeedShowProgress = needShowProgress;
    }

    public boolean isNeedShowProgress() {
        return mIsNeedShowProgress;
    }

    public boolean isCanGoBack() {
        return mCanGoBack;
    }

    public void setIsCanGoBack(boolean canGoBack) {
        mCanGoBack = canGoBack;
    }

    /**
     * 页面要求：在 url 上按返回键时调用页面的 func
     */
    public void listenGoBack(String url, String func) {
        mNeedListenGoBack = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(func);
        mListenUrl = url;
        mJsFuncNameWhenListen = func;
    }

    public boolean isNeedListenGoBack() {
        return mNeedListenGoBack;
    }

    public String getListenUrl() {
        return mListenUrl;
    }

    public String getJsFuncNameWhenListen() {
        return mJsFuncNameWhenListen;
    }

    /**
     * 页面要求：点到的链接在当前页（current）或新页（new）里打开
     */
    public void setLinkTarget(String target) {
        mLoadUrlInCurrentPage = "current".equals(target);
        mLoadUrlInNewPage = "new".equals(target);
    }

    public boolean isLoadUrlInCurrentPage() {
        return mLoadUrlInCurrentPage;
    }

    public boolean isLoadUrlInNewPage() {
        return mLoadUrlInNewPage;
    }

    /**
     * 页面要求：回到页面时调用它的 onResume，两次至少隔 interval 毫秒
     */
    public void registOnResume(long interval) {
        mRegistOnResume = true;
        mCallJSResumeInterval = interval;
    }

    public boolean isRegistOnResume() {
        return mRegistOnResume;
    }

    public long getCallJSResumeInterval() {
        return mCallJSResumeInterval;
    }

    /**
     * 链接交给网页页决定怎么打开；网页页不处理的在当前网页里打开
     */
    public boolean shouldOverrideUrlLoading(CustomWebView view, String url) {
        return mOwner != null && mOwner.shouldOverrideLoadUrl(url);
    }

    public void smoothScrollToTop() {
        scrollTo(0, 0);
    }
}
