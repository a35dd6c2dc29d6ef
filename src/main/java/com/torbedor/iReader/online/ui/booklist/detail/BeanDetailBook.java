/*
 * Book entry of a book list that adds name, author, cover URL and introduction to the inherited
 * id, plus a Temp record.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

public class BeanDetailBook extends AbsBeanDetail {

    public static class Temp {
        public boolean modified;
        public String description;
    }

    public String mBookName;
    public String mAuthor;
    public String mBookCoverUrl;
    public String mBookIntruduce;
    public final Temp temp = new Temp();
}
