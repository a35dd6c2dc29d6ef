/*
 * Panel of five Line_SeekBar controls stacked in a column, followed by a reset button. The bars
 * are created in the constructor, so ranges and a shared ListenerSeek can be set before or after
 * build; build moves each bar into a new column. Reset taps run the Runnable from
 * setOnResetListener, and setInited enables or disables the window view itself.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;

import n8.CustomSummary;

public class WindowReadCustomDistance extends WindowBase {

    /**
     * Public so callers can reach each bar directly; bars() lists them in display order.
     */
    public Line_SeekBar mLRLine_SeekBar;
    public Line_SeekBar mUpLine_SeekBar;
    public Line_SeekBar mBottomLine_SeekBar;
    public Line_SeekBar mLineLine_SeekBar;
    public Line_SeekBar mDuanLine_SeekBar;
    private CustomSummary mCustomSummary;
    private Runnable mOnReset;

    public WindowReadCustomDistance(Context context) {
        super(context);
        mLRLine_SeekBar = new Line_SeekBar(context);
        mUpLine_SeekBar = new Line_SeekBar(context);
        mBottomLine_SeekBar = new Line_SeekBar(context);
        mLineLine_SeekBar = new Line_SeekBar(context);
        mDuanLine_SeekBar = new Line_SeekBar(context);
    }

    public void setCustomSummary(CustomSummary summary) {
        mCustomSummary = summary;
    }

    public CustomSummary getCustomSummary() {
        return mCustomSummary;
    }

    public void setListenerSeek(ListenerSeek listener) {
        // Every bar gets the same listener instance.
        for (Line_SeekBar bar : bars()) {
            bar.setListenerSeek(listener);
        }
    }

    public void setOnResetListener(Runnable onReset) {
        mOnReset = onReset;
    }

    public void setInited(boolean inited) {
        // Maps directly to View.setEnabled on this window.
        setEnabled(inited);
    }

    public void setLRDistance(int max, int min, int step, int current) {
        mLRLine_SeekBar.setSeekParam(max, min, current);
    }

    public void setUpDistance(int max, int min, int step, int current) {
        mUpLine_SeekBar.setSeekParam(max, min, current);
    }

    public void setBottomDistance(int max, int min, int step, int current) {
        mBottomLine_SeekBar.setSeekParam(max, min, current);
    }

    public void setLineDistance(int max, int min, int step, int current) {
        mLineLine_SeekBar.setSeekParam(max, min, current);
    }

    public void setDuanDistance(int max, int min, int step, int current) {
        mDuanLine_SeekBar.setSeekParam(max, min, current);
    }

    private Line_SeekBar[] bars() {
        // A fresh array on each call, fixing the order: LR, up, bottom, line, Duan.
        return new Line_SeekBar[]{mLRLine_SeekBar, mUpLine_SeekBar, mBottomLine_SeekBar, mLineLine_SeekBar, mDuanLine_SeekBar};
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        for (Line_SeekBar bar : bars()) {
            // A bar keeps its parent from an earlier build, and adding a view that already has a
            // parent throws IllegalStateException, so it is detached first.
            if (bar.getParent() != null) {
                ((android.view.ViewGroup) bar.getParent()).removeView(bar);
            }
            body.addView(bar);
        }
        Button reset = new Button(getContext());
        reset.setText("\u21ba");
        reset.setOnClickListener(v -> {
            if (mOnReset != null) {
                mOnReset.run();
            }
        });
        body.addView(reset);
        addButtom(body);
    }
}
