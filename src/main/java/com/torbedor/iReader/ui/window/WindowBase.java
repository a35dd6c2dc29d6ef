/*
 * Gives windows a title-bar container pinned to the top and a bottom container pinned to the
 * bottom. Subclasses fill these through addButtom and addTitleBar after calling build. Both
 * containers exist only after build, so those add methods need build first. setButtomBackground
 * and setBarPadding store their value and apply it at once only if the containers already exist.
 * contains() counts a point inside either visible container as part of the window. The enter and
 * close animations slide the bottom container vertically by its own height.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class WindowBase extends AbsWindow {
    public static final int DEFAULT_BUTTOM_COLOR = 0xF2F5F5F5;

    public LinearLayout mButtomLayout;
    public LinearLayout mTitleBarLayout;
    public int mButtomBackgroundId;
    public int mBarPadding;

    public WindowBase(Context context) {
        super(context);
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(int type) {
        super.build(type);
        mTitleBarLayout = new LinearLayout(getContext());
        mTitleBarLayout.setOrientation(LinearLayout.VERTICAL);
        mTitleBarLayout.setPadding(0, mBarPadding, 0, 0);
        LayoutParams topParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.addRule(ALIGN_PARENT_TOP);
        addView(mTitleBarLayout, topParams);

        mButtomLayout = new LinearLayout(getContext());
        mButtomLayout.setOrientation(LinearLayout.VERTICAL);
        // Clickable so that taps on empty parts of the bottom bar are consumed by it rather than
        // reaching views behind it.
        mButtomLayout.setClickable(true);
        LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mButtomLayout, bottomParams);
        addBottomBackground();
    }

    public void addBottomBackground() {
        // A background id of 0 means none was set, so the fixed default colour is used.
        if (mButtomBackgroundId != 0) {
            mButtomLayout.setBackgroundResource(mButtomBackgroundId);
        } else {
            mButtomLayout.setBackgroundColor(DEFAULT_BUTTOM_COLOR);
        }
    }

    public void setButtomBackground(int resId) {
        mButtomBackgroundId = resId;
        if (mButtomLayout != null) {
            addBottomBackground();
        }
    }

    public void addButtom(View view) {
        mButtomLayout.addView(view);
    }

    public void addButtom(View view, int index) {
        // An index past the end is clamped to the child count, which appends; for example, index 9
        // with 3 children inserts at 3.
        mButtomLayout.addView(view, Math.min(index, mButtomLayout.getChildCount()));
    }

    public void addTitleBar(View view, ViewGroup.LayoutParams params) {
        mTitleBarLayout.addView(view, params);
    }

    public void setBarPadding(int padding) {
        mBarPadding = padding;
        if (mTitleBarLayout != null) {
            mTitleBarLayout.setPadding(0, padding, 0, 0);
        }
    }

    @Override
    public View getBottomView() {
        return mButtomLayout;
    }

    public View getTopView() {
        return mTitleBarLayout;
    }

    @Override
    public boolean contains(float x, float y) {
        return inside(mButtomLayout, x, y) || inside(mTitleBarLayout, x, y) || super.contains(x, y);
    }

    /**
     * Compares against the view's left, top, right and bottom in its parent's coordinates, so x
     * and y must be in that same space. A hidden or zero-height container never matches.
     */
    private static boolean inside(View view, float x, float y) {
        return view != null && view.getVisibility() == View.VISIBLE && view.getHeight() > 0
                && x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    @Override
    public void onEnterAnimation() {
        if (mEnableAnimation && mButtomLayout != null) {
            mButtomLayout.startAnimation(slide(1f, 0f));
        }
    }

    @Override
    public void onCloseAnimation() {
        if (mEnableAnimation && mButtomLayout != null) {
            Animation animation = slide(0f, 1f);
            // Keeps the final, lowered position after the slide ends, so the bar does not snap
            // back into place.
            animation.setFillAfter(true);
            mButtomLayout.startAnimation(animation);
        }
    }

    /**
     * Offsets are fractions of the bar's own height: 1f is one full height below its place and 0f
     * is its normal position.
     */
    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }
}
