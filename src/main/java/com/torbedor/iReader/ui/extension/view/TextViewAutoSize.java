package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewAutoSize extends TextView {

    public TextViewAutoSize(Context context) {
        super(context);
    }

    public TextViewAutoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
