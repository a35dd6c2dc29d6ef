/*
 * A text view styled as a rounded, outlined chip. setTwsStyle builds a new background on each
 * call, and both the outline color and the selected state follow the selected flag.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class TwsVoiceTextView extends TextView {

    private static final int SELECT_COLOR = 0xFFE8554D;
    private static final int NORMAL_COLOR = 0x33FFFFFF;

    public TwsVoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTwsStyle(boolean isMachineVoice, boolean selected) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Util.dipToPixel2(15));
        background.setStroke(Util.dipToPixel2(1), selected ? SELECT_COLOR : NORMAL_COLOR);
        setBackground(background);
        setSelected(selected);
        int padding = Util.dipToPixel2(12);
        // Right padding doubles to 24dip for machine voices while left padding stays 12dip. Top
        // and bottom padding are kept.
        setPadding(padding, getPaddingTop(), isMachineVoice ? padding * 2 : padding, getPaddingBottom());
    }
}
