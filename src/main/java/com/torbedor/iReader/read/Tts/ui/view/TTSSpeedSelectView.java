/*
 * Shows a "语音倍速" title, a speed seek bar seeded from the stored TTS speed, and a "标准" label placed
 * under the screen's midpoint. Seek bar callbacks flow through the private seekListener to
 * whichever OnSpeedProgressChangedListener is registered, passing the raw progress value; nothing
 * is written back to the config here. setShowSpeed only refreshes the thumb's label, so a caller
 * that changes the speed must call it too. While a finger is down on the view, the host's gesture
 * handling is switched off.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import ed.ThemeColor;

import oc.TTSUtils;

public class TTSSpeedSelectView extends LinearLayout {
    private Line_SeekBar seekBar;
    private OnSpeedProgressChangedListener speedListener;
    public TextView titleView;

    /**
     * Receives raw seek bar progress: onSpeedChanged comes from the bar's adjust callback and
     * onSpeedSeekFinished from its onSeek callback.
     */
    public interface OnSpeedProgressChangedListener {

        void onSpeedChanged(int speed);

        void onSpeedSeekFinished(int speed);
    }

    public TTSSpeedSelectView(Context context) {
        this(context, null);
    }

    public TTSSpeedSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTSSpeedSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the thumb as an oval with a 1px faint black outline, filled with the theme_bg2 colour
     * and covered by a translucent white oval inset by 1px on every side.
     */
    private Drawable createThumbDrawable(int size) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int bgColor = ThemeColor.getColor("theme_bg2");
        GradientDrawable d1 = new GradientDrawable();
        d1.setStroke(1, 0x19000000);//边框
        d1.setBounds(0, 0, size, size);
        d1.setColor(bgColor);//背景颜色
        d1.setSize(size, size);
        d1.setShape(GradientDrawable.OVAL);
        GradientDrawable d2 = new GradientDrawable();
        d2.setColor(0x59ffffff);
        d2.setShape(GradientDrawable.OVAL);
        d2.setBounds(1, 1, size - 1, size - 1);
        d2.setSize(size, size);
        Drawable[] drawables = new Drawable[]{d1, d2};
        LayerDrawable cd = new LayerDrawable(drawables);
        LayerDrawable normal = new LayerDrawable(drawables);
        // An empty state set matches any state, and StateListDrawable uses the first entry that
        // matches, so the checked entry must be added before this fallback. Both entries hold the
        // same layers, so the thumb looks the same whether checked or not.
        int[] normalStates = new int[0];
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, cd);
        stateListDrawable.addState(normalStates, normal);
        return stateListDrawable;
    }

    /**
     * Consumes every touch so nothing beneath reacts, and turns off the host gesture on
     * ACTION_DOWN until the touch ends.
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PluginRely.enableGesture(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            PluginRely.enableGesture(true);
        }
        // Returning true also makes this view the target of the rest of the gesture, which is what
        // lets the UP or CANCEL branch run and turn the gesture back on.
        return true;
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams;
        titleView = new TextView(context);
        titleView.setTextSize(12);
        titleView.setTextColor(getResources().getColor(R.color.color_59222222));
        titleView.setText("语音倍速");
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Util.dipToPixel2(10);
        layoutParams.leftMargin = Util.dipToPixel2(20);
        layoutParams.rightMargin = Util.dipToPixel2(20);
        addView(titleView, layoutParams);

        seekBar = new Line_SeekBar(getContext());
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Util.dipToPixel2(3);
        layoutParams.rightMargin = Util.dipToPixel2(3);
        seekBar.setLayoutParams(layoutParams);
        Aliquot letAlianquot = new Aliquot("", 0,
                1, 14, getResources().getColor(R.color.color_A5FCFCFC));
        Aliquot rightAlianquot = new Aliquot("", 0,
                0, 14, getResources().getColor(R.color.color_A5FCFCFC));
        letAlianquot.mAliquotValue = -1;
        rightAlianquot.mAliquotValue = 1;
        seekBar.initSeekBar(100, 1, 50, letAlianquot, rightAlianquot, false);
        Drawable progressDrawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
        seekBar.setThumb(createThumbDrawable(Util.dipToPixel2(32)));
        seekBar.setProgressDrawable(progressDrawable);
        seekBar.setSplitTrack(false);
        seekBar.setNeedDrawBG(true);
        seekBar.setNeedShowThumbNum(true);
        seekBar.setAdjustEnabled(true);
        seekBar.setPositionCertain(50);
        // The progress here and the thumb label below both come from the saved mTTSSpeed, so the
        // bar opens at the current speed.
        seekBar.setProgress(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        seekBar.setMaxHeight(Util.dipToPixel2(32));
        seekBar.setThumbBgSize(Util.dipToPixel2(32));
        seekBar.setLeftText("慢");
        seekBar.setRightText("快");
        seekBar.setDrawLeftRightPadding(Util.dipToPixel2(12));
        addView(seekBar);
        // seekListener is a field initializer, and field initializers run before the constructor
        // body calls initViews, so it is already assigned here.
        seekBar.setListenerSeek(seekListener);
        seekBar.setThumbShow(TTSUtils.getSpeedText(ConfigMgr.getInstance().getReadConfig().mTTSSpeed));
        TextView standardTv = new TextView(context);
        standardTv.setTextSize(10);
        standardTv.setTextColor(getResources().getColor(R.color.color_59222222));
        standardTv.setText("标准");
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin is half the screen width minus half the measured text width. For
        // example, a 1080px screen and a 40px label give 540 - 20 = 520px. setTextSize above must
        // run first, because measureText uses the paint's current size.
        layoutParams.topMargin = Util.dipToPixel2(6);
        // centre the label horizontally on the screen
        layoutParams.leftMargin = (int) (getContext().getResources().getDisplayMetrics().widthPixels / 2 - standardTv.getPaint().measureText("标准") / 2);
        addView(standardTv, layoutParams);
    }

    /**
     * Only one listener is kept: a later call replaces it, and passing null silences both
     * callbacks.
     */
    public void setOnSpeedProgressChangedListener(OnSpeedProgressChangedListener speedListener) {
        this.speedListener = speedListener;
    }

    private final ListenerSeek seekListener = new ListenerSeek() {
        @Override
        public void adjust(View view, int progress, int max) {
            if (speedListener != null) {
                speedListener.onSpeedChanged(progress);
            }
        }

        @Override
        public void onSeek(View view, int progress, int max) {
            if (speedListener != null) {
                speedListener.onSpeedSeekFinished(progress);
            }
        }
    };

    /**
     * Changes only the text drawn on the thumb, via TTSUtils.getSpeedText; the bar's progress
     * stays where it is.
     */
    public void setShowSpeed(int speed) {
        if (seekBar != null) {
            seekBar.setThumbShow(TTSUtils.getSpeedText(speed));
        }
    }
}
