/*
 * Shows a bold one-line title and a grid of book tiles, three to a row, each tile opening a book
 * through a click listener. setRecommend stores the data. onMeasure works out the tile width from
 * the measured width and rebuilds the rows whenever that width changes. populateBooks removes
 * every child except the header at index 0, then appends rows that newRow creates. Each tile loads
 * its cover in the background and reports clicks with a one-based position.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Tts.bean.TTSPlayPage;
import com.torbedor.iReader.tools.Util;

/**
 * 播放页 喜欢听 的推荐布局
 */
public class PlayerRecommendLayout extends LinearLayout {

    /**
     * Created only by initViews; populateBooks writes the recommendation title into it.
     */
    private TextView titleView;
    //推荐列表
    public TTSPlayPage.RecommendBean recommend;
    //item宽度
    public int itemWidth;
    //item间隙
    public int itemMargin = Util.dipToPixel(getContext(), 10);

    /**
     * Read when a tile is clicked, not when it is built, so a listener set after the rows exist
     * still receives clicks.
     */
    private OnItemClickListener itemClickListener;

    public PlayerRecommendLayout(Context context) {
        this(context, null);
        // The header holding titleView is built on this path, after the chained constructors
        // return.
        initViews(context);
    }

    public PlayerRecommendLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerRecommendLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 创建一行
     */
    private LinearLayout newRow() {
        // Rows are appended after the header, so the header stays at index 0 and populateBooks can
        // clear everything from index 1 on.
        LinearLayout linearLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = Util.dipToPixel(getContext(), 16);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout);
        return linearLayout;
    }

    private void populateBooks(TTSPlayPage.RecommendBean recommend) {
        if (recommend == null) {
            return;
        }
        if (recommend.books == null || recommend.books.isEmpty()) {
            return;
        }

        titleView.setText(recommend.title);

        //第一个是标题布局，所以只保留第一个布局
        int childCount = getChildCount();
        // Removing from the end backwards keeps the indexes still to be removed valid; index 0,
        // the header, is never removed.
        if (childCount > 1) {
            for (int i = childCount - 1; i > 0; i--) {
                removeViewAt(i);
            }
        }
        int count = recommend.books.size();
        LinearLayout row = null;
        View childView;
        for (int i = 0; i < count; i++) {
            // A new row starts at every third book, so seven books give rows of 3, 3 and 1.
            int mod = i % 3;
            if (mod == 0) {
                row = newRow();
            }
            // The tile width is fixed to itemWidth, which onMeasure has already set when it calls
            // this method.
            childView = createBookView(i, recommend.books.get(i), itemWidth);
            if (mod == 0 || mod == 1) {
                // The cast holds because createBookView gives each tile LinearLayout.LayoutParams.
                // Only the first two tiles of a row get a right margin, so a full row spans
                // itemWidth*3 + itemMargin*2.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
                params.rightMargin = itemMargin;
            }
            row.addView(childView);
        }
    }

    private void initViews(Context context) {
        int margin12 = Util.dipToPixel(context, 20);
        int margin16 = Util.dipToPixel(context, 16);
        int padding8 = Util.dipToPixel(context, 8);
        int color = getResources().getColor(R.color.item_h1_text_color);
        setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The right padding is 20dp even though the variable is named margin12.
        setPadding(margin16,margin16,margin12, padding8);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = margin16;
        params.leftMargin = Util.dipToPixel(context, 5);
        addView(headView, params);
        //标题
        titleView = new TextView(context);
        // Zero width with weight 1 lets the title take the whole header width, so a long title is
        // cut off with an ellipsis on one line.
        LayoutParams params1 = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params1.gravity = Gravity.CENTER_VERTICAL;
        titleView.setGravity(Gravity.START);
        titleView.setLayoutParams(params1);
        titleView.setTextSize(16);
        titleView.setIncludeFontPadding(false);

        Typeface boldTypeface = Typeface.DEFAULT_BOLD;
        titleView.setTypeface(boldTypeface);

        titleView.setTextColor(color);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        headView.addView(titleView);
    }

    /**
     * 刷新数据
     */
    public void setRecommend(TTSPlayPage.RecommendBean recommend) {
        // recommend must not be null here. An empty list is ignored and the previous data stays.
        // Rows are rebuilt here once a width is known, and again in onMeasure when the item width changes.
        if (recommend.books != null && !recommend.books.isEmpty()) {
            this.recommend = recommend;
            if (itemWidth != 0) {
                populateBooks(recommend);
            }
            requestLayout();
        }
    }

    public View createBookView(final int position, final TTSPlayPage.RecommendItemBean book, int w) {
        final TTSHorizontalBookLayout layout = new TTSHorizontalBookLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.nameView.setText(book.name);
        // The cover is set only if the bitmap arrives unrecycled. onError does nothing, so a tile
        // whose cover fails keeps whatever image TTSHorizontalBookLayout starts with.
        PluginRely.loadImage(book.cover, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap response, String strURL, boolean isCache) {
                if (response != null && !response.isRecycled() && layout.coverView != null) {
                    layout.coverView.setImageBitmap(response);
                }
            }

            @Override
            public void onError(Exception e, String strURL, Drawable errorDrawable) {
            }
        }, -1, -1, null);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener(PlayerRecommendLayout.this) != null) {
                    // position is zero-based inside this layout; the listener receives it plus
                    // one.
                    getItemClickListener(PlayerRecommendLayout.this).onItemClick(position + 1, book);
                }
            }
        });
        return layout;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width != 0) {
            // Splits the width left after 31dp into three tiles and subtracts two thirds of the
            // two gaps from each. Say the width is 1080 px, the 31dp term is 93 px and itemMargin
            // is 30 px: (1080 - 93) / 3 = 329, and 30 * 2 / 3 = 20, so each tile is 309 px wide.
            int newItemWidth = (width - Util.dipToPixel(getContext(), 31)) / 3 - itemMargin * 2 / 3;
            if (itemWidth != newItemWidth) {
                itemWidth = newItemWidth;
                // Rebuilding before super.onMeasure means the new rows are measured in this same
                // pass; populateBooks returns at once while recommend is still null.
                populateBooks(recommend);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TTSPlayPage.RecommendItemBean book);
    }

    /**
     * A static accessor for the listener field, used by the tile click handlers.
     */
    public static OnItemClickListener getItemClickListener(PlayerRecommendLayout playerRecommendLayout) {
        return playerRecommendLayout.itemClickListener;
    }
}
