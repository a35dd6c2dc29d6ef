// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// what the engine read of an opened book's own description.
package com.torbedor.iReader.JNI.runtime;

public class Book_Property {

    public String mTitle;
    public int mBookID;
    public boolean isFineBookNotFromEbk;
    public boolean mIsTrial;

    public int getBookId() {
        return mBookID;
    }

    public boolean isZYEpubTrail() {
        return mIsTrial;
    }
}
