/*
 * Text view that flips its selected state on each click and shows that state by switching between
 * two fixed text colors.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SelectedTextView extends TextView {

    public SelectedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
    }

    /**
     * Overridden so the color follows the state, whether it changes through a click or through a
     * direct setSelected call.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? 0xFFFF6633 : 0xFF666666);
    }
}
