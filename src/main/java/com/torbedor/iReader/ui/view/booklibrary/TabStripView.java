/*
 * Horizontally scrolling row of text tabs tied to a ViewPager. setViewPager builds one tab per
 * adapter page and listens for page changes. Each selection restyles the tabs, scrolls the chosen
 * tab toward the center and redraws. onDraw paints a rounded indicator under the selected tab and
 * red dots on tabs the RedPointProvider marks, and dispatchDraw fades the right edge toward white
 * over the tabs. A tab click only reaches the OnTabClickListener: the selection moves only if the
 * pager's page then changes.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class TabStripView extends HorizontalScrollView {

    /**
     * Supplies tab labels by position; when set, it takes precedence over the adapter's page
     * titles.
     */
    public interface TabProvider {
        String getTab(int position);
    }

    public interface RedPointProvider {
        boolean hasRedPoint(int position);
    }

    public interface OnTabClickListener {
        void onTabClick(TabStripView view, int position);
    }

    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShaderPaint = new Paint();
    private ViewPager mViewPager;
    /**
     * Keeps the strip in step with the pager, whether the page changed by a swipe, by code or
     * after a tab click.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };
    private TabProvider mTabProvider;
    private RedPointProvider mRedPointProvider;
    private OnTabClickListener mOnTabClickListener;
    /**
     * Index of the selected tab, read by updateTabs and by onDraw.
     */
    private int mSelected;
    private int mTextTabColor = Color.GRAY;
    private int mTextTabSelectedColor = Color.BLACK;
    /**
     * Text sizes in pixels. A size of 0 leaves the tab's current size unchanged, and a selected
     * size of 0 falls back to the normal size.
     */
    private int mTextTabSize;
    private int mTextTabSelectedSize;
    private int mTextTabSelectedStyle = Typeface.NORMAL;
    private int mIndicatorHeight;
    private int mIndicatorWidth;
    private int mIndicatorBottomOffset;
    private int mTabPaddingLR;
    /**
     * Width in pixels of the fade at the right edge; 0 turns the fade off.
     */
    private int mRightShaderWidth;

    public TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to at least the visible width when the tabs are narrower than it.
        setFillViewport(true);
        // Needed so this container's onDraw runs and draws the indicator and the red dots.
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        mTabs.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The indicator starts in the selected text color, but later changes to either color do
        // not affect the other.
        mIndicatorPaint.setColor(mTextTabSelectedColor);
        mRedPointPaint.setColor(Color.RED);
    }

    public void setTabProvider(TabProvider provider) {
        mTabProvider = provider;
    }

    public void setRedPointProvider(RedPointProvider provider) {
        mRedPointProvider = provider;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager first, so the old pager no longer drives this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // The page count is read only here, so later changes to the adapter need another
        // setViewPager call. New tabs use the padding and label source in effect at this moment.
        mTabs.removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each click listener reports its own position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(mTabPaddingLR, 0, mTabPaddingLR, 0);
            tab.setText(getTabContent(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onTabClick(TabStripView.this, position);
                    }
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Selecting the pager's current page also applies the color, size and style settings to
        // the newly built tabs.
        select(viewPager.getCurrentItem());
    }

    public String getTabContent(int position) {
        if (mTabProvider != null) {
            return mTabProvider.getTab(position);
        }
        // With no provider, falls back to the adapter's page title, or to an empty string when no
        // pager or adapter is attached.
        return mViewPager == null || mViewPager.getAdapter() == null ? "" : String.valueOf(mViewPager.getAdapter().getPageTitle(position));
    }

    private void select(int position) {
        mSelected = position;
        updateTabs();
        // When no tab exists at the position, for example before any tabs are built, the state is
        // updated but nothing scrolls.
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            // The target centers the tab. With a 400-pixel-wide strip and a tab at left 500 and
            // width 100, the target is 500 - 150 = 350. Targets below 0 are clamped to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            // Casts every child to TextView; setViewPager is the only code shown that adds
            // children.
            TextView tab = (TextView) mTabs.getChildAt(i);
            boolean selected = i == mSelected;
            tab.setTextColor(selected ? mTextTabSelectedColor : mTextTabColor);
            // With a selected size of 20, the selected tab gets 20 and the others get
            // mTextTabSize. With a selected size of 0, every tab gets mTextTabSize.
            int size = selected && mTextTabSelectedSize > 0 ? mTextTabSelectedSize : mTextTabSize;
            if (size > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            // Unselected tabs always use the normal style, whatever mTextTabSelectedStyle holds.
            tab.setTypeface(Typeface.DEFAULT, selected ? mTextTabSelectedStyle : Typeface.NORMAL);
        }
        // Redraws so the indicator follows the new selection.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabs.getChildAt(mSelected);
        // Height 0, the default, turns the indicator off.
        if (tab != null && mIndicatorHeight > 0) {
            // Tab positions are in the scrolled content coordinates this canvas draws in, so the
            // indicator moves with the tabs.
            float center = tab.getLeft() + tab.getWidth() / 2f;
            // Uses the fixed width when one is set and the tab's full width otherwise. A corner
            // radius of half the height gives a pill shape.
            float width = mIndicatorWidth > 0 ? mIndicatorWidth : tab.getWidth();
            float bottom = getHeight() - mIndicatorBottomOffset;
            canvas.drawRoundRect(center - width / 2, bottom - mIndicatorHeight, center + width / 2, bottom,
                    mIndicatorHeight / 2f, mIndicatorHeight / 2f, mIndicatorPaint);
        }
        // The dot has a fixed 6-pixel radius. It sits half the side padding in from the tab's
        // right edge and a quarter of the tab's height down from its top.
        for (int i = 0; mRedPointProvider != null && i < mTabs.getChildCount(); i++) {
            if (mRedPointProvider.hasRedPoint(i)) {
                View child = mTabs.getChildAt(i);
                canvas.drawCircle(child.getRight() - mTabPaddingLR / 2f, child.getTop() + child.getHeight() / 4f, 6, mRedPointPaint);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the fade covers the tab text.
        super.dispatchDraw(canvas);
        if (mRightShaderWidth > 0) {
            // scrollX + width is the visible right edge in content coordinates. The shader is
            // rebuilt each frame so the fade stays at that edge while scrolling.
            int right = getScrollX() + getWidth();
            mShaderPaint.setShader(new LinearGradient(right - mRightShaderWidth, 0, right, 0,
                    Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
            canvas.drawRect(right - mRightShaderWidth, 0, right, getHeight(), mShaderPaint);
        }
    }

    /**
     * Call this after the RedPointProvider's answers change, because the provider is asked only
     * during drawing.
     */
    public void invalidateRedPoint() {
        invalidate();
    }

    public int getMScrollX() {
        return getScrollX();
    }

    /**
     * Jumps straight to the position, unlike the smooth scroll used on selection.
     */
    public void setMScrollX(int scrollX) {
        scrollTo(scrollX, 0);
    }

    public int getTextTabColor() {
        return mTextTabColor;
    }

    public int getSelectedTextTabColor() {
        return mTextTabSelectedColor;
    }

    public void setTextTabColor(int color) {
        mTextTabColor = color;
        updateTabs();
    }

    public void setTextTabSelectedColor(int color) {
        mTextTabSelectedColor = color;
        updateTabs();
    }

    public void setTextTabSize(int sizePx) {
        mTextTabSize = sizePx;
        updateTabs();
    }

    public void setTextTabSelectedSize(int sizePx) {
        mTextTabSelectedSize = sizePx;
        updateTabs();
    }

    public void setTextTabSelectedStyle(int style) {
        mTextTabSelectedStyle = style;
        updateTabs();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Changes to the indicator's size and offset do not invalidate; they appear on the next
     * redraw.
     */
    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
    }

    public void setIndicatorWidth(int width) {
        mIndicatorWidth = width;
    }

    public void setIndicatorBottomOffset(int offset) {
        mIndicatorBottomOffset = offset;
    }

    /**
     * Applies at once to existing tabs and to tabs built by later setViewPager calls. The red dot
     * position also depends on this value.
     */
    public void setTabPaddingLR(int padding) {
        mTabPaddingLR = padding;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setPadding(padding, 0, padding, 0);
        }
    }

    public void setRightTransparentShaderWidth(int width) {
        mRightShaderWidth = width;
        invalidate();
    }
}
