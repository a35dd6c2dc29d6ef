/*
 * Failure kinds passed to ITtsPlayListener.onError: initialisation failed or speaking failed.
 */
package com.torbedor.iReader.Plug.Tts;

public enum ErrorCode {
    InitFail,
    SpeakFail
}
