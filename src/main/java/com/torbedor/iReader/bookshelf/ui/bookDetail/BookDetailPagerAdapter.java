/*
 * A pager adapter that builds one simple page per book, in code, from a copy of the list given at
 * construction. Each page lists the name, author and file path, and tapping anywhere on it calls
 * the dismiss listener. Pages with a positive bookId get an extra line that dismisses the pager
 * and then opens the online detail URL for that id.
 */
package com.torbedor.iReader.bookshelf.ui.bookDetail;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import app.book.BookItem2;
import e8.BookOpener;

public class BookDetailPagerAdapter extends PagerAdapter {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final List<BookItem2> mBooks = new ArrayList<>();
    private OnDismissListener mDismissListener;

    public BookDetailPagerAdapter(List<BookItem2> books) {
        // A null list gives an empty adapter; later changes to the caller's list are not seen
        // here.
        if (books != null) {
            mBooks.addAll(books);
        }
    }

    public void setDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison
        // matches it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BookItem2 book = mBooks.get(position);
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        int padding = Util.dipToPixel2(20);
        page.setPadding(padding, padding, padding, padding);
        addLine(page, book.name);
        addLine(page, book.author);
        addLine(page, book.getFilePath());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // a book with an online id has its page on the server
        if (book.bookId > 0) {
            // addLine returns the new line so a listener can be attached; a tap on this line is
            // handled here, not by the page's listener.
            addLine(page, "书籍详情").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The context is cast to Activity, so the pager must sit in an Activity
                    // context. The URL is the base constant with the book id appended.
                    BookOpener.openUrl((Activity) v.getContext(), URL.URL_BOOK_ONLINE_DETAIL + book.bookId, null);
                }
            });
        }
        container.addView(page);
        return page;
    }

    private void dismiss() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    private static TextView addLine(LinearLayout page, String text) {
        TextView line = new TextView(page.getContext());
        line.setText(text);
        page.addView(line);
        return line;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added.
        container.removeView((View) object);
    }
}
