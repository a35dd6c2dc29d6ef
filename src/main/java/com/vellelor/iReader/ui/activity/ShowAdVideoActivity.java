/*
 * Shows a splash ad as its own activity, then closes. onCreate takes a splash view from the ad
 * proxy, or uses WelcomeAdView when the proxy gives none or gives a non-View, and loading starts
 * only once the window is attached. The view drives the activity through the shared handler:
 * message 24 reloads, 2 dispatches a string, and 15 finishes. Coming back after a stop finishes at
 * once, and APP.mIsShowingAd stays true from onCreate until onStop.
 */
package com.vellelor.iReader.ui.activity;

import app.misc.StartupStatistics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.ISplashView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;

import dispatch.MessageDispatcher;

public class ShowAdVideoActivity extends ActivityBase {

    private ISplashView splashView;
    private boolean stopped;
    private AdProxy adProxy;
    private long pendingTime = 0;
    private long startTime;
    /**
     * Bound to the looper of the thread that builds the activity; it forwards every message to
     * onHandleMessage, and the splash view gets this same handler in onCreate.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };

    private void initAndLoadAd() {
        splashView.initAdManager();
        splashView.loadAd();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Copies the caller's extras into a separate "startActivity" broadcast, flagged with
        // whether the intent names an explicit component, before the real start goes ahead
        // unchanged.
        Intent newI = new Intent();
        newI.putExtras(intent);
        newI.putExtra("hasComponent", intent.getComponent() != null);
        newI.setAction("startActivity");
        ActionManager.sendBroadcast(newI);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // the back key is swallowed while the ad is shown
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        //去掉启动动画
        overridePendingTransition(0, 0);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isStoped() {
        return stopped;
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }

    @Override
    public boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initAdManager must run before loadAd.
        initAndLoadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(com.vellelor.iReaderFree.R.style.welcome_style_onCreate);
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null)
            splashView = adProxy.getSplashView(this, handler);
        // setContentView below casts to View, so a proxy view that is not a View is replaced here
        // rather than failing that cast.
        if (splashView == null || !(splashView instanceof View))
            splashView = new WelcomeAdView(this, handler);

        setContentView((View) splashView);
        stopped = false;
        APP.mIsShowingAd = true;
        LOG.d("ad2 welcome2 onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends a "success"/"warm" launch report on every destroy, whatever ended the ad.
        StartupStatistics.sendLaunchStatBasic(URL.URL_LAUNCH_REPORT, "success", "warm");
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {

            case 24:
                // A false result from loadAd queues message 15, so a failed reload closes the
                // screen.
                if (!splashView.loadAd())
                    handler.sendEmptyMessage(15);
                break;

            case 2:
                MessageDispatcher.dispatch((String) msg.obj);
                break;

            case 15:
                // The splash view is done (or has no ad): leave the ad screen.
                finish();
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // stopped is only true after onStop, so returning here finishes via 15 instead of showing
        // the ad again.
        if (stopped) {
            stopped = false;
            handler.sendEmptyMessage(15);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        APP.mIsShowingAd = false;
        // Drops any queued finish while stopped; onStart queues a new one on return.
        handler.removeMessages(15);
    }


}
