/*
 * Shares one volatile int, initially 1, through a static getter and setter.
 */
package com.torbedor.iReader.app;

public class ShelfReturnState {

    private static volatile int sState = 1;

    public static int getState() {
        return sState;
    }

    public static void setState(int state) {
        sState = state;
    }
}
