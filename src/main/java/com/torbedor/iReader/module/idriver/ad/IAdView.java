package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * An ad view handed out by the ad module; implementations are Views. Commands go in a bundle under
 * "transact_command" (ADConst.COMMAND); the answer comes back in the returned bundle or later
 * through the callback.
 */
public interface IAdView {

    Bundle transact(Bundle bundle, Callback callback);

    void loadAd();

    void onDestroy();

    /**
     * The View's tag; a video ad keeps its VideoDrawingCacheEntity there.
     */
    Object getTag();
}
