package com.torbedor.iReader.guide;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 引导气泡用的弹窗，内容 View 由调用方给出
 */
public class GuidePopupWindow extends PopupWindow {

    public GuidePopupWindow(View contentView) {
        super(contentView);
    }
}
