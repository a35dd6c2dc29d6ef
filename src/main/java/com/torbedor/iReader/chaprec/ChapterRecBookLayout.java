/*
 * Builds in code one row for a recommended book. The row holds a cover on the left, a middle
 * column and an add-to-shelf label on the right. The column has the title and score on one line, a
 * two-line description, and a tag or status line. The views are public fields that callers fill
 * with content. This class lays them out, greys out the shelf label once added, and recolours the
 * text for a theme.
 */
package com.torbedor.iReader.chaprec;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class ChapterRecBookLayout extends LinearLayout {

    public CoverView coverView;
    public TextView titleView;
    public TextView scoreView;
    public TextView descView;
    public TextView tagStatusView;
    public TextView addShelfView;

    public ChapterRecBookLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Every size goes through Util.dipToPixel2, so the 25dp side padding and 8dp vertical
        // padding scale with the screen.
        setPadding(Util.dipToPixel2(25), Util.dipToPixel2(8), Util.dipToPixel2(25), Util.dipToPixel2(8));
        coverView = new CoverView(context);
        addView(coverView, new LayoutParams(Util.dipToPixel2(60), Util.dipToPixel2(80)));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the info column take whatever width the cover and the
        // shelf label leave.
        LayoutParams infoParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        infoParams.leftMargin = Util.dipToPixel2(12);
        addView(info, infoParams);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleView = newText(context, 15, 1);
        // The title takes the line's spare width, so a long title ellipsizes before it can push
        // the score out.
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        scoreView = newText(context, 12, 1);
        titleRow.addView(scoreView);
        info.addView(titleRow);

        descView = newText(context, 12, 2);
        info.addView(descView);
        tagStatusView = newText(context, 11, 1);
        info.addView(tagStatusView);

        addShelfView = newText(context, 12, 1);
        addShelfView.setGravity(Gravity.CENTER);
        LayoutParams shelfParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shelfParams.gravity = Gravity.CENTER_VERTICAL;
        shelfParams.leftMargin = Util.dipToPixel2(8);
        addView(addShelfView, shelfParams);
    }

    /**
     * Each text is cut off with an ellipsis at its end once it passes the given line count; its
     * size is in sp.
     */
    private static TextView newText(Context context, int sp, int lines) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setMaxLines(lines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * Once the book is added, the label ignores clicks and is drawn at half opacity; passing false
     * restores both.
     */
    public void setAddShelf(boolean added) {
        addShelfView.setEnabled(!added);
        addShelfView.setAlpha(added ? 0.5f : 1f);
    }

    public void updateTheme(boolean isDark, float alpha, int fontColor) {
        titleView.setTextColor(fontColor);
        // The same colour at 60% of its alpha: 0xFF333333 becomes 0x99333333, since 255 × 0.6 =
        // 153.
        int secondary = Color.argb((int) (Color.alpha(fontColor) * 0.6f), Color.red(fontColor), Color.green(fontColor), Color.blue(fontColor));
        descView.setTextColor(secondary);
        tagStatusView.setTextColor(secondary);
        // The score keeps this fixed red in every theme.
        scoreView.setTextColor(0xFFE8554D);
        addShelfView.setTextColor(fontColor);
        // Only a dark theme dims the cover, by the given alpha; otherwise the cover is drawn fully
        // opaque.
        coverView.setAlpha(isDark ? alpha : 1f);
    }
}
