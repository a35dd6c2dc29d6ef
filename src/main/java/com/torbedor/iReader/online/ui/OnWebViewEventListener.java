/*
 * Callback for ProgressWebView page events, keyed by an integer what code.
 */
package com.torbedor.iReader.online.ui;

public interface OnWebViewEventListener {

    void onWebViewEvent(CustomWebView v, int what, Object arg);
}
