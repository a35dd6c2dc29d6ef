/*
 * Horizontal card row with a swappable content view at insertIndex that takes the spare width, and
 * an optional 92 dp DigestLayout appended at the end. setContentView takes the new view out of
 * this row, along with the old content, before adding it; removeContentView detaches the content
 * and hands it back. updateWelfare shows the digest layout only for result 11111 while FreeControl
 * allows welfare, and otherwise hides any layout already present.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.DigestLayout;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import book.BookManager;

public class ShelfRecBookParentView extends LinearLayout {
    /**
     * Static, so every row shares it; 0 puts the content first, before the digest layout.
     */
    public static int insertIndex = 0;

    public View contentView;
    public DigestLayout digestLayout;

    public ShelfRecBookParentView(Context context) {
        this(context, null);
    }

    public ShelfRecBookParentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfRecBookParentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        Drawable d = PluginRely.getAppContext().getResources().getDrawable(R.drawable.card_item_bg);
        setBackgroundDrawable(d);
    }

    public void setContentView(View view) {
        // Setting the current content again does nothing.
        if (contentView == view) return;
        LOG.e("shelfRecBook + 绑定内容布局了");
        // removeView only detaches the view if it is a child of this row, so re-adding it here
        // cannot duplicate it.
        removeView(view);
        removeView(contentView);

        contentView = view;
        // A width of 0 with weight 1 gives the content whatever width remains after the digest
        // layout's fixed 92 dp.
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight=1;
        contentView.setLayoutParams(lp);
        addView(view, insertIndex);
    }

    public View getContentView() {
        return contentView;
    }

    public DigestLayout getDigestLayout() {
        return digestLayout;
    }

    /**
     * Returns the detached view, or null if there was none.
     */
    public View removeContentView() {
        removeView(contentView);
        View view = contentView;
        contentView = null;
        return view;
    }


    public void updateWelfare(int result) {
        if (result == 11111 && FreeControl.getInstance().isShowWelfare()) {
            // A new layout is created when there is none or when the current one is not a child of
            // this row.
            if (digestLayout == null || digestLayout.getParent() != this) {
                digestLayout = new DigestLayout(getContext());
            }
            LOG.e("shelfRecBook + mDigestLayout.getParent() != this" + (digestLayout.getParent() != this));
            digestLayout.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(92), ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener is set again on every call, so a newly created layout also gets it.
            digestLayout.setViewClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PluginRely.inQuickClick()) return;
                    digestLayout.handleClick();
                    BookManager.getInstance().onDigestClick();
                }
            });
            // Added last, so it sits after the content view.
            if (digestLayout.getParent() != this) {
                addView(digestLayout);
            }
            digestLayout.refresh();
            LOG.e("shelfRecBook + 签到布局展示了");
            digestLayout.setVisibility(VISIBLE);
        } else {
            // Hidden rather than removed, so a later call reuses it while it is still a child of
            // this row.
            if(digestLayout != null){
                LOG.e("shelfRecBook + 签到布局隐藏了");
                digestLayout.setVisibility(GONE);
            }
        }
    }
}
