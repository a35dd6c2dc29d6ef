// Stand-in for the telrono ad SDK's trigger click handling: the click is reported on the ad's
// material.
package com.telrono.advlib.__remote__.ui.banner.core.common.util;

import android.content.Context;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;

public class TriggerClickHandler {
    public static void onClick(Context context, IView view) {
        AdsObject adsObject = view.getAdsObject();
        if (adsObject != null && adsObject.native_material != null) {
            adsObject.native_material.onClickedReport();
        }
    }
}
