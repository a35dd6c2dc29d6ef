package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.widget.TextView;

/**
 * 听书播放页的章节名：多行居中的文字
 */
public class LineTextView extends TextView {

    public LineTextView(Context context) {
        super(context);
    }
}
