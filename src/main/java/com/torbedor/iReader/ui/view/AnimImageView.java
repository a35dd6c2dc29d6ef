package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A cover picture: shows its default picture until the cover is loaded into it, and keeps its
 * height at a fixed ratio of its width.
 */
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

    /**
     * Height over width, e.g. 1.33 for a 3:4 cover; 0 lets the layout decide.
     */
    public void setHWRatio(float ratio) {
        mHWRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHWRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * mHWRatio));
        }
    }
}
