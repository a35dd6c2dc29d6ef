// Stand-in for the telrono ad SDK's ad model wrapper: the display values of one ad.
package com.telrono.advlib.core;

import android.util.Pair;

import java.util.List;

public abstract class AdModelWrapper {
    public abstract String getQMLogo();

    public abstract String getDesc();

    public abstract String getAppName();

    public abstract String getAppPackageName();

    public abstract String getAppLogoUrl();

    public abstract int getMaterialType(boolean resolve);

    public abstract List<String> getImageUrls();

    public abstract int getVideoDuration();

    public abstract int getPutType();

    public abstract int getInteractionType();

    public abstract AppInformation getAppInformation();

    public abstract Pair<Integer, Integer> getMediaSize();

    public abstract String getTitle();
}
