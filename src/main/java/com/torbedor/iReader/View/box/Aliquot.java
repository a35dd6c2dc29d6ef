/*
 * Plain data holder for an item at one end of a Line_SeekBar: its text or image, its side, text
 * size and colour, and the step applied when that end is tapped.
 */
package com.torbedor.iReader.View.box;

public class Aliquot {

    public static final int SIDE_LEFT = 1;
    public static final int SIDE_RIGHT = 0;

    public String mText;
    public int mImageId;
    public int mSide;
    public int mTextSize;
    public int mTextColor;
    /**
     * Neither constructor sets this, so it stays 0 until assigned; Line_SeekBar.step adds it to
     * the current value.
     */
    public int mAliquotValue;

    /**
     * Note the argument order: textSize comes before side here but after it in the full
     * constructor. Text is empty and colour is 0, which makes Line_SeekBar fall back to its own
     * colour.
     */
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
