/*
 * Holds a chapter recommendation as plain nested beans with no logic. The top level wraps one
 * LocalBookRecommendBean, which carries a book id, a chapter interval, a type text, a list of
 * chapter targets, a last-target record, and the books with their tags. Each getter returns the
 * stored object itself, not a copy, so changing a returned list changes this bean. Until they are
 * set, int fields are 0, boolean fields false, and strings, lists and nested beans null.
 */
package com.torbedor.iReader.chaprec;

import java.util.List;

public class ChapterRec {

    /**
     * Null until set, so callers must check it before reading any nested field.
     */
    private LocalBookRecommendBean localBookRecommend;

    public LocalBookRecommendBean getLocalBookRecommend() {
        return localBookRecommend;
    }

    public void setLocalBookRecommend(LocalBookRecommendBean localBookRecommend) {
        this.localBookRecommend = localBookRecommend;
    }

    /**
     * None of its setters check or copy their arguments; a list passed in is kept and shared as it
     * is.
     */
    public static class LocalBookRecommendBean {

        private int bookId;
        private int chapterInterval;
        private List<BooksBean> books;
        /**
         * A list of boxed Integers, so an element may be null, and unboxing a null element into an
         * int throws NullPointerException.
         */
        private List<Integer> chapterTarget;
        private ChapterLastTargetBean chapterLastTarget;
        /**
         * Free text; nothing here limits which values it may hold.
         */
        private String recType;

        public String getRecType() {
            return recType;
        }

        public void setRecType(String recType) {
            this.recType = recType;
        }

        public List<Integer> getChapterTarget() {
            return chapterTarget;
        }

        public void setChapterTarget(List<Integer> chapterTarget) {
            this.chapterTarget = chapterTarget;
        }

        public ChapterLastTargetBean getChapterLastTarget() {
            return chapterLastTarget;
        }

        public void setChapterLastTarget(ChapterLastTargetBean chapterLastTarget) {
            this.chapterLastTarget = chapterLastTarget;
        }

        /**
         * Unlike the other beans, this one has public mutable fields and no accessors; both fields
         * default to 0.
         */
        public static class ChapterLastTargetBean {
            public int interval;
            public int last;
        }

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getChapterInterval() {
            return chapterInterval;
        }

        public void setChapterInterval(int chapterInterval) {
            this.chapterInterval = chapterInterval;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        public void setBooks(List<BooksBean> books) {
            this.books = books;
        }

        /**
         * One recommended book. Its ids are ints and stay 0 when unset. Score and status are held
         * as text, so any number in them must be parsed by whoever reads them.
         */
        public static class BooksBean {

            private int id;
            private String title;
            private String author;
            private String desc;
            private String status;
            private String score;
            /**
             * A Java field cannot be named class, which is a keyword; the value is reached through
             * getClassX and setClassX.
             */
            private String classX;
            private String urlCover;
            private String urlDetail;
            private String urlMore;
            private String recReason;
            /**
             * Held as text, unlike the int ids id, relationBookId and parentBookId.
             */
            private String recReasonId;
            private String urlRecReason;
            private int relationBookId;
            private int parentBookId;
            private boolean addShelf;
            /**
             * Null until set; each TagsBean holds a title and a url as plain strings.
             */
            private List<TagsBean> tags;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getClassX() {
                return classX;
            }

            public void setClassX(String classX) {
                this.classX = classX;
            }

            public String getUrlCover() {
                return urlCover;
            }

            public void setUrlCover(String urlCover) {
                this.urlCover = urlCover;
            }

            public String getUrlDetail() {
                return urlDetail;
            }

            public void setUrlDetail(String urlDetail) {
                this.urlDetail = urlDetail;
            }

            public String getUrlMore() {
                return urlMore;
            }

            public void setUrlMore(String urlMore) {
                this.urlMore = urlMore;
            }

            public String getRecReason() {
                return recReason;
            }

            public void setRecReason(String recReason) {
                this.recReason = recReason;
            }

            public String getRecReasonId() {
                return recReasonId;
            }

            public void setRecReasonId(String recReasonId) {
                this.recReasonId = recReasonId;
            }

            public String getUrlRecReason() {
                return urlRecReason;
            }

            public void setUrlRecReason(String urlRecReason) {
                this.urlRecReason = urlRecReason;
            }

            public int getRelationBookId() {
                return relationBookId;
            }

            public void setRelationBookId(int relationBookId) {
                this.relationBookId = relationBookId;
            }

            public int getParentBookId() {
                return parentBookId;
            }

            public void setParentBookId(int parentBookId) {
                this.parentBookId = parentBookId;
            }

            public boolean isAddShelf() {
                return addShelf;
            }

            public void setAddShelf(boolean addShelf) {
                this.addShelf = addShelf;
            }

            public List<TagsBean> getTags() {
                return tags;
            }

            public void setTags(List<TagsBean> tags) {
                this.tags = tags;
            }

            public static class TagsBean {

                private String title;
                private String url;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
