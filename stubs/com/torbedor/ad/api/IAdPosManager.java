// Stand-in for the ad plug-in's scene API (com.torbedor.ad.api): one ad position of a page, which
// decides where its ads go, loads them, hands out their views and hears when they show and go.
package com.torbedor.ad.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;

public interface IAdPosManager {

    Bundle transact(Bundle bundle, Callback callback);

    void loadAd(Activity activity, Bundle params);

    View getAdView(Activity activity, Bundle params);

    void onAdShow(Activity activity, Bundle params);

    void onAdHide(Activity activity, Bundle params);

    void onAdResume(Activity activity, Bundle params);

    void onAdDismiss(Activity activity, Bundle params);

    void onDestroy();
}
