package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * Decides, for one ad position, which ads a page shows and hands out their views.
 */
public interface IAdPosManager {

    /**
     * The ad ids to show for the page described by params, under "param_ad_id", or null.
     */
    Bundle needShowAd(Bundle params);

    void loadAd(Activity activity, Bundle params);

    View getAdView(Activity activity, int adId, Bundle params);

    Bundle transact(Bundle bundle, Callback callback);

    void onDestroy();
}
