/*
 * Contract for a splash-screen ad: setup, loading under a timeout, click and entry queries, and an
 * Intent.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.content.Intent;

public interface ISplashView {

    void initAdManager();

    boolean loadAd();

    void setAdTimeout(int timeout);

    void cancelAdlistener();

    boolean isClickedAdv();

    boolean isEnterAd();

    Intent getIntent();

    void startNightAnim();
}
