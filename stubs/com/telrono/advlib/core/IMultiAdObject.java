// Stand-in for the telrono ad SDK's multi-ad object: one ad of a multi-ad request.
package com.telrono.advlib.core;

import android.util.Pair;

import java.util.List;

public abstract class IMultiAdObject {
    public abstract String getQMLogo();

    public abstract void winNotice(int auctionSecondPrice);

    public abstract void lossNotice(int auctionPrice, String lossType, String winBidder);

    public abstract String getDesc();

    public abstract String getAppName();

    public abstract String getAppPackageName();

    public abstract String getAppLogoUrl();

    public abstract int getMaterialType();

    public abstract List<String> getImageUrls();

    public abstract int getVideoDuration();

    public abstract int getPutType();

    public abstract int getInteractionType();

    public abstract AppInformation getAppInformation();

    public abstract int getECPM();

    public abstract Pair<Integer, Integer> getMediaSize();

    public abstract String getTitle();
}
