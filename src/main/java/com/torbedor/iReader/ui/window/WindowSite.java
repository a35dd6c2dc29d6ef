/*
 * Window that places an optional body view in a fixed pixel rectangle, using left and top margins
 * for x and y, and sets its pivot as fractions of that size.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class WindowSite extends AbsWindow {

    public final int mX;
    public final int mY;
    public final int mWidth;
    public final int mHeight;
    /**
     * Fractions of the body size; the defaults put the pivot at bottom center.
     */
    public float mPivotY = 1F;
    public float mPivotX = 0.5F;
    public View mBodyView;

    public WindowSite(Context context, int x, int y, int width, int height) {
        super(context);
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    public void setBodyView(View body) {
        mBodyView = body;
    }

    @Override
    public boolean isNeedShadow() {
        return false;
    }

    @Override
    public void build(int type) {
        super.build(type);
        // Without a body view build adds nothing, so setBodyView must come first.
        if (mBodyView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
        params.leftMargin = mX;
        params.topMargin = mY;
        // Example: width 200 and pivotX 0.5 put the pivot 100 px from the left edge.
        mBodyView.setPivotX(mWidth * mPivotX);
        mBodyView.setPivotY(mHeight * mPivotY);
        addView(mBodyView, params);
    }
}
