/*
 * An ImageView drawn through a circular clip. Each onDraw rebuilds the path as a circle centred in
 * the view, with a radius of half the shorter side, so a 100x60 view shows a circle of radius 30.
 * The clip is saved and restored around the superclass drawing.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimateCircleImageView extends ImageView {

    private final Path mClip = new Path();

    public AnimateCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrame(String frameUrl) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        float r = Math.min(getWidth(), getHeight()) / 2F;
        mClip.addCircle(getWidth() / 2F, getHeight() / 2F, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
