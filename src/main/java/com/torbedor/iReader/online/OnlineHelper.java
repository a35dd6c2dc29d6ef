package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * 网页页的消息助手：跟着页面暂停、恢复网页，页面暂停时（mIsPause）标题栏菜单不响应
 */
public class OnlineHelper<T> extends HandlerMessageHelper<T> {
    public boolean mIsPause;
    public CustomWebView mWebView;

    public OnlineHelper(Activity activity, CustomWebView webView, Handler.Callback callback, T host) {
        super(activity, callback, host);
        mWebView = webView;
    }

    @Override
    public void onResume() {
        mIsPause = false;
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        mIsPause = true;
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * 网页自己没有要先处理的返回
     */
    public boolean onBackPress() {
        return false;
    }

    /**
     * 分屏时窗口大小变了，网页重新排版
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mWebView != null) {
            mWebView.requestLayout();
        }
    }
}
