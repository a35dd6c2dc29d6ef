package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读引擎的回调
 */
public interface ITtsPlayListener {

    /**
     * 引擎初始化完；supportFlag 的位：1 音量，2 发音人，4 语速，8 在线/离线，16 供应商
     */
    void onInitComplete(boolean success, int supportFlag, String[] voiceArrayL_id, String[] voiceArrayL_name,
                        String[] voiceArrayO_id, String[] voiceArrayO_name);

    /** 开始读这一段 */
    void onContentChange(TTSContent content);

    void onError(ErrorCode errorCode);

    /** 这一段读完了 */
    void onContentComplete(TTSContent finishedContent);

    /** 队列里的读完了，要从 startContent 往 direction 方向再取 */
    void onNeedMoreContent(LoadDirction direction, TTSContent startContent);

    void onStatusChange(TTSStatus state);
}
