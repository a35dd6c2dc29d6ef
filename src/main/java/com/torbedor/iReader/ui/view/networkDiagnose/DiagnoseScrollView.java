/*
 * Fades a bound ShaderRotateView as the content scrolls. The alpha is 1 minus the vertical scroll
 * offset divided by the view's height, floored at 0.
 */
package com.torbedor.iReader.ui.view.networkDiagnose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DiagnoseScrollView extends ScrollView {

    private ShaderRotateView mRotateView;

    public DiagnoseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindRotateView(ShaderRotateView rotateView) {
        mRotateView = rotateView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The height check avoids dividing by zero before layout. With height 200, t = 50 gives
        // 0.75, and t of 200 or more gives 0.
        if (mRotateView != null && mRotateView.getHeight() > 0) {
            mRotateView.setAlpha(Math.max(0f, 1f - (float) t / mRotateView.getHeight()));
        }
    }
}
