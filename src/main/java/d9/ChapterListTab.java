/*
 * Copies a book's chapter catalog into its own list for a catalog tab and shows each chapter's
 * name.
 */
package d9;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.ArrayList;
import java.util.List;

import k8.BookContent;

public class ChapterListTab {

    public final List<ChapterItem> items = new ArrayList<>();

    public ChapterListTab(BookContent book) {
        // A null catalog leaves the list empty instead of failing.
        List<ChapterItem> catalog = book.getCatalog(false);
        if (catalog != null) {
            items.addAll(catalog);
        }
    }

    public String getText(int position) {
        return items.get(position).getName();
    }
}
