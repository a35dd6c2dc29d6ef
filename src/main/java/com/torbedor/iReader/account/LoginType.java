package com.torbedor.iReader.account;

/**
 * Login methods stored as ordinal integers; reordering or inserting constants changes the stored
 * values.
 */
public enum LoginType {
    Phone, PlatformPhone, ThirdPlatformWeixin, ThirdPlatformQQ, ThirdPlatformWeibo, TikTok,
    BundPhone, ChangePhoneNew, ChangePwd, NeedBindPhone, NeedVerify;

    public int getValue() {
        return ordinal();
    }

    /**
     * Valid values run from 0 to 10; any other value, such as -1 or 11, falls back to Phone.
     */
    public static LoginType valueOf(int value) {
        LoginType[] types = values();
        return value >= 0 && value < types.length ? types[value] : Phone;
    }
}
