/*
 * Builds a centered row of text items from the parallel TYPES and NAMES arrays, where index i of
 * each describes one item. Each click forwards that item's LoginType to the listener.
 * selectLoginType hides the item for the current method so that only the alternatives show, and
 * release drops the listener.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;

public class MultiPlatformLogin extends LinearLayout {
    /**
     * TYPES and NAMES must keep the same length and order, and mItems is sized from TYPES.
     */
    private static final LoginType[] TYPES = {LoginType.PlatformPhone, LoginType.ThirdPlatformWeixin, LoginType.ThirdPlatformQQ};
    private static final String[] NAMES = {"手机号", "微信", "QQ"};

    private ThirdLoginClickListener mThirdLoginListener;
    private final TextView[] mItems = new TextView[TYPES.length];

    public MultiPlatformLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(16);
        for (int i = 0; i < TYPES.length; i++) {
            // A final copy for each loop pass, so every click listener captures its own type.
            final LoginType type = TYPES[i];
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks after release, or before a listener is set, are ignored.
                    if (mThirdLoginListener != null) {
                        mThirdLoginListener.onThirdLogin(type);
                    }
                }
            });
            mItems[i] = item;
            addView(item);
        }
    }

    public void setThirdLoginListener(ThirdLoginClickListener listener) {
        mThirdLoginListener = listener;
    }

    public void selectLoginType(LoginType type) {
        // Phone maps to PlatformPhone, so either one hides the phone item and shows the other two.
        // A type not in TYPES, such as TikTok, hides none.
        LoginType selected = type == LoginType.Phone ? LoginType.PlatformPhone : type;
        for (int i = 0; i < TYPES.length; i++) {
            mItems[i].setVisibility(TYPES[i] == selected ? GONE : VISIBLE);
        }
    }

    public void release() {
        mThirdLoginListener = null;
    }
}
