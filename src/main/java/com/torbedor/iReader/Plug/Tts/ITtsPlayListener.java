/*
 * Callbacks a text-to-speech player sends back: the init result with two pairs of voice id and
 * name arrays, content changes and completions, errors, status changes, and requests for more
 * content.
 */
package com.torbedor.iReader.Plug.Tts;

public interface ITtsPlayListener {

    void onInitComplete(boolean success, int supportFlag, String[] voiceArrayL_id, String[] voiceArrayL_name,
                        String[] voiceArrayO_id, String[] voiceArrayO_name);

    void onContentChange(TTSContent content);

    void onError(ErrorCode errorCode);

    void onContentComplete(TTSContent finishedContent);

    void onNeedMoreContent(LoadDirction direction, TTSContent startContent);

    void onStatusChange(TTSStatus state);
}
