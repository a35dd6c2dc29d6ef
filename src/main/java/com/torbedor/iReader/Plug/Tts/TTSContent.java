/*
 * Pairs a text to speak with an untyped position object the caller chooses.
 */
package com.torbedor.iReader.Plug.Tts;

public class TTSContent {

    public Object mPos;
    public String mContent;

    public TTSContent(Object pos, String content) {
        mPos = pos;
        mContent = content;
    }
}
