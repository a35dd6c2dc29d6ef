package cloudnote;

import com.torbedor.iReader.read.Book.BookItem;

public class CloudNoteUtil {

    public static String getBookKey(BookItem item) {
        if (item == null || item.mBookID <= 0) {
            return "";
        }
        return String.valueOf(item.mBookID);
    }

    public static String getNoteKey(String bookKey, String positionStart, String positionEnd) {
        return bookKey + "_" + positionStart + "_" + positionEnd;
    }
}
