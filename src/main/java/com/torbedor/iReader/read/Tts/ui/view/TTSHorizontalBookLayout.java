/*
 * Builds in code a vertical, horizontally centred tile with a cover image above a book name. Both
 * views are public so a caller can fill them after construction.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class TTSHorizontalBookLayout extends LinearLayout {

    public ImageView coverView;
    public TextView nameView;

    public TTSHorizontalBookLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The default cover stays until a caller sets another image.
        coverView.setImageResource(R.drawable.book_cover_default);
        // The cover spans the tile's width at a fixed 120dp height, and CENTER_CROP fills that
        // box.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 120)));
        nameView = new TextView(context);
        nameView.setTextSize(13);
        // A name longer than two lines is cut with an ellipsis at the end.
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.dipToPixel(context, 6);
        addView(nameView, params);
    }
}
