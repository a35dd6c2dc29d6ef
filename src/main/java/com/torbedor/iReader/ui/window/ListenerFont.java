package com.torbedor.iReader.ui.window;

public interface ListenerFont {

    boolean changeHVLayout(boolean bHorizontal);

    boolean changeLanguage(boolean traditional);

    void gotoSettings();

    void onChangeFont(String newFontName);

    void onChangeFontSize(int size);

    void tryLoadFont();
}
