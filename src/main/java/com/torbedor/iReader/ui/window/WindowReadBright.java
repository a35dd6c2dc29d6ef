/*
 * Brightness panel with a seek bar, a system-brightness checkbox and an eye-protection icon in one
 * row. init and the setters store values in fields and also update views if build has already made
 * them. The seek bar runs from 0 to max minus min; user drags are shifted back by mMin before
 * reaching ListenerBright, and checkbox changes go to onSwitchSys.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class WindowReadBright extends WindowBase {

    protected ListenerBright mListener;
    protected SeekBar mSeekBar;
    protected CheckBox mSysSwitch;
    protected ImageView mEyeView;
    protected int mMin;
    private int mMax = 100;
    private int mCurrent;
    private boolean mAuto;
    private boolean mSysEnabled = true;
    private int mEyeIcon;
    private String mEyeColor;

    public WindowReadBright(Context context) {
        super(context);
    }

    /**
     * Only stores values; the seek bar reads them in build, so calling init after build leaves the
     * bar unchanged.
     */
    public void init(int max, int min, int current, int step, boolean auto) {
        mMax = max;
        mMin = min;
        mCurrent = current;
        mAuto = auto;
    }

    public void setListenerBright(ListenerBright listener) {
        mListener = listener;
    }

    public void onChangeSysSwitch(boolean auto) {
        // After build, a change of checked state here fires the checkbox listener and thus
        // onSwitchSys.
        mAuto = auto;
        if (mSysSwitch != null) {
            mSysSwitch.setChecked(auto);
        }
    }

    public void setEnableSysBright(boolean enabled) {
        mSysEnabled = enabled;
        if (mSysSwitch != null) {
            mSysSwitch.setEnabled(enabled);
        }
    }

    public void showPDFSystemLight() {
        mSysEnabled = true;
        if (mSysSwitch != null) {
            mSysSwitch.setEnabled(true);
            mSysSwitch.setVisibility(VISIBLE);
        }
    }

    public void setEyeProctectBg(int iconRes, String color) {
        mEyeIcon = iconRes;
        mEyeColor = color;
        if (mEyeView != null) {
            mEyeView.setImageResource(iconRes);
            mEyeView.setBackgroundColor(Color.parseColor(color));
        }
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout bar = new LinearLayout(getContext());
        mSeekBar = new SeekBar(getContext());
        // Example: max 255, min 10, current 100 gives a bar of 0..245 at progress 90; dragging to
        // the end reports 255.
        mSeekBar.setMax(mMax - mMin);
        mSeekBar.setProgress(mCurrent - mMin);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress changes are not reported, only user drags.
                if (fromUser && mListener != null) {
                    mListener.onChangeBright(progress + mMin);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSysSwitch = new CheckBox(getContext());
        // Set before the listener is attached, so the initial state does not call onSwitchSys.
        mSysSwitch.setChecked(mAuto);
        mSysSwitch.setEnabled(mSysEnabled);
        mSysSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (mListener != null) {
                mListener.onSwitchSys(checked);
            }
        });
        mEyeView = new ImageView(getContext());
        // Zero means setEyeProctectBg was not called before build, so the icon is left without an
        // image.
        if (mEyeIcon != 0) {
            setEyeProctectBg(mEyeIcon, mEyeColor);
        }
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mSysSwitch);
        bar.addView(mEyeView);
        addButtom(bar);
    }
}
