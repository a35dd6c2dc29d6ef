package com.torbedor.iReader.ui.window;

/**
 * Hears the auto-scroll window: scrolling stopped or started, and the speed changed (direction -1
 * slower, 1 faster).
 */
public interface ListenerAutoScroll {

    void changeScrollStatus(boolean scrolling);

    void changeSpeed(int speed, int direction);
}
