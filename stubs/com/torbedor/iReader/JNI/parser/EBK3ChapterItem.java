// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// a chapter of an online book as its catalog lists it.
package com.torbedor.iReader.JNI.parser;

public class EBK3ChapterItem extends ChapterItem {

    public int mWordCount;
    public int mEditVersion;
    public boolean mDeleted;

    public EBK3ChapterItem(int id, String name) {
        super(id, name);
    }

    public int getChapIndex() {
        return mId;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}
