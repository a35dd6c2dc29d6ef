package com.torbedor.iReader.ui.extension.view.listener;

/**
 * Hears the read-aloud timer window: a time picked (minutes, 0 none) or back.
 */
public interface ListenerTTSTimeout {

    void onChangeTTSTimeout(int timeout);

    void back();
}
