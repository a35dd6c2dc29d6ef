// Stand-in for the telrono ad SDK's app event reporter (launch and install of a download ad);
// the stand-in sends nothing (it logs each event).
package com.telrono.advlib.__remote__.core;

import android.content.Context;
import android.util.Log;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

public class AdEventReporter {
    public static void onAppLaunch(Context context, AdsObject adsObject) {
        Log.d("AdEventReporter", "app launch " + adsObject);
    }

    public static void onInstallStart(AdsObject adsObject) {
        Log.d("AdEventReporter", "install start " + adsObject);
    }
}
