// Stand-in for the ad plug-in's position manager: it asks for no page ads and hands out plain ad
// views for its position.
package com.torbedor.iReader.module.driver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;

public class PluginAdPosManager implements IAdPosManager {

    private final String position;

    public PluginAdPosManager(String position) {
        this.position = position;
    }

    @Override
    public Bundle needShowAd(Bundle params) {
        return null;
    }

    @Override
    public void loadAd(Activity activity, Bundle params) {
    }

    @Override
    public View getAdView(Activity activity, int adId, Bundle params) {
        return activity == null ? null : new PluginAdView(activity, position);
    }

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        return null;
    }

    @Override
    public void onDestroy() {
    }
}
