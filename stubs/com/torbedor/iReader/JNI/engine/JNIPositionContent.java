// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// a piece of text the engine hands the speech reader, with where it starts and ends in the book.
package com.torbedor.iReader.JNI.engine;

public class JNIPositionContent {

    public String posStart;
    public String posEnd;
    public String content;

    public JNIPositionContent(String posStart, String posEnd, String content) {
        this.posStart = posStart;
        this.posEnd = posEnd;
        this.content = content;
    }
}
