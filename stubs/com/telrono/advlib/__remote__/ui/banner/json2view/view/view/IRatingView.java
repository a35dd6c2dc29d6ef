// Stand-in for the telrono ad SDK's json2view model of a rating view.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

public interface IRatingView extends IView {
    String getPaintStrokeWidth();

    String getPaintStartColor();

    String getPaintEndColor();
}
