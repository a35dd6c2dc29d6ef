/*
 * Builds a vertical card that stacks a bold one-line title, a grey multi-line content text and an
 * empty horizontal button container, in that order. initViews converts the spacing values from dp
 * first, because each create method reads those fields when it sets padding. Callers then fill
 * titleText and contentText and add buttons to buttonContainer through the public fields.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class CardBookDetailLayout extends LinearLayout {


    public TextView titleText;
    public TextView contentText;
    public LinearLayout buttonContainer;
    public int contentPaddingTop;
    public int buttonPaddingTop;
    public int smallSpacing;
    public int horizontalPadding;
    public int titlePaddingTop;

    public int dividerHeight;

    /**
     * The line count getMaxLines returns; it is 11 unless the maxLines field is changed.
     */
    public static final int DEFAULT_MAX_LINES = 11;
    public int maxLines = DEFAULT_MAX_LINES;

    /**
     * Each constructor ends in initViews, so every instance gets the same three children.
     */
    public CardBookDetailLayout(Context context) {
        super(context);
        initViews(context);
    }

    public CardBookDetailLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardBookDetailLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initViews(context);
    }


    private void createButtonContainer(Context context) {
        buttonContainer = new LinearLayout(context);
        buttonContainer.setId(R.id.exit_stay_last_chapter_bottom);
        // The bottom padding reuses titlePaddingTop (24dp), so the card ends with the same gap it
        // starts with above the title.
        buttonContainer.setPadding(horizontalPadding, buttonPaddingTop, horizontalPadding, titlePaddingTop);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams buttonContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(buttonContainer, buttonContainerLayoutParams);
    }

    private void createContentView(Context context) {
        contentText = new TextView(context);
        contentText.setPadding(horizontalPadding, contentPaddingTop, horizontalPadding, 0);
        contentText.setId(R.id.exit_stay_id_content);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        contentText.setTextColor(0xA6181A22);
        // Adds 10dp of extra spacing between lines, with a line-height multiplier of 1.
        contentText.setLineSpacing(Util.dipToPixel2(10), 1);
        LinearLayout.LayoutParams contentTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentText, contentTextLayoutParams);
    }

    private void addDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(0xFFF7F8FA);
        // A full-width light strip, dividerHeight (8dp) tall.
        LinearLayout.LayoutParams contentTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        addView(divider, contentTextLayoutParams);
    }

    private void createTitleView(Context context) {
        titleText = new TextView(context);
        titleText.setPadding(horizontalPadding, titlePaddingTop, horizontalPadding, 0);
        titleText.setId(R.id.exit_stay_id_title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleText.setTextColor(0xFF181A22);
        titleText.setMaxLines(1);
        // Bold is faked through the paint rather than set with a bold typeface.
        titleText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams titleTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(titleText, titleTextLayoutParams);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // These must be assigned before the create calls below, which read them for padding.
        horizontalPadding = Util.dipToPixel(context, 20);
        titlePaddingTop = Util.dipToPixel(context, 24);
        contentPaddingTop = Util.dipToPixel(context, 11);
        buttonPaddingTop = Util.dipToPixel(context, 14);
        smallSpacing = Util.dipToPixel(context, 4);
        dividerHeight = Util.dipToPixel(context, 8);

        // The call order fixes the vertical order: title, then content, then buttons.
        createTitleView(context);
        createContentView(context);
        createButtonContainer(context);
    }

    public int getMaxLines() {
        return maxLines;
    }
}
