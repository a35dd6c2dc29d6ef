/*
 * ImageView for book covers that always stretches its image to fill the view, can show a default
 * cover drawable and can fade a new bitmap in.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;

public class CoverView extends ImageView {

    public static final long FADE_DURATION = 300;

    public CoverView(Context context) {
        super(context);
        // FIT_XY is set in every constructor, so covers fill the view whatever their aspect ratio.
        setScaleType(ScaleType.FIT_XY);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setCoverDefault() {
        setImageResource(R.drawable.book_cover_default);
    }

    /**
     * The bitmap is set first, then the view fades from fully transparent to opaque over
     * FADE_DURATION milliseconds.
     */
    public void setImageBitmap(Bitmap bitmap, boolean anim) {
        setImageBitmap(bitmap);
        if (anim) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_DURATION);
            startAnimation(fadeIn);
        }
    }
}
