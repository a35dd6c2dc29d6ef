// Stand-in for the telrono ad SDK's json2view text view helper.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.view.View;

import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;

public class TextViewHelper extends ViewHelper {
    public TextViewHelper(IView baseView, View view) {
        super(baseView, view);
    }
}
