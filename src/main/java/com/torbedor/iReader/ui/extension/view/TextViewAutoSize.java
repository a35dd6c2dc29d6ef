package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 字体设置窗口里的预览文字
 */
public class TextViewAutoSize extends TextView {

    public TextViewAutoSize(Context context) {
        super(context);
    }

    public TextViewAutoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
