/*
 * Builds a bottom control bar for auto scrolling. Two buttons step a speed value down or up within
 * the bounds given to init, and a label shows the current value. A mode button passes its click to
 * an outside listener, and a stop button ends scrolling. init, the listener setters and
 * setAotoScrollText should be called before build, because build reads mSpeed and mMode to fill
 * the views. After that, each speed step updates the label and reports to ListenerAutoScroll. The
 * stop button reports changeScrollStatus(false) and then closes the window.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WindowAutoScroll extends WindowBase {

    /**
     * Mode value that puts the roll symbol on the mode button; any other value shows the second
     * symbol.
     */
    public static final int MODE_ROLL = 1;

    private ListenerAutoScroll mListener;
    private View.OnClickListener mModeListener;
    private int mSpeed;
    private int mMinSpeed;
    private int mMaxSpeed;
    private TextView mSpeedView;
    private Button mModeView;
    private int mMode;

    public WindowAutoScroll(Context context) {
        super(context);
    }

    public void init(int speed, int minSpeed, int maxSpeed) {
        mSpeed = speed;
        mMinSpeed = minSpeed;
        mMaxSpeed = maxSpeed;
    }

    public void setListenerAutoScroll(ListenerAutoScroll listener) {
        mListener = listener;
    }

    public void setAutoScrollListener(View.OnClickListener listener) {
        mModeListener = listener;
    }

    /**
     * Stores the mode even before build, and build applies it once the button exists; after build
     * it relabels the button at once.
     */
    public void setAotoScrollText(int mode) {
        mMode = mode;
        if (mModeView != null) {
            mModeView.setText(mode == MODE_ROLL ? "\u2195" : "\u21c4");
        }
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout bar = new LinearLayout(getContext());
        Button slower = new Button(getContext());
        slower.setText("-");
        slower.setOnClickListener(v -> changeSpeed(-1));
        mSpeedView = new TextView(getContext());
        mSpeedView.setText(String.valueOf(mSpeed));
        Button faster = new Button(getContext());
        faster.setText("+");
        faster.setOnClickListener(v -> changeSpeed(1));
        mModeView = new Button(getContext());
        mModeView.setOnClickListener(v -> {
            if (mModeListener != null) {
                mModeListener.onClick(v);
            }
        });
        setAotoScrollText(mMode);
        Button stop = new Button(getContext());
        stop.setText("\u25a0");
        stop.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.changeScrollStatus(false);
            }
            close();
        });
        bar.addView(slower);
        bar.addView(mSpeedView);
        bar.addView(faster);
        bar.addView(mModeView);
        bar.addView(stop);
        addButtom(bar);
    }

    /**
     * Clamps mSpeed plus the step into [mMinSpeed, mMaxSpeed]. With min 1, max 10 and speed 10, a
     * +1 step keeps 10, but the listener is still called with direction 1.
     */
    private void changeSpeed(int direction) {
        mSpeed = Math.max(mMinSpeed, Math.min(mMaxSpeed, mSpeed + direction));
        if (mSpeedView != null) {
            mSpeedView.setText(String.valueOf(mSpeed));
        }
        if (mListener != null) {
            mListener.changeSpeed(mSpeed, direction);
        }
    }
}
