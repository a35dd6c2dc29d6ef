/*
 * Page view that stacks a toolbar, a one-pixel shadow line and a ProgressWebView vertically, with
 * the web view filling the remaining height. The toolbar's navigation click and its right-side
 * text button are both reported to one CoverViewOperationListener. Most setters only forward to
 * the ProgressWebView or the toolbar. updateTitleBar copies the web view's back-icon flag and page
 * title into the toolbar.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.NestedScrollWebView;

public class OnlineCoverView extends FrameLayout {

    /**
     * what is 1 for the toolbar navigation click and 2 for the right-side text button; arg is
     * always null.
     */
    public interface CoverViewOperationListener {
        void onCoverViewEvent(OnlineCoverView v, int what, Object arg);
    }

    private final ZYToolbar mToolbar;
    private final View mTitleShadow;
    private final TextView mHomeIcon;
    private final ProgressWebView mProgressWebView;
    private CoverViewOperationListener mListener;

    public OnlineCoverView(Context context, boolean isShowTitle, boolean isClosed, boolean enableJavascriptInterface) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mToolbar = new ZYToolbar(context);
        mToolbar.setNavigationEnabled(true);
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent(1);
            }
        });
        mHomeIcon = new TextView(context);
        mHomeIcon.setText("关闭");
        mHomeIcon.setPadding(Util.dipToPixel2(12), 0, Util.dipToPixel2(12), 0);
        mHomeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent(2);
            }
        });
        mToolbar.addRightView(mHomeIcon);
        // With the title hidden the toolbar is GONE, and the weighted web view takes over its
        // height.
        mToolbar.setVisibility(isShowTitle ? VISIBLE : GONE);
        content.addView(mToolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTitleShadow = new View(context);
        // One-pixel line in translucent black, hidden until setTitleShadowVisible(true).
        mTitleShadow.setBackgroundColor(Color.parseColor("#1A000000"));
        mTitleShadow.setVisibility(GONE);
        content.addView(mTitleShadow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mProgressWebView = new ProgressWebView(context, enableJavascriptInterface);
        // Height 0 with weight 1 makes the web view fill whatever height the toolbar and shadow
        // leave.
        content.addView(mProgressWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Clicks made before a listener is set are dropped.
     */
    private void onEvent(int what) {
        if (mListener != null) {
            mListener.onCoverViewEvent(this, what, null);
        }
    }

    public void setCoverViewOperationListener(CoverViewOperationListener listener) {
        mListener = listener;
    }

    public void setLoadUrlProcesser(ProgressWebView.LoadUrlProcesser processer) {
        mProgressWebView.setLoadUrlProcesser(processer);
    }

    public ProgressWebView getProgressWebView() {
        return mProgressWebView;
    }

    public NestedScrollWebView getNestedScrollWebView() {
        CustomWebView webView = mProgressWebView.getWebView();
        // ProgressWebView's constructor builds a NestedScrollWebView, so this returns non-null for
        // views it made; any other web view type gives null.
        return webView instanceof NestedScrollWebView ? (NestedScrollWebView) webView : null;
    }

    public ZYToolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Returns the toolbar itself, the same object as getToolbar.
     */
    public View getTitleView() {
        return mToolbar;
    }

    public void setWebViewCacheMode(int mode) {
        mProgressWebView.setCacheMode(mode);
    }

    public void setShouldShowProgressBar(boolean show) {
        mProgressWebView.setShouldShowProgressBar(show);
    }

    /**
     * Only VISIBLE enables navigation; INVISIBLE and GONE both disable it.
     */
    public void setBackIconVisiable(int visibility) {
        mToolbar.setNavigationEnabled(visibility == VISIBLE);
    }

    public void setHomeIconVisiable(int visibility) {
        mHomeIcon.setVisibility(visibility);
    }

    public void setTitleShadowVisible(boolean visible) {
        mTitleShadow.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Removes the menu items only; the title and navigation settings stay.
     */
    public void resetToolbar() {
        if (mToolbar.getMenu() != null) {
            mToolbar.getMenu().clear();
        }
    }

    /**
     * The back icon follows isHideBackIcon. The page title fills the toolbar only while the
     * toolbar title is empty, so a title that is already set is not replaced.
     */
    public void updateTitleBar() {
        CustomWebView webView = mProgressWebView.getWebView();
        setBackIconVisiable(webView.isHideBackIcon() ? GONE : VISIBLE);
        if (TextUtils.isEmpty(mToolbar.getTitle()) && !TextUtils.isEmpty(webView.getTitle())) {
            mToolbar.setTitle(webView.getTitle());
        }
    }
}
