/*
 * Puts a NestedScrollWebView inside a SwipeRefreshLayout, with a 2dp horizontal progress bar over
 * its top edge. It installs its own WebViewClient and WebChromeClient. These drive the progress
 * bar and the refresh spinner and turn page callbacks into integer events for one
 * OnWebViewEventListener. Link-override decisions go to a LoadUrlProcesser, both from the
 * WebViewClient and from CustomWebView through its owner link. release drops the listeners, and
 * the web view keeps its clients.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.NestedScrollWebView;

public class ProgressWebView extends FrameLayout {

    /**
     * Return true to stop the WebView from loading url itself.
     */
    public interface LoadUrlProcesser {
        boolean shouldOverrideLoadUrl(ProgressWebView webView, String url);
    }

    /**
     * Public flag that other code sets and reads; onPageFinished resets it to false.
     */
    public boolean isPullRefresh;
    private final SwipeRefreshLayout mRefreshLayout;
    private final CustomWebView mWebView;
    private final ProgressBar mProgressBar;
    private boolean mShowProgressBar = true;
    private LoadUrlProcesser mLoadUrlProcesser;
    private OnWebViewEventListener mWebListener;

    public ProgressWebView(Context context, boolean enableJavascriptInterface) {
        super(context);
        mRefreshLayout = new SwipeRefreshLayout(context);
        // The owner link lets CustomWebView.shouldOverrideUrlLoading reach this view's processer.
        mWebView = new NestedScrollWebView(context);
        mWebView.setOwner(this);
        mWebView.setJavascriptInterfaceEnable(enableJavascriptInterface);
        mRefreshLayout.addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 matches the 0 to 100 range that onProgressChanged reports.
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(GONE);
        // Added after the refresh layout, so it is drawn on top as a 2dp strip pinned to the top
        // edge.
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(2), Gravity.TOP));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Answers false while no processer is set, so the WebView follows the link itself.
                return shouldOverrideLoadUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown only when both this view and the web view want progress; after
                // setShouldShowProgressBar(false) it stays hidden whatever the page flag says.
                mProgressBar.setVisibility(mShowProgressBar && mWebView.isNeedShowProgress() ? VISIBLE : GONE);
                onEvent(0, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(GONE);
                // Stops any pull-to-refresh spinner and clears isPullRefresh before CustomWebView
                // runs its one-shot history clear and the finish event goes out.
                mRefreshLayout.setRefreshing(false);
                isPullRefresh = false;
                mWebView.onPageFinished();
                onEvent(3, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the spinner is stopped here; hiding the progress bar is left to
                // onPageFinished or setShouldShowProgressBar(false).
                mRefreshLayout.setRefreshing(false);
                onEvent(6, description);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onEvent(4, title);
            }
        });
    }

    /**
     * Codes sent: 0 for page started and 3 for page finished, both with the URL; 4 with the
     * received title; 6 with the error description. Nothing is sent while no listener is set.
     */
    private void onEvent(int what, Object arg) {
        if (mWebListener != null) {
            mWebListener.onWebViewEvent(mWebView, what, arg);
        }
    }

    boolean shouldOverrideLoadUrl(String url) {
        return mLoadUrlProcesser != null && mLoadUrlProcesser.shouldOverrideLoadUrl(this, url);
    }

    public CustomWebView getWebView() {
        return mWebView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mRefreshLayout;
    }

    public void setLoadUrlProcesser(LoadUrlProcesser processer) {
        mLoadUrlProcesser = processer;
    }

    public void setWebListener(OnWebViewEventListener listener) {
        mWebListener = listener;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshLayout.setOnRefreshListener(listener);
    }

    public void disablePull() {
        mRefreshLayout.setEnabled(false);
    }

    public boolean isRefreshing() {
        return mRefreshLayout.isRefreshing();
    }

    public void setShouldShowProgressBar(boolean show) {
        mShowProgressBar = show;
        // Turning it back on does not show the bar at once; it appears on the next onPageStarted.
        if (!show) {
            mProgressBar.setVisibility(GONE);
        }
    }

    public void setCacheMode(int mode) {
        mWebView.getSettings().setCacheMode(mode);
    }

    /**
     * Returns false at the start of history, so the caller can handle back itself.
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * After this, the clients still run but send no events, and link overrides answer false.
     */
    public void release() {
        mLoadUrlProcesser = null;
        mWebListener = null;
        mRefreshLayout.setOnRefreshListener(null);
    }
}
