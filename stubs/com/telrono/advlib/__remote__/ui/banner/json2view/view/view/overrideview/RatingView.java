// Stand-in for the telrono ad SDK's rating view; it keeps the grade and paint values it is given.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.view.View;

public class RatingView extends View {
    private int strokeWidth;
    private int startColor;
    private int endColor;
    private int grade;

    public RatingView(Context context) {
        super(context);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
