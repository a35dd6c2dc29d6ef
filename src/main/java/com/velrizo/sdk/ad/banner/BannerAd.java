/*
 * Banner delivered to BannerAdListener.onAdLoaded; the caller shows it, optionally inside its own
 * container, then calls destroy().
 */
package com.velrizo.sdk.ad.banner;

import android.view.ViewGroup;

import java.util.Map;

public interface BannerAd {
    /**
     * 获取广告对象
     */
    Object getAdObject();

    /**
     * 获取广告额外数据
     */
    Map<String, Object> getExtraData();

    /**
     * 显示广告
     */
    void show();

    /**
     * 绑定banner
     */
    void showInContainer(ViewGroup container);

    void destroy();
}
