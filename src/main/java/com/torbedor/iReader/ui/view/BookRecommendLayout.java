/*
 * Builds a book recommendation row in code. A cover sits on the left, and to its right is a column
 * with the title, a description of at most two lines, the word count and a row of two tags. The
 * public fields expose each child so that callers can fill them directly.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class BookRecommendLayout extends LinearLayout {

    public CoverView coverView;
    public TextView titleText;
    public TextView descText;
    public TextView wordCountText;
    public TextView tagText1;
    public TextView tagText2;

    public BookRecommendLayout(Context context) {
        this(context, null);
    }

    public BookRecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        coverView = new CoverView(context);
        addView(coverView, new LayoutParams(Util.dipToPixel2(60), Util.dipToPixel2(80)));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        // The left padding separates the text column from the cover.
        textLayout.setPadding(Util.dipToPixel2(10), 0, 0, 0);
        titleText = new TextView(context);
        descText = new TextView(context);
        descText.setMaxLines(2);
        wordCountText = new TextView(context);
        textLayout.addView(titleText);
        textLayout.addView(descText);
        textLayout.addView(wordCountText);

        LinearLayout tagLayout = new LinearLayout(context);
        tagText1 = new TextView(context);
        tagText2 = new TextView(context);
        // The left padding spaces the second tag away from the first.
        tagText2.setPadding(Util.dipToPixel2(6), 0, 0, 0);
        tagLayout.addView(tagText1);
        tagLayout.addView(tagText2);
        textLayout.addView(tagLayout);
        // Zero width with weight 1 lets the text column take all the width left after the cover.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
