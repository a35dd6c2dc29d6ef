// Stand-in for the telrono ad SDK's json2view model of a download bar.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

public interface IDownloadBar2 extends IView {
    String getStyle();

    String getTextColor();

    String getTextSize();

    String getTextStyle();

    String getDefaultText();

    String getProgressBgColor();

    String getProgressColor();

    String getPendingStyle();

    String getDownloadingText();

    String getGradientColors();

    String getForceBold();

    String getDirectDownload();

    String getWithoutControl();
}
