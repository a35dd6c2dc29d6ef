// Stand-in for the galtedor ad SDK's ad data that an ext adapter fills for the SDK's core.
package com.galtedor.adsdk.ext.nativ;

import android.content.Context;

import com.jd.ad.sdk.core.an.JadNativeAd;

public class NativeExtAdData {

    public Context context;
    public boolean mute;
    public String title;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public String action;
    public int interactType;
    public int upType;
    public int nativeType;
    public JadNativeAd jdNativeData;

    public NativeExtAdData(Context context) {
        this.context = context;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setInteractType(int interactType) {
        this.interactType = interactType;
    }

    public void setUpType(int upType) {
        this.upType = upType;
    }

    public void setNativeType(int nativeType) {
        this.nativeType = nativeType;
    }

    public void setJdNativeData(JadNativeAd jdNativeData) {
        this.jdNativeData = jdNativeData;
    }
}
