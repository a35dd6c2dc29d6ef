/*
 * Serializable plain record of a book's id, name, author, note count and update time.
 */
package com.torbedor.iReader.cloud3.vo;

import java.io.Serializable;

public class NoteBook implements Serializable {
    public String bookId;
    public String bookName;
    public String author;
    public int noteCount;
    public long updateTime;
}
