package com.torbedor.iReader.ui.window;

/**
 * 亮度设置：拖动亮度条（百分比；拖动中为 onSeekBright，松手为 onChangeBright）、拨动“跟随系统”或夜间开关
 */
public interface ListenerBright {

    void onChangeBright(float brightness);

    void onSeekBright(float brightness);

    void onSwitchSys(boolean isChecked);

    void onSwitchNight(boolean isNight);
}
