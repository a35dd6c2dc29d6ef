/*
 * A horizontal shelf title bar: the shelf title fills the free width, and three text buttons sit
 * on the right. Each button passes its click to dispatchMenuClick with a fixed index, and the last
 * button added is the one getMenuView returns.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

public class DefaultShelfTitleBar extends BaseShelfTitleBar {

    private final TextView mMenuView;

    public DefaultShelfTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, 0, padding, 0);
        TextView title = new TextView(context);
        title.setText(APP.getString(R.string.tab_bookshelf));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setTextColor(0xFF222222);
        // Zero width with weight 1 makes the title take all the space the buttons leave.
        addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Indices are fixed per button rather than by position: reading history is 2, search is 1
        // and more is 0, so listeners must switch on these numbers.
        addButton(context, "阅读记录", 2);
        addButton(context, "搜索", 1);
        mMenuView = addButton(context, "更多", 0);
    }

    private TextView addButton(Context context, String text, final int menuIndex) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(0xFF222222);
        button.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(8);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchMenuClick(v, menuIndex);
            }
        });
        addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The button is returned so the constructor can keep the "more" button for getMenuView.
        return button;
    }

    @Override
    public View getMenuView() {
        return mMenuView;
    }
}
