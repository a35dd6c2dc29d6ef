package com.torbedor.iReader.module.idriver.ad;

/**
 * 广告位 id：高 8 位是广告类型（见 {@link AdIdSpecConst}），低 24 位是同一类型下的序号
 */
public class AdIdSpec {

    public static int makeAdIdSpec(int adType, int index) {
        return (adType & 0xFF000000) | (index & 0x00FFFFFF);
    }

    public static int getAdType(int adId) {
        return adId & 0xFF000000;
    }
}
