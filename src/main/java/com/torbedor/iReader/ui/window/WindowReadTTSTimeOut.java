/*
 * Timeout picker listing fixed minute options below a back row; tapping an option reports its
 * minutes to ListenerTTSTimeout, and the back row calls back().
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;

public class WindowReadTTSTimeOut extends WindowBase {

    /**
     * Ascending order, which the marking loop in build relies on.
     */
    private static final int[] MINUTES = {0, 15, 30, 60, 90};

    private ListenerTTSTimeout mListener;
    private int mCurrent;

    public WindowReadTTSTimeOut(Activity activity) {
        super(activity);
    }

    public void init(int minutes) {
        mCurrent = minutes;
    }

    public void setListener(ListenerTTSTimeout listener) {
        mListener = listener;
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        TextView back = new TextView(getContext());
        back.setText("\u2190");
        back.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.back();
            }
        });
        list.addView(back);
        int marked = 0;
        for (int minutes : MINUTES) {
            // Marks the first option at or above the current value, e.g. 20 marks 30; a current of
            // 0 or less, or above 90, leaves 0 marked.
            if (mCurrent > 0 && minutes >= mCurrent) {
                marked = minutes;
                break;
            }
        }
        for (final int minutes : MINUTES) {
            TextView item = new TextView(getContext());
            item.setText(minutes == marked ? minutes + " \u2713" : String.valueOf(minutes));
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onChangeTTSTimeout(minutes);
                }
            });
            list.addView(item);
        }
        addButtom(list);
    }
}
