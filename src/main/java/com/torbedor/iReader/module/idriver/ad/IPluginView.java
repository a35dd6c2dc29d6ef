package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * A view that a plug-in module hands to the app: it follows the page's life and takes commands in
 * a bundle (under "transact_command").
 */
public interface IPluginView {

    Bundle transact(Bundle bundle, Callback callback);

    void onResume();

    void onPause();

    void onDestroy();
}
