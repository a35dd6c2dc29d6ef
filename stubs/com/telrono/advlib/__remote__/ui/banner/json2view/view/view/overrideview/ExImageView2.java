// Stand-in for the telrono ad SDK's image view of an ad layout; it keeps the style values it is
// given.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.widget.ImageView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

public class ExImageView2 extends ImageView {
    private AdsObject adsObject;
    private float radius;
    private boolean autoPlay = true;
    private boolean enableCircleBorder;
    private String circleOutborderColor;
    private float circleOutborderWidth;
    private boolean disableClipcanvas;
    private int excludeCorner;

    public ExImageView2(Context context) {
        super(context);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setmAdsObject(AdsObject adsObject) {
        this.adsObject = adsObject;
    }

    public void playSetting(boolean autoPlay, boolean loop) {
        this.autoPlay = autoPlay;
    }

    public void setEnableCircleBorder(boolean enable) {
        this.enableCircleBorder = enable;
    }

    public void setCircleOutborderColor(String color) {
        this.circleOutborderColor = color;
    }

    public void setCircleOutborderWidth(float width) {
        this.circleOutborderWidth = width;
    }

    public void setDisableClipcanvas(boolean disable) {
        this.disableClipcanvas = disable;
    }

    public void setExcludeCorner(int corner) {
        this.excludeCorner = corner;
    }
}
