// Stand-in for the telrono ad SDK's json2view model of an image view.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

public interface IExImageView2 extends IView {
    String getAutoPlay();

    String getCircleOutBorder();

    String getDisableClipCanvas();

    String getGrayImage();

    String getExcludeCorner();

    String getDefaultUrl();

    String getScaleType();
}
