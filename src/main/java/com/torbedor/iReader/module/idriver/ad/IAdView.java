/*
 * Contract for a loadable ad view with Bundle transactions, a tag and teardown.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

public interface IAdView {

    Bundle transact(Bundle bundle, Callback callback);

    void loadAd();

    void onDestroy();

    Object getTag();
}
