// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// a piece of text for reading along with an audio book, with its place in the book and the audio.
package com.torbedor.iReader.JNI.engine;

public class JNITwsContent extends JNIPositionContent {

    public int audioBid;
    public int audioChapId;
    public int startTime;
    public int endTime;
    public int paraId;

    public JNITwsContent(String posStart, String posEnd, String content) {
        super(posStart, posEnd, content);
    }
}
