package com.torbedor.iReader.ui.window;

/**
 * 字体窗口的操作；changeHVLayout、changeLanguage 返回是否切换成功
 */
public interface ListenerFont {

    boolean changeHVLayout(boolean bHorizontal);

    boolean changeLanguage(boolean traditional);

    void gotoSettings();

    void onChangeFont(String newFontName);

    void onChangeFontSize(int size);

    void tryLoadFont();
}
