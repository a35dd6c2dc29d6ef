/*
 * A dialog whose content is built entirely in the constructor. It is a rounded vertical panel with
 * the title above a large amount line, and a tap on the panel dismisses it.
 */
package com.torbedor.iReader.ui.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class CashDepositDialog extends Dialog {

    public CashDepositDialog(Context context, String title, String amount, int type, String unit) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(24);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(Util.dipToPixel2(12));
        content.setBackground(background);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        TextView amountView = new TextView(context);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        // The unit is appended directly after the amount with no space. A null unit shows the
        // amount alone.
        amountView.setText(amount + (unit == null ? "" : unit));
        content.addView(titleView);
        content.addView(amountView);
        // The child text views are not clickable, so taps on them reach this panel listener and
        // dismiss too.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
    }
}
