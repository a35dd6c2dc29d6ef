package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A frame that lays a dark shade over its content in night mode. Pages whose root is one of
 * these repaint when night mode changes.
 */
public class NightShadowFrameLayout extends FrameLayout {
    /** The shade over the content at night. */
    public static final int NIGHT_SHADOW_COLOR = 0x66000000;

    public NightShadowFrameLayout(Context context) {
        super(context);
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            canvas.drawColor(NIGHT_SHADOW_COLOR);
        }
    }
}
