/*
 * Builds a bottom row of colour swatches, one per theme that ConfigMgr provides, plus one extra
 * view, and reports taps to an OnViewClickListener. build rereads the current theme from the read
 * config so that the matching swatch starts selected. Swatch taps pass type 1 with a ThemeInfo for
 * that theme; the extra view passes type 3 with no ThemeInfo.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.Map;

import n8.CustomSummary;
import pageevent.PageEvent;
import readtheme.ThemeInfo;

public class WindowCustomBackgroundTheme extends WindowBase {

    public interface OnViewClickListener {

        void onItemClick(View view, int type, ThemeInfo themeInfo);

        void onViewClick(View view, int type, ThemeInfo themeInfo);
    }

    private OnViewClickListener mListener;
    private String mSelected;

    public WindowCustomBackgroundTheme(Context context) {
        super(context);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    public void setWindowInfo(boolean portrait, boolean immersive, int width, int height) {
        mIsScreenPortrait = portrait;
        isImmersive = immersive;
    }

    public CustomSummary getCustomSummary() {
        return new CustomSummary(ConfigMgr.getInstance().getReadConfig().mUseStyle);
    }

    public void resetCurrentTheme() {
        mSelected = ConfigMgr.getInstance().getReadConfig().mUseTheme;
    }

    @Override
    public void build(int type) {
        super.build(type);
        resetCurrentTheme();
        LinearLayout bar = new LinearLayout(getContext());
        for (Map.Entry<String, PageEvent> entry : ConfigMgr.getInstance().getThemes().entrySet()) {
            final ThemeInfo info = new ThemeInfo(entry.getKey(), entry.getValue().name, "", ConfigMgr.getThemeBgColor(entry.getKey()));
            View swatch = new View(getContext());
            swatch.setBackgroundColor(ConfigMgr.getThemeBgColor(entry.getKey()));
            // Compares theme keys with equals, so a null current theme leaves every swatch
            // unselected.
            swatch.setSelected(entry.getKey().equals(mSelected));
            // The tag holds the swatch colour, so a listener that receives the view can read the
            // colour from it; each swatch is a 36dp square.
            swatch.setTag(ConfigMgr.getThemeBgColor(entry.getKey()));
            swatch.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(v, 1, info);
                }
            });
            int size = Util.dipToPixel(getResources(), 36);
            bar.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        View picture = new View(getContext());
        picture.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onViewClick(v, 3, null);
            }
        });
        bar.addView(picture);
        addButtom(bar);
    }
}
