/*
 * Contract for a plugin view driven by Bundle transactions and resume, pause and destroy calls.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

public interface IPluginView {

    Bundle transact(Bundle bundle, Callback callback);

    void onResume();

    void onPause();

    void onDestroy();
}
