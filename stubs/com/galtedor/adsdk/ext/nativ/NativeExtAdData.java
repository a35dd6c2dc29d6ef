// Stand-in for the galtedor ad SDK's ad data that an ext adapter fills for the SDK's core.
package com.galtedor.adsdk.ext.nativ;

import android.content.Context;

import com.jd.ad.sdk.core.an.JadNativeAd;

/**
 * Keeps only the title and description; the constructor and the other setters have empty bodies.
 */
public class NativeExtAdData {

    public String title;
    public String description;

    public NativeExtAdData(Context context) {
    }

    public void setMute(boolean mute) {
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
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setAction(String action) {
    }

    public void setInteractType(int interactType) {
    }

    public void setUpType(int upType) {
    }

    public void setNativeType(int nativeType) {
    }

    public void setJdNativeData(JadNativeAd jdNativeData) {
    }
}
