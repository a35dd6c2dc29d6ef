package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SimilarFloatView extends TextView {

    public SimilarFloatView(Context context) {
        super(context);
    }

    public SimilarFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
