/*
 * Placeholder that fills its frame with a centered message. A tap anywhere on it calls the
 * ReFetchListener, if one is set.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EmptyViewGroup extends FrameLayout {

    /**
     * Called on each tap of the placeholder.
     */
    public interface ReFetchListener {
        void onReFetch();
    }

    private final TextView mMessageView;
    private ReFetchListener mReFetchListener;

    public EmptyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMessageView = new TextView(context);
        mMessageView.setGravity(Gravity.CENTER);
        addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The click listener is on the whole group, so a tap on the message, which is not
        // clickable itself, also reaches it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReFetchListener != null) {
                    mReFetchListener.onReFetch();
                }
            }
        });
    }

    /**
     * Passing null leaves taps doing nothing.
     */
    public void setReFetchListener(ReFetchListener listener) {
        mReFetchListener = listener;
    }

    // type is the kind of failure (1: the network's); the message says it.
    public void showError(int type, String message) {
        mMessageView.setText(message);
    }
}
