/*
 * An ImageView that zooms its image by pinch. Touches passed to handleTouch feed a
 * ScaleGestureDetector, whose onScale multiplies the running scale, keeps it between 1 and 4, and
 * applies it around the gesture focus through the image matrix. Touches reach the detector only
 * through handleTouch.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PinchImageView extends ImageView {

    public interface onImageViewStateChangeListener {

        void onImageViewShow();

        void onImageViewDismiss();

        void onShareShow();

        void onShareHide();
    }

    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1F;

    public PinchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, a scale of 3 with a factor of 1.5 gives 4.5, which is clamped to 4.
                mScale = Math.max(1F, Math.min(4F, mScale * detector.getScaleFactor()));
                mMatrix.setScale(mScale, mScale, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    public boolean handleTouch(MotionEvent event) {
        return mScaleDetector.onTouchEvent(event);
    }
}
