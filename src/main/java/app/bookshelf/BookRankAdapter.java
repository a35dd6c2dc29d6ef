/*
 * Lists ranked book recommendations in a RecyclerView below a fixed header. Position 0 is always
 * the header; positions 1 and up map to rankList index position minus 1. When rankList is null or
 * empty the count is still 2, giving the header plus one row that shows an empty layout, and
 * clicking it calls onRetryClick. The RecommendCallback listener gets item clicks, retry clicks
 * and header preference clicks. clearRanks empties the list and also drops the listener.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.rec.bean.BookShelfRankBean;
import com.torbedor.iReader.bookshelf.ui.BookReadCommendHeadLayout;
import com.torbedor.iReader.bookshelf.ui.BookReadCommendLayout;
import com.torbedor.iReader.tools.Util;

import app.util.CoverImageLoader;

import java.util.ArrayList;

public class BookRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header type; onCreateViewHolder compares against it, and any other type builds an item row.
     */
    public static final int VIEW_TYPE_HEADER = 99;
    public static final int VIEW_TYPE_ITEM = 2;
    public final Context context;
    /**
     * getRanks returns this same list and addRanks appends to it, so changes made through either
     * are what the next bind reads.
     */
    public ArrayList<BookShelfRankBean> rankList;
    public RecommendPanel.RecommendCallback listener;

    public BookRankAdapter(Context c, ArrayList<BookShelfRankBean> list) {
        context = c;
        if (rankList != null) {
            rankList.clear();
        }
        this.rankList = list;
    }

    /**
     * A null argument is ignored, and a missing list is created on the first add. None of these
     * list methods notify the adapter, so callers must do it themselves.
     */
    public void addRanks(ArrayList<BookShelfRankBean> list) {
        if (list == null) {
            return;
        }
        if (rankList == null) {
            rankList = new ArrayList<>();
        }
        rankList.addAll(list);
    }

    /**
     * Dropping the listener means item, retry and header clicks do nothing until setListener is
     * called again.
     */
    public void clearRanks() {
        if (rankList != null && rankList.size() > 0) {
            rankList.clear();
        }
        if (listener != null) {
            listener = null;
        }
    }

    public ArrayList<BookShelfRankBean> getRanks() {
        if (rankList != null) {
            return rankList;
        }
        return null;
    }

    public void setListener(RecommendPanel.RecommendCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: an empty list gives 2 (header plus the empty row); three ranks give 4.
        if (rankList == null || rankList.size() == 0) {
            return 2;
        }
        return rankList.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int adapterPosition) {
        if (getItemViewType(adapterPosition) == VIEW_TYPE_ITEM) {
            View itemView = viewHolder.itemView;
            if (itemView == null || !(viewHolder instanceof ItemViewHolder)) {
                return;
            }
            BookReadCommendLayout bookReadCommendLayout = null;
            if (itemView instanceof BookReadCommendLayout) {
                bookReadCommendLayout = (BookReadCommendLayout) itemView;
            }
            if (bookReadCommendLayout == null) {
                return;
            }
            // The header occupies position 0, so adapter position 3 reads rankList index 2.
            int position = adapterPosition - 1;
            if (rankList != null && rankList.size() > 0) {
                bookReadCommendLayout.emptyLayout.setVisibility(View.GONE);
                bookReadCommendLayout.tipLayout.setVisibility(View.VISIBLE);
                bookReadCommendLayout.contentLayout.setVisibility(View.VISIBLE);
                // A null entry returns after the visibility changes above but before any text is
                // set, so the row keeps whatever text it was last bound with.
                if (null == rankList.get(position)) {
                    return;
                }

                CoverImageLoader.loadCover(bookReadCommendLayout.coverImage, rankList.get(position).getPic(),
                        R.drawable.book_cover_default, context.getDrawable(
                                R.drawable.book_cover_default), Bitmap.Config.ARGB_8888);
                if (!TextUtils.isEmpty(rankList.get(position).getName())) {
                    bookReadCommendLayout.nameView.setText(rankList.get(position).getName());
                }
                // Popularity text is only written when completeState is non-empty. Below 100 it is
                // blank; otherwise Util.formatNumberNew formats it and a fixed suffix is appended.
                if (!TextUtils.isEmpty(rankList.get(position).getCompleteState())) {
                    int hotNum = rankList.get(position).getPopularity();
                    String hot = "";
                    if (hotNum < 100) {
                        hot = "";
                    } else {
                        hot = Util.formatNumberNew(hotNum) + "\u70ed\u5ea6";
                    }
                    bookReadCommendLayout.hotTagView.setText(hot);
                }
                if (!TextUtils.isEmpty(rankList.get(position).getName())) {
                    bookReadCommendLayout.nameView.setText(rankList.get(position).getName());
                }
                if (!TextUtils.isEmpty(rankList.get(position).getDesc())) {
                    bookReadCommendLayout.descView.setText(rankList.get(position).getDesc());
                }
                // The category string is shown in rateView.
                if (!TextUtils.isEmpty(rankList.get(position).getCategory())) {
                    bookReadCommendLayout.rateView.setText(rankList.get(position).getCategory());
                }
                if (!TextUtils.isEmpty(rankList.get(position).getCompleteState())) {
                    // "Y" selects the first fixed label, and any other non-empty state selects the
                    // second.
                    if ("Y".equals(rankList.get(position).getCompleteState())) {
                        bookReadCommendLayout.tagView.setText("\u5df2\u5b8c\u7ed3");
                    } else {
                        bookReadCommendLayout.tagView.setText("\u8fde\u8f7d\u4e2d");
                    }
                }

                // The tip header shows only at adapter positions 1, 6, 11, 16 and 21, the first
                // row of each group of five up to the fifth group; position 26 and later never
                // show it.
                if (1 != adapterPosition && 6 != adapterPosition && 11 != adapterPosition && 16 != adapterPosition && 21 != adapterPosition) {
                    bookReadCommendLayout.tipLayout.setVisibility(View.GONE);
                } else {
                    bookReadCommendLayout.tipLayout.setVisibility(View.VISIBLE);
                }

                // The click reads rankList at the index captured when the row was bound. It is
                // ignored when there is no listener or the url is empty.
                viewHolder.itemView.setOnClickListener(v -> {
                    if (listener != null && !TextUtils.isEmpty(rankList.get(position).getUrl())) {
                        listener.onItemClick(position,
                                rankList.get(position).getUrl(), rankList.get(position));
                    }
                });
            } else {
                // This branch is only reached at adapter position 1 with an empty list; the whole
                // empty layout becomes the retry button.
                bookReadCommendLayout.emptyLayout.setVisibility(View.VISIBLE);
                bookReadCommendLayout.emptyLayout.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onRetryClick();
                    }
                });
                bookReadCommendLayout.contentLayout.setVisibility(View.GONE);
                bookReadCommendLayout.tipLayout.setVisibility(View.GONE);
            }
        } else {
            // The header click is only wired if a listener exists at bind time; the inner check
            // covers the listener being cleared afterwards.
            if (listener != null) {
                viewHolder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onPreferenceClick();
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            BookReadCommendHeadLayout headLayout = new BookReadCommendHeadLayout(context);
            return new HeaderViewHolder(headLayout);
        } else {
            BookReadCommendLayout layout = new BookReadCommendLayout(context);
            return new ItemViewHolder(layout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Plain holder for the header; onBindViewHolder only checks the item holder type.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onBindViewHolder requires this holder type before binding rank data.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
