// Stand-in for the telrono ad SDK's image view of an ad layout; it keeps its radius.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.widget.ImageView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

public class ExImageView2 extends ImageView {
    private float radius;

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
    }

    public void playSetting(boolean autoPlay, boolean loop) {
    }

    public void setEnableCircleBorder(boolean enable) {
    }

    public void setCircleOutborderColor(String color) {
    }

    public void setCircleOutborderWidth(float width) {
    }

    public void setDisableClipcanvas(boolean disable) {
    }

    public void setExcludeCorner(int corner) {
    }
}
