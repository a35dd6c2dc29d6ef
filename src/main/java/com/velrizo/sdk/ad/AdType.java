package com.velrizo.sdk.ad;

/**
 * value is the integer code for each type; the two feed kinds are 4 (native) and 6 (express).
 */
public enum AdType {

    UNKNOWN(0), // 未知类型
    BANNER(1), // banner
    SPLASH(2), // splash
    INTERSTITIAL(3), // interstitial
    INFORMATION_FLOW(4), // feed
    REWARD_VIDEO(5), //视频奖励
    INFORMATION_FLOW_EXPRESS(6), //feed
    FULL_SCREEN_VIDEO(7); //全屏视频

    public final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
