/*
 * Contract for managing ads at one position: checking whether one should show, loading it,
 * building its view, Bundle transactions and teardown.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;

public interface IAdPosManager {

    Bundle needShowAd(Bundle params);

    void loadAd(Activity activity, Bundle params);

    View getAdView(Activity activity, int adId, Bundle params);

    Bundle transact(Bundle bundle, Callback callback);

    void onDestroy();
}
