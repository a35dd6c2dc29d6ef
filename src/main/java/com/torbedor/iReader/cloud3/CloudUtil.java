/*
 * Derives string ids for cloud records from a book item and from a resource id plus a position.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.read.Book.BookItem;

public class CloudUtil {

    /**
     * A positive book id wins. Otherwise the id is the file name after the last '/', so
     * "/books/a.txt" gives "a.txt"; a null item or null file gives "".
     */
    public static String getResourceId(BookItem item) {
        if (item == null) {
            return "";
        }
        if (item.mBookID > 0) {
            return String.valueOf(item.mBookID);
        }
        String file = item.mFile == null ? "" : item.mFile;
        return file.substring(file.lastIndexOf('/') + 1);
    }

    public static String getMarkId(String resourceId, String position) {
        return resourceId + "_" + position;
    }
}
