package com.torbedor.iReader.ui.window;

/**
 * 亮度设置：拖动亮度条（百分比）或拨动“跟随系统”开关
 */
public interface ListenerBright {

    void onChangeBright(float brightness);

    void onSwitchSys(boolean isChecked);
}
