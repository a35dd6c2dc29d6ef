/*
 * PopupWindow built around a given content view, adding no behaviour of its own.
 */
package com.torbedor.iReader.guide;

import android.view.View;
import android.widget.PopupWindow;

public class GuidePopupWindow extends PopupWindow {

    public GuidePopupWindow(View contentView) {
        super(contentView);
    }
}
