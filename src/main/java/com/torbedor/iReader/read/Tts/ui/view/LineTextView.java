package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView subclass that adds only the single-Context constructor.
 */
public class LineTextView extends TextView {

    public LineTextView(Context context) {
        super(context);
    }
}
