package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * A book of a book list, with the introduction the list's owner wrote for it. temp holds an
 * introduction edited here and not yet sent.
 */
public class BeanDetailBook extends AbsBeanDetail {

    public static class Temp {
        public boolean modified;
        public String description;
    }

    public String mBookName;
    public String mAuthor;
    public String mBookCoverUrl;
    public String mBookIntruduce;
    public int mLikeNum;
    public final Temp temp = new Temp();
}
