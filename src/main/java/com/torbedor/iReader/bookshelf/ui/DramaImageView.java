package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 短剧书架上的一格：与书封相同，只是不在书架上（封面画短剧角标）
 */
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
