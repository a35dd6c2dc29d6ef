/*
 * RecyclerView adapter listing books that carry price reminders. setBooks copies entries into the
 * adapter's own list, and onBindViewHolder fills each row's cover, name, current price, reminder
 * text and action button. Both click handlers act through the presenter's view activity, and only
 * while the presenter reports its view attached. Every row uses one view type and one
 * PriceRemindItem view.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.ui.view.PriceRemindItem;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;

import app.analytics.BookJumper;
import app.misc.BookPurchaseManager;

import presenter.PriceRemindPresenter;

import java.util.ArrayList;
import java.util.List;

public class PriceRemindAdapter extends RecyclerView.Adapter<PriceRemindAdapter.PriceRemindViewHolder> {

    public Context context;
    public List<PriceRemindBook> books;
    public PriceRemindPresenter presenter;

    public PriceRemindAdapter(Context context, PriceRemindPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Static accessor the click listeners call at click time, so they see the presenter as it is
     * then, including null.
     */
    public static PriceRemindPresenter getPresenter(PriceRemindAdapter adapter) {
        return adapter.presenter;
    }

    @Override
    public PriceRemindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PriceRemindViewHolder(createItemView());
    }

    @Override
    public void onBindViewHolder(PriceRemindViewHolder holder, int position) {
        final PriceRemindBook book = books.get(position);
        // A null entry returns early, leaving the holder showing whatever it last bound.
        if (book == null) return;
        final PriceRemindViewHolder holder1 = holder;
        if (TextUtils.isEmpty(book.pic)) {
            holder.item.coverView.setImageBitmap(null, false);
        } else {
            // The url is stored as the view's tag so onResponse can drop a bitmap that arrives
            // after the holder was rebound to another book.
            holder.item.coverView.setTag(book.pic);
            ZyImageLoader.getInstance().get(book.pic, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {
                    holder1.item.coverView.setImageBitmap(null, false);
                }

                @Override
                public void onResponse(Bitmap bitmap, String url, boolean isCache) {
                    // Only a live bitmap whose url still equals the tag is shown; a non-cache
                    // result is passed with the second argument set to true.
                    if (bitmap != null && !bitmap.isRecycled() && holder1.item.coverView.getTag() != null
                            && holder1.item.coverView.getTag() instanceof String
                            && TextUtils.equals((String) holder1.item.coverView.getTag(), url)) {
                        holder1.item.coverView.setImageBitmap(bitmap, !isCache);
                    }
                }
            }, 0, 0);
        }

        // NaN counts as 0 and the cast truncates, so a price of 12.9 shows 12; 0 or less shows the
        // free label.
        int curPrice = Float.isNaN(book.price) ? 0 : (int) book.price;
        holder.item.nameView.setText(book.bookName);
        holder.item.priceView.setText(curPrice > 0 ? context.getResources().getString(R.string.price_remind_cur_price, String.valueOf(curPrice)) : context.getResources().getString(R.string.chapter_free));

        int reducePrice = Float.isNaN(book.remindPrice) ? 0 : (int) book.remindPrice;
        // A reminder price of 0 or less gets grey text with the reverse message; a positive one
        // gets gold text with the reduced price.
        if (reducePrice <= 0) {
            holder.item.remindView.setTextColor(0x59222222);
            holder.item.remindView.setText(context.getResources().getString(R.string.price_remind_has_reverse));
        } else {
            holder.item.remindView.setTextColor(0xFFEEBB45);
            holder.item.remindView.setText(context.getResources().getString(R.string.price_remind_reduce_price, String.valueOf(reducePrice)));
        }

        // Read instead of buy when the book costs nothing or book.isAsset is set; this choice
        // picks both the button label and the command string.
        final boolean readNow = curPrice <= 0 || book.isAsset;
        holder.item.actionView.setText(readNow ? R.string.price_remind_readnow : R.string.price_remind_pay_now);
        holder.item.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is handled only when buyStr is non-empty, even in read mode, and not
                // while PluginRely.inQuickClick() reports true.
                if (!PluginRely.inQuickClick() && book != null && !TextUtils.isEmpty(book.buyStr)
                        && getPresenter(PriceRemindAdapter.this) != null && getPresenter(PriceRemindAdapter.this).isViewAttached()) {
                    BookPurchaseManager.getInstance().handleCommand(getPresenter(PriceRemindAdapter.this).getView().getActivity(), "" + book.bookId, readNow ? book.readStr : book.buyStr);
                    BookJumper.trackAction(readNow ? "read" : "buy", "" + book.bookId, book.bookName);
                }
            }
        });
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the book page needs a non-empty url and an attached presenter view.
                if (PluginRely.inQuickClick()) return;
                if (book != null && !TextUtils.isEmpty(book.url)
                        && getPresenter(PriceRemindAdapter.this) != null && getPresenter(PriceRemindAdapter.this).isViewAttached()) {
                    PluginRely.startActivityOrFragment(getPresenter(PriceRemindAdapter.this).getView().getActivity(), book.url, null);
                }
            }
        });
    }


    private PriceRemindItem createItemView() {
        PriceRemindItem priceRemindItem = new PriceRemindItem(context);
        // Rows span the full width and take their content height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        priceRemindItem.setLayoutParams(params);
        return priceRemindItem;
    }

    public List<PriceRemindBook> getBooks() {
        return books;
    }

    /**
     * A null list is ignored and the old contents kept; the RecyclerView is not notified here, so
     * callers must refresh it.
     */
    public void setBooks(List<PriceRemindBook> books) {
        if (books != null) {
            if (this.books == null) {
                this.books = new ArrayList<>();
            }
            this.books.clear();
            this.books.addAll(books);
        }
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A constant value keeps all rows in one view type.
        return -1;
    }

    public class PriceRemindViewHolder extends RecyclerView.ViewHolder {
        public PriceRemindItem item;

        public PriceRemindViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a PriceRemindItem.
            item = (PriceRemindItem) itemView;
        }
    }
}
