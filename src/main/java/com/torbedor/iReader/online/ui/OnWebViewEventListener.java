package com.torbedor.iReader.online.ui;

/**
 * 网页的加载事件：0 开始加载，3 加载完，4 标题变了（arg 是标题），6 加载出错
 */
public interface OnWebViewEventListener {

    void onWebViewEvent(CustomWebView v, int what, Object arg);
}
