/*
 * Shows a card styled like a notification: an app icon, a title line, a description line and a
 * fixed "just now" label. The constructor builds the view tree from the bean through setupViews.
 * showAtLocation then slides the card down from above the window. Five seconds later it slides the
 * card back up and dismisses the popup once that animation ends. The bean can be built from an
 * IMultiAdObject or from an ICliBundle, and errors while showing or animating are swallowed.
 */
package com.telrono.advlib.__remote__.business.pushdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrono.advlib.__remote__.core.view.util.DisplayUtils;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.thread.ThreadUtils;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.ExImageView2;
import com.telrono.advlib.__remote__.ui.incite.style.ViewStyleUtils;
import com.telrono.advlib.core.ICliBundle;
import com.telrono.advlib.core.IMultiAdObject;

import java.io.Serializable;

import shared.ui.widget.popup.layout.container.PopupContainer;

import imageloader.ImageLoader;

public class InciteOpenPopupWindow extends PopupWindow {
    private ViewGroup container;
    private InciteOpenPopupWindowBean bean;

    public ViewGroup getContainer() {
        return this.container;
    }

    /**
     * setupViews must run before setContentView because it fills container1 and assigns
     * this.container, which showAtLocation animates. A null bean is allowed: the default icon is
     * used and the text views stay empty.
     */
    public InciteOpenPopupWindow(Context context, InciteOpenPopupWindowBean bean) {
        PopupContainer container1 = new PopupContainer(context);
        container1.setBackgroundColor(Color.TRANSPARENT);
        this.bean = bean;
        this.setupViews(context, container1);
        this.setContentView(container1);
    }
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
            try {
                // The card is hidden until the posted Runnable runs after layout, so getHeight
                // returns the measured height. With a height of 300 px, Y animates from -300
                // (fully above the top) to the container's translationY over 200 ms.
                this.container.setAlpha(0.0f);
                this.container.post(new Runnable() {
                    public void run() {
                        InciteOpenPopupWindow.this.getContainer().setAlpha(1.0f);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(
                                InciteOpenPopupWindow.this.getContainer(), "Y", -InciteOpenPopupWindow.this.getContainer().getHeight(),
                                InciteOpenPopupWindow.this.getContainer().getTranslationY()).setDuration(200);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                        anim.start();
                    }
                });
            } catch (Throwable e) {
            }

            // slide the popup back out and dismiss it after 5 seconds
            ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This mirrors the entry animation: Y goes from translationY to -height
                        // over 250 ms. Dismissal waits for the end of the animation so the card is
                        // not cut off mid-slide.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(InciteOpenPopupWindow.this.getContainer(), "Y",
                                InciteOpenPopupWindow.this.getContainer().getTranslationY(), -InciteOpenPopupWindow.this.getContainer().getHeight()).
                                setDuration(250);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The card may already have been dismissed during the 5 seconds,
                                // so the isShowing check keeps this call harmless.
                                InciteOpenPopupWindow.this.dismissIfShowing();
                            }
                        });
                        anim.start();
                    } catch (Throwable e) {
                    }
                }
            }, 5000);
        } catch (Throwable e) {
        }
    }

    /**
     * Any exception from dismiss is ignored, so a window whose host has gone does not crash the
     * caller.
     */
    public void dismissIfShowing() {
        try {
            if (this.isShowing()) {
                this.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    private void setupViews(Context context, PopupContainer container1) {
        // Used as padding on all four sides of the card.
        int margin = DisplayUtils.dip2px(context, 24.0F);
        this.container = new RelativeLayout(context);
        ViewStyleUtils.applyShadowBackground(this.container,
                -1,
                DisplayUtils.dip2px(context, 6.0F),
                Color.parseColor("#3D37403E"),
                DisplayUtils.dip2px(context, 12.0F),
                0, 0);
        this.container.setPadding(margin, margin, margin, margin);
        
        int appIconSize = DisplayUtils.dip2px(context, 50.0F);
        ExImageView2 iconIv = new ExImageView2(context);
        // The ids 10001 (icon), 10002 (time label) and 10003 (title) are what the RelativeLayout
        // rules below refer to. Changing an id means changing every rule that names it.
        iconIv.setId(10001);
        RelativeLayout.LayoutParams appLogoLp = new RelativeLayout.LayoutParams(appIconSize, appIconSize);
        iconIv.setLayoutParams(appLogoLp);
        iconIv.setRadius(4.0F);
        
        // This default icon is used when the bean is null or its appLogo is empty.
        String appLogo = "https://cdn.adserver.example/nsdk/res/imgstatic/dialog_app_icon_default.png";
        if (this.bean != null && !TextUtils.isEmpty(this.bean.appLogo)) {
            appLogo = this.bean.appLogo;
        }
        ImageLoader.getInstance().load(appLogo).into(iconIv);
        this.container.addView(iconIv);

        TextView titleTv = new TextView(context);
        titleTv.setSingleLine(true);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        
        // The title shows appName when it is present and otherwise shows title. With a null bean
        // the view is left without text.
        if (this.bean != null) {
            if (!TextUtils.isEmpty(this.bean.appName)) {
                titleTv.setText(this.bean.appName);
            } else {
                titleTv.setText(this.bean.title);
            }
        }
        
        titleTv.setId(10003);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-2, -2);
        lp2.addRule(RelativeLayout.RIGHT_OF, 10001);
        lp2.leftMargin = DisplayUtils.dip2px(context, 12.0F);
        // This refers to the time label, which is added later. RelativeLayout resolves sibling
        // rules at layout time, so the order of addView calls does not matter. The title is kept
        // between the icon and the time label and is ellipsized there.
        lp2.addRule(RelativeLayout.LEFT_OF, 10002);
        lp2.rightMargin = DisplayUtils.dip2px(context, 12.0F);
        lp2.topMargin = DisplayUtils.dip2px(context, 3.0F);
        titleTv.setTextSize(16.0F);
        titleTv.setTextColor(Color.parseColor("#313332"));
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.container.addView(titleTv, lp2);
        TextView descTv = new TextView(context);
        descTv.setSingleLine(true);
        descTv.setEllipsize(TextUtils.TruncateAt.END);
        // The description avoids repeating the title line. If appName was used as the title,
        // bean.title goes here. Otherwise desc is shown when it is non-empty, and title when it is
        // not. Example: appName "", title "T", desc "" puts "T" on both lines.
        if (this.bean != null && !TextUtils.isEmpty(this.bean.appName)) {
            descTv.setText(this.bean.title);
        } else if (this.bean != null && !TextUtils.isEmpty(this.bean.desc)) {
            descTv.setText(this.bean.desc);
        } else if (this.bean != null) {
            descTv.setText(this.bean.title);
        }

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        // There is no LEFT_OF rule, so the description can run under the time label's column, up
        // to the right padding.
        lp3.addRule(RelativeLayout.BELOW, 10003);
        lp3.addRule(RelativeLayout.RIGHT_OF, 10001);
        lp3.topMargin = DisplayUtils.dip2px(context, 3.0F);
        lp3.leftMargin = DisplayUtils.dip2px(context, 12.0F);
        descTv.setTextSize(14.0F);
        descTv.setTextColor(Color.parseColor("#313332"));
        this.container.addView(descTv, lp3);
        TextView timeTv = new TextView(context);
        timeTv.setId(10002);
        // The text is fixed ("just now") and is not computed from any timestamp.
        timeTv.setText("刚刚");
        timeTv.setTextColor(Color.parseColor("#969998"));
        timeTv.setTextSize(12.0F);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-2, -2);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.container.addView(timeTv, lp4);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the popup spans the full width and is as
        // tall as its content.
        this.setWidth(-1);
        this.setHeight(-2);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-1, -2);
        lp5.topMargin = DisplayUtils.dip2px(context, 2.0F);
        container1.addView(this.container, lp5);
        // The outer container receives both the card and this window.
        container1.attach(this.container, this);
    }

    public static class InciteOpenPopupWindowBean implements Serializable {
        private String appLogo;
        private String appName;
        private String title;
        private String desc;

        public InciteOpenPopupWindowBean(String appLogo, String appName, String title, String desc) {
            this.appLogo = appLogo;
            this.appName = appName;
            this.title = title;
            this.desc = desc;
        }

        /**
         * adObject is dereferenced directly, so it must not be null.
         */
        public static InciteOpenPopupWindowBean generateBean(IMultiAdObject adObject) {
            return new InciteOpenPopupWindowBean(adObject.getAppLogoUrl(), adObject.getAppName(), adObject.getTitle(), adObject.getDesc());
        }

        /**
         * A null bundle yields four empty strings. A missing appInfo bundle leaves name and logo
         * as "". Bundle.getString returns null for an absent key, and setupViews treats that like
         * empty through TextUtils.isEmpty.
         */
        public static InciteOpenPopupWindowBean generateBean(ICliBundle bundle) {
            String appName = "";
            String appLogo = "";
            String title = "";
            String desc = "";
            if (bundle != null) {
                Bundle bundle1 = bundle.tbundle;
                if (bundle1 != null) {
                    Bundle appInfo = bundle1.getBundle("appInfo");
                    if (appInfo != null) {
                        appName = appInfo.getString("appname");
                        appLogo = appInfo.getString("applogo");
                    }
                }
                // title and desc come from the bundle's own fields even when tbundle or appInfo is
                // missing.
                title = bundle.title;
                desc = bundle.content;
            }

            return new InciteOpenPopupWindowBean(appLogo, appName, title, desc);
        }
    }
}
