/*
 * Maps a bookshelf file type to a short name: "txt", "epub", or the number itself as text for any
 * other type.
 */
package popup;

import com.torbedor.iReader.bookshelf.item.FileItem;

public class PopupHelper {

    public static String getBookTypeName(int type) {
        switch (type) {
            case FileItem.TYPE_TXT:
                return "txt";
            case FileItem.TYPE_EPUB:
                return "epub";
            default:
                return String.valueOf(type);
        }
    }
}
