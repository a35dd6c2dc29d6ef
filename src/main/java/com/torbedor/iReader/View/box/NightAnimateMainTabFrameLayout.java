/*
 * Frame that reserves a 50 dp tab bar at its bottom and keeps other content above it. Tabs are
 * added to that bar with equal widths. Every other child gets a bottom margin of the bar's height.
 * After drawing its children, it can lay a night shade over everything, and it reports its first
 * completed draw once through OnCompleteDrawListener.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

public class NightAnimateMainTabFrameLayout extends FrameLayout {
    public static final int TAB_BAR_HEIGHT_DP = 50;

    public interface OnCompleteDrawListener {
        void onCompleteDraw();
    }

    private final LinearLayout mTabBar;
    private View mStatusView;
    private OnCompleteDrawListener mOnCompleteDrawListener;
    private boolean mHasDrawn;
    private boolean mNight;
    private View mPolyEyeView;

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
        mTabBar = new LinearLayout(context);
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(TAB_BAR_HEIGHT_DP), Gravity.BOTTOM);
        // The bar is added through super so the margin logic in addView below does not apply to
        // it.
        super.addView(mTabBar, -1, params);
    }

    public void setOnCompleteDrawListener(OnCompleteDrawListener listener) {
        mOnCompleteDrawListener = listener;
    }

    public void setStatusView(View statusView) {
        mStatusView = statusView;
    }

    public void addTab(View tab) {
        mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void removeTabs() {
        mTabBar.removeAllViews();
    }

    /**
     * An index outside 0..count-1 returns null instead of throwing.
     */
    public View getTabAt(int index) {
        return index >= 0 && index < mTabBar.getChildCount() ? mTabBar.getChildAt(index) : null;
    }

    public int getTabCount() {
        return mTabBar.getChildCount();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child != mTabBar && child != mStatusView) {
            // FrameLayout params are reused, other params are wrapped keeping their width and
            // height, and null becomes match-parent. Any bottom margin already set is replaced.
            LayoutParams frameParams = params instanceof LayoutParams ? (LayoutParams) params
                    : new LayoutParams(params == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT) : params);
            frameParams.bottomMargin = Util.dipToPixel2(TAB_BAR_HEIGHT_DP);
            params = frameParams;
        }
        super.addView(child, index, params);
    }

    /**
     * Despite the name, this stores a view, which is redrawn whenever the night state changes.
     */
    public void setOnPolyEyeMidAnimListener(View polyEyeView) {
        mPolyEyeView = polyEyeView;
    }

    /**
     * The flag takes effect on the very next draw, with no animator involved.
     */
    public void startNightAnim(boolean night) {
        mNight = night;
        invalidate();
        if (mPolyEyeView != null) {
            mPolyEyeView.invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mNight) {
            // The shade is drawn after the children, so it covers the content and the tab bar
            // alike.
            canvas.drawColor(NightShadowFrameLayout.NIGHT_SHADOW_COLOR);
        }
        // mHasDrawn is never reset, so the callback fires once per instance, and only if the
        // listener was set before the first draw.
        if (!mHasDrawn) {
            mHasDrawn = true;
            if (mOnCompleteDrawListener != null) {
                mOnCompleteDrawListener.onCompleteDraw();
            }
        }
    }
}
