/*
 * Handle for one loaded splash ad, which can be shown on its own or inside a container the caller
 * supplies, and which reports extra data and the absolute time at which it expires.
 */
package com.velrizo.sdk.ad.splash;

import android.view.ViewGroup;

import java.util.Map;

/**
 * 开屏广告
 */
public interface SplashAd {
    /**
     * 显示广告
     */
    void show();

    /**
     * Shows the ad inside the given view group rather than with show().
     */
    void showInContainer(ViewGroup viewGroup);

    /**
     * 获取额外数据
     */
    Map<String, Object> getExtraData();

    /**
     * 广告实际过期的时间绝对时间戳
     */
    long getAdExpireTimestamp();
}
