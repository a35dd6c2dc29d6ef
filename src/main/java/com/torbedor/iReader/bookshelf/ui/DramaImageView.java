package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

public class DramaImageView extends BookImageView {

    public DramaImageView(Context context) {
        super(context);
        mDrawDramaMark = true;
    }

    public DramaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawDramaMark = true;
    }
}
