/*
 * FrameLayout that implements ISplashView without loading any ad. loadAd only sends message 15 to
 * the given handler and returns false, and cancelAdlistener removes pending message 24. The
 * remaining methods return false or null, or do nothing. A null handler turns both handler calls
 * into no-ops.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.FrameLayout;

import com.torbedor.iReader.module.idriver.ad.ISplashView;

public class WelcomeAdView extends FrameLayout implements ISplashView {

    private final Handler handler;

    public WelcomeAdView(Activity activity, Handler handler) {
        super(activity);
        this.handler = handler;
    }

    @Override
    public void initAdManager() {
    }

    @Override
    public boolean loadAd() {
        if (handler != null) {
            handler.sendEmptyMessage(15);
        }
        return false;
    }

    @Override
    public void setAdTimeout(int timeout) {
    }

    @Override
    public void cancelAdlistener() {
        if (handler != null) {
            handler.removeMessages(24);
        }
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
