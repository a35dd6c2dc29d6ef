/*
 * Asks an ad position manager for a view, passing the position in a Bundle with ad id 0; with no
 * manager it returns null.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class AdWallUtil {

    public static View getAdView(IAdPosManager adPosManager, Activity activity, int position) {
        if (adPosManager == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(ADConst.PARAM_POSITION, position);
        return adPosManager.getAdView(activity, 0, bundle);
    }
}
