/*
 * Defines ad type codes, each placed in the top byte of an int with the lower 24 bits zero. For
 * example, 0x0C000000 equals 12 << 24, and shifting it with >>> 24 gives back 12. No constant uses
 * 0x0A000000 or 0x0B000000.
 */
package com.torbedor.iReader.module.idriver.ad;

public class AdIdSpecConst {
    /// 广告位 ad type 第25位
    public static final int AD_TYPE_PAGES =             0x01000000;
    public static final int AD_TYPE_CHAP_START =        0x02000000;
    public static final int AD_TYPE_READ_TIME_VIDEO =   0x05000000;
    public static final int AD_TYPE_CHAP_END_VIP =      0x08000000;
    public static final int AD_TYPE_CHAP_END_REC =      0x07000000 ;
    public static final int AD_TYPE_CHAP_END_NEW_REC =  0x0C000000 ;
    public static final int AD_TYPE_CHAP_END_REWARD =   0x09000000;
    public static final int AD_TYPE_CHAP_END =          0x06000000;
    public static final int AD_TYPE_BOOK_DETAIL_PREFACE = 0x04000000;
    public static final int AD_TYPE_READ_PREFACE =      0x03000000;
    public static final int AD_TYPE_CHAP_END_READ_SIGN =0x0D000000;
}
