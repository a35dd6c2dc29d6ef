/*
 * Bundles the drawing parameters for a page: colours, background image, font, infobar sizes,
 * margins and paddings. Config_Read.buildRenderConfig supplies all sizes in pixels. The
 * constructor takes the appearance values, while margins and paddings stay zero unless setMargin
 * and setPadding are called. No other method changes the object after construction.
 */
package com.torbedor.iReader.read.Core;

public class RenderConfig {

    private int mBgColor;
    private String mBgImgPath;
    /**
     * Stored exactly as given and never checked against the path. buildRenderConfig sets it only
     * when the path is non-empty.
     */
    private boolean mUseBgImgPath;
    private int mFontColor;
    private String mFontFamily;
    private int mFontSize;
    /**
     * Separate from mFontSize: buildRenderConfig passes a fixed 0.16-inch size here and the user's
     * size in mFontSize.
     */
    private int mDefFontSize;
    private int mInfobarFontSize;
    private int mInfoBarHeight;
    private int mInfoBarTopHeight;
    /**
     * The four margins and four paddings below are zero until their setters run.
     */
    private int mMarginLeft;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginBottom;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    public RenderConfig(int bgColor, String bgImgPath, boolean useBgImgPath, int fontColor, String fontFamily,
                        int fontSize, int defFontSize, int infobarFontSize, int infoBarHeight, int infoBarTopHeight) {
        mBgColor = bgColor;
        mBgImgPath = bgImgPath;
        mUseBgImgPath = useBgImgPath;
        mFontColor = fontColor;
        mFontFamily = fontFamily;
        mFontSize = fontSize;
        mDefFontSize = defFontSize;
        mInfobarFontSize = infobarFontSize;
        mInfoBarHeight = infoBarHeight;
        mInfoBarTopHeight = infoBarTopHeight;
    }

    /**
     * Arguments go left, top, right, bottom. buildRenderConfig passes one layout margin for all
     * four.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
    }

    /**
     * buildRenderConfig passes mPaddingLR for both left and right.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public String getBgImgPath() {
        return mBgImgPath;
    }

    public boolean isUseBgImgPath() {
        return mUseBgImgPath;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getDefFontSize() {
        return mDefFontSize;
    }

    public int getInfobarFontSize() {
        return mInfobarFontSize;
    }

    public int getInfoBarHeight() {
        return mInfoBarHeight;
    }

    public int getInfoBarTopHeight() {
        return mInfoBarTopHeight;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }
}
