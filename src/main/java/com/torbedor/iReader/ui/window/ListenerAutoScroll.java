package com.torbedor.iReader.ui.window;

public interface ListenerAutoScroll {

    void changeScrollStatus(boolean scrolling);

    void changeSpeed(int speed, int direction);
}
