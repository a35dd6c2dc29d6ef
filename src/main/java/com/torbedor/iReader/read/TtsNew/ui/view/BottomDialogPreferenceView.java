/*
 * Builds in code a vertical list: a back item, a centred title, then three centred choices. Each
 * choice is a padded row from addItem. A click goes to IPreferenceListener: the back item calls
 * onBack, the two novel choices call onSelect with true and then false, and the last choice calls
 * onSelectBrowser.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class BottomDialogPreferenceView extends LinearLayout {

    public interface IPreferenceListener {
        void onBack();

        /**
         * true comes from the first choice (男生小说) and false from the second (女生小说).
         */
        void onSelect(boolean isMale);

        void onSelectBrowser();
    }

    private IPreferenceListener mListener;

    public BottomDialogPreferenceView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, padding);
        // The back item keeps START gravity, unlike the centred choices below it.
        addItem(context, "返回", Gravity.START, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click made before setListener, or after it is set to null, does nothing.
                if (mListener != null) {
                    mListener.onBack();
                }
            }
        });
        TextView title = new TextView(context);
        title.setText("选择你的阅读偏好");
        // SP units make the title scale with the user's font size setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addItem(context, "男生小说", Gravity.CENTER, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelect(true);
                }
            }
        });
        addItem(context, "女生小说", Gravity.CENTER, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelect(false);
                }
            }
        });
        addItem(context, "随便看看", Gravity.CENTER, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelectBrowser();
                }
            }
        });
    }

    /**
     * Adds one full-width row with 12dp above and below to enlarge the touch area. Rows appear in
     * call order, so the constructor's calls set the on-screen order.
     */
    private void addItem(Context context, String text, int gravity, OnClickListener listener) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(gravity);
        item.setPadding(0, Util.dipToPixel2(12), 0, Util.dipToPixel2(12));
        item.setOnClickListener(listener);
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(IPreferenceListener listener) {
        mListener = listener;
    }
}
