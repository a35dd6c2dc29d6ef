/*
 * ImageView that paints the shared night shade over its image whenever the reading config reports
 * night mode. The check runs on every draw, so the view must be invalidated after the mode
 * changes.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightShadowImageView extends ImageView {

    public NightShadowImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            canvas.drawColor(NightShadowFrameLayout.NIGHT_SHADOW_COLOR);
        }
    }
}
