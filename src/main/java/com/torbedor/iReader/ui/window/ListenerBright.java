package com.torbedor.iReader.ui.window;

public interface ListenerBright {

    void onChangeBright(float brightness);

    void onSeekBright(float brightness);

    void onSwitchSys(boolean isChecked);

    void onSwitchNight(boolean isNight);
}
