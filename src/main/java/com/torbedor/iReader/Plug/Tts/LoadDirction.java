/*
 * Direction values sent with ITtsPlayListener.onNeedMoreContent when the player asks for more
 * content.
 */
package com.torbedor.iReader.Plug.Tts;

public enum LoadDirction {
    next_here,
    next,
    pre
}
