/*
 * Pairs a book id with a chapter id in public, mutable fields.
 */
package v8;

public class DrmBuyInfo {

    public int bookId;
    public int chapterId;

    public DrmBuyInfo(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
