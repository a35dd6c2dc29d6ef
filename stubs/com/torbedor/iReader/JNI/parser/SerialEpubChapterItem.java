// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// a chapter of a serialized epub as its catalog lists it, with the files that make it up.
package com.torbedor.iReader.JNI.parser;

public class SerialEpubChapterItem extends EBK3ChapterItem {

    public int mLevel;
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;

    public SerialEpubChapterItem(int id, String name) {
        super(id, name);
    }
}
