/*
 * Center-cropped image view that can set its height from its measured width using a
 * height-to-width ratio.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimImageView extends ImageView {

    private float mHWRatio;

    public AnimImageView(Context context) {
        this(context, null);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setDefBitmap(int resId) {
        setImageResource(resId);
    }

    public void setHWRatio(float ratio) {
        mHWRatio = ratio;
        // Measurement has to run again before the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0, the default, keeps normal measuring. Width 300 with ratio 1.4 gives height
        // 420.
        if (mHWRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * mHWRatio));
        }
    }
}
