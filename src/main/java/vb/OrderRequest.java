/*
 * Mutable description of a purchase order, assembled field by field through its Builder. succeed
 * and status have no builder setters and are written directly on the instance. The builder keeps
 * no copies, so the request and its chapter list are shared with whoever built them.
 */
package vb;

import java.util.List;

public class OrderRequest {

    public int bookId;
    public int bookType;
    /**
     * Stored by reference, so later changes to the list passed in show through here.
     */
    public List<Integer> chapterIds;
    public int orderType;
    public String source;
    public String from;
    public boolean autoBuy;
    // With chapter 0, the whole book.
    public boolean buyAll;
    public boolean succeed;
    public int status;

    public static class Builder {

        /**
         * build() returns this same instance rather than a copy, so further setter calls still
         * change it.
         */
        private final OrderRequest request = new OrderRequest();

        public Builder setBookId(int bookId) {
            request.bookId = bookId;
            return this;
        }

        public Builder setBookType(int bookType) {
            request.bookType = bookType;
            return this;
        }

        public Builder setChapterIds(List<Integer> chapterIds) {
            request.chapterIds = chapterIds;
            return this;
        }

        public Builder setOrderType(int orderType) {
            request.orderType = orderType;
            return this;
        }

        public Builder setSource(String source) {
            request.source = source;
            return this;
        }

        public Builder setFrom(String from) {
            request.from = from;
            return this;
        }

        public Builder setAutoBuy(boolean autoBuy) {
            request.autoBuy = autoBuy;
            return this;
        }

        public Builder setBuyAll(boolean buyAll) {
            request.buyAll = buyAll;
            return this;
        }

        public OrderRequest build() {
            return request;
        }
    }
}
