package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

public class ShareTabView extends LinearLayout {

    public interface TabClickListener {
        void onTabClick(int index);
    }

    private static final int[] TAB_COLORS = {0xFFFFFFFF, 0xFFF6EFE3, 0xFF3B3F47, 0xFFE9F1EA};
    private TabClickListener mListener;

    public ShareTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = Util.dipToPixel2(28);
        for (int i = 0; i < TAB_COLORS.length; i++) {
            View tab = new View(context);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTabClick(index);
                    }
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = params.rightMargin = Util.dipToPixel2(8);
            addView(tab, params);
        }
        selectTab(0);
    }

    public void setOnTabClickListener(TabClickListener listener) {
        mListener = listener;
    }

    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(TAB_COLORS[i % TAB_COLORS.length]);
            shape.setCornerRadius(Util.dipToPixel2(4));
            shape.setStroke(Util.dipToPixel2(i == index ? 2 : 1), i == index ? 0xFFE8554D : 0x33000000);
            getChildAt(i).setBackground(shape);
            getChildAt(i).setSelected(i == index);
        }
    }
}
