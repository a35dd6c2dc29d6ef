// Stand-in for the telrono ad SDK's json2view view model: the style values of one view, read
// from the ad's layout JSON, and the ad it shows.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

public interface IView {
    AdsObject getAdsObject();

    String getData();

    String getDefaultData();

    String getGravity();

    String getRadius();

    String getStrokeWidth();

    String getBackground();

    String getSupportLandPage();
}
