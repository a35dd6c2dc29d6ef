/*
 * Keeps one rectangular gallery area and an image count from loadImage, and answers whether a
 * touch falls inside that area. refresh asks LayoutCore to redraw the page only while the count is
 * positive. reset empties both, after which no touch counts as inside and refresh does nothing.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

public class GalleryManager {

    private final LayoutCore mCore;
    private final ScaleGestureDetector mScaleDetector;
    private final Rect mArea = new Rect();
    private int mCount;

    public GalleryManager(Activity activity, LayoutCore core) {
        mCore = core;
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener());
    }

    public ScaleGestureDetector getScaleDetector() {
        return mScaleDetector;
    }

    public void loadImage(Rect area, int type, int index, int count, boolean animate) {
        if (area != null) {
            // A null area keeps the previous rectangle, but the count is still replaced.
            mArea.set(area);
        }
        mCount = count;
    }

    public boolean isInGalleryArea(MotionEvent ev) {
        // The touch point is truncated to ints before the test, and Rect.contains excludes the
        // right and bottom edges, so a touch at x equal to right is outside.
        return mCount > 0 && mArea.contains((int) ev.getX(), (int) ev.getY());
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        return isInGalleryArea(ev);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void refresh() {
        if (mCore != null && mCount > 0) {
            mCore.onRefreshPage(false);
        }
    }

    public void reset() {
        mArea.setEmpty();
        mCount = 0;
    }
}
