// Stand-in for the velrizo ad SDK core's ad types.
package com.velrizo.sdk.core.engine.ads.base.model;

public enum CoreAdType {
    UNKNOWN, BANNER, SPLASH, INTERSTITIAL, INFORMATION_FLOW, REWARD_VIDEO, FULL_SCREEN_VIDEO
}
