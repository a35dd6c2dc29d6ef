/*
 * Footer row for the shelf recommendation list, built entirely in code rather than inflated from a
 * layout. A fixed prompt text with a trailing arrow icon is centred in a full-width container 46
 * dp tall. bind only hands a RecommendItem to the ExposeTextView, which handles its exposure.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui2.ExposeTextView;
import com.torbedor.iReader.tools.Util;

import shelfrecommend.RecommendItem;

public class ShelfRecommendFooterHolder extends RecyclerView.ViewHolder {

    private ExposeTextView textView;

    /**
     * The view is built by a static helper because super must run before any instance field is
     * available; the text view is then found again by the id the helper assigned.
     */
    public ShelfRecommendFooterHolder(Context context) {
        super(getItemView(context));
        textView = (ExposeTextView) itemView.findViewById(R.id.id_recommend_footer_tv);
    }

    private static View getItemView(Context context) {
        FrameLayout tvContainer = new FrameLayout(context);

        // The 10 dp bottom padding leaves room below the centred text inside the 46 dp height.
        tvContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(46)));
        tvContainer.setPadding(0, 0, 0, Util.dipToPixel2(10));
        TextView textView = new ExposeTextView(context);
        textView.setId(R.id.id_recommend_footer_tv);

        ViewGroup.LayoutParams tvLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) tvLayoutParams).gravity = Gravity.CENTER;
        textView.setText("去找更多好书");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(0xffff900d);
        textView.setLayoutParams(tvLayoutParams);
        textView.setIncludeFontPadding(false);

        Drawable drawableEnd = APP.getAppContext().getResources().getDrawable(R.drawable.ic_shelf_empty_arrow);
        // Bounds must be set by hand because setCompoundDrawables uses the drawable's current
        // bounds; without them the arrow would not show.
        drawableEnd.setBounds(0, 0, drawableEnd.getIntrinsicWidth(), drawableEnd.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawableEnd, null);
        tvContainer.addView(textView);
        return tvContainer;
    }

    public void bind(RecommendItem item, int position) {
        // A null textView makes bind a no-op.
        if (textView != null) {
            textView.bindItem(item);
        }
    }

}
