package com.torbedor.iReader.module.idriver.ad;

import android.content.Intent;

/**
 * The splash screen's view (a View). It posts 15 to its host's handler when the host may move on,
 * and 22 when its ad is done.
 */
public interface ISplashView {

    void initAdManager();

    /**
     * False when there is no ad to show.
     */
    boolean loadAd();

    void setAdTimeout(int timeout);

    void cancelAdlistener();

    boolean isClickedAdv();

    /**
     * True when the user went from the splash ad into the ad's page.
     */
    boolean isEnterAd();

    /**
     * Where to go after the splash, or null for the usual next screen.
     */
    Intent getIntent();

    void startNightAnim();
}
