/*
 * CustomWebView with nested scrolling turned on at creation, so it can scroll together with
 * nested-scrolling parents.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.online.ui.CustomWebView;

public class NestedScrollWebView extends CustomWebView {

    public NestedScrollWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }
}
