/*
 * Configures a DownloadBar2 download button from the attributes of its IDownloadBar2 description.
 * It does this once per setViewProperties call. When the description carries an ad object, the
 * helper pushes text size, boldness, default text, style, click callback, colours and a
 * TriggerProperty into the bar, then initialises the download. It then shows the bar only for ads
 * of interaction type 2, or when the landing-page flag is true. Without an ad object the bar is
 * hidden. Malformed numbers are reported and skipped; bad colours either fall back or are ignored,
 * so one bad attribute does not stop the rest.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.telrono.advlib.__remote__.ui.banner.core.common.util.StyleValueUtils;
import com.telrono.advlib.__remote__.ui.banner.core.common.util.TriggerClickHandler;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IDownloadBar2;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.DownloadBar2;
import com.telrono.advlib.__remote__.ui.elements.DownloadTrigger;
import com.telrono.advlib.__remote__.utils.report.ExceptionReporter;

import java.util.Arrays;
import java.util.List;

public class DownloadBar2Helper extends ViewHelper {
    /**
     * These are the style names for which stroke width and radius are copied into the trigger
     * property. Any other style, or an empty one, leaves those two values unset.
     */
    private static final List<String> DOWNLOAD_STYLES = Arrays.asList("4.0", "duanzi", "duanzi2", "caidan", "4.5", "land_page", "download_page");
    public IDownloadBar2 iview;
    public DownloadBar2 downloadBar2;

    /**
     * This is the click callback handed to the bar. It forwards each click to TriggerClickHandler
     * with the context and view description captured when it was built.
     */
    public static class MTriggerClickCallBack implements DownloadBar2.TriggerClickCallBack {
        public Context context;
        public IView iView;

        public MTriggerClickCallBack(Context context, IView iView) {
            this.context = context;
            this.iView = iView;
        }

        @Override
        public void clicked() {
            TriggerClickHandler.onClick(this.context, this.iView);
        }
    }

    /**
     * Both casts throw ClassCastException unless the description is an IDownloadBar2 and the view
     * is a DownloadBar2.
     */
    public DownloadBar2Helper(IView iView, View view) {
        super(iView, view);
        this.iview = (IDownloadBar2) iView;
        this.downloadBar2 = (DownloadBar2) view;
    }

    /**
     * Text colour defaults to white when empty. The second argument is true whenever the base
     * description has any stroke width set.
     */
    private void setControlAndTextColor() {
        String textColor = this.iview.getTextColor();
        if (TextUtils.isEmpty(textColor)) {
            textColor = "#FFFFFF";
        }
        this.downloadBar2.setControlAndTextColor(textColor, !TextUtils.isEmpty(this.baseView.getStrokeWidth()));
    }

    private void setDefaultText() {
        String defaultText = this.iview.getDefaultText();
        if (!TextUtils.isEmpty(defaultText)) {
            // The ${btn_text} placeholder is filled with the ad's button text. For example, "Open
            // ${btn_text}" with button text "App" becomes "Open App". The ad object is only
            // checked for null in setViewProperties, before this runs.
            if (defaultText.contains("${btn_text}")) {
                defaultText = defaultText.replace("${btn_text}", this.iview.getAdsObject().getBtnText());
            }
            this.downloadBar2.setDefaultText(defaultText);
        }
    }

    private void setTextSize() {
        String textSize = this.iview.getTextSize();
        if (!TextUtils.isEmpty(textSize)) {
            try {
                // The parsed float is truncated by the int cast, so "14.7" gives size 14.
                this.downloadBar2.setTextSize((int) StyleValueUtils.parseFloat(textSize));
            } catch (NumberFormatException e) {
                ExceptionReporter.report(getClass(), "NumberFormatException_DownloadBarH_setTextSize", e);
                e.printStackTrace();
            }
        }
    }

    private void setTextStyleBold() {
        String textStyle = this.iview.getTextStyle();
        if (!TextUtils.isEmpty(textStyle)) {
            // Only the exact value "bold" turns bold on; any other non-empty value turns it off.
            this.downloadBar2.setTextStyleBold(textStyle.equals("bold"));
        }
    }

    /**
     * Each non-empty attribute is copied onto a fresh TriggerProperty; an empty attribute leaves
     * that property at its default.
     */
    private void setTriggerProperty() {
        DownloadTrigger.TriggerProperty triggerProperty = new DownloadTrigger.TriggerProperty();
        String textColor = this.iview.getTextColor();
        if (!TextUtils.isEmpty(textColor)) {
            int codeColor;
            try {
                codeColor = Color.parseColor(textColor);
            } catch (IllegalArgumentException e) {
                // An unparsable text colour is replaced by a fixed fallback colour instead of
                // being dropped.
                codeColor = Color.parseColor("#00C882");
            }
            triggerProperty.setTextColor(codeColor);
        }
        String background = this.iview.getBackground();
        if (!TextUtils.isEmpty(background)) {
            try {
                triggerProperty.setBackgroundColor(Color.parseColor(background));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        String textSize = this.iview.getTextSize();
        if (!TextUtils.isEmpty(textSize)) {
            try {
                // Unlike setTextSize, this size is converted to pixels using the view's context.
                triggerProperty.setTextSize((int) StyleValueUtils.toPixels(this.view.getContext(), textSize));
            } catch (NumberFormatException e) {
                ExceptionReporter.report(getClass(), "NumberFormatException_DownloadBarH_setTriggerProperty", e);
                e.printStackTrace();
            }
        }
        String progressBgColor = this.iview.getProgressBgColor();
        if (!TextUtils.isEmpty(progressBgColor)) {
            try {
                // This writes the same background colour as above, after it. A valid progress
                // background colour therefore overrides the plain background.
                triggerProperty.setBackgroundColor(Color.parseColor(progressBgColor));
            } catch (Exception e) {
            }
        }
        String progressColor = this.iview.getProgressColor();
        if (!TextUtils.isEmpty(progressColor)) {
            try {
                triggerProperty.setProgressColor(Color.parseColor(progressColor));
            } catch (Exception e) {
            }
        }
        String pendingStyle = this.iview.getPendingStyle();
        if (!TextUtils.isEmpty(pendingStyle)) {
            triggerProperty.setPendingStyle(pendingStyle);
        }
        String downloadingText = this.iview.getDownloadingText();
        if (!TextUtils.isEmpty(downloadingText)) {
            triggerProperty.setDownloadingText(downloadingText);
        }
        String gradientColors = this.iview.getGradientColors();
        if (!TextUtils.isEmpty(gradientColors)) {
            triggerProperty.setGradientColors(gradientColors);
        }
        String defaultText = this.iview.getDefaultText();
        if (!TextUtils.isEmpty(defaultText)) {
            triggerProperty.setDefaultText(defaultText);
        }
        // Force-bold and direct-download are always set, even when their attribute is empty.
        triggerProperty.setForceBold(StyleValueUtils.parseBoolean(this.iview.getForceBold()));
        triggerProperty.setDirectDownload(StyleValueUtils.parseBoolean(this.iview.getDirectDownload()));
        // Stroke width and radius are applied only for the styles listed in DOWNLOAD_STYLES.
        if (!TextUtils.isEmpty(this.iview.getStyle()) && DOWNLOAD_STYLES.contains(this.iview.getStyle())) {
            String strokeWidth = this.iview.getStrokeWidth();
            if (!TextUtils.isEmpty(strokeWidth)) {
                try {
                    triggerProperty.setStrokeWidth((int) StyleValueUtils.toPixels(this.view.getContext(), strokeWidth));
                } catch (NumberFormatException e) {
                    ExceptionReporter.report(getClass(), "NumberFormatException_DownloadBarH_setTriggerProperty2", e);
                    e.printStackTrace();
                }
            }
            String radius = this.iview.getRadius();
            if (!TextUtils.isEmpty(radius)) {
                try {
                    triggerProperty.setRadius((int) StyleValueUtils.toPixels(this.view.getContext(), radius));
                } catch (NumberFormatException e) {
                    ExceptionReporter.report(getClass(), "NumberFormatException_DownloadBarH_setTriggerProperty3", e);
                    e.printStackTrace();
                }
            }
        }
        this.downloadBar2.setTriggerProperty(triggerProperty);
    }

    private void setWithoutControl() {
        String withoutControl = this.iview.getWithoutControl();
        if (!TextUtils.isEmpty(withoutControl)) {
            this.downloadBar2.setWithoutControl(StyleValueUtils.parseBoolean(withoutControl));
        }
    }

    @Override
    public void setBackground(View view) {
        // The inherited background is applied only when no style is named. A styled bar takes its
        // colours from the trigger property instead.
        if (TextUtils.isEmpty(this.iview.getStyle())) {
            super.setBackground(view);
        }
    }

    @Override
    public void setViewProperties() {
        super.setViewProperties();
        // Every setter below needs the ad object, so without one the bar is simply hidden.
        if (this.iview.getAdsObject() != null) {
            this.downloadBar2.setAdsObject(this.baseView.getAdsObject());
            setTextSize();
            setTextStyleBold();
            setDefaultText();
            this.downloadBar2.setStyle(this.iview.getStyle());
            this.downloadBar2.setTriggerClickCallBack(new MTriggerClickCallBack(this.downloadBar2.getContext(), this.iview));
            setControlAndTextColor();
            setTriggerProperty();
            setWithoutControl();
            // Initialisation runs after all text, style, callback and trigger settings are in
            // place.
            this.downloadBar2.downLoadInit();
            // Interaction type 2, or a true support-land-page flag, keeps the bar visible; any
            // other case hides it.
            if (this.iview.getAdsObject().getInteractionType() == 2 || StyleValueUtils.parseBoolean(this.baseView.getSupportLandPage())) {
                this.downloadBar2.setVisibility(View.VISIBLE);
                return;
            } else {
                this.downloadBar2.setVisibility(View.GONE);
                return;
            }
        }
        this.downloadBar2.setVisibility(View.GONE);
    }
}
