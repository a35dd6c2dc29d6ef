package com.torbedor.iReader.cloud3.vo;

import java.io.Serializable;

/**
 * A book of the user's cloud notes: the book and how many notes it has.
 */
public class NoteBook implements Serializable {
    public String bookId;
    public String bookName;
    public String author;
    public int noteCount;
    public long updateTime;
}
