// Stand-in for the velrizo ad SDK's mirrored GDT feed ad (built when the session asks for mirror
// ads); it behaves as the plain GDT feed ad.
package com.velrizo.sdk.gdt.nativead;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.velrizo.sdk.endpoint.AdConfig;
import com.velrizo.sdk.endpoint.AdSession;

import java.util.HashMap;

public class GdtMirrorNativeAd extends GdtNativeAd {
    public GdtMirrorNativeAd(NativeUnifiedADData data, NativeUnifiedAD nativeAd, AdSession session, AdConfig config,
                             HashMap<String, Object> extras, int bizType) {
        super(data, nativeAd, session, config, extras, bizType);
    }
}
