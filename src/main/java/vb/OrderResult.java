/*
 * Book id plus the chapter ids an order covered, as broadcast by OrderManager.
 */
package vb;

import java.util.List;

public class OrderResult {

    public int bookId;
    public List<Integer> chapterIds;

    public OrderResult(int bookId, List<Integer> chapterIds) {
        this.bookId = bookId;
        this.chapterIds = chapterIds;
    }
}
