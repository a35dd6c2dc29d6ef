package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class NewUserRedPacketView extends LinearLayout {

    public static final int EVENT_FIRST_BUTTON = 11;
    public static final int EVENT_SECOND_BUTTON = 12;

    public final String mTaskKey;
    public final TextView mFirstButton;
    public final TextView mSecondButton;

    public NewUserRedPacketView(Activity activity, String taskKey, final IDefaultFooterListener listener) {
        super(activity);
        mTaskKey = taskKey;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, padding, padding, padding);
        mFirstButton = new TextView(activity);
        mFirstButton.setText("去阅读");
        mSecondButton = new TextView(activity);
        mSecondButton.setText("知道了");
        mFirstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEvent(EVENT_FIRST_BUTTON, mTaskKey);
                }
            }
        });
        mSecondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEvent(EVENT_SECOND_BUTTON, mTaskKey);
                }
            }
        });
        addView(mFirstButton);
        addView(mSecondButton);
    }
}
