/*
 * Plain holder of three public fields with no logic. The ints default to 0 and the flag to false.
 */
package com.torbedor.iReader.bookshelf.rec.bean;

public class ReadTimeTaskBean {
    public int progressTo;
    public int amount;
    public boolean isReWarded;
}
