/*
 * A FrameLayout that moves its content through its own vertical scroll: a negative scrollY pulls
 * the content down to show a head of HEAD_HEIGHT. expandHead and resetHead scroll to -HEAD_HEIGHT
 * or 0, either at once or through a Scroller that computeScroll steps each frame. Every scroll
 * change goes to the scroll listener and to a pull check. Pulling past HEAD_HEIGHT plus
 * PULL_VIEW_HEIGHT starts the pull view, and lifting the finger there finishes it.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class ViewShelfHeadParent extends FrameLayout {

    public static final int TITLE_BAR_HEIGHT = Util.dipToPixel2(48);
    public static final int HEAD_HEIGHT = Util.dipToPixel2(160);
    public static final int MAX_SCROLL_Y = HEAD_HEIGHT;
    public static final int HEAD_SCROLL_DISTANCE = HEAD_HEIGHT;
    public static final int PULL_VIEW_HEIGHT = Util.dipToPixel2(60);

    public interface OnHeadScrollChangedListener {
        void onScrollChanged(int scrollY);
    }

    private OnHeadScrollChangedListener mScrollChangedListener;
    private Scroller mScroller;
    private ViewHeadLayout mHeadLayout;
    private PullShelfRefreshView mPullToSearch;
    private boolean mPullShelfDisable;
    private boolean mDisableFirstAutoPlay;
    private boolean mTouchEnabled = true;
    private boolean mTransparentStatusBar;
    private int mStatusBarHeight;
    /**
     * Set by expandHead and onExpanded and cleared by onCollapsed; onShelfResume keeps the scroll
     * only while it is set.
     */
    private boolean mExpanded;
    private TextView mPullTip;

    public ViewShelfHeadParent(Context context) {
        super(context);
        mScroller = new Scroller(context);
        setClipChildren(false);
    }

    public void initView(Activity activity) {
        // Only the theme decides the color: white for the default theme, transparent otherwise.
        // applyTheme reuses this with a null activity.
        setBackgroundColor(ThemeManager.getInstance().isDefaultTheme() ? 0xFFFFFFFF : 0x00000000);
    }

    public void applyTheme() {
        initView(null);
    }

    public void setScrollChangedListener(OnHeadScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    public void setGridShelf(ViewGridBookShelf gridShelf) {
    }

    public void setRecyclerView(RecyclerViewBookSelf recyclerView) {
    }

    public int getHeadHeight() {
        return HEAD_HEIGHT;
    }

    public void setNormalMode(boolean normal) {
        // Leaving normal mode snaps any head scroll back to 0 without animation.
        if (!normal && getScrollY() != 0) {
            scrollTo(0, 0);
        }
    }

    public void setRecommendGuideVisible(boolean visible) {
    }

    public void scrollTo(int y) {
        scrollTo(0, y);
    }

    public void smoothScrollToY(int y) {
        // Scrolls from the current position to y over 250 ms, for example from 0 to -HEAD_HEIGHT
        // for expandHead.
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame takes the Scroller's position and asks for another frame until
            // computeScrollOffset returns false.
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    public void resetHead(boolean animate) {
        if (animate) {
            smoothScrollToY(0);
        } else {
            scrollTo(0, 0);
        }
    }

    public void refreshHead() {
        requestLayout();
        invalidate();
    }

    public void setViewHeadLayout(ViewHeadLayout headLayout) {
        mHeadLayout = headLayout;
    }

    public ViewHeadLayout getHeadLayout() {
        return mHeadLayout;
    }

    public void setViewShelfPullToSearch(PullShelfRefreshView pullToSearch) {
        mPullToSearch = pullToSearch;
    }

    public void setPullShelfDisable(boolean disable) {
        mPullShelfDisable = disable;
    }

    public void setDisableFirstAutoPlay(boolean disable) {
        mDisableFirstAutoPlay = disable;
    }

    public void setTouchBSHLF(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled) {
            // Returning false takes no part in the gesture, so children get no events while
            // touches are off.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Runs the release check with the scroll position at the moment the finger lifts,
            // before the event reaches children.
            checkPullToSearch(getScrollY(), true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTransparentStatusBar(boolean transparent) {
        mTransparentStatusBar = transparent;
    }

    public void updateStatusBar(Activity activity) {
        mStatusBarHeight = mTransparentStatusBar ? Util.getStatusBarHeight() : 0;
        setPadding(getPaddingLeft(), mStatusBarHeight, getPaddingRight(), getPaddingBottom());
    }

    public void updateTranslationY(float translationY) {
        setTranslationY(translationY);
    }

    public void onExpanded() {
        mExpanded = true;
    }

    public void onCollapsed() {
        mExpanded = false;
    }

    public void onShelfPause() {
        removeCallbacks(mHidePullTip);
        // Cancels any pending hide and hides the tip now, so no tip stays up across a pause.
        mHidePullTip.run();
    }

    public void onShelfResume() {
        // Unless the head is expanded, any leftover scroll is reset to 0.
        if (!mExpanded && getScrollY() != 0) {
            scrollTo(0, 0);
        }
    }

    public void expandHead(boolean animate) {
        if (animate) {
            smoothScrollToY(-HEAD_HEIGHT);
        } else {
            scrollTo(0, -HEAD_HEIGHT);
        }
        onExpanded();
    }

    public void showGuide(boolean transparentStatusBar) {
        setTransparentStatusBar(transparentStatusBar);
        expandHead(true);
        book.BookManager.getInstance().markGuideShown();
    }

    public void playShowAnimation() {
        // The flag skips exactly one call and is then cleared, so the next call animates.
        if (mDisableFirstAutoPlay) {
            mDisableFirstAutoPlay = false;
            return;
        }
        setTranslationY(-HEAD_HEIGHT);
        // Slides in from HEAD_HEIGHT above its place over 300 ms.
        animate().translationY(0).setDuration(300).start();
    }

    public void showPullTip(boolean showSimilar, String text, int durationMs) {
        if (mPullTip == null) {
            mPullTip = new TextView(getContext());
            mPullTip.setTextColor(Color.WHITE);
            mPullTip.setBackgroundColor(0xCC333333);
            mPullTip.setGravity(Gravity.CENTER);
            addView(mPullTip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        mPullTip.setText(text);
        mPullTip.setVisibility(VISIBLE);
        // The old timer is removed first, so the tip stays up for the latest durationMs rather
        // than an earlier one.
        removeCallbacks(mHidePullTip);
        postDelayed(mHidePullTip, durationMs);
    }

    private final Runnable mHidePullTip = new Runnable() {
        @Override
        public void run() {
            if (mPullTip != null) {
                mPullTip.setVisibility(GONE);
            }
        }
    };

    private void checkPullToSearch(int scrollY, boolean release) {
        if (mPullToSearch == null || mPullShelfDisable) {
            return;
        }
        // Example: with HEAD_HEIGHT at 320 px and PULL_VIEW_HEIGHT at 120 px, the scroll must go
        // below -440. A scroll of -450 starts the pull while moving, and an ACTION_UP there
        // finishes it. A null pull view or the disable flag stops both.
        if (!release && scrollY < -(HEAD_HEIGHT + PULL_VIEW_HEIGHT)) {
            mPullToSearch.onPullStart();
        } else if (release && scrollY < -(HEAD_HEIGHT + PULL_VIEW_HEIGHT)) {
            mPullToSearch.onPullFinish(new int[]{Color.WHITE});
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(t);
        }
        checkPullToSearch(t, false);
    }
}
