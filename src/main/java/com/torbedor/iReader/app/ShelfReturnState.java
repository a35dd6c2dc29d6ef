package com.torbedor.iReader.app;

/**
 * 从阅读页回到书架时的返回状态：1 普通返回，2 需要播放合书动画的返回。阅读页在关闭前设置，书架处理完后复位为 1。
 */
public class ShelfReturnState {

    private static volatile int sState = 1;

    public static int getState() {
        return sState;
    }

    public static void setState(int state) {
        sState = state;
    }
}
