package vb;

import java.util.List;

/**
 * 一次购买的结果：哪本书的哪些章
 */
public class OrderResult {

    public int bookId;
    public List<Integer> chapterIds;

    public OrderResult(int bookId, List<Integer> chapterIds) {
        this.bookId = bookId;
        this.chapterIds = chapterIds;
    }
}
