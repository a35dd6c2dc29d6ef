/*
 * Layout that draws its children and then a small filled dark triangle pointing at a screen point.
 * setTwoPointF supplies the point and setPosition picks the edge the tip sits on; each setter
 * calls invalidate so the next draw uses the new value.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;

public class DictHighlightLinearLayout extends LinearLayout {

    public static final int POSITION_BOTTOM = 1;

    private int position;
    private TwoPointF twoPointF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the skip-draw flag that LinearLayout sets by default, so this view's own drawing
        // is not bypassed.
        setWillNotDraw(false);
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setTwoPointF(TwoPointF twoPointF) {
        this.twoPointF = twoPointF;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (twoPointF == null || twoPointF.mPoint1 == null) {
            return;
        }
        // Screen position of this view, used to turn the point's screen x into local x.
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Local x is clamped to [0, width]; e.g. a point at screen x 500, with the view at screen
        // x 120 and 300 px wide, gives 380, which clamps to 300.
        float x = Math.max(0, Math.min(getWidth(), twoPointF.mPoint1.x - location[0]));
        int size = Util.dipToPixel2(6);
        path.reset();
        // POSITION_BOTTOM puts the tip on the top edge (y 0) with the base size pixels lower; any
        // other value puts the tip on the bottom edge with the base size pixels above it.
        if (position == POSITION_BOTTOM) {
            path.moveTo(x - size, size);
            path.lineTo(x, 0);
            path.lineTo(x + size, size);
        } else {
            path.moveTo(x - size, getHeight() - size);
            path.lineTo(x, getHeight());
            path.lineTo(x + size, getHeight() - size);
        }
        path.close();
        paint.setColor(0xFF333333);
        canvas.drawPath(path, paint);
    }
}
