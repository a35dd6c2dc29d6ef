/*
 * Forwards this FrameLayout's window attach, detach and size changes to one SurfaceListener as
 * surface-style callbacks. Each surfaceChanged call passes a null holder and format 0, so
 * listeners may only rely on the width and height.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

public class BookView extends FrameLayout {

    public interface SurfaceListener {

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    private SurfaceListener mSurfaceListener;

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceListener(SurfaceListener listener) {
        mSurfaceListener = listener;
        // A listener set after layout has already happened gets one surfaceChanged call at once
        // with the current size, because onSizeChanged will not fire again until the size changes.
        if (listener != null && getWidth() > 0 && getHeight() > 0) {
            listener.surfaceChanged(null, 0, getWidth(), getHeight());
        }
    }

    public void setCallOnJNIEventBookOpenSuccess(boolean opened) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceCreated();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceDestroyed();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, so the listener never sees a 0 by 0 surface, for example while
        // the view is collapsed.
        if (mSurfaceListener != null && w > 0 && h > 0) {
            mSurfaceListener.surfaceChanged(null, 0, w, h);
        }
    }
}
