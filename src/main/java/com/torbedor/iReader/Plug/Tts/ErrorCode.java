package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读引擎报的错
 */
public enum ErrorCode {
    /** 引擎初始化失败 */
    InitFail,
    /** 一段文字没能读出来 */
    SpeakFail
}
