package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mark that follows a swipe to close the reader: it grows with how far the swipe went (rate
 * 0 to 100).
 */
public class ReadCloseAnimView extends View {

    private float mRate;

    public ReadCloseAnimView(Context context) {
        super(context);
    }

    public ReadCloseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRate(float rate) {
        mRate = Math.max(0F, Math.min(100F, rate));
        setScaleX(mRate / 100F);
        setScaleY(mRate / 100F);
    }
}
