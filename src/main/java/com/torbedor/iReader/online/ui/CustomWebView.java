/*
 * WebView with JavaScript and DOM storage on, and one JavascriptAction bridge that
 * setJavascriptInterfaceEnable adds or removes under the name "ireader". Other code sets per-page
 * flags on it and reads them back later: progress display, back handling, back-listening URL and
 * JS function, link target, and resume callback interval. Decisions on overriding link loads go to
 * the owning ProgressWebView, which links itself through setOwner. loadUrl records whether the
 * last load was empty or about:blank, and the flag is kept until resetEmptySkip or the next load.
 */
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

public class CustomWebView extends AbsDownloadWebView {
    /**
     * Global name under which page scripts reach the bridge object once the interface is enabled.
     */
    public static final String JS_INTERFACE_NAME = "ireader";

    private final JavascriptAction mJavascriptAction;
    /**
     * Set by ProgressWebView's constructor; shouldOverrideUrlLoading answers false while it is
     * null.
     */
    private ProgressWebView mOwner;
    private boolean mEnableJavascriptInterface;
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
        // The view keeps one bridge for its whole life, so enabling the interface again re-adds
        // the same object, and setFragment later makes the WebFragment its action listener.
        mJavascriptAction = new JavascriptAction(this, null);
    }

    /**
     * Only URLs that URL.isIreaderHost accepts qualify for the bridge.
     */
    public static boolean needEnableJavascriptInterface(String url) {
        return URL.isIreaderHost(url);
    }

    public void setJavascriptInterfaceEnable(boolean enable) {
        // Skips repeated calls, so the interface is added or removed once per change of state.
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

    public void setFragment(WebFragment fragment) {
        mJavascriptAction.setOnActionListener(fragment);
    }

    void setOwner(ProgressWebView owner) {
        mOwner = owner;
    }

    @Override
    public void loadUrl(String url) {
        // For example, loadUrl("") or loadUrl("about:blank") sets the flag, and any other URL
        // clears it.
        mEmptyLoad = TextUtils.isEmpty(url) || "about:blank".equals(url);
        super.loadUrl(url);
    }

    public void loadUrlNoFroce(String url) {
        // The same URL is not reloaded while its progress is below 100; a finished page, or a
        // different URL, loads again.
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
     * One-shot flag: the next onPageFinished clears the back history and resets it, so the page
     * that just loaded becomes the first history entry.
     */
    public void enableChlearHistory() {
        mClearHistory = true;
    }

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
     * Listening is on only when both url and func are non-empty, but both values are stored either
     * way.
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
     * Any target other than "current" or "new", null included, clears both flags.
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
     * Stores the interval for callers of getCallJSResumeInterval; isRegistOnResume reports true
     * from then on.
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
     * The decision goes to the owner's LoadUrlProcesser through
     * ProgressWebView.shouldOverrideLoadUrl.
     */
    public boolean shouldOverrideUrlLoading(CustomWebView view, String url) {
        return mOwner != null && mOwner.shouldOverrideLoadUrl(url);
    }

    /**
     * Jumps straight to the top with scrollTo, without any animation.
     */
    public void smoothScrollToTop() {
        scrollTo(0, 0);
    }
}
