/*
 * Plain data holder for a pushed book, with a file-path helper and a validity check.
 */
package app.push;

import com.torbedor.iReader.app.PATH;

import util.StringUtil;

public class PushBookInfo {
    public int bookId;
    public String name;
    public String url;
    public String fileName;
    public String updateInfo;
    public int catalogType;
    public int genreId;
    public String genreName;
    public int orderId;

    public String getFilePath() {
        // No separator is added between the book directory and fileName.
        return PATH.getBookDir() + fileName;
    }

    public boolean isValid() {
        // Valid only with a positive id and a non-empty url and fileName.
        return bookId > 0 && !StringUtil.isEmpty(url) && !StringUtil.isEmpty(fileName);
    }
}
