/*
 * Animates a book cover between a rectangle on screen and the full view. startAnim records the
 * cover rectangle in mFrom and drives a progress value from 0 to 1, while each endAnim overload
 * drives it back from 1 to 0, first moving mFrom to mFirstPoint when one is set. Each frame
 * interpolates mCurrent between mFrom and the view bounds, and onDraw fills it with the cover
 * bitmap or a colour. clearCache cancels the animation, clears the cover, point and rectangle, and
 * hides the view.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

public class OpenBookView extends View {
    public static final int DURATION = 300;

    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final RectF mFrom = new RectF();
    public final RectF mCurrent = new RectF();
    public Bitmap mCover;
    public int mCoverColor;
    public Point mFirstPoint;
    public ValueAnimator mAnimator;

    public OpenBookView(Context context) {
        super(context);
    }

    public void setFirstPoint(Point point) {
        // The point is copied, so later changes to the caller's Point do not move the closing
        // target.
        mFirstPoint = point == null ? null : new Point(point);
    }

    public boolean isFirstPointSetted() {
        return mFirstPoint != null;
    }

    public void startAnim(Animator.AnimatorListener listener, Bitmap cover, int coverWidth, int coverHeight,
                          float x, float y, String bookPath) {
        // Delegates with cover colour 0, which onDraw replaces with its default fill.
        startAnim(listener, cover, coverWidth, coverHeight, x, y, 0);
    }

    public void startAnim(Animator.AnimatorListener listener, Bitmap cover, int coverWidth, int coverHeight,
                          float x, float y, int coverColor) {
        mCover = cover;
        mCoverColor = coverColor;
        mFrom.set(x, y, x + coverWidth, y + coverHeight);
        setVisibility(VISIBLE);
        run(listener, 0f, 1f);
    }

    public void endAnim(Animator.AnimatorListener listener, Object closedBook) {
        if (mFirstPoint != null) {
            // Keeps the previous cover size; if none was recorded, it uses a quarter of the view's
            // size, for example 270x480 for a 1080x1920 view.
            float width = mFrom.width() > 0 ? mFrom.width() : getWidth() / 4f;
            float height = mFrom.height() > 0 ? mFrom.height() : getHeight() / 4f;
            mFrom.set(mFirstPoint.x, mFirstPoint.y, mFirstPoint.x + width, mFirstPoint.y + height);
        }
        setVisibility(VISIBLE);
        run(listener, 1f, 0f);
    }

    public void endAnim(Animator.AnimatorListener listener, Bitmap cover, int coverWidth, int coverHeight, String bookPath) {
        // A null cover keeps the bitmap set by startAnim.
        if (cover != null) {
            mCover = cover;
        }
        if (mFirstPoint != null) {
            mFrom.set(mFirstPoint.x, mFirstPoint.y, mFirstPoint.x + coverWidth, mFirstPoint.y + coverHeight);
        }
        setVisibility(VISIBLE);
        run(listener, 1f, 0f);
    }

    private void run(Animator.AnimatorListener listener, float from, float to) {
        // A running animation is cancelled first so that two animators never update mCurrent at
        // once; the cancelled animator's listener still receives its cancel and end callbacks.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Left and top move linearly from mFrom toward 0, while right and bottom move
                // toward the view's width and height; for example, a left of 100 at f 0.5 gives
                // 50, and f 1 fills the whole view.
                mCurrent.set(mFrom.left * (1 - f), mFrom.top * (1 - f),
                        mFrom.right + (getWidth() - mFrom.right) * f, mFrom.bottom + (getHeight() - mFrom.bottom) * f);
                invalidate();
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    public void clearCache() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mCover = null;
        mFirstPoint = null;
        mCurrent.setEmpty();
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first animation frame or after clearCache.
        if (mCurrent.isEmpty()) {
            return;
        }
        if (mCover != null && !mCover.isRecycled()) {
            canvas.drawBitmap(mCover, null, mCurrent, mPaint);
        } else {
            // Without a usable bitmap, the rectangle is filled with mCoverColor, or with
            // 0xFFE0E0E0 when that value is 0.
            mPaint.setColor(mCoverColor != 0 ? mCoverColor : 0xFFE0E0E0);
            canvas.drawRect(mCurrent, mPaint);
        }
    }
}
