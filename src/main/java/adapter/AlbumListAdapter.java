/*
 * Shows recommended books in a RecyclerView, each row with a name, a description and a cover
 * loaded through VolleyLoader. setBooks replaces the adapter's own copy of the list and redraws
 * every row. onBindViewHolder fills a BookHolder, starts the cover request and sets a click
 * listener that passes the book's URL to BookOpener.open. The cover ImageView's tag holds the URL
 * a row currently wants, which is how late image responses are matched to rows.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import e8.BookOpener;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.BookHolder> {

    private final Context mContext;
    private final List<ShelfRecBookData.BooksBean> mBooks = new ArrayList<>();

    public AlbumListAdapter(Context context) {
        mContext = context;
    }

    public void setBooks(List<ShelfRecBookData.BooksBean> books) {
        mBooks.clear();
        // Copies the entries, so later changes to the caller's list are not seen until setBooks is
        // called again; a null list throws.
        mBooks.addAll(books);
        notifyDataSetChanged();
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(mContext).inflate(R.layout.album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BookHolder holder, int position) {
        final ShelfRecBookData.BooksBean book = mBooks.get(position);
        holder.name.setText(book.getName());
        holder.desc.setText(book.getDesc());
        // The placeholder is set first, so a reused row never keeps the previous book's cover
        // while this one loads or if its load fails.
        holder.cover.setImageResource(R.drawable.cover_default_2);
        final String pic = book.getPic();
        // The tag is set even when pic is empty. An older request for this recycled row then no
        // longer matches the tag and is ignored.
        holder.cover.setTag(pic);
        if (!TextUtils.isEmpty(pic)) {
            VolleyLoader.getInstance().get(pic, "", new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                }

                @Override
                public void onResponse(ImageContainer response, boolean isFromCache) {
                    // A recycled row may show another book by now.
                    if (response != null && response.mBitmap != null && TextUtils.equals(pic, (String) holder.cover.getTag())) {
                        holder.cover.setImageBitmap(response.mBitmap);
                    }
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Activity is passed only when the adapter's context is one; otherwise null is
                // passed.
                BookOpener.open(mContext instanceof Activity ? (Activity) mContext : null, book.getUrl(), null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView desc;

        BookHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_book_cover);
            name = itemView.findViewById(R.id.album_book_name);
            desc = itemView.findViewById(R.id.album_book_desc);
        }
    }
}
