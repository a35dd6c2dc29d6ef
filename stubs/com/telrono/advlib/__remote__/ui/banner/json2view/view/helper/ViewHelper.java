// Stand-in for the telrono ad SDK's json2view base view helper: applies a view model's common
// style values (background) to its view.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;

public class ViewHelper {
    public IView baseView;
    public View view;

    public ViewHelper(IView baseView, View view) {
        this.baseView = baseView;
        this.view = view;
    }

    public void setViewProperties() {
        setBackground(view);
    }

    public void setBackground(View view) {
        String background = baseView.getBackground();
        if (!TextUtils.isEmpty(background)) {
            try {
                view.setBackgroundColor(Color.parseColor(background));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    // The stand-in keeps the layout's height (the SDK sizes it from the style's aspect ratio).
    public void setAutoFitHeight() {
    }
}
