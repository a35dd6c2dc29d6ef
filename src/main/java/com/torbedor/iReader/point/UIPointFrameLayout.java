/*
 * Frame layout that overlays a small white-on-red count badge in its top-end corner. The
 * constructor builds the badge hidden, and setPoint fills it and shows it.
 */
package com.torbedor.iReader.point;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UIPointFrameLayout extends FrameLayout {

    private final TextView mPoint;

    public UIPointFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPoint = new TextView(context);
        mPoint.setTextColor(Color.WHITE);
        mPoint.setTextSize(9);
        mPoint.setGravity(Gravity.CENTER);
        mPoint.setBackgroundColor(Color.parseColor("#FFE8554D"));
        mPoint.setVisibility(GONE);
        addView(mPoint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Counts above 99 show as "99+", so 120 displays 99+. Zero or a negative count hides the
     * badge. bringToFront keeps the badge above children added after the constructor, such as
     * those inflated from XML.
     */
    public void setPoint(int count) {
        mPoint.setText(count > 99 ? "99+" : String.valueOf(count));
        mPoint.setVisibility(count > 0 ? VISIBLE : GONE);
        mPoint.bringToFront();
    }
}
