/*
 * Draws one bottom-navigation tab by hand: a themed icon centered above a label, an optional tag
 * string, and either a small dot or, for tab type 5, a rounded "签到" badge beside the icon. Colors
 * and icon size come from ThemeManager at construction and again in onThemeChanged. Icons are
 * loaded only by setTopIconResId and onThemeChanged, so one of them must run before the normal
 * drawing path is used. Selecting the tab can start SelectAnimation, which stores per-frame
 * progress in animProgress and pushes it to an optional live drawable. When that live drawable is
 * set, onDraw and onMeasure hand over to it entirely.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import fb.LiveTabDrawable;
import fb.TabDrawable;
import fb.TabItemView;

public class MainTabItemView extends View implements OnThemeChangedListener, TabItemView {

    /**
     * These pixel sizes are resolved once from the view's context when the instance is built.
     */
    public final int oneDp = Util.dipToPixel(getContext(), 1);
    public final int twoDp = Util.dipToPixel(getContext(), 2);
    public final int threeDp = Util.dipToPixel(getContext(), 3);
    public final int fourDp = Util.dipToPixel(getContext(), 4);
    public final int fiveDp = Util.dipToPixel(getContext(), 5);

    public final int eightDp = Util.dipToPixel(getContext(), 8);
    public final int tenPointSixDp = Util.dipToPixel(getContext(), 10.6f);
    public final int threePointFiveDp = Util.dipToPixel(getContext(), 3.5f);
    public final int sixPointTwoDp = Util.dipToPixel(getContext(), 6.2f);
    public int dotGapSmall = Util.dipToPixel(getContext(), 2.7f);
    public int dotGapMid = Util.dipToPixel(getContext(), 3.7f);
    public int dotGapLarge = Util.dipToPixel(getContext(), 4.3f);
    public int dotGapXL = Util.dipToPixel(getContext(), 4.7f);
    public int dotGapXXL = Util.dipToPixel(getContext(), 5.7f);
    public int signGap = Util.dipToPixel(getContext(), 11);
    public int signSize = Util.dipToPixel(getContext(), 14);
    public final int tenDp = Util.dipToPixel(getContext(), 10);
    public final int zeroPointEightDp = Util.dipToPixel(getContext(), 0.8f);
    public final int sixPointFiveDp = Util.dipToPixel(getContext(), 6.5f);
    public final int eightPointSevenDp = Util.dipToPixel(getContext(), 8.7f);
    public final Rect iconRect = new Rect();
    /**
     * Index 0 is the unselected color and index 1 the selected one; onDraw picks between them with
     * the selected flag.
     */
    public int[] colors = new int[2];
    public int textGap = Util.dipToPixel(getContext(), 6);
    public int redPointType;
    public boolean selected;
    public boolean redPointShown = false;
    /**
     * Static, so it is computed once when the class is initialized, using the dipToPixel2 overload
     * that takes no context.
     */
    public final static int badgeCornerRadius = Util.dipToPixel2(7);


    public Paint badgeTextPaint;
    public float[] badgeRadii;
    public RectF badgeRect;
    public Path badgePath;
    public Paint textPaint = new Paint();
    public Paint dotPaint = new Paint();
    /**
     * Same indexing as colors: slot 0 holds the normal icon and slot 1 the selected icon.
     */
    public Drawable[] icons = new Drawable[2];
    public int iconSize;
    public String bottomText;
    public Rect textBounds = new Rect();
    public Rect drawBounds = new Rect();
    public Paint iconPaint;
    public int selectedIconResId;
    public int normalIconResId;
    public int tabType;
    public Drawable selectedIcon;
    public Drawable normalIcon;
    public boolean freeMode = true;
    public SelectAnimation selectAnimation;
    public boolean animEnabled = true;
    public Rect cachedRect = new Rect();
    public String tagText = "";


    public MainTabItemView(Context context, int type) {
        super(context);
        this.tabType = type;
        initView();
    }

    private void drawSignIn(Canvas canvas) {
        // Returns early unless initView allocated the badge objects, which happens only for type-5
        // tabs.
        if (badgePath == null || dotPaint == null || badgeTextPaint == null || badgeRect == null) {
            return;
        }
        // Paints the badge with the theme font color, overwriting the dot color set in initView.
        dotPaint.setColor(getResources().getColor(R.color.theme_color_font));
        canvas.drawPath(badgePath, dotPaint);
        Paint.FontMetrics fm = badgeTextPaint.getFontMetrics();
        // Centers the glyph box on the badge. With fm.top -10, fm.bottom 3 and centerY 20, the
        // baseline is 20 + 13/2 - 3 = 23.5, so the glyphs span 13.5 to 26.5, centered on 20.
        float baseline = badgeRect.centerY() + (fm.bottom - fm.top) / 2 - fm.bottom;
        canvas.drawText("签到", badgeRect.centerX(), baseline, badgeTextPaint);
    }


    public Rect cachedRect2 = new Rect();


    private void drawPlaceholder(Canvas canvas) {
    }




    private void initTextPaint() {
        badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White 9dp text, horizontally centered on the x passed to drawText.
        badgeTextPaint.setTextSize(Util.dipToPixel4(9.0f));
        badgeTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
    }


    private void initView() {
        setClickable(true);
        colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        // Wood themes use a dedicated selected color; all other themes use the theme font color.
        colors[1] = ThemeManager.getInstance().getColor(ThemeManager.getInstance().getBoolean(R.bool.is_wood)
                ? R.color.theme_color_tab_select : R.color.theme_color_font);
        textPaint.setTextSize(Util.dipToPixel2(getContext(), 11));
        textPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(R.color.barcode_light_on_color));
        dotPaint.setAntiAlias(true);
        iconSize = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_tab_size);
        iconPaint = new Paint();
        iconPaint.setColor(colors[0]);
        animEnabled = ThemeManager.getInstance().getBoolean(R.bool.shelf_tab_is_anim);
        refreshTheme();

        // 签到 Badge
        if (tabType == 5 && redPointType != 1) {
            // redPointType is still 0 while the constructor runs, so every type-5 tab allocates
            // the badge objects here, regardless of a later setRedPointType call.
            badgeRect = new RectF();
            badgePath = new Path();
            float cornerRadius = badgeCornerRadius;
            // The radii pairs run top-left, top-right, bottom-right, bottom-left, so the badge has
            // three rounded corners and a square bottom-left corner next to the icon.
            badgeRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
            initTextPaint();
        }
    }

    @Override
    public boolean hasRedPoint() {
        return redPointShown;
    }

    @Override
    public boolean isSpecialTab() {

        // Type 1 marks the special tab and also suppresses the sign-in badge on a type-5 tab.
        return redPointType == 1;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public TabDrawable getLiveTab() {
        // Returns liveTab only when it is a LiveTabDrawable; any other drawable set through
        // setLiveDrawable is still drawn but not returned here.
        if (liveTab instanceof LiveTabDrawable) {
            return liveTab;
        }
        return null;
    }

    public int getSelectedIconResId() {
        return selectedIconResId;
    }

    public int getNormalIconResId() {
        return normalIconResId;
    }

    public TabDrawable liveTab;

    @Override
    public void setPressed(boolean pressed) {
        // Skips repeated states so a press that does not change anything causes no redraw.
        if (isPressed() == pressed) {
            return;
        }
        super.setPressed(pressed);
        invalidate();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A live drawable takes over painting completely; the icon, label, tag and dot are not
        // drawn for that tab.
        if (liveTab != null) {
            liveTab.a(canvas);
            liveTab.d(canvas);
            liveTab.c(canvas);
            return;
        }
        if (icons.length == 0 || bottomText == null) {
            return;
        }
        if (freeMode) {
            int type = tabType;
        }
        int color = colors[selected ? 1 : 0];
        Drawable icon = icons[selected ? 1 : 0];
        textPaint.getTextBounds(bottomText, 0, bottomText.length(), textBounds);

        // The icon, a threeDp gap and the label are stacked and centered as one block. For width
        // 100, height 56, iconSize 24, label height 10 and threeDp 3, this gives left 38, right
        // 62, top (56-24-10-3)/2 = 9 by integer division, and bottom 33.
        drawBounds.left = (getWidth() - iconSize) / 2;
        drawBounds.top = (getHeight() - iconSize - textBounds.height() - threeDp) / 2;
        drawBounds.right = (getWidth() - iconSize) / 2 + iconSize;
        drawBounds.bottom = drawBounds.top + iconSize;
        // 计算 Badge 的位置
        layoutIcon();

        // The icon is drawn into drawBounds; layoutIcon's iconRect is used only to place the
        // badge.
        icon.setBounds(drawBounds);
        // 绘制中间大图
        icon.draw(canvas);
        // 绘制底部文字
        textBounds.left = (getWidth() - textBounds.width()) / 2;
        // 文字基线 = 图标的底部 + 间距 - 文字 ascent
        textBounds.top = (int) (drawBounds.bottom + threeDp - textPaint.ascent());
        // 默认主题、非免费模式下 tab 2 选中后文字是 FFCCA872
        if (!selected || tabType != 2 || !ThemeManager.getInstance().isDefaultTheme() || freeMode) {
            // The fixed color applies only when all four conditions hold: selected, type 2,
            // default theme and not free mode. Otherwise the theme color for the selection state
            // is used.
            textPaint.setColor(color);
        } else {
            textPaint.setColor(Color.parseColor("#FFCCA872"));
        }
        // textBounds is reused as scratch storage: left is the centered x and top is the baseline
        // computed above, which lies below the icon by the gap plus the ascent.
        canvas.drawText(bottomText, textBounds.left, textBounds.top, textPaint);
        if (tagText.length() > 0) {
            // The tag uses the label paint with its baseline on the icon's top edge, starting at
            // the icon's right edge, so it sits above and to the right of the icon.
            canvas.drawText(tagText, drawBounds.right, drawBounds.top, textPaint);
        }
        if (redPointShown) {
            // This is the same condition that allocated the badge objects in initView; if they are
            // missing, drawSignIn returns without drawing.
            if (tabType == 5 && redPointType != 1) {
                drawSignIn(canvas);
            } else {
                float r = threeDp;
                // A dot of radius threeDp, centered on the icon's top-right corner.
                canvas.drawCircle(drawBounds.right, drawBounds.top, r, dotPaint);
            }
        }
    }

    private void layoutIcon() {
        // Uses a fixed 25dp size with a 1dp upward shift rather than iconSize, so the badge anchor
        // differs from the drawn icon whenever the theme size is not 25dp.
        int iconSize = Util.dipToPixel2(25);
        int offset = -Util.dipToPixel2(1);
        iconRect.left = (getWidth() - iconSize) / 2;
        iconRect.top = (getHeight() - iconSize - textBounds.height() - threeDp) / 2 + offset;

        iconRect.right = iconRect.left + iconSize;
        iconRect.bottom = iconRect.top + iconSize;

        if (tabType == 5 && redPointType != 1 && badgeRect != null && badgeRadii != null) {
            // Turns off the parent's clipping so a badge extending past this view's bounds stays
            // visible.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).setClipChildren(false);
                ((ViewGroup) getParent()).setClipToPadding(false);
            }
            // Badge 贴在图标右侧
            badgeRect.left = iconRect.right;
            // The badge is 28dp wide and 14dp tall, and its bottom sits 14dp above the icon's
            // bottom, so it spans from 28dp to 14dp above that edge.
            badgeRect.right = badgeRect.left + Util.dipToPixel2(28);
            badgeRect.bottom = iconRect.bottom - Util.dipToPixel2(14);
            badgeRect.top = badgeRect.bottom - Util.dipToPixel2(14);

            // The path is rebuilt on every draw because badgeRect moves with the view size and the
            // label height.
            badgePath.reset();
            badgePath.addRoundRect(badgeRect, badgeRadii, Path.Direction.CW);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (liveTab != null) {
            // Only a live drawable needs the measured size; the normal path reads getWidth and
            // getHeight while drawing.
            liveTab.o(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public void onThemeChanged(boolean fromPaint) {
        boolean isWood = ThemeManager.getInstance().getBoolean(R.bool.is_wood);
        // Reloads both icons from the stored resource ids, then refreshes the animation flag,
        // colors and icon size, and redraws.
        icons[0] = ThemeManager.getInstance().getDrawable(normalIconResId);
        icons[1] = ThemeManager.getInstance().getDrawable(selectedIconResId);
        animEnabled = ThemeManager.getInstance().getBoolean(R.bool.shelf_tab_is_anim);
        refreshTheme();
        colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        colors[1] = ThemeManager.getInstance().getColor(isWood ? R.color.theme_color_tab_select : R.color.theme_color_font);
        iconSize = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_tab_size);
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setTagText(String text) {
        // Null becomes an empty string, so onDraw's length check always has a string to test.
        tagText = text == null ? "" : text;
        invalidate();
    }

    public String getTagText() {
        return tagText;
    }

    public String getPointContent() {
        // Returns the same string as getTagText.
        return tagText;
    }

    public void onTabPause() {
        // Stops any running SelectAnimation; onTabResume only requests a redraw.
        clearAnimation();
    }

    public void onTabResume() {
        invalidate();
    }

    public void setIsFreeMode(boolean isFreeMode) {
        this.freeMode = isFreeMode;
    }

    public void setLiveDrawable(TabDrawable mDrawable) {
        this.liveTab = mDrawable;

    }

    @Override
    public void setRedPointShow(boolean isRequestFocus) {
        this.redPointShown = isRequestFocus;
        invalidate();
    }

    @Override
    public void setRedPointType(int type) {
        // Only stores the type; it is read by isSpecialTab, onDraw and layoutIcon, and it neither
        // redraws nor creates badge objects.
        redPointType = type;
    }

    /**
     * Written by SelectAnimation on every frame with its interpolated time, and reset to 0 on
     * deselect.
     */
    public float animProgress = 0;

    /**
     * 设置按钮是否选中
     *
     * @param selected 是否选中
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            // When animations are turned off by the theme, a selected tab only changes state, and
            // a live drawable is not told it is selected.
            if (animEnabled) {
                if (selectAnimation == null) {
                    selectAnimation = new SelectAnimation();
                }
                // Clears any running animation so the new one starts again from the beginning.
                clearAnimation();
                // Durations are 700 ms for type 0, 1200 ms for type 2 outside free mode, 720 ms
                // for type 7 with a live drawable, and 500 ms otherwise.
                if (tabType == 0) {
                    selectAnimation.setDuration(700);
                } else if (tabType == 2 && !freeMode) {
                    selectAnimation.setDuration(1200);
                } else if (tabType == 7) {
                    if (liveTab != null) {
                        liveTab.k(true);
                        selectAnimation.setDuration(720);
                    } else {
                        selectAnimation.setDuration(500);
                    }
                } else {
                    selectAnimation.setDuration(500);
                }
                startAnimation(selectAnimation);
            }
        } else {
            clearAnimation();
            animProgress = 0;
            if (liveTab != null) {
                // Deselecting tells the live drawable both the state and a progress of 0, so it
                // does not hold the last animation frame.
                liveTab.k(false);
                liveTab.j(animProgress);
            }
        }
        // The flag is set after the animation is started, and onDraw reads it to pick the color
        // and the icon.
        this.selected = selected;
        invalidate();
    }

    public void setTabIsDefAnim(boolean def) {
        animEnabled = def;
    }

    public void setTopIconResId(int selectResId, int normalResId) {
        this.selectedIconResId = selectResId;
        this.normalIconResId = normalResId;
        icons[0] = ThemeManager.getInstance().getDrawable(normalIconResId);
        icons[1] = ThemeManager.getInstance().getDrawable(selectedIconResId);
        // The tint applies only when the theme is neither wood nor default; SRC_ATOP recolors the
        // opaque icon pixels with the colors loaded in initView.
        if (!ThemeManager.getInstance().getBoolean(R.bool.is_wood) && !ThemeManager.getInstance().isDefaultTheme()) {
            icons[0].setColorFilter(colors[0], PorterDuff.Mode.SRC_ATOP);
            icons[1].setColorFilter(colors[1], PorterDuff.Mode.SRC_ATOP);
        }
        invalidate();
    }

    /**
     * Serves only as a per-frame clock: it applies no transform to t, records the progress and
     * redraws.
     */
    public class SelectAnimation extends Animation {

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            animProgress = interpolatedTime;
            if (liveTab != null) {
                // Passes progress to the live drawable's j() on every frame.
                liveTab.j(animProgress);
            }
            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

        }
    }

    private void refreshTheme() {
    }


}
