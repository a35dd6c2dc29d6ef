/*
 * Models a group of recommended books, with BooksBean holding one book's fields.
 * toShelfRecBookData wraps a single book into a new group of one, so it can be passed where a
 * group is expected, such as a page of ShelfRecBookPagerAdapter. The group's list starts empty
 * rather than null.
 */
package com.torbedor.iReader.bookshelf.rec.bean;

import java.util.ArrayList;
import java.util.List;

public class ShelfRecBookData {

    public static class BooksBean {
        private int id;
        private String name;
        private String author;
        private String pic;
        private String desc;
        private String url;
        private String completeState;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        // Whether the book is finished or still serialized, as the server words it.
        public String getCompleteState() {
            return completeState;
        }

        public void setCompleteState(String completeState) {
            this.completeState = completeState;
        }

        public ShelfRecBookData toShelfRecBookData() {
            ShelfRecBookData data = new ShelfRecBookData();
            // The same bean instance is added, not a copy, so later setter calls on it show up in
            // the group.
            data.books.add(this);
            return data;
        }
    }

    /**
     * setBooks stores whatever it is given, including null, which ShelfRecBookPagerAdapter renders
     * as an empty page.
     */
    private List<BooksBean> books = new ArrayList<>();

    public void setViewType(int viewType) {
    }

    public List<BooksBean> getBooks() {
        return books;
    }

    public void setBooks(List<BooksBean> books) {
        this.books = books;
    }
}
