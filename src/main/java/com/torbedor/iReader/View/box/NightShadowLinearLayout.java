package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A LinearLayout that lays the same dark shade as NightShadowFrameLayout over its content in
 * night mode.
 */
public class NightShadowLinearLayout extends LinearLayout {

    public NightShadowLinearLayout(Context context) {
        super(context);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            canvas.drawColor(NightShadowFrameLayout.NIGHT_SHADOW_COLOR);
        }
    }
}
