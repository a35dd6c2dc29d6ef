/*
 * Holds the links an ad click can lead to, namely a click URL, a deep link, a fallback link, a
 * plain URL and a download link, each settable as a public field or through its accessor.
 */
package com.velrizo.sdk.core.params.clickinfo;

public class ClickUrls {
    //点击参数 需要解析 广告的操作路由
    public String clickUrl;
    //路由 主：深度链接拉起逻辑
    public String deepLink;
    //路由 备：应用宝后的备用跳转方案
    public String fallbackUrl;
    //下载地址
    public String url;
    //聚合广告的app下载最终链接地址
    public String downloadUrl;


    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }


    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * url has no setter, so callers assign the public field directly to set it.
     */
    public String getUrl() {
        return this.url;
    }


    /**
     * A fallbackUrl set here is returned as it is by getFallbackUrl.
     */
    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }
}
