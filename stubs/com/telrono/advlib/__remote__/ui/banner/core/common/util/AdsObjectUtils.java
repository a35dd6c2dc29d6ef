// Stand-in for the telrono ad SDK's ad group helper; the stand-in's ads come one at a time, so
// index 0 is the ad itself and there is no other.
package com.telrono.advlib.__remote__.ui.banner.core.common.util;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

public class AdsObjectUtils {
    public static AdsObject getAdsObjectAt(AdsObject adsObject, int index) {
        return index == 0 ? adsObject : null;
    }
}
