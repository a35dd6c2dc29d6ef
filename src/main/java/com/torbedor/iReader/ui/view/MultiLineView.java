/*
 * Draws a single row on one View, using TextLayer objects instead of child views. The row has an
 * optional start icon, a one-line title, two right-aligned info texts and an optional end icon.
 * Colors, sizes and texts come from the ItemLineView styleable when the view is inflated with
 * attributes, and from fixed defaults and the theme when it is not. onMeasure computes the bounds
 * of every icon and text layer, and onDraw only paints them into those bounds. For that reason
 * setTitle and setInfoText update the text layout and then call requestLayout. The two info texts
 * sit side by side when they fit, and are stacked when they do not.
 */
package com.torbedor.iReader.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import na.TextLayer;

/**
 * 左侧有图标和标题，右侧有一行或两行说明文字的组件
 */
public class MultiLineView extends View implements OnThemeChangedListener {
    /**
     * Both icons are optional: each is drawn only when non-null, and its bounds are set in
     * onMeasure.
     */
    public Drawable startIcon;
    public Drawable endIcon;
    public TextLayer titleText;
    public TextLayer infoText;
    public TextLayer subInfoText;
    /**
     * Sizes and spacings are in pixels and are set at the end of initView: start icon 17dp, end
     * icon 6dp wide by 10dp high.
     */
    public int startIconSize;
    public int endIconWidth;
    public int endIconHeight;
    public int iconSpacing;
    public int textSpacing;

    public MultiLineView(Context context) {
        super(context);
        initView(context, null);
    }

    public MultiLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MultiLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        titleText = new TextLayer(this);
        infoText = new TextLayer(this);
        subInfoText = new TextLayer(this);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemLineView);
            // The styleable entries are read by position, so these indices must follow the
            // attribute order declared for ItemLineView. subInfoText gets no text here; only
            // setInfoText sets it.
            endIcon = typedArray.getDrawable(5);
            startIcon = typedArray.getDrawable(4);
            titleText.setTextColor(typedArray.getColor(6, getResources().getColor(R.color.color_common_text_primary)));
            int textColor = typedArray.getColor(2, getResources().getColor(R.color.color_common_text_secondary));
            infoText.setTextColor(textColor);
            subInfoText.setTextColor(textColor);
            // 0 表示以像素为单位
            titleText.setTextSize(0, (int)typedArray.getDimension(7, Util.spToPixel(getContext(), 16)));
            // infoText and subInfoText always share one color and one size, so the two can stack
            // or sit side by side without looking mismatched.
            float subInfoTextSize = typedArray.getDimension(3, Util.spToPixel(getContext(), 12));
            infoText.setTextSize(0, (int) subInfoTextSize);
            subInfoText.setTextSize(0, (int) subInfoTextSize);
            String title = typedArray.getString(0);
            titleText.setText(title);
            String info = typedArray.getString(1);
            infoText.setText(info);
            typedArray.recycle();
        } else {
            titleText.setTextColor(getResources().getColor(R.color.color_common_text_primary));
            titleText.setTextSize(16);
            int textColor = ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color);
            infoText.setTextColor(textColor);
            infoText.setTextSize(12);
            subInfoText.setTextColor(textColor);
            subInfoText.setTextSize(12);
        }
        // Right alignment keeps the info texts against the right edge of the bounds onMeasure
        // gives them.
        infoText.setTextAlign(Paint.Align.RIGHT);
        subInfoText.setTextAlign(Paint.Align.RIGHT);
        titleText.setMaxLines(1);
        infoText.setMaxLines(1);
        subInfoText.setMaxLines(1);
        startIconSize = Util.dipToPixel(getContext(), 17);
        endIconHeight = Util.dipToPixel(getContext(), 10);
        endIconWidth = Util.dipToPixel(getContext(), 6);
        // iconSpacing reuses the 10dp end-icon height, and textSpacing reuses the 6dp end-icon
        // width.
        iconSpacing = endIconHeight;
        textSpacing = endIconWidth ;

    }


    /**
     * Nothing is positioned here. Each icon and layer draws into the bounds last set by onMeasure.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startIcon != null) {
            startIcon.draw(canvas);
        }
        if (endIcon != null) {
            endIcon.draw(canvas);
        }
        titleText.draw(canvas);
        infoText.draw(canvas);
        subInfoText.draw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Every bound is derived from the measured size. Example: with a measured height of 48px and
     * startIconSize of 34px, the start icon spans (48-34)/2=7 to (48+34)/2=41 vertically.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (startIcon != null) {
            startIcon.setBounds(getPaddingLeft(), (getMeasuredHeight() - startIconSize) / 2, getPaddingLeft() + startIconSize, (getMeasuredHeight() + startIconSize) / 2);
        }
        if (endIcon != null) {
            endIcon.setBounds(getMeasuredWidth() - getPaddingRight() - endIconWidth, (getMeasuredHeight() - endIconHeight) / 2, getMeasuredWidth() - getPaddingRight(), (getMeasuredHeight() + endIconHeight) / 2);
        }
        // The space for the start icon and its spacing is reserved even when startIcon is null, so
        // the title starts at the same x either way.
        int textLeft = getPaddingLeft() + startIconSize + iconSpacing;
        int textHeight = titleText.getTextHeight();
        int top = (getMeasuredHeight() - textHeight) / 2;
        titleText.setBounds(textLeft, top, getMeasuredWidth(), getMeasuredHeight());
        // The info area begins after the title's laid-out width plus one iconSpacing.
        textLeft = textLeft + titleText.getLayoutWidth() + iconSpacing;
        // The end icon's width and spacing are always kept free on the right, whether or not
        // endIcon is set.
        int textRight = getMeasuredWidth() - getPaddingRight() - endIconWidth - iconSpacing;
        float totleWidth = infoText.getTextWidth() + subInfoText.getTextWidth() + textSpacing;
        textHeight = infoText.getTextHeight();
        // 放不下一行时，两段说明文字上下排列
        if (totleWidth > textRight - textLeft) {
            top = (getMeasuredHeight() - textHeight * 2) / 2;
            subInfoText.setBounds(textLeft, top, textRight, getMeasuredHeight());
            infoText.setBounds(textLeft, top + textHeight, textRight, getMeasuredHeight());
        } else {
            top = (getMeasuredHeight() - textHeight) / 2;
            infoText.setBounds(textLeft, top, textRight, getMeasuredHeight());
            // In single-line mode, sub-info's right edge moves left by info's width plus
            // textSpacing, so it sits just to the left of info.
            textRight = textRight - infoText.getLayoutWidth() - textSpacing;
            subInfoText.setBounds(textLeft, top, textRight, getMeasuredHeight());
        }
    }

    @Override
    public void onThemeChanged(boolean themeMode) {
        titleText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_color));
        infoText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color));
        subInfoText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color));
    }

    /**
     * rightTopText goes to subInfoText and rightBottomText to infoText, matching the stacked
     * order. In single-line mode subInfoText appears to the left of infoText. The text layouts are
     * updated before requestLayout so that onMeasure reads the new widths.
     */
    public void setInfoText(String rightTopText, String rightBottomText) {
        subInfoText.setText(rightTopText);
        infoText.setText(rightBottomText);
        infoText.updateTextLayout();
        subInfoText.updateTextLayout();
        requestLayout();
    }

    /**
     * The layout is updated before requestLayout so that onMeasure computes the info area's start
     * from the new title width.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        titleText.updateTextLayout();
        requestLayout();
    }
}
