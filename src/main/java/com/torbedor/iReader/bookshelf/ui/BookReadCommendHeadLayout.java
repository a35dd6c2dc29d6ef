/*
 * Builds, entirely in code, a fixed-height header row for the bookshelf recommendation block: a
 * bold title on the left and a grey hint with a trailing arrow pinned to the right. Both children
 * are plain TextViews placed by RelativeLayout rules, and every constructor funnels into the same
 * initView setup, with attrs only handed to the superclass.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * 书架阅读后推荐的头布局
 */

public class BookReadCommendHeadLayout extends RelativeLayout {
    public BookReadCommendHeadLayout(Context context) {
        this(context, null);
    }

    public BookReadCommendHeadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookReadCommendHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        Resources resources = context.getResources();
        setGravity(Gravity.CENTER_VERTICAL);

        // The row takes the parent's full width and a height of dipToPixel2(22); its
        // ALIGN_PARENT_RIGHT and CENTER_VERTICAL rules only take effect when the parent is a
        // RelativeLayout.
        LayoutParams selfParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(22));
        selfParams.bottomMargin = Util.dipToPixel2(12);
        selfParams.addRule(ALIGN_PARENT_RIGHT);
        selfParams.addRule(CENTER_VERTICAL);
        setLayoutParams(selfParams);

        //左边标题
        TextView textView = new TextView(context);
        textView.setText("猜你喜欢");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(resources.getColor(R.color.color_222222));
        // Sized in dip, so the title ignores the user's font scale, unlike the hint below, whose
        // bare setTextSize(11) is in sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_VERTICAL);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setLayoutParams(textParams);


        //右边设置
        TextView tapView = new TextView(context);
        tapView.setText("设置偏好，让我们更懂你");
        tapView.setTextColor(resources.getColor(R.color.color_59222222));
        tapView.setTextSize(11);
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_next);
        drawable.setTint(resources.getColor(R.color.color_59222222));
        tapView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_next, 0);
        tapView.setCompoundDrawablePadding(Util.dipToPixel2(4));
        LayoutParams tapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tapParams.addRule(CENTER_VERTICAL);
        tapParams.addRule(ALIGN_PARENT_RIGHT);
        tapView.setLayoutParams(tapParams);

        // Each child already carries its own RelativeLayout params, so addView keeps them instead
        // of generating default ones.
        addView(textView);
        addView(tapView);
    }
}
