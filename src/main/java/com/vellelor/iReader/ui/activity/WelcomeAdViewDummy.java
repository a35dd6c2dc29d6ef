package com.vellelor.iReader.ui.activity;

import android.app.Activity;

/**
 * The splash view when no splash ad may show (a link opened the app, a first start, an update):
 * it has no ad, so the welcome screen moves on as soon as its other steps are done. It is the
 * plain splash view without a handler, so it tells the host nothing.
 */
public class WelcomeAdViewDummy extends WelcomeAdView {

    public WelcomeAdViewDummy(Activity activity) {
        super(activity, null);
    }
}
