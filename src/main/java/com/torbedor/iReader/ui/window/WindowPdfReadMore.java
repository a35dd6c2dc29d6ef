/*
 * Builds a PDF reading panel: the brightness window first, then a row of five equal-width text
 * buttons for eye protection, the two reading modes, orientation and more settings. Taps and long
 * presses go to listeners set later, which tell buttons apart by their string tags. Mode, eye
 * protection and orientation live in fields; each setter updates its field and calls
 * refreshLayout, so state set before build is applied when build ends.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class WindowPdfReadMore extends WindowBase {

    /**
     * Created in the constructor so callers can configure it through getWindowReadBright before
     * build adds it.
     */
    private final WindowReadBright mBright;
    private OnClickListener mMenuClickListener;
    private OnLongClickListener mMenuLongClickListener;
    private boolean mByPage;
    /**
     * Whether the mode that is not active may be chosen; when false its button is disabled.
     */
    private boolean mModeSupported = true;
    private boolean mProtectEyes;
    private boolean mPortrait = true;
    private TextView mLeftRight;
    private TextView mUpDown;
    private TextView mProtectEyesView;
    private TextView mScreenView;

    public WindowPdfReadMore(Activity activity) {
        super(activity);
        mBright = new WindowReadBright(activity);
    }

    public WindowReadBright getWindowReadBright() {
        return mBright;
    }

    @Override
    public void build(int type) {
        super.build(type);
        mBright.build(type);
        addButtom(mBright);
        LinearLayout row = new LinearLayout(getContext());
        mProtectEyesView = button("护眼", "PROTECT_EYES");
        mLeftRight = button("左右翻页", "LEFT_RIGHT");
        mUpDown = button("上下滚动", "UP_DOWN");
        mScreenView = button("横屏", "ADJUST_SCREEN_LL");
        for (TextView view : new TextView[]{mProtectEyesView, mLeftRight, mUpDown, mScreenView, button("更多设置", "SETTING")}) {
            // Width 0 with weight 1 splits the row evenly among the five buttons, each 48 dp tall.
            row.addView(view, new LinearLayout.LayoutParams(0, Util.dipToPixel(getResources(), 48), 1));
        }
        addButtom(row);
        // Applies state stored before build, since the button fields were null until now.
        refreshLayout();
    }

    private TextView button(String text, String tag) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTag(tag);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(13);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuClickListener != null) {
                    mMenuClickListener.onClick(v);
                }
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a long-click listener the press is not consumed.
                return mMenuLongClickListener != null && mMenuLongClickListener.onLongClick(v);
            }
        });
        return view;
    }

    public void setOnMenuOnClickListener(OnClickListener listener) {
        mMenuClickListener = listener;
    }

    public void setOnMenuLongClickListener(OnLongClickListener listener) {
        mMenuLongClickListener = listener;
    }

    public void setNeedRefresh(boolean needRefresh) {
    }

    public void refreshLayout() {
        // The active mode button is always enabled and the other only when mModeSupported; e.g.
        // byPage true with no support leaves left-right selected and up-down disabled and gray.
        mark(mLeftRight, mByPage, mByPage || mModeSupported);
        mark(mUpDown, !mByPage, !mByPage || mModeSupported);
        mark(mProtectEyesView, mProtectEyes, true);
        if (mScreenView != null) {
            mScreenView.setText(mPortrait ? "横屏" : "竖屏");
        }
    }

    private static void mark(TextView view, boolean selected, boolean enabled) {
        if (view != null) {
            view.setSelected(selected);
            view.setEnabled(enabled);
            // Disabled takes priority: light gray when disabled, dark when selected, mid gray
            // otherwise.
            view.setTextColor(!enabled ? Color.LTGRAY : selected ? Color.parseColor("#FF222222") : Color.parseColor("#FF888888"));
        }
    }

    public void setReadModeByPage(boolean byPage, boolean otherSupported) {
        mByPage = byPage;
        mModeSupported = otherSupported;
        refreshLayout();
    }

    public void switchProtectEyesStatus(boolean on) {
        mProtectEyes = on;
        refreshLayout();
    }

    public void switchAdjustScreenStatus(boolean portrait) {
        mPortrait = portrait;
        refreshLayout();
    }
}
