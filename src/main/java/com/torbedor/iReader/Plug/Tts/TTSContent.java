package com.torbedor.iReader.Plug.Tts;

/**
 * 一段要朗读的文字；mPos 是它在书里的位置（朗读方放什么，回调时原样带回）
 */
public class TTSContent {

    public Object mPos;
    public String mContent;

    public TTSContent(Object pos, String content) {
        mPos = pos;
        mContent = content;
    }
}
