package com.torbedor.iReader.module.idriver.ad;

import android.graphics.Bitmap;

/**
 * 视频广告在页面上的一帧截图：画在哪（左上、右下两点）、四个角的圆角、截图和播放按钮；
 * 还没有截图时 drawDefaultRect 为 true，只画占位框
 */
public class VideoDrawingCacheEntity {

    private final float leftX;
    private final float leftY;
    private final float rightX;
    private final float rightY;
    private final float[] corners;
    private final Bitmap videoBitmap;
    private final Bitmap playBtnBitmap;
    private final boolean drawDefaultRect;

    /**
     * corners 依次是左上、右上、左下、右下的圆角半径
     */
    public VideoDrawingCacheEntity(float leftX, float leftY, float rightX, float rightY, float[] corners,
                                   Bitmap videoBitmap, Bitmap playBtnBitmap, boolean drawDefaultRect) {
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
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
