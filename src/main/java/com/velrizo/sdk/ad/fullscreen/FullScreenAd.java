/*
 * Loaded full-screen video ad: show() displays it, destroy() releases it, extras expose raw data.
 */
package com.velrizo.sdk.ad.fullscreen;

import java.util.Map;

public interface FullScreenAd {
    /**
     * 获取广告对象
     */
    Object getAdObject();

    /**
     * 获取广告额外数据
     */
    Map<String, Object> getExtraData();

    void show();

    void destroy();
}
