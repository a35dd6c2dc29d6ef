/*
 * Content for text books whose highlight adding reuses a stored highlight at the same place rather
 * than adding a second row. It returns the highlight itself instead of its id.
 */
package k8;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

public class TextBookContent extends BookContent {

    public TextBookContent(BookItem bookItem) {
        super(bookItem);
    }

    public BookHighLight addHighlight(String summary, int color, boolean keepSelection) {
        BookHighLight highLight = newHighlight(summary, color, null);
        if (highLight == null) {
            return null;
        }
        // Looks the highlight up by the unique key newHighlight built. A match keeps the old row
        // id and remark and overwrites the rest, so highlighting the same text again changes its
        // color and summary but not its note.
        BookHighLight old = (BookHighLight) DBAdapter.getInstance().queryHighLightByUnique(highLight.bookId, highLight.unique);
        if (old != null) {
            highLight.id = old.id;
            highLight.remark = old.remark;
            highLight.hasRemark = old.remark != null && old.remark.length() > 0;
            DBAdapter.getInstance().updateHighLight(highLight);
        } else if (DBAdapter.getInstance().updateHighLight(highLight) < 0) {
            return null;
        }
        // With keepSelection true, the engine's selection stays active after saving.
        if (!keepSelection) {
            mCore.exitHighlight();
        }
        return highLight;
    }
}
