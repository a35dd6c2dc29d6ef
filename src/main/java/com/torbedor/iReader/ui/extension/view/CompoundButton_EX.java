/*
 * A CompoundButton whose setColorStateList uses text colour 0xFF9E9E9E when checked and 0xFFFF6F2D
 * in every other state, since the empty state set matches anything the first entry does not.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CompoundButton_EX extends CompoundButton {

    public CompoundButton_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorStateList() {
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{0xFF9E9E9E, 0xFFFF6F2D}));
    }
}
