package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.torbedor.iReader.module.idriver.ad.ISplashView;

/**
 * The splash view when no splash ad may show (a link opened the app, a first start, an update):
 * it has no ad, so the welcome screen moves on as soon as its other steps are done.
 */
public class WelcomeAdViewDummy extends FrameLayout implements ISplashView {

    public WelcomeAdViewDummy(Activity activity) {
        super(activity);
    }

    @Override
    public void initAdManager() {
    }

    @Override
    public boolean loadAd() {
        return false;
    }

    @Override
    public void setAdTimeout(int timeout) {
    }

    @Override
    public void cancelAdlistener() {
    }

    @Override
    public boolean isClickedAdv() {
        return false;
    }

    @Override
    public boolean isEnterAd() {
        return false;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public void startNightAnim() {
    }
}
