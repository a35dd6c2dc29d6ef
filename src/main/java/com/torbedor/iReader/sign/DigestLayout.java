package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 书架头上的今日书摘区（签到卡片的位置）；书摘内容由书架头放进来
 */
public class DigestLayout extends FrameLayout {

    public DigestLayout(Context context) {
        super(context);
    }

    public DigestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
