/*
 * Exposes a book's bookmark list for a catalog tab and shows each bookmark's summary as its text.
 */
package d9;

import com.torbedor.iReader.read.Book.BookMark;

import java.util.List;

import k8.BookContent;

public class BookmarkListTab {

    public final List<BookMark> items;

    public BookmarkListTab(BookContent book) {
        items = book.getBookMarks();
    }

    public String getText(int position) {
        return items.get(position).mSummary;
    }
}
