// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// one sentence of an audio book's paragraph: its start and end.
package com.torbedor.iReader.JNI.engine;

public class JNITwsSentenceData {

    public int start;
    public int end;

    public JNITwsSentenceData(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
