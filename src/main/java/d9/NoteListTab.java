/*
 * Loads the book's highlights from the local database for a notes tab and formats each one as
 * display text. The constructor first queries the ids of rows matching the book's id. It then
 * fetches each full record by id and skips any that come back null.
 */
package d9;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

import k8.BookContent;

public class NoteListTab {

    public final List<BookHighLight> items = new ArrayList<>();

    public NoteListTab(BookContent book) {
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().query(DBAdapter.TABLE_HIGHLIGHT, new String[]{"id"}, "bookid = ?",
                    new String[]{String.valueOf(book.getBookItem().mID)}, null, null, "id");
            while (c != null && c.moveToNext()) {
                BookHighLight highLight = DBAdapter.getInstance().queryHighLightByKeyID(c.getLong(0));
                if (highLight != null) {
                    items.add(highLight);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and keeps whatever highlights were loaded before it.
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public String getText(int position) {
        BookHighLight highLight = items.get(position);
        // Example: summary "A" with remark "B" gives "A\nB". A null or empty remark gives just
        // "A".
        return highLight.remark == null || highLight.remark.length() == 0 ? highLight.summary
                : highLight.summary + "\n" + highLight.remark;
    }
}
