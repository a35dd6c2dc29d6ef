package com.torbedor.iReader.View.box;

/**
 * 拖动条一端的步进按钮：显示一个图标或一段文字，点一下进度加上 mAliquotValue（负数为减）
 */
public class Aliquot {

    /** mSide 的取值：左端 */
    public static final int SIDE_LEFT = 1;
    /** mSide 的取值：右端 */
    public static final int SIDE_RIGHT = 0;

    public String mText;
    public int mImageId;
    public int mSide;
    public int mTextSize;
    public int mTextColor;
    public int mAliquotValue;

    public Aliquot(int imageId, int textSize, int side) {
        this("", imageId, side, textSize, 0);
    }

    public Aliquot(String text, int imageId, int side, int textSize, int textColor) {
        mText = text;
        mImageId = imageId;
        mSide = side;
        mTextSize = textSize;
        mTextColor = textColor;
    }
}
