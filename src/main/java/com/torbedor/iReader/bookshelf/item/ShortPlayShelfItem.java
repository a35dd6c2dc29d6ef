/*
 * An immutable short-play shelf entry, created only through its Builder. The Builder supplies
 * defaults and turns a null name or cover into "". build copies every builder field once, so later
 * builder changes do not affect items already built. ShortPlayUtil and ColdReadHistoryConverter
 * read and build these.
 */
package com.torbedor.iReader.bookshelf.item;

public class ShortPlayShelfItem {

    /**
     * The same value is written as the history type by ColdReadHistoryConverter.convert.
     */
    public static final int TYPE_SHORT_PLAY = 31;

    private final int mBookId;
    private final String mBookName;
    private final String mCover;
    private final int mChapterIndex;
    private final int mChapterCount;
    private final long mTimestamp;

    private ShortPlayShelfItem(Builder builder) {
        mBookId = builder.mBookId;
        mBookName = builder.mBookName;
        mCover = builder.mCover;
        mChapterIndex = builder.mChapterIndex;
        mChapterCount = builder.mChapterCount;
        mTimestamp = builder.mTimestamp;
    }

    public int getBookId() {
        return mBookId;
    }

    public String getBookName() {
        return mBookName;
    }

    public String getCover() {
        return mCover;
    }

    public int getChapterIndex() {
        return mChapterIndex;
    }

    public int getChapterCount() {
        return mChapterCount;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public static class Builder {
        private int mBookId;
        private String mBookName = "";
        private String mCover = "";
        /**
         * Chapter index starts at 1 while the count starts at 0, so an item built without either
         * reads as chapter 1 of 0.
         */
        private int mChapterIndex = 1;
        private int mChapterCount;
        /**
         * Taken when the builder is created, not when build runs.
         */
        private long mTimestamp = System.currentTimeMillis();

        public Builder setBookId(int bookId) {
            mBookId = bookId;
            return this;
        }

        public Builder setBookName(String bookName) {
            mBookName = bookName == null ? "" : bookName;
            return this;
        }

        public Builder setCover(String cover) {
            mCover = cover == null ? "" : cover;
            return this;
        }

        public Builder setChapterIndex(int chapterIndex) {
            mChapterIndex = chapterIndex;
            return this;
        }

        public Builder setChapterCount(int chapterCount) {
            mChapterCount = chapterCount;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public ShortPlayShelfItem build() {
            return new ShortPlayShelfItem(this);
        }
    }
}
