/*
 * Holds, in final fields, what drawing a video ad needs: a rectangle from (leftX, leftY) to
 * (rightX, rightY), four corner values, the video frame and play-button bitmaps, and a flag for
 * drawing a default rectangle.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.graphics.Bitmap;

public class VideoDrawingCacheEntity {

    private final float leftX;
    private final float leftY;
    private final float rightX;
    private final float rightY;
    private final float[] corners;
    private final Bitmap videoBitmap;
    private final Bitmap playBtnBitmap;
    private final boolean drawDefaultRect;

    public VideoDrawingCacheEntity(float leftX, float leftY, float rightX, float rightY, float[] corners,
                                   Bitmap videoBitmap, Bitmap playBtnBitmap, boolean drawDefaultRect) {
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
        // A null corners array becomes four zeros, so the corner getters return 0 instead of
        // throwing; a given array is kept as is, not copied, and must hold at least four values.
        this.corners = corners == null ? new float[4] : corners;
        this.videoBitmap = videoBitmap;
        this.playBtnBitmap = playBtnBitmap;
        this.drawDefaultRect = drawDefaultRect;
    }

    public float getLeftX() {
        return leftX;
    }

    public float getLeftY() {
        return leftY;
    }

    public float getRightX() {
        return rightX;
    }

    public float getRightY() {
        return rightY;
    }

    /**
     * Corner values are read by index: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
     */
    public float getLeftTopCorner() {
        return corners[0];
    }

    public float getRightTopCorner() {
        return corners[1];
    }

    public float getLeftBottomCorner() {
        return corners[2];
    }

    public float getRightBottomCorner() {
        return corners[3];
    }

    public Bitmap getVideoBitmap() {
        return videoBitmap;
    }

    public Bitmap getPlayBtnBitmap() {
        return playBtnBitmap;
    }

    public boolean isDrawDefaultRect() {
        return drawDefaultRect;
    }
}
