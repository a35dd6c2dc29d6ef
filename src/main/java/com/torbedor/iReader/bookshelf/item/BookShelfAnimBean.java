package com.torbedor.iReader.bookshelf.item;

/**
 * 从阅读页回书架时合书动画的参数：书（以路径认）、类型，要不要动画
 */
public class BookShelfAnimBean {
    public int type;
    public boolean hasAnim;
    public boolean needAnim;
    public String bookId;
}
