/*
 * Builds a small rounded pill holding a 10dip tip text followed by a return icon, and colours the
 * text and background for day or night reading. Every constructor funnels into initViews, which
 * adds both children and then calls updateTheme once; callers can call updateTheme again later to
 * recolour after the theme changes.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

public class TTSReturnToTTSView extends NightShadowLinearLayout {

    private TextView tipsView;

    public TTSReturnToTTSView(Context context) {
        this(context, null);
    }

    public TTSReturnToTTSView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTSReturnToTTSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setPadding(Util.dipToPixel2(10), 0, Util.dipToPixel2(10), 0);
        setGravity(Gravity.CENTER);
        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsView.setText(getResources().getString(R.string.str_tts_return_tips));
        addView(tipsView, layoutParams1);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_return_tts);
        // The icon is 12dip wide and as tall as the row, with a 3dip gap after the text;
        // Gravity.CENTER keeps the image centred within that slot.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(12), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = Util.dipToPixel2(3);
        layoutParams.gravity = Gravity.CENTER;
        addView(imageView, layoutParams);
        updateTheme();
    }

    /**
     * Night styling applies when the global night flag is on or when the reading theme is
     * "theme_bg3", so that theme gets the dark pill even in day mode.
     */
    private boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                || "theme_bg3".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme);
    }

    public void updateTheme() {
        // Guards against a call made before initViews has created the text view.
        if (tipsView == null) {
            return;
        }
        tipsView.setTextColor(getResources().getColor(isNightMode() ? R.color.color_dark_text_tertiary : com.velrizo.sdk.ad.R.color.white));
        // The background is rebuilt on every call, using the same night test as the text colour
        // above.
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(18), getResources().getColor(isNightMode() ? R.color.color_E6262626 : R.color.color_FF8A8987)));
    }
}
