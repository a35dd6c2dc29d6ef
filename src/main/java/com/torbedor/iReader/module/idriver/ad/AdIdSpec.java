/*
 * Packs an ad type into the top 8 bits and an index into the low 24: type 0x01000000 with index 5
 * gives 0x01000005, and getAdType gets back 0x01000000. The type must already sit in the top byte,
 * since a type of 1 masks to 0.
 */
package com.torbedor.iReader.module.idriver.ad;

public class AdIdSpec {

    public static int makeAdIdSpec(int adType, int index) {
        return (adType & 0xFF000000) | (index & 0x00FFFFFF);
    }

    public static int getAdType(int adId) {
        return adId & 0xFF000000;
    }
}
