/*
 * Configures a RelativeLayout from its JSON description. It runs the inherited property setup,
 * then applies an optional gravity and finally calls the inherited setAutoFitHeight.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util.MGravity;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IRelativeLayout;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;

public class RelativeLayoutHelper extends ViewHelper {

    public IRelativeLayout iRelativeData;
    public RelativeLayout relativeLayout;

    public RelativeLayoutHelper(IView baseView, View view) {
        super(baseView, view);
        iRelativeData = (IRelativeLayout) baseView;
        relativeLayout = (RelativeLayout) view;
    }


    @Override
    public void setViewProperties() {
        super.setViewProperties();
        String gravity = baseView.getGravity();

        if (!TextUtils.isEmpty(gravity)) {
            // MGravity turns the gravity text into the int flag that RelativeLayout.setGravity
            // takes. An empty gravity leaves the layout's current gravity alone.
            relativeLayout.setGravity(MGravity.getGravityInt(gravity));
        }
        setAutoFitHeight();

    }



}
