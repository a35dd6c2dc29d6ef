// Stand-in for the video player kit's player error (com.bytedance.playerkit.player).
package com.bytedance.playerkit.player;

public class PlayerException extends Exception {

    private final int mCode;

    public PlayerException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
