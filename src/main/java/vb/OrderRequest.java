package vb;

import java.util.List;

public class OrderRequest {

    public int bookId;
    public List<Integer> chapterIds;
    public String source;
    public boolean succeed;
    public int status;

    public static class Builder {

        private final OrderRequest request = new OrderRequest();

        public Builder setBookId(int bookId) {
            request.bookId = bookId;
            return this;
        }

        public Builder setBookType(int bookType) {
            return this;
        }

        public Builder setChapterIds(List<Integer> chapterIds) {
            request.chapterIds = chapterIds;
            return this;
        }

        public Builder setOrderType(int orderType) {
            return this;
        }

        public Builder setSource(String source) {
            request.source = source;
            return this;
        }

        public Builder setFrom(String from) {
            return this;
        }

        public Builder setAutoBuy(boolean autoBuy) {
            return this;
        }

        public Builder setBuyAll(boolean buyAll) {
            return this;
        }

        public OrderRequest build() {
            return request;
        }
    }
}
