package com.torbedor.iReader.ui.window;

/**
 * Told when a window of a {@link WindowControl} has opened and when it has closed.
 */
public interface ListenerWindowStatus {
    void onOpened(int windowId);

    void onClosed(int windowId);
}
