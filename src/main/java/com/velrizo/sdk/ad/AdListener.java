package com.velrizo.sdk.ad;

/**
 * Base for every ad-type listener; errors during display arrive here too.
 */
public interface AdListener {

    /**
     * 广告请求出错(含广告展示出错)
     * 
     * @param error
     */
    void onAdError(AdError error);
}
