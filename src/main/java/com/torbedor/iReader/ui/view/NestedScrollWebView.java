package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * 可嵌套滚动的网页：滚动交给外层可滚动的布局协同处理
 */
public class NestedScrollWebView extends CustomWebView {

    public NestedScrollWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }
}
