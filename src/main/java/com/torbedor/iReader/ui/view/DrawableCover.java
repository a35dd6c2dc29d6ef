/*
 * Drawable that paints a default bitmap and, over it, a cover bitmap whose alpha can fade from 0
 * to 255 over FADE_MILLIS. setCoverAnim starts the fade and setCover shows a cover at once.
 * resetAnim and resetDefaultBitmap drop the cover so that only the default shows.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableCover extends Drawable {

    public static final int FADE_MILLIS = 300;

    public String mCoverPath;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mCover;
    private Bitmap mDefault;
    /**
     * Alpha of the cover, from 0 to 255. At 255 the cover is fully shown and the default is no
     * longer drawn.
     */
    private int mCoverAlpha = 255;

    public DrawableCover(Context context, Bitmap cover, Bitmap defaultCover, String bookName, int bookType) {
        // Only the two bitmaps are kept; draw chooses between them.
        mCover = cover;
        mDefault = defaultCover;
    }

    public void setCover(Bitmap cover) {
        mCover = cover;
        mCoverAlpha = 255;
    }

    public void setCoverAnim(Bitmap cover, final ImageView view) {
        mCover = cover;
        // Integer values step from 0 to 255 over 300 ms. Each update redraws both this drawable
        // and the given view.
        ValueAnimator fade = ValueAnimator.ofInt(0, 255).setDuration(FADE_MILLIS);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCoverAlpha = (Integer) animation.getAnimatedValue();
                invalidateSelf();
                view.invalidate();
            }
        });
        fade.start();
    }

    public void resetAnim(ImageView view) {
        mCover = null;
        mCoverAlpha = 255;
        view.invalidate();
    }

    public BitmapDrawable getCoverDrawable() {
        // Returns a new wrapper on each call, or null when no cover is set.
        return mCover == null ? null : new BitmapDrawable(null, mCover);
    }

    public Bitmap getBackground() {
        return mDefault;
    }

    public void resetDefaultBitmap(Bitmap defaultCover) {
        mDefault = defaultCover;
        // Does not invalidate, so the new default shows at the next draw.
        mCover = null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The default is drawn only while there is no cover or the cover is still fading in; once
        // the cover is fully opaque it hides the default. Recycled bitmaps are skipped rather than
        // drawn.
        if (mDefault != null && !mDefault.isRecycled() && (mCover == null || mCoverAlpha < 255)) {
            mPaint.setAlpha(255);
            canvas.drawBitmap(mDefault, null, bounds, mPaint);
        }
        if (mCover != null && !mCover.isRecycled()) {
            mPaint.setAlpha(mCoverAlpha);
            canvas.drawBitmap(mCover, null, bounds, mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // When no default is set, -1 reports that there is no intrinsic size.
        return mDefault == null ? -1 : mDefault.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDefault == null ? -1 : mDefault.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
