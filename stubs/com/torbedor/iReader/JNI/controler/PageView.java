// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the view over a laid-out page on which the reader places ad views.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class PageView extends FrameLayout {

    public interface AdPageVideoBitmapCallback {

        boolean drawVideoBitmap(Canvas canvas, int index);

        boolean isNeedDrawVideoBitmap(int index);
    }

    public AdPageVideoBitmapCallback mVideoBitmapCallback;
    public int mPageIndex;

    public PageView(Context context) {
        super(context);
    }

    public void setAdPageVideoBitmapCallback(AdPageVideoBitmapCallback callback) {
        mVideoBitmapCallback = callback;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mVideoBitmapCallback != null && mVideoBitmapCallback.isNeedDrawVideoBitmap(mPageIndex)) {
            mVideoBitmapCallback.drawVideoBitmap(canvas, mPageIndex);
        }
    }
}
