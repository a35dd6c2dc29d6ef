/*
 * Two-line panel that starts hidden. show displays a title and a message, and the panel hides
 * itself again SHOW_TIME milliseconds later.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VIPBookToastView extends LinearLayout {

    private static final long SHOW_TIME = 3000L;

    private final TextView mTitleView;
    private final TextView mMessageView;
    /**
     * Posted to this view's message queue by show; hides the panel when it runs.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public VIPBookToastView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mMessageView = new TextView(context);
        addView(mTitleView);
        addView(mMessageView);
        setVisibility(View.GONE);
    }

    public void show(String title, String message) {
        mTitleView.setText(title);
        mMessageView.setText(message);
        setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the timer. Calling show again at 2 seconds
        // keeps the panel up for 3 more seconds instead of hiding it after 1.
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_TIME);
    }
}
