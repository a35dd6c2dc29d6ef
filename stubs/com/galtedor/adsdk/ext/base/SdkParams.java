// Stand-in for the galtedor ad SDK's request parameters, which its core (not here) fills before it
// calls an ext adapter.
package com.galtedor.adsdk.ext.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one ad request's values in public fields that the getters read back; adCount starts at 1,
 * and the container width is 0 when there is no container.
 */
public class SdkParams {

    public Context context;
    public String appId;
    public String appName;
    public String posId;
    public String oaid;
    public String banKeyWord;
    public ViewGroup viewContainer;
    public View skipView;
    public int adCount = 1;
    public int floorPrice;
    public int finalPrice;
    public int orientation;
    public int splashType;
    public boolean mute;

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPosId() {
        return posId;
    }

    public String getOaid() {
        return oaid;
    }

    public String getBanKeyWord() {
        return banKeyWord;
    }

    public ViewGroup getViewContainer() {
        return viewContainer;
    }

    public int getViewContainerWidth() {
        return viewContainer == null ? 0 : viewContainer.getWidth();
    }

    public View getSkipView() {
        return skipView;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getFloorPrice() {
        return floorPrice;
    }

    public int getFinalPrice() {
        return finalPrice;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getSplashType() {
        return splashType;
    }

    public boolean isMute() {
        return mute;
    }
}
