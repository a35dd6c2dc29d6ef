// Stand-in for the telrono ad SDK's rating view.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.view.View;

public class RatingView extends View {
    public RatingView(Context context) {
        super(context);
    }

    public void setStrokeWidth(int strokeWidth) {
    }

    public void setStartColor(int startColor) {
    }

    public void setEndColor(int endColor) {
    }

    public void setGrade(int grade) {
    }
}
