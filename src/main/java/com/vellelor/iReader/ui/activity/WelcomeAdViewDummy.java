/*
 * WelcomeAdView built with no handler, so loadAd sends nothing and cancelAdlistener removes
 * nothing.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;

public class WelcomeAdViewDummy extends WelcomeAdView {

    public WelcomeAdViewDummy(Activity activity) {
        super(activity, null);
    }
}
