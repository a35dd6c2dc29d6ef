package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * One resource (a book, a button) shown in an ExposeBlock.
 */
public class BlockRes {
    public String type;
    public String id;
    public String name;
    public String pos;
}
