/*
 * Shows an image through a matrix that the user drags with one finger, then renders the result to
 * a bitmap. setInitalScale must be called before setStartingPosition, which resets the matrix to
 * that scale centred on a point. Touch moves then add translations to the same matrix, and
 * getImageBitmap draws the drawable through it.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class UploadIconImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1;
    private Rect mBorderRect;
    private float mLastX;
    private float mLastY;

    public UploadIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes ImageView apply setImageMatrix as given instead of fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    public void setInitalScale(float scale) {
        mScale = scale;
    }

    public void setBorderRect(Rect borderRect) {
        mBorderRect = borderRect;
    }

    public void setStartingPosition(float centerX, float centerY) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mMatrix.reset();
        mMatrix.postScale(mScale, mScale);
        // Centres the scaled image on the point. For example, a 400x300 image at scale 2 with
        // centre (540, 960) gets offset (140, 660).
        mMatrix.postTranslate(centerX - drawable.getIntrinsicWidth() * mScale / 2, centerY - drawable.getIntrinsicHeight() * mScale / 2);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // Returning true on down is needed to receive the move events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the finger's change since the last event, then stores the new position
                // as the base for the next move.
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                setImageMatrix(mMatrix);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        // Before layout, the border rect's right and bottom edges serve as the size. With neither
        // available, the size is 0 and null is returned.
        int width = getWidth() > 0 ? getWidth() : (mBorderRect == null ? 0 : mBorderRect.right);
        int height = getHeight() > 0 ? getHeight() : (mBorderRect == null ? 0 : mBorderRect.bottom);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Uses the same matrix as the screen, so the bitmap covers the whole view area as shown,
        // not only the border rect.
        canvas.concat(mMatrix);
        drawable.draw(canvas);
        return bitmap;
    }
}
