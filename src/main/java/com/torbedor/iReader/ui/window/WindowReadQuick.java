/*
 * Search navigation bar with previous, quick and next buttons that all forward taps to one
 * OnClickListener, which tells them apart by each button's R.id.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;

public class WindowReadQuick extends WindowBase {

    private View.OnClickListener mListener;

    public WindowReadQuick(Context context) {
        super(context);
    }

    public void setSearchRectListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isNeedShadow() {
        return false;
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout bar = new LinearLayout(getContext());
        bar.addView(button(R.id.search_prev, "\u2190"));
        bar.addView(button(R.id.search_quick, "\u2315"));
        bar.addView(button(R.id.search_next, "\u2192"));
        addButtom(bar);
    }

    private Button button(int id, String text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        // The listener is read at tap time, so it may be set after build; taps before that are
        // ignored.
        button.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(v);
            }
        });
        return button;
    }
}
