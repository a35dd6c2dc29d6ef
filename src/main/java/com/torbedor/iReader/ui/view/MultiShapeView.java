/*
 * Center-cropped image view drawn inside a rounded rectangle, with a default bitmap as a fallback.
 * It can also track exposure for a BookEvent: it stores the time the view is attached and the time
 * of the first draw whose top edge on screen sits at or below eventExposeFixY.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.tools.Util;

public class MultiShapeView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private Bitmap defaultBitmap;
    private GradientDrawable coverDrawable;
    private BookEvent exposeEvent;
    private int eventExposeFixY;

    public MultiShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImageDefault(Bitmap bitmap) {
        defaultBitmap = bitmap;
        // The default is shown only when no image and no cover drawable are set, so it never
        // overwrites a loaded cover.
        if (getDrawable() == null && coverDrawable == null) {
            setImageBitmap(bitmap);
        }
    }

    public void resetCover() {
        coverDrawable = null;
        setImageBitmap(defaultBitmap);
    }

    public void setCoverDrawable(GradientDrawable drawable) {
        coverDrawable = drawable;
        setImageDrawable(drawable);
    }

    public void setExposeEvent(BookEvent event) {
        exposeEvent = event;
    }

    public void setmEventExposeFixY(int y) {
        eventExposeFixY = y;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (exposeEvent != null) {
            exposeEvent.setAttachToWindowTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A last expose time of 0 marks the event as not yet exposed, so only the first qualifying
        // draw is recorded.
        if (exposeEvent != null && exposeEvent.getLastExposeTime() == 0) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // location[1] is the view's top on screen. With a fix of 200, a top at 150 records
            // nothing and a top at 250 records the time.
            if (location[1] >= eventExposeFixY) {
                exposeEvent.setLastExposeTime(System.currentTimeMillis());
            }
        }
        float radius = Util.dipToPixel2(4);
        rect.set(0, 0, getWidth(), getHeight());
        // The path is rebuilt on each draw so that it follows the current size.
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore limit the clip to the image drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
