/*
 * Applies a chosen Typeface to text paint for both drawing and measuring, so measured width
 * matches what is drawn. If the paint's current typeface has bold or italic that the new one
 * lacks, these are faked with fake bold text and a -0.25 skew.
 */
package com.torbedor.iReader.tools;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * 解决字体没有Bold样式，TextView的setTypeface无法强行设置粗体<br/><br/>
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    public final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    /**
     * 解决某些字体没有Bold样式，无法强行设置粗体
     */
    public static void applyCustomTypeFace(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // 需要设置的style
        int newStyle = tf.getStyle();

        // These are style bits the old typeface has and the new one lacks. For example, old
        // BOLD_ITALIC (3) and new NORMAL (0) give 3, so both bold and skew are faked; old BOLD and
        // new BOLD give 0.
        int fake = oldStyle & ~newStyle;
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
