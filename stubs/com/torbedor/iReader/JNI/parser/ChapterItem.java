// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// one entry of a book's table of contents.
package com.torbedor.iReader.JNI.parser;

public class ChapterItem {

    public String mName;
    public int mId;

    public ChapterItem(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
